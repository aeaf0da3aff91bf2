/*
 * Drives an HLS download in two phases with one listener object: first the playlist file, then
 * each URL it lists, fetched one at a time. It hands this same listener back to the downloader for
 * every segment. mTag carries the phase and the current segment index, and mLines holds the
 * playlist lines for later URL lookups. A failure marks the row as error.
 */
package com.obnedor.server.download.listener;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadException;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.common.FileUtils;
import com.obnedor.server.download.DownloadWrapper;
import com.obnedor.server.download.tag.M3U8Tag;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载m3u8的的回调
 */
public class M3U8DownloadListener extends BaseDownloadListener {
    private static final String TAG = "M3U8DownloadListener";

    /**
     * type selects whether the next completion belongs to the playlist phase or the segment phase;
     * tsIndex is the segment being fetched.
     */
    private M3U8Tag mTag = new M3U8Tag();

    private List<String> mLines;

    public M3U8DownloadListener() {
    }

    @Override
    protected void onProgress(long finished, long total, double speed) {
        // Only the inherited speed update runs; progress counts finished segments in onCompleted.
        super.onProgress(finished, total, speed);
    }

    /**
     * down.m3u8 done: write video.m3u8 and fetch the segments one by one from the row's complete
     * count; each finished segment counts one, and the last one completes the row.
     */
    @Override
    public void onCompleted() {
        try {
            VideoInfo videoInfo = mVideoDao.queryForUniqueEQ("videoid", tag);
            if (videoInfo == null) {
                return;
            }
            File videoFolder = StorageUtil.getVideoFolder(videoInfo.playlistid, videoInfo.id);
            if (mTag.type == M3U8Tag.TYPE_M3U8) {
                mLines = readLines(new File(videoFolder, DownloadWrapper.DOWN_M3U8_NAME));
                genVideoM3U8(mLines, videoInfo);
                mTag.type = M3U8Tag.TYPE_TS;
                // Starting at the stored complete count resumes after segments already saved: with
                // complete 3, segment 3 (the fourth URL) is fetched next as 0003.ts.
                mTag.tsIndex = (int) videoInfo.complete;
            } else {
                // Counts the segment that just finished: if tsIndex was 3, complete and tsIndex
                // both become 4.
                videoInfo.complete = ++mTag.tsIndex;
            }
            // With no URLs, total is 0 and the row completes at once; otherwise the loop ends when
            // the index reaches total, for example index 10 of total 10.
            if (mTag.tsIndex < videoInfo.total) {
                mVideoDao.update(videoInfo);
                // Passing this listener again makes the next completion re-enter here in the
                // segment phase.
                MyFileDownloaderManager.getInstance().downLoadVideo(getTSFileName(mTag.tsIndex),
                        getUrl(mLines, mTag.tsIndex), videoFolder, this, videoInfo.id, videoInfo.id);
            } else {
                videoInfo.state = "complete";
                mVideoDao.update(videoInfo);
                new File(videoFolder, DownloadWrapper.DOWN_M3U8_NAME + ".aria2").delete();
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onError(DownloadException e) {
        ALog.d("下载错误:" + tag + ":error:" + e);
        try {
            VideoInfo videoInfo = mVideoDao.queryForUniqueEQ("videoid", tag);
            if (videoInfo != null) {
                videoInfo.state = "error";
                mVideoDao.update(videoInfo);
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
    }

    private List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        reader.close();
        return lines;
    }

    /**
     * 根据down.m3u8的行生成video.m3u8，并记录分片总数
     */
    private void genVideoM3U8(List<String> lines, VideoInfo videoInfo) throws SQLException {

        File mVideoFolder = StorageUtil.getVideoFolder(videoInfo.playlistid, videoInfo.id);

        ALog.d(DownloadWrapper.VIDEO_M3U8_NAME + "文件不存在，准备创建。");
        List<String> moddedPlaylist = new ArrayList<>();
        int length = 0;
        String VIDEOURL_RELATIVE = StorageUtil.getRelativeVideoFolder(videoInfo.playlistid, videoInfo.id);

        // Local segment lines become /zj, then the relative video folder, then the segment file
        // name.
        VIDEOURL_RELATIVE = "/zj" + VIDEOURL_RELATIVE;

        // Tags and other non-URL lines are copied unchanged, so length counts only the URL lines.
        for (String line : lines) {
            if (isDownloadUrl(line)) {
                moddedPlaylist.add(getTSPath(VIDEOURL_RELATIVE, length));
                length++;
            } else {
                moddedPlaylist.add(line);
            }
        }
        // 更新分片总数到数据库。
        videoInfo.total = length;
        ALog.d("记录video有" + length + "个分片文件");
        mVideoDao.update(videoInfo);
        ALog.d("创建文件" + DownloadWrapper.VIDEO_M3U8_NAME);
        FileUtils.writeFile(new File(mVideoFolder, DownloadWrapper.VIDEO_M3U8_NAME).toString(), moddedPlaylist);
    }

    private boolean isDownloadUrl(String string) {
        return !TextUtils.isEmpty(string) && string.startsWith("http://");
    }

    private String getTSPath(String moduleURL, int num) {
        return moduleURL + getTSFileName(num);
    }

    /**
     * The prefix is fixed, not padded: 5 gives 0005.ts and 12 gives 00012.ts. The playlist and the
     * download request both use this name, so they match.
     */
    private String getTSFileName(int num) {
        return "000" + num + ".ts";
    }

    /**
     * Walks the whole list on each call and returns the num-th URL, counting from 0; past the last
     * URL it returns an empty string.
     */
    private String getUrl(List<String> lines, int num) {
        int count = 0;
        for (int i = 0; i < lines.size(); i++) {
            String url = lines.get(i);
            if (isDownloadUrl(url)) {
                if (count == num) {
                    return lines.get(i);
                }
                count++;
            }
        }

        return "";
    }
}
