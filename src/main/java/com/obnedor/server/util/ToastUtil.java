/*
 * Shows short and long toasts through the application context; like any Toast, they must be made
 * on a Looper thread.
 */
package com.obnedor.server.util;

import android.widget.Toast;

import com.obnedor.server.App;

public class ToastUtil {

    public static void showToastText(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToastText(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
