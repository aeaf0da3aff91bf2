/*
 * Static helpers that pick a display name for a media file and find its cover picture or its
 * companion .jpg and .nfo paths. getSubText uses isContainChinese to decide whether the path's
 * last segment should replace the given name. Each cover lookup checks for "playpic" and then
 * "playpic.jpg" in the file's folder. getSubPic adds a same-name .jpg fallback for local paths.
 * The getSubPicInfo overloads handle both jcifs SMB URLs and local files, and one of them posts
 * its answer to a Handler from a background thread.
 */
package com.obnedor.server.websocket.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SubTextUtils {
    /**
     * Keeps name when it already holds a CJK ideograph; otherwise, for path "/a/b/X.mp4" where X
     * holds one, the split gives four parts and "X.mp4" replaces name.
     */
    public static String getSubText(String name, String path) {
        //截取带中文的字符串
        if (!isContainChinese(name)) {
            String name2 = "";
            String[] names = path.split("/");
            // More than two parts are needed, so a path with a single "/" such as "/x.mp4" (parts
            // "" and "x.mp4") never replaces name.
            if (names.length > 2) {
                name2 = names[names.length - 1];
            }
            if (name2 != null && isContainChinese(name2)) {
                name = name2;
            }
        }
        return name;
    }

    public static boolean isContainChinese(String str) {

        // Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5; the pattern
        // is compiled again on each call and find() stops at the first hit.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * The first of these that exists wins: "playpic", then "playpic.jpg", then the path with its
     * extension replaced by "jpg". Returns null if none exists. With no "/" in path, pos
     * is -1 and the first two names have no folder part.
     */
    public static String getSubPic(String path) {
        //查找同目录下的封面图片路径，不存在时返回null
        String picPath;
        int pos = path.lastIndexOf("/");
        picPath = path.substring(0, pos + 1) + "playpic";
        String picPath1 = path.substring(0, pos + 1) + "playpic.jpg";
        // With no "." in path, lastIndexOf gives -1 and this candidate is just the relative name
        // "jpg"; "/m/a.mkv" gives "/m/a.jpg".
        String picPath2 = path.substring(0, path.lastIndexOf(".") + 1) + "jpg";
        File file = new File(picPath);
        if (!file.exists()) {
            file = new File(picPath1);
            if (file.exists()) {
                picPath = picPath1;
            } else {
                file = new File(picPath2);
                if (file.exists()) {
                    picPath = picPath2;
                } else {
                    picPath = null;
                }
            }
        }
        return picPath;

    }



    /**
     * For "smb" this returns null at once: the lookup runs on a new thread and sends what 1002,
     * with obj holding the found path or left null. A MalformedURLException or SmbException sends
     * no message. For "file" the answer is returned directly and handler is unused. Any other
     * fileType gives null.
     */
    public static String getSubPicInfo(final String path, String fileType, final Handler handler) {
        if (fileType.equals("smb")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SmbFile sf = null;
                    try {
                        sf = new SmbFile(path);
                        String parentPath = sf.getParent();
                        String picPath = parentPath + "playpic";
                        SmbFile sfil = new SmbFile(picPath);
                        String picPathJPG = parentPath + "playpic.jpg";
                        SmbFile sfilJPG = new SmbFile(picPathJPG);
                        Message message = new Message();
                        message.what = 1002;
                        if (sfil.exists()) {
                            message.obj = picPath;


                        } else {
                            if (sfilJPG.exists()) {
                                message.obj = picPathJPG;


                            }

                        }
                        handler.sendMessage(message);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            if (fileType.equals("file")) {

                try {
                    File file2 = new File(path);
                    String parentPath = file2.getParent();
                    String picPath = parentPath  + File.separator +"playpic";
                    File sfil = new File(picPath);
                    String picPathJPG = parentPath + File.separator  +"playpic.jpg";
                    File sfilJPG = new File(picPathJPG);
                    if (sfil.exists()) {

                        return picPath ;

                    } else {
                        if (sfilJPG.exists()) {

                            return picPathJPG;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }


        return null;
    }


    /**
     * Same lookup as the handler overload, but the SMB exists() checks run on the calling thread
     * and any failure ends in null.
     */
    public static String getSubPicInfo(final String path, String fileType) {
        if (fileType.equals("smb")) {
            try {


                SmbFile sf = new SmbFile(path);
                String parentPath = sf.getParent();
                String picPath = parentPath + "playpic";
                SmbFile sfil = new SmbFile(picPath);
                String picPathJPG = parentPath + "playpic.jpg";
                SmbFile sfilJPG = new SmbFile(picPathJPG);

                if (sfil.exists()) {

                    return picPath;


                } else {
                    if (sfilJPG.exists()) {


                        return picPathJPG;

                    }

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SmbException e) {
                e.printStackTrace();
            }


        } else {
            if (fileType.equals("file")) {
                try {
                    File file2 = new File(path);
                    String parentPath = file2.getParent();
                    String picPath = parentPath  + File.separator +"playpic";
                    File sfil = new File(picPath);
                    String picPathJPG = parentPath + File.separator  +"playpic.jpg";
                    File sfilJPG = new File(picPathJPG);
                    if (sfil.exists()) {

                        return picPath ;

                    } else {
                        if (sfilJPG.exists()) {

                            return picPathJPG;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        return null;
    }

    /**
     * Swaps everything after the last "." for "jpg". If the only "." is in a folder name, the cut
     * lands there: "/m.d/a" gives "/m.jpg". A path with no "." makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getSubPicNfoJPG(String path) {
        //得到nfo文件路径，同名的jpg文件路径
        int index = path.lastIndexOf(".");
        String pre = path.substring(0, index);

        return pre + ".jpg";

    }

    /**
     * Same cut as getSubPicNfoJPG with ".nfo" appended, so the same no-dot exception applies.
     */
    public static String getSubPicNfo(String path) {
        //得到nfo文件路径，同名的nfo文件路径
        int index = path.lastIndexOf(".");
        String pre = path.substring(0, index);

        return pre + ".nfo";

    }
}
