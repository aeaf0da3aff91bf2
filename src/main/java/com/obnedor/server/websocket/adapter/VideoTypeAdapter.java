/*
 * Shows a list of VideoType names in a RecyclerView, one TextView per row, drawn bold white while
 * the row has focus and normal grey otherwise. Each row's position is stored as its view's tag, so
 * the one click listener kept on a recycled view reads the row it shows now; a click reports that
 * VideoType and records the row in lastPos. mPos names a row that asks for focus on its next bind,
 * and restorePos copies lastPos into it so the last clicked row can take focus back. Focus changes
 * go to the RecyclerViewAdapterFocusListener along with the row position.
 */
package com.obnedor.server.websocket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.VideoType;
import com.obnedor.server.util.ALog;

import java.util.List;

public class VideoTypeAdapter extends RecyclerView.Adapter<VideoTypeAdapter.MyViewHolder> {
    private Context mContext;
    private List<VideoType> mDatas;
    private LayoutInflater inflater;
    private RecyclerViewAdapterFocusListener mRecyclerViewFocus;
    private static final String TAG = StorageAdapter.class.getSimpleName();
    /**
     * -1 matches no row, since positions start at 0, so by default no row asks for focus during
     * bind.
     */
    private int mPos = -1;
    /**
     * Row of the last click; it starts at 0, so restorePos before any click points at the first
     * row.
     */
    private int lastPos = 0;
    private onFocusChangeListener mOnFocusChangeListener;
    private OnItemClickListViewListener mOnItemClickListener;

    public VideoTypeAdapter(Context c, List<VideoType> list) {
        mContext = c;
        this.mDatas = list;
        inflater = LayoutInflater.from(mContext);

    }
    public void setRecyclerAdapterViewFocus(RecyclerViewAdapterFocusListener mRecyclerViewFocus) {
        this.mRecyclerViewFocus = mRecyclerViewFocus;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so rows redraw only
     * after the caller notifies the adapter.
     */
    public void setData(List<VideoType> mDatas) {
        this.mDatas = mDatas;
    }

    public void setmPos(int pos) {
        this.mPos = pos;
    }

    /**
     * Takes effect only when the row at lastPos is bound again, because focus is requested from
     * onBindViewHolder.
     */
    public void restorePos() {
        this.mPos = lastPos;
        ALog.d("restorePos==" + lastPos);
    }
    public void setLastPos(int pos) {
        this.lastPos = pos;
    }

    public void setOnItemFocusChangeListener(onFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }
    public void setOnItemClickListener(OnItemClickListViewListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View view = inflater.inflate(R.layout.item_video_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ALog.i("onBindViewHolder:" + position);
        // The click listener below reads this tag instead of capturing position, because it is
        // attached only once per view and the view is reused for other rows.
        holder.itemView.setTag(position);
        VideoType videoType = mDatas.get(position);
        holder.title.setText(videoType.name);
        if (mPos == position) {
            holder.itemView.requestFocus();
        }
        // The style is set here as well as in the focus listener because a recycled view keeps its
        // old style, and the listener fires only on a change of focus.
        if (holder.itemView.hasFocus()) {
            holder.title.setTextColor(Color.parseColor("#ffffffff"));
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.title.setTextColor(Color.parseColor("#ffcecece"));
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        if (mOnItemClickListener != null) {
            // A recycled view keeps the listener it got first. It stays correct because it reads
            // the tag at click time. It is attached only if an item click listener was already set
            // when the view was bound.
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        mOnItemClickListener.onItemClick(mDatas.get(position));
                        lastPos = position;
                        ALog.d("restorePos_holder==" + lastPos);
                    }
                });
            }
        }
        // Replaced on every bind, so the captured position always belongs to the row most recently
        // bound to this view.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor(Color.parseColor("#ffffffff"));
                } else {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor(Color.parseColor("#ffcecece"));

                }
                if (mRecyclerViewFocus != null) {
                    mRecyclerViewFocus.onRecyclerViewAdapterFocusListener(hasFocus, position);
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single item_video_type layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title_video_type);
        }
    }

    public interface onFocusChangeListener {
        void onItemLeftFocusChange(boolean hasFocus);

        void onItemRightFocusChange(boolean hasFocus);
    }

    public interface OnItemClickListViewListener {
        void onItemClick(VideoType videoType);
    }
    public  interface RecyclerViewAdapterFocusListener {
        void onRecyclerViewAdapterFocusListener(boolean hasFocus, int position);
    }
}
