/*
 * RecyclerView adapter that shows LocalVideoInfo entries in item_video_content rows, with a title
 * (file name without extension), a thumbnail, an smb/download badge and a selection mark.
 * mIsSeletedPattern picks the mode: 2 shows the badge, the selection mark and toggles local items
 * on click; 1 shows only the badge; any other value hides both. When a row gains focus, the
 * caller's path and counter TextViews are updated, the position is passed to onFocusChangeListener
 * and stored in lastPos. Both listeners are called without a null check, so they must be set
 * before any row can gain focus or be clicked.
 */
package com.obnedor.server.websocket.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.util.ALog;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;
import com.obnedor.server.websocket.util.SingleLoadSmbImg;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder>{
    private static final String TAG = StorageAdapter.class.getSimpleName();
    private Context mContext;
    private List<LocalVideoInfo> mDatas;
    private LayoutInflater inflater;
    private int mPos = -1;
    private int lastPos = 0;
    private boolean isFinish = false;
    /**
     * Display mode: 2 is selection mode, 1 shows the smb/download badge only, any other value
     * hides badge and selection mark.
     */
    private int mIsSeletedPattern;
    /**
     * TextViews owned by the caller, outside the list, that show the focused item's path and its
     * "n/total" counter.
     */
    private TextView mVideoPath;
    private TextView mFocusSize;
    private OnItemClickListViewListener mOnItemClickListener;
	private onFocusChangeListener mOnFocusChangeListener;
	/**
	 * surfacePath and videoNum are the caller's external views written on focus; IsSeletedPattern
	 * sets the initial mode.
	 */
	public VideoListAdapter(Context context, List<LocalVideoInfo> data, TextView surfacePath, TextView videoNum , int IsSeletedPattern) {
        mContext = context;
        mDatas = data;
        mVideoPath = surfacePath;
        mFocusSize = videoNum;
        mIsSeletedPattern = IsSeletedPattern;
        inflater = LayoutInflater.from(mContext);
    }
    public void setData(List<LocalVideoInfo> data) {
        mDatas = data;
    }
    public void setmPos(int pos) {
        mPos = pos;
    }
	/**
	 * The new mode only reaches rows as they are bound again.
	 */
	public void setmIsSeletedPattern(int isSeletedPattern) {
		mIsSeletedPattern = isSeletedPattern;
	}
	public void restorePos() {
        mPos = lastPos;
    }
	/**
	 * Lets the caller preset the position that restorePos() brings back.
	 */
	public void setLastPos(int lastPos) {
		this.lastPos = lastPos;
	}
	/**
	 * Sets the focus target directly and leaves lastPos untouched.
	 */
	public void restorePos(int poss) {
        mPos = poss;
    }
	public void setOnItemFocusChangeListener(onFocusChangeListener mListener){
		mOnFocusChangeListener = mListener;
	}
    public void setOnItemClickListener(OnItemClickListViewListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View v = inflater.inflate(R.layout.item_video_content,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.itemView.setTag(position);
		if(mPos == position){
            holder.itemView.requestFocus();
        }
        // Attached once per view; the position comes from the tag at click time, so it stays right
        // after recycling.
        if(!holder.itemView.hasOnClickListeners()){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // In selection mode, an item whose path contains "smb" or "SMB" ignores the
                    // click and sends no callback. A local item flips its status and icon first,
                    // so the listener already sees the new status.
                    if(mIsSeletedPattern == 2){
                        if(mDatas.get(pos).path.contains("smb") || mDatas.get(pos).path.contains("SMB")){
                            //说明是网络文件,直接返回，不进行选择
                        }else{
                            //说明是本地文件，可以进行选择
                            if(!mDatas.get(pos).status){
                                mDatas.get(pos).status = true;
                                holder.selected.setImageResource(R.drawable.ic_video_blue_seleted);
                            }else{
                                mDatas.get(pos).status = false;
                                holder.selected.setImageResource(R.drawable.ic_video_seleted);
                            }
                            mOnItemClickListener.onItemClick(mDatas.get(pos));
                        }
                    }else{
                        mOnItemClickListener.onItemClick(mDatas.get(pos));
                    }
                }
            });
        }
		// On focus gain, position 2 of a 10-item list shows "3/10" in the counter, and that
		// position is stored in lastPos for restorePos().
		holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int pos = (int) v.getTag();
                if(hasFocus){
					mOnFocusChangeListener.onItemPositionFocusChange(pos);
					mVideoPath.setText(mDatas.get(pos).path);
                    mFocusSize.setText((pos+1)+"/"+mDatas.size());
					lastPos = pos;
				}
			}
		});
		LocalVideoInfo localVideo = mDatas.get(position);

        // In modes 1 and 2, an smb item shows the badge with its layout text. A local file with a
        // sibling "<path>.aria2" file shows the badge with an unfinished-download message;
        // otherwise the badge is hidden.
        if(mIsSeletedPattern == 2 || mIsSeletedPattern == 1){
            //说明显示smb
            if(localVideo.path.contains("smb") || localVideo.path.contains("SMB")){
                holder.smb.setVisibility(View.VISIBLE);
            }else {
				File file = new File(localVideo.path+".aria2");
				if (file.exists()) {
					holder.smb.setVisibility(View.VISIBLE);
					holder.smb.setText("影片还未\n下载完成");
				} else {
					holder.smb.setVisibility(View.INVISIBLE);
				}
			}
        }else{
            //说明需要隐藏到smb
            holder.smb.setVisibility(View.INVISIBLE);
        }
        // Only local items get a visible selection mark, and its icon follows the item's status so
        // recycled rows show the right state.
        if(mIsSeletedPattern == 2){
            //说明存在选择id框框
            if(localVideo.path.contains("smb") || localVideo.path.contains("SMB")){
                holder.selected.setVisibility(View.INVISIBLE);
            }else{
                holder.selected.setVisibility(View.VISIBLE);
            }
            if(localVideo.status){
                holder.selected.setImageResource(R.drawable.ic_video_blue_seleted);
            }else{
                holder.selected.setImageResource(R.drawable.ic_video_seleted);
            }
        }else{
            //说明不存在选择框了
            holder.selected.setVisibility(View.INVISIBLE);
        }
        // Drops the extension, e.g. "movie.mkv" becomes "movie"; a name without one stays whole.
        int index = localVideo.name.lastIndexOf(".");
        String name_sub = index != -1 ? localVideo.name.substring(0, index) : localVideo.name;
        holder.title.setText(name_sub);
        // An smb item first looks for a cached "<title>.png" under Android/data/obnedor/cache on
        // external storage. If that file is absent, it is fetched from pic. An empty pic shows the
        // default image.
        if (localVideo.path.contains("smb") || localVideo.path.contains("SMB")) {
			if(!localVideo.pic.equals("")){
				File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/obnedor/cache/"+name_sub+".png");
				ALog.d("本地图片地址 "+file.getAbsolutePath());
				if(file.exists()){
					if(mContext!=null){
						ImageLoaderUtils.displayImage(mContext,holder.icon, R.drawable.default_video2x,R.drawable.default_video2x,file);
					}
				}else{
					if(mContext!=null){
						SingleLoadSmbImg.getInstance().loadSmbImg(mContext,holder.icon, localVideo.pic, localVideo.name);
					}
				}
			}else{
				ALog.d("本地无图片地址"+localVideo.name);
				ImageLoaderUtils.displayImage(mContext,holder.icon, R.drawable.default_video2x);
			}
        } else {
			// Local thumbnails are loaded from pic with default_video2x as both placeholder and
			// error image.
			if(!localVideo.pic.equals("")){
				ImageLoaderUtils.displayImage(mContext,holder.icon, R.drawable.default_video2x,R.drawable.default_video2x,localVideo.pic);
			}else{
				ImageLoaderUtils.displayImage(mContext,holder.icon, R.drawable.default_video2x,R.drawable.default_video2x,localVideo.pic);
			}
        }
        // A title wider than its space scrolls as a marquee without limit (-1); otherwise it is
        // cut with an ellipsis at the end.
        if (isOverFlowed(holder.title)) {
            holder.title.setMarqueeRepeatLimit(-1);
            holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }else {
            holder.title.setMarqueeRepeatLimit(0);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
        }
	}

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 through either branch; mDatas must not be null.
        return mDatas.size()>0? mDatas.size():0;
    }
    public void setFinish(boolean finish){
        isFinish = finish;
    }
	/**
	 * Compares the measured text width with the width inside the padding. Before layout getWidth()
	 * is 0, so realWidth is zero or negative and any non-empty text counts as overflowing.
	 */
	public static boolean isOverFlowed(TextView tv) {
		int realWidth = tv.getWidth() - tv.getPaddingLeft()
				- tv.getPaddingRight();
		Paint textViewPaint = tv.getPaint();
		// 得到使用该paint写上textView中的文字的宽度
		float textViewPaintWidth = textViewPaint.measureText(tv.getText()
				.toString());
		if (textViewPaintWidth > realWidth) {
			return true;
		}
		return false;
	}
    /**
     * Caches the thumbnail, selection mark, badge text and title views of item_video_content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public ImageView selected;
        public TextView smb;
        public TextView title;
        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_play_pic);
            selected = (ImageView) view.findViewById(R.id.item_video_content_selected_img);
            smb = (TextView) view.findViewById(R.id.item_video_content_smb_img);
            title = (TextView) view.findViewById(R.id.tv_play_name);
        }
    }

    public interface OnItemClickListViewListener {
        void onItemClick(LocalVideoInfo item);
    }
	/**
	 * onItemPositionFocusChange receives the adapter position of each row that gains focus.
	 */
	public interface onFocusChangeListener{
		void onItemPositionFocusChange(int position);
		void onItemUpFocusChange(boolean isUpFocused);
		void onItemDownFocusChange(boolean isDownFocused);
	}
}
