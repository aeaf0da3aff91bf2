/*
 * Keeps one shared object whose content observer runs a download task each time data under the
 * database content URI changes. getInstance builds the object and registers the observer in the
 * same step. release unregisters the observer and clears the instance, so a later getInstance
 * registers a new one.
 */
package com.obnedor.server.download;

import android.database.ContentObserver;
import android.os.Handler;

import com.obnedor.server.App;
import com.obnedor.server.dbase.BaseDao;
import com.obnedor.server.download.task.DownloadTask;

public class DownloadWrapper {

    /**
     * new Handler() binds to the looper of the thread that creates the object, so onChange and the
     * task's run() both execute on that thread.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            new DownloadTask().run();
        }
    };

    private static DownloadWrapper instance;
    public static final String VIDEO_MP4_SUFFIX = ".mp4";
    public static final String VIDEO_MKV_SUFFIX = ".mkv";
    public static final String VIDEO_M3U8_SUFFIX = ".m3u8";
    public static final String VIDEO_TS_SUFFIX = ".ts";
    public static final String VIDEO_SRT_SUFFIX = ".srt";
    public static final String VIDEO_ISO_SUFFIX = ".iso";
    public static final String DOWN_M3U8_NAME = "down.m3u8";
    public static final String VIDEO_M3U8_NAME = "video.m3u8";
    public static final String VIDEO_NFO_SUFFIX = ".nfo";

    public static DownloadWrapper getInstance() {
        if (instance == null) {
            synchronized (DownloadWrapper.class) {
                if (instance == null) {
                    instance = new DownloadWrapper();
                    // Registration happens only on first creation; passing true also reports
                    // changes to URIs below the content URI.
                    App.getContext().getContentResolver().registerContentObserver(BaseDao.CONTENT_URI, true, instance.mObserver);
                }
            }
        }
        return instance;
    }

    public void release() {
        instance = null;
        App.getContext().getContentResolver().unregisterContentObserver(mObserver);
    }

}
