/*
 * Shared base for the HTTP route controllers of a NanoHTTPD server. Static serveX predicates
 * classify a Request by exact URI match so callers can decide which controller handles it, and
 * each subclass answers through doAction. Response helpers wrap JSON bodies from ResponseData via
 * AppServer. Maintenance helpers keep the PlayDao/VideoDao records, the on-disk play and video
 * folders and active download tasks in step. initPlay fetches a play from the remote API
 * synchronously, stores it and caches its picture, while reportData and reportUNSubscribePlay send
 * events asynchronously through RxJava subscribers that only log the outcome.
 */
package com.obnedor.server.controller;

import com.obnedor.server.ApiException;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.HttpMethodsManager;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.bean.HttpResult;
import com.obnedor.server.bean.HttpResultBean;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.common.FileUtils;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.server.Request;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;

/**
 * 处理所有路由请求的类
 */
public  abstract class BaseController {

    private static final String TAG = "BaseController";

    /**
     * DAO singletons obtained in the constructor and shared by every subclass method that reads or
     * deletes play and video records.
     */
    protected  PlayDao playDao;
    protected  VideoDao videoDao;
    /**
     * Constructing any controller fetches both DAO singletons, so a controller cannot be created
     * when either getInstance throws SQLException.
     */
    public BaseController() throws SQLException {
        playDao = PlayDao.getInstance();
        videoDao = VideoDao.getInstance();
    }

    public static final String API_PLAY_SUBSCRIBE = "/index.php/video/video/play_subscribe";
    public static final String API_PLAY_UNSUBSCRIBE = "/index.php/video/video/play_unsubscribe";

    /**
     * Matches only the exact path strings, so a trailing slash or a different letter case gives
     * false; a null uri also gives false, because the constant is the receiver of equals.
     */
    public static boolean serveSubscribe(Request r) {
        return API_PLAY_SUBSCRIBE.equals(r.uri) || API_PLAY_UNSUBSCRIBE.equals(r.uri);
    }

    public static final String API_PLAY_LIST = "/index.php/video/video/play_list";
    public static final String API_PLAY_REMOVE = "/index.php/video/video/play_remove";
    public static final String API_PLAY_REMOVE_ALL = "/index.php/video/video/play_remove_all";

    /**
     * Same exact-match rule as serveSubscribe, for the three play-list routes.
     */
    public static boolean servePlay(Request r) {
        return API_PLAY_LIST.equals(r.uri)
                || API_PLAY_REMOVE.equals(r.uri)
                || API_PLAY_REMOVE_ALL.equals(r.uri)
                ;
    }

    public static final String API_VIDEO_ADD = "/index.php/video/video/video_add";
    public static final String API_VIDEO_LIST = "/index.php/video/video/video_list";
    public static final String API_VIDEO_REMOVE = "/index.php/video/video/video_remove";
    public static final String API_VIDEOID_LIST = "/index.php/video/video/videoid_list";
    public static final String API_VIDEO_WATCHED = "/index.php/video/video/video_watched";
    /**
     * Exact match against the five video routes listed above.
     */
    public static boolean serveVideo(Request r) {
        return API_VIDEO_ADD.equals(r.uri)
                || API_VIDEO_LIST.equals(r.uri)
                || API_VIDEO_REMOVE.equals(r.uri)
                || API_VIDEOID_LIST.equals(r.uri)
                || API_VIDEO_WATCHED.equals(r.uri)
                ;
    }

    public static final String API_DOWNLOAD_PAUSE = "/index.php/video/video/download_pause";
    public static final String API_DOWNLOAD_PAUSE_ALL = "/index.php/video/video/download_pause_all";
    public static final String API_DOWNLOAD_UNPAUSE = "/index.php/video/video/download_unpause";
    public static final String API_DOWNLOAD_UNPAUSE_ALL = "/index.php/video/video/download_unpause_all";
    public static final String API_DOWNLOAD_REMOVE = "/index.php/video/video/download_remove";
    public static final String API_ALL_DOWNLOAD_STATUS = "/index.php/video/video/all_download_status";
    public static final String API_ACTIVE_TASK_STATUS = "/index.php/video/video/active_task_status";
    /**
     * Exact match against the seven download-control and status routes.
     */
    public static boolean serveDownload(Request r) {
        return API_DOWNLOAD_PAUSE.equals(r.uri)
                || API_DOWNLOAD_PAUSE_ALL.equals(r.uri)
                || API_DOWNLOAD_UNPAUSE.equals(r.uri)
                || API_DOWNLOAD_UNPAUSE_ALL.equals(r.uri)
                || API_DOWNLOAD_REMOVE.equals(r.uri)
                || API_ALL_DOWNLOAD_STATUS.equals(r.uri)
                || API_ACTIVE_TASK_STATUS.equals(r.uri)
                ;
    }

