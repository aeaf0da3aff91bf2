/*
 * Checks that the manifest's application class is App, that App.getContext returns it, and that
 * opening the database creates the four expected tables.
 */
package com.obnedor.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.server.dbase.MyDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appFromManifestCreatesItsTables() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.getContext());

        // Opening a readable database makes the helper create its schema if it does not exist yet.
        SQLiteDatabase db = MyDatabaseHelper.getHelper(App.getContext()).getReadableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every schema object, and the type filter keeps only tables.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // The failure message shows the tables that were found; extra tables do not fail the test.
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("play_info", "video_info", "main_start", "samba")));
    }
}
