package com.obnedor.server.websocket.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ViewUtil {

    /**
     * Detaches the picture from a view that is going away, so its bitmap can be freed.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
    }
}
