/*
 * Base for download jobs run by a Timer, giving them one shared check of whether network
 * conditions allow work.
 */
package com.obnedor.server.download.task;

import com.obnedor.server.App;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Util;

import java.util.TimerTask;

public abstract class BaseTask extends TimerTask {

    private static final String TAG = "BaseTask";

    /**
     * False on a mobile connection when key_download_on_lte is off (an unset preference counts as
     * off), or when no network is available; true otherwise.
     */
    protected boolean canRunTask() {
        boolean result = false;
        if (Util.isMobileTrans()
                && App.SHAR_PREF.getString("key_download_on_lte", "off").equalsIgnoreCase("off")) {
            ALog.d("移动网络环境，不能下载.");
        } else if (!Util.isNetworkAvailable()) {
            ALog.d("没有网络，不能下载.");
        } else {
            result = true;
        }
        return result;
    }
}
