/*
 * Writes side files for a video on background threads. The .aria2 file next to a download gets a
 * small JSON object with finished, total and speed. info.txt in the video folder gets the row
 * serialized together with its playlist row. Each call starts its own thread and returns at once,
 * so writes from rapid calls can land in any order. Errors are printed and never reach the caller.
 */
package com.obnedor.server.download.listener;

import android.util.Log;

import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载时更新的.aria2文件格式如下：
 * {
 * “finished”:xxx,//已完成字节
 * “total”:xxx,//总字节
 * “speed”:xxx //速度
 * }
 */

public class UpdateAria2File {
    //更新.aria2文件中的进度
    public static void updateProgressFile(final String path, final long finished, final long total, final double speed) {

        // Starts one thread per progress call; whichever thread finishes last decides what the
        // file holds.
        new Thread(new Runnable() {
            @Override
            public void run() {


                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("finished", finished);
                    jsonObject.put("total", total);
                    // org.json rejects a NaN or infinite speed with JSONException, which skips the
                    // write.
                    jsonObject.put("speed", speed);

                    String data = jsonObject.toString();

                    File file = new File(path + ".aria2");
                    // Progress only overwrites an existing .aria2 file and never creates one.
                    if (file.exists()) {
                        byte[] bdata = data.getBytes();
                        FileOutputStream stream = null;
                        try {
                            // Without append mode the stream truncates, so each write replaces the
                            // whole content, for example
                            // {"finished":500,"total":1000,"speed":2.5}.
                            stream = new FileOutputStream(file);
                            stream.write(bdata);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        ALog.d("Aria2文件不存在，无法写入进度");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //将videoInfo写入info.txt
    public static void updateStutaFile(final VideoInfo prepareInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The playlist row is read on this thread at write time, while prepareInfo is
                    // the object as passed in.
                    PlayInfo playinfo = PlayDao.getInstance().queryForUniqueEQ("playlistid", prepareInfo.playlistid);
                    JSONObject jsonobj = JsonCacheUtil.videoinfo2json(prepareInfo, playinfo);

                    File fileVideoFolder = StorageUtil.getVideoFolder(prepareInfo.playlistid, prepareInfo.id);
                    File file_info = new File(fileVideoFolder.getAbsolutePath() + File.separator + "info.txt");
                    // Both branches write the same content; the existence check only changes what
                    // is logged.
                    if (file_info.exists()) {
                        ALog.d("info文件已存在");
                        JsonCacheUtil.writeJson(fileVideoFolder.getAbsolutePath(), jsonobj.toString(), "info.txt");
                        Log.d("刷新数据库==", jsonobj.toString());
                    } else {
                        JsonCacheUtil.writeJson(fileVideoFolder.getAbsolutePath(), jsonobj.toString(), "info.txt");
                        ALog.d("写入info文件完成");
                        Log.d("updateStutaFile", jsonobj.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
