/*
 * Variant of SingleVideoDownloadListener whose only change is the SRT suffix from DownloadWrapper.
 */
package com.obnedor.server.download.listener;

import com.obnedor.server.download.DownloadWrapper;

public class SrtDownloadListener extends SingleVideoDownloadListener {

    @Override
    protected String getVideoSuffix() {
        return DownloadWrapper.VIDEO_SRT_SUFFIX;
    }
}
