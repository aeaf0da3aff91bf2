/*
 * Single-file listener for MP4 files; the factory also returns it for unknown type codes, and only
 * its suffix differs.
 */
package com.obnedor.server.download.listener;

import com.obnedor.server.download.DownloadWrapper;

/**
 * 下载mp4文件的Listener
 */
public class MP4DownloadListener extends SingleVideoDownloadListener {
    private static final String TAG = "MP4DownloadListener";

    public MP4DownloadListener() {
        super();
    }

    @Override
    protected String getVideoSuffix() {
        return DownloadWrapper.VIDEO_MP4_SUFFIX;
    }
}
