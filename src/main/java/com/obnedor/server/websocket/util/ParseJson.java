/*
 * Converts org.json arrays and objects into PlayInfo and VideoInfo beans. Fields are read with opt
 * getters, so absent keys become defaults ("" for strings, 0 for numbers, -1 for categoryid)
 * instead of errors. The array methods catch JSONException and return whatever they built before
 * it.
 */
package com.obnedor.server.websocket.util;

import android.text.TextUtils;

import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
    public static String SUCCESS = "000000";


    /**
     * Builds one PlayInfo per element, in array order. If an element is not a JSON object,
     * getJSONObject throws and the loop stops, returning the entries parsed before it.
     */
    public static List<PlayInfo> parserOnLinePlays(JSONArray data) {
        List<PlayInfo> datas = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                PlayInfo playInfo = parseSinglePlayInfo(item);
                datas.add(playInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Numeric ids become strings, so an absent categoryid shows up as "-1" and an absent
     * playlistid as "0", never as null.
     */
    public static PlayInfo parseSinglePlayInfo(JSONObject playlistInfo) {
        PlayInfo playInfo = new PlayInfo();

        long playid = playlistInfo.optLong("playlistid");
        String alias = playlistInfo.optString("alias");

        String area = playlistInfo.optString("area");
        String introduction = playlistInfo.optString("introduction");
        String name = playlistInfo.optString("name");
        String pic = playlistInfo.optString("pic");
        String playactor = playlistInfo.optString("playactor");
        int categoryid = playlistInfo.optInt("categoryid", -1);
        String director = playlistInfo.optString("director");

        String clarity = playlistInfo.optString("clarity");
        String encryption = playlistInfo.optString("encryption");
        String sound = playlistInfo.optString("sound");
        String video_mode = playlistInfo.optString("video_mode");
        // optLong gives 0 when the key is absent or cannot be parsed; the value is then boxed, so
        // duration is never null.
        Long duration = playlistInfo.optLong("duration");
        String second_cate = playlistInfo.optString("second_cate");

        String douban_score = playlistInfo.optString("douban_score");
        String year = playlistInfo.optString("year");

        playInfo.pic = pic;
        playInfo.name = name;
        playInfo.area = area;
        playInfo.director = director;
        playInfo.introduction = introduction;
        playInfo.playactor = playactor;
        playInfo.categoryid = String.valueOf(categoryid);
        playInfo.playlistid = String.valueOf(playid);
        playInfo.clarity = clarity;
        playInfo.encryption = encryption;
        playInfo.sound = sound;
        playInfo.video_mode = video_mode;
        playInfo.duration = duration;
        playInfo.second_cate = second_cate;
        playInfo.douban_score = douban_score;
        playInfo.year = year;
        return playInfo;
    }


    /**
     * Reads one video record. Missing ints and longs default to 0 and missing strings to "", so an
     * id of 0 can mean the key was absent.
     */
    public static VideoInfo parseSingleVideoInfo(JSONObject playlistInfo) {
        VideoInfo videoInfo = new VideoInfo();

        videoInfo.playlistid = playlistInfo.optInt("playlistid");
        videoInfo.id = playlistInfo.optInt("videoid");
        videoInfo.filesize = playlistInfo.optLong("filesize");
        videoInfo.state = playlistInfo.optString("state");
        videoInfo.watched = playlistInfo.optInt("watched");
        videoInfo.pic_local = playlistInfo.optString("pic_local");
        videoInfo.downurl = playlistInfo.optString("downurl");
        videoInfo.filetype = playlistInfo.optString("filetype");
        videoInfo.file = playlistInfo.optString("file");
        videoInfo.total = playlistInfo.optLong("total");
        videoInfo.complete = playlistInfo.optLong("complete");
        videoInfo.name = playlistInfo.optString("name");
        return videoInfo;
    }


    /**
     * Only playlistid is filled in, taken from "videoid" of the last element, because each pass
     * overwrites it. For [{"videoid":7},{"videoid":9}] the result has playlistid "9". An empty
     * array leaves playlistid untouched by this method.
     */
    public static PlayInfo parserPlayVideoID(JSONArray data) {
        PlayInfo playInfo = new PlayInfo();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                long videoid = item.optInt("videoid");
                String name = item.optString("name");
                String url = item.optString("url");
                int videoseq = item.optInt("videoseq");
                long videofilesize = item.optLong("videofilesize");
                int duration = item.optInt("duration");
                playInfo.playlistid = String.valueOf(videoid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playInfo;
    }

    /**
     * Replaces null or empty text with "未知", so the caller always gets a non-empty string.
     */
    public static String getContent(String str) {
        return TextUtils.isEmpty(str) ? "未知" : str;
    }


}
