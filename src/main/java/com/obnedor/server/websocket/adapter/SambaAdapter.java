/*
 * Binds Samba entries into RecyclerView rows that show each entry's nextCalledName as the title,
 * with an icon chosen by position: search for row 0 and add-share for row 1. A focus listener,
 * replaced on every bind, switches the title, arrow and icon between focused and normal styles.
 * Clicks find the row through the position stored in the view tag and pass its Samba to the click
 * listener. mPos names the row that requests focus when bound, and only setmPos and restorePos
 * change it.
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

public class SambaAdapter extends RecyclerView.Adapter<SambaAdapter.MyViewHolder>{

    private static final String TAG = StorageAdapter.class.getSimpleName();

    private OnItemClickListViewListener mOnItemClickListener;
    private List<Samba> mDatas;
    private Context mContext;
    private LayoutInflater inflater;
    private onFocusChangeListener mOnFocusChangeListener;
    public SambaAdapter(Context c, List<Samba> list){
        mContext = c;
        mDatas = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the rows to change.
     */
    public void setData(List<Samba> list){
        mDatas = list;
    }

    private int mPos = -1;//设置要获取焦点的Item的位置
    /**
     * Never reassigned, so restorePos sets mPos to 0.
     */
    private int lastPos=0;

    public void setmPos(int n){
        this.mPos=n;
    }

    public void restorePos(){
        this.mPos=lastPos;
    }

    public  void  setOnItemFocusChangeListener(onFocusChangeListener l){
        this.mOnFocusChangeListener = l;
    }

    public void setOnItemClickListener(OnItemClickListViewListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View view = inflater.inflate(R.layout.item_smb, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position){
        ALog.i("onBindViewHolder:"+position);
        holder.itemView.setTag(position);
        if(mPos == position){
            holder.itemView.requestFocus();//Item设置为聚焦状态
        }

        // Attached once per view, and only when a click listener is already set, so
        // setOnItemClickListener must come before binding for rows to respond.
        if(mOnItemClickListener != null){
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos = (Integer) v.getTag();
                        mOnItemClickListener.onItemClick(mDatas.get(pos));
                    }
                });
            }
        }
        // Uses this bind's holder and position; because it is replaced on each bind, a recycled
        // view uses its latest position. Rows past 1 keep whatever icon the view already had, in
        // both focus states.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor( Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.drawable.ic_on_click_focus);
                    if(position ==0){
                        holder.icon.setImageResource(R.drawable.ic_search_focus);
                    }else if(position ==1){
                        holder.icon.setImageResource(R.drawable.ic_add_smb_focus);
                    }
                }
                else {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor( Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.drawable.ic_on_click);
                    if(position ==0){
                        holder.icon.setImageResource(R.drawable.ic_search);
                    }else if(position ==1){
                        holder.icon.setImageResource(R.drawable.ic_add_smb);
                    }
                }
            }
        });

        // Resets the icon to its unfocused form on every bind. The title and arrow keep the style
        // the view last had until focus changes, because binding doesn't check current focus.
        if(position ==0){
            holder.icon.setImageResource(R.drawable.ic_search);
        }else if(position ==1){
            holder.icon.setImageResource(R.drawable.ic_add_smb);
        }

        Samba  sambaShareBean = mDatas.get(position);
        // The position must lie inside the current list, since both the title here and clicks read
        // mDatas by it.
        holder.title.setText(sambaShareBean.nextCalledName);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView img;
        public ImageView icon;
        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_icon);
            img = (ImageView) view.findViewById(R.id.img_on_click);
            title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemClickListViewListener {
        void onItemClick( Samba  samba);
    }

    public interface onFocusChangeListener{
        void onItemRightFocusChange(boolean isRightFocused);
        void onItemLeftFocusChange(boolean isLeftFocused);
    }


}
