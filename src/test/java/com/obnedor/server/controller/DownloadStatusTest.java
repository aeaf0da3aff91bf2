package com.obnedor.server.controller;

import com.aspsine.multithreaddownload.DownloadManager;
import com.obnedor.server.App;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.download.listener.ListenerFactory;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.util.StorageUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.obnedor.server.controller.PlayUnsubscribeTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadStatusTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        App.SHAR_PREF.edit().putString("pref_video_storage", tmp.getRoot().getPath()).commit();
        // The server is started directly rather than through ObnedorService, and tearDown stops
        // it.
        server = new AppServer("127.0.0.1");
        server.start();
        PlayInfo play = new PlayInfo();
        play.playlistid = "3201";
        play.name = "play";
        PlayDao.getInstance().add(play);
        // Clears episodes left by other tests, so the counts and first ids below depend only on
        // the four rows added next.
        for (VideoInfo v : VideoDao.getInstance().queryForAll()) {
            VideoDao.getInstance().delete(v);
        }
        add(320101, "active");
        add(320102, "waiting");
        add(320103, "complete");
        add(320104, "complete");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activeTaskStatusListsTheActiveDownloads() throws Exception {
        JSONArray list = get("/index.php/video/video/active_task_status").getJSONObject("data").getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals(320101, list.getJSONObject(0).getInt("videoid"));
        // The value 7 comes from add, which sets complete on every row; the endpoint reports it
        // under progress.
        assertEquals(7, list.getJSONObject(0).getJSONObject("progress").getInt("complete"));
    }

    @Test
    public void pagenumStartsAtOne() throws Exception {
        // With pagenum=1 and pagecount=3, three of the four rows come back starting with 320101,
        // so page 1 is the first page.
        JSONArray list = get("/index.php/video/video/all_download_status?pagenum=1&pagecount=3").getJSONObject("data").getJSONArray("list");
        assertEquals(3, list.length());
        assertEquals(320101, list.getJSONObject(0).getInt("videoid"));
        // With one per page, the first video_list entry of play 3201 is 320103, the lower of the
        // two complete ids, not the active 320101.
        list = get("/index.php/video/video/video_list?playid=3201&pagenum=1&pagecount=1").getJSONObject("data").getJSONArray("videolist");
        assertEquals(1, list.length());
        assertEquals(320103, list.getJSONObject(0).getInt("videoid"));
    }

    @Test
    public void videoRemovePausesTheDownloadByVideoId() throws Exception {
        assertTrue(StorageUtil.getVideoFolder("3201", "320101").mkdirs());
        // Listens on a loopback port the system picks, with backlog 1; closing it at the end of
        // the try also ends trickle.
        try (ServerSocket source = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread thread = new Thread(() -> trickle(source));
            // A daemon thread, so a source still sending does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            // Starts downloading the slow source into a fresh folder with the MP4 listener; both
            // trailing ids are 320101, and DownloadManager then tracks the task under the string
            // "320101".
            MyFileDownloaderManager.getInstance().downLoadVideo("a.mp4", "http://127.0.0.1:" + source.getLocalPort() + "/a.mp4",
                    tmp.newFolder(), ListenerFactory.createListener(ListenerFactory.MP4), 320101, 320101);
            assertTrue(DownloadManager.getInstance().isRunning("320101"));

            get("/index.php/video/video/video_remove?playlistid=3201&videoids=%5B%22320101%22%5D");
            // The pause can finish on another thread, so the test polls every 50 ms for up to 5
            // seconds.
            long end = System.currentTimeMillis() + 5000;
            while (DownloadManager.getInstance().isRunning("320101") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertFalse(DownloadManager.getInstance().isRunning("320101"));
        }
    }

    /**
     * Every row belongs to play 3201, is valid and has complete 7, so rows differ only in id and
     * state.
     */
    private static void add(int id, String state) throws Exception {
        VideoInfo video = new VideoInfo();
        video.id = id;
        video.playlistid = 3201;
        video.state = state;
        video.isvalid = 1;
        video.complete = 7;
        VideoDao.getInstance().add(video);
    }

    /** An HTTP source that sends one byte of a long body every 20 ms. */
    private static void trickle(ServerSocket source) {
        try (Socket socket = source.accept(); OutputStream out = socket.getOutputStream()) {
            // Announces 100000 bytes; at one byte per 20 ms the body would take about 2000 seconds
            // to finish, far longer than the test runs.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("US-ASCII"));
            for (int i = 0; i < 100000; i++) {
                out.write(0);
                out.flush();
                Thread.sleep(20);
            }
        } catch (Exception ignored) {
        }
    }
}
