// Compile-only stand-in for the TV platform's common service; the build leaves it out of the app so KKOpenAPI sees no such TV.
package com.selnolix.android.tv;

import android.content.Context;

import com.selnolix.android.tv.common.KKTVCamera;

public class KKCommonManager {

    public enum EN_KK_CAPTURE_MODE {
        CURRENT_ALL
    }

    public static KKCommonManager getInstance(Context context) {
        return new KKCommonManager();
    }

    public void takePictureofTV(int width, int height, KKTVCamera.TakePictureCallback callback, EN_KK_CAPTURE_MODE mode) {
        callback.onPictureTaken(null);
    }
}
