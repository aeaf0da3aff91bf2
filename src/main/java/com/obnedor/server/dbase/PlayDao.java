/*
 * Singleton DAO for PlayInfo rows built on the shared helper. Successful writes notify observers
 * of CONTENT_URI, and add also sends the add_video_show broadcast. A zero row count is only
 * logged, while SQLException goes to the caller. queryForPage serves zero-based pages in _id
 * order.
 */
package com.obnedor.server.dbase;

import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.obnedor.server.App;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.util.ALog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlayDao  extends BaseDao<PlayInfo> {
    private Dao<PlayInfo, Integer> mPlayDaoOper;
    private static PlayDao instance;

    public static PlayDao getInstance() {
        // Returns null if construction throws; a later call retries.
        if (instance == null) {
            try {
                instance = new PlayDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private PlayDao() throws SQLException {
        mPlayDaoOper = helper.getDao(PlayInfo.class);
    }

    @Override
    public void add(PlayInfo info) throws SQLException {
        int i = mPlayDaoOper.create(info);
        if (i > 0) {
            // Sent before the content notification, and only when a row was actually inserted.
            Intent it = new Intent("add_video_show");
            App.getContext().sendBroadcast(it);
            App.getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            ALog.d("添加成功:" + info);
        } else {
            ALog.d("添加失败:" + info);
        }
    }

    @Override
    public void delete(PlayInfo info) throws SQLException {
        int i = mPlayDaoOper.delete(info);
        if (i > 0) {
            App.getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            ALog.d("删除成功:" + info);
        } else {
            ALog.d("删除失败:" + info);
        }
    }

    @Override
    public void update(PlayInfo info) throws SQLException {
        int i = mPlayDaoOper.update(info);
        if (i > 0) {
            App.getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            ALog.d("更新成功:" + info);
        } else {
            ALog.d("更新失败:" + info);
        }
    }


    @Override
    public PlayInfo queryForId(int id) throws SQLException {
        return mPlayDaoOper.queryForId(id);
    }

    @Override
    public PlayInfo queryForUniqueEQ(String colname, Object colvalue) throws SQLException {
        return  mPlayDaoOper.queryBuilder().where().eq(colname, colvalue).queryForFirst();
    }

    @Override
    public List<PlayInfo> queryForAll() throws SQLException {
        return mPlayDaoOper.queryForAll();
    }

    public List<PlayInfo> queryForPage(int curpage, int pagecount){
        List<PlayInfo> list = new ArrayList<>();
        // Pages are zero-based: page 2 of size 10 covers indexes 20 to 29. The whole table is
        // loaded and sliced in memory.
        int start = curpage * pagecount;
        int end = (curpage + 1) * pagecount;
        try {
            List<PlayInfo> alllist = mPlayDaoOper.queryBuilder().orderBy("_id", true).query();
            // Clamp for a short last page: with 25 rows, page 2 of size 10 gives start 20, end 25,
            // five items.
            if (end > alllist.size()) {
                end = alllist.size();
            }
            // A page past the end, such as page 3 of size 10 on 25 rows (start 30), returns the
            // empty list.
            if (start < alllist.size()) {
                for (int i = start; i < end; i++) {
                    list.add(alllist.get(i));
                }
            }
        } catch (SQLException e) {
            // The query is the only call that throws, so an error yields an empty list.
            e.printStackTrace();
        }
        return list;

    }
}
