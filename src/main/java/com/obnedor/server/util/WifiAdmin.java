/*
 * Subclasses supply the two callbacks, and addNetwork fires exactly one of them on the caller's
 * thread after asking WifiManager to add and enable the configuration. createWifiInfo builds that
 * configuration, and closeAP turns the hotspot off through WifiApAdmin.
 */
package com.obnedor.server.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the box to a Wi-Fi network; the caller hears whether it could be joined.
 */
public abstract class WifiAdmin {
    private final Context mContext;
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public abstract void onNotifyWifiConnected();

    public abstract void onNotifyWifiConnectFailed();

    public void closeAP() {
        WifiApAdmin.closeWifiAp(mContext);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            // Only requests the switch; Wi-Fi may still be turning on when this returns.
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * type: 2 WEP, 3 WPA/WPA2, anything else an open network.
     */
    public WifiConfiguration createWifiInfo(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys in double quotes; unquoted values are
        // read as hex.
        config.SSID = "\"" + ssid + "\"";
        if (type == 2) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // Shared-key authentication, with key slot 0 as the transmit key.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == 3) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    public boolean addNetwork(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        // A netId of -1 means the configuration was refused. enableNetwork with true also disables
        // other networks, and a true result means the request was accepted, not that the link is
        // up.
        boolean ok = netId != -1 && mWifiManager.enableNetwork(netId, true);
        if (ok) {
            onNotifyWifiConnected();
        } else {
            onNotifyWifiConnectFailed();
        }
        return ok;
    }
}
