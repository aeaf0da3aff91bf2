/*
 * Single-file download listener that differs from its parent only by reporting the ISO suffix.
 */
package com.obnedor.server.download.listener;

import com.obnedor.server.download.DownloadWrapper;

public class ISODownloadListener extends SingleVideoDownloadListener {

    @Override
    protected String getVideoSuffix() {
        return DownloadWrapper.VIDEO_ISO_SUFFIX;
    }
}
