/*
 * Singleton DAO for MainStartBean rows on top of the shared helper. getInstance builds it on first
 * call. Each write method runs the ORMLite call, logs success or failure by the returned row
 * count, and lets SQLException reach the caller.
 */
package com.obnedor.server.dbase;

import com.j256.ormlite.dao.Dao;
import com.obnedor.server.App;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.util.ALog;

import java.sql.SQLException;
import java.util.List;

public class MainStartBeanDao extends BaseDao<MainStartBean> {
    private Dao<MainStartBean, Integer> mMainStartBeanDaoOper;
    private static MainStartBeanDao instance;

    public static MainStartBeanDao getInstance() {
        // If the constructor throws, instance stays null, this call returns null and the next call
        // tries again.
        if (instance == null) {
            try {
                instance = new MainStartBeanDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private MainStartBeanDao() throws SQLException {
        mMainStartBeanDaoOper = helper.getDao(MainStartBean.class);
    }

    @Override
    public void add(MainStartBean vo) throws SQLException {
        int i = mMainStartBeanDaoOper.create(vo);
        // create returns the number of rows inserted, so 0 means nothing was written; no exception
        // is raised for that case.
        if (i > 0) {
            App.getContext().getContentResolver();
            ALog.d("添加成功:" + vo);
        } else {
            ALog.d("添加失败:" + vo);
        }
    }

    @Override
    public void delete(MainStartBean vo) throws SQLException {
        int i = mMainStartBeanDaoOper.delete(vo);
        if (i > 0) {
            App.getContext().getContentResolver();
            ALog.d("删除成功:" + vo);
        } else {
            ALog.d("删除失败:" + vo);
        }
    }

    @Override
    public void update(MainStartBean vo) throws SQLException {
        int i = mMainStartBeanDaoOper.update(vo);
        if (i > 0) {
            App.getContext().getContentResolver();
            ALog.d("更新成功:" + vo);
        } else {
            ALog.d("更新失败:" + vo);
        }
    }

    @Override
    public MainStartBean queryForId(int id) throws SQLException {
        return mMainStartBeanDaoOper.queryForId(id);
    }

    @Override
    public MainStartBean queryForUniqueEQ(String colname, Object colvalue) throws SQLException {
        // Returns the first row whose column colname equals colvalue, or null when none match;
        // further matches are ignored.
        return mMainStartBeanDaoOper.queryBuilder().where().eq(colname, colvalue).queryForFirst();
    }

    @Override
    public List<MainStartBean> queryForAll() throws SQLException {
        return mMainStartBeanDaoOper.queryForAll();
    }

}