    public static final String API_GET_VIDEO_FREE_SPACE = "/index.php/config/sys/get_video_free_space";
    public static final String API_SYS_GET_SN = "/index.php/config/sys/sys_get_sn";
    public static final String API_GET_CONFIG_STATUS_INFO = "/index.php/config/sys/get_config_status_info";
    public static final String API_SET_GUESTNET_STATE = "/index.php/app/guest/set_guestnet_state";

    public static final String API_SYS_GET_SYSINFO= "/index.php/config/sys/sys_get_sysinfo";
    public static final String API_SYS_GET_LTEQOS_INFO= "/index.php/config/sys/sys_get_lteqos_info";
    public static final String API_SYS_SET_LTEQOS_CONFIG= "/index.php/config/sys/sys_set_lteqos_config";
    public static final String API_SYS_GET_STORAGE_INFO= "/index.php/config/sys/get_storage_info";
    public static final String API_SYS_SET_VIDEO_STORAGE= "/index.php/config/sys/set_video_storage";

    public static final String API_SYS_SET_STA_MODE = "/index.php/config/sys/sys_set_sta_mode";
    public static final String API_SYS_GET_WIFI_INFO = "/index.php/config/sys/sys_get_scanwifiinfo";
    public static final String API_SYS_SET_AP_MODE = "/index.php/config/sys/sys_set_ap_mode";


    // 服务器下载文件的接口
    public static final String API_DOWN_PROPERTY = "http://api.vendor.example/apiv2/?r=api/DownloadMethod&data=";

    /**
     * Groups routes under both /config/sys and /app/guest. API_DOWN_PROPERTY is an absolute URL,
     * not a request path, and is not among the matched values.
     */
    public static boolean serveConfig(Request r) {
        return API_GET_VIDEO_FREE_SPACE.equals(r.uri)
                || API_SYS_GET_SN.equals(r.uri)
                || API_GET_CONFIG_STATUS_INFO.equals(r.uri)
                || API_SET_GUESTNET_STATE.equals(r.uri)
                ||API_SYS_GET_SYSINFO.equals(r.uri)
                ||API_SYS_GET_LTEQOS_INFO.equals(r.uri)
                ||API_SYS_SET_LTEQOS_CONFIG.equals(r.uri)
                ||API_SYS_GET_STORAGE_INFO.equals(r.uri)
                ||API_SYS_SET_VIDEO_STORAGE.equals(r.uri)
                ||API_SYS_SET_STA_MODE.equals(r.uri)
                ||API_SYS_GET_WIFI_INFO.equals(r.uri)
                ||API_SYS_SET_AP_MODE.equals(r.uri)
                ;
    }

    /**
     * Request parameter names read by subclasses; KEY_PLAY_ID and KEY_VIDEO_ID also serve as the
     * column names in removeVideo's VideoDao query.
     */
    public final static String KEY_PLAYLIST_ID = "playlistid";
    public final static String KEY_PAGE_COUNT = "pagecount";
    public final static String KEY_PAGE_NUM = "pagenum";
    // videoDao
    public final static String KEY_PLAY_ID = "playid";
    public final static String KEY_VIDEO_ID = "videoid";
    public final static String KEY_VIDEO_IDS = "videoids";

    public final static String KEY_PLAY_AND_VIDEO = "videos";


    /**
     * Entry point each concrete controller implements to turn a parsed Request into a NanoHTTPD
     * response.
     */
    public abstract NanoHTTPD.Response doAction(Request request);

    /**
     * Always answers status 500. If building the JSON error body fails, the exception text becomes
     * the body, still with status 500, so a response is returned either way.
     */
    NanoHTTPD.Response errResponse(String error_msg) {
        ALog.e("errResponse:" + error_msg);
        NanoHTTPD.Response response;
        try {
            response = AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/json", ResponseData.getRespERRData(error_msg));
        } catch (JSONException e) {
            response = AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/json",e.toString());
        }
        return response;
    }

