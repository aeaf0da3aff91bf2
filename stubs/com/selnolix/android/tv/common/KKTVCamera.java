// Stand-in for the TV platform's screen capture types; only reached on that TV, which KKOpenAPI never finds here.
package com.selnolix.android.tv.common;

import android.graphics.Bitmap;

public class KKTVCamera {

    public interface TakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }
}
