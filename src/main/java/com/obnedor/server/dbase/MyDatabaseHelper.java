/*
 * Process-wide ORMLite open helper for obnedor.db. getHelper creates one instance on the
 * application context, and its constructor opens the database at once so onCreate or onUpgrade run
 * before any DAO is handed out. DAOs are cached by class simple name and shared by the DAO
 * singletons.
 */
package com.obnedor.server.dbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.Samba;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.util.ALog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MyDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private final static String TAG = MyDatabaseHelper.class.getSimpleName();
	private static final String DB_NAME = "obnedor.db";   //数据库名称
	private static final int DB_VERSION = 5;              //每次修改添加字段，请修改数据库版本
	private  static  MyDatabaseHelper instance;
	/**
	 * Cache filled by getDao; it is keyed by getSimpleName, so it holds one DAO per simple class
	 * name.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();
	private Dao<PlayInfo,Integer> mPlayDao=null;
	private Dao<VideoInfo,Integer> mVideoDao = null;
	
	private  MyDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);   //注意这里的getWritableDatabase();
		ALog.d(TAG);
		getWritableDatabase();
	}
	public static synchronized MyDatabaseHelper getHelper(Context context) {
		// Keeping only the application context means the singleton does not hold on to an Activity
		// passed in.
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (MyDatabaseHelper.class) {
				if (instance == null)
					instance = new MyDatabaseHelper(context);
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			ALog.d("onCreate");
			TableUtils.createTable(connectionSource,PlayInfo.class);
			TableUtils.createTable(connectionSource,VideoInfo.class);
			TableUtils.createTable(connectionSource, MainStartBean.class);
			TableUtils.createTable(connectionSource, Samba.class);
		} catch (SQLException e) {
			e.printStackTrace();
			ALog.d("SQLException:"+e.toString());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
			try {
				// Only databases at version 3 or older get the isvalid columns; an upgrade from 4
				// to 5 changes nothing. For example, oldVersion 2 adds both columns, with default
				// 1 for existing rows.
				if (oldVersion <= 3) {
				getVideoDao().executeRaw("ALTER TABLE `video_info` ADD COLUMN isvalid INTEGER DEFAULT 1;");
				getPlayDao().executeRaw("ALTER TABLE `play_info` ADD COLUMN isvalid INTEGER DEFAULT 1;");
					ALog.d("升级数据库:oldVersion+" + oldVersion + "oldVersion+" + newVersion);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}

	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		String className = clazz.getSimpleName();
		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}
		if (dao == null) {
			// On a miss, ORMLite builds the DAO and it is cached for later calls.
			dao = super.getDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	public Dao<PlayInfo,Integer> getPlayDao() throws  SQLException{
		// Lazily filled from getDao, so onUpgrade can use it even before any DAO singleton exists.
		if (mPlayDao==null) {
			mPlayDao= getDao(PlayInfo.class);
		}
		return mPlayDao;
	}


	public Dao<VideoInfo, Integer> getVideoDao()throws  SQLException {
		if (mVideoDao==null) {
			mVideoDao = getDao(VideoInfo.class);
		}
		return mVideoDao;
	}

	@Override
	public void close() {
		super.close();
		for (String key : daos.keySet()) {
			Dao dao = daos.get(key);
		}
	}
}
