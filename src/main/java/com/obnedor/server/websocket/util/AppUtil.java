/*
 * Reads the app's own version name from the package manager, giving an empty string when the
 * package lookup fails.
 */
package com.obnedor.server.websocket.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
