package com.obnedor.server.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.obnedor.server.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads from the system WifiManager: the last scan results, or null when none are given, and the
 * BSSID of the current connection.
 */
public class WifiUtil {

    private static WifiManager getWifiManager() {
        return (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static ArrayList<ScanResult> getScanWifiList() {
        List<ScanResult> results = getWifiManager().getScanResults();
        // A fresh ArrayList, so callers may change it without touching the list the manager
        // returned.
        return results == null ? null : new ArrayList<>(results);
    }

    public static String getCurrentWifiBSSID() {
        return getWifiManager().getConnectionInfo().getBSSID();
    }
}
