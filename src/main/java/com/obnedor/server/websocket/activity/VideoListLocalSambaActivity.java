/*
 * Lists video files found by background scans of local storage and SMB shares in a five-column
 * grid, beside a list of eleven category filters, and is driven by D-pad keys. onCreate reads the
 * scan mode from the intent extras and starts one ScanFileThread or ScanSmbFileThread per root.
 * Each thread is given mHandler, whose messages add found videos to mList on the main thread and
 * hide the progress bar once the scans report done. Choosing a category clears the list,
 * interrupts running scans and rescans with the new filter. The Menu key drives a mode kept in
 * isSeletedPattern through DeleteVideoDialog and AffirmDeleteDialog, and confirmed deletes go
 * through deleteFile, which also removes sidecar files and database records.
 */
package com.obnedor.server.websocket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.multithreaddownload.DownloadManager;
import com.obnedor.server.R;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.bean.VideoType;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.VideoListAdapter;
import com.obnedor.server.websocket.adapter.VideoTypeAdapter;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.dialog.AffirmDeleteDialog;
import com.obnedor.server.websocket.dialog.DeleteVideoDialog;
import com.obnedor.server.websocket.util.ProInitConfig;
import com.obnedor.server.websocket.util.ScanFileThread;
import com.obnedor.server.websocket.util.ScanSmbFileThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListLocalSambaActivity extends BaseActivity {

    /**
     * The left list holds the categories and the right grid holds the videos; onKeyDown moves
     * focus between them.
     */
    public RecyclerView mTypeRecycleView, mVideoRecyclerView;
    private TextView mPathTextView, mFocusTextView, mVideoDeleteSeleted, mNoVideoTextView;
    private ProgressBar mProgressBar;
    private VideoTypeAdapter mTypeAdapter;
    private VideoListAdapter mLocalVideoAdapter;
    /**
     * Backing list for the grid, passed to VideoListAdapter in initAdapter and handed over again
     * through setData after each change; it is only touched from mHandler and the key and dialog
     * callbacks, all on the main thread.
     */
    private List<LocalVideoInfo> mList = new ArrayList<>();
    private List<LocalVideoInfo> mListSeleted = new ArrayList<>();
    private DeleteVideoDialog deleteVideoDialog;
    /**
     * Reused by the handler and by deleteFile each time an info.txt is read; each read replaces
     * the previous stream.
     */
    private FileInputStream fileInputStream;
    /**
     * count tallies done messages (what -1) in mode 0; mVideoType is the category chosen in the
     * left list and is passed to each new scan thread as its filter.
     */
    private int count = 0,mVideoType = 0;
    private List<MainStartBean> mListLite;
    private List<StorageInfo> mStorageInfolist;
    private View mScrollBar;
    /**
     * mType, mPath and mBundle are static, so every instance of this activity shares them and each
     * onCreate overwrites them. mType 0 scans all storages and shares, 1 scans one local path and
     * 2 scans one SMB path; getVideoData does nothing for -1.
     */
    private static int mType;
    private static String mPath;
    private static Bundle mBundle;
    /**
     * Every scan thread started is kept here so refreshAsType and the Back key can interrupt the
     * ones still alive.
     */
    private List<Thread> mListFileThread = new ArrayList<>();
    private List<Thread> mListSmbFileThread = new ArrayList<>();
    private AffirmDeleteDialog affirmDeleteDialog,affirmDeleteDialogPattern;
    /**
     * mFocusPosition is the grid position last reported by the adapter, -1 until the first video
     * arrives; mSizeSelected is the count shown in the selection label.
     */
    private int mFocusPosition = -1,mSizeSelected;
    /**
     * 0 is normal mode, where a click opens details; 1 means Menu was pressed and actions apply to
     * the focused item; 2 is multi-select, where actions apply to every item whose status flag is
     * set.
     */
    private int isSeletedPattern = 0;
    private String ip,name;
    private RelativeLayout tip_layout;
    VideoType videoType;

    /**
     * Created on the main thread along with the activity, so results sent here by scan threads are
     * applied on the main thread. what 0 carries one found LocalVideoInfo; what -1 is counted as
     * one scan finishing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LocalVideoInfo localVideoInfo = (LocalVideoInfo) msg.obj;
                    //有info.txt时根据视频状态判断是否显示，没有info.txt直接显示
                    File fileVideo = new File(localVideoInfo.path);
                    // info.txt is looked up in the video's own folder; for example
                    // /mnt/usb/Film/a.mkv is checked against /mnt/usb/Film/info.txt.
                    File fileInfo = new File(fileVideo.getParent() + "/info.txt");
                    if (fileInfo.isFile() && fileInfo.exists()) {
                        try {
                            fileInputStream = new FileInputStream(fileInfo);
                            if (fileInfo != null) {
                                //判断视频是否失效
                                byte[] buf = new byte[4096];
                                int len = 0;
                                String result = "";
                                while ((len = fileInputStream.read(buf)) != -1) {
                                    result = new String(buf, 0, len);
                                }
                                // The text must be a JSON object with a videoid field. A read
                                // error, bad JSON or database error is only printed, and the video
                                // is then left out of the list.
                                JSONObject js = new JSONObject(result);
                                String videoid = js.getString("videoid");
                                VideoInfo videoInfo = VideoDao.getInstance().queryForUniqueEQ("videoid", videoid);
                                // With an info.txt present, the video is listed only when a
                                // database record with that videoid exists and its state is
                                // anything other than "active"; a missing record also leaves it
                                // out.
                                if (videoInfo != null && !videoInfo.state.equals("active")) {
                                    mList.add(localVideoInfo);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mList.add(localVideoInfo);
                    }
                    // The first video moves the counter from -1 to 0. The label reads
                    // position/total, so it shows 0/3 after three videos arrive before any focus
                    // change.
                    if (mFocusPosition < 0) {
                        mFocusPosition = 0;
                        mFocusTextView.setText(mFocusPosition + "/" + mList.size());
                    } else {
                        mFocusTextView.setText(mFocusPosition + "/" + mList.size());
                    }
                    if (mScrollBar.getVisibility() == View.INVISIBLE) {
                        mScrollBar.setVisibility(View.VISIBLE);
                    }
                    // setData, restorePos and notify run for each found video, so the grid grows
                    // as results arrive and keeps the focused position.
                    mLocalVideoAdapter.setData(mList);
                    mLocalVideoAdapter.restorePos(mFocusPosition);
                    mLocalVideoAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    //判断扫描视频文件是否完毕
                    if (mType == 1 || mType == 2) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else if (mType == 0) {
                        count++;
                        if (mStorageInfolist != null && mListLite != null && count == (mStorageInfolist.size() + mListLite.size())) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    //显示暂无数据
                    if (mList.size() == 0) {
                        mNoVideoTextView.setVisibility(View.VISIBLE);
                    } else {
                        mNoVideoTextView.setVisibility(View.INVISIBLE);
                    }
                    // With 10 or fewer items, both the custom scroll bar and the grid's own bar
                    // are hidden; with 11 or more, both are shown.
                    if (mList.size() < 11) {
                        mScrollBar.setVisibility(View.INVISIBLE);
                        mVideoRecyclerView.setVerticalScrollBarEnabled(false);
                    } else {
                        mScrollBar.setVisibility(View.VISIBLE);
                        mVideoRecyclerView.setVerticalScrollBarEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_local_samba);
        initView();
        initAdapter();
        // Expects extras with an int type. Mode 0 also needs the StorageInfo and MainStartBean
        // lists, modes 1 and 2 need a path, and mode 2 also needs ip and name.
        mBundle = getIntent().getExtras();
        mType = mBundle.getInt("type");
        if (mType == 0) {
            mStorageInfolist = (List<StorageInfo>) mBundle.getSerializable("StorageInfo");
            mListLite = (List<MainStartBean>) mBundle.getSerializable("MainStartBean");
        } else if (mType == 1) {
            mPath = mBundle.getString("path");
        } else if (mType == 2) {
            mPath = mBundle.getString("path");
            ip = mBundle.getString("ip");
            name = mBundle.getString("name");
        }
        // Views and adapters must exist before scanning starts, because results come back through
        // mHandler into mLocalVideoAdapter.
        getVideoData();
    }

    private void initView() {
        mTypeRecycleView = (RecyclerView) findViewById(R.id.left_video_navigation_layout_recyclerview);
        mVideoRecyclerView = (RecyclerView) findViewById(R.id.right_video_navigation_layout_recyclerview);
        mPathTextView = (TextView) findViewById(R.id.video_videoPath);
        mFocusTextView = (TextView) findViewById(R.id.video_focusSize);
        mNoVideoTextView = (TextView) findViewById(R.id.video_no_video_tv);
        mVideoDeleteSeleted = (TextView) findViewById(R.id.video_delete_seleted);
        mProgressBar = (ProgressBar) findViewById(R.id.video_mProgressBar);
        mScrollBar = findViewById(R.id.scroll_bar);
    }

    private void initAdapter() {
        RecyclerView.LayoutManager typeLaymanger = new LinearLayoutManager(this);
        mTypeRecycleView.setLayoutManager(typeLaymanger);
        // Clicking a category restarts the scan with that category's type value as the filter.
        mTypeAdapter = new VideoTypeAdapter(this, getTypeData());
        mTypeAdapter.setOnItemClickListener(new VideoTypeAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(VideoType obj) {
                refreshAsType(obj.type);
            }
        });
        mTypeRecycleView.setHasFixedSize(true);
        mTypeRecycleView.setSelected(true);
        RecyclerView.ItemAnimator animator_type = new DefaultItemAnimator();
        // A change duration of zero makes each notifyDataSetChanged redraw items at once instead
        // of cross-fading them.
        animator_type.setChangeDuration(0);
        mTypeRecycleView.setItemAnimator(animator_type);
        mTypeRecycleView.addItemDecoration(new DividerItemDecoration(this, 1));
        // Position 0 is the first category (type 0), which matches the initial mVideoType of 0.
        mTypeAdapter.setmPos(0);
        mTypeRecycleView.setAdapter(mTypeAdapter);

        // The grid has five columns per row; onKeyDown relies on this count when it tests tag % 5
        // to find the left edge.
        RecyclerView.LayoutManager laymanger = new GridLayoutManager(this, 5);
        mVideoRecyclerView.setLayoutManager(laymanger);
        mLocalVideoAdapter = new VideoListAdapter(this, mList, mPathTextView, mFocusTextView, isSeletedPattern);
        mLocalVideoAdapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(LocalVideoInfo obj) {
                // In normal mode a click opens the detail screen for the clicked video. In modes 1
                // and 2 it recounts the items whose status flag is set and shows that total in the
                // selection label.
                if (isSeletedPattern == 0) {
                    Intent intent = new Intent(VideoListLocalSambaActivity.this, VideoLocalDetialActivity.class);
                    intent.putExtra("videoname", obj);
                    startActivity(intent);
                } else {
                    mSizeSelected = 0;
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).status) {
                            mSizeSelected++;
                        }
                    }
                    mVideoDeleteSeleted.setText("已选中" + mSizeSelected + "项");
                }
            }
        });
        mLocalVideoAdapter.setOnItemFocusChangeListener(new VideoListAdapter.onFocusChangeListener() {
            @Override
            public void onItemUpFocusChange(boolean hasFocus) {

            }

            @Override
            public void onItemDownFocusChange(boolean hasFocus) {

            }

            @Override
            public void onItemPositionFocusChange(int postion) {
                // Keeps mFocusPosition in step with the grid, so the counter and the positions
                // restored after refreshes use the last focused item.
                mFocusPosition = postion;
            }
        });

        mVideoRecyclerView.setHasFixedSize(true);
        mVideoRecyclerView.setSelected(true);
        RecyclerView.ItemAnimator animator_video = new DefaultItemAnimator();
        animator_video.setChangeDuration(0);
        mVideoRecyclerView.setItemAnimator(animator_video);
        mVideoRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mVideoRecyclerView.setAdapter(mLocalVideoAdapter);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当光标在右边时候点击左方向键 让它失去光标，左边获取光标
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The focused item's tag is its list position. Positions 0, 5, 10 and so on sit in the
            // first column, so Left hands focus to the category list only from there. Elsewhere
            // false is returned so default handling moves focus within the grid.
            if (mVideoRecyclerView.getFocusedChild() != null && (Integer) mVideoRecyclerView.getFocusedChild().getTag() % 5 == 0) {
                mVideoRecyclerView.clearFocus();
                mTypeAdapter.restorePos();
                mTypeAdapter.notifyDataSetChanged();
            } else if (mVideoRecyclerView.getFocusedChild() != null) {
                return false;
            }
            //当光标在左边时候点击右方向键 让它失去光标，右边获取光标
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right from the category list jumps into the grid only when it has videos; with an
            // empty list, false is returned and focus is left to default handling.
            if (mTypeRecycleView.getFocusedChild() != null && mList.size() > 0) {
                mTypeRecycleView.clearFocus();
                mLocalVideoAdapter.restorePos();
                mLocalVideoAdapter.notifyDataSetChanged();
                ALog.d("KEYCODE_DPAD_RIGHT==点击右键");
            } else if (mTypeRecycleView.getFocusedChild() != null && mList.size() == 0) {
                return false;
            } else if (mVideoRecyclerView.getFocusedChild() != null) {
                return false;
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // Menu enters mode 1 from normal mode and keeps mode 1; mode 2 is left as it is, so an
            // open multi-select is not lost.
            if (isSeletedPattern == 0 || isSeletedPattern == 1) {
                isSeletedPattern = 1;
                mLocalVideoAdapter.setmIsSeletedPattern(isSeletedPattern);
                mLocalVideoAdapter.setmPos(mFocusPosition);
                mLocalVideoAdapter.notifyDataSetChanged();
            }
            //当光标获得焦点的时候弹出弹出dialog选择框
            if (mVideoRecyclerView.getFocusedChild() != null) {
                // The dialog and its listeners are built once and reused; later Menu presses only
                // show it.
                if (deleteVideoDialog == null) {
                    deleteVideoDialog = new DeleteVideoDialog(VideoListLocalSambaActivity.this);
                    deleteVideoDialog.setOnDeleteVideoLisenter(new DeleteVideoDialog.OnDeleteVideo() {
                        //显示确认对话框是否要删除
                        @Override
                        public void onDeleteVideo() {
                            if (affirmDeleteDialog == null) {
                                affirmDeleteDialog = new AffirmDeleteDialog(VideoListLocalSambaActivity.this);
                                onDeleteVideoSetTitle();
                                onAffirmDialog();
                            } else {
                                onDeleteVideoSetTitle();
                                affirmDeleteDialog.show();
                            }
                        }

                        @Override
                        public void onSeletedVideo() {
                            // The select button toggles multi-select: from mode 1 it enters mode
                            // 2, and from any other mode it returns to 0 and clears every status
                            // flag. The button label then follows the new mode, and cancelling the
                            // dialog runs the cancel listener below.
                            ALog.d("onSeletedVideo==" + isSeletedPattern);
                            //如果已经进入多选模式就直接不退出
                            if (isSeletedPattern == 1) {
                                isSeletedPattern = 2;
                            } else {
                                isSeletedPattern = 0;
                                //退出多选模式的时候清楚状态恢复初始状态
                                for (int i = 0; i < mList.size(); i++) {
                                    if (mList.get(i).status) {
                                        mList.get(i).status = false;
                                    }
                                }
                                mLocalVideoAdapter.setData(mList);
                                mVideoDeleteSeleted.setText("");
                            }
                            if (isSeletedPattern == 2) {
                                deleteVideoDialog.setButtonText(true);
                            } else {
                                deleteVideoDialog.setButtonText(false);
                            }
                            deleteVideoDialog.cancel();
                        }
                    });

                    deleteVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //在删除视频Dialog中点击dis如果是退出多选模式，就恢复到多选模式，相反如果在多选模式下取消恢复初始位置
                            ALog.d("deleteVideoDialog--setOnDismissListener" + isSeletedPattern);
                            if (isSeletedPattern == 2) {
                                mLocalVideoAdapter.setmPos(mFocusPosition);
                                mLocalVideoAdapter.setmIsSeletedPattern(isSeletedPattern);
                                mLocalVideoAdapter.notifyDataSetChanged();
                                ALog.d("deleteVideoDialog--setOnDismissListener--isSeletedPattern = 2");
                            } else if (isSeletedPattern == 1) {
                                //当是多选模式点击删除按钮时，弹出确认对话框，在确认对话框取消的时候恢复到原来的模式
                                if (affirmDeleteDialog != null) {
                                    // The delete button opens affirmDeleteDialog while this dialog
                                    // closes. If that dialog is showing, mode 1 is kept so the
                                    // confirmed delete still targets the focused item; otherwise
                                    // mode returns to 0.
                                    if (affirmDeleteDialog.isShowing()) {
                                        isSeletedPattern = 1;
                                        ALog.d("deleteVideoDialog--setOnDismissListener--isSeletedPattern = 1");
                                    } else {
                                        isSeletedPattern = 0;
                                        ALog.d("deleteVideoDialog--setOnDismissListener--isSeletedPattern = 0");
                                    }
                                } else {
                                    isSeletedPattern = 0;
                                }
                                mLocalVideoAdapter.setmIsSeletedPattern(isSeletedPattern);
                                mLocalVideoAdapter.setmPos(mFocusPosition);
                                mLocalVideoAdapter.notifyDataSetChanged();
                            } else if (isSeletedPattern == 0) {
                                mLocalVideoAdapter.setmIsSeletedPattern(isSeletedPattern);
                                mLocalVideoAdapter.setmPos(mFocusPosition);
                                mLocalVideoAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    deleteVideoDialog.show();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键时 关闭所有线程 如果是在多选模式 就恢复位置
            if (deleteVideoDialog != null && deleteVideoDialog.isShowing()) {
                deleteVideoDialog.cancel();
                ALog.d("keyCode == event.KEYCODE_BACK");
            }
            // Back unwinds one level: mode 1 drops to normal, mode 2 asks before leaving
            // multi-select, and only in normal mode are running scans interrupted and the activity
            // finished.
            if (isSeletedPattern == 1) {
                isSeletedPattern = 0;
                mLocalVideoAdapter.setmIsSeletedPattern(isSeletedPattern);
                mLocalVideoAdapter.setmPos(mFocusPosition);
                mLocalVideoAdapter.notifyDataSetChanged();
            } else if (isSeletedPattern == 2) {
                // A new confirmation dialog is built on each Back press in mode 2.
                // deleteVideoDialog is non-null here, because mode 2 is only entered from its
                // select button. Confirming clears every status flag and returns to normal mode.
                affirmDeleteDialogPattern = new AffirmDeleteDialog(VideoListLocalSambaActivity.this);
                affirmDeleteDialogPattern.setTv_title("您确定要退出多选吗？");
                affirmDeleteDialogPattern.setDeleteValues(1);
                affirmDeleteDialogPattern.setOnDeleteVideoArrirmListener(new AffirmDeleteDialog.OnDeleteVideoArrirmListener() {
                    @Override
                    public void onDelete() {
                    }

                    @Override
                    public void onExitSeletededPattern() {
                        isSeletedPattern = 0;
                        //退出多选模式的时候清楚状态恢复初始状态
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).status) {
                                mList.get(i).status = false;
                            }
                        }
                        mVideoDeleteSeleted.setText("");
                        deleteVideoDialog.setButtonText(false);
                        mLocalVideoAdapter.setmIsSeletedPattern(isSeletedPattern);
                        mLocalVideoAdapter.setData(mList);
                        mLocalVideoAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (mListFileThread.size() > 0) {
                    for (int i = 0; i < mListFileThread.size(); i++) {
                        if (mListFileThread.get(i).isAlive()) {
                            mListFileThread.get(i).interrupt();
                        }
                    }
                }
                if (mListSmbFileThread.size() > 0) {
                    for (int i = 0; i < mListSmbFileThread.size(); i++) {
                        if (mListSmbFileThread.get(i).isAlive()) {
                            mListSmbFileThread.get(i).interrupt();
                        }
                    }
                }
                finish();
            }
        }
        return false;
    }

    /**
     * Picks the confirmation title by looking for a ".aria2" file beside the video, e.g.
     * a.mkv.aria2 next to a.mkv; finding one selects the unfinished-download warning. Mode 1
     * checks the focused item, so a grid item must hold focus because its tag is read as the list
     * index. Mode 2 checks the selected items and stops at the first one with such a file. In mode
     * 0 the title is left unchanged.
     */
    private void onDeleteVideoSetTitle() {
        //判断是否是多选模式
        boolean isAria2 = false;
        if (isSeletedPattern == 1) {
            //获取选中的路径
            int index = (int) mVideoRecyclerView.getFocusedChild().getTag();
            String fileVideo = mList.get(index).path;
            //查找是不是有aria2的文件 有就说明 没有下载完成
            String aria2 = fileVideo + ".aria2";
            File file = new File(aria2);
            if (file.exists()) {
                affirmDeleteDialog.setTv_title("影片还未下载完成，删除后需重新购买下载，是否删除？");
            } else {
                affirmDeleteDialog.setTv_title("您确认要删除已选择的电影吗？");
            }
        } else if (isSeletedPattern == 2) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).status) {
                    //获取选中的路径
                    String fileVideo = mList.get(i).path;
                    //查找是不是有aria2的文件 有就说明 没有下载完成
                    String aria2 = fileVideo + ".aria2";
                    File file = new File(aria2);
                    if (file.exists()) {
                        isAria2 = true;
                        break;
                    } else {
                        isAria2 = false;
                    }
                }
            }
            if (isAria2) {
                affirmDeleteDialog.setTv_title("影片还未下载完成，删除后需重新购买，是否删除？");
            } else {
                affirmDeleteDialog.setTv_title("您确认要删除已选择的电影吗？");
            }
        }
    }

    /**
     * Wires affirmDeleteDialog once, when it is first created. Confirming deletes, then always
     * resets to normal mode with focus position 0.
     */
    private void onAffirmDialog() {
        affirmDeleteDialog.setOnDeleteVideoArrirmListener(new AffirmDeleteDialog.OnDeleteVideoArrirmListener() {
            @Override
            public void onDelete() {
                boolean result;
                //则判断是单选模式下删除还是多选模式下删除
                if (isSeletedPattern == 1) {
                    int index = (int) mVideoRecyclerView.getFocusedChild().getTag();
                    ALog.d("onDelete==" + index);
                    // Paths containing smb or SMB are refused with a toast, so mode 1 only deletes
                    // local files.
                    if (mList.get(index).path.contains("smb") || mList.get(index).path.contains("SMB")) {
                        Toast.makeText(VideoListLocalSambaActivity.this, "共享内容无法删除", Toast.LENGTH_SHORT).show();
                    } else {
                        result = deleteFile(mList.get(index).path);
                        if (result) {
                            mList.remove(index);
                            mLocalVideoAdapter.setData(mList);
                            mLocalVideoAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(VideoListLocalSambaActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (isSeletedPattern == 2) {
                    // Removing at i shifts the next item into i, so i-- makes the loop look at it.
                    // With [A*, B*, C], A is removed at i=0, i becomes -1 then 0, and B is checked
                    // next. The first failed delete shows a toast and stops the loop, leaving
                    // later selections in place.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).status) {
                            result = deleteFile(mList.get(i).path);
                            if (!result) {

                                Toast.makeText(VideoListLocalSambaActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            mList.remove(mList.get(i));
                            mLocalVideoAdapter.setData(mList);
                            mLocalVideoAdapter.notifyDataSetChanged();
                            i--;
                        }
                    }
                }
                // Only mode 2 changed the dialog's button label, so only then is it restored.
                if (isSeletedPattern == 2) {
                    deleteVideoDialog.setButtonText(false);
                }
                mFocusPosition = 0;
                isSeletedPattern = 0;
                mLocalVideoAdapter.setmPos(mFocusPosition);
            }

            @Override
            public void onExitSeletededPattern() {

            }

        });

        // Cancelling the confirmation drops mode 1 to normal but keeps mode 2, so multi-select
        // survives a cancelled delete.
        affirmDeleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isSeletedPattern == 1) {
                    isSeletedPattern = 0;
                }
                mLocalVideoAdapter.setmIsSeletedPattern(isSeletedPattern);
                mLocalVideoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Overrides Context.deleteFile, so here the argument is a full path rather than a private file
     * name. Returns whether the video file itself was removed; failures in the later cleanup are
     * only printed.
     */
    @Override
    public boolean deleteFile(String filePath) {
        boolean result_delete = false;
        File file = new File(filePath);
        //拿到文件的上一级目录 将剩余文件删除
        File fileParent = new File(file.getParent());
        //判断视频是否失效
        File fileInfo = new File(file.getParent() + "/info.txt");
        ALog.d("fileInfo==" + fileInfo.getAbsolutePath());
        // With an info.txt in the folder, the JSON must hold both videoid and playlistid. If
        // either is missing, the JSONException is caught before anything is deleted and false is
        // returned. Without info.txt, only the file itself is deleted.
        if (fileInfo.isFile() && fileInfo.exists()) {
            try {
                fileInputStream = new FileInputStream(fileInfo);
                if (file != null) {
                    //读取info.txt
                    byte[] buf = new byte[4096];
                    int len = 0;
                    String result = "";
                    while ((len = fileInputStream.read(buf)) != -1) {
                        result = new String(buf, 0, len);
                    }
                    JSONObject js = new JSONObject(result);
                    String videoid = js.getString("videoid");
                    String playlistid = js.getString("playlistid");
                    VideoInfo videoInfo = VideoDao.getInstance().queryForUniqueEQ("videoid", videoid);
                    PlayInfo playInfo = PlayDao.getInstance().queryForUniqueEQ("playlistid", playlistid);
                    ALog.e("deleteFile=videoInfo=" + videoInfo);
                    ALog.e("deleteFile=playInfo=" + playInfo);
                    //删除文件
                    if (file.isFile() && file.exists()) {
                        result_delete = file.delete();
                    }
                    if (result_delete) {
                        //遍历文件夹中的剩余文件删除
                        if (fileParent.isDirectory()) {
                            File[] fileDelete = fileParent.listFiles();
                            for (int i = 0; i < fileDelete.length; i++) {
                                if (fileDelete[i].isFile()) {
                                    // Sidecar files in the same folder are removed too: every .txt
                                    // (including info.txt), .aria2, .srt and .nfo file, and any
                                    // path containing playpic or poster. Other files, such as
                                    // other videos, stay.
                                    if ((fileDelete[i].getAbsolutePath().endsWith(".txt")) ||
                                            (fileDelete[i].getAbsolutePath().endsWith(".aria2")) ||
                                            (fileDelete[i].getAbsolutePath().endsWith(".srt")) ||
                                            (fileDelete[i].getAbsolutePath().endsWith(".nfo")) ||
                                            fileDelete[i].getAbsolutePath().contains("playpic") ||
                                            fileDelete[i].getAbsolutePath().contains("poster")) {
                                        fileDelete[i].delete();
                                    }
                                }
                            }
                        }
                        //删除成功 删除后改变电影状态 选集状态
                        if (videoInfo != null) {
                            // Records are first marked invalid and saved, then deleted. The
                            // download task is removed under the video record's id, converted to a
                            // string.
                            videoInfo.state = "paused";
                            videoInfo.isvalid = 0;
                            VideoDao.getInstance().update(videoInfo);
                        }
                        if (playInfo != null) {
                            playInfo.isvalid = 0;
                            PlayDao.getInstance().update(playInfo);
                        }
                        if (playInfo != null) {
                            PlayDao.getInstance().delete(playInfo);
                        }
                        if (videoInfo != null) {
                            VideoDao.getInstance().delete(videoInfo);
                            //删除下载任务
                            DownloadManager.getInstance().delete(String.valueOf(videoInfo.id));
                        }
                        ProInitConfig.getDownloadVideoInfoToDB(VideoListLocalSambaActivity.this, true, true);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            result_delete = file.delete();
        }
        return result_delete;
    }


    /**
     * Starts scans for the current mode with the current category filter; results arrive later
     * through mHandler. Mode 0 needs mStorageInfolist and mListLite to be non-null.
     */
    private void getVideoData() {
        //初始化progressBar 开始动画
        mProgressBar.setVisibility(View.VISIBLE);
        mScrollBar.setVisibility(View.INVISIBLE);
        if (mType != -1) {
            if (mType == 0) {
                // The primary external storage entry is removed from the list in place, so it is
                // not scanned here and the handler's mode 0 total counts only the roots actually
                // scanned. Because the list itself is changed, later rescans find nothing to
                // remove.
                if (mStorageInfolist.size() > 0) {
                    for (int i = 0; i < mStorageInfolist.size(); i++) {
                        if (mStorageInfolist.get(i).path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            mStorageInfolist.remove(i);
                            break;
                        }
                    }
                    for (int i = 0; i < mStorageInfolist.size(); i++) {
                        scanLocalThread(mStorageInfolist.get(i).path);
                    }
                }
                if (mListLite.size() > 0) {
                    for (int i = 0; i < mListLite.size(); i++) {
                        scanSmbThread(mListLite.get(i).path);
                    }

                }
            } else if (mType == 1 || mType == 2) {
                if (mType == 1) {
                    scanLocalThread(mPath);
                } else if (mType == 2) {
                    scanSmbThread(mPath);
                }
            }
        }
    }

    /**
     * Resets the list, labels and focus before rescanning; in mode 0 count is reset so the
     * progress total starts over.
     */
    public void refreshAsType(int type) {
        //按类型清空列表并重新扫描
        if (mType == 0) {
            count = 0;
        }
        mNoVideoTextView.setVisibility(View.INVISIBLE);
        mVideoType = type;
        mLocalVideoAdapter.restorePos(-1);
        mList.clear();
        mPathTextView.setText("");
        mFocusPosition = 0;
        mFocusTextView.setText(0 + "/" + mList.size());
        mLocalVideoAdapter.notifyDataSetChanged();
        // Scans still running for the last type are interrupted before the new ones start; the
        // scans of one round run side by side.
        for (int i = 0; i < mListFileThread.size(); i++) {
            if (mListFileThread.get(i).isAlive()) {
                mListFileThread.get(i).interrupt();
            }
        }
        for (int i = 0; i < mListSmbFileThread.size(); i++) {
            if (mListSmbFileThread.get(i).isAlive()) {
                mListSmbFileThread.get(i).interrupt();
            }
        }
        getVideoData();
    }

    private void scanLocalThread(String path) {
        // The thread is kept in the list so a rescan or Back can interrupt it later.
        ScanFileThread scanFileThread = new ScanFileThread(mHandler, new File(path), mVideoType);
        mListFileThread.add(scanFileThread);
        scanFileThread.start();
    }

    /**
     * SmbFile parses the path as an smb URL; for a malformed one the error is printed and no
     * thread is started or tracked.
     */
    private void scanSmbThread(String path) {
        ScanSmbFileThread scanSmbFileThread = null;
        try {
            scanSmbFileThread = new ScanSmbFileThread(mHandler, new SmbFile(path), mVideoType);
            mListSmbFileThread.add(scanSmbFileThread);
            scanSmbFileThread.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the eleven left-hand categories with type values 0 to 10; refreshAsType passes the
     * type on as the scan filter, and the names are the shown labels. videoType is reused as a
     * cursor, but each entry is a fresh object.
     */
    private List<VideoType> getTypeData() {
        List<VideoType> list = new ArrayList<>();
        //添加集合
        videoType = new VideoType();
        videoType.type = 0;
        videoType.name = "全部";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 1;
        videoType.name = "4K电影";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 2;
        videoType.name = "3D电影";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 3;
        videoType.name = "动作";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 4;
        videoType.name = "喜剧";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 5;
        videoType.name = "爱情";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 6;
        videoType.name = "科幻";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 7;
        videoType.name = "战争";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 8;
        videoType.name = "惊悚";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 9;
        videoType.name = "武侠";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 10;
        videoType.name = "其他";
        list.add(videoType);
        return list;
    }
}
