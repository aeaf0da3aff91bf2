package com.obnedor.server.download.listener;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadException;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.common.FileUtils;
import com.obnedor.server.download.DownloadWrapper;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载m3u8的的回调
 */
public class M3U8DownloadListener extends BaseDownloadListener {
    private static final String TAG = "M3U8DownloadListener";

    public M3U8DownloadListener() {
    }

    @Override
    protected void onProgress(long finished, long total, double speed) {
        // Only the inherited speed update runs; completion and errors are ignored for playlists.
        super.onProgress(finished, total, speed);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    protected void onError(DownloadException e) {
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

        // Segment paths in video.m3u8 are the relative video folder prefixed with "/zj".
        VIDEOURL_RELATIVE = "/zj" + VIDEOURL_RELATIVE;

        for (String line : lines) {
            if (isDownloadUrl(line)) {
                moddedPlaylist.add(getTSPath(VIDEOURL_RELATIVE, length));
                // length is also the next segment index, so after the loop it equals the segment
                // count, or 0 when no line is a URL.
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

    private String getTSFileName(int num) {
        // The index is appended after "000" with no fixed width, e.g. 0 gives 0000.ts and 12 gives
        // 00012.ts.
        return "000" + num + ".ts";
    }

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
