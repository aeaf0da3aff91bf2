// Compile-only stand-in for the TV platform's screen capture types; the build leaves it out of the app.
package com.selnolix.android.tv.common;

import android.graphics.Bitmap;

public class KKTVCamera {

    public interface TakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }
}
