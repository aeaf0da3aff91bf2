/*
 * Each test serves one 200000-byte episode from an HTTP server on loopback, points video storage
 * at a temporary folder, and adds a play row plus a video row whose URL is that server. The server
 * honours Range requests and can stall the first full request halfway, so the pause test stops the
 * download at a known size and can check the resumed request. Tests then poll the video row's
 * state while idling the main looper.
 */
package com.obnedor.server.FileDownload;

import com.obnedor.server.App;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.StorageUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1: single-file episodes downloaded by MyFileDownloaderManager from a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class MyFileDownloaderManagerTest {

    /**
     * One play id shared by the play row, every video row and the folder lookup.
     */
    private static final int PLAY = 3001;

    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    /**
     * Filled from Random with seed 7, so the content is the same on every run.
     */
    private final byte[] episode = new byte[200000];
    /**
     * Releases the stalled second half; tearDown counts it down too, so no server thread stays
     * blocked.
     */
    private final CountDownLatch holdSecondHalf = new CountDownLatch(1);
    /**
     * Volatile because this flag and the recorded Range are shared between the test thread and the
     * server threads.
     */
    private volatile boolean holdFirstRequest;
    private volatile String lastRange;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(episode);
        // commit writes synchronously, so the downloader sees the temporary folder at once.
        App.SHAR_PREF.edit().putString("pref_video_storage", disk.getRoot().getPath()).commit();
        // Port 0 lets the system pick a free port, which is read back later with getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the resumed request be served while the stalled one is still waiting.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ep.mp4", this::serve);
        server.start();
        PlayInfo play = new PlayInfo();
        play.playlistid = String.valueOf(PLAY);
        play.name = "play";
        PlayDao.getInstance().add(play);
    }

    @After
    public void tearDown() {
        holdSecondHalf.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        lastRange = range;
        // Non-digits are stripped, so "bytes=100000-" yields 100000; a request without the header
        // starts at 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (episode.length - 1) + "/" + episode.length);
        }
        // A resumed request gets 206 with a Content-Range, any other gets 200; the body length is
        // what remains, 200000 - 100000 = 100000.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, episode.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // Only the first full request stalls, after 100000 bytes, and it waits at most 10
            // seconds for the latch.
            if (holdFirstRequest && from == 0) {
                out.write(episode, 0, episode.length / 2);
                out.flush();
                holdSecondHalf.await(10, TimeUnit.SECONDS);
                out.write(episode, episode.length / 2, episode.length / 2);
            } else {
                out.write(episode, from, episode.length - from);
            }
        } catch (Exception ignored) {
        }
    }

    private VideoInfo addVideo(int id) throws Exception {
        VideoInfo video = new VideoInfo();
        video.id = id;
        video.playlistid = PLAY;
        video.name = "ep" + id;
        video.filetype = "mp4";
        video.state = "active";
        video.downurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ep.mp4";
        VideoDao.getInstance().add(video);
        // The row is read back by its videoid.
        return VideoDao.getInstance().queryForUniqueEQ("videoid", id);
    }

    private void download(VideoInfo video) throws Exception {
        MyFileDownloaderManager.getInstance().downVideo(StorageUtil.getVideoFolder(PLAY, video.id), VideoDao.getInstance(), video);
    }

    /**
     * Polls every 20 ms for up to 15 seconds, idling the main looper so callbacks posted there can
     * run; the last idle flushes work posted just as the condition turned true.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    private static BooleanSupplier stateIs(int id, String expected) {
        return () -> {
            try {
                // The row is queried again on every poll, and a query error fails the test.
                return expected.equals(VideoDao.getInstance().queryForUniqueEQ("videoid", id).state);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void downVideoFetchesTheEpisodeIntoTheVideoFolderAndCompletesTheRow() throws Exception {
        VideoInfo video = addVideo(41);
        download(video);

        File file = new File(StorageUtil.getVideoFolder(PLAY, 41), "ep41.mp4");
        // The file is compared only after the row reports complete.
        await(stateIs(41, "complete"));
        assertArrayEquals(episode, Files.readAllBytes(file.toPath()));
        VideoInfo row = VideoDao.getInstance().queryForUniqueEQ("videoid", 41);
        assertEquals(episode.length, row.total);
        assertEquals(episode.length, row.complete);
        // The side file next to the episode must disappear once the download finishes.
        File marker = new File(file.getPath() + ".aria2");
        await(() -> !marker.exists());
        assertEquals(0, MyFileDownloaderManager.getInstance().getActivityTask());
    }

    @Test
    public void pausedDownloadResumesFromThePartialFile() throws Exception {
        holdFirstRequest = true;
        VideoInfo video = addVideo(42);
        download(video);

        File file = new File(StorageUtil.getVideoFolder(PLAY, 42), "ep42.mp4");
        // At this point the server has delivered the first half and is stalled, so the pause lands
        // at a known size.
        await(() -> file.length() >= episode.length / 2);
        MyFileDownloaderManager.getInstance().pause(42);
        // Released after the pause so that the stalled server thread can finish.
        holdSecondHalf.countDown();
        await(stateIs(42, "paused"));
        // The partial file keeps exactly the first half, 100000 bytes.
        assertEquals(episode.length / 2, file.length());

        download(VideoDao.getInstance().queryForUniqueEQ("videoid", 42));
        await(stateIs(42, "complete"));
        // The resumed request asks for the bytes from 100000 to the end.
        assertEquals("bytes=" + episode.length / 2 + "-", lastRange);
        assertArrayEquals(episode, Files.readAllBytes(file.toPath()));
    }
}
