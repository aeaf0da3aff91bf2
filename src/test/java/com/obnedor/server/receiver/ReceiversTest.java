/*
 * Sends system broadcasts through the Robolectric application and checks their effects. Network
 * changes start and stop ObnedorService, and battery levels pause and resume downloads. Shutdown
 * sets the states of the download rows. Media removal and USB attach change the storage list. The
 * send helper idles the main looper after each broadcast so receivers have run before the
 * assertions. The last test starts the service, finds its NSD registration on port 7118, and
 * checks that it is gone after destroy. Download rows are created in play 5 by add and read back
 * by videoid.
 */
package com.obnedor.server.receiver;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.obnedor.server.App;
import com.obnedor.server.LoucheActivity;
import com.obnedor.server.NsdHelper;
import com.obnedor.server.R;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.ObnedorService;
import com.obnedor.server.util.Util;
import com.obnedor.server.websocket.TestDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A3: the broadcasts Android delivers to the app's receivers; A4: the server's LAN advertisement. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final VideoDao videos = VideoDao.getInstance();

    @Test
    public void networkUpStartsTheServerAndNetworkDownStopsIt() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The same connected Wi-Fi is set both as the Wi-Fi type's info and as the active network
        // before the broadcast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // getNextStartedService returns the next recorded startService intent, which must be for
        // ObnedorService.
        assertEquals(ObnedorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Mobile and Wi-Fi are both marked disconnected and unavailable, and no network is active.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        // an Ethernet port that is there but has no cable counts as no network
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.DISCONNECTED));
        // The intent still carries the earlier connected Wi-Fi extra, so the expected stop follows
        // from the connectivity state set above and not from the extra.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        assertEquals(ObnedorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lowBatteryPausesDownloadsAndACharge20PercentResumesThem() throws Exception {
        add(51, "active");
        add(52, "waiting");
        // A level of 9 on a scale of 100 is 9%, and at that level both the active and the waiting
        // download become paused.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals("paused", state(51));
        assertEquals("paused", state(52));

        // At 20 of 100, both paused rows return to waiting, including 51, which was active before.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals("waiting", state(51));
        assertEquals("waiting", state(52));
    }

    @Test
    public void shutdownSavesTheRunningDownloadToResume() throws Exception {
        add(61, "active");
        add(62, "waiting");
        // On shutdown, the active download becomes waiting and the waiting one becomes paused.
        send(new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals("waiting", state(61));
        assertEquals("paused", state(62));
    }

    @Test
    public void removingTheDownloadVolumeRefreshesTheVolumesAndTheDefaultFolder() throws Exception {
        File volume = TestDisk.mount(tmp.getRoot());
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        louche.findViewById(R.id.tv_local_video).performClick();
        shadowOf(getMainLooper()).idle();
        final RecyclerView rows = louche.findViewById(R.id.fragment_storage_recyclerview);
        louche.findViewById(R.id.tv_setting).performClick();
        // With sdd1 mounted, the settings list has three rows; the count is polled because the
        // list fills in while the looper runs.
        TestDisk.idleUntil(() -> rows.getAdapter().getItemCount() == 3);

        // Emptying the shadow's volume list removes sdd1 before the removal broadcast is
        // delivered.
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        send(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(volume)));
        TestDisk.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        // The download-storage preference must have moved off the removed volume.
        assertNotEquals(volume.getPath(), App.SHAR_PREF.getString("pref_video_storage", null));

        // a USB disk plugged in: Android's broadcast carries no data
        TestDisk.mount(tmp.getRoot());
        send(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // The attach intent has no extras, yet the list must return to three rows once the volume
        // is mounted again.
        TestDisk.idleUntil(() -> rows.getAdapter().getItemCount() == 3);
    }

    @Test
    public void runningServerIsAdvertisedOnLoopback() {
        // A fixed ANDROID_ID is set before the service starts and before Util.getSN() builds the
        // name used in the lookup key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "00e04c68a1b2c3d4");
        ServiceController<ObnedorService> service = Robolectric.buildService(ObnedorService.class).create().startCommand(0, 1);
        // The registration is looked up by a key made of the server's SN name and
        // NsdHelper.SERVICE_TYPE.
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName(Util.getSN());
        key.setServiceType(NsdHelper.SERVICE_TYPE);
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));
        try {
            NsdServiceInfo advertised = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(key));
            assertEquals(7118, advertised.getPort());
            assertTrue(advertised.getHost().isLoopbackAddress());
        } finally {
            service.destroy();
        }
        // After destroy, no registration listener remains for the key.
        assertNull(nsd.getRegistrationListener(key));
    }

    /**
     * A broadcast is delivered on the main looper; idling it runs the receivers before the caller
     * asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private void add(int id, String state) throws Exception {
        VideoInfo video = new VideoInfo();
        video.id = id;
        video.playlistid = 5;
        video.name = "ep" + id;
        video.filetype = "mp4";
        video.state = state;
        videos.add(video);
    }

    private String state(int id) throws Exception {
        return videos.queryForUniqueEQ("videoid", id).state;
    }
}