    /**
     * Sends the standard OK JSON body. A JSONException while building it still yields status 200,
     * with the exception text as the body.
     */
    NanoHTTPD.Response okResponse() {
        NanoHTTPD.Response response;
        try {
            response = AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", ResponseData.getRespOKData());
        } catch (JSONException e) {
            response = AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json",e.toString());
        }
        return response;
    }

    /**
     * Sends a JSON string prepared by the caller as-is, with status 200.
     */
    NanoHTTPD.Response okResponse(String response) {
          return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", response);
    }
    /**
     * Same effect as okResponse(String): the status stays 200, so any failure has to be expressed
     * inside the body the caller passes.
     */
    NanoHTTPD.Response nokResponse(String response) {
          return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", response);
    }

    /**
     * 从数据库和本地文件库中删除某个视频
     * @param play_id 剧目ID
     * @param video_id 视频ID
     * @return 是否删除文件夹成功
     * @throws SQLException
     */
    protected boolean removeVideo(String play_id, String video_id) throws SQLException {
        // Matches on both play id and video id. The result is dereferenced right away, so a
        // matching record must exist.
        VideoInfo videoInfo = videoDao.queryForEQ(KEY_PLAY_ID, play_id, KEY_VIDEO_ID, video_id);
        ALog.d("removeVideo:play_id:" + play_id
                + ":video_id:" + video_id
                + ":当前状态:"+ videoInfo.toShortString());
        // Only the state "active" causes the download task to be paused, and this happens before
        // its record and folder are removed.
        if ("active".equals(videoInfo.state)) {
            // 正在下载的任务先暂停
            MyFileDownloaderManager.getInstance().pause(videoInfo.id);
        }
        // The record is deleted first and the return value reflects only the folder deletion, so
        // false can follow a successful database delete.
        videoDao.delete(videoInfo);
        return deleteVideoFolder(play_id, video_id);
    }

    /**
     * Works from an already loaded VideoInfo and converts its ids with String.valueOf for the
     * folder lookup. The folder deletion result is discarded.
     */
    protected void removeVideo(VideoInfo videoInfo) throws SQLException {
        ALog.d("removeVideo:play_id:" + videoInfo.playlistid
                + ":video_id:" + videoInfo.id
                + ":当前状态:"+ videoInfo.toShortString());
        if ("active".equals(videoInfo.state)) {
            // 正在下载的任务先暂停
            MyFileDownloaderManager.getInstance().pause(videoInfo.id);
        }
         deleteVideoFolder(String.valueOf(videoInfo.playlistid), String.valueOf(videoInfo.id));
    }


    protected boolean deleteVideoFolder(String play_id, String video_id) {
        // Both ids become path segments under the storage root, so each must be one plain name
        // before any File is built. For example, play_id "../x" is rejected and nothing is
        // deleted.
        if (!isSingleFolderName(play_id) || !isSingleFolderName(video_id)) {
            ALog.e("deleteVideoFolder invalid id:" + play_id + ":" + video_id);
            return false;
        }
        File videoFolder = StorageUtil.getVideoFolder(play_id, video_id);
        return FileUtils.deleteFile(videoFolder.toString());
    }

    protected boolean deletePlayFolder(String play_id) {
        // Same single-name check as deleteVideoFolder, so an id such as ".." cannot point the
        // deletion at the storage root's parent.
        if (!isSingleFolderName(play_id)) {
            ALog.e("deletePlayFolder invalid id:" + play_id);
            return false;
        }
        File videoFolder = StorageUtil.getPlayFolder(play_id);
        return FileUtils.deleteFile(videoFolder.toString());
    }

    /**
     * Accepts a name only if it is non-empty, not "." or "..", and contains no path separator. For
     * "a/b", new File("a/b").getName() is "b", which differs, so the result is false; "12" passes.
     */
    private static boolean isSingleFolderName(String name) {
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Fire-and-forget. The payload is built synchronously, so a JSONException reaches the caller,
     * but the network outcome is only logged by the subscriber and never returned.
     */
    protected void reportUNSubscribePlay(String playlistid) throws JSONException {
        String data = RequestData.getUnsubscribePlayData(playlistid);
        HttpMethodsManager.getInstance().reportData(data, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                ALog.d("onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                ALog.d("onError:" + e.toString());
            }

            @Override
            public void onNext(HttpResult httpResult) {
                ALog.d("onNext:" + httpResult);
            }
        });

    }

