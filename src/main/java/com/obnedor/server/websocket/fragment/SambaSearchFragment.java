/*
 * Shows SMB shares found on the local network and lets the user open one. When the view is built,
 * `initAdapter` shows any shares already held by `SmbData`. If there are none, it starts a scan
 * through `AreaDevicePresent`, which reports back through `upLocalData` (the local IP) and
 * `upListData` (the devices found). `upListData` resolves each device by NetBIOS on a worker
 * thread, filters out some devices and adds or updates rows in `SambaDao`. It then posts message
 * 10000 to `mHandler`, which reloads every row from the DAO into the adapter on the UI thread. An
 * OK result from the directory screen closes the host activity with OK as well.
 */
package com.obnedor.server.websocket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.Samba;
import com.obnedor.server.dbase.SambaDao;
import com.obnedor.server.smb.AreaDeviceBean;
import com.obnedor.server.smb.AreaDevicePresent;
import com.obnedor.server.smb.IAreaDeviceView;
import com.obnedor.server.websocket.activity.SambaDirectoryActivity;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.SambaAdapter;
import com.obnedor.server.websocket.adapter.SambaSearchAdapter;
import com.obnedor.server.websocket.base.BaseFragment;
import com.obnedor.server.websocket.util.SmbData;

import java.sql.SQLException;
import java.util.List;

import jcifs.netbios.NbtAddress;

/**
 * samba自动搜索界面
 */
public class SambaSearchFragment extends BaseFragment implements IAreaDeviceView{
    private SambaSearchAdapter sambaShareAdapter;
    private ProgressBar mProgress;
    private RecyclerView mRecyclerView;
    private static final String TAG = SambaSearchFragment.class.getSimpleName();
    private RelativeLayout mSmbNavLayout;
    private TextView mSmbNavTextView;
    private TextView mNothingSmbTextView;
    /**
     * Snapshot of the stored shares. `upListData` fills it before the worker starts, the worker
     * reads it to find duplicates, and `mHandler` replaces it after the scan.
     */
    List<Samba> mList = null;
    private AreaDevicePresent mPresent;
    /**
     * Set by `upLocalData`. The worker skips any device whose IP equals it; while it is still
     * null, no device matches.
     */
    String localIP;
    /**
     * Shared by every iteration of the worker loop; it is reset to false after each device's
     * duplicate check so one device's result does not carry into the next.
     */
    boolean isSame;
    /**
     * Receives the adapter's left/right focus callbacks, which are forwarded only when this is
     * non-null.
     */
    private SambaAdapter.onFocusChangeListener mListener;


