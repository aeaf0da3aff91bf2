/*
 * Sets up and runs video downloads through the multithread download library's DownloadManager, and
 * fetches single side files over Retrofit. initWork must run first: it fills mPlayDao and passes a
 * thread configuration to the library, and downVideo depends on both. downVideo picks a file name
 * and a listener from the video's filetype and checks that the path stays inside the folder. It
 * then creates an empty .aria2 sidecar and an info.txt, starts the download keyed by the video id,
 * saves the record and demotes other active records to waiting. pause takes that same key, and
 * downSingleTask writes one file on a background thread.
 */
package com.obnedor.server.FileDownload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.obnedor.server.HttpMethodsManager;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.common.FileUtils;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.download.listener.BaseDownloadListener;
import com.obnedor.server.download.listener.ListenerFactory;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyFileDownloaderManager {

    private static final String TAG = MyFileDownloaderManager.class.getSimpleName();

    /**
     * Used from Lollipop onward for every model except the one matched by name in initWork:
     * setMaxThreadNum gets 8 and setThreadNum gets 5.
     */
    private static final int MAX_THREAD_SIZE = 8;
    private static final int THREAD_SIZE = 5;

    /**
     * Single-thread values, used below Lollipop and for the one model matched by name in initWork.
     */
    private static final int ALLWINNER_MAX_THREAD_SIZE = 1;
    private static final int ALLWINNER_THREAD_SIZE = 1;

    /**
     * Null until initWork runs; downVideo and updatePlayInfo read it without a null check, so
     * initWork must come first.
     */
    protected PlayDao mPlayDao;

    private MyFileDownloaderManager() {
    }

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily, and JVM class initialisation makes sure that happens once.
     */
    private static class SingletonHolder {
        private static final MyFileDownloaderManager INSTANCE = new MyFileDownloaderManager();
    }

    public static MyFileDownloaderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Call once before any download or pause; DownloadManager.init receives the configuration
     * chosen below.
     */
    public void initWork(Context context) {

        mPlayDao = PlayDao.getInstance();

        DownloadConfiguration configuration = new DownloadConfiguration();


        //android 5.0以上系统用8线程
        //5.0以下系统用1线程
        //全志需要用单线程
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            configuration.setMaxThreadNum(ALLWINNER_MAX_THREAD_SIZE);
            configuration.setThreadNum(ALLWINNER_THREAD_SIZE);
        } else {
            // This is an exact, case-sensitive match on Build.MODEL; any other model on Lollipop
            // or later gets the 8 and 5 values.
            if (Build.MODEL.equals("HD920B二代")){
                configuration.setMaxThreadNum(ALLWINNER_MAX_THREAD_SIZE);
                configuration.setThreadNum(ALLWINNER_THREAD_SIZE);
            }else {
                configuration.setMaxThreadNum(MAX_THREAD_SIZE);
                configuration.setThreadNum(THREAD_SIZE);
            }
        }



        DownloadManager.getInstance().init(context, configuration);

    }

    /**
     * The key must equal the tag passed to download, which downVideo builds as String.valueOf(id).
     */
    public void pause(String download_key) {
        ALog.d("pause--tag:" + download_key);
        DownloadManager.getInstance().pause(download_key);
    }

    /**
     * The int becomes its decimal string, so pause(7) pauses the task started under "7".
     */
    public void pause(int download_key) {
        try {
            String tag = String.valueOf(download_key);
            ALog.d("pause--tag:" + tag);
            DownloadManager.getInstance().pause(tag);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void downVideo(File videoFolder, VideoDao videoDao, VideoInfo prepareInfo) throws SQLException {

        ALog.d("准备下载2:" + prepareInfo.filetype);
        File videoFile = null;
        BaseDownloadListener listener;
        // Matching ignores case, so "MKV" takes the mkv branch. A null filetype falls to the last
        // branch and yields a name ending in ".null".
        if ("mp4".equalsIgnoreCase(prepareInfo.filetype)) {
            videoFile = new File(videoFolder, prepareInfo.name + ".mp4");
            listener = ListenerFactory.createListener(ListenerFactory.MP4);
        } else if ("mkv".equalsIgnoreCase(prepareInfo.filetype)) {
            videoFile = new File(videoFolder, prepareInfo.name + ".mkv");
            listener = ListenerFactory.createListener(ListenerFactory.MKV);
        } else if ("m3u8".equalsIgnoreCase(prepareInfo.filetype)) {
            // The video name is ignored here, so every m3u8 download into one folder targets the
            // same down.m3u8.
            videoFile = new File(videoFolder, "down.m3u8");
            listener = ListenerFactory.createListener(ListenerFactory.M3U8);
        } else if ("iso".equalsIgnoreCase(prepareInfo.filetype)) {
            videoFile = new File(videoFolder, prepareInfo.name + ".iso");
            listener = ListenerFactory.createListener(ListenerFactory.ISO);
        } else if ("ts".equalsIgnoreCase(prepareInfo.filetype)) {
            videoFile = new File(videoFolder, prepareInfo.name + ".ts");
            listener = ListenerFactory.createListener(ListenerFactory.MP4);
        } else {
            // Unknown types keep filetype as the extension, e.g. name "ep1" and filetype "avi"
            // give "ep1.avi". mp4, ts and this branch share the MP4 listener.
            videoFile = new File(videoFolder, prepareInfo.name + "." + prepareInfo.filetype);
            listener = ListenerFactory.createListener(ListenerFactory.MP4);
        }

        // This rejects names that climb out of the folder. For example, name "../x" in /sd/v gives
        // /sd/v/../x.mp4, which is canonically /sd/x.mp4, so nothing is created and no download
        // starts.
        if (!isInsideFolder(videoFolder, videoFile)) {
            ALog.d("视频文件路径不在下载目录内:" + videoFile.getPath());
            return;
        }

        if (videoFile != null) {
            String filePath = videoFile.getPath();
            String fileName = videoFile.getName(); //提取文件名
            ALog.d("fileName==" + fileName);
            // For a name such as "s1/ep1" the parent is a subfolder of videoFolder; mkdirs creates
            // it along with any missing ancestors.
            File file_Path_Parent = new File(videoFile.getParent());//提取视频文件父目录
            if (!file_Path_Parent.exists()) { //创建视频文件父目录
                file_Path_Parent.mkdirs();
            }
            ALog.d("本地视频文件==" + filePath);
            File file_aria2 = new File(filePath + ".aria2");
            if (!file_aria2.exists()) {
                try {
                    file_aria2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ALog.d("临时文件" + filePath + ".aria2" + "已存在");
            }

            ALog.d("准备下载6:" + filePath);

            // This sets the path in memory only. It reaches the database through videoDao.update
            // below, which runs only when downurl is non-empty.
            prepareInfo.file = filePath;

            updatePlayInfo(prepareInfo.playlistid, prepareInfo.videoseq);

            // The record is looked up by the playlistid column. A null result skips info.txt but
            // not the download.
            PlayInfo playinfo = mPlayDao.queryForUniqueEQ("playlistid", prepareInfo.playlistid);

            if (prepareInfo != null && playinfo != null) {
                try {
                    JSONObject jsonobj = JsonCacheUtil.videoinfo2json(prepareInfo, playinfo);

                    // info.txt goes into StorageUtil's folder for this playlist and video id. It
                    // is written once; an existing file is never rewritten here.
                    File fileVideoFolder = StorageUtil.getVideoFolder(prepareInfo.playlistid, prepareInfo.id);

                    File infoFile = new File(fileVideoFolder.getAbsolutePath() + File.separator + "info.txt");

                    if (infoFile.exists()) {
                        ALog.d("info文件已存在");
                    } else {
                        JsonCacheUtil.writeJson(fileVideoFolder.getAbsolutePath(), jsonobj.toString(), "info.txt");
                        ALog.d("写入info文件完成");
                        ALog.d(jsonobj.toString());
                    }

                } catch (JSONException e) {
                    // A JSONException while building the JSON only skips info.txt; the download
                    // below still starts.
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(filePath)) {
                if (listener != null) {
                    if (!TextUtils.isEmpty(prepareInfo.downurl)) {
                        // Only the last path element of videoFile goes into the request, with
                        // videoFolder as the folder.
                        DownloadRequest request = new DownloadRequest.Builder()
                                .setName(fileName)
                                .setUri(prepareInfo.downurl)
                                .setFolder(videoFolder)
                                .build();
                        // The listener tag and the download key both come from the video id, and
                        // download_id stores the same value, so it matches the key pause expects.
                        listener.setTag(prepareInfo.id);
                        prepareInfo.download_id = prepareInfo.id;
                        DownloadManager.getInstance().download(
                                request,
                                String.valueOf(prepareInfo.id),
                                listener, true);

                        videoDao.update(prepareInfo);
                        // This scans every stored video. Any other record in state "active" is set
                        // to "waiting", so afterwards no record but this one can remain active;
                        // this record's own state is not changed here.
                        List<VideoInfo> mListVideoInfo = VideoDao.getInstance().queryForAll();
                        //防止有2个同时为激活状态
                        for (int i = 0; i < mListVideoInfo.size(); i++) {
                            if (mListVideoInfo.get(i).state.equals("active")) {
                                if (mListVideoInfo.get(i).id != prepareInfo.id) {
                                    ALog.d("有激活状态的任务与当前正在下载的任务id不相同");
                                    mListVideoInfo.get(i).state = "waiting";
                                    VideoDao.getInstance().update(mListVideoInfo.get(i));
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Unlike downVideo, the download key (id) and listener tag (tag) may differ. There is no path
     * check and no database write.
     */
    public void downLoadVideo(String fileName, String downurl, File videoFolder, BaseDownloadListener listener, int id, int tag) {
        DownloadRequest request = new DownloadRequest.Builder()
                .setName(fileName)
                .setUri(downurl)
                .setFolder(videoFolder)
                .build();
        listener.setTag(tag);
        DownloadManager.getInstance().download(
                request,
                String.valueOf(id),
                listener, true);
    }

    /**
     * The saved file is named after the id. For example, id 7 with a url ending in "a.nfo" gives
     * "7.nfo".
     */
    public void downSingleTask(final String url, final File videoFolder, int id) {
        downSingleTask(url, videoFolder, String.valueOf(id));
    }

    /**
     * Returns at once; the request and the write run on a new thread, and failures inside the try
     * are only printed.
     */
    public void downSingleTask(final String url, final File videoFolder, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The type keeps the dot and starts at the last dot anywhere in the url, so
                // ".../cover.jpg" gives ".jpg".
                String type = url.substring(url.lastIndexOf("."));
                try {
                    ALog.d("nfoname==" + name);
                    ALog.d("nfoType==" + type);
                    Call<ResponseBody> nfoBodyCall = HttpMethodsManager.getInstance().getApiService().syncDownloadFile(url);
                    Response<ResponseBody> nfoBodyResponse = nfoBodyCall.execute();
                    File nfoFile = new File(videoFolder, name + type);
                    // Same containment check as downVideo; a name that escapes the folder throws
                    // into the catch, so nothing is written.
                    if (!isInsideFolder(videoFolder, nfoFile)) {
                        throw new IOException("File path outside of folder: " + nfoFile);
                    }
                    ALog.d("nfo保存路径:" + nfoFile);
                    // For a non-success response Retrofit's body() is null, so this line throws
                    // into the catch and no file is written.
                    FileUtils.writeFile(nfoFile, nfoBodyResponse.body().byteStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The count comes from the library and is fetched twice, once for the log and once for the
     * return value.
     */
    public int getActivityTask() {
        ALog.d("task-size:" + DownloadManager.getInstance().getActivityTask());
        return DownloadManager.getInstance().getActivityTask();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator stops a sibling such as /sd/video2 from passing for
            // /sd/video. It also makes the folder itself count as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the play record for playId by the playlistid column and writes it back through the
     * DAO.
     */
    private void updatePlayInfo(int playId, int videoSeq) throws SQLException {
        PlayInfo playInfo = mPlayDao.queryForUniqueEQ("playlistid", playId);
        mPlayDao.update(playInfo);
    }
}
