/*
 * Binds SmbFileBean entries into RecyclerView rows that use the same item_smb layout as
 * SambaAdapter, showing each entry's name and a document icon chosen by isExist. Each bind styles
 * the title and arrow by whether the view has focus now, then installs a focus listener that
 * switches that style as focus moves. Clicks find the row through the position in the view tag and
 * pass its bean to the click listener. mPos names the row that requests focus when bound.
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
import com.obnedor.server.bean.SmbFileBean;
import com.obnedor.server.util.ALog;

import java.util.List;

public class SambaDirectoryAdapter extends RecyclerView.Adapter<SambaDirectoryAdapter.MyViewHolder>{

    private static final String TAG = StorageAdapter.class.getSimpleName();

    private OnItemClickListViewListener mOnItemClickListener;
    private List<SmbFileBean> mDatas;
    private Context mContext;
    private LayoutInflater inflater;
    public SambaDirectoryAdapter(Context c, List<SmbFileBean> list){
        mContext = c;
        mDatas = list;
        // With a null context no inflater is created, so onCreateViewHolder cannot inflate rows;
        // the adapter then can hold data but cannot create views.
        if(mContext!=null){
            inflater = LayoutInflater.from(mContext);
        }
    }

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards.
     */
    public void setData(List<SmbFileBean> list){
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
        // Set once per view, and only if a click listener was registered before that bind.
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
        // Styling from current focus means a recycled view doesn't keep the previous row's focused
        // or unfocused look.
        if(holder.itemView.hasFocus()){
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.title.setTextColor( Color.parseColor("#ffffffff"));
            holder.img.setImageResource(R.drawable.ic_on_click_focus);
        }else{
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.title.setTextColor( Color.parseColor("#ffcecece"));
            holder.img.setImageResource(R.drawable.ic_on_click);
        }
        // Replaced on every bind, so it restyles this bind's holder; it only changes the title and
        // arrow, never the icon.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor( Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.drawable.ic_on_click_focus);
                }
                else {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor( Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.drawable.ic_on_click);
                }
            }
        });

        // For a name of length n, the title shows its first n−1 characters. An empty name gives an
        // end index of −1, which makes substring throw.
        SmbFileBean sambaShareBean = mDatas.get(position);
        // isExist alone picks the highlighted document icon, whatever the focus state.
        if(sambaShareBean.isExist){
            holder.icon.setImageResource(R.drawable.ic_document_focus);
        }else{
            holder.icon.setImageResource(R.drawable.ic_document);
        }

        // drop the trailing character of the share name
        holder.title.setText(sambaShareBean.getName().substring(0,sambaShareBean.getName().length()-1));
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so every row uses the item_smb layout.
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
        void onItemClick(SmbFileBean fileBean);
    }
}
