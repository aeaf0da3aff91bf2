/*
 * RecyclerView adapter that turns a list of Samba entries into rows from the item_smb layout, each
 * showing the entry's nextCalledName as its title. A focused row gets a bold white title and the
 * focus variants of its two icons, and an unfocused row gets a normal grey title and the plain
 * icons. This styling is applied once at bind time and again from a per-row focus listener. A
 * click passes the Samba item at the row's tagged position to OnItemClickListViewListener. A
 * position set through setmPos makes that row request focus the next time it is bound.
 */
package com.obnedor.server.websocket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.Samba;
import com.obnedor.server.util.ALog;

import java.util.List;

public class SambaSearchAdapter extends RecyclerView.Adapter<SambaSearchAdapter.MyViewHolder>{
    private static final String TAG = StorageAdapter.class.getSimpleName();
    private Context mContext;
    private List<Samba> mDatas;
    private LayoutInflater inflater;
    /**
     * Position whose row requests focus when bound; the initial -1 matches no adapter position, so
     * no row is forced to take focus.
     */
    private int mPos = -1;
    private int lastPos = 0;
    private SambaSearchAdapter.OnItemClickListViewListener mOnItemClickListener;
    private SambaSearchAdapter.onFocusChangeListener mOnFocusChangeListener;

    public SambaSearchAdapter(Context context, List<Samba> data) {
        mContext = context;
        mDatas = data;
        inflater = LayoutInflater.from(mContext);
    }
    public void setData(List<Samba> data) {
        mDatas = data;
    }
    public void setmPos(int pos) {
        mPos = pos;
    }
    /**
     * mPos is only read in onBindViewHolder, so a restored position takes effect only when rows
     * are bound again.
     */
    public void restorePos() {
        mPos = lastPos;
    }
    public void setOnItemFocusChangeListener(SambaSearchAdapter.onFocusChangeListener mListener){
        mOnFocusChangeListener = mListener;
    }
    public void setOnItemClickListener(SambaSearchAdapter.OnItemClickListViewListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public SambaSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still gives the row its layout params.
        View v = inflater.inflate(R.layout.item_smb,parent,false);
        return new SambaSearchAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SambaSearchAdapter.MyViewHolder holder, final int position) {
        ALog.i("onBindViewHolder:" + position);
        // Recycled views are rebound to new positions, so the current position is kept in the tag
        // and the click listener reads it at click time instead of capturing it.
        holder.itemView.setTag(position);
        if(mPos == position){
            holder.itemView.requestFocus();
        }
        // The listener is attached only once per view and then survives recycling, which is
        // correct because it reads the tag and the listener field when the click happens; if no
        // click listener is set yet, this step is skipped and a later bind attaches it.
        if (mOnItemClickListener != null) {
            if(!holder.itemView.hasOnClickListeners()){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        mOnItemClickListener.onItemClick(mDatas.get(pos));
                    }
                });
            }
        }
        // A recycled view can still carry the look of its previous row, so the styling is reset
        // here from the view's present focus state; later focus changes are handled by the
        // listener below.
        if (holder.itemView.hasFocus()) {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.title.setTextColor(Color.parseColor("#ffffffff"));
            holder.img.setImageResource(R.drawable.ic_on_click_focus);
            holder.icon.setImageResource(R.drawable.ic_earth_focus);
            ALog.d("22222");
        } else {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.title.setTextColor(Color.parseColor("#ffcecece"));
            holder.img.setImageResource(R.drawable.ic_on_click);
            holder.icon.setImageResource(R.drawable.ic_earth);
            ALog.d("111111");
        }
        // setOnFocusChangeListener replaces any earlier listener, so each bind leaves exactly one
        // listener that styles this holder.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor(Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.drawable.ic_on_click_focus);
                    holder.icon.setImageResource(R.drawable.ic_earth_focus);
                } else {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor(Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.drawable.ic_on_click);
                    holder.icon.setImageResource(R.drawable.ic_earth);
                }
            }
        });
        // position must be within mDatas, so the list given to setData must match what the
        // RecyclerView has been told about.
        Samba sambaShareBean = mDatas.get(position);
        holder.title.setText(sambaShareBean.nextCalledName);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        // mDatas must not be null, because its size is read directly.
        return mDatas.size();
    }

    /**
     * Caches the icon, the click-hint image and the title from item_smb so binding does not repeat
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public ImageView img;
        public TextView title;
        public int postion = 0;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_icon);
            img = (ImageView) view.findViewById(R.id.img_on_click);
            title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemClickListViewListener {
        void onItemClick(Samba item);
    }
    /**
     * Callback contract for telling the host whether focus sits on the left or right end of the
     * list.
     */
    public interface onFocusChangeListener{
        void onItemLeftFocusChange(boolean isLeftFocused);
        void onItemRightFocusChange(boolean isRightFocused);
    }
}
