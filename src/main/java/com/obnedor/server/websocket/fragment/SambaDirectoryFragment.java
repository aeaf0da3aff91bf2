/*
 * Lists the directories at the root of one SMB host on a background task and lets the user save
 * one of them as a shortcut record in the local database. setBundleData has to run before the view
 * is created, because the static host and display name feed both the URL built in initSambaFolder
 * and the shortcut names built by replaceString. onCreateView loads the stored shortcuts into
 * mainStartBeanList and pathStringList, then starts SearchTask. When the task finishes,
 * onPostExecute hands the directories to initAdapter, which marks the ones already stored.
 * Clicking a stored entry rewrites its path and host, and clicking a new one inserts a type-2
 * record and finishes the activity with RESULT_OK.
 */
package com.obnedor.server.websocket.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.server.R;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.SmbFileBean;
import com.obnedor.server.dbase.MainStartBeanDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.SambaDirectoryAdapter;
import com.obnedor.server.websocket.base.BaseFragment;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SambaDirectoryFragment extends BaseFragment {
    public final static String ADD_SMB_SHORTCUT = "add_smb_shut_down";
    private final static String TAG = SambaDirectoryFragment.class.getSimpleName();
    /**
     * Static, so the host and name set by setBundleData are shared by every instance of this
     * fragment.
     */
    private static String samba_ip;
    private static String samba_name;
    /**
     * While false, initAdapter calls setmPos(0) on each adapter it builds.
     */
    private boolean isClearFocus = false;
    /**
     * Set in onDestroy so that a search finishing after the fragment is gone touches no views.
     */
    private boolean isDestory = false;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private SambaDirectoryAdapter sambaDirectoryAdapter;
    private TextView mSmbNavTextView;
    private RelativeLayout mSmbNavLayout;
    private SearchTask mSearchTask;
    /**
     * All stored shortcuts, loaded by getSmbShortcuts and matched by display name against each
     * listed directory.
     */
    List<MainStartBean> mainStartBeanList;
    /**
     * Names of the stored shortcuts as they were when the view was created; the click handler uses
     * them to choose between update and insert.
     */
    private List<String> pathStringList;
    public static SambaDirectoryFragment newInstance() {
        return new SambaDirectoryFragment();
    }

    /**
     * Reads the "ip" and "name" keys; both must be set before onCreateView builds the URL and
     * display names.
     */
    public void setBundleData(Bundle bundleData) {
        samba_ip = bundleData.getString("ip");
        samba_name = bundleData.getString("name");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before the shortcut query and the search start, because
        // initAdapter and onPostExecute write to them.
        View view = inflater.inflate(R.layout.fragment_samba_share_dircetory, container, false);
        mSmbNavTextView = (TextView) view.findViewById(R.id.tv_smb_nav);
        mSmbNavLayout = (RelativeLayout) view.findViewById(R.id.layout_nav);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.samba_listView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        //获取本地已存在的samba
        getSmbShortcuts();
        //加载子文件下路径数据
        initSambaFolder();
        return view;
    }

    private void initSambaFolder() {
        String samba_ip_ = "smb://" + samba_ip + "/";
        mSearchTask = new SearchTask();
        ALog.d("samba_ip_==" + samba_ip_);
        mSearchTask.execute(samba_ip_);
    }

    /**
     * Builds one SmbFileBean per listed directory, sets isExist when a stored shortcut has the
     * same display name, then installs a new adapter whose click handler saves or refreshes the
     * shortcut.
     */
    private void initAdapter(List<SmbFile> smbItem) {
        List<SmbFileBean> mList = new ArrayList<>();
        SmbFileBean smb=null;
        mSmbNavLayout.setVisibility(View.VISIBLE);
        mSmbNavTextView.setText("当前位置：添加samba共享（网上邻居）> 自动搜索 > " + samba_name);
        for (int i = 0; i < smbItem.size(); i++) {
            boolean isExist = false;
            String smb_path = replaceString(smbItem.get(i).getPath());
            // Linear scan over the stored shortcuts; the break stops at the first match, so
            // isExist ends true exactly when some stored name equals smb_path.
            for (int j = 0; j < mainStartBeanList.size(); j++) {
                Log.e("smb_path_lite",mainStartBeanList.get(j).name);
                if (mainStartBeanList.get(j).name.equals(smb_path)) {
                    isExist = true;
                    break;
                } else {
                    isExist = false;
                }
            }
            try {
                smb=new SmbFileBean(smbItem.get(i).getPath());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The bean carries the backslash display form, which is what stored records are
            // matched on.
            smb.name=smb_path;
            if (isExist) {
                smb.isExist=true;
            } else {
                smb.isExist=false;
            }
            mList.add(smb);
        }
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);
        // The activity can be gone by the time the task ends; in that case no adapter is built and
        // the list stays empty.
        if (getActivity() != null) {
            sambaDirectoryAdapter = new SambaDirectoryAdapter(getActivity(), mList);
            sambaDirectoryAdapter.setOnItemClickListener(new SambaDirectoryAdapter.OnItemClickListViewListener() {
                @Override
                public void onItemClick(SmbFileBean obj) {
                    if (pathStringList.contains(obj.name)) {
                        // Every stored record with this name gets the current path and host
                        // written back, then a toast says it was already added and the activity
                        // stays open.
                        for (int i = 0; i < mainStartBeanList.size(); i++) {
                            if (mainStartBeanList.get(i).name.equals(obj.name)) {
                                try {
                                    MainStartBean mainBean=mainStartBeanList.get(i);
                                    mainBean.path=obj.getPath();
                                    mainBean.ip= samba_ip;
                                    MainStartBeanDao.getInstance().update(mainBean);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Toast.makeText(getActivity(),"已添加",Toast.LENGTH_SHORT).show();
                    } else {
                        // New shortcut: the name is the display form, the type is 2, and the host
                        // comes from the static samba_ip.
                        MainStartBean mainStartBean=new MainStartBean();
                        mainStartBean.name=replaceString(obj.getPath());
                        mainStartBean.path=obj.getPath();
                        mainStartBean.ip= samba_ip;
                        mainStartBean.type=2;
                        Log.e("mainStartBean",mainStartBean.toString());
                        try {
                            MainStartBeanDao.getInstance().add(mainStartBean);
                            Toast.makeText(getActivity(),"快捷方式添加成功",Toast.LENGTH_SHORT).show();
                            // The activity finishes with RESULT_OK only after a successful insert,
                            // so the caller can tell that a shortcut was added.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setSelected(true); //跑马灯开启
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            // A change duration of 0 stops items from cross-fading when they are updated.
            animator.setChangeDuration(0);
            mRecyclerView.setItemAnimator(animator);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            if (!isClearFocus) {
                sambaDirectoryAdapter.setmPos(0);
            }
            mRecyclerView.setAdapter(sambaDirectoryAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
    }

    private String replaceString(String path) {
        String path_=path.substring(0,path.length()-1);
        int index = path_.lastIndexOf("/");
        String path_last_name = path_.substring(index + 1);
        return ("SMB://" +samba_name  + "/" + path_last_name).replace("/", "\\");
    }


    /**
     * Lists the host root off the main thread; the input is the URL from initSambaFolder, and the
     * result is the directory list, which is also kept in item.
     */
    class SearchTask extends AsyncTask<String, Void, List<SmbFile>> {
        List<SmbFile> item = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<SmbFile> doInBackground(String... params) {
            try {
                SmbFile smbFile = new SmbFile(params[0]);
                ArrayList<SmbFile> dirList = new ArrayList<>();
                ArrayList<SmbFile> fileList = new ArrayList<>();
                // listFiles goes over the network; if it throws SmbException the catch below
                // leaves item empty, and onPostExecute then shows the retry toast.
                SmbFile[] fs = smbFile.listFiles();
                for (SmbFile f : fs) {
                    if (f.isDirectory()) {
                        // Paths containing $ are skipped, which drops administrative shares such
                        // as C$ and IPC$.
                        if (!f.getPath().contains("$")) {
                            dirList.add(f);
                        }
                    } else {
                        // Files are only counted in the log below; only directories reach the
                        // result.
                        fileList.add(f);
                    }
                }
                Log.e("dir", "" + dirList.size());
                Log.e("file", "" + fileList.size());
                for (SmbFile f : dirList) {
                    String filePath = f.getPath();
                    String fileName = f.getName();
                    boolean isFile = f.isFile();
                    Log.e("filePath", "" + filePath);
                    Log.e("fileName", fileName);
                    Log.e("isFile", "" + isFile);
                    item.add(f);
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SmbException e) {
                e.printStackTrace();
            }
            // After either exception, item holds whatever was added before the failure.
            return item;
        }

        @Override
        protected void onPostExecute(List<SmbFile> result) {
            super.onPostExecute(result);
            if (!isDestory) {
                // An empty result shows a retry toast instead of a list.
                if (result.size() > 0) {
                    initAdapter(item);
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),"加载失败了，请重试 ",Toast.LENGTH_SHORT).show();
                    }
                }
                // The progress bar is hidden in both branches, but only while the fragment is
                // alive.
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 本地samba
     */
    private void getSmbShortcuts() {
        // Reloads the stored shortcuts and their names; on SQLException pathStringList stays empty
        // and mainStartBeanList keeps its previous value.
        pathStringList = new ArrayList<>();
        try {
            mainStartBeanList = MainStartBeanDao.getInstance().queryForAll();
            if (mainStartBeanList.size() > 0) {
                for (int i = 0; i < mainStartBeanList.size(); i++) {
                    pathStringList.add(mainStartBeanList.get(i).name);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
