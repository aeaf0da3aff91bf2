/*
 * A timer task that reports finished downloads to a remote service. Each run passes the network
 * gate from BaseTask, builds a JSON summary of rows whose state is complete, and posts it through
 * the application's Volley queue as the form fields token and data. The reply is only logged, with
 * an extra log line when it is not valid JSON.
 */
package com.obnedor.server.download.task;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obnedor.server.App;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Network;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDownloadStatusTask extends BaseTask {

    private static final String TAG = SendDownloadStatusTask.class.getSimpleName();

    private VideoDao mVideoDao = VideoDao.getInstance();

    @Override
    public void run() {
        if (!canRunTask()) {
            return;
        }
        ALog.d("发送video定时器检查开始...");
        Network.checkToken();
        // Captured by the anonymous request below, so it must stay effectively final.
        JSONObject json = collectCompletedVideos();
        final String url = "https://api.download-service.example/apiv2/index.php?r=Download/Form";
        HashMap<String, String> opMap = new HashMap<>();
        // An unset token is sent as an empty string rather than left out.
        final String token = App.SHAR_PREF.getString("pref_token", "");

        opMap.put("token", token);
        opMap.put("data", json.toString());

        String requestBody = json.toString();
        ALog.e(url);
        ALog.e(requestBody);

        // For a POST, Volley builds a form-encoded body from getParams, so the token and the
        // serialized summary are read again there when the request is sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ALog.d("发送video定时器..." + response);
                            JSONObject result = new JSONObject(response);
                        } catch (JSONException e) {
                            // A reply that is not JSON is logged and otherwise dropped.
                            ALog.d("发送video定时器...解析json错误");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("data", json.toString());
                return map;
            }
        };
        // The request queue belongs to the App object, and the cast needs App.getContext() to
        // return that application instance.
        App app = (App) App.getContext();
        app.getmQueue().add(stringRequest);
    }

    // 汇总已完成视频的状态
    private JSONObject collectCompletedVideos() {

        // The result has the shape {"list":[...]}; if the query or any JSON put fails, list is
        // never added and an empty object is returned.
        JSONObject result = new JSONObject();
        // 同步到视频列表的对象
        JSONObject video = new JSONObject();
        //发送的数据内容对象列表
        JSONArray reqArray = null;
        try {
            // Only rows in state complete are selected, so each entry describes a finished video.
            List<VideoInfo> datas = mVideoDao.queryForEQ("state", "complete");
            reqArray = new JSONArray();
            for (VideoInfo data : datas) {
                // A fresh object is made per row because the array keeps a reference to each one.
                video = new JSONObject();
                video.put("videoid", data.id);
                video.put("playid", data.playlistid);
                video.put("filesize", data.filesize);
                video.put("state", data.state);
                video.put("videoname", data.name);
                video.put("pic", data.getPic_local());
                // playname carries the video name, the same value as videoname.
                video.put("playname", data.name);
                video.put("speed", data.speed);
                if ("active".equals(data.state)) {
                    JSONObject progress = new JSONObject();
                    progress.put("total", data.total);
                    progress.put("complete", data.complete);

                    if ("m3u8".equalsIgnoreCase(data.filetype)) {
                        progress.put("type", "splite");
                    }
                    video.put("progress", progress);
                    video.put("speed", data.speed);
                }
                reqArray.put(video);
            }
            result.put("list", reqArray);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
