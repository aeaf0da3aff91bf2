/*
 * Logs under one tag. Debug, info and verbose output appear only when LogUtils.APP_DBG is set,
 * while errors always appear; String.valueOf turns a null message into "null".
 */
package com.obnedor.server.util;

import android.util.Log;

public class ALog {
    private static final String TAG = "obnedor";

    public static void d(String msg) {
        if (LogUtils.APP_DBG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (LogUtils.APP_DBG) Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        if (LogUtils.APP_DBG) Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
