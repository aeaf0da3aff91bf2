package com.obnedor.server.websocket.fragment;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obnedor.server.LoucheActivity;
import com.obnedor.server.R;
import com.obnedor.server.dbase.MainStartBeanDao;
import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.activity.SambaDirectoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SambaDirectoryFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedShortcutShowsInTheLocalTabAndMenuDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Process smbd = TestDisk.samba(tmp.getRoot(), tmp.newFolder("share"));
        try {
            // the share list of a server, as SambaSearchFragment opens it
            Intent intent = new Intent(app, SambaDirectoryActivity.class).putExtra("ip", "127.0.0.1").putExtra("name", "BOX");
            SambaDirectoryActivity directory = Robolectric.buildActivity(SambaDirectoryActivity.class, intent).setup().get();
            RecyclerView shares = directory.findViewById(R.id.samba_listView);
            TestDisk.idleUntil(() -> row(shares, R.id.tv_title, "movies") != null);
            row(shares, R.id.tv_title, "movies").performClick();
            assertTrue(directory.isFinishing());
            String name = MainStartBeanDao.getInstance().queryForAll().get(0).name;

            LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
            louche.findViewById(R.id.tv_local_video).performClick();
            TestDisk.idleUntil(() -> louche.findViewById(R.id.fragment_storage_recyclerview) != null);
            RecyclerView rows = louche.findViewById(R.id.fragment_storage_recyclerview);
            TestDisk.idleUntil(() -> row(rows, R.id.tv_title_start, name) != null);
            row(rows, R.id.tv_title_start, name).requestFocus();
            louche.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_switch_ok).performClick();
            TestDisk.idleUntil(() -> row(rows, R.id.tv_title_start, name) == null);
            assertEquals(0, MainStartBeanDao.getInstance().queryForAll().size());
        } finally {
            smbd.destroy();
            smbd.waitFor();
        }
    }

    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(textId);
            if (title != null && title.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
