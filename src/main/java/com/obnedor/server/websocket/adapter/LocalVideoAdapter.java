/*
 * Binds LocalVideoInfo entries to a RecyclerView with one layout, showing a title derived from
 * name and path and a poster found next to the video file, or a default image. A focus listener on
 * each row stores the focused position in mPos and tells an optional listener whether that row
 * sits at the left or right edge of the list. changeFocusToNextLeft and changeFocusToNextRight
 * wrap focus around: they set mNeedFocus and rebind that one item, whose bind then requests focus.
 * mode is recomputed from the list size in the constructor and in setData, and it decides which
 * position triggers the rightward wrap.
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
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.SubTextUtils;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;

import java.io.File;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.MyViewHolder> {
    private static final String TAG = LocalVideoAdapter.class.getSimpleName();

    private Context mContext;
    private List<LocalVideoInfo> mDatas;
    private LayoutInflater inflater;
    private onFocusChangeListener mOnFocusChangeListener;
    private onPlayClickListener mOnItemClickListener;
    private PlayInfo playinfo;
    /**
     * Last focused position, written by the focus listener; -1 until some row gains focus.
     */
    private int mPos = -1;
    /**
     * Position that requests focus when bound; it starts at 0, so the first row takes focus when
     * it is first bound.
     */
    private int mNeedFocus = 0;
    private int  mode=0;
    /**
     * Static and overwritten on every bind, so it holds the path of the most recently bound item
     * rather than the focused one, and all instances share it.
     */
    public static String  infoPath;
    public LocalVideoAdapter(Context c, List<LocalVideoInfo> data) {
        this.mContext = c;
        this.mDatas = data;
        inflater = LayoutInflater.from(mContext);
        mode =  getMode();
    }

    public void setData(List<LocalVideoInfo> mlist) {
        mDatas = mlist;
        // Recomputes mode for the new size; no notify method is called here.
        mode =  getMode();
    }


    public void setmPos(int pos) {
        mPos = pos;
    }

    public void setmPos2Last(){
        // On an empty list this sets -1.
        mPos=mDatas.size()-1;
    }
    public void setOnItemFocusChangeListener(onFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    public void setOnItemClickListener(onPlayClickListener listener) {
        mOnItemClickListener = listener;
    }


    /**
     * 根据item的条数判断模式位宫格还是瀑布流
     *  0:瀑布流(只有1行)
     *  1: 宫格模式(多行)
     * @return
     */
    private int getMode(){
        // Integer division makes the test true only for sizes 0 and 1: size 1 gives 1/2 = 0, so
        // mode 0; size 2 gives 1 and size 5 gives 2, so mode 1.
        int size = mDatas.size();
            return size/2==0?0:1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView title;
        public int postion = 0;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (hasFocus) {
                        // The tag is the position from the latest bind of this view.
                        mPos = (int) view.getTag();
                        postion = mPos;
                        ALog.i("onFocusChange:" + mPos);
                        dealFocusChange();
                    }
                }
            });
        }

        /**
         * Reports edges from postion and the list size. With none or one item both edges are true.
         * With two, the first row is left-only and the last right-only. With more, the first row
         * reports only left true, the last only right true, and a middle row sets both false.
         */
        private void dealFocusChange() {
            if (mOnFocusChangeListener != null) {
                if (mDatas.size() == 0) {
                    mOnFocusChangeListener.onItemLeftFocusChange(true);
                    mOnFocusChangeListener.onItemRightFocusChange(true);
                } else if (mDatas.size() == 1) {
                    mOnFocusChangeListener.onItemLeftFocusChange(true);
                    mOnFocusChangeListener.onItemRightFocusChange(true);

                } else if (mDatas.size() == 2) {
                    if (postion == 0) {
                        mOnFocusChangeListener.onItemLeftFocusChange(true);
                        mOnFocusChangeListener.onItemRightFocusChange(false);

                    } else if (postion == mDatas.size() - 1) {
                        mOnFocusChangeListener.onItemLeftFocusChange(false);
                        mOnFocusChangeListener.onItemRightFocusChange(true);
                    }

                } else if (postion == 0) {
                    mOnFocusChangeListener.onItemLeftFocusChange(true);

                } else if (postion == (mDatas.size() - 1)) {
                    mOnFocusChangeListener.onItemRightFocusChange(true);

                } else {
                    mOnFocusChangeListener.onItemRightFocusChange(false);
                    mOnFocusChangeListener.onItemLeftFocusChange(false);
                }
            }
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_local_video_two, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.itemView.setTag(position);

        // Rebinding the item at mNeedFocus via notifyItemChanged is how the wrap methods move
        // focus.
        if (mNeedFocus == position) {
            holder.itemView.requestFocus();
        }

        if (mOnItemClickListener != null) {

            if (!holder.itemView.hasOnClickListeners()) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int pos = (int) view.getTag();
                        // The second argument is always 0, whatever the mode field holds.
                        mOnItemClickListener.onItemClick(mDatas.get(pos), 0);

                    }
                });
            }
        }

        LocalVideoInfo info = mDatas.get(position);
        // The shown title comes from SubTextUtils using both name and path.
        String subtext = SubTextUtils.getSubText(info.name, info.path);

        holder.title.setText(subtext);

        infoPath = info.path;
        String subpic = SubTextUtils.getSubPic(infoPath);
        // A picture found by SubTextUtils takes precedence over poster files on disk.
        if (subpic != null) {
            ImageLoaderUtils.displayImage(mContext, holder.imageView, subpic);
        } else {
            // Looks for "<path without extension>-poster.jpg", then the ".JPG" variant, then falls
            // back to the default image. A path without a dot keeps its whole name.
            int index = info.path.lastIndexOf(".");
            String path_sub = index != -1 ? info.path.substring(0, index) : info.path;
            // Example: "/sdcard/Movies/film.mp4" gives "/sdcard/Movies/film-poster.jpg". The file
            // checks run on every bind.
            String poster = path_sub + "-poster.jpg";
            File posterFile = new File(poster);
            if (posterFile.exists()) {
                ImageLoaderUtils.displayImage(mContext, holder.imageView, poster);
            } else {
                poster = path_sub + "-poster.JPG";
                posterFile = new File(poster);
                if (posterFile.exists()) {
                    ImageLoaderUtils.displayImage(mContext, holder.imageView, poster);
                } else {
                    ImageLoaderUtils.displayDefaultImage(mContext, holder.imageView, R.drawable.default_video);
                }
            }
        }



    }

    @Override
    public int getItemViewType(int position) {
            // A single view type matches the single layout inflated in onCreateViewHolder.
            return 0;
    }



    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface onFocusChangeListener {
        void onItemLeftFocusChange(boolean flag);

        void onItemRightFocusChange(boolean flag);
    }

    public interface onPlayClickListener {
        void onItemClick(LocalVideoInfo playInfo, int mode);
    }

    /**
     * 焦点向左移动
     */
    public void changeFocusToNextLeft(){

        // With two items focus goes to the first. With more, focus jumps to the last item only
        // when mPos is 1, e.g. six items move it to 5. Every other case does nothing.
        ALog.i("changeFocusToNext:" + mPos);
        if(mDatas.size()==2){
            mNeedFocus=0;
            notifyItemChanged(mNeedFocus);
        }else if(mDatas.size()>2){
            if(mPos==1){
                mNeedFocus=mDatas.size()-1;
                notifyItemChanged(mNeedFocus);
            }
        }
    }

    /**
     * 聚焦向右移动
     *
     */
    public void changeFocusToNextRight(){
        ALog.i("changeFocusToNext:" + mPos);
        // In mode 0 the wrap fires from the last position, otherwise from the second-to-last; e.g.
        // with 5 items in mode 1, mPos 3 sends focus to position 1.
        if(mode==0){
            if(mPos==mDatas.size()-1){
                mNeedFocus=1;
                notifyItemChanged(mNeedFocus);
            }
        }else{
                if(mPos==mDatas.size()-2){
                    mNeedFocus=1;
                    notifyItemChanged(mNeedFocus);
                }
        }
    }
}
