package com.obnedor.server.websocket.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.websocket.TestDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoLocalDetialActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localVideoWithNfoShowsItsDetailsAndPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File movie = new File(tmp.getRoot(), "sdd1/movies/Heist.mkv");
        TestDisk.write(movie, "plain video bytes");
        TestDisk.write(new File(movie.getParent(), "Heist.nfo"), "<movie><title>Heist</title><genre>动作</genre>"
                + "<actor><name>Ann</name></actor><actor><name>Bo</name></actor><rating>7.5</rating></movie>");
        LocalVideoInfo video = new LocalVideoInfo();
        video.name = movie.getName();
        video.path = movie.getPath();
        video.pic = "";

        // opened as VideoListLocalSambaActivity opens a listed video
        Intent intent = new Intent(app, VideoLocalDetialActivity.class).putExtra("videoname", video);
        VideoLocalDetialActivity activity = Robolectric.buildActivity(VideoLocalDetialActivity.class, intent).setup().get();
        assertEquals("Heist.mkv", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("主演:Ann,Bo", ((TextView) activity.findViewById(R.id.tv_zhuyan)).getText().toString());

        activity.findViewById(R.id.btn_play).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(movie.getPath(), player.getStringExtra("path"));
    }
}
