package com.obnedor.server.dbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;

import java.io.File;
import java.sql.SQLException;

/**
 * Helper that opens obnedor.db directly under the DBConfig path. The databasename given to super is
 * not used when opening.
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    public SQLiteHelperOrm(Context context, String databasename,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databasename, factory, version);
        // Calls the override below, so construction fails if the file does not exist yet; the
        // handle is only a check and is closed at once.
        getWritableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        try {
			TableUtils.createTable(connectionSource,PlayInfo.class);
			TableUtils.createTable(connectionSource,VideoInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {


    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        final String dbpath = DBConfig.getInstance().getDbPath();

        // OPEN_READWRITE without CREATE_IF_NECESSARY requires the file to already exist. Otherwise
        // SQLiteDatabase throws.
        return SQLiteDatabase.openDatabase(dbpath + "/" + "obnedor.db", null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        final String dbpath = DBConfig.getInstance().getDbPath();
        // Read-only handle on the same file. It also requires the file to exist.
        return SQLiteDatabase.openDatabase(dbpath + File.separator
                        + "obnedor.db", null,
                SQLiteDatabase.OPEN_READONLY);
    }

}
