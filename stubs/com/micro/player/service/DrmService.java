// Stand-in for the box vendor's DRM player service (not rebuilt): hands the path back as a URI.
package com.micro.player.service;

import android.content.Context;
import android.net.Uri;

public class DrmService {

    private static final DrmService SERVICE = new DrmService();

    public static DrmService getService() {
        return SERVICE;
    }

    public Uri getUrlV11Version(Context context, String path) {
        return Uri.parse(path);
    }
}
