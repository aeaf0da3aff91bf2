/*
 * Binds a list of PlayInfo entries to a RecyclerView in one of two layouts, chosen by the type
 * given at construction. Type 1 shows a title, 3D/4K badges, a poster and a download-progress
 * panel; type 2 shows only a poster and a title. For type 1, each bind and each focus change looks
 * up the matching VideoInfo row through VideoDao by play-list id, and its state and byte counts
 * fill the panel. Each item view carries its adapter position as its tag, which the focus and
 * click listeners read when they fire. Focus changes are recorded in pos and lastPos so the
 * focused row can be brought back, and for type 1 they also fill the caller's path and counter
 * TextViews.
 */
package com.obnedor.server.websocket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class ListLocalVideoAdapter extends RecyclerView.Adapter<ListLocalVideoAdapter.MyViewHolder> {
    private static final String TAG = ListLocalVideoAdapter.class.getSimpleName();

    private Context mContext;
    public List<PlayInfo> mDatas;
    private LayoutInflater inflater;
    private onFocusChangeListener mOnFocusChangeListener;
    private onPlayClickListener mOnItemClickListener;
    /**
     * Position whose item requests focus the next time it is bound; -1 matches no position, so
     * nothing is focused until setPos, restorePos or a focus event sets it.
     */
    private int pos = -1;
    /**
     * Most recently focused position, kept apart from pos so that restorePos can put focus back on
     * it later.
     */
    private int lastPos = 0;
    private int mListSize;

    private onPlayClickListener listener;
    private TextView mPathTextView;
    private TextView mFocusTextView;
    /**
     * 1 or 2; it selects both the inflated layout and what onBindViewHolder fills in.
     */
    private int mType;
    protected VideoDao videoDao;


    public ListLocalVideoAdapter(Context c, List<PlayInfo> data, int type) {
        this.mContext = c;
        this.mDatas = data;
        this.mType = type;
        inflater = LayoutInflater.from(mContext);
        // The DAO comes from VideoDao.getInstance and is used for every lookup in getVideoInfo.
        videoDao = VideoDao.getInstance();
    }

    public ListLocalVideoAdapter(Context c, List<PlayInfo> data, TextView pathTextView, TextView focusTextView, int type) {
        this.mContext = c;
        this.mDatas = data;
        this.mPathTextView = pathTextView;
        this.mFocusTextView = focusTextView;
        this.mListSize = mDatas.size();
        this.mType = type;
        inflater = LayoutInflater.from(mContext);
        videoDao = VideoDao.getInstance();
    }

    /**
     * Resets the counter to zero over the new size, e.g. "0/12" for twelve items; it calls no
     * notify method, so redrawing is left to the caller.
     */
    public void setData(List<PlayInfo> mlist) {
        mDatas = mlist;
        mFocusTextView.setText("0/" + getItemCount());
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Copies lastPos into pos, so the row at that position requests focus when it is next bound.
     */
    public void restorePos() {
        pos = lastPos;
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    public void setOnItemFocusChangeListener(onFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    public void setOnItemClickListener(onPlayClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Caches the views of one row; findViewById returns null for any id the inflated layout lacks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView title;
        public int postion = 0;
        public ProgressBar progress;
        public TextView tv_down_status;
        public TextView tv_down_speed;
        public ImageView image_3d;
        public ImageView image_4k;
        public TextView tv_down_total;
        public TextView tv_down_percent;
        public RelativeLayout rl_downing;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            rl_downing = (RelativeLayout) view.findViewById(R.id.rl_downing);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            tv_down_status = (TextView) view.findViewById(R.id.tv_down_status);
            tv_down_speed = (TextView) view.findViewById(R.id.tv_down_speed);
            image_3d = (ImageView) view.findViewById(R.id.image_3d);
            image_4k = (ImageView) view.findViewById(R.id.image_4k);
            tv_down_total = (TextView) view.findViewById(R.id.tv_down_total);
            tv_down_percent = (TextView) view.findViewById(R.id.tv_down_percent);

            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (hasFocus) {
                        // The tag holds the position set in onBindViewHolder, so it is current
                        // even after this holder was recycled for another item.
                        pos = (int) view.getTag();
                        postion = pos;
                        lastPos = pos;


                        // Only type 1 has path and counter views to update. The counter is
                        // one-based: focusing position 2 of 10 items shows "3/10".
                        if (mType == 1) {

                            VideoInfo mVideoInfo = getVideoInfo(mDatas.get(pos));
                            if (mVideoInfo != null) {

                                File dir = StorageUtil.getVideoFolder(mDatas.get(pos).playlistid, String.valueOf(mVideoInfo.id));
                                // Builds the folder for this play-list id and video id, then
                                // appends name and file type, e.g. name "clip" with filetype "mp4"
                                // gives <folder>/clip.mp4.
                                String path = dir + File.separator + mVideoInfo.name + "." + mVideoInfo.filetype;
                                mPathTextView.setText(path);
                                mFocusTextView.setText((pos + 1) + "/" + getItemCount());

                            }

                        }


                    }
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // Layout per type: item_local_video for 1, item_tuijian_video for 2.
        if (mType == 1) {
            view = inflater.inflate(R.layout.item_local_video, parent, false);
        } else if (mType == 2) {
            view = inflater.inflate(R.layout.item_tuijian_video, parent, false);

        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Set first, so any focus or click on this view reads the position of this bind.
        holder.itemView.setTag(position);

        // Gives focus back to the row recorded in pos, e.g. after setPos or restorePos.
        if (pos == position) {
            holder.itemView.requestFocus();
        }

        if (mOnItemClickListener != null) {

            // Attached once per item view. The position is looked up through the tag at click
            // time, so the listener stays correct when the view is rebound to another item.
            if (!holder.itemView.hasOnClickListeners()) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int nPos = (int) view.getTag();
                        ALog.e("getTag:" + nPos);
                        mOnItemClickListener.onItemClick(mDatas.get(nPos));
                    }
                });
            }
        }

        PlayInfo playinfo = mDatas.get(position);


        if (mType == 1) {
            //51区_电影_
            if (playinfo.name != null && playinfo.name.startsWith("51区_电影_")) {
                // This rewrites the name in the list item itself, not only the text shown.
                playinfo.name = playinfo.name.substring("51区_电影_".length());
            }

            holder.title.setText(playinfo.name);
            holder.postion = position;

            try {
                // Runs on every bind, so scrolling queries the database once per row shown.
                VideoInfo videoInfo = getVideoInfo(playinfo);

                if (videoInfo != null) {
                    setDownloadStute(videoInfo, holder);
                } else {
                    // No download record: the panel is hidden but keeps its layout space.
                    holder.rl_downing.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Badges show only on an exact, case-sensitive match ("3D", "4K"); a null field hides
            // them.
            if (playinfo.video_mode != null && playinfo.video_mode.equals("3D")) {
                holder.image_3d.setVisibility(View.VISIBLE);
            } else {
                holder.image_3d.setVisibility(View.GONE);
            }

            if (playinfo.clarity != null && playinfo.clarity.equals("4K")) {
                holder.image_4k.setVisibility(View.VISIBLE);
            } else {
                holder.image_4k.setVisibility(View.GONE);
            }

            // The same drawable serves as the placeholder and the failure image.
            ImageLoaderUtils.displayImage(mContext, holder.imageView, R.drawable.default_video2x, R.drawable.default_video2x, playinfo.pic);

        } else if (mType == 2) {

            ImageLoaderUtils.displayImage(mContext, holder.imageView, R.drawable.default_video2x, R.drawable.default_video2x, playinfo.pic);
            holder.title.setText(playinfo.name);

        }

    }

    /**
     * Returns the single VideoInfo whose playid column equals the entry's playlistid. A
     * SQLException is printed and gives null, which callers treat as no download record.
     */
    public VideoInfo getVideoInfo(PlayInfo playinfo) {
        VideoInfo videoInfo = null;
        try {
            videoInfo = videoDao.queryForUniqueEQ("playid", playinfo.playlistid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

    private void setDownloadStute(VideoInfo videoInfo, MyViewHolder holder) {
        ALog.d(videoInfo.state);

        int percent = 0;
        // Checking both zero cases keeps the division from dividing by zero. Example: complete 250
        // and total 1000 give 250*100/1000 = 25.
        if (videoInfo.complete == 0 || videoInfo.total == 0) {
            percent = 0;
        } else {
            percent = (int) (videoInfo.complete * 100 / videoInfo.total);
        }

        // States match without regard to case. Every state except complete shows the panel through
        // setStatus, complete hides it, and a state matching none of them leaves the panel's
        // visibility unchanged.
        if ("active".equalsIgnoreCase(videoInfo.state)) {

            String down_speed = null;
            try {
                // Shows the per-second speed in the platform's file-size units; if formatting
                // throws, a fixed text is shown instead.
                down_speed = Formatter.formatFileSize(mContext, videoInfo.speed) + "/s";
            } catch (Exception e) {
                e.printStackTrace();
                down_speed = "50k";
            }
            setStatus(holder, down_speed, percent, videoInfo.complete, videoInfo.total, Color.WHITE);
        } else if ("waiting".equalsIgnoreCase(videoInfo.state)) {
            setStatus(holder, "等待下载", percent, videoInfo.complete, videoInfo.total, Color.WHITE);

        } else if ("paused".equalsIgnoreCase(videoInfo.state)) {
            setStatus(holder, "下载暂停", percent, videoInfo.complete, videoInfo.total, Color.WHITE);

        } else if ("stop".equalsIgnoreCase(videoInfo.state)) {
            setStatus(holder, "下载停止", percent, videoInfo.complete, videoInfo.total, Color.WHITE);

        } else if ("error".equalsIgnoreCase(videoInfo.state)) {
            setStatus(holder, "下载失败", percent, videoInfo.complete, videoInfo.total, Color.parseColor("#FF0017"));

        } else if ("complete".equalsIgnoreCase(videoInfo.state)) {
            holder.rl_downing.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Only "error" passes a color other than Color.WHITE.
     */
    private void setStatus(MyViewHolder holder, String status, int percent, long current, long total, int color) {
        // Shows the panel first, because a recycled row may have hidden it for an earlier item.
        holder.rl_downing.setVisibility(View.VISIBLE);
        holder.progress.setProgress(percent);
        holder.tv_down_percent.setText(percent + "%");
        holder.tv_down_status.setTextColor(color);
        holder.tv_down_status.setText(status);

        // Done and total bytes in readable units, e.g. "1.50 MB/3.00 MB".
        holder.tv_down_total.setText(Formatter.formatFileSize(mContext, current) + "/" + Formatter.formatFileSize(mContext, total));


    }


    @Override
    public int getItemCount() {
        // Counts the current list, so it follows whatever list setData last installed.
        return mDatas.size();
    }

    public interface onFocusChangeListener {
        void onItemLeftFocusChange(boolean flag);

        void onItemRightFocusChange(boolean flag);
    }

    public interface onPlayClickListener {
        void onItemClick(PlayInfo playinfo);
    }


}
