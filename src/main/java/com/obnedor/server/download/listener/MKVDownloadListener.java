/*
 * Single-file download listener for MKV files; it keeps all the shared single-file handling and
 * reports only its own suffix.
 */
package com.obnedor.server.download.listener;

import com.obnedor.server.download.DownloadWrapper;

public class MKVDownloadListener extends SingleVideoDownloadListener {
    private static final String TAG = "MKVDownloadListener";

    public MKVDownloadListener() {
        super();
    }

    @Override
    protected String getVideoSuffix() {
        return DownloadWrapper.VIDEO_MKV_SUFFIX;
    }
}
