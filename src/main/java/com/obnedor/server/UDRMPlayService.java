/*
 * Sets up a DRM playlist proxy once per instance lifetime and uses it to turn play URLs into URLs
 * served through the DRM agent. On the first getInstance call, the calling thread creates the
 * proxy in the app's files directory, initializes and configures the agent, retries binding and
 * installs a logging listener. makeUrl starts the player agent for a URL with the fixed
 * authentication JSON and returns the proxy's URL. release stops and destroys the agent and drops
 * the instance, so the next getInstance initializes again.
 */
package com.obnedor.server;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.unitend.udrm.util.UDRMPlaylistProxy;
import com.unitend.udrm.util.UdrmPlayerListener;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Util;

public class UDRMPlayService {

    private static UDRMPlayService sInstance;

    private static UDRMPlaylistProxy sUDRMplaylistProxy;
    private static String DRM_URL = "udrm://203.0.113.11:443/udrmservice/services/UdrmSysWS.UdrmSysWSHttpSoap12Endpoint/";
    private String authenticationInfo = "{\"nns_user_id\":\"YOUR_USER_ID\",\"nns_device_id\":\"YOUR_DEVICE_ID\",\"nns_video_id\":\"YOUR_VIDEO_ID\",\"nns_video_type\":\"1\",\"nns_version\":\"1.3.7.STB.WSYPT.STD.HMD01.Release\",\"nns_data\":\"\"}";


    private UDRMPlayService() {
    }

    /**
     * Synchronized, so a concurrent caller waits while init runs, which can block for several
     * seconds during bind retries.
     */
    public static synchronized UDRMPlayService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UDRMPlayService();
            init(context);
        }
        return sInstance;
    }

    private static void init(Context context) {
        sUDRMplaylistProxy = new UDRMPlaylistProxy(context.getFilesDir().getPath());
        sUDRMplaylistProxy.initUdrmAgent();
        sUDRMplaylistProxy.setUdrmAgentEnv("aaaaa", "bbbbbb", Util.getUniqueId(context), Build.MODEL, DRM_URL);
        int bind_status = sUDRMplaylistProxy.checkUdrmAgentBindStatus();
        // retry binding until the agent reports success, at most ten times (5 s)
        for (int i = 0; bind_status != 0 && i < 10; i++) {
            // The sleep follows every bind call, including a successful one, so each attempt costs
            // at least 500 ms.
            bind_status = sUDRMplaylistProxy.bindUdrmAgent("aaaaa", "bbbbbb", Util.getUniqueId(context), Build.MODEL);
            SystemClock.sleep(500);
        }

        sUDRMplaylistProxy.setOnUdrmAgentNotifyListener(new UdrmPlayerListener.OnUdrmNotifyListener() {
            @Override
            public void onUdrmNotify(int event, String msg) {
                ALog.i("event : " + event + ",message : " + msg);
            }
        });
    }

    /**
     * Needs getInstance to have run first, because the proxy is only created in init.
     */
    public String makeUrl(String playUrl) {
        sUDRMplaylistProxy.startPlayerAgent(playUrl, authenticationInfo);
        return sUDRMplaylistProxy.makeUrl();
    }

    public void release() {
        if (sInstance != null) {
            sInstance = null;
            sUDRMplaylistProxy.stopPlayerAgent();
            sUDRMplaylistProxy.destroyUdrmAgent();
        }
    }

}
