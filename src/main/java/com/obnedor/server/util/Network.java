/*
 * Network helpers: one finds this box's IPv4 address from the active network's link properties,
 * and another fetches the device token through NewHttpMethodsManager. The token's result is kept
 * in App for other code to read.
 */
package com.obnedor.server.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.text.TextUtils;

import com.obnedor.server.App;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.bean.SnBean;
import com.obnedor.server.websocket.util.AppUtil;

import java.net.Inet4Address;
import java.net.InetAddress;

import rx.Subscriber;

public class Network {

    /**
     * The IPv4 address of the active network; loopback when the box has none.
     */
    public static InetAddress getLocalAddress() {
        try {
            ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
            // With no active network the properties can be null, and the method falls through to
            // loopback.
            if (properties != null) {
                for (LinkAddress linkAddress : properties.getLinkAddresses()) {
                    InetAddress address = linkAddress.getAddress();
                    // IPv6 and loopback entries are skipped, and the first other IPv4 address
                    // wins, in the order Android lists them.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return InetAddress.getLoopbackAddress();
    }

    public static String getLocalIpAddress() {
        return getLocalAddress().getHostAddress();
    }

    /**
     * Asks for a device token when none is stored; the request runs off the calling thread.
     */
    public static void checkToken() {
        // A missing token and an empty stored token are treated alike.
        if (TextUtils.isEmpty(App.SHAR_PREF.getString(App.PREF_TOKEN, ""))) {
            getTokenNew(App.getContext());
        }
    }

    public static void getTokenNew(Context context) {
        NewHttpMethodsManager.getInstance().getToken(context, AppUtil.getLocalVersionName(context), new Subscriber<SnBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged, leaving App's token fields unchanged.
                ALog.e("getToken: " + e);
            }

            @Override
            public void onNext(SnBean snBean) {
                // md5Sn and the stored SnBean are updated together, and a null result leaves the
                // previous values in place.
                if (snBean != null) {
                    App.md5Sn = snBean.sn;
                    App.setSnBean(snBean);
                }
            }
        });
    }
}
