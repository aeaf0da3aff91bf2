package com.obnedor.server;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.activity.VideoListLocalSambaActivity;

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
        File volume = TestDisk.mount(tmp.getRoot());
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        louche.findViewById(R.id.tv_local_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView rows = louche.findViewById(R.id.fragment_storage_recyclerview);
        TestDisk.idleUntil(() -> rows.getChildCount() > 1);

        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_title_start)).getText().toString().startsWith("sdd1"));
        row.itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoListLocalSambaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(volume.getPath(), intent.getStringExtra("path"));
    }

    @Test
    public void settingsListsVolumesAndSwitchingTheDefaultFolderWritesThePreference() throws Exception {
        TestDisk.mount(tmp.getRoot());
        File other = tmp.newFolder("sde1");
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sde1", other, "disk",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowStatFs.registerStats(other, 1000, 500, 500);

        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        louche.findViewById(R.id.tv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final LinearLayout volumes = louche.findViewById(R.id.ll_size);
        TestDisk.idleUntil(() -> volumes.getChildCount() == 3);

        volumes.findViewWithTag(other.getPath()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_switch_ok).performClick();
        assertEquals(other.getPath(), App.SHAR_PREF.getString("pref_video_storage", null));
    }
}
