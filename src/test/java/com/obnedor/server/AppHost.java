/*
 * Sets up a simulated device (connected Wi-Fi, a fixed Android id, three scanned networks, and
 * storage sizes taken from the real disk), then drives the app in a loop of step, a 50 ms looper
 * advance and a 50 ms sleep. Each step grants each activity's newest permission request, destroys
 * activities that are finishing, and turns recorded start intents into running activities and
 * services. The three collections carry that state from one step to the next, and the local cloud
 * server runs for the whole session.
 */
package com.obnedor.server;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android's part for the app. It launches MainActivity as the launcher
 * would, taps "allow" on the permission request, starts the activities and services the app asks
 * for, and runs the main looper until -Dseconds=N have passed. Not part of the test run (its name
 * matches no test pattern); the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Controllers of every activity still alive, starting with the launched MainActivity.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Keyed by class name, so a second start of the same service reuses its controller instead of
     * creating the service again.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Requests already granted, so a request that is still returned as the latest one is not
     * answered twice.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Started before any app code runs, and stopped in finally even when the loop throws.
        cloud.CloudServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // a real box has a device id and a wired or Wi-Fi network
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // A fixed id gives the app the same device identity on every run.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            // its Wi-Fi radio reports the networks in range, the first of them the one it is on
            List<ScanResult> inRange = new ArrayList<>();
            // Each row holds an SSID, a BSSID, the capabilities and a signal level in dBm.
            String[][] networks = {{"home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", "-45"},
                    {"neighbour", "02:00:00:00:00:02", "[WPA-PSK-TKIP][ESS]", "-70"}, {"cafe", "02:00:00:00:00:03", "[ESS]", "-82"}};
            for (String[] network : networks) {
                ScanResult result = new ScanResult();
                result.SSID = network[0];
                result.BSSID = network[1];
                result.capabilities = network[2];
                result.level = Integer.parseInt(network[3]);
                inRange.add(result);
            }
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setScanResults(inRange);
            // Only the BSSID is set; it matches the first row, so "home" is the connected network.
            shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid(networks[0][1]).build());
            // and its external storage reports the size of the disk below it
            File disk = Environment.getExternalStorageDirectory();
            // StatFs works in blocks, so each byte count is divided by ShadowStatFs.BLOCK_SIZE.
            ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
            System.out.println("AppHost: external storage " + disk);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, MainActivity.class.getName());
            // setup takes the activity through create, start and resume with the launcher intent.
            activities.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
            // Run length comes from the system property in seconds, 60 by default; -Dseconds=5
            // ends the loop after 5000 ms of wall time.
            long end = System.currentTimeMillis() + Long.getLong("seconds", 60) * 1000;
            while (System.currentTimeMillis() < end) {
                step(app);
                // Advancing the looper clock runs posted and delayed work, while the real sleep
                // gives background threads time to progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } finally {
            cloud.CloudServer.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void step(Application app) throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        // Iterates over a copy because finished activities are removed from the list inside the
        // loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            ShadowActivity shadow = shadowOf(controller.get());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // add returns false for a request seen before, which skips it.
            if (request != null && answered.add(request)) {
                shadowApp.grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED for each requested permission, in the same order.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // The activity is called directly, as the system would call it after the user
                // allows.
                controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                // The activity goes through pause, stop and destroy after it has been dropped from
                // the list.
                controller.pause().stop().destroy();
            }
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            // An intent with no component, such as an implicit one, has no class to build and is
            // only logged.
            if (intent.getComponent() == null) {
                System.out.println("AppHost: no activity here for " + intent);
                continue;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activities.add(Robolectric.buildActivity(cls, intent).setup());
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            // Each start delivers the intent again; the start id is the number of services known
            // so far, so the first service gets 1.
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }
}
