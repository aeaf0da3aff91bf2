package com.obnedor.server.download.task;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cloud.CloudServer;

import com.obnedor.server.App;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.util.ProInitConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4 the download DB rebuilt at the start, C5 the periodic tasks; a cloud on 127.0.0.1:80 and :443 with one paid order records the requests. */
@RunWith(RobolectricTestRunner.class)
public class EngineTasksTest {

    /**
     * The single order row. replace("802", "803") builds page 2's order from the same text, so it
     * keeps playlistid 80 and changes every 802, including the one in the download URL.
     */
    private static final String ORDER = "{\"playlistid\":\"80\",\"videoid\":802,\"name\":\"Paid\",\"downurl\":\"http://cdn.example/video/802.mp4\","
            + "\"filetype\":\"mp4\",\"filesize\":1000,\"srt\":\"\",\"pic\":\"http://cdn.example/pic/80.jpg\"}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final VideoDao videos = VideoDao.getInstance();
    /**
     * Copy-on-write, because the server threads append to the list while the test thread streams
     * over it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer cloud;
    private HttpsServer tls;
    /**
     * Sent as the order list's totalpage; the page-retry test raises it to 2.
     */
    private String pages = "1";

    @Before
    public void setUp() throws IOException {
        // Fixed port 80, so cloud requests on plain http with no explicit port reach this server.
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        cloud.createContext("/", this::answer);
        cloud.start();
        tls = CloudServer.https(this::answer);
        tls.start();
        // The report from SendDownloadStatusTask is expected to carry this token as token=sn1.
        App.SHAR_PREF.edit().putString(App.PREF_TOKEN, "sn1").commit();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Every test runs with connected Wi-Fi as the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Stopping with zero delay frees port 80 and the HTTPS port at once for the next test.
        cloud.stop(0);
        tls.stop(0);
    }

    private void answer(HttpExchange ex) throws IOException {
        // Recorded as "https " for TLS requests, then the URI, a space and the body, all
        // URL-decoded. Tests can then match query and form fields as plain text, such as token=sn1
        // or "videoid":34.
        String request = (ex instanceof HttpsExchange ? "https " : "") + URLDecoder.decode(ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
        requests.add(request);
        // page 2 fails until page 1 has been asked for twice
        if (request.contains("page=2") && requests.stream().filter(r -> r.contains("page=1")).count() < 2) {
            // Closing the exchange without sending headers makes this page-2 request fail on the
            // client side.
            ex.close();
            return;
        }
        String order = request.contains("page=2") ? ORDER.replace("802", "803") : ORDER;
        // Only r=order/miss answers carry the row with the list and totalpage; every other request
        // gets just resultcode 000000 and an empty videolist.
        String row = request.contains("r=order/miss") ? ",\"row\":{\"list\":[" + order + "],\"totalpage\":\"" + pages + "\"}" : "";
        byte[] body = ("{\"resultcode\":\"000000\",\"resultinfo\":\"ok\",\"videolist\":[]" + row + "}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private String request(String part) throws Exception {
        // Idles the main looper until some recorded request contains part, then returns the first
        // such request.
        TestDisk.idleUntil(() -> requests.stream().anyMatch(r -> r.contains(part)));
        return requests.stream().filter(r -> r.contains(part)).findFirst().get();
    }

    @Test
    public void rebuildKeepsTheFilmsOnDiskAndAddsTheMissingOrders() throws Exception {
        // mount makes sdd1 the download storage. The two film calls lay out videos 34 and 35 of
        // play 12 with their info.txt, as already downloaded.
        File volume = TestDisk.mount(tmp.getRoot());
        TestDisk.film(volume, 12, 34, "Heist-1", "\"duration\":60");
        TestDisk.film(volume, 12, 35, "Heist-2", "\"duration\":60");
        ProInitConfig.getDownloadVideoInfoToDB(app, false, true);

        // Waits until the cloud's order 802 has been stored. The checks that follow require the
        // films on disk to stay valid, play 12 to exist exactly once, and film 34 to be posted
        // back in r=order/post.
        TestDisk.idleUntil(() -> videos.queryForUniqueEQ("videoid", 802) != null);
        assertEquals(1, videos.queryForUniqueEQ("videoid", 34).isvalid);
        assertEquals(1, videos.queryForUniqueEQ("videoid", 35).isvalid);
        assertEquals(1, PlayDao.getInstance().queryForAll().stream().filter(p -> "12".equals(p.playlistid)).count());
        assertEquals("waiting", videos.queryForUniqueEQ("videoid", 802).state);
        assertNotNull(PlayDao.getInstance().queryForUniqueEQ("playlistid", "80"));
        assertTrue(request("r=order/post").contains("\"videoid\":34"));
    }

    @Test
    public void aLaterOrderPageThatFailedIsAskedForAgainOnTheNextRebuild() throws Exception {
        // With two pages, the first page-2 request is closed, because page 1 has been asked for
        // only once by then.
        pages = "2";
        TestDisk.mount(tmp.getRoot());
        ProInitConfig.getDownloadVideoInfoToDB(app, false, false);
        request("page=2");
        Thread.sleep(1000); // its failure comes back
        // The second rebuild asks for page 1 again, which makes two page-1 requests, so page 2 is
        // now answered with order 803.
        ProInitConfig.getDownloadVideoInfoToDB(app, false, false);

        // page 2's order is of the series that page 1 added
        TestDisk.idleUntil(() -> videos.queryForUniqueEQ("videoid", 803) != null);
        assertEquals("waiting", videos.queryForUniqueEQ("videoid", 803).state);
    }

    @Test
    public void periodicTasksAskForTasksAndReportTheCompletedDownloads() throws Exception {
        // One completed and one active video of play 7; only the completed one, 71, may appear in
        // the report.
        add(71, "complete");
        add(72, "active");
        // Both tasks are run directly on the test thread, with no scheduler.
        new UpdateVideoTask().run();
        new SendDownloadStatusTask().run();

        assertTrue(request("WxbReqServlet").contains("\"opcode\":\"200001\""));
        String report = request("r=Download/Form");
        // The report must go over HTTPS with the token and list video 71 but not 72. The request
        // text is the failure message.
        assertTrue(report, report.startsWith("https ") && report.contains("token=sn1") && report.contains("\"videoid\":71") && !report.contains("\"videoid\":72"));
    }

    private void add(int id, String state) throws Exception {
        VideoInfo video = new VideoInfo();
        video.id = id;
        video.playlistid = 7;
        video.name = "ep" + id;
        video.filetype = "mp4";
        video.state = state;
        videos.add(video);
    }
}
