/*
 * Serves the video endpoints of the embedded NanoHTTPD server: doAction matches five exact URIs,
 * each handled only for GET, to handlers that add, remove, list, mark watched and list the ids of
 * a play's videos. The handlers read and write play and video rows through playDao and videoDao
 * and store pictures and an info.txt under per-play and per-video storage folders. Replies are
 * JSON built by ResponseData, and failures come back as JSON bodies under status OK rather than as
 * HTTP error codes. Adding a video fetches its metadata remotely, stores the row as "waiting",
 * then downloads its cover and poster. Removal deletes the play folder, then each video row, then
 * the play row.
 */
package com.obnedor.server.controller;

import android.text.TextUtils;
import android.util.Log;

import com.aspsine.multithreaddownload.DownloadManager;
import com.obnedor.server.App;
import com.obnedor.server.HttpMethodsManager;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.common.FileUtils;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.server.Request;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.util.Util;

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
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;

/**
 * Each handler catches its own checked exceptions and turns them into a response body, so doAction
 * itself never throws.
 */
public class VideoController extends BaseController
{
    private static final String TAG = "VideoController";
    /**
     * Threshold compared against Util.storageValid() in videoAdd. It is set once in the
     * constructor from the package name and read only by videoAdd.
     */
    private long REQUIRED_SIZE = 0L;

    /**
     * The marker string in the package name chooses the larger threshold of 4000; every other
     * package gets 200. The threshold is in whatever unit Util.storageValid() reports.
     */
    public VideoController() throws SQLException
    {
        // Minimum free storage needed before a download is accepted
        if (App.getContext().getPackageName().contains("himedia"))
        {
            REQUIRED_SIZE = 4000;
        } else
        {
            REQUIRED_SIZE = 200;
        }
    }

