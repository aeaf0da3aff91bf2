/*
 * Singleton DAO for Samba rows on the shared helper. getInstance creates it lazily, write methods
 * log success or failure from the affected row count, and reads return ORMLite results directly,
 * with SQLException passed to the caller.
 */
package com.obnedor.server.dbase;

import com.j256.ormlite.dao.Dao;
import com.obnedor.server.App;
import com.obnedor.server.bean.Samba;
import com.obnedor.server.util.ALog;

import java.sql.SQLException;
import java.util.List;

public class SambaDao extends BaseDao<Samba> {
    private Dao<Samba, Integer> mSambaDaoOper;
    private static SambaDao instance;

    public static SambaDao getInstance() {
        // A failed constructor leaves instance null, so callers get null and the next call tries
        // again.
        if (instance == null) {
            try {
                instance = new SambaDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private SambaDao() throws SQLException {
        mSambaDaoOper = helper.getDao(Samba.class);
    }

    @Override
    public void add(Samba vo) throws SQLException {
        int i = mSambaDaoOper.create(vo);
        if (i > 0) {
            App.getContext().getContentResolver();
            ALog.d("添加成功:" + vo);
        } else {
            ALog.d("添加失败:" + vo);
        }
    }

    @Override
    public void delete(Samba vo) throws SQLException {
        int i = mSambaDaoOper.delete(vo);
        // delete returns the number of rows removed, matched by the object's id; 0 means no such
        // row.
        if (i > 0) {
            App.getContext().getContentResolver();
            ALog.d("删除成功:" + vo);
        } else {
            ALog.d("删除失败:" + vo);
        }
    }

    @Override
    public void update(Samba vo) throws SQLException {
        // update writes the row with the object's id; 0 rows means that id is not stored.
        int i = mSambaDaoOper.update(vo);
        if (i > 0) {
            App.getContext().getContentResolver();
            ALog.d("更新成功:" + vo);
        } else {
            ALog.d("更新失败:" + vo);
        }
    }

    @Override
    public Samba queryForId(int id) throws SQLException {
        return mSambaDaoOper.queryForId(id);
    }

    @Override
    public Samba queryForUniqueEQ(String colname, Object colvalue) throws SQLException {
        // First row whose colname equals colvalue, or null when none match.
        return mSambaDaoOper.queryBuilder().where().eq(colname, colvalue).queryForFirst();
    }

    @Override
    public List<Samba> queryForAll() throws SQLException {
        return mSambaDaoOper.queryForAll();
    }

}
