/*
 * Robolectric tests that open VideoDetialActivity, its player and MoreVideoActivity the way the
 * app does, then follow where playback is sent. The downloaded-film test writes a film onto a
 * temporary volume with TestDisk and imports it with ProInitConfig. It then reads a byte range
 * back through ObnedorService's loopback server. The cloud tests start cloud.CloudServer and stop
 * it in a finally block, so it is stopped even when an assertion fails. The two player tests
 * instead serve a hand-written HTTP reply from a local ServerSocket, which the try-with-resources
 * closes at the end.
 */
package com.obnedor.server.websocket.activity;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.obnedor.server.App;
import com.obnedor.server.R;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.server.ObnedorService;
import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.util.ProInitConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetialActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadedFilmPlaysThroughTheLoopbackServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File volume = TestDisk.mount(tmp.getRoot());
        // The first number, 12, is the series id that the import later stores as playlistid "12".
        // The JSON fragment sets the fields this film's record gets.
        TestDisk.film(volume, 12, 34, "Heist", "\"encryption\":\"1\",\"second_cate\":\"动作\",\"duration\":5400");
        ProInitConfig.getDownloadVideoInfoToDB(app, false, false);
        TestDisk.idleUntil(() -> PlayDao.getInstance().queryForUniqueEQ("playlistid", "12") != null);
        PlayInfo play = PlayDao.getInstance().queryForUniqueEQ("playlistid", "12");

        // opened as MyDownloadFragment opens a downloaded series
        Intent detail = new Intent(app, VideoDetialActivity.class).putExtra("playinfo", play).putExtra("playname", play.name);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before they are checked.
        VideoDetialActivity activity = Robolectric.buildActivity(VideoDetialActivity.class, detail).setup().get();
        TestDisk.assertShownWhole(activity.findViewById(R.id.btn_play));
        activity.findViewById(R.id.btn_play).performClick();
        // Robolectric records started activities instead of launching them, so the player's intent
        // is read back here and examined rather than run.
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        URL url = new URL(player.getStringExtra("path"));
        // The path must be an address whose host resolves to loopback. The player therefore
        // streams through a local server instead of opening the file directly.
        assertTrue(url.toString(), InetAddress.getByName(url.getHost()).isLoopbackAddress());

        // the box's id, which Android gives every device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789ab");
        // The ANDROID_ID is written before create runs, so the service sees it from its first
        // step. startCommand passes flags 0 and start id 1.
        ServiceController<ObnedorService> service = Robolectric.buildService(ObnedorService.class).create().startCommand(0, 1);
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // "bytes=0-3" asks for the first four bytes only. A server that honours the range
            // answers 206 Partial Content with exactly "film".
            connection.setRequestProperty("Range", "bytes=0-3");
            assertEquals(206, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertEquals("film", new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            // Destroying the service in finally stops its server even if an assertion above fails.
            service.destroy();
        }
    }

    @Test
    public void trialClipPlaysThroughTheCacheProxyThenFromItsCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String clip = "http://cdn.example/yanshi/demo.mp4";
        cloud.CloudServer.start();
        try {
            // opened as a home tile opens its trial clip
            Intent detail = new Intent(app, VideoDetialActivity.class).putExtra("playid", "8027734")
                    .putExtra("isVideo", true).putExtra("videoPath", clip).putExtra("type", "3");
            VideoDetialActivity activity = Robolectric.buildActivity(VideoDetialActivity.class, detail).setup().get();
            // The detail is filled from the cloud asynchronously, and ll_main only becomes visible
            // once that data is bound. Idling the main looper afterwards flushes the layout work
            // it posted.
            TestDisk.idleUntil(() -> activity.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
            shadowOf(getMainLooper()).idle();
            // on the box's screen the play button and the purchase code both show
            TestDisk.assertShownWhole(activity.findViewById(R.id.btn_play));
            TestDisk.assertShownWhole(activity.findViewById(R.id.iv_qrcode));
            // The play button is clicked first and im2 after it. The intent checked next is the
            // one that opens the trial player.
            activity.findViewById(R.id.btn_play).performClick();
            activity.findViewById(R.id.im2).performClick();
            Intent trial = shadowOf(app).getNextStartedActivity();
            VideoView online = Robolectric.buildActivity(VideoViewActivity.class, trial).setup().get().findViewById(R.id.videoView);
            // after its five-second speed test the player gets the proxy's address
            TestDisk.idleUntil(() -> shadowOf(online).getVideoPath() != null);
            // The player is handed a loopback address rather than the clip's own URL, so the bytes
            // go through the app's cache proxy.
            URL proxied = new URL(shadowOf(online).getVideoPath());
            assertTrue(InetAddress.getByName(proxied.getHost()).isLoopbackAddress());
            try (InputStream in = proxied.openStream()) {
                // 262144 bytes is 256 × 1024, the whole clip as the proxy serves it.
                assertEquals(262144, in.readAllBytes().length);
            }

            // The second player is built only after the proxy reports the clip as cached. It
            // should then be given the same proxied address, this time as a URI.
            TestDisk.idleUntil(() -> App.getProxy(app).isCached(clip));
            VideoView cached = Robolectric.buildActivity(VideoViewActivity.class, trial).setup().get().findViewById(R.id.videoView);
            assertEquals(proxied.toString(), shadowOf(cached).getVideoURIString());
        } finally {
            cloud.CloudServer.stop();
        }
    }

    @Test
    public void trialPlayerStopsTestingTheSpeedOfAnEmptyClipOnceClosed() throws Exception {
        // Port 0 lets the system pick a free port, the backlog is 50, and the socket is bound to
        // loopback only. Closing it at the end of the try block makes accept throw, which ends the
        // thread below.
        try (ServerSocket clips = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // the clip's server answers each request with no bytes
            AtomicInteger tries = new AtomicInteger();
            new Thread(() -> {
                try {
                    while (true) {
                        // Each connection reads one request buffer, answers with a zero-length
                        // body and is closed. The counter rises only after the reply has been
                        // sent.
                        try (Socket client = clips.accept()) {
                            client.getInputStream().read(new byte[1024]);
                            client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                        }
                        tries.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }).start();
            Intent trial = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                    .putExtra("path", "http://127.0.0.1:" + clips.getLocalPort() + "/demo.mp4").putExtra("type", 3);
            ActivityController<VideoViewActivity> player = Robolectric.buildActivity(VideoViewActivity.class, trial).setup();
            // Waits for the first speed-test request before the player is closed.
            TestDisk.idleUntil(() -> tries.get() == 1);
            player.pause().stop().destroy();
            // Advances the main looper's clock by 11 seconds, so any retry posted to it would run
            // now. The real sleep then gives background threads time to reach the server. The
            // count must still be 1.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
            Thread.sleep(1000);
            assertEquals(1, tries.get());
        }
    }

    @Test
    public void trialDownloadCutShortIsNoFile() throws Exception {
        try (ServerSocket clips = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // the clip's server sends part of a chunk, then the connection drops
            new Thread(() -> {
                try (Socket client = clips.accept()) {
                    client.getInputStream().read(new byte[1024]);
                    // The chunk header 400 is hexadecimal, so it promises 1024 bytes. Only the ten
                    // bytes of "clip bytes" follow before the socket closes, and downloadFile must
                    // return null instead of a partial file.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nclip bytes".getBytes());
                } catch (IOException closed) {
                    // stopped
                }
            }).start();
            VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
            assertNull(player.downloadFile("http://127.0.0.1:" + clips.getLocalPort() + "/demo.mp4", tmp.getRoot().getPath()));
        }
    }

    @Test
    public void moreVideosListsTheCloudsRecommendationsAndOpensOne() throws Exception {
        cloud.CloudServer.start();
        try {
            MoreVideoActivity more = Robolectric.buildActivity(MoreVideoActivity.class).setup().get();
            RecyclerView grid = more.findViewById(R.id.listView);
            // Waits until five items are laid out. Item 1's title and the playid "1002" it sends
            // to the detail screen both come from cloud.CloudServer's data.
            TestDisk.idleUntil(() -> grid.getChildCount() == 5);
            assertEquals("星际边缘", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
            grid.getChildAt(1).performClick();
            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(VideoDetialActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1002", detail.getStringExtra("playid"));
        } finally {
            cloud.CloudServer.stop();
        }
    }
}
