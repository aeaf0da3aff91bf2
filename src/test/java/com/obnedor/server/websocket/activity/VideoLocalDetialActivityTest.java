/*
 * Robolectric tests that open VideoLocalDetialActivity with a LocalVideoInfo under "videoname",
 * check the details it reads from the film's .nfo, and check which player the play button starts.
 * A plain file goes to VideoViewActivity with its path. With the model property overridden, it
 * goes to the platform gallery's movie activity with the file as data. A .kkts file goes to
 * VideoPlayerActivity with a loopback URL. Further tests check VideoPlayerActivity's duration
 * display and that its threads end on close, counting live CountTimeThread threads before and
 * after. The last test checks TestVideoActivity.
 */
package com.obnedor.server.websocket.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
        // The actor names from the .nfo are joined with a comma after the label, in file order.
        assertEquals("主演:Ann,Bo", ((TextView) activity.findViewById(R.id.tv_zhuyan)).getText().toString());
        TestDisk.assertShownWhole(activity.findViewById(R.id.btn_play));

        activity.findViewById(R.id.btn_play).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(movie.getPath(), player.getStringExtra("path"));
    }

    @Test
    public void nfoWithoutActorsStillShowsItsDetailsAndTheRdPlayerGetsTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File movie = new File(tmp.getRoot(), "sdd1/movies/Quiet.mkv");
        TestDisk.write(movie, "plain video bytes");
        TestDisk.write(new File(movie.getParent(), "Quiet.nfo"), "<movie><title>Quiet</title><rating>7.5</rating></movie>");
        LocalVideoInfo video = new LocalVideoInfo();
        video.name = movie.getName();
        video.path = movie.getPath();
        video.pic = "";
        // With this model value set, the play click below goes to the gallery's movie activity
        // instead of VideoViewActivity.
        ShadowSystemProperties.override("ro.product.model", "HDEngine");

        Intent intent = new Intent(app, VideoLocalDetialActivity.class).putExtra("videoname", video);
        VideoLocalDetialActivity activity = Robolectric.buildActivity(VideoLocalDetialActivity.class, intent).setup().get();
        // With no actor elements the label stands alone, and the rating is still read from the
        // same .nfo.
        assertEquals("主演:", ((TextView) activity.findViewById(R.id.tv_zhuyan)).getText().toString());
        assertEquals("评分:7.5", ((TextView) activity.findViewById(R.id.tv_socer)).getText().toString());

        activity.findViewById(R.id.btn_play).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.gallery3d.app.MovieActivity", player.getComponent().getClassName());
        assertEquals(movie.getPath(), player.getData().getPath());
    }

    @Test
    public void kktsVideoPlaysInTheDrmPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File movie = new File(tmp.getRoot(), "sdd1/movies/Concert.kkts");
        TestDisk.write(movie, "drm video bytes");
        LocalVideoInfo video = new LocalVideoInfo();
        video.name = movie.getName();
        video.path = movie.getPath();
        video.pic = "";

        Intent intent = new Intent(app, VideoLocalDetialActivity.class).putExtra("videoname", video);
        Robolectric.buildActivity(VideoLocalDetialActivity.class, intent).setup().get().findViewById(R.id.btn_play).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The file's absolute path is appended to the fixed loopback prefix, so the DRM player
        // streams it through that local address.
        assertEquals("http://127.0.0.1:7118/1096" + movie.getPath(), player.getStringExtra("path"));

        // the platform's decoder finds a one-minute stream there
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        TextView total = controller.get().findViewById(R.id.tv_time);
        TestDisk.idleUntil(() -> "01:00".equals(total.getText().toString()));
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.layout_progress).getVisibility());
        controller.destroy();
    }

    @Test
    public void drmPlayerThatNeverPlaysEndsItsThreadsWhenClosed() throws Exception {
        // The baseline count is taken first, so countdown threads left over from earlier tests do
        // not fail this one.
        long countdowns = countdowns();
        // no decoder opens this stream, so playback never starts
        Intent player = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("path", "http://127.0.0.1:7118/1096/none.kkts").putExtra("type", 1);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        // to the background and back, then closed
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        controller.get().mThread.join(3000);
        assertFalse(controller.get().mThread.isAlive());
        // The extra 1.5 s lets countdown threads notice the close and exit. Afterwards the count
        // must not be above the baseline.
        Thread.sleep(1500);
        assertTrue(countdowns() <= countdowns);
    }

    /** The players' live hide-controller countdowns. */
    private static long countdowns() {
        // getAllStackTraces lists every live thread. Countdown threads are matched by class-name
        // suffix rather than by type.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().endsWith("VideoPlayerActivity$CountTimeThread")).count();
    }

    @Test
    public void testVideoScreenPlaysItsFileOncePrepared() {
        VideoView view = Robolectric.buildActivity(TestVideoActivity.class).setup().get().findViewById(R.id.videoView);
        assertEquals("mnt/sda/sda1/智能硬盘.mp4", shadowOf(view).getVideoPath());
        // onPrepared is called by hand with a null player, because nothing in the test prepares
        // real media. The view must then be playing.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
    }
}
