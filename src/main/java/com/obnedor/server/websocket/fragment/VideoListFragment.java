/*
 * Shows videos found under local storage paths or SMB share paths in a five-column grid, which
 * fills in while background scan threads run. getNewInstance stores the bundle and the caller's
 * path label, counter and progress bar in static fields. onCreateView reads the mode and its
 * bundle entries, builds the adapter, then calls getVideoData, which starts one ScanFileThread per
 * local path and one ScanSmbFileThread per share path. Each thread reports through mHandler with
 * what 0 for one found video and what -1 for a finished scan, and onDestroy interrupts every scan
 * thread still alive.
 */
package com.obnedor.server.websocket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.websocket.activity.VideoLocalDetialActivity;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.VideoListAdapter;
import com.obnedor.server.websocket.base.BaseFragment;
import com.obnedor.server.websocket.util.ScanFileThread;
import com.obnedor.server.websocket.util.ScanSmbFileThread;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * 视频列表Fragment
 *
 */
public class VideoListFragment extends BaseFragment {

    public static String LOCAL_SCAN_FINISH = "local_scan_finish";
    public static String SMB_SCAN_FINISH = "smb_scan_finish";
    public static String LOCAL_SCAN_VIDEO = "local_scan_video";
    public static String SMB_SCAN_VIDEO = "smb_scan_video";
    public RecyclerView mRecyclerView;
    private List<LocalVideoInfo> mList = new ArrayList<>();
    /**
     * Shows "0/N", where N is the number of videos received so far.
     */
    private static TextView mFocusSize;//聚焦播个数
    public VideoListAdapter adapter;
    private static String mPath;                //外存路径或局域网共享路径
    private static Bundle mBundle;            //传过来的bundle对象
    private VideoListAdapter.onFocusChangeListener mListener;
    private String ip;
    private String name;
    private static int mType;                    //类型区分：0为All，1为外存路径，2为共享路径
    private static ProgressBar mProgressBar;
    /**
     * Passed unchanged into every scan thread started after it is set; refreshAsType changes it.
     */
    private int mVideoType = 0;
    private List<StorageInfo> mStorageInfolist;
    private List<MainStartBean> mListLite;
    /**
     * Finish messages received in mode 0; compared against the number of scans started.
     */
    private int count = 0;
    private TextView mTipsNoTextView;    //没有本地视频提示语
    private static TextView mVideoPath;
    /**
     * Every scan thread started is kept here so later scans and onDestroy can interrupt those
     * still running.
     */
    private List<Thread> mListFileThread = new ArrayList();
    private List<Thread> mListSmbFileThread = new ArrayList();

    /**
     * Last focused grid position reported by the adapter, given back to it after each new item.
     */
    private int mFocusPosition;

    /**
     * The arguments go into static fields, so every instance shares the latest bundle and views.
     * Bundle.getInt returns 0 when "type" is absent, which selects the scan-everything mode.
     */
    public static VideoListFragment getNewInstance(Bundle bundle, TextView videoPath, TextView focussize, ProgressBar progressBar) {
        VideoListFragment fragment = new VideoListFragment();
        mBundle = bundle;
        mVideoPath = videoPath;
        mFocusSize = focussize;
        mProgressBar = progressBar;
        mType = mBundle.getInt("type");
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        mRecyclerView = view.findViewById(R.id.video_list_recycler_view);
        mTipsNoTextView = view.findViewById(R.id.fragment_video_no_video_tv);

        // The adapter must exist before getVideoData runs, because the scan setup calls adapter
        // methods right away.
        initAdapter();

        // Each mode needs different bundle keys: mode 0 needs the two serializable lists, mode 1
        // needs "path", and mode 2 also reads "ip" and "name".
        if (mType == 0) {//All：扫描全部存储和共享
            mStorageInfolist = (List<StorageInfo>) mBundle.getSerializable("StorageInfo");
            mListLite = (List<MainStartBean>) mBundle.getSerializable("MainStartBean");
        } else if (mType == 1) {//外存的某一个文件夹下的视频
            mPath = mBundle.getString("path");
        } else if (mType == 2) {//共享的某一文件夹下的视频
            mPath = mBundle.getString("path");
            ip = mBundle.getString("ip");
            name = mBundle.getString("name");
        }
        getVideoData();
        return view;
    }

