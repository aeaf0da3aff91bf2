/*
 * Base for the table DAO singletons: the constructor fetches the shared MyDatabaseHelper, and
 * subclasses implement six CRUD and lookup methods that throw SQLException.
 */
package com.obnedor.server.dbase;

import android.net.Uri;

import com.obnedor.server.App;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseDao<T> {
	/**
	 * PlayDao and VideoDao notify this URI after successful writes.
	 */
	public static  final Uri CONTENT_URI = Uri.parse("content://play_video");  //数据库地址
	protected MyDatabaseHelper helper;
	public BaseDao(){
		helper = MyDatabaseHelper.getHelper(App.getContext());

	}

	public abstract void  add(T info)throws SQLException;
	public abstract void  delete(T info)throws SQLException;
	public abstract void  update(T info)throws SQLException;
	public abstract T queryForId(int id)throws SQLException;
	public abstract T queryForUniqueEQ(String fieldname,Object value)throws SQLException;
	public abstract List<T> queryForAll()throws SQLException;
	
}
