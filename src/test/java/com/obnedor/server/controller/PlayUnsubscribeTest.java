/*
 * Drives the local HTTP server end to end for the play_unsubscribe endpoint. The test seeds one
 * play, one completed video and that video's folder, calls the endpoint over loopback, and checks
 * that the database rows and the play folder are gone. A second call for the same playlist must
 * come back with an error id rather than OK. Storage points at a per-test temporary folder, and a
 * new server is started before each test and stopped after it.
 */
package com.obnedor.server.controller;

import com.obnedor.server.App;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.util.StorageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayUnsubscribeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Storage is pointed at the rule's temporary folder before the server starts; commit
        // writes the preference synchronously.
        App.SHAR_PREF.edit().putString("pref_video_storage", tmp.getRoot().getPath()).commit();
        server = new AppServer("127.0.0.1");
        server.start();
    }

    @After
    public void tearDown() {
        // Each test starts a new server on the fixed AppServer.PORT, so the previous one must be
        // stopped to free that port.
        server.stop();
    }

    @Test
    public void unsubscribeRemovesTheSubscribedPlay() throws Exception {
        PlayInfo play = new PlayInfo();
        play.playlistid = "3101";
        play.name = "play";
        PlayDao.getInstance().add(play);
        VideoInfo video = new VideoInfo();
        video.id = 310101;
        video.playlistid = 3101;
        video.state = "complete";
        VideoDao.getInstance().add(video);
        File videoFolder = StorageUtil.getVideoFolder("3101", "310101");
        // mkdirs returns false when the folder already exists, so this also asserts that the
        // temporary storage started empty.
        assertTrue(videoFolder.mkdirs());

        JSONObject status = get("/index.php/video/video/play_unsubscribe?playlistid=3101").getJSONObject("status");
        assertEquals("OK", status.getString("errorcode"));
        assertNull(PlayDao.getInstance().queryForUniqueEQ("playlistid", "3101"));
        assertTrue(VideoDao.getInstance().queryForEQ("playid", 3101).isEmpty());
        assertFalse(StorageUtil.getPlayFolder("3101").exists());

        // The play is already gone, so the same request is now answered with errorid 3E1003
        // instead of errorcode OK.
        status = get("/index.php/video/video/play_unsubscribe?playlistid=3101").getJSONObject("status");
        assertEquals("3E1003", status.getString("errorid"));
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole response
     * body, which is then parsed as one JSON object.
     */
    static JSONObject get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + AppServer.PORT + pathAndQuery).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
