/*
 * Single-file download listener for NFO files that shares all progress, completion and error
 * handling and only reports its own suffix.
 */
package com.obnedor.server.download.listener;

import com.obnedor.server.download.DownloadWrapper;

public class NfoDownloadListener extends SingleVideoDownloadListener {
    private static final String TAG = "NfoDownloadListener";

    public NfoDownloadListener() {
        super();
    }


    @Override
    protected String getVideoSuffix() {
        return DownloadWrapper.VIDEO_NFO_SUFFIX;
    }


}
