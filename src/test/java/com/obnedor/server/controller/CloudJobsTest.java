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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1 play_subscribe, B4 play_remove, B5 video_add and B6 video_remove through AppServer against the cloud replacement (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    /**
     * Created and started in setUp and destroyed in tearDown; the tests reach port 7118 only while
     * this service is running.
     */
    private ServiceController<ObnedorService> service;

    @Before
    public void setUp() throws Exception {
        // Started before the service is created, and stopped only after the service is destroyed
        // in tearDown.
        cloud.CloudServer.start();
        App.SHAR_PREF.edit().putString("pref_video_storage", disk.getRoot().getPath()).commit();
        // Registers 100000 total, 50000 free and 50000 available blocks, so StatFs queries against
        // the storage folder report half of it free.
        ShadowStatFs.registerStats(disk.getRoot(), 100000, 50000, 50000);
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so connectivity checks made during the
        // tests see the device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A set ANDROID_ID makes anything derived from the device id identical on every run.
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "00e04c68a1b2c3d4");
        service = Robolectric.buildService(ObnedorService.class).create();
        // Delivers one start command with flags 0 and start id 1.
        service.startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        cloud.CloudServer.stop();
    }

    @Test
    public void playSubscribeStoresThePlayAndItsPicture() throws Exception {
        // The status code is all that get returns; 200 means the subscribe was answered as a
        // success.
        assertEquals(200, get("play_subscribe?playlistid=1002"));

        PlayInfo play = PlayDao.getInstance().queryForUniqueEQ("playlistid", "1002");
        assertEquals("星际边缘", play.name);
        // The play picture is stored as a file named playpic in the play's folder; a non-empty
        // length shows it was downloaded.
        assertTrue(new File(StorageUtil.getPlayFolder("1002"), "playpic").length() > 0);
        // Subscribing the same play a second time also answers 200, so a repeated subscription is
        // accepted.
        assertEquals(200, get("play_subscribe?playlistid=1002"));
    }

    @Test
    public void playSubscribeOfAPlayTheCloudLacksStoresNothing() throws Exception {
        // The cloud stub has no play 999, so the request answers 500 and no play row is written.
        assertEquals(500, get("play_subscribe?playlistid=999"));
        assertNull(PlayDao.getInstance().queryForUniqueEQ("playlistid", "999"));
    }

    @Test
    public void videoAddDownloadsTheEpisodeIntoItsFolder() throws Exception {
        // The video parameter is a URL-encoded JSON array of video id strings.
        assertEquals(200, get("video_add?playlistid=1001&video=" + URLEncoder.encode("[\"100101\"]", "UTF-8")));

        VideoInfo video = null;
        // The episode row appears asynchronously, so the test polls up to 100 times at 50 ms,
        // about 5 seconds, until queryForEQ returns it.
        for (int i = 0; i < 100 && video == null; i++) {
            Thread.sleep(50);
            video = VideoDao.getInstance().queryForEQ("playid", "1001", "videoid", "100101");
        }
        assertNotNull(video);
        // A freshly added episode starts in state "waiting".
        assertEquals("waiting", video.state);

        // Up to 200 rounds: each advances the main looper's clock by 100 ms so scheduled work
        // runs, sleeps 50 ms for background threads, then rereads the row to see its latest state.
        for (int i = 0; i < 200 && !"complete".equals(video.state); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            video = VideoDao.getInstance().queryForEQ("playid", "1001", "videoid", "100101");
        }
        assertEquals("complete", video.state);
        // The exact byte count checks that the whole video arrived, while the subtitle file only
        // has to be non-empty.
        assertEquals(196608, new File(StorageUtil.getVideoFolder(1001, 100101), "海岸线-01.mp4").length());
        assertTrue(new File(StorageUtil.getVideoFolder(1001, 100101), "海岸线-01.srt").length() > 0);

        // video_list gives the phone app the episode's picture, served under /zj
        String list = new String(read("/index.php/video/video/video_list?playid=1001&pagenum=1&pagecount=10"), "UTF-8");
        // A regex pulls the first "pic" value straight from the JSON text.
        Matcher pic = Pattern.compile("\"pic\":\"([^\"]*)\"").matcher(list);
        assertTrue(list, pic.find());
        // JSON output may escape forward slashes as \/, so they are turned back before the path is
        // compared and fetched.
        String url = pic.group(1).replace("\\/", "/");
        assertEquals("/zj/1001/100101/playpic", url);
        byte[] picture = Files.readAllBytes(new File(StorageUtil.getVideoFolder(1001, 100101), "playpic").toPath());
        assertTrue(picture.length > 0);
        // Fetching that path must return exactly the bytes of the playpic file in the episode
        // folder.
        assertArrayEquals(picture, read(url));
    }

    @Test
    public void videoAddToASubscribedPlayAddsTheEpisode() throws Exception {
        // Subscribing first means the play row already exists when video_add runs.
        assertEquals(200, get("play_subscribe?playlistid=8027747"));
        assertEquals(200, get("video_add?playlistid=8027747&video=" + URLEncoder.encode("[\"802774701\"]", "UTF-8")));

        VideoInfo video = null;
        for (int i = 0; i < 100 && video == null; i++) {
            Thread.sleep(50);
            video = VideoDao.getInstance().queryForEQ("playid", "8027747", "videoid", "802774701");
        }
        assertNotNull(video);
    }

    @Test
    public void videoAddAnswersWhenThePlayPictureIsMissing() throws Exception {
        // Seeds play 4101 with one completed episode 410101 and its folder, all locally, without
        // going through the cloud.
        addPlayWithVideo(4101, 410101);
        PlayInfo play = PlayDao.getInstance().queryForUniqueEQ("playlistid", "4101");
        // Points the play picture at a URL with nothing behind it and marks the play valid, so
        // video_add has to answer even without the picture.
        play.pic = "http://cdn.example/none.jpg";
        play.isvalid = 1;
        PlayDao.getInstance().update(play);

        // Only the status is checked; episode 410102 is not looked up afterwards.
        assertEquals(200, get("video_add?playlistid=4101&video=" + URLEncoder.encode("[\"410102\"]", "UTF-8")));
    }

    @Test
    public void playRemoveDeletesThePlayAndReportsTheUnsubscribe() throws Exception {
        addPlayWithVideo(4101, 410101);
        // The sink's handler thread queues each report, and the test takes it from the queue with
        // a timeout.
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        HttpServer sink = reportSink(reports);
        try {
            assertEquals(200, get("play_remove?playid=4101"));

            assertNull(PlayDao.getInstance().queryForUniqueEQ("playlistid", "4101"));
            assertTrue(VideoDao.getInstance().queryForEQ("playid", "4101").isEmpty());
            assertFalse(StorageUtil.getPlayFolder("4101").exists());
            // The report may arrive after the HTTP answer, so it is polled for up to 10 seconds.
            String report = reports.poll(10, TimeUnit.SECONDS);
            // The report query must name play 4101 with result 4; the episode removal below
            // reports result 3 instead.
            assertTrue(report, report.contains("\"id\":\"4101\"") && report.contains("\"result\":4"));
        } finally {
            // Stopping the sink in finally releases port 80 even when an assertion fails.
            sink.stop(0);
        }
    }

    @Test
    public void videoRemoveDeletesTheEpisodeAndReportsIt() throws Exception {
        addPlayWithVideo(4101, 410101);
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        HttpServer sink = reportSink(reports);
        try {
            // videoids takes a URL-encoded JSON array of episode id strings.
            assertEquals(200, get("video_remove?playlistid=4101&videoids=" + URLEncoder.encode("[\"410101\"]", "UTF-8")));

            assertNull(VideoDao.getInstance().queryForEQ("playid", "4101", "videoid", "410101"));
            // getVideoFolder is called here with strings and elsewhere with ints for the same play
            // and episode.
            assertFalse(StorageUtil.getVideoFolder("4101", "410101").exists());
            String report = reports.poll(10, TimeUnit.SECONDS);
            assertTrue(report, report.contains("\"id\":\"410101\"") && report.contains("\"result\":3"));
        } finally {
            sink.stop(0);
        }
    }

    /**
     * Writes a play row and one completed episode row straight through the DAOs and creates the
     * episode folder; mkdirs must return true, which holds because each test gets a fresh
     * temporary storage root.
     */
    private static void addPlayWithVideo(int playId, int videoId) throws Exception {
        PlayInfo play = new PlayInfo();
        play.playlistid = String.valueOf(playId);
        play.name = "play";
        PlayDao.getInstance().add(play);
        VideoInfo video = new VideoInfo();
        video.playlistid = playId;
        video.id = videoId;
        video.state = VideoInfo.DOWNLOAD_COMPLETE;
        VideoDao.getInstance().add(video);
        assertTrue(StorageUtil.getVideoFolder(playId, videoId).mkdirs());
    }

    /** Stands in for the cloud on 127.0.0.1:80 and keeps the data of each report the box sends. */
    private static HttpServer reportSink(BlockingQueue<String> reports) throws Exception {
        // The stub is stopped first so that this server can bind the address and port itself.
        cloud.CloudServer.stop();
        HttpServer sink = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sink.createContext("/", exchange -> {
            // Only the query string is kept; String.valueOf turns an absent query into the text
            // "null" instead of throwing.
            reports.add(String.valueOf(exchange.getRequestURI().getQuery()));
            // A response length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        sink.start();
        return sink;
    }

    private static byte[] read(String path) throws Exception {
        // Reads the whole body from the server on port 7118; path must begin with a slash.
        try (InputStream in = new URL("http://127.0.0.1:7118" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static int get(String api) throws Exception {
        // Prefixes the video controller path, so api holds only the action and its query.
        // getResponseCode returns error statuses without throwing, which lets the 500 case be
        // checked.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:7118/index.php/video/video/" + api).openConnection();
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }
}
