/*
 * Runs an m3u8 episode through the download manager, with the CloudServer fixture running, and
 * then serves one of its segments from the local server. The test seeds a play and an active video
 * whose downurl is a cdn.example playlist, starts the download, and pumps the Robolectric main
 * looper until the row reaches complete or 20 seconds pass. It then checks that the row counts
 * three of three segments and that the local playlist lists /zj/<play>/<video>/<four digits>.ts.
 * Finally it checks that the segment fetched through AppServer equals the bytes at the CDN URL.
 */
package com.obnedor.server.download;

import android.os.Looper;

import com.obnedor.server.App;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import cloud.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class M3u8DownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // CloudServer is started before any cdn.example URL is requested and is stopped in
        // tearDown.
        CloudServer.start();
        App.SHAR_PREF.edit().putString("pref_video_storage", tmp.getRoot().getPath()).commit();
    }

    @After
    public void tearDown() {
        // The server is only created inside the test after the download has completed, so it is
        // still null if the test fails earlier.
        if (server != null) {
            server.stop();
        }
        CloudServer.stop();
    }

    @Test
    public void m3u8EpisodeCompletesAndPlaysUnderZj() throws Exception {
        PlayInfo play = new PlayInfo();
        play.playlistid = "1001";
        PlayDao.getInstance().add(play);
        VideoInfo video = new VideoInfo();
        video.id = 100102;
        video.playlistid = 1001;
        video.name = "ep2";
        video.filetype = "m3u8";
        video.downurl = "http://cdn.example/video/100102.m3u8";
        video.state = "active";
        video.isvalid = 1;
        VideoDao.getInstance().add(video);
        File folder = StorageUtil.getVideoFolder(1001, 100102);
        MyFileDownloaderManager.getInstance().downVideo(folder, VideoDao.getInstance(), video);

        long end = System.currentTimeMillis() + 20000;
        // The loop advances Robolectric's main looper and also sleeps real time, because the
        // download runs on other threads. It gives up after 20 seconds and leaves the assertion
        // below to report the state.
        while (!"complete".equals(row().state) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("complete", row().state);
        assertEquals(3, row().total);
        assertEquals(3, row().complete);
        String playlist = new String(Files.readAllBytes(new File(folder, "video.m3u8").toPath()), StandardCharsets.UTF_8);
        // Remote segment 2.ts must be listed as the zero-padded 0002.ts under /zj/1001/100102/.
        // The playlist text is the failure message.
        assertTrue(playlist, playlist.contains("/zj/1001/100102/0002.ts\n"));

        // The local server starts only after the download has finished, so the /zj fetch reads
        // what the download stored.
        server = new AppServer("127.0.0.1");
        server.start();
        assertArrayEquals(fetch("http://cdn.example/video/100102/2.ts"),
                fetch("http://127.0.0.1:" + AppServer.PORT + "/zj/1001/100102/0002.ts"));
    }

    /**
     * The row is re-read on each call, so the wait loop sees state changes written by the
     * download.
     */
    private static VideoInfo row() throws Exception {
        return VideoDao.getInstance().queryForUniqueEQ("videoid", 100102);
    }

    /**
     * Reads the whole stream in 8 KB chunks until read returns -1.
     */
    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
