/*
 * Robolectric tests for VideoListLocalSambaActivity and VideoListActivity, which list films found
 * on a temporary volume, in a plain folder, or on shares served by a local SMB process that
 * TestDisk.samba starts. volumeWithTwoFilms builds two sparse films with .nfo files, opens the
 * volume from LoucheActivity's local tab and returns the list once both films are counted.
 * menuDeleteFirstFilm drives the menu key and the two delete dialogs. The share tests destroy the
 * process in finally and wait for it to exit.
 */
package com.obnedor.server.websocket.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.server.LoucheActivity;
import com.obnedor.server.R;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.util.ProInitConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListLocalSambaActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The mounted volume, set by volumeWithTwoFilms or by the test itself. It is kept so a test
     * can check afterwards which film files remain on it.
     */
    private File volume;

    @Test
    public void volumeListsAVideoUnderItsNfoGenre() throws Exception {
        VideoListLocalSambaActivity list = volumeWithTwoFilms();
        // The type row at adapter position 3 filters the list down to one film, Heist, the one
        // whose .nfo has that genre.
        list.mTypeRecycleView.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Both counts are awaited: the adapter count shows the filter ran, and the child count
        // shows the row is laid out, so getChildAt(0) is not null.
        TestDisk.idleUntil(() -> list.mVideoRecyclerView.getAdapter().getItemCount() == 1 && list.mVideoRecyclerView.getChildCount() == 1);
        assertEquals("Heist", ((TextView) list.mVideoRecyclerView.getChildAt(0).findViewById(R.id.tv_play_name)).getText().toString());
    }

    @Test
    public void menuDeletesTheFocusedFilm() throws Exception {
        VideoListLocalSambaActivity list = volumeWithTwoFilms();
        TestDisk.idleUntil(() -> list.mVideoRecyclerView.getChildCount() == 2);
        // The first row's name is read rather than assumed, because the test does not fix the
        // order of the two films.
        String name = ((TextView) list.mVideoRecyclerView.getChildAt(0).findViewById(R.id.tv_play_name)).getText().toString();
        menuDeleteFirstFilm(list);
        assertFalse(new File(volume, "movies/" + name + ".mkv").exists());
        TestDisk.idleUntil(() -> list.mVideoRecyclerView.getAdapter().getItemCount() == 1);
    }

    @Test
    public void menuDeletesADownloadedFilmWhoseSeriesRecordIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        volume = TestDisk.mount(tmp.getRoot());
        File film = TestDisk.film(volume, 12, 34, "Heist", "\"duration\":60");
        ProInitConfig.getDownloadVideoInfoToDB(app, false, false);
        TestDisk.idleUntil(() -> PlayDao.getInstance().queryForUniqueEQ("playlistid", "12") != null);
        // Removing the series record leaves the film on disk with no record in the database.
        // Deletion from the list must still work in that case.
        PlayDao.getInstance().delete(PlayDao.getInstance().queryForUniqueEQ("playlistid", "12"));

        // the volume's list, as the local tab opens it
        Intent intent = new Intent(app, VideoListLocalSambaActivity.class).putExtra("type", 1).putExtra("path", volume.getPath());
        VideoListLocalSambaActivity list = Robolectric.buildActivity(VideoListLocalSambaActivity.class, intent).setup().get();
        TestDisk.idleUntil(() -> list.mVideoRecyclerView.getChildCount() == 1);
        menuDeleteFirstFilm(list);
        assertFalse(film.exists());
        TestDisk.idleUntil(() -> list.mVideoRecyclerView.getAdapter().getItemCount() == 0);
    }

    @Test
    public void allDevicesListsTheFilmsOfEverySavedShare() throws Exception {
        // Each share folder gets one small file under kukevideo, and each saved shortcut points at
        // folder a or b through the loopback SMB address.
        File share = tmp.newFolder("share");
        ArrayList<MainStartBean> shortcuts = new ArrayList<>();
        for (String folder : new String[]{"a", "b"}) {
            TestDisk.write(new File(share, folder + "/kukevideo/" + folder + ".mp4"), "film bytes");
            MainStartBean shortcut = new MainStartBean();
            shortcut.path = "smb://127.0.0.1/movies/" + folder + "/";
            shortcuts.add(shortcut);
        }
        Process smbd = TestDisk.samba(tmp.getRoot(), share);
        try {
            // the "all devices" row of the local tab, with no volume and two saved shares
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListLocalSambaActivity.class).putExtra("type", 0)
                    .putExtra("StorageInfo", new ArrayList<StorageInfo>()).putExtra("MainStartBean", shortcuts);
            VideoListLocalSambaActivity list = Robolectric.buildActivity(VideoListLocalSambaActivity.class, intent).setup().get();
            // The progress bar turns INVISIBLE once loading ends. The count is then expected to be
            // 2, one film from each saved share.
            TestDisk.idleUntil(() -> list.findViewById(R.id.video_mProgressBar).getVisibility() == View.INVISIBLE);
            assertEquals(2, list.mVideoRecyclerView.getAdapter().getItemCount());
        } finally {
            smbd.destroy();
            // waitFor blocks until the SMB process has exited, before the temporary folder is
            // removed.
            smbd.waitFor();
        }
    }

    /** Menu on the first film, Delete, then OK. */
    private static void menuDeleteFirstFilm(VideoListLocalSambaActivity list) {
        View film = list.mVideoRecyclerView.getChildAt(0);
        // a box keeps the D-pad focus on the film; Robolectric drops it on relayout and behind each dialog, so it is put back
        film.requestFocus();
        // The menu key opens a dialog whose delete button opens a second dialog. Only its OK
        // button deletes the film.
        list.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_main_delete_bt).performClick();
        film.requestFocus();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_switch_ok).performClick();
    }

    /** Two films on a mounted volume, the volume opened from the local tab. */
    private VideoListLocalSambaActivity volumeWithTwoFilms() throws Exception {
        volume = TestDisk.mount(tmp.getRoot());
        new File(volume, "movies").mkdirs();
        for (String[] film : new String[][]{{"Heist", "动作"}, {"Picnic", "喜剧"}}) {
            // outside the app's folder only files over 100 MB count as videos (a sparse file here)
            try (RandomAccessFile file = new RandomAccessFile(new File(volume, "movies/" + film[0] + ".mkv"), "rw")) {
                // 101 × 1024 × 1024 = 105,906,176 bytes, just over the 100 MB cut-off. The sparse
                // file takes almost no real disk space.
                file.setLength(101L * 1024 * 1024);
            }
            // Each .nfo gives a title, a genre and two actors. The genre is what the type filter
            // in volumeWithTwoFilms' callers matches on.
            TestDisk.write(new File(volume, "movies/" + film[0] + ".nfo"), "<movie><title>" + film[0] + "</title><genre>"
                    + film[1] + "</genre><actor><name>A</name></actor><actor><name>B</name></actor></movie>");
        }
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        RecyclerView rows = TestDisk.localTab(louche);
        TestDisk.idleUntil(() -> rows.getChildCount() > 1);
        // Waits until the tab has more than one row, then clicks the row at position 1, which
        // opens this volume's list.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The started intent is built into a real activity by hand, because Robolectric does not
        // launch it by itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoListLocalSambaActivity list = Robolectric.buildActivity(VideoListLocalSambaActivity.class, intent).setup().get();
        // Returns only once both films are counted, so callers can rely on the list already
        // holding two items.
        TestDisk.idleUntil(() -> list.mVideoRecyclerView.getAdapter().getItemCount() == 2);
        return list;
    }

    @Test
    public void videoListOfAFolderListsItsVideoAndOpensItsDetail() throws Exception {
        File folder = tmp.newFolder("movies");
        try (RandomAccessFile file = new RandomAccessFile(new File(folder, "Heist.mkv"), "rw")) {
            file.setLength(101L * 1024 * 1024);
        }
        // Type 1 with a folder path is passed straight to VideoListActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("type", 1).putExtra("path", folder.getPath());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        RecyclerView videos = list.findViewById(R.id.video_list_recycler_view);
        TestDisk.idleUntil(() -> videos.getChildCount() == 1);
        assertEquals("Heist", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_play_name)).getText().toString());

        videos.getChildAt(0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoLocalDetialActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the film as a serialized LocalVideoInfo whose path is the
        // file's full path.
        assertEquals(new File(folder, "Heist.mkv").getPath(), ((LocalVideoInfo) detail.getSerializableExtra("videoname")).path);
    }

    @Test
    public void shareListsItsFilmsWithTheirPicturesAndUnderOtherGenres() throws Exception {
        // work holds the SMB server's own files, and share is what it exports. The app folder sits
        // under the share's Android/data tree, with two episode folders, 34 and 35.
        File work = tmp.newFolder("samba"), share = tmp.newFolder("share"), app = new File(share, "Android/data/obnedor/12");
        // in the app's folder: a film with its .nfo and picture, one with an info.txt without second_cate
        TestDisk.write(new File(app, "34/Heist.mp4"), "film");
        TestDisk.write(new File(app, "34/Heist.nfo"), "<movie><title>Heist</title><genre>纪录</genre></movie>");
        // A 333 × 222 PNG is saved under a .jpg name. The width checked later shows this picture
        // was decoded and shown.
        ImageIO.write(new BufferedImage(333, 222, BufferedImage.TYPE_INT_RGB), "png", new File(app, "34/Heist.jpg"));
        TestDisk.write(new File(app, "35/Picnic.mp4"), "film");
        TestDisk.write(new File(app, "35/info.txt"), "{\"videoid\":35}");
        // elsewhere only files over 1 GiB count (a sparse file), here with an .nfo without genre
        new File(share, "films").mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(share, "films/Big.mkv"), "rw")) {
            // 1100 × 1024 × 1024 = 1,153,433,600 bytes, over 1 GiB (1,073,741,824 bytes), so Big
            // counts even though it sits outside the app's folder.
            file.setLength(1100L * 1024 * 1024);
        }
        TestDisk.write(new File(share, "films/Big.nfo"), "<movie><title>Big</title></movie>");
        Process smbd = TestDisk.samba(work, share);
        try {
            // opened as the local tab opens a saved share
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListLocalSambaActivity.class).putExtra("type", 2)
                    .putExtra("path", "smb://127.0.0.1/movies/").putExtra("ip", "127.0.0.1").putExtra("name", "movies");
            VideoListLocalSambaActivity list = Robolectric.buildActivity(VideoListLocalSambaActivity.class, intent).setup().get();
            View progress = list.findViewById(R.id.video_mProgressBar);
            // Three rows are expected: Heist, Picnic and Big.
            TestDisk.idleUntil(() -> progress.getVisibility() == View.INVISIBLE && list.mVideoRecyclerView.getChildCount() == 3);
            File cached = new File(Environment.getExternalStorageDirectory(), "Android/data/obnedor/cache/Heist.png");
            // The share's picture is copied into the local cache as Heist.png. The next idle lets
            // the row bind that bitmap.
            TestDisk.idleUntil(cached::exists);
            shadowOf(Looper.getMainLooper()).idle();
            View heist = null;
            // Scans all three rows for Heist, because their order is not fixed. If more than one
            // matched, the last match would be kept.
            for (int i = 0; i < 3; i++) {
                View film = list.mVideoRecyclerView.getChildAt(i);
                heist = "Heist".equals(((TextView) film.findViewById(R.id.tv_play_name)).getText().toString()) ? film : heist;
            }
            assertNotNull(heist);
            assertEquals(333, ((BitmapDrawable) ((ImageView) heist.findViewById(R.id.img_play_pic)).getDrawable()).getBitmap().getWidth());

            // "other": none of the listed genres; each .nfo read is closed again on the server
            list.mTypeRecycleView.scrollToPosition(10);
            shadowOf(Looper.getMainLooper()).idle();
            list.mTypeRecycleView.findViewHolderForAdapterPosition(10).itemView.performClick();
            // All three films land under "other": Heist's genre is not among the listed ones,
            // Picnic has no second_cate, and Big's .nfo has no genre.
            TestDisk.idleUntil(() -> progress.getVisibility() == View.INVISIBLE && list.mVideoRecyclerView.getAdapter().getItemCount() == 3);
            // smbstatus -L lists the files the server still holds open, read with the test's own
            // smb.conf. Merging stderr puts any error text into the assertion message.
            Process status = new ProcessBuilder("smbstatus", "-s", new File(work, "smb.conf").getPath(), "-L").redirectErrorStream(true).start();
            String open = new String(status.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertFalse(open, open.contains(".nfo"));
        } finally {
            smbd.destroy();
            smbd.waitFor();
        }
    }
}
