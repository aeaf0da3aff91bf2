/*
 * Builds the list of places to browse videos from, in this order: an "all devices" row, one row
 * per mounted volume with its size and free space, saved SMB shortcuts read from
 * `MainStartBeanDao`, and a final "add share" row. `getAllStorgePath` clears and rebuilds the
 * shared lists. It picks the volume source from the device mode, the model or a TV volume API; for
 * one model the work runs 500 ms later on a `Handler`. A click dispatches on the row's type to the
 * video list or the SMB screen. `mPosition` follows the focused row so `delateItem` can act on it,
 * and an OK result for request 1000 triggers a rebuild.
 */
package com.obnedor.server.websocket.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.api.KKOpenAPI;
import com.rd.tools.MountInfo;
import com.rd.tools.RDTools;
import com.obnedor.server.R;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.StorageBean;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.dbase.MainStartBeanDao;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.websocket.activity.SambaActivity;
import com.obnedor.server.websocket.activity.VideoListLocalSambaActivity;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.MainStartAdapter;
import com.obnedor.server.websocket.base.BaseFragment;
import com.obnedor.server.websocket.dialog.MainDeleteDialog;
import com.obnedor.server.websocket.util.HimdiaStorageUtil;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面:视频存储路径界面
 */

public class StorageSambaFragment extends BaseFragment {
    /**
     * Rows in display order. The adapter gets this same list in its constructor and in `setData`,
     * so changes here show after a notify.
     */
    public List<MainStartBean> mList;
    /**
     * Index of the focused row, written by the adapter's focus callback and read by `delateItem`.
     */
    public int mPosition = 0;
    public RecyclerView mRecyclerView;
    private MainStartAdapter mAdapter;
    /**
     * Volume paths passed to the "all devices" screen. The default branch of `getAllStorgePath`
     * replaces this list object instead of refilling it.
     */
    private List<StorageInfo> mStorageInfolist;
    /**
     * Saved SMB shortcuts only, also passed to the "all devices" screen and kept in step when a
     * shortcut is deleted.
     */
    private List<MainStartBean> mLiteList;
    private MainStartBean mainBean;
    private boolean isClearFocus;
    private MainStartAdapter.onFocusChangeListener mListener;

