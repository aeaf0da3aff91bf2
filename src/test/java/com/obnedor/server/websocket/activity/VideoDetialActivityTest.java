package com.obnedor.server.websocket.activity;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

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
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import static org.junit.Assert.assertEquals;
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
        TestDisk.film(volume, 12, 34, "Heist", "\"encryption\":\"1\",\"second_cate\":\"动作\",\"duration\":5400");
        ProInitConfig.getDownloadVideoInfoToDB(app, false, false);
        TestDisk.idleUntil(() -> PlayDao.getInstance().queryForUniqueEQ("playlistid", "12") != null);
        PlayInfo play = PlayDao.getInstance().queryForUniqueEQ("playlistid", "12");

        // opened as MyDownloadFragment opens a downloaded series
        Intent detail = new Intent(app, VideoDetialActivity.class).putExtra("playinfo", play).putExtra("playname", play.name);
        VideoDetialActivity activity = Robolectric.buildActivity(VideoDetialActivity.class, detail).setup().get();
        activity.findViewById(R.id.btn_play).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        URL url = new URL(player.getStringExtra("path"));
        assertTrue(url.toString(), InetAddress.getByName(url.getHost()).isLoopbackAddress());

        // the box's id, which Android gives every device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789ab");
        ServiceController<ObnedorService> service = Robolectric.buildService(ObnedorService.class).create().startCommand(0, 1);
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Range", "bytes=0-3");
            assertEquals(206, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertEquals("film", new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            service.destroy();
        }
    }
}
