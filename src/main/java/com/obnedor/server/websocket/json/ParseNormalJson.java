/*
 * Turns JSON array text into typed lists using Gson. Each method builds a fresh Gson and a
 * TypeToken for its element type. Gson returns null for null or empty input.
 */
package com.obnedor.server.websocket.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnedor.server.bean.Advert;
import com.obnedor.server.bean.UnDownloadVideo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ParseNormalJson {
    public static List<UnDownloadVideo> fromJsonToUnDownloadVideo(String jsondata) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // UnDownloadVideo objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<UnDownloadVideo>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(jsondata, listType);
    }

    public static List<Advert> fromJsonAdvert(String jsondata) {
        Type listType = new TypeToken<ArrayList<Advert>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(jsondata, listType);
    }
}
