/*
 * Keeps the local database of play rows (PlayInfo) and video rows (VideoInfo) in step with the
 * server's list of unfinished orders and with the descriptor files under the chosen storage
 * directory, and reports the result back over HTTP. Server orders arrive through
 * getUnDownloadVideoId or the paged getAsynHttp. Both insert missing rows as "waiting" with
 * isvalid set to 1, or re-mark existing rows valid. getDownloadVideoInfoToDB first clears every
 * isvalid flag and rebuilds rows from .txt descriptors via scanLocalDownTask and addPlayInfo. It
 * then requests orders, sorts out download states in startDownLoadService and, on the first run,
 * posts the video list. The static page counter and flags below are shared by all of these calls,
 * so overlapping runs see each other's values.
 */
package com.obnedor.server.websocket.util;

import android.content.Context;
import android.content.Intent;

import com.obnedor.server.App;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.UnDownloadVideo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.websocket.json.ParseNormalJson;
import com.obnedor.server.websocket.json.WriteNormalJson;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ProInitConfig {

    /**
     * Next page number for the getAsynHttp chain. It must be 1 when a chain starts, and it is
     * reset to 1 when the chain ends, the request fails or the response is not parsable JSON.
     */
    private static int mCount = 1;
    /**
     * Set for each descriptor in scanLocalDownTask: true when the parsed video id matches a row in
     * the snapshot list.
     */
    static boolean isExist = false;
    /**
     * Set in addPlayInfo when a parsed play descriptor's playlistid matches an already-known play
     * row.
     */
    static boolean isExistPlay = false;
    /**
     * True when an info.txt play descriptor exists next to the video file being handled in
     * addPlayInfo.
     */
    static boolean isExistInfo = false;
    /**
     * Set by startDownLoadService when the first "active" row is valid. It is cleared there only
     * after the waiting branch runs, and otherwise at the start of a rescan in
     * getDownloadVideoInfoToDB, so a leftover true value skips the waiting branch on the next
     * direct call.
     */
    static boolean hasActiveVideoInfo = false;

    //获取本机未下载的电影订单信息
    public static void getUnDownloadVideoId(final Context context) {
        // Fetches the unfinished orders for this device's App.md5Sn. Errors only log the message,
        // so a failed fetch writes nothing and sends no broadcast.
        NewHttpMethodsManager.getInstance().getUnDownloadVideoId(App.md5Sn, new Subscriber<List<UnDownloadVideo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ALog.e(e.getMessage());
            }

            @Override
            public void onNext(List<UnDownloadVideo> response) {
                try {

                    PlayDao playDao = PlayDao.getInstance();
                    VideoDao videoDao = VideoDao.getInstance();
                    // For each order, when either the play row or the video row is missing, a play
                    // row is added only if none exists for the playlistid, while a new video row
                    // is always added in state "waiting".
                    for (UnDownloadVideo video : response) {
                        ALog.d("video:" + video.toString());
                        PlayInfo savedPlayInfo = playDao.queryForUniqueEQ("playlistid", video.playlistid);
                        // When the play row exists but the video row does not, the freshly built
                        // playInfo is discarded and the stored play row keeps its current isvalid
                        // value.
                        if (savedPlayInfo == null || videoDao.queryForUniqueEQ("videoid", video.videoid) == null) {
                            ALog.d("playInfo不存在");
                            PlayInfo playInfo = new PlayInfo();
                            playInfo.playlistid = video.playlistid;
                            playInfo.pic = video.pic;
                            playInfo.playactor = video.playactor;
                            playInfo.director = video.director;
                            playInfo.area = video.area;
                            playInfo.introduction = video.introduction;
                            playInfo.categoryid = video.categoryid;
                            playInfo.encryption = video.encryption;
                            playInfo.clarity = video.clarity;
                            playInfo.sound = video.sound;
                            playInfo.video_mode = video.video_mode;
                            playInfo.subtitles = video.subtitles;
                            playInfo.duration = video.duration;
                            playInfo.second_cate = video.second_cate;
                            playInfo.douban_score = video.douban_score;
                            playInfo.year = video.year;
                            playInfo.name = video.name;
                            playInfo.isvalid = 1;
                            if (savedPlayInfo == null) playDao.add(playInfo);

                            VideoInfo videoInfo = new VideoInfo();
                            // playlistid arrives as a string and is stored as an int, so a
                            // non-numeric value throws here and the outer catch drops the rest of
                            // the list along with the broadcast.
                            videoInfo.playlistid = Integer.parseInt(video.playlistid);
                            videoInfo.id = video.videoid;
                            videoInfo.name = video.name;
                            videoInfo.filesize = video.filesize;
                            videoInfo.downurl = video.downurl;
                            videoInfo.filetype = video.filetype;
                            videoInfo.srt = video.srt;
                            videoInfo.pic = video.pic;
                            videoInfo.state = "waiting";
                            videoInfo.isvalid = 1;
                            videoDao.add(videoInfo);

                        } else {
                            // When both rows exist only isvalid is set; no other field from the
                            // order is copied onto the stored rows.
                            savedPlayInfo.isvalid = 1;
                            VideoInfo videoInfo = videoDao.queryForUniqueEQ("videoid", video.videoid);
                            videoInfo.isvalid = 1;
                            videoDao.update(videoInfo);
                            playDao.update(savedPlayInfo);
                            ALog.d("未完成的订单=UnDownloadVideo----=" + savedPlayInfo.playlistid);
                        }
                    }

                    // Broadcast only after every order has been written; an exception anywhere in
                    // the loop skips it.
                    Intent mIntent = new Intent();
                    mIntent.setAction("switch_default_dir");
                    context.sendBroadcast(mIntent);

                } catch (Exception e) {
                    ALog.d("Exception" + e.toString());
                }
            }
        });
    }

    /**
     * Looks up a single video row whose "playid" column equals the play row's playlistid; a
     * SQLException is printed and null is returned.
     */
    public static VideoInfo getVideoInfo(PlayInfo info) {
        VideoInfo videoInfo = null;
        try {
            videoInfo = VideoDao.getInstance().queryForUniqueEQ("playid", info.playlistid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

    // 按页请求未完成订单，还有下一页时递归请求
    public static void getAsynHttp(final Context context, String sn, int num, final boolean isSendMessage) {

        // The DAOs are captured as finals for the callback, which runs on OkHttp's background
        // thread after enqueue returns.
        final PlayDao playDao = PlayDao.getInstance();
        final VideoDao videoDao = VideoDao.getInstance();
        // The page parameter comes from num. sn is used only for this first request, since
        // follow-up pages pass App.md5Sn.
        final String url = "http://server.example/Hometheater/web/?r=order/miss&sn=" +
                sn + "&page=" + num;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.method("GET", null);
        final Request request = requestBuilder.build();
        final Call mcall = mOkHttpClient.newCall(request);
        // Asynchronous: this method returns at once, and each later page is requested from inside
        // onResponse, so the chain fetches one page at a time.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the chain and resets the shared counter so the next chain
                // starts at page 1.
                mCount = 1;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Expects a body shaped like {"row": {"totalpage": n, "list": ...}}. A missing
                // "row" gives an empty string, so new JSONObject throws and control lands in the
                // JSONException branch.
                final String responseStr = response.body().string();

                ALog.e("未显示的订单=" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);

                    String row = jsonObject.optString("row");
                    JSONObject rowObject = new JSONObject(row);
                    int totalpage = rowObject.optInt("totalpage");
                    String list = rowObject.optString("list");

                    ALog.e("未显示的订单=" + list);

                    // Rows are written only when the list is neither "{}" nor empty and totalpage
                    // is nonzero. Otherwise the page is skipped, but the paging check below still
                    // runs.
                    if (!list.equals("{}") && !list.equals("") && totalpage != 0) {
                        List<UnDownloadVideo> listVideo = ParseNormalJson.fromJsonToUnDownloadVideo(list);

                        try {
                            // Same upsert as getUnDownloadVideoId: missing rows are created as
                            // "waiting" with isvalid 1, and existing ones are re-marked valid.
                            for (UnDownloadVideo video : listVideo) {
                                ALog.d("video:" + video.toString());
                                PlayInfo savedPlayInfo = playDao.queryForUniqueEQ("playlistid", video.playlistid);
                                if (savedPlayInfo == null || videoDao.queryForUniqueEQ("videoid", video.videoid) == null) {
                                    ALog.d("playInfo不存在");
                                    PlayInfo playInfo = new PlayInfo();
                                    playInfo.playlistid = video.playlistid;
                                    playInfo.pic = video.pic;
                                    playInfo.playactor = video.playactor;
                                    playInfo.director = video.director;
                                    playInfo.area = video.area;
                                    playInfo.introduction = video.introduction;
                                    playInfo.categoryid = video.categoryid;
                                    playInfo.encryption = video.encryption;
                                    playInfo.clarity = video.clarity;
                                    playInfo.sound = video.sound;
                                    playInfo.video_mode = video.video_mode;
                                    playInfo.subtitles = video.subtitles;
                                    playInfo.duration = video.duration;
                                    playInfo.second_cate = video.second_cate;
                                    playInfo.douban_score = video.douban_score;
                                    playInfo.year = video.year;
                                    playInfo.name = video.name;
                                    playInfo.isvalid = 1;
                                    if (savedPlayInfo == null) playDao.add(playInfo);

                                    ALog.d("获取未完成订单playInfo==" + playInfo);
                                    VideoInfo videoInfo = new VideoInfo();
                                    videoInfo.playlistid = Integer.parseInt(video.playlistid);
                                    videoInfo.id = video.videoid;
                                    videoInfo.name = video.name;
                                    videoInfo.filesize = video.filesize;
                                    videoInfo.downurl = video.downurl;
                                    videoInfo.filetype = video.filetype;
                                    videoInfo.srt = video.srt;
                                    videoInfo.pic = video.pic;
                                    videoInfo.state = "waiting";
                                    videoInfo.isvalid = 1;
                                    videoDao.add(videoInfo);
                                    ALog.d("获取未完成订单videoInfo==" + videoInfo);
                                } else {
                                    savedPlayInfo.isvalid = 1;
                                    VideoInfo videoInfo = videoDao.queryForUniqueEQ("videoid", video.videoid);
                                    videoInfo.isvalid = 1;
                                    videoDao.update(videoInfo);
                                    playDao.update(savedPlayInfo);
                                    ALog.d("未完成的订单=UnDownloadVideo----=" + savedPlayInfo.playlistid);
                                }
                            }

                            // With isSendMessage the broadcast goes out once per page that had
                            // rows, so a three-page result broadcasts up to three times.
                            if (isSendMessage) {
                                Intent mIntent = new Intent();
                                mIntent.setAction("switch_default_dir");
                                context.sendBroadcast(mIntent);
                            }

                        } catch (SQLException e) {
                            // A SQLException stops the rest of this page but does not stop the
                            // paging below.
                            e.printStackTrace();
                        }
                    }

                    // Example with totalpage 3: the first response (mCount 1) requests page 2 and
                    // the second (mCount 2) requests page 3. The third finds 3 > 3 false and
                    // resets mCount to 1.
                    if (totalpage > mCount) {
                        mCount++;
                        getAsynHttp(context, App.md5Sn, mCount, isSendMessage);
                    } else {
                        mCount = 1;
                    }

                } catch (JSONException e) {
                    // A malformed response resets the counter so a later chain does not start
                    // midway.
                    mCount = 1;
                    e.printStackTrace();
                }
            }
        });
    }

    /*重新扫描本地默认目录下电影*/
    public static void getDownloadVideoInfoToDB(final Context context, final boolean isSendMessage, final boolean isFirst) {

        // The whole rebuild runs on a new thread, so this method returns before any row is
        // touched.
        final VideoDao videoDao = VideoDao.getInstance();
        final PlayDao playDao = PlayDao.getInstance();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The storage root is read from preferences; the string "null" is treated the same
                // as an unset value.
                String default_down_dir = App.SHAR_PREF.getString("pref_video_storage", null);
                ALog.d("重新扫描新目录=" + default_down_dir);
                // With no storage root, every row is simply marked invalid and nothing is scanned
                // or requested.
                if (default_down_dir == null || default_down_dir.equals("null")) {
                    try {
                        List<VideoInfo> mListInitVideo = videoDao.queryForAll();
                        List<PlayInfo> mListInitPlay = playDao.queryForAll();
                        for (int i = 0; i < mListInitVideo.size(); i++) {
                            mListInitVideo.get(i).isvalid = 0;
                            videoDao.update(mListInitVideo.get(i));
                        }
                        for (int i = 0; i < mListInitPlay.size(); i++) {
                            mListInitPlay.get(i).isvalid = 0;
                            playDao.update(mListInitPlay.get(i));
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (isSendMessage) {
                        Intent mIntent = new Intent();
                        mIntent.setAction("switch_default_dir");
                        context.sendBroadcast(mIntent);
                    }
                } else {
                    // Descriptors are looked for under <root>/Android/data/obnedor, e.g.
                    // "/mnt/usb/Android/data/obnedor" for root "/mnt/usb".
                    File file = new File(default_down_dir + "/Android/data/obnedor");
                    try {

                        // Cleared before startDownLoadService runs below, so its waiting-task
                        // branch is reachable on this pass.
                        hasActiveVideoInfo = false;

                        //先把videoinfo和playinfo的isvalid都设为0 用于判断是否需要添加
                        List<VideoInfo> mListInitVideo = videoDao.queryForAll();
                        List<PlayInfo> mListInitPlay = playDao.queryForAll();

                        for (int i = 0; i < mListInitVideo.size(); i++) {
                            mListInitVideo.get(i).isvalid = 0;
                            videoDao.update(mListInitVideo.get(i));
                        }

                        for (int i = 0; i < mListInitPlay.size(); i++) {
                            mListInitPlay.get(i).isvalid = 0;
                            playDao.update(mListInitPlay.get(i));
                        }

                        // 重新生成各自数据库内的信息并保存
                        List<VideoInfo> mListVideoIsNotValid = videoDao.queryForAll();
                        List<PlayInfo> mListPlayIsNotValid = playDao.queryForAll();

                        // Order matters: videos must be marked valid first, because addPlayInfo is
                        // called only for video rows whose isvalid is 1 after the scan.
                        scanLocalDownTask(file, videoDao, playDao, mListVideoIsNotValid);

                        // A fresh query is needed so that rows inserted by the scan, not just the
                        // updated snapshot entries, get their play rows restored.
                        List<VideoInfo> mListNew = videoDao.queryForAll();
                        for (int i = 0; i < mListNew.size(); i++) {
                            if (mListNew.get(i).isvalid == 1) {
                                addPlayInfo(playDao, mListNew.get(i), mListPlayIsNotValid);
                            }
                        }

                        // 重新获取订单信息
                        getAsynHttp(context, App.md5Sn, 1, isSendMessage);

                        // 整理下载任务的状态
                        startDownLoadService();
                        // The order request above only enqueues, so startDownLoadService and the
                        // upload here work on the rows left by the local scan, without waiting for
                        // server pages.
                        if (isFirst){
                            sumOrderListData();
                        }

                    } catch (SQLException e) {
                        // A SQLException during the reset or the scan skips the order request, the
                        // download check and the upload.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Walks a directory tree and turns every *.txt descriptor into a video row. A match by id in
     * mListValid is updated with isvalid 1, the new file path and the complete value; otherwise
     * the parsed row is inserted.
     */
    public static void scanLocalDownTask(File file, final VideoDao videoDao, final PlayDao playDao, final List<VideoInfo> mListValid) {

        // listFiles serves only as a visitor: accept does all the work and always returns false,
        // so no entry is kept in the returned array.
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                // Reset for each entry before the lookup below.
                isExist = false;

                // 利用文件过滤器来实现对指定类型文件的获得
                String filename = file.getName();
                // Entries with a dot in the name are treated as files, and only *.txt ones are
                // read. Entries without a dot are descended only if they are directories, so a
                // directory whose name contains a dot is never entered and a file without an
                // extension is skipped.
                int index = filename.lastIndexOf('.');
                FileInputStream in = null;
                if (index != -1) {
                    if (filename.substring(index).endsWith(".txt")) {
                        try {
                            in = new FileInputStream(file);
                            if (file != null) {

                                // The file is read in 4 KB chunks and concatenated as a string in
                                // the platform default charset before being parsed as one JSON
                                // object.
                                byte[] buffer = new byte[1024 * 4];
                                int length = 0;
                                String result = "";
                                while ((length = in.read(buffer)) != -1) {
                                    result += new String(buffer, 0, length);
                                }

                                JSONObject js = new JSONObject(result);
                                VideoInfo videoInfo = ParseJson.parseSingleVideoInfo(js);
                                ALog.e("重新生成videoInfo==" + videoInfo.toString() );
                                // Both branches build the same path from the current storage root,
                                // so a stored file path is always re-rooted; e.g. root "/mnt/usb",
                                // playlistid 12, id 345, name "Movie", filetype "mp4" gives
                                // "/mnt/usb/Android/data/obnedor/12/345/Movie.mp4". A null file
                                // stays null here and is rebuilt in memory later by addPlayInfo.
                                if(videoInfo.file != null){
                                    if (videoInfo.file.contains("/Android/data/obnedor/") ){
                                        videoInfo.file.indexOf("/Android/data/obnedor/");
                                        videoInfo.file = App.SHAR_PREF.getString("pref_video_storage", null) + "/Android/data/obnedor/" + videoInfo.playlistid + File.separator
                                                + videoInfo.id + File.separator + videoInfo.name + "." + videoInfo.filetype;
                                    }else {
                                        videoInfo.file = App.SHAR_PREF.getString("pref_video_storage", null) + "/Android/data/obnedor/" + videoInfo.playlistid + File.separator
                                                + videoInfo.id + File.separator + videoInfo.name + "." + videoInfo.filetype;
                                    }
                                }

                                // With an empty snapshot every descriptor is inserted directly.
                                // Otherwise the first row with the same id is updated, and the
                                // second loop decides whether an insert is needed.
                                if(mListValid.size() != 0){
                                    for (int i = 0; i < mListValid.size(); i++) {
                                        if (mListValid.get(i).id == videoInfo.id) {
                                            mListValid.get(i).isvalid = 1;
                                            mListValid.get(i).file = videoInfo.file;
                                            mListValid.get(i).complete = videoInfo.complete;
                                            videoDao.update(mListValid.get(i));
                                            ALog.d("更新到数据库videoInfo==" + mListValid.get(i));
                                            break;
                                        }
                                    }

                                    // The two loops use the same test, so isExist ends true
                                    // exactly when the update above happened.
                                    for (int i = 0; i < mListValid.size(); i++) {
                                        if (mListValid.get(i).id == videoInfo.id) {
                                            isExist = true;
                                            break;
                                        }
                                        isExist = false;
                                    }

                                    // 如果不存在就在数据库中添加
                                    if (!isExist) {
                                        // Inserted rows are not added to mListValid, so a second
                                        // descriptor with the same id later in the walk is
                                        // inserted again.
                                        videoInfo.isvalid = 1;
                                        videoDao.add(videoInfo);
                                        ALog.d("添加到数据库videoInfo==" + isExist);
                                    }
                                }else {
                                    videoInfo.isvalid = 1;
                                    videoDao.add(videoInfo);
                                    ALog.d("直接添加到数据库videoInfo==" + videoInfo);
                                }
                            }
                        } catch (Exception e) {
                            // A failure while reading or parsing one descriptor is printed and the
                            // walk moves on to the next entry; the stream is closed either way.
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // The recursion reuses the same snapshot list, so matches found in subfolders
                    // update the same in-memory rows.
                    if (file.isDirectory()) {
                        // 递归下一层目录
                        scanLocalDownTask(file, videoDao, playDao, mListValid);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Restores the play row for one valid video by reading info.txt from the video's folder and
     * then updating or inserting the matching play row. Without that file, it only re-marks an
     * existing play row valid. mListPlayinfo is the snapshot from before the scan and grows here,
     * so later videos of the same playlist find a row inserted for an earlier one.
     */
    private static void addPlayInfo(final PlayDao playDao, final VideoInfo videoInfo, final List<PlayInfo> mListPlayinfo) {

        if (videoInfo != null) {
            FileInputStream in = null;
            File file_video_info;
            File file_play_info;
            isExistInfo = false;
            // With a stored path, info.txt is looked for in the folder holding the video file.
            if (videoInfo.file != null) {
                file_video_info = new File(videoInfo.file);
                file_play_info = new File(file_video_info.getParent() + "/info.txt");
                if (file_play_info.exists()) {
                    isExistInfo = true;
                }
            } else {
                // Without a stored path, one is rebuilt from the storage root, e.g.
                // ".../obnedor/12/345/Movie.mp4", and info.txt is looked for in
                // ".../obnedor/12/345". The rebuilt path is set on the object but not written to
                // the database here.
                videoInfo.file = App.SHAR_PREF.getString("pref_video_storage", null) + "/Android/data/obnedor/" + videoInfo.playlistid + File.separator
                        + videoInfo.id + File.separator + videoInfo.name + "." + videoInfo.filetype;

                int index = videoInfo.file.lastIndexOf("/");
                String parentDir = videoInfo.file.substring(0, index);
                file_play_info = new File(parentDir + "/info.txt");
                if (file_play_info.exists()) {
                    isExistInfo = true;
                }
            }
            // The play descriptor is read the same way as a video descriptor: in 4 KB chunks, in
            // the default charset, as one JSON object.
            if (isExistInfo) {
                try {
                    in = new FileInputStream(file_play_info);
                    if (file_play_info != null) {
                        byte[] buffer = new byte[1024 * 4];
                        int length = 0;
                        String result = "";
                        while ((length = in.read(buffer)) != -1) {
                            result += new String(buffer, 0, length);
                        }

                        JSONObject js = new JSONObject(result);
                        PlayInfo playInfo = ParseJson.parseSinglePlayInfo(js);
                        ALog.d("重新生成playInfo==" + playInfo.playlistid);

                        // With an empty snapshot the parsed row is inserted and appended.
                        // Otherwise rows are matched on playlistid as a string, with the parsed
                        // value passed through String.valueOf.
                        if (mListPlayinfo.size() == 0) {
                            playInfo.isvalid = 1;
                            playDao.add(playInfo);
                            mListPlayinfo.add(playInfo);
                            ALog.d("直接添加到数据库playInfo==" + playInfo.toString());
                        } else {
                            for (int i = 0; i < mListPlayinfo.size(); i++) {
                                if (mListPlayinfo.get(i).playlistid.equals(String.valueOf(playInfo.playlistid))) {
                                    mListPlayinfo.get(i).isvalid = 1;
                                    playDao.update(mListPlayinfo.get(i));
                                    ALog.d("更新到数据库playInfo==" + mListPlayinfo.get(i).toString());
                                    break;
                                }
                            }

                            // Same test as the loop above, so isExistPlay is true exactly when a
                            // row was updated; the parsed row is inserted and appended only when
                            // none matched.
                            for (int i = 0; i < mListPlayinfo.size(); i++) {
                                if (mListPlayinfo.get(i).playlistid.equals(String.valueOf(playInfo.playlistid))) {
                                    isExistPlay = true;
                                    break;
                                }
                                isExistPlay = false;
                            }

                            if (!isExistPlay) {
                                playInfo.isvalid = 1;
                                playDao.add(playInfo);
                                mListPlayinfo.add(playInfo);
                                ALog.d("添加到数据库playInfo==" + isExistPlay);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Each failure is printed and leaves the play rows as they were; the stream is
                    // closed in finally.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Without info.txt no play row can be created, so only an existing row with the
                // video's playlistid is re-marked valid; if none exists, nothing changes.
                try {
                    for (int i = 0; i < mListPlayinfo.size(); i++) {
                        if (mListPlayinfo.get(i).playlistid.equals(String.valueOf(videoInfo.playlistid))) {
                            mListPlayinfo.get(i).isvalid = 1;
                            playDao.update(mListPlayinfo.get(i));
                            break;
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 提交本地视频列表 (playid 和 videoid)
    public static void sumOrderListData() {

        // Posts the local video list to the server. formatJson runs now, on the caller's thread,
        // before the request is enqueued.
        String url = "http://server.example/Hometheater/web/?r=order/post";
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formatJson()))
                .build();
        Call call = mOkHttpClient.newCall(request);
        // A failure is ignored and the response body is only logged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                ALog.e("submitData==" + str);
            }
        });
    }


    /**
     * Collects a playid/videoid pair for every video row, whatever its isvalid value, wraps them
     * in a JsonSub with App.md5Sn and serializes it with WriteNormalJson. A SQLException yields
     * the empty string, which is then posted as is.
     */
    private static String formatJson() {

        String jsonStr = "";
        VideoDao videoDao = VideoDao.getInstance();
        List<VideoInfo> mList;
        List<VideoPlayInfo> mListVideoPlayInfo = new ArrayList<>();
        try {
            mList = videoDao.queryForAll();
            for (int i = 0; i < mList.size(); i++) {
                VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
                videoPlayInfo.playid = mList.get(i).playlistid;
                videoPlayInfo.videoid = mList.get(i).id;
                mListVideoPlayInfo.add(videoPlayInfo);
            }
            JsonSub jsonSub = new JsonSub();
            jsonSub.data = mListVideoPlayInfo;
            jsonSub.sn = App.md5Sn;

            jsonStr = WriteNormalJson.getInstance().getJsonDataFromJsonSub(jsonSub);
            ALog.e("format-json" + jsonStr);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    //play statistics
    public static void statisticsVideoPlayCount(String jsonString) {

        // Forwards the caller's JSON unchanged to the play-record endpoint; the string is not
        // checked here, and the reply is only logged.
        String url = "http://server.example/Hometheater/web/?r=play/record";
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString))
                .build();
        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                ALog.d("客户端播放统计==" + str);
            }
        });
    }

    /**
     * Decides how download rows are left after a rescan, walking rows in queryForAll order. If the
     * first "active" row is valid and the download manager reports 0 active tasks, that row is
     * paused and set back to "waiting". If there is no valid active row, the first "waiting" row
     * is taken; when the manager reports 1 active task, the first "active" row is paused.
     */
    public static void startDownLoadService() {
        try {
            // 按序查找是我们需要的任务
            List<VideoInfo> mListVideoInfo = VideoDao.getInstance().queryForAll();

            // Only the first row in "active" state is examined: the loop breaks on it whether or
            // not it is valid, so an invalid active row hides any later valid one.
            for (int i = 0; i < mListVideoInfo.size(); i++) {

                // 找到第一个正在下载的任务
                if (mListVideoInfo.get(i).state.equals("active")) {
                    if (mListVideoInfo.get(i).isvalid == 1) {
                        ALog.d("正在下载的任务" + String.valueOf(mListVideoInfo.get(i)));
                        // Re-read by videoid so the update writes the stored row rather than the
                        // snapshot entry.
                        VideoInfo videoInfo = VideoDao.getInstance().queryForUniqueEQ("videoid", mListVideoInfo.get(i).id);
                        if (MyFileDownloaderManager.getInstance().getActivityTask() == 0) {
                            MyFileDownloaderManager.getInstance().pause(videoInfo.id);
                            videoInfo.state = "waiting";
                            VideoDao.getInstance().update(videoInfo);
                        }
                        hasActiveVideoInfo = true;
                    }
                    break;
                }
            }

            // Runs when no valid active row was found; the flag is cleared at the end so the next
            // pass starts from false.
            if (!hasActiveVideoInfo) {
                for (int i = 0; i < mListVideoInfo.size(); i++) {
                    // 找到第一个等待中的任务
                    if (mListVideoInfo.get(i).state.equals("waiting")) {
                        ALog.d("获取等待中的任务VideoInfo" + String.valueOf(mListVideoInfo.get(i)));
                        VideoInfo videoInfo = VideoDao.getInstance().queryForUniqueEQ("videoid", mListVideoInfo.get(i).id);
                        if (MyFileDownloaderManager.getInstance().getActivityTask() == 1) {
                            for (int j = 0; j < mListVideoInfo.size(); j++) {
                                if (mListVideoInfo.get(j).state.equals("active")) {
                                    MyFileDownloaderManager.getInstance().pause(mListVideoInfo.get(j).id);
                                    break;
                                }
                            }
                            // Setting "waiting" again leaves the state as found, so both branches
                            // write the row back without a state change; only the pause differs.
                            videoInfo.state = "waiting";
                            VideoDao.getInstance().update(videoInfo);
                        } else {
                            VideoDao.getInstance().update(videoInfo);
                        }
                        break;
                    }
                }
                hasActiveVideoInfo = false;
            }

        } catch (Exception e) {
            // A null state or a failed query ends the whole pass through this catch.
            e.printStackTrace();
        }
    }

    // 提交的本地视频列表数据
    public static class JsonSub {

        /**
         * The video pairs sent by sumOrderListData.
         */
        private List<VideoPlayInfo> data;
        /**
         * Device identifier taken from App.md5Sn.
         */
        private String sn;
    }

    /**
     * One pair per local video row: playid from the row's playlistid and videoid from its id.
     */
    public static class VideoPlayInfo {
        int playid;
        int videoid;
    }
}
