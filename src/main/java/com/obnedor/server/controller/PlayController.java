/*
 * Handles the subscribed-playlist endpoints: a paged list of PlayInfo rows, removing one playlist,
 * and removing all of them. Every response is HTTP 200; success or failure is encoded in the
 * text/json body built by ResponseData, and unknown paths get a plain-text "ok". Removing one
 * playlist deletes its row, reports the unsubscribe, and then removes the playlist's videos and
 * the playlist itself through the superclass helpers.
 */
package com.obnedor.server.controller;

import android.text.TextUtils;

import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.server.Request;
import com.obnedor.server.util.ALog;

import fi.iki.elonen.NanoHTTPD;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅播放
 */
public class PlayController extends BaseController {
    private static final String TAG = "PlayController";

    public PlayController() throws SQLException {
    }

    /**
     * The URI is checked before the method, so a known path requested with anything but GET also
     * ends in the plain "ok" below.
     */
    @Override
    public NanoHTTPD.Response doAction(Request request) {
        if ("/index.php/video/video/play_list".equals(request.uri)) {
            if (request.method == NanoHTTPD.Method.GET) {
                return playList(request);
            }
        } else if ("/index.php/video/video/play_remove".equals(request.uri)) {
            if (request.method == NanoHTTPD.Method.GET) {
                return playRemove(request);
            }
        } else if ("/index.php/video/video/play_remove_all".equals(request.uri)) {
            if (request.method == NanoHTTPD.Method.GET) {
                return playRemoveAll(request);
            }
        }
        // Fallback body is text/plain "ok", not a ResponseData envelope.
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "ok");
    }


    /*
    pagenum:当前第几页
    pagecount:每页行数
    */
    private NanoHTTPD.Response playList(Request request) {
        // Body shape on success: ResponseData's OK wrapper around {"playlist":[...]}.
        String respData = null;
        try {
            String pagenum = request.getParam("pagenum");
            String pagecount = request.getParam("pagecount");
            List<PlayInfo> infos = null;
            // pagenum is 1-based: pagenum=3, pagecount=20 asks queryForPage for page index 2 with
            // 20 rows; a missing value or pagenum below 1 returns all playlists.
            if (!TextUtils.isEmpty(pagenum) && !TextUtils.isEmpty(pagecount)) {
                try {
                    int i_pagenum = Integer.parseInt(pagenum);
                    int i_pagecount = Integer.parseInt(pagecount);
                    if (i_pagenum >= 1) {
                        infos = playDao.queryForPage(i_pagenum - 1, i_pagecount);
                    } else {
                        infos = playDao.queryForAll();
                    }
                } catch (Exception e) {
                    infos = playDao.queryForAll();
                }
            } else {
                infos = playDao.queryForAll();
            }
            // All video rows are loaded on every call, whatever the page size.
            List<VideoInfo> videoInfos = videoDao.queryForAll();
            JSONArray jsonArr = new JSONArray();
            JSONObject arrObj = new JSONObject();
            // With no playlists the body still holds an empty "playlist" array.
            if (infos != null && !infos.isEmpty()) {
                for (PlayInfo info : infos) {
                    // Null entries are skipped rather than written as empty objects.
                    if (info == null) {
                        continue;
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("name", info.name);
                    obj.put("playid", info.playlistid);
                    // The picture comes from getLocal_pic, not from the pic field.
                    obj.put("pic", info.getLocal_pic());
                    obj.put("playactor", info.playactor);
                    obj.put("area", info.area);
                    obj.put("introduction", info.introduction);
                    obj.put("categoryid", info.categoryid);
                    obj.put("pinyin", info.pinyin);

                    JSONObject lastVideoJson = null;
                    VideoInfo lastWatchedVideo = null;
                    boolean has_last_video_info = false;
                    if (videoInfos != null && !videoInfos.isEmpty()) {
                    }

                    if (has_last_video_info) {
                        lastVideoJson = new JSONObject();
                        lastVideoJson.put("videoid", lastWatchedVideo.id);
                        lastVideoJson.put("name", lastWatchedVideo.name);
                        lastVideoJson.put("videoseq", lastWatchedVideo.videoseq);
                        lastVideoJson.put("progress", lastWatchedVideo.progress);
                        lastVideoJson.put("progresstime", lastWatchedVideo.progresstime);
                        lastVideoJson.put("file", lastWatchedVideo.file);
                        lastVideoJson.put("pic", lastWatchedVideo.pic);

                        obj.put("lastwatchedvideo", lastVideoJson);
                    }


                    jsonArr.put(obj);
                }

            }
            arrObj.put("playlist", jsonArr);

            respData = ResponseData.getRespOKData(arrObj);

        } catch (SQLException e) {
            e.printStackTrace();
            try {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1) {
                e1.printStackTrace();
                respData = e1.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respData = e.toString();
        }
        // Logs the full response body on each call.
        ALog.d("respData:" + respData);
        // Errors are also sent with status OK, so callers must read the body to see a failure.
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }

    /*
   删除播放列表
   */
    NanoHTTPD.Response playRemove(Request request) {
        String respData = null;
        try {
            // Looks up the single playlist whose playlistid equals the "playid" parameter.
            String playlistid = request.getParam("playid");
            PlayInfo info = playDao.queryForUniqueEQ("playlistid", playlistid);
            if (info == null) {
                // An unknown id returns the NO_PLAYID error body and changes nothing.
                respData = ResponseData.getRespNOKData(ResponseData.NO_PLAYID);
            } else {
                playDao.delete(info);
                // The unsubscribe report is sent right after the row is deleted, before any video
                // is removed.
                reportUNSubscribePlay(playlistid);
                // The success body is set before the video cleanup, so an SQLException there
                // replaces it with SYSTEM_ERROR even though the playlist row is already gone.
                respData = ResponseData.getRespOKData();
                //删除某个播放列表的视频文件以及视频信息(此时播放列表应该已经删除)
                List<VideoInfo> videoInfos = videoDao.queryForEQ("playid", playlistid);
                for (VideoInfo videoInfo : videoInfos) {
                    // Each video is passed as string playlist and video ids; removeVideo's result
                    // is ignored here.
                    removeVideo(String.valueOf(videoInfo.playlistid), String.valueOf(videoInfo.id));
                }
                // Runs after every video of the playlist has been handled.
                removePlay(playlistid);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1) {
                ALog.d("JSONException:" + e1);
                respData = e1.toString();
                e1.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respData = e.toString();
        }
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }

    /*
    删除全部播放列表
    */
    private NanoHTTPD.Response playRemoveAll(Request request) {
        String respData = null;
        try {

            // Both lists are read before anything is deleted, so the loops work on fixed
            // snapshots.
            List<PlayInfo> allPlays = playDao.queryForAll();
            List<VideoInfo> allVideos = videoDao.queryForAll();
            // Videos are removed before playlists; no unsubscribe report is sent here, unlike
            // playRemove.
            for (VideoInfo video : allVideos) {
                removeVideo(String.valueOf(video.playlistid), String.valueOf(video.id));
            }
            for (PlayInfo play : allPlays) {
                removePlay(play.playlistid);
            }
            // removeVideo results are ignored, so this reports success unless an exception is
            // thrown; an SQLException mid-way keeps the removals already done.
            respData = ResponseData.getRespOKData();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
            } catch (JSONException e1) {
                ALog.d("JSONException:" + e1);
                respData = e1.toString();
                e1.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respData = e.toString();
        }
        return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
    }
}
