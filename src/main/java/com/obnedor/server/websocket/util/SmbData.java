/*
 * Builds the two fixed menus for adding a network share and reads the saved shares from the
 * database. Each menu call returns a new list, and its entries are told apart by the type field.
 */
package com.obnedor.server.websocket.util;

import android.util.Log;

import com.obnedor.server.bean.Samba;
import com.obnedor.server.dbase.SambaDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SmbData {

    /**
     * Type 1 is the Samba (network neighborhood) entry and type 2 the NFS entry.
     */
    public static List<Samba> getShareTypeMenu(){
        List<Samba> mSambaList = new ArrayList<>();

        Samba sambaShareBean = new Samba();
        sambaShareBean.nextCalledName = "添加samba共享（网上邻居）";
        sambaShareBean.type = 1;
        mSambaList.add(sambaShareBean);

        Samba nfsShareBean = new Samba();
        nfsShareBean.nextCalledName = "添加NFS共享";
        nfsShareBean.type = 2;
        mSambaList.add(nfsShareBean);
        return mSambaList;
    }


    /**
     * Type 0 is automatic search and type 1 manual adding; this numbering differs from
     * getShareTypeMenu.
     */
    public static List<Samba> getAddSambaMenu(){
        List<Samba> mSambaList = new ArrayList<>();

        Samba sambaShareSettingBean = new Samba();
        sambaShareSettingBean.nextCalledName = "自动搜索";
        sambaShareSettingBean.type = 0;
        mSambaList.add(sambaShareSettingBean);

        Samba sambaShareBean = new Samba();
        sambaShareBean.nextCalledName = "添加共享";
        sambaShareBean.type = 1;
        mSambaList.add(sambaShareBean);

        return mSambaList;
    }

    /**
     * Returns null, not an empty list, when the query throws, so callers must check for null; each
     * loaded server IP is logged.
     */
    public static List<Samba> getSavedShares(){
        List<Samba> mList = null;
        try {
            mList = SambaDao.getInstance().queryForAll();
            for (int i = 0; i < mList.size(); i++) {
                Log.e("ip", mList.get(i).serverIp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            mList = null;
        }

        return mList;
    }

}
