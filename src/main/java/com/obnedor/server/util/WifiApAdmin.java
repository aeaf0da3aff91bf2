/*
 * Both paths end in setWifiApEnabled, found by reflection on WifiManager; when it is absent, an
 * error is logged and nothing else happens. Closing passes the current hotspot configuration, read
 * the same way, or null when that getter is missing.
 */
package com.obnedor.server.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Turns the box's Wi-Fi hotspot on and off through WifiManager's hidden hotspot calls.
 */
public class WifiApAdmin {
    private final WifiManager mWifiManager;

    public WifiApAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static void closeWifiAp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method getConfig = ReflectionUtils.findMethod(WifiManager.class, "getWifiApConfiguration");
        // When the getter is missing, null is passed on as the configuration.
        WifiConfiguration config = getConfig == null ? null : (WifiConfiguration) ReflectionUtils.invokeMethod(getConfig, wifiManager);
        setWifiApEnabled(wifiManager, config, false);
    }

    public void startWifiAp(String ssid, String pwd) {
        if (mWifiManager.isWifiEnabled()) {
            // Client Wi-Fi is turned off before the hotspot is requested.
            mWifiManager.setWifiEnabled(false);
        }
        WifiConfiguration config = new WifiConfiguration();
        // Unlike WifiAdmin.createWifiInfo, the SSID and key are not wrapped in quotes here.
        config.SSID = ssid;
        config.preSharedKey = pwd;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        setWifiApEnabled(mWifiManager, config, true);
    }

    private static void setWifiApEnabled(WifiManager wifiManager, WifiConfiguration config, boolean enabled) {
        // Looked up again on every call, and any exception the method throws is rethrown by
        // invokeMethod.
        Method method = ReflectionUtils.findMethod(WifiManager.class, "setWifiApEnabled", WifiConfiguration.class, boolean.class);
        if (method == null) {
            ALog.e("setWifiApEnabled is not available");
            return;
        }
        ReflectionUtils.invokeMethod(method, wifiManager, config, enabled);
    }
}
