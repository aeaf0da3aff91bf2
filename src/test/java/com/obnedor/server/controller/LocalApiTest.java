package com.obnedor.server.controller;

import android.provider.Settings;

import com.obnedor.server.App;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.ObnedorService;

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
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

/** B3 play_list, B9 download_pause and B11 get_video_free_space, served by AppServer from the DB and the storage folder. */
@RunWith(RobolectricTestRunner.class)
public class LocalApiTest {

    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    private ServiceController<ObnedorService> service;
    private final PlayDao playDao = PlayDao.getInstance();
    private final VideoDao videoDao = VideoDao.getInstance();

    @Before
    public void setUp() throws Exception {
        for (PlayInfo play : playDao.queryForAll()) playDao.delete(play);
        for (VideoInfo video : videoDao.queryForAll()) videoDao.delete(video);
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        App.SHAR_PREF.edit().putString("pref_video_storage", disk.getRoot().getPath()).commit();
        service = Robolectric.buildService(ObnedorService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void playListServesTheRequestedPage() throws Exception {
        for (int id = 11; id <= 13; id++) {
            PlayInfo play = new PlayInfo();
            play.playlistid = String.valueOf(id);
            play.name = "play" + id;
            play.isvalid = 1;
            playDao.add(play);
        }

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

        String videos = URLEncoder.encode("[[\"11\",\"21\"],[\"11\",\"22\"]]", "UTF-8");
        assertEquals("OK", get("video/video/download_pause?videos=" + videos).getJSONObject("status").getString("errorcode"));

        assertEquals(VideoInfo.DOWNLOAD_PAUSE, videoDao.queryForEQ("playid", "11", "videoid", "21").state);
        assertEquals(VideoInfo.DOWNLOAD_PAUSE, videoDao.queryForEQ("playid", "11", "videoid", "22").state);
        assertEquals(VideoInfo.DOWNLOAD_WAIT, videoDao.queryForEQ("playid", "11", "videoid", "23").state);
    }

    @Test
    public void videoFreeSpaceReportsTheChosenStorage() throws Exception {
        ShadowStatFs.registerStats(disk.getRoot(), 1000, 250, 250);

        JSONObject space = data("config/sys/get_video_free_space");

        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, space.getLong("size"));
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, space.getLong("available"));
        assertEquals(750L * ShadowStatFs.BLOCK_SIZE, space.getLong("used"));
        assertEquals("75%", space.getString("use_count"));
    }

    private void addVideo(int id, String state) throws Exception {
        VideoInfo video = new VideoInfo();
        video.playlistid = 11;
        video.id = id;
        video.name = "video" + id;
        video.state = state;
        video.isvalid = 1;
        videoDao.add(video);
    }

    private static JSONObject data(String api) throws Exception {
        JSONObject body = get(api);
        assertEquals("OK", body.getJSONObject("status").getString("errorcode"));
        return body.getJSONObject("data");
    }

    private static JSONObject get(String api) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:7118/index.php/" + api).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