    /**
     * The URI must match exactly, so a trailing slash or any extra path does not route. A query
     * string is read separately through getParam.
     */
    @Override
    public NanoHTTPD.Response doAction(Request request)
    {
        Log.d(TAG, request.uri);
        if (("/index.php/video/video/video_add").equals(request.uri))
        {
            if (request.method == NanoHTTPD.Method.GET)
            {
                return videoAdd(request);
            }
        } else if (("/index.php/video/video/video_remove").equals(request.uri))
        {
            if (request.method == NanoHTTPD.Method.GET)
            {
                return videoRemove(request);
            }
        } else if (("/index.php/video/video/video_list").equals(request.uri))
        {
            if (request.method == NanoHTTPD.Method.GET)
            {
                return videoList(request);
            }
        } else if (("/index.php/video/video/video_watched").equals(request.uri))
        {
            if (request.method == NanoHTTPD.Method.GET)
            {
                return videoWatched(request);
            }
        } else if (("/index.php/video/video/videoid_list").equals(request.uri))
        {
            if (request.method == NanoHTTPD.Method.GET)
            {
                return videoidList(request);
            }
        }
        // Unknown URIs, and known URIs called with a method other than GET, both fall through to
        // this plain "ok" reply.
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "ok");
    }

    /**
     * Request params: playlistid is the play, and video is a list of video ids split by
     * getStringArrayList. The reply carries the play id and the first requested id.
     */
    private NanoHTTPD.Response videoAdd(Request request)
    {
        String respData;
        try
        {
            String playId = request.getParam("playlistid");
            String videoIds = request.getParam("video");

            // Zero from storageValid means no storage at all, which is reported apart from "too
            // little space". Because the zero case is tested first, it never falls into the size
            // check below.
            if (Util.storageValid() == 0L)
            {
                respData = ResponseData.getRespNOKData(ResponseData.NO_STORAGE);
                ALog.i("resp data:" + respData);
                return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
            }

            // With REQUIRED_SIZE at 200, a value of 150 returns NO_ENOUGH_SPACE, while 200 or more
            // goes on to add the videos.
            if (Util.storageValid() < REQUIRED_SIZE)
            {
                respData = ResponseData.getRespNOKData(ResponseData.NO_ENOUGH_SPACE);
                ALog.i("resp data:" + respData);
                return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
            }

            ALog.i("playId:" + playId + ":videoIds:" + videoIds);
            List<String> idArr = getStringArrayList(videoIds);
            // Picks between two paths. For an unknown play, initPlay creates it and the videos are
            // queued. For a known play, the new videos are queued, the pictures are refreshed and
            // an invalidated play is revived.
            PlayInfo playInfo = playDao.queryForUniqueEQ("playlistid", playId);
            if (playInfo == null)
            {
                // The second argument is passed as 0. Only the boolean result is used here, and
                // the play is then re-read from the database to get its subtitles and pic.
                boolean init_play_ok = initPlay(playId, 0);
                ALog.d("init_play_ok==" + init_play_ok);
                if (init_play_ok)
                {
                    playInfo = playDao.queryForUniqueEQ("playlistid", playId);
                    ALog.d("\u6dfb\u52a0playInfo==" + playInfo.toString());
                    try
                    {
                        asyncVideosAdd(playId, idArr, playInfo.subtitles, playInfo.pic);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    respData = ResponseData.getRespOKDataTwo(playId, idArr.get(0));
                } else
                {
                    respData = ResponseData.getRespNOKData(ResponseData.NO_PLAYID);
                }
            } else
            {
                // Episodes the play doesn't hold yet are fetched and added as for a new play.
                asyncVideosAdd(playId, idArr, playInfo.subtitles, playInfo.pic);
                File playFolder = StorageUtil.getPlayFolder(playInfo.playlistid);
                // Takes the one video row stored for this play. If there is none, the reply is
                // sent at once and no picture work is done.
                VideoInfo videoInfo = videoDao.queryForUniqueEQ("playid", playInfo.playlistid);
                if (videoInfo == null)
                {
                    return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", ResponseData.getRespOKDataTwo(playId, idArr.get(0)));
                }
                // The folder is derived from the play id and video id. It is created on demand
                // before any picture is written into it.
                File filePath = StorageUtil.getVideoFolder(videoInfo.playlistid, videoInfo.id);

                if (filePath != null)
                {
                    if (!filePath.exists())
                    {
                        filePath.mkdirs();
                    }

                    ALog.d("\u521b\u5efa\u672c\u5730\u5267\u76ee\u5f55:" + playFolder);
                    try
                    {
                        ALog.d("\u4e0b\u8f7d\u5267\u7167:" + playInfo.pic);
                        // This first copy of the play picture goes to the play folder. Any failure
                        // inside this block, including a missing play folder, is only logged, so
                        // the steps after it still run.
                        Call<ResponseBody> call = HttpMethodsManager.getInstance().getApiService().syncDownloadFile(playInfo.pic);
                        Response<ResponseBody> response = call.execute();
                        File parentFile = StorageUtil.getPlayFolder(playInfo.playlistid);
                        if (parentFile == null)
                        {
                            throw new Exception("\u6ca1\u6709\u5b58\u50a8\u8bbe\u5907");
                        }
                        File file = new File(parentFile, "playpic");
                        ALog.d("\u4fdd\u5b58\u5267\u7167\u56fe\u7247\u5230\u672c\u5730\u76ee\u5f55:" + file);
                        FileUtils.writeFile(file, response.body().byteStream());
                    } catch (Exception e)
                    {
                        ALog.d("\u751f\u6210\u5267\u7167\u5f02\u5e38:" + Arrays.toString(e.getStackTrace()));
                    }

                    // The same play picture is fetched again and saved as "playpic" in the video
                    // folder. This is the path that pic_local points to. An IOException here ends
                    // the request with the exception text as the body.
                    Call<ResponseBody> call = HttpMethodsManager.getInstance().getApiService().syncDownloadFile(playInfo.pic);
                    Response<ResponseBody> response = call.execute();
                    File file = new File(filePath, "playpic");
                    ALog.d("\u4fdd\u5b58\u96c6\u5c01\u9762\u56fe\u7247\u5230\u672c\u5730\u76ee\u5f55:" + file);
                    if (response.body() != null)
                    {
                        FileUtils.writeFile(file, response.body().byteStream());
                    }
                } else
                {
                    ALog.d("\u4fdd\u5b58\u96c6\u5c01\u9762\u56fe\u7247\u5230\u672c\u5730\u76ee\u5f55\u5931\u8d25\u6ca1\u6709\u5b58\u50a8\u8def\u5f84:");
                }

                // A final copy is needed because the anonymous Runnable below captures it.
                final String picPath = playInfo.pic;
                // Download the poster image in the background
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The file name is built from the video name sent by the server. It is
                            // checked against the folder before anything is written.
                            File file = new File(filePath, videoInfo.name + "-poster.jpg");
                            if (!isInsideFolder(filePath, file))
                            {
                                return;
                            }
                            Call<ResponseBody> call = HttpMethodsManager.getInstance().getApiService().syncDownloadFile(picPath);
                            Response<ResponseBody> response = call.execute();
                            ALog.d("poster\u6d77\u62a5\u4fdd\u5b58\u8def\u5f84:" + file);
                            FileUtils.writeFile(file, response.body().byteStream());
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();


                // Re-adding a previously invalidated play restarts its download
                if (playInfo.isvalid != 1)
                {
                    // Both the play and its video are marked valid again. The video's progress
                    // fields are reset so it re-enters the queue as "waiting".
                    playInfo.isvalid = 1;
                    VideoInfo videoInfoTemo = getVideoInfo(playInfo);
                    videoInfoTemo.isvalid = 1;
                    videoInfoTemo.complete = 0;
                    videoInfoTemo.speed = 0;
                    videoInfoTemo.state = "waiting";
                    videoInfoTemo.pic_local = StorageUtil.getRelativeVideoFolder(videoInfo.playlistid, videoInfo.id) + "playpic";
                    // The download task is keyed by the video id as a string. Deleting it before
                    // the row update stops the download engine from going on with the old task's
                    // state.
                    DownloadManager.getInstance().delete((String.valueOf(videoInfoTemo.id)));
                    VideoDao.getInstance().update(videoInfoTemo);
                    ALog.d("\u91cd\u590d\u4e0b\u8f7d\u89c6\u9891==" + videoInfoTemo.toString());
                    // The play row is updated after the video row, so the play does not appear
                    // valid while its video still holds the old state.
                    playDao.update(playInfo);
                }
                respData = ResponseData.getRespOKDataTwo(playId, idArr.get(0));
            }
        } catch (SQLException e)
        {
            // Database errors become a SYSTEM_ERROR JSON reply. If even building that fails, the
            // JSON exception text is sent instead.
            e.printStackTrace();
            try
            {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1)
            {
                respData = e1.toString();
                e.printStackTrace();
            }
        } catch (JSONException e)
        {
            // JSON and IO failures send the exception's toString as the body, not a ResponseData
            // envelope.
            e.printStackTrace();
            respData = e.toString();
        } catch (IOException e)
        {
            e.printStackTrace();
            respData = e.toString();
        }
        ALog.d("respData:" + respData);
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }

    /**
     * Looks up the single video row for the play. It returns null both when none exists and when
     * the query throws SQLException.
     */
    public VideoInfo getVideoInfo(PlayInfo playInfo)
    {
        VideoInfo videoInfo = null;
        try
        {
            videoInfo = videoDao.queryForUniqueEQ("playid", playInfo.playlistid);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        return videoInfo;
    }

    /**
     * Only ids with no row yet for this play are requested, so a repeated add does not duplicate
     * stored videos. The srt argument is passed on and not otherwise used here.
     */
    private void asyncVideosAdd(String playId, List<String> videoIDS, String srt, String pic) throws JSONException, SQLException
    {
        for (String videoId : videoIDS)
        {
            VideoInfo videoInfo = videoDao.queryForEQ("playid", playId, "videoid", videoId);
            if (videoInfo == null)
            {
                asyncVideoAdd(videoId, srt, pic);
            }
        }
    }

    /**
     * The row is stored only when the subscriber's onNext receives the metadata. onError only
     * logs, so a failed lookup leaves no row and nothing in the reply.
     */
    private void asyncVideoAdd(String videoId, final String srt,
                               final String pic) throws JSONException
    {
        String requestData = RequestData.getQueryVideoData(videoId);
        ALog.d("requestData : " + requestData);
        NewHttpMethodsManager.getInstance().getVideoInfo(videoId, new Subscriber<VideoInfo>()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onCompleted()
            {
                ALog.d("onCompleted");
            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
            }

            @Override
            public void onNext(final VideoInfo videoInfo)
            {
                ALog.d("onNext:VideoInfo" + videoInfo);
                try
                {
                    // Sets the starting state, the shared play picture and the valid flag on the
                    // fetched metadata before it is first saved.
                    videoInfo.state = "waiting";
                    videoInfo.pic = pic;
                    videoInfo.isvalid = 1;

                    // File type is taken from the download URL's extension
                    int pos = videoInfo.downurl.lastIndexOf(".");
                    // Requires a dot after the first character. For ".../ep1.mp4", pos points at
                    // the last dot and filetype becomes "mp4". For a URL with no dot, pos is -1
                    // and filetype keeps the value it arrived with.
                    if (pos > 0)
                    {
                        videoInfo.filetype = videoInfo.downurl.substring(pos + 1);
                        ALog.d(videoInfo.filetype);
                    }
                    // The picture's path is stored with the row: the download engine starts on the add and
                    // writes whole rows from its own copy.
                    videoInfo.pic_local = StorageUtil.getRelativeVideoFolder(videoInfo.playlistid, videoInfo.id) + "playpic";
                    videoDao.add(videoInfo);
                    ALog.d("\u6dfb\u52a0videoinfo==" + videoInfo.toString());

                    // A null folder means no storage path is available. In that case only the
                    // cover download is skipped, and info.txt is still attempted below.
                    final File filePath = StorageUtil.getVideoFolder(videoInfo.playlistid, videoInfo.id);
                    if (filePath == null)
                    {
                        ALog.d("\u4fdd\u5b58\u96c6\u5c01\u9762\u56fe\u7247\u5230\u672c\u5730\u76ee\u5f55\u5931\u8d25\u6ca1\u6709\u5b58\u50a8\u8def\u5f84:");
                    } else
                    {
                        // This runs on the callback's own thread, so the cover download blocks
                        // that callback until it finishes. The poster download runs on its own
                        // thread.
                        Call<ResponseBody> call = HttpMethodsManager.getInstance().getApiService().syncDownloadFile(videoInfo.pic);
                        Response<ResponseBody> response = call.execute();
                        File file = new File(filePath, "playpic");
                        ALog.d("\u4fdd\u5b58\u96c6\u5c01\u9762\u56fe\u7247\u5230\u672c\u5730\u76ee\u5f55:" + file);
                        if (response.body() != null)
                        {
                            FileUtils.writeFile(file, response.body().byteStream());
                        }

                        // Download the poster image in the background
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    File file = new File(filePath, videoInfo.name + "-poster.jpg");
                                    if (!isInsideFolder(filePath, file))
                                    {
                                        return;
                                    }
                                    Call<ResponseBody> call = HttpMethodsManager.getInstance().getApiService().syncDownloadFile(videoInfo.pic);
                                    Response<ResponseBody> response = call.execute();
                                    ALog.d("poster\u6d77\u62a5\u4fdd\u5b58\u8def\u5f84:" + file);
                                    FileUtils.writeFile(file, response.body().byteStream());
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                    // Written last, after the row exists, because saveInfoFile re-reads the play
                    // row to build the JSON. Any failure is caught just below and only logged.
                    saveInfoFile(videoInfo);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
        Writes the video's info.txt into its local folder
    */
    private void saveInfoFile(VideoInfo prepareInfo)
    {
        // Builds the JSON from the video and its play through JsonCacheUtil.videoinfo2json. It
        // writes info.txt into the video folder whether or not the file exists; the exists check
        // changes only the log lines.
        try
        {
            // Re-reads the play row and writes it back unchanged.
            updatePlayInfo(prepareInfo.playlistid, prepareInfo.videoseq);
            PlayInfo playinfo = null;

            playinfo = PlayDao.getInstance().queryForUniqueEQ("playlistid", prepareInfo.playlistid);

            if (prepareInfo != null && playinfo != null)
            {
                JSONObject jsonobj = JsonCacheUtil.videoinfo2json(prepareInfo, playinfo);
                File fileVideoFolder = StorageUtil.getVideoFolder(prepareInfo.playlistid, prepareInfo.id);
                File file_info = new File(fileVideoFolder.getAbsolutePath() + File.separator + "info.txt");

                if (file_info.exists())
                {
                    ALog.d("info\u6587\u4ef6\u5df2\u5b58\u5728");
                    JsonCacheUtil.writeJson(fileVideoFolder.getAbsolutePath(), jsonobj.toString(), "info.txt");
                } else
                {
                    JsonCacheUtil.writeJson(fileVideoFolder.getAbsolutePath(), jsonobj.toString(), "info.txt");
                    ALog.d("\u5199\u5165info\u6587\u4ef6\u5b8c\u6210");
                    ALog.d(jsonobj.toString());
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. The folder
     * "/data/v" accepts "/data/v/a-poster.jpg". A name like "../x" resolves to "/data/x" and is
     * rejected.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended before the prefix test so that a sibling such as "/data/vv/f"
        // does not pass as inside "/data/v".
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void updatePlayInfo(int playId, int videoSeq) throws SQLException
    {
        PlayInfo playInfo = PlayDao.getInstance().queryForUniqueEQ("playlistid", playId);
        PlayDao.getInstance().update(playInfo);
    }

    /**
     * Params are playlistid and videoids. The play must have a row and an existing folder,
     * otherwise NO_PLAYID is returned and nothing is deleted.
     */
    private NanoHTTPD.Response videoRemove(Request request)
    {
        String respData;
        try
        {
            String playListId = request.getParam("playlistid");
            PlayInfo playInfo = playDao.queryForUniqueEQ("playlistid", playListId);
            if (playInfo == null)
            {
                respData = ResponseData.getRespNOKData(ResponseData.NO_PLAYID);
                ALog.i("videoRemove: no play playlistid:" + respData);
                return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
            }

            File playDir = StorageUtil.getPlayFolder(playListId);
            if (null == playDir || !playDir.exists())
            {
                respData = ResponseData.getRespNOKData(ResponseData.NO_PLAYID);
                ALog.i("videoRemove: no play dir" + respData);
                return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
            }
            // The whole play folder is deleted before any video row is touched, so the files are
            // gone even if a later row deletion throws.
            deletePlayFolder(playListId);
            String videoIds = request.getParam("videoids");
            List<String> idArr = getStringArrayList(videoIds);

            for (int i = 0; i < idArr.size(); i++)
            {
                // For each listed id, the row is looked up, removeVideo is called with it, the row
                // is deleted, and the deletion is reported with RESULT_DELETED.
                VideoInfo videoInfo = videoDao.queryForEQ("playid", playListId, "videoid", idArr.get(i));
                removeVideo(videoInfo);
                videoDao.delete(videoInfo);
                reportData(idArr.get(i), RequestData.RESULT_DELETED);
            }

            // The play row is deleted after all the listed videos. The reply echoes the play id
            // and the first video id.
            playDao.delete(playInfo);
            respData = ResponseData.getRespOKDataTwo(playListId, idArr.get(0));
        } catch (SQLException e)
        {
            e.printStackTrace();
            try
            {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1)
            {
                respData = e1.toString();
                e.printStackTrace();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            respData = e.toString();
        }
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }

    /**
     * Returns only the play's rows whose state is "complete", as a "videolist" array that gives
     * local picture and file paths.
     */
    private NanoHTTPD.Response videoList(Request request)
    {
        String respData;
        try
        {
            String playListId = request.getParam("playid");
            String pagenum = request.getParam("pagenum");
            String pagecount = request.getParam("pagecount");
            List<VideoInfo> videos = new ArrayList<>();
            // Paging applies only when both pagenum and pagecount are present. A missing value, a
            // non-numeric value or a pagenum below 1 returns the full list.
            if (TextUtils.isEmpty(pagenum) || TextUtils.isEmpty(pagecount))
            {
                videos = videoDao.queryListForEQ("playid", playListId, "state", "complete");
            } else
            {
                try
                {
                    int i_pagenum = Integer.parseInt(pagenum);
                    int i_pagecount = Integer.parseInt(pagecount);
                    if (i_pagenum >= 1)
                    {
                        // pagenum is 1-based on the wire and 0-based in the query. For example,
                        // pagenum=2 and pagecount=10 becomes queryForPage(1, 10, ...), the second
                        // page of ten.
                        videos = videoDao.queryForPage(i_pagenum - 1, i_pagecount, "playid", playListId, "state", "complete");
                    } else
                    {
                        videos = videoDao.queryListForEQ("playid", playListId, "state", "complete");
                    }
                } catch (Exception e)
                {
                    videos = videoDao.queryListForEQ("playid", playListId, "state", "complete");
                }
            }

            JSONObject arrObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            for (VideoInfo info : videos)
            {
                JSONObject json = new JSONObject();
                json.put("name", info.name);
                // The local accessors are used here, so clients receive stored paths rather than
                // the remote URLs.
                json.put("pic", info.getPic_local());
                json.put("videoseq", info.videoseq);
                json.put("filesize", info.filesize);
                json.put("duration", info.duration);
                json.put("videoid", info.id);
                json.put("state", info.state);
                json.put("watched", info.watched);
                json.put("file", info.getFile_local());
                json.put("progress", info.progress);
                json.put("progresstime", info.progresstime);
                jsonArr.put(json);
            }

            arrObj.put("videolist", jsonArr);
            respData = ResponseData.getRespOKData(arrObj);

        } catch (SQLException e)
        {
            e.printStackTrace();
            try
            {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1)
            {
                respData = e1.toString();
                e.printStackTrace();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            respData = e.toString();
        }
        ALog.d("respData:" + respData);
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }

    /**
     * Params are playid and videoid. A play that is not found gives NO_PLAYID. A video that exists
     * and is not yet watched is marked watched and gets okResponse.
     */
    private NanoHTTPD.Response videoWatched(Request request)
    {
        String respData = "";
        try
        {
            String playListId = request.getParam("playid");
            String videoId = request.getParam("videoid");
            ALog.d("videoWatched \u8bf7\u6c42\uff1aplay:" + playListId + ":video:" + videoId);

            // Loads every play and matches it in memory by comparing the playlistid string with
            // equals, so the match is exact and case-sensitive.
            List<PlayInfo> allPlays = playDao.queryForAll();
            PlayInfo playInfo = null;

            for (PlayInfo info : allPlays
                    )
            {
                if (info != null && info.playlistid.equals(playListId))
                {
                    playInfo = info;
                    break;
                }
            }

            ALog.d("videoWatched \uff1aplayInfo:" + playInfo);

            if (playInfo == null)
            {
                respData = ResponseData.getRespNOKData(ResponseData.NO_PLAYID);
                return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
            }

            // The video is matched on both videoid and playid, so an id that belongs to a
            // different play is not updated.
            VideoInfo videoInfo = videoDao.queryForEQ("videoid", videoId, "playid", playListId);

            if (null != videoInfo && (!videoInfo.isWatched()))
            {
                videoInfo.watched = 1;
                videoDao.update(videoInfo);
                // The play row is written back unchanged right after the video row is updated.
                playDao.update(playInfo);
                ALog.d("videoWatched \u8bbe\u7f6e\u6210\u529f.");
                return okResponse();
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
            try
            {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1)
            {
                ALog.d("JSONException:" + e1);
                respData = e1.toString();
                e.printStackTrace();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            respData = e.toString();
        }
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }

    /**
     * The playid param is required. The reply's "videoidlist" holds the string ids of every stored
     * video whose play matches, in the order queryForAll returned them.
     */
    private NanoHTTPD.Response videoidList(Request request)
    {
        String respData;
        try
        {
            String playId = request.getParam("playid");
            List<VideoInfo> allVideos = videoDao.queryForAll();

            if (!TextUtils.isEmpty(playId))
            {
                JSONArray idArr = new JSONArray();
                for (VideoInfo info : allVideos)
                {
                    // Compares the numeric playlistid as text, so playid "7" matches but "07" does
                    // not. All video rows are loaded and filtered here rather than in the query.
                    if (String.valueOf(info.playlistid).equals(playId))
                    {
                        idArr.put(String.valueOf(info.id));
                    }
                }
                JSONObject rootObj = new JSONObject();
                rootObj.put("videoidlist", idArr);

                respData = ResponseData.getRespOKData(rootObj);
            } else
            {
                // An empty or missing playid gives NO_PLAYID without reading the list.
                respData = ResponseData.getRespNOKData(ResponseData.NO_PLAYID);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            respData = e.toString();
        } catch (SQLException e)
        {
            e.printStackTrace();
            try
            {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1)
            {
                respData = e1.toString();
                e.printStackTrace();
            }
        }
        ALog.d("respData:" + respData);
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }
}
