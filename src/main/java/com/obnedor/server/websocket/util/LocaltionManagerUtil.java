/*
 * Runs a one-shot background lookup that turns the last network-provider fix into a locality name
 * and stores it with App.setCity. Nothing is returned, so callers read the city from App once the
 * thread has finished.
 */
package com.obnedor.server.websocket.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.obnedor.server.App;
import com.obnedor.server.util.ALog;

import java.util.List;

/**
 * Finds the city the box is in from the network location, for the play reports.
 */
public class LocaltionManagerUtil {

    public static void getNetIp() {
        // Geocoder lookups block, so the work runs on a fresh thread and the method returns at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = App.getContext();
                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    // If there is no cached fix or no geocoder backend, the stored city stays as
                    // it was.
                    if (location == null || !Geocoder.isPresent()) {
                        return;
                    }
                    List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // Only the first address is requested, and a missing locality also leaves the
                    // city unchanged.
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                        App.setCity(addresses.get(0).getLocality());
                    }
                } catch (Exception e) {
                    ALog.e("getNetIp: " + e);
                }
            }
        }).start();
    }
}