    public static SambaSearchFragment newInstance() {
        return new SambaSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_samba, container, false);
        mSmbNavLayout = ((RelativeLayout) view.findViewById(R.id.layout_smb_nav));
        mSmbNavTextView = ((TextView) view.findViewById(R.id.tv_smb_nav));
        mNothingSmbTextView = (TextView) view.findViewById(R.id.nothing_smb);
        mProgress= (ProgressBar) view.findViewById(R.id.progress);
        mRecyclerView= (RecyclerView) view.findViewById(R.id.samba_listView);
        // Must run after the `findViewById` calls, since `initAdapter` sets visibility and text on
        // those views.
        initAdapter();
        return view;
    }

    /*初始化适配器*/
    private void initAdapter() {
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);
        // A non-empty saved list is shown as is, with no scan. Otherwise the progress bar is shown
        // and a scan starts. Both branches hand `getSavedShares()` to the adapter, and after a
        // scan `mHandler` swaps in the DAO rows with `setData`.
        if (SmbData.getSavedShares() != null &&SmbData.getSavedShares().size() != 0  ) {
            mSmbNavLayout.setVisibility(View.VISIBLE);
            mNothingSmbTextView.setVisibility(View.GONE);
            mSmbNavTextView.setText("当前位置：添加samba共享（网上邻居）> 自动搜索");
            sambaShareAdapter = new SambaSearchAdapter(getActivity(), SmbData.getSavedShares());
        }else {
            mSmbNavLayout.setVisibility(View.VISIBLE);
            mSmbNavTextView.setText("当前位置：添加samba共享（网上邻居）> 自动搜索");
            sambaShareAdapter = new SambaSearchAdapter(getActivity(), SmbData.getSavedShares());
            mNothingSmbTextView.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            sambaSearch();
        }

        // A click opens the directory screen with the share's IP and its `nextCalledName` as
        // "name". Its result comes back to `onActivityResult` below.
        sambaShareAdapter.setOnItemClickListener(new SambaSearchAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(com.obnedor.server.bean.Samba obj) {
                Intent intent = new Intent(getActivity(), SambaDirectoryActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("ip",obj.serverIp);
                bundle.putString("name",obj.nextCalledName);
                intent.putExtras(bundle);
                startActivityForResult(intent,1000);
            }
        });
        /*item焦点改变监听*/
        sambaShareAdapter.setOnItemFocusChangeListener(new SambaSearchAdapter.onFocusChangeListener() {
            @Override
            public void onItemLeftFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemLeftFocusChange(b);
                }
            }

            @Override
            public void onItemRightFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemRightFocusChange(b);
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        //  给RecyclerView设置条目动画，变更动画时长为0
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // With a change duration of 0, `notifyDataSetChanged` after a scan redraws rows without
        // the default cross-fade.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        //设置分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        sambaShareAdapter.setmPos(0);
        mRecyclerView.setAdapter(sambaShareAdapter);
    }

    /*搜索在线samba*/
    private void sambaSearch() {
        // The presenter is given this fragment as its `IAreaDeviceView`, so scan results arrive
        // through `upLocalData` and `upListData`.
        mPresent = new AreaDevicePresent(this, getActivity());
        mPresent.initOtherDevice();
    }

    /**
     * Created while the fragment is constructed on the UI thread, so `handleMessage` runs there.
     * The worker thread uses it to hand control back once every device has been processed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10000:
                    mProgress.setVisibility(View.GONE);
                    try {
                        // Rows are read back from the DAO rather than taken from the scan list, so
                        // added and updated shares both appear. If the query throws, the progress
                        // bar is already hidden and the views keep their earlier state.
                        mList = SambaDao.getInstance().queryForAll();
                        if (mList.size()==0){
                            mSmbNavLayout.setVisibility(View.INVISIBLE);
                            mNothingSmbTextView.setVisibility(View.VISIBLE);
                        }else{
                            mSmbNavLayout.setVisibility(View.VISIBLE);
                            mNothingSmbTextView.setVisibility(View.GONE);
                            sambaShareAdapter.setData(mList);
                            sambaShareAdapter.notifyDataSetChanged();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void upLocalData(AreaDeviceBean localBean) {
        localIP = localBean.getIp();
    }

    @Override
    public void upListData(final boolean isChange, int numDevice, final List<AreaDeviceBean> list) {
        // Read once, before the worker starts, so rows the worker adds during this run are not in
        // the list it compares against.
        try {
            mList = SambaDao.getInstance().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // When `isChange` is false, nothing is resolved and no 10000 message is sent.
        if (isChange) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        com.obnedor.server.bean.Samba serverBean = new com.obnedor.server.bean.Samba();
                        AreaDeviceBean area = list.get(i);
                        NbtAddress nbtAddress = null;
                        try {
                            // `getByName` does a blocking network lookup, which is why this loop
                            // runs on its own thread. Any exception for one device is caught
                            // below, so only that device is skipped.
                            nbtAddress = NbtAddress.getByName(area.getIp());
                            serverBean.serverIp = area.getIp();
                            serverBean.firstCalledName = nbtAddress.firstCalledName();
                            serverBean.nextCalledName = nbtAddress.nextCalledName();
                            serverBean.path = "";
                            // Devices with no second NetBIOS name, the local IP, or the names
                            // LOCALHOST or WORKGROUP are not stored.
                            if (serverBean.nextCalledName == null) {

                            } else {
                                if (serverBean.serverIp.equals(localIP)) {//判断ip是否是本机IP
                                } else {
                                    if (serverBean.nextCalledName.equals("LOCALHOST")) {

                                    } else if (serverBean.nextCalledName.equals("WORKGROUP")){

                                    }else {
                                        if (mList.size()>0 ){
                                            for (int j = 0; j <mList.size() ; j++) {
                                                if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName)){//判断名字是否存在
                                                    isSame=true;
                                                    break;
                                                }else{
                                                    if (mList.get(j).serverIp.equals(serverBean.serverIp)){//判断ip是否存在
                                                        isSame=true;
                                                        break;
                                                    }
                                                    // Reached only when row j matches neither name nor
                                                    // IP; the loop then goes on to the next stored row.
                                                    isSame=false;
                                                }
                                            }
                                            if (!isSame){//不存在
                                                SambaDao.getInstance().add(serverBean);
                                            }else {//存在，更新本地数据库
                                                for (int j = 0; j <mList.size() ; j++) {
                                                    if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName)){//判断名字是否存在
                                                        // Copying the stored id makes `update` write the new
                                                        // IP and names onto the existing row instead of
                                                        // creating a second one.
                                                        serverBean.id = mList.get(j).id;
                                                        SambaDao.getInstance().update(serverBean);
                                                    }
                                                }
                                            }
                                            isSame=false;
                                        }else {
                                            // With no stored rows there is nothing to compare, so
                                            // the device is added directly.
                                            SambaDao.getInstance().add(serverBean);
                                        }

                                    }
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent once after the whole list, even when some lookups failed, so the
                    // progress bar is always cleared after a changed scan.
                    mHandler.sendEmptyMessage(10000);
                }
            }).start();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns OK passes OK up to the host activity and closes it.
        if (resultCode == Activity.RESULT_OK){
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }


}
