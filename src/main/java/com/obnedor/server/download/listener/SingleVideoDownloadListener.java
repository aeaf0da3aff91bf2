/*
 * Handles callbacks for downloads that produce one file. Progress writes byte counts and speed to
 * the video row and mirrors them into side files. Completion finalizes the row on an RxJava io
 * thread and then reports the device's video list to a server. The report is built on the calling
 * thread and does not wait for that io work. A failure marks the row as error, and subclasses
 * supply only the file suffix.
 */
package com.obnedor.server.download.listener;

import com.aspsine.multithreaddownload.DownloadException;
import com.obnedor.server.App;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.bean.HttpResultBean;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.util.Util;
import com.obnedor.server.websocket.util.ProInitConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 此类处理单文件下载（MP4、MKV、ISO、NFO等）的回调。
 */
public abstract class SingleVideoDownloadListener extends BaseDownloadListener {
    private static final String TAG = SingleVideoDownloadListener.class.getSimpleName();
    /**
     * Set inside the completion work and read by the cleanup thread that work starts; it holds the
     * finished file's full path without the .aria2 ending.
     */
    String videoPath;

    @Override
    protected void onProgress(long finished, long total, double speed) {
        try {
            VideoInfo videoInfo = mVideoDao.queryForUniqueEQ("videoid", tag);
            if (videoInfo != null) {
                // Overwrites complete and total with the library's byte counts and stores speed
                // unscaled, unlike the base hook.
                videoInfo.complete = finished;
                videoInfo.total = total;
                videoInfo.speed = (int) speed;
                ALog.d("下载速度:" + videoInfo.speed + videoInfo.name);

                // finished > 0 keeps a 0-of-0 report from marking the row complete, while 500 of
                // 500 does mark it.
                if (finished > 0 && finished == total) {
                    ALog.d("下载完成");
                    videoInfo.state = "complete";
                }

                mVideoDao.update(videoInfo);

                // info.txt is refreshed only while the network is up, and each call starts a new
                // writer thread.
                if (Util.isNetworkAvailable()) {
                    UpdateAria2File.updateStutaFile(videoInfo);
                }

                // When the row has no file path, no .aria2 progress is written.
                if (null != videoInfo.file) {
                    ALog.d("onProgress-videoInfo==" + videoInfo.file);
                    UpdateAria2File.updateProgressFile(videoInfo.file, finished, total, speed);
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onCompleted() {
        ProInitConfig.sumOrderListData();

        ALog.d("下载完成:" + tag);
        // 更新状态为完成
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    VideoInfo videoInfo = mVideoDao.queryForUniqueEQ("videoid", tag);
                    if (videoInfo != null) {
                        ALog.d("下载完成更新数据库集信息2:" + videoInfo.name);
                        videoInfo.state = "complete";
                        // Builds the stored path as the storage preference plus
                        // /Android/data/obnedor/playlistid/id/name.filetype. If the preference is
                        // null, string concatenation makes the path start with the text null.
                        videoInfo.file = App.SHAR_PREF.getString("pref_video_storage", null)
                                + "/Android/data/obnedor/" + videoInfo.playlistid + File.separator + videoInfo.id + File.separator + videoInfo.name + "." + videoInfo.filetype;
                        ALog.d("videoInfoFile==" + videoInfo.file);

                        // The .aria2 cleanup uses this folder-based path, not videoInfo.file.
                        videoPath = StorageUtil.getVideoFolder(videoInfo.playlistid, videoInfo.id).getPath();
                        videoPath += "/" + videoInfo.name + "." + videoInfo.filetype;

                        mVideoDao.update(videoInfo);
                        // Runs after the video row is saved and re-saves the playlist row.
                        updatePlayInfo(videoInfo.playlistid, videoInfo.videoseq);

                        PlayInfo playinfo = mPlayDao.queryForUniqueEQ("playlistid", videoInfo.playlistid);
                        JSONObject jsonobj = JsonCacheUtil.videoinfo2json(videoInfo, playinfo);
                        File fileVideoFolder = StorageUtil.getVideoFolder(videoInfo.playlistid, videoInfo.id);

                        if (Util.isNetworkAvailable()) {
                            UpdateAria2File.updateStutaFile(videoInfo);
                        }

                        // Deletes the .aria2 file on a separate thread after a one-second pause.
                        // It makes up to three attempts, each tried only when the previous delete
                        // failed and the file still exists.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    File desFile = new File(videoPath + ".aria2");
                                    ALog.d("desFile==" + desFile.getAbsolutePath());
                                    if (desFile.exists()) {
                                        boolean isSuccess = desFile.delete();
                                        if (isSuccess) {
                                            ALog.d("删除临时文件成功1");
                                        } else {
                                            File desFile2 = new File(videoPath + ".aria2");
                                            if (desFile2.exists()) {
                                                boolean isSuccess2 = desFile2.delete();
                                                if (isSuccess2) {
                                                    ALog.d("删除临时文件成功2");
                                                } else {
                                                    File desFile3 = new File(videoPath + ".aria2");
                                                    if (desFile3.exists()) {
                                                        boolean isSuccess3 = desFile3.delete();
                                                        if (isSuccess3) {
                                                            ALog.d("删除临时文件成功3");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Writes info.txt synchronously on this io thread, from the row as just
                        // updated and its playlist row.
                        JsonCacheUtil.writeJson(fileVideoFolder.getAbsolutePath(), jsonobj.toString(), "info.txt");
                    }
                } catch (SQLException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                    }
                });

        // The report lists every row's id and playlist id under data, plus App.md5Sn under sn, for
        // example {"data":[{"videoid":7,"playid":2}],"sn":...}.
        JSONObject json = new JSONObject();
        try {
            List<VideoInfo> allVideoInfo = mVideoDao.queryForAll();
            JSONArray array = new JSONArray();
            for (VideoInfo videoInfo : allVideoInfo) {
                JSONObject obj = new JSONObject();
                obj.put("videoid", videoInfo.id);
                obj.put("playid", videoInfo.playlistid);
                array.put(obj);
            }
            json.put("data", array);
            json.put("sn", App.md5Sn);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Results are only logged.
        NewHttpMethodsManager.getInstance().reportVideoData(json.toString(), new Subscriber<HttpResultBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResultBean b) {
                ALog.d(b.toString());
            }
        });
    }

    @Override
    protected void onError(DownloadException e) {
        ALog.d("下载错误:" + tag + ":error:" + e);
        // 如果下载错误，更新videoInfo的状态。
        try {
            // A null result is only logged.
            VideoInfo videoInfo = mVideoDao.queryForUniqueEQ("videoid", tag);
            if (videoInfo != null) {
                ALog.d("下载错误集信息:" + videoInfo.toShortString());
                // 更新状态为下载错误
                videoInfo.state = "error";
                mVideoDao.update(videoInfo);
            } else {
                ALog.d("videoInfo为null ,可能因为video_remove。");
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            ALog.e("" + sqlException.toString());
        }
    }

    /**
     * 获取文件的后缀名
     */
    protected abstract String getVideoSuffix();

}
