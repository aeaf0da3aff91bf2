// Compile-only stand-in for the TV platform's storage service; the build leaves it out of the app so KKOpenAPI sees no such TV.
package com.selnolix.android.storage;

import android.content.Context;

public class KKStorageManager {

    public static KKStorageManager getInstance(Context context) {
        return new KKStorageManager();
    }

    public String[] getVolumePaths() {
        return new String[0];
    }

    public String getVolumeState(String path) {
        return "unmounted";
    }

    public static long getTotalMemorySize(String path) {
        return 0;
    }

    public static long getAvailableMemorySize(String path) {
        return 0;
    }
}
