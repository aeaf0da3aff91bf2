/*
 * Both readers funnel a local or SMB stream into one UTF-8 reader, and the parse methods delegate
 * to ParseJson. videoinfo2json builds the object, which writeJson then stores in a folder it
 * creates when missing.
 */
package com.obnedor.server.util;

import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.websocket.util.ParseJson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import jcifs.smb.SmbFileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes info.txt, the flat JSON object of an episode and its series that ParseJson reads.
 */
public class JsonCacheUtil {

    /**
     * A failure is printed and reported by returning an empty string, not by an exception.
     */
    public static String readJson(String path) {
        try {
            return read(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The string is handed to jcifs as the URL of the remote file; network or permission errors
     * end in the same empty-string result.
     */
    public static String readSmbJson(String smbUrl) {
        try {
            return read(new SmbFileInputStream(smbUrl));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String read(InputStream in) throws IOException {
        // Try-with-resources closes the caller's stream even when reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two
            // 4096-byte reads from being corrupted.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static VideoInfo json2VideoInfo(JSONObject json) {
        return ParseJson.parseSingleVideoInfo(json);
    }

    public static PlayInfo json2playInfo(JSONObject json) {
        return ParseJson.parseSinglePlayInfo(json);
    }

    /**
     * One object with the episode's keys and, when the series is known, the series' keys; "name"
     * is the episode's, since its file is named after it.
     */
    public static JSONObject videoinfo2json(VideoInfo videoInfo, PlayInfo playInfo) throws JSONException {
        JSONObject json = new JSONObject();
        // Without a series, only the episode keys are written.
        if (playInfo != null) {
            json.put("pic", playInfo.pic);
            json.put("area", playInfo.area);
            json.put("director", playInfo.director);
            json.put("introduction", playInfo.introduction);
            json.put("playactor", playInfo.playactor);
            json.put("categoryid", playInfo.categoryid);
            json.put("clarity", playInfo.clarity);
            json.put("encryption", playInfo.encryption);
            json.put("sound", playInfo.sound);
            json.put("video_mode", playInfo.video_mode);
            json.put("duration", playInfo.duration);
            json.put("second_cate", playInfo.second_cate);
            json.put("douban_score", playInfo.douban_score);
            json.put("year", playInfo.year);
        }
        // The episode keys are put after the series keys, so a key present in both would keep the
        // episode's value.
        json.put("playlistid", videoInfo.playlistid);
        // The episode id is stored under "videoid", not "id".
        json.put("videoid", videoInfo.id);
        json.put("name", videoInfo.name);
        json.put("filesize", videoInfo.filesize);
        json.put("state", videoInfo.state);
        json.put("watched", videoInfo.watched);
        json.put("pic_local", videoInfo.pic_local);
        json.put("downurl", videoInfo.downurl);
        json.put("filetype", videoInfo.filetype);
        json.put("file", videoInfo.file);
        json.put("total", videoInfo.total);
        json.put("complete", videoInfo.complete);
        return json;
    }

    /**
     * mkdirs creates any missing parents. A file of the same name is replaced, and a write error
     * is only printed.
     */
    public static void writeJson(String dir, String json, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // UTF-8 matches the decoding in read, so the written text reads back unchanged.
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
