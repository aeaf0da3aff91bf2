package com.obnedor.server.websocket.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnedor.server.LoucheActivity;
import com.obnedor.server.R;
import com.obnedor.server.dbase.MainStartBeanDao;
import com.obnedor.server.websocket.TestDisk;
import com.obnedor.server.websocket.activity.SambaActivity;
import com.obnedor.server.websocket.activity.SambaDirectoryActivity;
import com.obnedor.server.websocket.activity.SambaSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SambaDirectoryFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process smbd;

    @Before
    public void setUp() throws Exception {
        smbd = TestDisk.samba(tmp.getRoot(), tmp.newFolder("share"));
    }

    @After
    public void tearDown() throws Exception {
        smbd.destroy();
        smbd.waitFor();
    }

    @Test
    public void savedShortcutShowsInTheLocalTabAndMenuDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the share list of a server, as SambaSearchFragment opens it
        Intent intent = new Intent(app, SambaDirectoryActivity.class).putExtra("ip", "127.0.0.1").putExtra("name", "BOX");
        SambaDirectoryActivity directory = Robolectric.buildActivity(SambaDirectoryActivity.class, intent).setup().get();
        RecyclerView shares = directory.findViewById(R.id.samba_listView);
        TestDisk.idleUntil(() -> row(shares, R.id.tv_title, "movies") != null);
        row(shares, R.id.tv_title, "movies").performClick();
        assertTrue(directory.isFinishing());
        String name = MainStartBeanDao.getInstance().queryForAll().get(0).name;

        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        RecyclerView rows = TestDisk.localTab(louche);
        TestDisk.idleUntil(() -> row(rows, R.id.tv_title_start, name) != null);
        row(rows, R.id.tv_title_start, name).requestFocus();
        louche.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_switch_ok).performClick();
        TestDisk.idleUntil(() -> row(rows, R.id.tv_title_start, name) == null);
        assertEquals(0, MainStartBeanDao.getInstance().queryForAll().size());
    }

    @Test
    public void searchListsTheNasOfTheSubnetAndItsRowOpensItsShares() throws Exception {
        try (Closeable nas = TestDisk.nas("127.0.0.2", "NAS")) {
            SambaSearchActivity search = Robolectric.buildActivity(SambaSearchActivity.class).setup().get();
            RecyclerView found = search.findViewById(R.id.samba_listView);
            TestDisk.idleUntil(() -> row(found, R.id.tv_title, "NAS") != null);
            row(found, R.id.tv_title, "NAS").performClick();

            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SambaDirectoryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("127.0.0.2", intent.getStringExtra("ip"));
            SambaDirectoryActivity directory = Robolectric.buildActivity(SambaDirectoryActivity.class, intent).setup().get();
            RecyclerView shares = directory.findViewById(R.id.samba_listView);
            TestDisk.idleUntil(() -> row(shares, R.id.tv_title, "movies") != null);
        }
    }

    @Test
    public void shareAddedByHandShowsInTheLocalTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        RecyclerView rows = TestDisk.localTab(louche);
        TestDisk.idleUntil(() -> row(rows, R.id.tv_title_start, "添加samba共享") != null);
        row(rows, R.id.tv_title_start, "添加samba共享").performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        SambaActivity samba = Robolectric.buildActivity(SambaActivity.class, intent).setup().get();
        row(samba.findViewById(R.id.samba_listView), R.id.tv_title, "添加共享").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.dialog_et_ip, R.id.dialog_et_dir, R.id.dialog_et_username, R.id.dialog_et_pwd, R.id.dialog_et_shutdown};
        String[] values = {"127.0.0.1", "movies", "guest", "p@ss", ""};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.dialog_add_samba_bt_ok).performClick();
        assertEquals(0, MainStartBeanDao.getInstance().queryForAll().size());

        ((EditText) dialog.findViewById(R.id.dialog_et_shutdown)).setText("Films");
        dialog.findViewById(R.id.dialog_add_samba_bt_ok).performClick();
        TestDisk.idleUntil(samba::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(samba).getResultCode());
        shadowOf(louche).receiveResult(intent, Activity.RESULT_OK, null);
        TestDisk.idleUntil(() -> row(rows, R.id.tv_title_start, "SMB:Films") != null);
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