    public static StorageSambaFragment newInstance() {
        return new StorageSambaFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The lists are created here, before any view exists, because `getAllStorgePath` fills
        // them and only adds rows when `mList` is non-null.
        mList = new ArrayList<>();
        mStorageInfolist = new ArrayList<>();
        mLiteList = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_samba, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_storage_recyclerview);
        // a new view needs its own adapter, so getAllStorgePath makes one
        mAdapter = null;
        getAllStorgePath();
        return view;
    }

    /**
     * Public hook for callers to rebuild the rows when attached storage changes.
     */
    public void usbStutaChange() {
        getAllStorgePath();
    }

    /*
    类被绑定时候调用
    */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void initAdapter() {

        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);
        // The adapter is given `mList` itself rather than a copy of it.
        mAdapter = new MainStartAdapter(getActivity(), mList);
        mAdapter.setmPos(0);
        mAdapter.setOnItemClickListener(new MainStartAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(MainStartBean obj) {
                // Type 0 passes every volume and saved share. Type 1 passes one volume's path and
                // label. Type 2 also passes the share's IP. Type 3 opens the SMB screen for a
                // result.
                if (obj.type == 0){
                    Intent intent=new Intent(getActivity(),VideoListLocalSambaActivity.class);
                    Bundle bundle= new Bundle();
                    bundle.putInt("type",obj.type);
                    // The casts let the lists be stored through `putSerializable`, which takes a
                    // `Serializable` and not a `List`.
                    bundle.putSerializable("StorageInfo", (ArrayList)mStorageInfolist);
                    bundle.putSerializable("MainStartBean", (ArrayList)mLiteList);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }else if (obj.type == 1){
                    Intent intent=new Intent(getActivity(),VideoListLocalSambaActivity.class);
                    Bundle bundle= new Bundle();
                    bundle.putInt("type",obj.type);
                    bundle.putString("path",obj.path);
                    bundle.putString("name",obj.name);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }else if (obj.type == 2){
                    Intent intent=new Intent(getActivity(),VideoListLocalSambaActivity.class);
                    Bundle bundle= new Bundle();
                    bundle.putInt("type",obj.type);
                    bundle.putString("path",obj.path);
                    bundle.putString("name",obj.name);
                    bundle.putString("ip",obj.ip);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }else if (obj.type == 3){
                    Intent intent=new Intent(getActivity(),SambaActivity.class);

                    // Started on the host activity, so the result is delivered to that activity's
                    // `onActivityResult`.
                    getActivity().startActivityForResult(intent,1000);

                }

            }
        });
        /*item焦点改变监听*/
        mAdapter.setOnItemFocusChangeListener(new MainStartAdapter.onFocusChangeListener() {
            @Override
            public void onItemUpFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemUpFocusChange(b);
                }
            }

            @Override
            public void onItemDownFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemDownFocusChange(b);
                }
            }

            @Override
            public void onItemFocusPosition(int position) {
                // Keeps `mPosition` in step with focus so a delete targets the row the user is on.
                mPosition = position;
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        //  给RecyclerView设置条目动画，变更动画时长为0
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        //设置分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }


    /*获取外挂设备存储路径*/
    public void getAllStorgePath() {
        if (mList != null) {
            // Lists are cleared rather than recreated, so the adapter's reference to `mList` stays
            // valid.
            mList.clear();
        }
        if (mStorageInfolist != null) {
            mStorageInfolist.clear();
        }
        if (mLiteList != null) {
            mLiteList.clear();
        }

        if (mList != null) {
            // The first row is always "all devices", with type 0 and an empty path.
            mainBean=new MainStartBean();
            mainBean.name="全部设备";
            mainBean.path="";
            mainBean.type=0;
            mList.add(mainBean);

            if (RDTools.getDeviceMode().equals("HDEngine")) {
                // Mount paths are read only while the fragment is attached, since the call needs
                // an activity context.
                if (getActivity() != null) {
                    List<MountInfo> mountInfos = RDTools.getMountInfos(getActivity());
                    for (int i = 0; i < mountInfos.size(); i++) {
                        StorageInfo storageInfo = new StorageInfo();
                        storageInfo.path = mountInfos.get(i).getMountPath();
                        mStorageInfolist.add(storageInfo);
                    }
                }

            } else if (Build.MODEL.equals("HD920B二代")) {
                // For this model, volumes are read 500 ms later on a `Handler` bound to the
                // calling thread's looper. All the row building, `addSambaRows` and the adapter
                // refresh happen inside this runnable, because the shared block below is skipped
                // for this model.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NumberFormat.getNumberInstance().setMaximumFractionDigits(2);
                        List<StorageBean> mStorageBeanlist = HimdiaStorageUtil.getMntPath();
                        for (int i = 0; i < mStorageBeanlist.size(); i++) {
                            StorageInfo storageInfo = new StorageInfo();
                            storageInfo.path = mStorageBeanlist.get(i).path;
                            mStorageInfolist.add(storageInfo);

                            MainStartBean mainStart = new MainStartBean();
                            mainStart.type = 1;
                            mainStart.path = mStorageBeanlist.get(i).path;
                            mainStart.name = getLocalDisknName(mainStart.path);
                            mList.add(mainStart);
                        }
                        addSambaRows();



                        if (null == mStorageInfolist) {
                            initAdapter();
                        } else {
                            // The first run after `onCreateView` creates the adapter; later runs
                            // only replace its data.
                            if (mAdapter == null) {
                                initAdapter();
                            }
                            mAdapter.setData(mList);
                            mAdapter.notifyDataSetChanged();

                        }
                    }
                }, 500);
            } else if (KKOpenAPI.getInstance(getActivity()).isSelnolixTV()) {
                String[] kkpath = KKOpenAPI.getInstance(getActivity()).getVolumePaths();
                for (int i = 0; i < kkpath.length; i++) {
                    // The primary external storage path is left out, so only other volumes are
                    // listed.
                    if (!kkpath[i].equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        StorageInfo storageInfo = new StorageInfo();
                        storageInfo.path = kkpath[i];
                        mStorageInfolist.add(storageInfo);
                    }
                }
            } else {
                mStorageInfolist = StorageUtil.listAvaliableStorage(getActivity());

            }

            // Each volume except primary external storage gets a type 1 row. For example, if
            // primary storage is /storage/emulated/0 and the volumes are that path and
            // /mnt/usb/sda1, only sda1 is added. The shortcut and "add share" rows follow.
            if (!Build.MODEL.equals("HD920B二代")) {
                for (int i = 0; i < mStorageInfolist.size(); i++) {
                    if (!mStorageInfolist.get(i).path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        MainStartBean mainStart = new MainStartBean();
                        mainStart.type = 1;
                        mainStart.path = mStorageInfolist.get(i).path;
                        mainStart.name = getLocalDisknName(mainStart.path);
                        mList.add(mainStart);


                    }

                }
                addSambaRows();
                // A null adapter means this is the first fill for the current view; otherwise the
                // existing adapter is refreshed.
                if (mAdapter == null) {
                    initAdapter();
                } else {
                    if (mAdapter == null) {
                        initAdapter();
                    }
                    mAdapter.setData(mList);
                    mAdapter.notifyDataSetChanged();

                }
            }
        }
    }

    /*保存的samba快捷方式和添加samba入口*/
    private void addSambaRows() {
        // Only type 2 rows are taken from the table. If the query fails, the shortcuts are skipped
        // but the "add share" row is still appended, so it is always the last row.
        try {
            for (MainStartBean bean : MainStartBeanDao.getInstance().queryForAll()) {
                if (bean.type == 2) {
                    mList.add(bean);
                    mLiteList.add(bean);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        MainStartBean addBean = new MainStartBean();
        addBean.name = "添加samba共享";
        addBean.type = 3;
        mList.add(addBean);
    }

    /**
     * Acts only when the focused row is a saved shortcut (type 2); other rows are ignored.
     */
    public void delateItem(){
        MainStartBean mainStartBean=mList.get(mPosition);
        if (mainStartBean.type==2){
            MainDeleteDialog mainDeleteDialog=new MainDeleteDialog(getActivity());
            mainDeleteDialog.setOnDeleteSMBLisenter(new MainDeleteDialog.OnDeleteSMB() {
                @Override
                public void onDeleteSMB() {
                    /*删除samba*/
                    mList.remove(mPosition);
                    try {
                        MainStartBeanDao.getInstance().delete(mainStartBean);
                        for (int i = 0; i < mLiteList.size(); i++) {
                            if (mLiteList.get(i).path.equals(mainStartBean.path)){
                                mLiteList.remove(i);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            mainDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * Builds a label from the last path segment plus formatted total and free sizes. For example,
     * "/mnt/usb/sda1" gives "sda1", then the total size, then the free space. A path with no "/"
     * gives `lastIndexOf` -1, so the whole path is used as the name.
     */
    private String getLocalDisknName(String path) {
        StringBuffer sb = new StringBuffer();
        int index = path.lastIndexOf("/");
        String name=path.substring(index+1, path.length());
        sb.append(name+"    ");
        sb.append("硬盘大小:" + "  ");
        sb.append(Formatter.formatFileSize(getContext(), StorageUtil.getTotalSizeWithOutDeal(path)));
        sb.append("    剩余空间:" + "  ");
        sb.append(Formatter.formatFileSize(getContext(), StorageUtil.getAvailableSizeWithOutDeal(path)));
        return sb.toString();
    }


    public void setClearFocus(boolean isClearFocus) {
        this.isClearFocus = isClearFocus;
    }

    public void recyleViewNotFousce() {
        if (mAdapter != null) {
            // A position of -1 clears the adapter's highlighted row while the list is not focused.
            mAdapter.setmPos(-1);
        }
    }
    public void recyleViewHasFousce() {
        if (mAdapter != null) {
            // Puts the adapter's earlier position back and redraws so the highlight shows again.
            mAdapter.restorePos();
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Same effect as `recyleViewHasFousce`, kept as a separate entry point for callers.
     */
    public void restorePos(){
        if (mAdapter != null) {
            mAdapter.restorePos();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1000:
                // After the SMB screen returns OK, the rows are rebuilt so a newly saved shortcut
                // appears before the "add share" row.
                if (resultCode== getActivity().RESULT_OK){
                   getAllStorgePath();
                }
                break;


        }
    }
}