    /**
     * Same pattern as reportUNSubscribePlay, for a per-video result code. Errors are printed as a
     * stack trace instead of going through ALog.
     */
    protected void reportData(String videoID, int result) throws JSONException {
        String data = RequestData.getReportData(videoID, result);
        HttpMethodsManager.getInstance().reportData(data, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                ALog.d(" onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                ALog.d("onNext:" + httpResult);
            }
        });

    }

    /**
     * 删除数据库记录与本地文件
     * @param play_id 依据该值删除文件与数据库记录
     * @return 是否删除文件夹成功
     * @throws SQLException
     */
    protected boolean removePlay(String play_id) throws SQLException {
        // Stays false when the id is not a single folder name or the folder does not exist, so
        // false does not mean the database delete failed.
        boolean delete_ok = false;
        // 1查询剧目记录
        PlayInfo play = playDao.queryForUniqueEQ("playlistid", play_id);

        // 2删除PlayFolder
        File playFolder = isSingleFolderName(play_id) ? StorageUtil.getPlayFolder(play_id) : null;
        if (playFolder != null && playFolder.exists() ) {
            delete_ok = FileUtils.deleteFile(playFolder.toString());
        }

        // 3删除数据库Play记录
        playDao.delete(play);
        return delete_ok;
    }

    protected boolean initPlay(String playlistid, int subscribe) throws IOException, JSONException, SQLException {
        // The Retrofit call runs synchronously and blocks the calling thread until the response
        // arrives; an IOException from execute propagates to the caller.
        Call<HttpResultBean<PlayInfo>> httpResultCall = NewHttpMethodsManager.getInstance().getPlayInfoSync(playlistid);

        // 向服务器查询剧目信息
        Response<HttpResultBean<PlayInfo>> httpResultResponse = httpResultCall.execute();
        // Retrofit's body() is null for a non-2xx HTTP status; that case is reported below as
        // "empty body".
        HttpResultBean<PlayInfo> mHttpResult = httpResultResponse.body();

        ALog.d("添加initPlay==" + (null == mHttpResult ? null : mHttpResult.row));
        boolean success;
        // Failure covers both a missing body and a result code that ApiException.isSUC rejects,
        // and nothing is stored in either case.
        if (null == mHttpResult ||!ApiException.isSUC(mHttpResult.getResultcode())) {
            String respData = null == mHttpResult ? "empty body"
                    : mHttpResult.getResultcode() + ":" + mHttpResult.getResultinfo();
            ALog.d("initPlay error:" + respData);
            success = false;
        } else {
            PlayInfo playInfo = mHttpResult.row;
            // 设置一些服务器侧的参数
            playInfo.isvalid = 1;

            // The play is stored before the picture download, so a picture failure still leaves
            // the record in place and success true.
            playDao.add(playInfo);
            // 1数据库进行保存
            // 2本地文件夹建立
            File playFolder = StorageUtil.getPlayFolder(playInfo.playlistid);
            ALog.d("创建本地剧目录:" + playFolder);

            // 3识别图片下载
            try {
                ALog.d("下载剧照:"+ playInfo.pic);
                // The picture URL comes from the server's play record and is also fetched
                // synchronously.
                Call<ResponseBody> imgBodyCall = HttpMethodsManager.getInstance().getApiService().syncDownloadFile(playInfo.pic);
                Response<ResponseBody> imgBodyResponse = imgBodyCall.execute();
                File picPath = StorageUtil.getPlayFolder(playlistid);
                // A null folder is treated as no storage device; the thrown exception lands in the
                // catch below like any download error.
                if (null == picPath)
                    throw new Exception("没有存储设备");
                File picFile = new File(picPath, "playpic");
                ALog.d("保存剧照图片到本地目录:" + picFile);
                FileUtils.writeFile(picFile, imgBodyResponse.body().byteStream());
            } catch (Exception e) {
                // Only the stack trace is logged, so the picture step never changes the returned
                // result.
                ALog.d("生成剧照异常:" + Arrays.toString(e.getStackTrace()));
            }

            success = true;
        }
        return success;
    }

    /**
     * Parses a JSON array string such as ["3","7"] into a list of the same strings in order. "[]"
     * yields an empty list, and malformed input throws JSONException.
     */
    public List<String> getStringArrayList(String videosJSON) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray arrayJ = new JSONArray(videosJSON);
        for (int i=0; i < arrayJ.length(); i++) {
            list.add(arrayJ.getString(i));
        }
        return list;
    }
}
