/*
 * Drives three screens of LoucheActivity under Robolectric: the local-video tab, the settings
 * volume list and the settings update dialog. Each test builds the activity, clicks a tab view,
 * runs the main looper so posted work lands, and then inspects views, started intents, dialogs or
 * shared preferences. The storage tests first call TestDisk.mount on the temporary folder, and the
 * second also adds a removable volume through the StorageManager shadow; the row counts they wait
 * for rest on those volumes. The update test puts the new-version answer into SettingFragment
 * before clicking update, and then sends the progress broadcast itself.
 */
package com.obnedor.server;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnedor.server.server.ApkDownloadService;
import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.activity.VideoListLocalSambaActivity;
import com.obnedor.server.websocket.fragment.SettingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localVideoTabListsAVolumeAndOpensItsVideoList() throws Exception {
        // The returned folder is the path that the clicked row must pass on as the "path" extra.
        File volume = TestDisk.mount(tmp.getRoot());
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        louche.findViewById(R.id.tv_local_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView rows = louche.findViewById(R.id.fragment_storage_recyclerview);
        // The list fills asynchronously, so the test waits for at least two attached children,
        // because it reads the holder at adapter position 1 rather than position 0.
        TestDisk.idleUntil(() -> rows.getChildCount() > 1);

        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_title_start)).getText().toString().startsWith("sdd1"));
        row.itemView.performClick();
        // Clicking the row starts an activity, so the intent is read from the application shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoListLocalSambaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(volume.getPath(), intent.getStringExtra("path"));
    }

    @Test
    public void settingsListsVolumesAndSwitchingTheDefaultFolderWritesThePreference() throws Exception {
        TestDisk.mount(tmp.getRoot());
        File other = tmp.newFolder("sde1");
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Registers a second mounted, removable volume named sde1, so the settings list holds it
        // alongside the one TestDisk.mount added.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sde1", other, "disk",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // Gives sde1 block counts of 1000 total, 500 free and 500 available, so any size shown for
        // it is derived from them.
        ShadowStatFs.registerStats(other, 1000, 500, 500);

        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        louche.findViewById(R.id.tv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final LinearLayout volumes = louche.findViewById(R.id.ll_size);
        // Waits for exactly three children before looking up a row; findViewWithTag below would
        // return null if sde1's row were not yet added.
        TestDisk.idleUntil(() -> volumes.getChildCount() == 3);

        // Rows are tagged with their volume path, so the tag lookup picks sde1's row; the click
        // opens a dialog whose OK button commits the choice.
        volumes.findViewWithTag(other.getPath()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_switch_ok).performClick();
        // The preference is read without idling the looper again, so the write has to happen
        // within the OK click itself.
        assertEquals(other.getPath(), App.SHAR_PREF.getString("pref_video_storage", null));
    }

    @Test
    public void settingsUpdateStartsTheApkDownloadAndShowsItsProgress() {
        Application app = RuntimeEnvironment.getApplication();
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        louche.findViewById(R.id.tv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : louche.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                // as the update check answers on a partner device
                ((SettingFragment) fragment).setHaveNewVersion(true, "1.2.0", "http://127.0.0.1:1/app.apk");
            }
        }

        louche.findViewById(R.id.tv_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title text ends with the version string that was passed to setHaveNewVersion.
        assertEquals("发现新版本1.2.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Clears the services started so far, so that getNextStartedService returns the one that
        // the positive button starts.
        shadowOf(app).clearStartedServices();
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/app.apk", download.getStringExtra("downloadurl"));
        // The progress row must already be visible right after the click, before any progress
        // broadcast arrives.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_progress_con).getVisibility());

        // the service's progress broadcast
        app.sendBroadcast(new Intent("com.example.communication.RECEIVER").putExtra("progress", 40));
        // Broadcast delivery is posted to the main looper, so the progress bar only shows the
        // extra's value of 40 after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
    }
}
