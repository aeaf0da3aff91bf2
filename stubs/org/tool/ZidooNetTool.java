// Stand-in for the box vendor's network tool library: reports the device model.
package org.tool;

import android.os.Build;

public class ZidooNetTool {

    public static String getModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }
}
