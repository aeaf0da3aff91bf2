/*
 * Serializes play-info lists, JsonSub objects and VideoPlayCount objects to JSON text with Gson.
 * Callers reach it through a lazily created shared instance.
 */
package com.obnedor.server.websocket.json;

import com.google.gson.Gson;
import com.obnedor.server.bean.VideoPlayCount;
import com.obnedor.server.websocket.util.ProInitConfig;

import java.util.List;

/**
 * @function json类WriteNormalJson
 */
public class WriteNormalJson {
    public static WriteNormalJson getInstance() {
        // Created on first call and reused by every later call.
        if (instance == null)
            instance = new WriteNormalJson();
        return instance;
    }

    private static WriteNormalJson instance = null;

    public String getJsonDataFromList(List<ProInitConfig.VideoPlayInfo> list) {
        Gson gson = new Gson();
        // Gson.toJson(null) gives the text "null"; an empty list gives "[]".
        return gson.toJson(list);
    }

    public String getJsonDataFromJsonSub(ProInitConfig.JsonSub o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    public String getJsonDataFromJsonVideoPlayCount(VideoPlayCount videoPlayCount) {
        Gson gson = new Gson();
        return gson.toJson(videoPlayCount);
    }
}
