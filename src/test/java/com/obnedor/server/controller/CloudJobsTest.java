package com.obnedor.server.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.obnedor.server.App;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.ObnedorService;
import com.obnedor.server.util.StorageUtil;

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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1 play_subscribe and B5 video_add through AppServer against the cloud replacement (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    private ServiceController<ObnedorService> service;

    @Before
    public void setUp() throws Exception {
        cloud.CloudServer.start();
        App.SHAR_PREF.edit().putString("pref_video_storage", disk.getRoot().getPath()).commit();
        ShadowStatFs.registerStats(disk.getRoot(), 100000, 50000, 50000);
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "00e04c68a1b2c3d4");
        service = Robolectric.buildService(ObnedorService.class).create();
        service.startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        cloud.CloudServer.stop();
    }

    @Test
    public void playSubscribeStoresThePlayAndItsPicture() throws Exception {
        assertEquals(200, get("play_subscribe?playlistid=1002"));

        PlayInfo play = PlayDao.getInstance().queryForUniqueEQ("playlistid", "1002");
        assertEquals("星际边缘", play.name);
        assertTrue(new File(StorageUtil.getPlayFolder("1002"), "playpic").length() > 0);
    }

    @Test
    public void playSubscribeOfAPlayTheCloudLacksStoresNothing() throws Exception {
        assertEquals(500, get("play_subscribe?playlistid=999"));
        assertNull(PlayDao.getInstance().queryForUniqueEQ("playlistid", "999"));
    }

    @Test
    public void videoAddDownloadsTheEpisodeIntoItsFolder() throws Exception {
        assertEquals(200, get("video_add?playlistid=1001&video=" + URLEncoder.encode("[\"100101\"]", "UTF-8")));

        VideoInfo video = null;
        for (int i = 0; i < 100 && video == null; i++) {
            Thread.sleep(50);
            video = VideoDao.getInstance().queryForEQ("playid", "1001", "videoid", "100101");
        }
        assertNotNull(video);
        assertEquals("waiting", video.state);

        for (int i = 0; i < 200 && !"complete".equals(video.state); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            video = VideoDao.getInstance().queryForEQ("playid", "1001", "videoid", "100101");
        }
        assertEquals("complete", video.state);
        assertEquals(196608, new File(StorageUtil.getVideoFolder(1001, 100101), "海岸线-01.mp4").length());
    }

    @Test
    public void videoAddToASubscribedPlayAddsTheEpisode() throws Exception {
        assertEquals(200, get("play_subscribe?playlistid=8027747"));
        assertEquals(200, get("video_add?playlistid=8027747&video=" + URLEncoder.encode("[\"802774701\"]", "UTF-8")));

        VideoInfo video = null;
        for (int i = 0; i < 100 && video == null; i++) {
            Thread.sleep(50);
            video = VideoDao.getInstance().queryForEQ("playid", "8027747", "videoid", "802774701");
        }
        assertNotNull(video);
    }

    private static int get(String api) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:7118/index.php/video/video/" + api).openConnection();
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }
}
