/*
 * Walks an SMB folder tree on a background thread and reports video files to a Handler, filtered
 * by a numeric video type. Each matching file becomes a LocalVideoInfo with a picture path. For
 * type 0 it is reported at once. For other types it is reported only after its metadata passes a
 * genre or quality test, read from an .nfo XML file through XStream or, failing that, from an
 * info.txt JSON file in the same folder. Every reported video arrives as a what=0 message, and one
 * what=-1 message with a null payload follows once the whole tree has been scanned. The handler,
 * root folder and type are fixed at construction and shared by every recursive call.
 */
package com.obnedor.server.websocket.util;

import android.os.Handler;
import android.os.Message;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.Movie;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.util.SubTextUtils;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;
import jcifs.smb.SmbFileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class ScanSmbFileThread extends Thread{
    Handler mHandler;
    Message message;
    /**
     * XStream instance configured once in the constructor and reused for every .nfo file found
     * during the scan.
     */
    XStream xs;
    SmbFile mFile;
    /**
     * 0 reports every qualifying video. 1 to 10 select by metadata in cateNfoData or infoData: 1
     * is the 4K tag, 2 the 3D tag, 3 to 9 single genre labels, and 10 anything carrying none of
     * those seven labels.
     */
    int mVideoType;
    public ScanSmbFileThread(Handler handler, SmbFile mFile, int videoType){
        mHandler = handler;
        this.mFile = mFile;
        this.mVideoType = videoType;
        xs = new XStream();
        // Clears every type permission first, so the grants that follow are the only types fromXML
        // may build; any other element class makes fromXML throw, which the scan catches for that
        // file alone.
        xs.addPermission(NoTypePermission.NONE);
        xs.addPermission(NullPermission.NULL);
        xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xs.allowTypes(new Class[]{Movie.class, Movie.ActorBean.class, String.class});
        xs.allowTypeHierarchy(Collection.class);
        xs.alias("movie", Movie.class);
        // Maps repeated genre, director, actor and country elements directly inside movie into the
        // genres, directors, actors and countrys lists, so no wrapping list element is needed in
        // the .nfo.
        xs.addImplicitCollection(Movie.class, "genres", "genre", String.class);
        xs.addImplicitCollection(Movie.class, "directors", "director", String.class);
        xs.addImplicitCollection(Movie.class, "actors", "actor", Movie.ActorBean.class);
        xs.addImplicitCollection(Movie.class, "countrys", "country", String.class);
    }
    @Override
    public void run() {
        // Runs synchronously, recursion included, so the end message below is sent only after the
        // whole tree has been visited or the walk has failed.
        scanSmbTask(mFile);
        Message message = new Message();//发送一个消息结束读取文件的loading
        message.what = -1;
        message.obj = null;
        mHandler.sendMessage(message);
    }
    public void scanSmbTask(SmbFile file) {
        try {
            // accept always returns false, so listFiles collects nothing and the filter serves
            // only as a per-entry callback that does all the work; an exception from listing this
            // folder is caught below and ends only this folder's walk.
            file.listFiles(new SmbFileFilter() {
                @Override
                public boolean accept(SmbFile smbFile) throws SmbException {
                    String name = smbFile.getName();
                    // Only the text from the last dot on is tested, so "clip.backup.mkv" is
                    // matched by ".mkv"; names without a dot go to the directory branch instead.
                    int index = name.lastIndexOf('.');
                    if(index != -1) {
                        name = name.substring(index);
                        // Since name now holds only the extension, each test is effectively an
                        // exact match on it; a mixed-case extension such as ".Mp4" matches none
                        // and the file is skipped.
                        if(name.endsWith(".mp4") || name.endsWith(".MP4") || name.endsWith(".mkv") || name.endsWith(".MKV")
                                || name.endsWith(".ts") || name.endsWith(".TS") || name.endsWith(".m2ts") || name.endsWith(".M2TS")
                                || name.endsWith(".rmvb") || name.endsWith(".RMVB") || name.endsWith(".iso") || name.endsWith(".ISO")
                                || name.endsWith(".bdmv") || name.endsWith(".BDMV") || name.endsWith(".avi") || name.endsWith(".AVI")
                                || name.endsWith(".mpg") || name.endsWith(".MPG") || name.endsWith(".mts") || name.endsWith(".MTS")
                                || name.endsWith(".flv") || name.endsWith(".FLV") || name.endsWith(".rm") || name.endsWith(".RM")
                                || name.endsWith(".dat") || name.endsWith(".DAT") || name.endsWith(".mpeg") || name.endsWith(".MPEG")) {
                            LocalVideoInfo v = new LocalVideoInfo();
                            v.name = smbFile.getName();
                            v.path = smbFile.getPath();
                            SmbFile file_lenght;
                            SmbFile file_info;
                            SmbFile file_nfo_local;
                            SmbFile file_pic;
                            try {
                                file_lenght = new SmbFile(v.path);
                                String nfoPath = SubTextUtils.getSubPicNfo(v.path);//video.nfo
                                file_nfo_local = new SmbFile(nfoPath);
                                // The parent path is joined directly with info.txt, so the JSON
                                // fallback is a file of that name beside the video.
                                file_info = new SmbFile(smbFile.getParent() + "info.txt");
                                // Picture choice: if the .nfo exists the picture path comes from
                                // SubTextUtils, otherwise a file named playpic in the same folder
                                // is used, and with neither, pic is the empty string.
                                if (file_nfo_local.exists()){
                                    v.pic = SubTextUtils.getSubPicNfoJPG(v.path);
                                }else {
                                    file_pic = new SmbFile(smbFile.getParent() + "playpic");
                                    if (file_pic.exists()){
                                        v.pic = file_pic.getPath();
                                    }else {
                                        v.pic = "";
                                    }
                                }
                                //本app目录下的视频不做大小限制
                                if (v.path.contains("/Android/data/obnedor") || v.path.contains("/kukevideo")){
                                    // Videos under the app's own folders skip the size test below;
                                    // for type 0 they are reported without reading any metadata.
                                    if (mVideoType == 0){
                                        handMessageThread(v);
                                    }else {
                                        // The .nfo file takes priority over info.txt; when neither
                                        // exists, the video is not reported for types 1 to 10.
                                        if (file_nfo_local.exists()){
                                            try (SmbFileInputStream inputStream = new SmbFileInputStream(file_nfo_local)) {
                                                // An .nfo that is not valid XML or uses types
                                                // outside the allowed ones throws here, and only
                                                // this video is dropped.
                                                Movie res = (Movie) xs.fromXML(inputStream);
                                                cateNfoData(res, v);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            if (file_info.exists()){
                                                String jsonStr = JsonCacheUtil.readSmbJson(file_info.getPath());
                                                infoData(jsonStr, v);
                                            }
                                        }
                                    }
                                    // Returns before the size test so an app-folder video is never
                                    // reported twice.
                                    return false;
                                }
                                // 1073741824 bytes is 2^30 (1 GiB); outside the app folders only
                                // larger files are considered, so a 700 MB file there is never
                                // reported, whatever its metadata.
                                if (file_lenght.length() > 1073741824) {
                                    if (mVideoType == 0){
                                        handMessageThread(v);
                                    }else {
                                        if (file_nfo_local.exists()){
                                            try (SmbFileInputStream inputStream = new SmbFileInputStream(file_nfo_local)) {
                                                Movie res = (Movie) xs.fromXML(inputStream);
                                                cateNfoData(res, v);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            if (file_info.exists()){
                                                String jsonStr = JsonCacheUtil.readSmbJson(file_info.getPath());
                                                infoData(jsonStr, v);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // Recurses depth first into dot-less directories; a directory whose name
                        // contains a dot took the extension branch above and is not descended
                        // into.
                        if (smbFile.isDirectory()){
                            scanSmbTask(smbFile);
                        }
                    }
                    // Keeps the listing empty for every entry, matched or not.
                    return false;
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reported video goes out as what=0 with the info as obj and status set to false. A new
     * Message is built per call because a sent Message belongs to the handler's queue until
     * processed, and sendMessage delivers it on the handler's own thread.
     */
    private void handMessageThread(LocalVideoInfo v){
        v.status = false;
        message = new Message();
        message.what = 0;
        message.obj = v;
        mHandler.sendMessage(message);
    }

    /**
     * Filters a parsed .nfo by its genres list. For example, genres ["喜剧", "爱情"] is reported for
     * types 4 and 5 but not 10; type 0 and any type above 10 report nothing from here.
     */
    private void cateNfoData(Movie res, LocalVideoInfo v){
        // A .nfo with no genre elements leaves the list null; as an empty list, types 1 to 9 fail
        // and type 10 succeeds.
        if (res.genres == null){
            res.genres = new ArrayList<>();
        }
        if (mVideoType == 1){
            // Types 1 and 2 look for the 4K or 3D tag inside the same genres list, in lower or
            // upper case only.
            if (res.genres.contains("4k") || res.genres.contains("4K")){
                handMessageThread(v);
            }
        }else if (mVideoType == 2){
            if (res.genres.contains("3d") || res.genres.contains("3D")){
                handMessageThread(v);
            }
        }else if (mVideoType == 3){
            if (res.genres.contains("动作")){
                handMessageThread(v);
            }
        }else if (mVideoType == 4){
            if (res.genres.contains("喜剧")){
                handMessageThread(v);
            }
        }else if (mVideoType == 5){
            if (res.genres.contains("爱情")){
                handMessageThread(v);
            }
        }else if (mVideoType == 6){
            if (res.genres.contains("科幻")){
                handMessageThread(v);
            }
        }else if (mVideoType == 7){
            if (res.genres.contains("战争")){
                handMessageThread(v);
            }
        }else if (mVideoType == 8){
            if (res.genres.contains("惊悚")){
                handMessageThread(v);
            }
        }else if (mVideoType == 9){
            if (res.genres.contains("武侠")){
                handMessageThread(v);
            }
        }else if (mVideoType == 10){
            // Catch-all: reported only when none of the seven genre labels tested by types 3 to 9
            // is present.
            if (!res.genres.contains("动作")){
                if (!res.genres.contains("喜剧")){
                    if (!res.genres.contains("爱情")){
                        if (!res.genres.contains("科幻")){
                            if (!res.genres.contains("战争")){
                                if (!res.genres.contains("惊悚")){
                                    if (!res.genres.contains("武侠")){
                                        handMessageThread(v);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads clarity, video_mode and second_cate from info.txt. Any key that is absent, or JSON
     * that fails to parse, leaves that value empty.
     */
    private void infoData(String jsonStr, LocalVideoInfo v){
        // Empty defaults mean a missing key or a parse failure yields no match for types 1 to 9
        // and a match for type 10.
        String clarity = "";
        String video_mode = "";
        String second_cate = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("clarity")){
                clarity = jsonObject.getString("clarity");
            }
            if (jsonObject.has("video_mode")){
                video_mode = jsonObject.getString("video_mode");
            }
            if (jsonObject.has("second_cate")){
                second_cate = jsonObject.getString("second_cate");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type 0 is handled here too, reporting without any test.
        if (mVideoType == 0){
            handMessageThread(v);
        }else if (mVideoType == 1){
            // clarity and video_mode must equal the tag exactly, so a value like "4K HDR" does not
            // count as 4K.
            if (clarity.equals("4k") || clarity.equals("4K")){
                handMessageThread(v);
            }
        }else if (mVideoType == 2){
            if (video_mode.equals("3d") || video_mode.equals("3D")){
                handMessageThread(v);
            }
        }else if (mVideoType == 3){
            // second_cate uses substring search, so a value like "动作,喜剧" is reported for both type
            // 3 and type 4.
            if (second_cate.contains("动作")){
                handMessageThread(v);
            }
        }else if (mVideoType == 4){
            if (second_cate.contains("喜剧")){
                handMessageThread(v);
            }
        }else if (mVideoType == 5){
            if (second_cate.contains("爱情")){
                handMessageThread(v);
            }
        }else if (mVideoType == 6){
            if (second_cate.contains("科幻")){
                handMessageThread(v);
            }
        }else if (mVideoType == 7){
            if (second_cate.contains("战争")){
                handMessageThread(v);
            }
        }else if (mVideoType == 8){
            if (second_cate.contains("惊悚")){
                handMessageThread(v);
            }
        }else if (mVideoType == 9){
            if (second_cate.contains("武侠")){
                handMessageThread(v);
            }
        }else if (mVideoType == 10){
            // Catch-all as in cateNfoData, but by substring, so a second_cate containing any of
            // the seven labels anywhere is excluded.
            if (!second_cate.contains("动作")){
                if (!second_cate.contains("喜剧")){
                    if (!second_cate.contains("爱情")){
                        if (!second_cate.contains("科幻")){
                            if (!second_cate.contains("战争")){
                                if (!second_cate.contains("惊悚")){
                                    if (!second_cate.contains("武侠")){
                                        handMessageThread(v);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
