/*
 * A timer task that starts or resumes at most one video download from the video table. Each run
 * first passes the network gate, then re-submits rows still marked active whose download is not
 * running. If the download manager then reports no active task, it picks the first valid waiting
 * row, checks its storage folder and free space, and hands it to MyFileDownloaderManager. Rows
 * that cannot start are written back as error with a reason, and SQL failures are only printed.
 */
package com.obnedor.server.download.task;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadManager;
import com.rd.tools.RDTools;
import com.obnedor.server.App;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.controller.ResponseData;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.download.DownloadWrapper;
import com.obnedor.server.download.listener.BaseDownloadListener;
import com.obnedor.server.download.listener.ListenerFactory;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Network;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.websocket.util.HimdiaStorageUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.tool.ZidooNetTool;

public class DownloadTask extends BaseTask {

    /**
     * Cap on concurrent downloads; canNewTask compares the manager's active count against it, so
     * with 1 a new task starts only when none is active.
     */
    private final static int MAX_DOWNLOAD_TASK = 1;

    private static final String TAG = DownloadTask.class.getSimpleName();

    private boolean isExist;

    private VideoDao mVideoDao = VideoDao.getInstance();

    @Override
    public void run() {
        if (!canRunTask()) {
            return;
        }

        ALog.d("数据库发生变化,检测下载任务~~~~");
        Network.checkToken();
        // 获取新任务
        if (canNewTask()) {
            VideoInfo task = null;
            String state;
            //查询全部得到准备下载的集合
            try {
                // Every row is loaded once, and both passes below iterate this same snapshot, so a
                // row whose state retryDownload changed in memory (for example to waiting) is seen
                // with its new state in the second pass.
                List<VideoInfo> videoInfos = mVideoDao.queryForAll();
                for (VideoInfo videoInfo : videoInfos) {
                    if (1 == videoInfo.isvalid) {       // 若isvalid=1有效，则可以下载
                        ALog.d("数据库查询结果：" + videoInfo);
                        state = videoInfo.state;
                        // 重启恢复下载
                        if ("active".equals(state)) {
                            //此方法,可以向剩余的任务 交给download 处理
                            retryDownload(videoInfo);
                        }
                    }
                }
                //重新尝试下载后,再次查询
                if (canNewTask()) {
                    // Re-checked after the retries because a resumed download may now fill the
                    // single slot; the loop takes only the first valid waiting row in query order.
                    for (VideoInfo videoInfo : videoInfos) {
                        if (1 == videoInfo.isvalid) {       // 若isvalid=1有效，则可以下载
                            state = videoInfo.state;
                            if ("waiting".equals(state)) {
                                task = videoInfo;
                                ALog.d("准备下载:" + task);
                                break;
                            }
                        }
                    }

                    if (task != null) {
                        ALog.d("准备下载1:" + task);
                        // Only the in-memory state changes here; on the error paths the row is
                        // written back below, and on the start paths the task and the DAO are both
                        // passed to downVideo.
                        task.state = "active";
                        File videoFolder = StorageUtil.getVideoFolder(task.playlistid, task.id);
                        // Without a storage folder the row is persisted as error with NO_STORAGE,
                        // and the run ends without trying other waiting rows.
                        if (videoFolder == null) {
                            //更改数据库
                            task.state = "error";
                            task.errorreason = ResponseData.NO_STORAGE;
                            mVideoDao.update(task);
                            return;
                        }

                        // Stays 0 when the storage preference is unset on the two device models
                        // below, so a fresh download then fails the space check for any
                        // non-negative filesize.
                        long freeSpace = 0l;
                        // The two device models read free space from the preferred storage path;
                        // every other device measures the parent of the video folder.
                        if (ZidooNetTool.getModel().equals("ZIDOO_X9S")) {
                            final String diskPath = App.SHAR_PREF.getString("pref_video_storage", null);
                            if (diskPath != null) {
                                freeSpace = HimdiaStorageUtil.getAvailableSize(diskPath);
                                ALog.d("ZIDOO_X9S_freeSpace==" + freeSpace);
                            } else {
                                ALog.e("没有默认下载目录");
                            }
                        } else if (RDTools.getDeviceMode().equals("HDEngine")) {
                            final String diskPath = App.SHAR_PREF.getString("pref_video_storage", null);
                            if (diskPath != null) {
                                freeSpace = StorageUtil.getAvailableSizeWithOutDeal(diskPath);
                                ALog.d("HDEngine_freeSpace==" + freeSpace);
                            } else {
                                ALog.e("没有默认下载目录");
                            }
                        } else {
                            freeSpace = HimdiaStorageUtil.getAvailableSize(videoFolder.getParent());
                        }

                        //判断有效空间是否足够

                        ALog.d("videoFolder:::" + videoFolder.getAbsolutePath());
                        ALog.d("freeSpace:::" + freeSpace);

                        // Marker path ending in .aria2: for an m3u8 task it is DOWN_M3U8_NAME plus
                        // .aria2, otherwise name.filetype.aria2, e.g. name clip and filetype mkv
                        // give clip.mkv.aria2.
                        File file = new File(videoFolder, ("m3u8".equalsIgnoreCase(task.filetype) ? DownloadWrapper.DOWN_M3U8_NAME : task.name + "." + task.filetype) + ".aria2");

                        ALog.d("filePath：" + file.getAbsolutePath());
                        String filePath = file.getAbsolutePath();
                        // 当前文件已经存在
                        if (exists(filePath)) {
                            ALog.d("file：exists");
                            ALog.d("准备下载srt2:" + task.srt);
                            // 下载字幕文件
                            if (task.srt != null && !task.srt.equalsIgnoreCase("") && !task.srt.equalsIgnoreCase("null")) {
                                MyFileDownloaderManager.getInstance().downSingleTask(task.srt, videoFolder, task.name);
                            }
                            ALog.d("开始下载-断点续传：" + task);
                            MyFileDownloaderManager.getInstance().downVideo(videoFolder, mVideoDao, task);
                            return;
                        } else {
                            ALog.d("disk_freeSpace==" + freeSpace);
                            ALog.d("disk_filesize==" + task.filesize);
                            // Strict comparison, so when free space equals filesize the task is
                            // rejected as NO_ENOUGH_SPACE.
                            if (freeSpace > task.filesize) {

                                ALog.d("准备下载srt2:" + task.srt);
                                if (task.srt != null && !task.srt.equalsIgnoreCase("") && !task.srt.equalsIgnoreCase("null")) {
                                    MyFileDownloaderManager.getInstance().downSingleTask(task.srt, videoFolder, task.name);
                                }
                                ALog.d("开始下载" + task);
                                MyFileDownloaderManager.getInstance().downVideo(videoFolder, mVideoDao, task);
                            } else {
                                ALog.d("存储空间不足无法下载：" + task);
                                task.state = "error";
                                task.errorreason = ResponseData.NO_ENOUGH_SPACE;
                                mVideoDao.update(task);
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                // An SQL error ends the run with only a stack trace; rows already changed by
                // retryDownload keep those changes.
                e.printStackTrace();
            }
        }
    }

    //过滤正在下载的任务. 检测数据库.
    //方式 list到内存. 遍历task. 找出需要检测下载的
    private boolean hasTaskRunning() {
        boolean result = true;
        int downloadingNum = 0;
        String state;
        try {
            List<VideoInfo> datas = mVideoDao.queryForAll();
            for (VideoInfo data : datas) {
                state = data.state;
                if ("active".equals(state)) {
                    downloadingNum++;
                    retryDownload(data);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ALog.d("下载任务数..." + downloadingNum);
        result = downloadingNum >= MAX_DOWNLOAD_TASK;
        return result;
    }

    /**
     * True only while MyFileDownloaderManager reports fewer active tasks than MAX_DOWNLOAD_TASK,
     * which with the cap of 1 means none.
     */
    private boolean canNewTask() {
        return MAX_DOWNLOAD_TASK > MyFileDownloaderManager.getInstance().getActivityTask();
    }

    /**
     * Re-submits a row whose download is not running in DownloadManager, looked up by the row id
     * as a string, and returns whether it was already running. If the canRunTask gate fails, the
     * row is persisted as waiting instead, so the waiting pass can pick it up later.
     */
    private boolean retryDownload(VideoInfo task) {
        ALog.e("重启恢复下载--task" + task.toString());
        boolean status = DownloadManager.getInstance().isRunning(String.valueOf(task.id));
        if (status) {
            ALog.d("没有未下载完的任务或任务数已满");
        } else {
            ALog.d("有未下载完的任务");
            if (canRunTask()) {
                BaseDownloadListener downloadListener = null;
                String fileName = "";
                // ts and unknown types share the MP4 listener. An m3u8 playlist
                // is saved as down.m3u8, as downVideo saves it.
                if ("mp4".equalsIgnoreCase(task.filetype)) {
                    downloadListener = ListenerFactory.createListener(ListenerFactory.MP4);
                    fileName = task.name + ".mp4";
                } else if ("mkv".equalsIgnoreCase(task.filetype)) {
                    downloadListener = ListenerFactory.createListener(ListenerFactory.MKV);
                    fileName = task.name + ".mkv";
                } else if ("m3u8".equalsIgnoreCase(task.filetype)) {
                    downloadListener = ListenerFactory.createListener(ListenerFactory.M3U8);
                    fileName = DownloadWrapper.DOWN_M3U8_NAME;
                } else if ("iso".equalsIgnoreCase(task.filetype)) {
                    downloadListener = ListenerFactory.createListener(ListenerFactory.ISO);
                    fileName = task.name + ".iso";
                } else if ("ts".equalsIgnoreCase(task.filetype)) {
                    downloadListener = ListenerFactory.createListener(ListenerFactory.MP4);
                    fileName = task.name + "." + task.filetype;
                } else {
                    downloadListener = ListenerFactory.createListener(ListenerFactory.MP4);
                    fileName = task.name + "." + task.filetype;
                }

                // Nothing is submitted when the row has an empty file value or no listener was
                // created, and the row is then left unchanged.
                if (!TextUtils.isEmpty(task.file) && downloadListener != null) {
                    downloadListener.setTag(task.id);
                    File videoFolder = StorageUtil.getVideoFolder(task.playlistid, task.id);
                    if (videoFolder == null) {
                        //更改数据库
                        task.errorreason = ResponseData.NO_STORAGE;
                        task.state = "error";
                        try {
                            mVideoDao.update(task);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Submits with the file name chosen above, e.g. filetype m3u8 gives
                        // DOWN_M3U8_NAME, and name clip with filetype mkv gives clip.mkv; the row
                        // id fills both trailing arguments.
                        MyFileDownloaderManager.getInstance().
                                downLoadVideo(
                                        fileName,
                                        task.downurl,
                                        videoFolder,
                                        downloadListener,
                                        task.id,
                                        task.id
                                );
                        ALog.d("开始下载：" + task.toString());
                        //更改数据库
                        try {
                            // Persists the row with its state unchanged, which is active here
                            // because run only passes active rows in.
                            mVideoDao.update(task);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    // The gate failed, e.g. a mobile network with LTE downloads off, so the row is
                    // demoted to waiting and persisted.
                    task.state = "waiting";
                    mVideoDao.update(task);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    /**
     * Returns false both when the path is absent and when File.exists throws, such as a security
     * exception, since the catch swallows it.
     */
    private boolean exists(String strFile) {
        boolean bIsFileExist = false;
        File f = new File(strFile);
        ALog.e("临时文件path=" + f.getAbsolutePath());
        try {
            if (f.exists()) {
                bIsFileExist = true;
            }
        } catch (Exception er) {
        }

        return bIsFileExist;
    }
}
