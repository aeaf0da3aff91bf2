/*
 * Resolves where downloads live: a root chosen and stored in shared preferences, or else the
 * mounted disks from HimdiaStorageUtil plus the primary external storage. Folders follow
 * root/Android/data/obnedor/playId/videoId. Size queries delegate to HimdiaStorageUtil or to plain
 * File space calls.
 */
package com.obnedor.server.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obnedor.server.App;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.websocket.util.HimdiaStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
    private static final String PREF_VIDEO_STORAGE = "pref_video_storage";
    private static final String APP_FOLDER = "/Android/data/obnedor";

    private static String getStorageRoot() {
        String root = App.SHAR_PREF.getString(PREF_VIDEO_STORAGE, null);
        // Both an empty value and the literal text "null" count as unset, and callers then get
        // null.
        return TextUtils.isEmpty(root) || "null".equals(root) ? null : root;
    }

    /**
     * The chosen download storage, else the first mounted root.
     */
    public static String getDefaultExternalStoragePath() {
        String root = getStorageRoot();
        // getSortedPath always contains at least the primary external storage, so get(0) cannot
        // run past an empty list.
        return root != null ? root : getSortedPath().get(0);
    }

    /**
     * Mounted roots: the disks found by HimdiaStorageUtil, then the primary external storage.
     */
    public static List<String> getSortedPath() {
        // A new list, so adding the primary path does not change the list HimdiaStorageUtil
        // returned.
        List<String> paths = new ArrayList<>(HimdiaStorageUtil.getMntPathString());
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The primary storage is added last, after the disks, unless it is already listed.
        if (!paths.contains(primary)) {
            paths.add(primary);
        }
        return paths;
    }

    public static ArrayList<StorageInfo> listAvaliableStorage(Context context) {
        ArrayList<StorageInfo> list = new ArrayList<>();
        // Each root becomes one StorageInfo, in getSortedPath's order.
        for (String path : getSortedPath()) {
            StorageInfo info = new StorageInfo();
            info.path = path;
            list.add(info);
        }
        return list;
    }

    public static File getPlayFolder(String playId) {
        String root = getStorageRoot();
        // Unlike getDefaultExternalStoragePath, there is no fallback: it returns null while no
        // root is chosen, and getVideoFolder passes that null on.
        return root == null ? null : new File(root + APP_FOLDER, playId);
    }

    public static File getVideoFolder(String playId, String videoId) {
        File playFolder = getPlayFolder(playId);
        return playFolder == null ? null : new File(playFolder, videoId);
    }

    public static File getVideoFolder(int playId, int videoId) {
        return getVideoFolder(String.valueOf(playId), String.valueOf(videoId));
    }

    public static String getRelativeVideoFolder(int playId, int videoId) {
        // Relative form without the root; for example, playId 12 and videoId 345 give "/12/345/".
        return "/" + playId + "/" + videoId + "/";
    }

    public static long getTotalSize(String path) {
        return HimdiaStorageUtil.getTotalSize(path);
    }

    public static long getAvailableSize(String path) {
        return HimdiaStorageUtil.getAvailableSize(path);
    }

    /**
     * Raw File figures in bytes, bypassing HimdiaStorageUtil; 0 when the path names no partition.
     */
    public static long getTotalSizeWithOutDeal(String path) {
        return new File(path).getTotalSpace();
    }

    public static long getAvailableSizeWithOutDeal(String path) {
        return new File(path).getUsableSpace();
    }

    /**
     * Measures the chosen root, or the first mounted root when none is chosen.
     */
    public static long getDefaultTotalSize() {
        return getTotalSize(getDefaultExternalStoragePath());
    }

    public static long getDefaultAvailableSize() {
        return getAvailableSize(getDefaultExternalStoragePath());
    }
}
