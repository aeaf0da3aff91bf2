/*
 * Sets the global APP_DBG switch from the installed app's debuggable flag, so logging follows the
 * build type.
 */
package com.obnedor.server.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 根据debug版本
 * 标识是否输出log
 *
 */

public class LogUtils {
    public static boolean APP_DBG = false;  /* framework log debug switch */

    public static void init(Context context) {
        APP_DBG = isAPKDebugable(context);


        if (!APP_DBG) {
        }

    }

    public static boolean isAPKDebugable(Context context) {
        boolean isDebuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit in the app's flags; any exception leaves the result
            // false.
            isDebuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebuggable;
    }

}
