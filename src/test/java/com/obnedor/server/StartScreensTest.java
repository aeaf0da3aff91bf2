/*
 * Drives the splash MainActivity and the home LoucheActivity under Robolectric. The splash tests
 * grant or deny the storage pair before building the activity, then move the main looper clock to
 * see what gets started. The home tests click tabs, wait on values loaded from the local cloud
 * server, and follow the forced update from the prompt through ApkDownloadService to the installer
 * intent. All waiting happens through looper idling, either directly or in TestDisk.idleUntil.
 */
package com.obnedor.server;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obnedor.server.server.ApkDownloadService;
import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.activity.VideoDetialActivity;
import com.obnedor.server.websocket.fragment.MainFragment;
import com.obnedor.server.websocket.fragment.MyDownloadFragment;
import com.obnedor.server.websocket.fragment.SettingFragment;
import com.obnedor.server.websocket.fragment.StorageSambaFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Two entries, so a result for this request needs two result codes in the same order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashWithStorageGrantedOpensHomeAfterThreeSeconds() {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper looper = shadowOf(getMainLooper());

        // At 2900 ms nothing has been started and the splash is still open; another 200 ms passes
        // the three-second mark.
        looper.idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(main.isFinishing());
        looper.idleFor(Duration.ofMillis(200));
        assertEquals(LoucheActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashWithStorageDeniedFinishes() {
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Because the permissions were denied, the splash requests them, and the test answers as a
        // user who refuses both.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(main.isFinishing());
        // The exact text of the toast the splash shows when the user refuses.
        assertEquals("必要权限被拒绝,应用无法使用", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Anything started within four seconds may only be an intent without a component, so the
        // home screen never opens.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void homeTabsSwitchTheShownFragment() {
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        // The home screen opens on MainFragment.
        assertTrue(shown(louche) instanceof MainFragment);

        // Each tab click must leave exactly the matching fragment visible, which shown checks.
        louche.findViewById(R.id.tv_my_download).performClick();
        assertTrue(shown(louche) instanceof MyDownloadFragment);
        louche.findViewById(R.id.tv_local_video).performClick();
        assertTrue(shown(louche) instanceof StorageSambaFragment);
        louche.findViewById(R.id.tv_setting).performClick();
        assertTrue(shown(louche) instanceof SettingFragment);
        louche.findViewById(R.id.tv_first_page).performClick();
        assertTrue(shown(louche) instanceof MainFragment);
    }

    @Test
    public void homeTabShowsTheWechatCodeAndADemoTileOpensItsTrialDetail() throws Exception {
        cloud.CloudServer.start();
        try {
            // The token must be set before the activity is built, so that the home tab requests
            // the code for it.
            App.md5Sn = "0123abcd"; // the device token the splash fetched
            LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
            TestDisk.idleUntil(() -> App.SHAR_PREF.getString("qrcode_url", null) != null);
            // The expected URL contains the token.
            assertEquals("http://qrcode.example/qr/device-0123abcd.jpg", App.SHAR_PREF.getString("qrcode_url", null));

            // the cloud has no adverts, so the tiles are the built-in demos, each with its picture
            ImageView tile = louche.findViewById(R.id.iv_right_top);
            // Waiting on the drawable makes sure the demo picture has loaded before the click.
            TestDisk.idleUntil(() -> tile.getDrawable() != null);
            tile.performClick();
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals(VideoDetialActivity.class.getName(), detail.getComponent().getClassName());
            // Both extras arrive as strings.
            assertEquals("8027734", detail.getStringExtra("playid"));
            assertEquals("3", detail.getStringExtra("type"));
        } finally {
            cloud.CloudServer.stop();
        }
    }

    @Test
    public void forcedUpdateDownloadsTheApkShowingProgressAndOpensTheInstaller() throws Exception {
        HttpServer apk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves 300000 zero bytes with their length declared up front.
        apk.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, 300000);
            exchange.getResponseBody().write(new byte[300000]);
            exchange.close();
        });
        apk.start();
        try {
            LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
            // as the update check answers on a partner device
            louche.showUpdataDialog("1.2.0", "http://127.0.0.1:" + apk.getAddress().getPort() + "/app.apk");
            Dialog prompt = ShadowDialog.getLatestDialog();
            // Clearing first makes the next started service the one that the click starts.
            shadowOf(app).clearStartedServices();
            prompt.findViewById(R.id.positiveButton).performClick();
            Intent download = shadowOf(app).getNextStartedService();
            assertEquals(ApkDownloadService.class.getName(), download.getComponent().getClassName());

            // Robolectric only records started services, so the download service is built and
            // started by hand with the recorded intent.
            Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
            ProgressBar bar = prompt.findViewById(R.id.progress);
            // Waits until the bar, fed by the service's progress broadcasts, reaches 100 and an
            // activity has been started.
            TestDisk.idleUntil(() -> bar.getProgress() == 100 && shadowOf(app).peekNextStartedActivity() != null);
            // That activity's intent carries the APK MIME type used by the installer.
            assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
            // The whole body was saved as update.apk in the external cache directory.
            assertEquals(300000, new File(app.getExternalCacheDir(), "update.apk").length());
        } finally {
            apk.stop(0);
        }
    }

    private static Fragment shown(LoucheActivity louche) {
        // Idling first applies the fragment transactions still pending from the clicks.
        shadowOf(getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : louche.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // More than one visible fragment fails here, so the result is either the single
                // shown fragment or null.
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }
}
