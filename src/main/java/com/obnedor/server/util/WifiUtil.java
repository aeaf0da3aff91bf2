package com.obnedor.server.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.obnedor.server.App;

import java.util.ArrayList;

public class WifiUtil {

    private static WifiManager getWifiManager() {
        return (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static ArrayList<ScanResult> getScanWifiList() {
        return new ArrayList<>(getWifiManager().getScanResults());
    }

    public static String getCurrentWifiBSSID() {
        return getWifiManager().getConnectionInfo().getBSSID();
    }
}