    private void initAdapter() {
        GridLayoutManager laymanger = new GridLayoutManager(getActivity(), 5);
        mRecyclerView.setLayoutManager(laymanger);
        adapter = new VideoListAdapter(getActivity(), mList, mVideoPath,mFocusSize,0);
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListViewListener() {

            @Override
            public void onItemClick(LocalVideoInfo obj) {
                Intent intent = new Intent(getActivity(), VideoLocalDetialActivity.class);
                intent.putExtra("videoname", obj);
                startActivity(intent);
            }
        });
        // Up and down focus edges are passed on only when mListener is set. The position is kept
        // so that restorePos can put focus back after each refresh.
        adapter.setOnItemFocusChangeListener(new VideoListAdapter.onFocusChangeListener() {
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
            public void onItemPositionFocusChange(int postion) {
                mFocusPosition = postion;
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Without a change animation, the full refresh after every found video redraws items
        // without animating each change.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL));
        adapter.setmPos(0);
        mRecyclerView.setAdapter(adapter);
    }

    //开启子线程扫描相应存储介质下的视频，结果通过Handler交给Adapter展示
    private void getVideoData() {
        // Shown before any scan starts; mHandler hides it once the expected finish messages have
        // arrived.
        mProgressBar.setVisibility(View.VISIBLE);
        if (mType == -1) {

        } else if (mType == 0) {//All：扫描所有外存和共享路径
            if (mStorageInfolist.size() > 0) {
                for (int i = 0; i < mStorageInfolist.size(); i++) {
                    // Drops the entry for the primary external storage so only the other volumes
                    // are scanned. The finish count later uses the list size after this removal;
                    // for example, 3 entries including the primary one leave 2 local scans.
                    if (mStorageInfolist.get(i).path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        mStorageInfolist.remove(i);
                    }
                }
                for (int i = 0; i < mStorageInfolist.size(); i++) {
                    scanLocalThread(mStorageInfolist.get(i).path);
                }
            }
            // Each share path gets its own thread, so in mode 0 the total expected finishes is the
            // local count plus the share count.
            if (mListLite.size() > 0) {
                for (int i = 0; i < mListLite.size(); i++) {
                    scanSmbThread(mListLite.get(i).path);
                }
            }
        } else if (mType == 1 || mType == 2) {//某一个外存或共享路径
            if (mType == 1) {
                scanLocalThread(mPath);
            } else if (mType == 2) {
                scanSmbThread(mPath);
            }
        }
    }

    //刷新显示视频（分已下载和未下载）
    public void refreshAsType(int type) {
        // Resetting count lets the progress bar hide again when the new round of scans finishes.
        if (mType == 0) {
            count = 0;
        }
        mVideoType = type;
        getVideoData();
    }

    // 清除最后一个position
    public void setLastPosition() {
        adapter.setLastPos(0);
    }

    //本地文件路径扫描
    private void scanLocalThread(String path) {
        // Running local scans are interrupted, but their entries stay in the list.
        for (int i = 0; i < mListFileThread.size(); i++) {
            if (mListFileThread.get(i).isAlive()) mListFileThread.get(i).interrupt();
        }

        adapter.setFinish(false);           //各种情况重新扫描时，恢复为“未完成”状态
        // Results already shown are discarded, and the counter resets to "0/0".
        mList.clear();
        adapter.setmPos(0);                 //恢复选中位置
        adapter.notifyDataSetChanged();
        mFocusSize.setText("0/" + mList.size());
        ScanFileThread scanFileThread = new ScanFileThread(mHandler, new File(path), mVideoType);
        mListFileThread.add(scanFileThread);
        scanFileThread.start();
    }

    //SMB路径扫描
    private void scanSmbThread(String path) {
        for (int i = 0; i < mListSmbFileThread.size(); i++) {
            if (mListSmbFileThread.get(i).isAlive()) mListSmbFileThread.get(i).interrupt();
        }
        // Only mode 2 clears the list here, so in mode 0 SMB results are appended to whatever the
        // local scans added.
        if (mType == 2) {
            adapter.setFinish(false);
            mList.clear();
            adapter.setmPos(0);
            adapter.notifyDataSetChanged();
            mFocusSize.setText("0/" + mList.size());
        }

        ScanSmbFileThread scanSmbFileThread = null;
        // A malformed SMB path prints a stack trace and starts no thread for that path.
        try {
            scanSmbFileThread = new ScanSmbFileThread(mHandler, new SmbFile(path), mVideoType);
            mListSmbFileThread.add(scanSmbFileThread);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (scanSmbFileThread != null) {
            scanSmbFileThread.start();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so scan
     * results touch the views on that thread rather than on the scan threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LocalVideoInfo localVideoInfo = (LocalVideoInfo) msg.obj;
                    mList.add(localVideoInfo);
                    mFocusSize.setText("0/" + mList.size());
                    adapter.setData(mList);
                    // Appending an item and refreshing the whole list would otherwise lose the
                    // focused position, so the saved position is restored before notifying.
                    adapter.restorePos(mFocusPosition);
                    adapter.notifyDataSetChanged();
                    break;
                case -1:            //扫描结束
                    // Modes 1 and 2 start a single scan, so their first finish message hides the
                    // progress bar.
                    if (mType == 1 || mType == 2) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else if (mType == 0) {
                        count += 1;
                        // Example: 2 local volumes and 1 share need count to reach 3 before the
                        // bar hides.
                        if (mStorageInfolist != null && mListLite != null && count == (mStorageInfolist.size() + mListLite.size())) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (mList.size() == 0) {//没有搜索到视频
                        mTipsNoTextView.setVisibility(View.VISIBLE);
                    } else {
                        mTipsNoTextView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every scan thread still alive is interrupted, so none keeps posting to mHandler after
        // the fragment is gone.
        if (mListFileThread.size() > 0) {
            for (int i = 0; i < mListFileThread.size(); i++) {
                if (mListFileThread.get(i).isAlive()) {
                    try {
                        mListFileThread.get(i).interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        if (mListSmbFileThread.size() > 0) {
            for (int i = 0; i < mListSmbFileThread.size(); i++) {
                if (mListSmbFileThread.get(i).isAlive()) {
                    try {
                        mListSmbFileThread.get(i).interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
