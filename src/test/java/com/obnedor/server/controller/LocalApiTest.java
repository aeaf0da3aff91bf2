package com.obnedor.server.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.obnedor.server.App;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.ObnedorService;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.websocket.TestDisk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B3, B4 play_remove_all, B7, B8, B9 download_pause, B11 (but sys_get_sysinfo), B12, B13 and B15, served by AppServer from the DB, the storage folder and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class LocalApiTest {

    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    private ServiceController<ObnedorService> service;
    private final PlayDao playDao = PlayDao.getInstance();
    private final VideoDao videoDao = VideoDao.getInstance();

    @Before
    public void setUp() throws Exception {
        // Empties both tables first, so each test sees only the rows it adds.
        for (PlayInfo play : playDao.queryForAll()) playDao.delete(play);
        for (VideoInfo video : videoDao.queryForAll()) videoDao.delete(video);
        // A set ANDROID_ID keeps the serial checked in sysGetSnDerivesTheSerialFromTheDeviceId the
        // same on every run.
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        App.SHAR_PREF.edit().putString("pref_video_storage", disk.getRoot().getPath()).commit();
        // startCommand is chained onto the controller returned by create, so service holds the
        // started controller.
        service = Robolectric.buildService(ObnedorService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void playListServesTheRequestedPage() throws Exception {
        // Adds plays 11, 12 and 13, all marked valid.
        for (int id = 11; id <= 13; id++) {
            PlayInfo play = new PlayInfo();
            play.playlistid = String.valueOf(id);
            play.name = "play" + id;
            play.isvalid = 1;
            playDao.add(play);
        }

        // Page 2 at two per page skips 11 and 12 and leaves only 13, so pages count from 1.
        JSONArray plays = data("video/video/play_list?pagenum=2&pagecount=2").getJSONArray("playlist");

        assertEquals(1, plays.length());
        assertEquals("13", plays.getJSONObject(0).getString("playid"));
        assertEquals("play13", plays.getJSONObject(0).getString("name"));
    }

    @Test
    public void downloadPausePausesTheNamedEpisodesOnly() throws Exception {
        addVideo(21, VideoInfo.DOWNLOAD_WAIT);
        addVideo(22, VideoInfo.DOWNLOAD_ACTIVE);
        addVideo(23, VideoInfo.DOWNLOAD_WAIT);

        // Each inner array is a play id and video id pair; only episodes 21 and 22 of play 11 are
        // named.
        String videos = URLEncoder.encode("[[\"11\",\"21\"],[\"11\",\"22\"]]", "UTF-8");
        assertEquals("OK", get("video/video/download_pause?videos=" + videos).getJSONObject("status").getString("errorcode"));

        assertEquals(VideoInfo.DOWNLOAD_PAUSE, videoDao.queryForEQ("playid", "11", "videoid", "21").state);
        assertEquals(VideoInfo.DOWNLOAD_PAUSE, videoDao.queryForEQ("playid", "11", "videoid", "22").state);
        // Episode 23 was not in the request, so it keeps its waiting state.
        assertEquals(VideoInfo.DOWNLOAD_WAIT, videoDao.queryForEQ("playid", "11", "videoid", "23").state);
    }

    @Test
    public void videoFreeSpaceReportsTheChosenStorage() throws Exception {
        // Registers 1000 total, 250 free and 250 available blocks for the storage root.
        ShadowStatFs.registerStats(disk.getRoot(), 1000, 250, 250);

        JSONObject space = data("config/sys/get_video_free_space");

        // Sizes are block counts times the ShadowStatFs block size; used is 1000 - 250 = 750
        // blocks, and use_count is 750 / 1000 written as "75%".
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, space.getLong("size"));
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, space.getLong("available"));
        assertEquals(750L * ShadowStatFs.BLOCK_SIZE, space.getLong("used"));
        assertEquals("75%", space.getString("use_count"));
    }

    @Test
    public void playRemoveAllDeletesEveryPlayWithItsEpisodesAndFolders() throws Exception {
        addPlay("11");
        addPlay("12");
        addVideo(21, VideoInfo.DOWNLOAD_COMPLETE);
        // Play 11 gets an episode folder and play 12 only a play folder, so both the nested and
        // the bare case have to be deleted.
        assertTrue(StorageUtil.getVideoFolder("11", "21").mkdirs());
        assertTrue(StorageUtil.getPlayFolder("12").mkdirs());

        assertEquals("OK", get("video/video/play_remove_all").getJSONObject("status").getString("errorcode"));

        assertTrue(playDao.queryForAll().isEmpty());
        assertTrue(videoDao.queryForAll().isEmpty());
        // Removing play 11's folder also takes the episode folder inside it.
        assertFalse(StorageUtil.getPlayFolder("11").exists());
        assertFalse(StorageUtil.getPlayFolder("12").exists());
    }

    @Test
    public void videoListGivesTheCompletedEpisodesAndVideoidListAllOfThePlay() throws Exception {
        addVideo(21, VideoInfo.DOWNLOAD_COMPLETE);
        addVideo(22, VideoInfo.DOWNLOAD_WAIT);

        // Episode 22 is still waiting, so video_list returns only 21.
        JSONArray videos = data("video/video/video_list?playid=11").getJSONArray("videolist");
        assertEquals(1, videos.length());
        assertEquals(21, videos.getJSONObject(0).getInt("videoid"));

        JSONArray ids = data("video/video/videoid_list?playid=11").getJSONArray("videoidlist");
        // videoid_list lists both episodes whatever their state, as strings in the order 21, 22.
        assertEquals("[\"21\",\"22\"]", ids.toString());
    }

    @Test
    public void videoWatchedMarksTheEpisode() throws Exception {
        addPlay("11");
        addVideo(21, VideoInfo.DOWNLOAD_COMPLETE);

        assertEquals("OK", get("video/video/video_watched?playid=11&videoid=21").getJSONObject("status").getString("errorcode"));

        // The row is read again from the table and must report watched through isWatched.
        assertTrue(videoDao.queryForEQ("playid", "11", "videoid", "21").isWatched());
    }

    @Test
    public void sysGetSnDerivesTheSerialFromTheDeviceId() throws Exception {
        // The expected serial follows from the ANDROID_ID set in setUp; changing either one breaks
        // this check.
        assertEquals("7721250999896491", data("config/sys/sys_get_sn").getString("sn"));
    }

    @Test
    public void lteQosAndGuestNetSettingsShowInTheStatus() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected active Wi-Fi network is what makes the status report wan as "wifi-sta".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // status, threshold and event must come back unchanged from sys_get_lteqos_info.
        assertEquals("OK", get("config/sys/sys_set_lteqos_config?status=on&threshold=2048&event=notify").getJSONObject("status").getString("errorcode"));
        assertEquals("OK", get("app/guest/set_guestnet_state?status=on").getJSONObject("status").getString("errorcode"));

        JSONObject qos = data("config/sys/sys_get_lteqos_info");
        assertEquals("on", qos.getString("status"));
        assertEquals(2048, qos.getInt("threshold"));
        assertEquals("notify", qos.getString("event"));
        JSONObject status = data("config/sys/get_config_status_info");
        assertEquals("wifi-sta", status.getString("wan"));
        // lte-qos and guest read 1 because both were switched on above.
        assertEquals(1, status.getInt("lte-qos"));
        assertEquals(1, status.getInt("guest"));
    }

    @Test
    public void setVideoStorageSwitchesTheActiveStorage() throws Exception {
        // get_storage_info lists the volume from TestDisk.mount as active, with 500 available
        // blocks.
        File volume = TestDisk.mount(disk.getRoot());
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(1, storage(volume.getPath()).getInt("active"));
        assertEquals(500L * ShadowStatFs.BLOCK_SIZE, storage(volume.getPath()).getLong("available"));

        // Switches storage to the primary external directory; the path is URL-encoded because it
        // holds slashes.
        assertEquals("OK", get("config/sys/set_video_storage?path=" + URLEncoder.encode(primary, "UTF-8") + "&copy=0")
                .getJSONObject("status").getString("errorcode"));

        // After the switch the mounted volume reports active 0 and the primary active 1.
        assertEquals(0, storage(volume.getPath()).getInt("active"));
        assertEquals(1, storage(primary).getInt("active"));
    }

    @Test
    public void scanWifiInfoListsTheScannedNetworks() throws Exception {
        WifiManager wifi = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.BSSID = "02:00:00:00:00:01";
        home.capabilities = "[WPA2-PSK-CCMP]";
        home.level = -40;
        ScanResult hidden = new ScanResult();
        // An entry with an empty SSID; the single row asserted below shows such entries are left
        // out.
        hidden.SSID = "";
        shadowOf(wifi).setScanResults(Arrays.asList(home, hidden));
        // The connection info carries home's BSSID, which is what gives the home row isconnect 1.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid("02:00:00:00:00:01").build());

        JSONArray rows = data("config/sys/sys_get_scanwifiinfo").getJSONArray("rows");

        assertEquals(1, rows.length());
        assertEquals("home", rows.getJSONObject(0).getString("ssid"));
        // The endpoint reports 80 for a scan level of -40.
        assertEquals(80, rows.getJSONObject(0).getInt("level"));
        assertEquals(1, rows.getJSONObject(0).getInt("isconnect"));
    }

    @Test
    public void staModeJoinsTheNetworkAndApModeTurnsWifiOff() throws Exception {
        WifiManager wifi = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the later isWifiEnabled check shows that sta mode turned it on.
        wifi.setWifiEnabled(false);

        assertEquals("OK", get("config/sys/sys_set_sta_mode?ssid=home&pwd=secret123&encrypt=3").getJSONObject("status").getString("errorcode"));
        // Joining happens asynchronously, so the test waits until a configured network appears.
        TestDisk.idleUntil(() -> !wifi.getConfiguredNetworks().isEmpty());
        assertTrue(wifi.isWifiEnabled());
        // The SSID is stored wrapped in double quotes, the form WifiConfiguration uses for a
        // plain-text SSID.
        assertEquals("\"home\"", wifi.getConfiguredNetworks().get(0).SSID);

        assertEquals("OK", get("config/sys/sys_set_ap_mode").getJSONObject("status").getString("errorcode"));
        // AP mode turns Wi-Fi off asynchronously too, so the test waits for it.
        TestDisk.idleUntil(() -> !wifi.isWifiEnabled());
    }

    @Test
    public void browserPagesLeadFromThePlaysToTheEpisodePlayer() throws Exception {
        addPlay("11");
        addVideo(21, VideoInfo.DOWNLOAD_COMPLETE);
        // Puts a film for play 11, episode 21 into the storage root; the pages below expect its
        // 21.mp4 to hold "film bytes 0123456789".
        TestDisk.film(disk.getRoot(), 11, 21, "ep", "\"videoseq\":1");

        // Each page links to the next: play list to episode list, episode list to player, player
        // to the file under /zj/<play>/<video>/.
        assertTrue(page("/zj/play/list").contains("<a href=\"/zj/video/list?playid=11\">play11</a>"));
        assertTrue(page("/zj/video/list?playid=11").contains("<a href=\"/zj/playvideo?playid=11&videoid=21\">"));
        assertTrue(page("/zj/playvideo?playid=11&videoid=21").contains("<video src=\"/zj/11/21/21.mp4\""));
        assertEquals("film bytes 0123456789", page("/zj/11/21/21.mp4"));
        // There is no picture for this episode, so the text "File not found." comes back; page
        // would throw on an error status, so this answer arrives with a success status.
        assertEquals("File not found.", page("/zj/11/21/playpic"));
    }

    /**
     * Finds a volume's entry in get_storage_info by exact path, and fails with the full list when
     * it is absent.
     */
    private JSONObject storage(String path) throws Exception {
        JSONArray paths = data("config/sys/get_storage_info").getJSONArray("pathlist");
        for (int i = 0; i < paths.length(); i++) {
            if (paths.getJSONObject(i).getString("path").equals(path)) return paths.getJSONObject(i);
        }
        throw new AssertionError(path + " not in " + paths);
    }

    private void addPlay(String id) throws Exception {
        PlayInfo play = new PlayInfo();
        play.playlistid = id;
        play.name = "play" + id;
        play.isvalid = 1;
        playDao.add(play);
    }

    /**
     * Every episode belongs to play 11, is valid and is named "video" plus its id.
     */
    private void addVideo(int id, String state) throws Exception {
        VideoInfo video = new VideoInfo();
        video.playlistid = 11;
        video.id = id;
        video.name = "video" + id;
        video.state = state;
        video.isvalid = 1;
        videoDao.add(video);
    }

    /**
     * Fails the test unless errorcode is "OK", then returns only the data object.
     */
    private static JSONObject data(String api) throws Exception {
        JSONObject body = get(api);
        assertEquals("OK", body.getJSONObject("status").getString("errorcode"));
        return body.getJSONObject("data");
    }

    /**
     * Prefixes /index.php/, so api begins with a controller path such as "video/video/".
     */
    private static JSONObject get(String api) throws Exception {
        return new JSONObject(page("/index.php/" + api));
    }

    private static String page(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:7118" + path).openConnection();
        // getInputStream throws on HTTP error statuses, so an endpoint that answers with an error
        // fails the calling test; disconnect runs in finally either way.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
