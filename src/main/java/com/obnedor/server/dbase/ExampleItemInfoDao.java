/*
 * Wraps an ORMLite DAO for ExampleItemInfo rows; unlike the BaseDao subclasses, it is built with a
 * Context per instance and prints every SQLException instead of throwing it.
 */
package com.obnedor.server.dbase;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.obnedor.server.bean.ExampleItemInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExampleItemInfoDao {
	private Dao<ExampleItemInfo, Integer> exampleItemInfoDaoOpe;
	private MyDatabaseHelper helper;
	private Context context;
	public ExampleItemInfoDao(Context context) {
		this.context = context;
		try {
			helper = MyDatabaseHelper.getHelper(context);
			// If getDao throws, exampleItemInfoDaoOpe stays null and the methods below have no DAO
			// to call.
			exampleItemInfoDaoOpe = helper.getDao(ExampleItemInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}
	
	public void add(ExampleItemInfo exampleItemInfo){
		try {
			exampleItemInfoDaoOpe.create(exampleItemInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(ExampleItemInfo exampleItemInfo){
		try {
			exampleItemInfoDaoOpe.delete(exampleItemInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void update(ExampleItemInfo exampleItemInfo){
		try {
			exampleItemInfoDaoOpe.update(exampleItemInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public ExampleItemInfo queryForId(int id){
		ExampleItemInfo exampleItemInfo = null;
		try {
			exampleItemInfo = exampleItemInfoDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null here means either no row with this id or a failed query.
		return exampleItemInfo;
	}
	
	public List<ExampleItemInfo> queryForAll(){
		// Stays the empty list if queryForAll throws, so callers get an empty list rather than
		// null on error.
		List<ExampleItemInfo> exampleItemInfos = new ArrayList<ExampleItemInfo>();
		try {
			exampleItemInfos = exampleItemInfoDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return exampleItemInfos;
	}
}
