/*
 * Sets up storage under DBConfig's path before tables are made. The flag isFileCreateSuccess lets
 * table creation run only when the file already existed or createNewFile reported success. Tables
 * go through the shared MyDatabaseHelper's connection source, and every failure is printed, not
 * thrown.
 */
package com.obnedor.server.dbase;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class InitDB {
    /**
     * Makes the directory and an empty obnedor.db file under the DBConfig path, then creates the
     * PlayInfo and VideoInfo tables.
     */
    public static void createDB(Context context) {
        String path = DBConfig.getInstance().getDbPath();
        File dbf = new File(path + "/Android/data/obnedor/");
        Log.e("dbf", dbf.getAbsolutePath());
        if (!dbf.exists()) {//去判断文件夹是否存在 
            Log.e("db_dir", "db_dir is not exist");
            // If this fails, createNewFile below throws IOException, which is caught and leaves
            // isFileCreateSuccess false.
            dbf.mkdirs();//如果不存在创建文件夹
        } else {
            Log.e("db_dir", "db_dir is exist");
        }

        boolean isFileCreateSuccess = false;
        File file = new File(dbf.getAbsolutePath() + File.separator + "obnedor.db");
        Log.e("dbf", file.getAbsolutePath());
        if (!file.exists()) { //当文件不存在的时候才创建文件，即第一次运行此程序时，文件不存在
            Log.e("db", "db is not exist");

            try {
                isFileCreateSuccess = file.createNewFile();
                if (isFileCreateSuccess) {
                    Log.e("dbexist", "数据库文件不存在,创建成功");
                    isFileCreateSuccess = true;
                }


            } catch (IOException ioex) {
                ioex.printStackTrace();
            }

        } else {//文件存在
            Log.e("db", "db is exist");
            // An existing file also counts as success, so createTable is attempted on every call;
            // any SQLException it raises is caught below.
            isFileCreateSuccess = true;
        }

        if (isFileCreateSuccess) {
            // getHelper may construct the helper here, which opens its own database and runs its
            // onCreate or onUpgrade first.
            MyDatabaseHelper helper = MyDatabaseHelper.getHelper(context);
            ConnectionSource connectionSource = helper.getConnectionSource();
            try {
                TableUtils.createTable(connectionSource, PlayInfo.class);
                TableUtils.createTable(connectionSource, VideoInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
