/*
 * On system shutdown, walks every stored download record and saves it in a non-running state.
 * Active records are paused in MyFileDownloaderManager and marked "waiting", and waiting records
 * become "paused". An SQLException ends the loop and is only printed.
 */
package com.obnedor.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;

import java.sql.SQLException;
import java.util.List;

public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * 对数据库的操作
		 */
		ALog.d("系统关闭中...");
		VideoDao videoDao = VideoDao.getInstance();
		try {
			List<VideoInfo> videoInfos = videoDao.queryForAll();
			for (VideoInfo videoInfo : videoInfos) {
				// pauseVideo looks the record up again by playlist id and record id, using the
				// same VideoDao passed in.
				if ("active".equals(videoInfo.state)) {
					pauseVideo(String.valueOf(videoInfo.playlistid),
							String.valueOf(videoInfo.id), videoDao);
				} else if ("waiting".equals(videoInfo.state)) {
					videoInfo.state = "paused";
					videoDao.update(videoInfo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		ALog.d("关闭代码执行完毕...");
	}
	
	/**
	 * 暂停一个下载任务
	 */
	private void pauseVideo(String play_id,String video_id,VideoDao videoDao) throws SQLException{
		VideoInfo videoInfo = videoDao.queryForEQ("playid", play_id, "videoid", video_id);
		if("active".equals(videoInfo.state)){
			MyFileDownloaderManager.getInstance()
			.pause(videoInfo.id);
			// Unlike the battery path, a running download paused at shutdown is stored as
			// "waiting" rather than "paused".
			videoInfo.state = "waiting";
		}else if("waiting".equals(videoInfo.state)){
			videoInfo.state = "paused";
		}
		// The update runs for every state, even when neither branch matched.
		videoDao.update(videoInfo);
	}
}
