/*
 * Adapts the download library's callbacks to a few overridable hooks that keep the matching video
 * row current. Every database hook finds the row whose videoid equals tag and does nothing if
 * there is none, so tag has to be set before the download starts. Progress, pause and failure are
 * forwarded to those hooks, and the other callbacks are left empty.
 */
package com.obnedor.server.download.listener;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;

import java.sql.SQLException;

/**
 * 下载回调的基类。
 */
public abstract class BaseDownloadListener implements CallBack {
    private static final String TAG = "BaseDownloadListener";
    //  tag主要用来标记videoInfo的id
    protected int tag = 0;
    protected VideoDao mVideoDao = VideoDao.getInstance();
    protected PlayDao mPlayDao = PlayDao.getInstance();

    public BaseDownloadListener() {
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected(long total, boolean isRangeSupport) {

    }

    @Override
    public void onProgress(long finished, long total, int progress, double speed) {
        // The percentage is dropped, so the hooks see only byte counts and speed.
        onProgress(finished, total, speed);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onDownloadPaused() {
        onPaused();
    }

    @Override
    public void onDownloadCanceled() {

    }

    @Override
    public void onFailed(DownloadException e) {
        onError(e);
    }

    /**
     * 下载进度回调，子类可以处理更新进度等
     *
     * @param finished 已下载的字节数
     * @param total    文件总字节数
     * @param speed    下载速度
     */
    protected void onProgress(long finished, long total, double speed) {
        try {
            VideoInfo videoInfo = mVideoDao.queryForUniqueEQ("videoid", tag);
            if (videoInfo != null) {
                // Speed is scaled by 1000 before truncating to int, so 1.5 is stored as 1500; the
                // single-file subclass stores speed unscaled instead.
                videoInfo.speed = (int) (speed * 1000);
                mVideoDao.update(videoInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * onDownloadPaused时将状态置为暂停
     */
    protected void onPaused() {
        try {
            VideoInfo videoInfo = mVideoDao.queryForUniqueEQ("videoid", tag);
            if (videoInfo != null) {
                // Only the state changes; complete, total and speed keep their last stored values.
                videoInfo.state = "paused";
                mVideoDao.update(videoInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void onError(DownloadException e) {

    }

    protected void updatePlayInfo(int _playId, int _seq) throws SQLException {
        PlayInfo playInfo = mPlayDao.queryForUniqueEQ("playlistid", _playId);
        mPlayDao.update(playInfo);
    }

    /**
     * Returns the decimal text of the code, so 3 becomes "3".
     */
    protected String getFileDownloaderState(int state) {
        return String.valueOf(state);
    }

    /**
     * 用来标记videoInfo
     */
    public void setTag(int vTag) {
        // tag starts at 0, so any lookup made before this call searches for videoid 0.
        tag = vTag;
    }
}
