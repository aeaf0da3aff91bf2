/*
 * String helpers for media paths: picking a name that contains Chinese characters, and locating
 * cover-image or .nfo files next to a media file.
 */
package com.obnedor.server.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理中文问题
 *
 */

public class SubTextUtils {

    /**
     * Keeps hash unless it lacks Chinese and the URL's last path segment has some: hash "abc" with
     * url "/a/视频.mp4" splits into three parts, so "视频.mp4" is returned.
     */
    public static String getSubText(String hash, String url) {
        String hash2 = hash;
        if (!isContainChinese(hash)) {
            String[] hashs = url.split("/");
            if(hashs.length>2) {
                hash2 = hashs[hashs.length - 1];
            }
            if (hash2 !=null && isContainChinese(hash2)) {
                hash = hash2;
            }
        }

        return hash;
    }

    public static boolean isContainChinese(String str) {
        // Matches the basic CJK ideograph range U+4E00 to U+9FA5; one hit anywhere is enough.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static String getSubPic(String url) {
        int pos = url.lastIndexOf("/") + 1;
        String subpic = url.substring(0,pos)+"playpic";
        String subpic1 = url.substring(0,pos)+"playpic.jpg";

        // Swaps the extension for "jpg", so "/v/a.ts" and "/v/a.mp4" become "/v/a.jpg".
        String subpic2 = url.substring(0, url.lastIndexOf(".") + 1)+"jpg";
        // Tries "playpic", then "playpic.jpg" in the same directory, then the same-named .jpg,
        // returning the first that exists or null.
        File filePic = new File(subpic);
        if(!filePic.exists()) {
            filePic = new File(subpic1);
            if(filePic.exists()) {
                subpic = subpic1;
            } else {
                filePic = new File(subpic2);
                if(!filePic.exists()) {
                    subpic = null;
                } else {
                    subpic = subpic2;
                }
            }
        }

        return subpic;
    }

    public static String getSubPicNfoJPG(String url) {
        // A URL without a dot gives -1 here, and substring then throws.
        int pos = url.lastIndexOf(".");
        return url.substring(0,pos)+".jpg";
    }

    public static String getSubPicNfo(String url) {
        int pos = url.lastIndexOf(".");
        return url.substring(0,pos)+".nfo";
    }

}
