/*
 * Binds PlayInfo entries into RecyclerView rows that show a title and an image loaded through
 * ImageLoaderUtils, and lets the caller move focus between rows 4 and 5. Each view holder's focus
 * listener records the focused row's position, read from the tag set in onBindViewHolder, into
 * mPos. changeFocusToNextRight and changeFocusToNextLeft read mPos, set mNeedFocus to the
 * neighbouring row and report that row to the focus listener. The row at mNeedFocus requests focus
 * the next time it is bound.
 */
package com.obnedor.server.websocket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;

import java.util.List;

public class MoreVideoAdapter extends RecyclerView.Adapter<MoreVideoAdapter.MyViewHolder>{

    private static final String TAG = MoreVideoAdapter.class.getSimpleName();

    private List<PlayInfo> mDatas;
    private Context mContext;
    private LayoutInflater inflater;
    private MoreVideoAdapter.onFocusChangeListener mOnFocusChangeListener;
    private onPlayClickListener listener;
    private onPlayClickListener mOnItemClickListener;

    protected VideoDao videoDao;
    public MoreVideoAdapter(Context c, List<PlayInfo> list){
        mContext = c;
        mDatas = list;
        inflater = LayoutInflater.from(mContext);
        videoDao = VideoDao.getInstance();
    }

    public void setData(List<PlayInfo> list){
        mDatas = list;
    }

    private int mPos = -1;//设置要获取焦点的Item的位置

    /**
     * Starts at 0, so the first row asks for focus when bound until a focus move changes it;
     * binding never consults mPos.
     */
    private int mNeedFocus = 0;

    public void setmPos(int n){
        this.mPos=n;
    }


    public  void  setOnItemFocusChangeListener(MoreVideoAdapter.onFocusChangeListener l){
        this.mOnFocusChangeListener = l;
    }



    public void setOnItemClickListener(onPlayClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  inflater.inflate(R.layout.item_tuijian_video_more, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position){
        ALog.e("onBindViewHolder:"+position);
        holder.itemView.setTag(position);

        if(mNeedFocus == position){
            holder.itemView.requestFocus();//Item设置为聚焦状态
        }


        // A click listener is attached only once per view, and only if setOnItemClickListener was
        // called before that bind. Views bound earlier get one on their next bind after the
        // listener is set.
        if(mOnItemClickListener != null){
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the listener stays on recycled views, so read the current position from the tag
                        Integer pos = (Integer) v.getTag();
                        mOnItemClickListener.onItemClick(mDatas.get(pos),pos);
                    }
                });
            }
        }
        PlayInfo currentVideo = mDatas.get(position);
        holder.title.setText(currentVideo.name);
        // Hands the image view, the default_video2x drawable and the bean's pic to
        // ImageLoaderUtils for loading.
        ImageLoaderUtils.displayImage(mContext, holder.imageView,R.drawable.default_video2x, -1,
                currentVideo.pic);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    //视频左右切换是聚焦子视频换一个
    public void changeFocusToNextRight(){
        // Acts only when row 4 has focus and a focus listener is set. It doesn't move focus
        // itself; it marks row 5 to request focus on its next bind and passes 5 to the listener.
        if(mPos == 4){
            if(mOnFocusChangeListener != null){
                ALog.e("changeFocusToNextRight::"+mPos);
                mNeedFocus = 5;
                mOnFocusChangeListener.onItemRightFocusChange(mNeedFocus);
            }
        }
    }

    public void changeFocusToNextLeft(){
        // The mirror move from row 5 to row 4, reported through the same onItemRightFocusChange
        // callback with 4.
        if(mPos == 5){
            if(mOnFocusChangeListener != null){
                ALog.e("changeFocusToNextRight::"+mPos);
                mNeedFocus = 4;
                mOnFocusChangeListener.onItemRightFocusChange(mNeedFocus);
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView title;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            imageView = (ImageView) view.findViewById(R.id.imageView);

            // Set once per holder rather than on each bind. Reading the tag keeps mPos right after
            // the view is recycled to another row, and losing focus leaves mPos unchanged.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        mPos = (int) v.getTag();
                        ALog.e("onFocusChange:"+ mPos);
                    }
                }
            });


        }
    }


    public interface onFocusChangeListener{
        void  onItemRightFocusChange(int needFocusPos);
    }


    public interface  onPlayClickListener{
        void onItemClick(PlayInfo playInfo,int position);
    }
}
