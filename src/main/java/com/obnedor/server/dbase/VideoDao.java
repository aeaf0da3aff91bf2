/*
 * Singleton DAO for VideoInfo rows with a wider query set: single and two-column equality lookups,
 * a not-equal filter, an ordered first-match lookup, and three zero-based page readers that load
 * matching rows in _id order and slice them in memory. Successful writes notify observers of
 * CONTENT_URI. SQLException goes to the caller except in the page readers, which return an empty
 * list.
 */
package com.obnedor.server.dbase;

import com.j256.ormlite.dao.Dao;
import com.obnedor.server.App;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.util.ALog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VideoDao extends BaseDao<VideoInfo> {
    private Dao<VideoInfo, Integer> mVideoDaoOper;
    private static VideoDao instance;

    public static VideoDao getInstance() {

        // Construction errors are printed and logged, and the method returns null until a later
        // call succeeds.
        if (instance == null) {
            try {
                instance = new VideoDao();
            } catch (SQLException e) {
                e.printStackTrace();
                ALog.d("" + e);
            }
        }
        return instance;
    }

    private VideoDao() throws SQLException {
        mVideoDaoOper = helper.getDao(VideoInfo.class);
    }

    @Override
    public void add(VideoInfo info) throws SQLException {
        int i = mVideoDaoOper.create(info);
        if (i > 0) {
            App.getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            ALog.d("添加成功:" + info);
        } else {
            ALog.d("添加失败:" + info);
        }
    }

    @Override
    public void delete(VideoInfo info) throws SQLException {
        int i = mVideoDaoOper.delete(info);
        if (i > 0) {
            App.getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            ALog.d("删除成功:" + info);
        } else {
            ALog.d("删除失败:" + info);
        }

    }

    @Override
    public void update(VideoInfo info) throws SQLException {

        int i = mVideoDaoOper.update(info);
        // Logged before the count check, so it appears whether or not a row matched.
        ALog.d("刷新数据库==" + info.toString());
        if (i > 0) {
            App.getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            ALog.d("更新成功:" + info);
        } else {
            ALog.d("更新失败:" + info);
        }
    }

    @Override
    public VideoInfo queryForId(int id) throws SQLException {
        return mVideoDaoOper.queryForId(id);
    }

    @Override
    public VideoInfo queryForUniqueEQ(String colname, Object colvalue) throws SQLException {
        return mVideoDaoOper.queryBuilder().where().eq(colname, colvalue).queryForFirst();
    }

    public List<VideoInfo> queryForEQ(String colname, Object colvalue) throws SQLException {
        // Every row whose colname equals colvalue; an empty list when none match.
        return mVideoDaoOper.queryBuilder().where().eq(colname, colvalue).query();
    }

    public List<VideoInfo> queryForNE(String colname, Object colvalue) throws SQLException {
        // Rows whose colname differs from colvalue, the opposite filter of queryForEQ.
        return mVideoDaoOper.queryBuilder().where().ne(colname, colvalue).query();
    }

    public VideoInfo queryForEQ(String colname1, Object colvalue1, String colname2, Object colvalue2) throws SQLException {
        // Both conditions must hold; returns the first such row or null, even when several match.
        return mVideoDaoOper.queryBuilder().where().eq(colname1, colvalue1).and().eq(colname2, colvalue2).queryForFirst();
    }

    public List<VideoInfo> queryListForEQ(String colname1, Object colvalue1, String colname2, Object colvalue2) throws SQLException {
        return mVideoDaoOper.queryBuilder().where().eq(colname1, colvalue1).and().eq(colname2, colvalue2).query();
    }

    public VideoInfo queryEQByOrder(String colname1, Object colvalue1, String orderstring, boolean asc) throws SQLException {
        // Sorts by orderstring before taking the first match, so asc false returns a row with the
        // largest value in that column.
        return mVideoDaoOper.queryBuilder().orderBy(orderstring, asc).where().eq(colname1, colvalue1).queryForFirst();
    }

    public List<VideoInfo> queryForPageNE(int curpage, int pagecount, String colname, Object colvalue) {
        List<VideoInfo> list = new ArrayList<>();
        // Zero-based page: curpage 1 with pagecount 20 covers indexes 20 to 39 of the filtered
        // list.
        int start = curpage * pagecount;
        int end = (curpage + 1) * pagecount;
        try {
            List<VideoInfo> alllist = mVideoDaoOper.queryBuilder().orderBy("_id", true).where().ne(colname, colvalue).query();
            // With 30 matching rows, page 1 of 20 gives start 20, end clamped to 30, ten items.
            if (end > alllist.size()) {
                end = alllist.size();
            }
            // A start at or past the size, such as page 2 of 20 on 30 rows, returns the empty
            // list.
            if (start < alllist.size()) {
                for (int i = start; i < end; i++) {
                    list.add(alllist.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<VideoInfo> queryForPageNE(int curpage, int pagecount) {
        List<VideoInfo> list = new ArrayList<>();
        int start = curpage * pagecount;
        int end = (curpage + 1) * pagecount;
        try {
            // No filter here: every row is paged in _id order, with the same clamping as above.
            List<VideoInfo> alllist = mVideoDaoOper.queryBuilder().orderBy("_id", true).query();
            if (end > alllist.size()) {
                end = alllist.size();
            }
            if (start < alllist.size()) {
                for (int i = start; i < end; i++) {
                    list.add(alllist.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<VideoInfo> queryForPage(int curpage, int pagecount, String colname1, String colvalue1, String colname2, String colvalue2) {
        List<VideoInfo> list = new ArrayList<>();
        int start = curpage * pagecount;
        int end = (curpage + 1) * pagecount;
        try {
            // Both columns must equal the given strings; rows are paged with the same start and
            // end rules.
            List<VideoInfo> alllist = mVideoDaoOper.queryBuilder().orderBy("_id", true).where().eq(colname1, colvalue1).and().eq(colname2, colvalue2).query();
            if (end > alllist.size()) {
                end = alllist.size();
            }
            if (start < alllist.size()) {
                for (int i = start; i < end; i++) {
                    list.add(alllist.get(i));
                }
            }
        } catch (SQLException e) {
            // The query is the only call that can throw, so an error returns the empty list.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<VideoInfo> queryForAll() throws SQLException {
        return mVideoDaoOper.queryForAll();
    }
}
