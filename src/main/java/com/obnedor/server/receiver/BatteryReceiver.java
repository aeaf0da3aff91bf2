/*
 * Reacts to battery broadcasts by changing the state strings of download records stored through
 * VideoDao. At 20% or above, records marked "paused" become "waiting" unless the shared preference
 * flag is set. Below 10%, the flag is cleared, active downloads are paused through
 * MyFileDownloaderManager and waiting ones become "paused". Levels from 10 to 19 change nothing,
 * which leaves a gap between the two thresholds.
 */
package com.obnedor.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.obnedor.server.App;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;

import java.sql.SQLException;
import java.util.List;

public class BatteryReceiver extends BroadcastReceiver {
	private static final String TAG = BatteryReceiver.class.getName() + ":";

	/**
	 * Shared preference key checked before resuming; when it is true, the 20% path leaves paused
	 * records alone.
	 */
	public static final String PREF_PAUSE_DOWNLOAD_BY_USER = "pause_download_by_user";
	private static final String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
	private static final String ACTION_BATTERY_OKAY = "android.intent.action.BATTERY_OKAY";
	private static final String ACTION_BATTERY_LOW = "android.intent.action.BATTERY_LOW";
	/**
	 * Assigned from VideoDao.getInstance() at the start of each pause or resume pass; pauseVideo
	 * uses it and relies on pauseAllDownLoadTask having set it first.
	 */
	private VideoDao mDao;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ALog.d(" ---------- battery receiver :" + action);

		if (ACTION_BATTERY_CHANGED.equals(action)) {
			Bundle bundle = intent.getExtras();
			int curBattery = bundle.getInt(BatteryManager.EXTRA_LEVEL);
			int total = bundle.getInt(BatteryManager.EXTRA_SCALE);
			ALog.d(" 当前电量： " + (curBattery * 100 / total) + "%");
			// Level is turned into a percentage with integer division: level 45 of scale 100 gives
			// 45, level 150 of scale 200 gives 75, and 19.9% truncates to 19.
			int battery = curBattery * 100 / total;
			if (battery >= 20) {
				boolean pause = App.SHAR_PREF.getBoolean(
						PREF_PAUSE_DOWNLOAD_BY_USER, false);
				if (!pause) {
					resumeAllDownLoadTask();
				}
			} else if (battery < 10) {
				// Clearing the flag here means a later rise to 20% resumes tasks even if the user
				// had paused them.
				App.SHAR_PREF.edit()
						.putBoolean(PREF_PAUSE_DOWNLOAD_BY_USER, false)
						.commit();
				pauseAllDownLoadTask();
			}
		} else if (ACTION_BATTERY_OKAY.equals(action)) {
			ALog.d("battery okay!");
		} else if (ACTION_BATTERY_LOW.equals(action)) {
			ALog.d("battery low!");
		}
	}

	/**
	 * 暂停所有
	 */
	private void pauseAllDownLoadTask() {
		List<VideoInfo> videoInfos;
		try {
			mDao = VideoDao.getInstance();
			videoInfos = mDao.queryForAll();
			// Only "active" and "waiting" records are touched; active ones go through pauseVideo,
			// which stops the running transfer, while waiting ones only need their stored state
			// changed.
			for (VideoInfo videoInfo : videoInfos) {
				if ("active".equals(videoInfo.state)) {
					pauseVideo(String.valueOf(videoInfo.playlistid),
							String.valueOf(videoInfo.id));
				} else if ("waiting".equals(videoInfo.state)) {
					videoInfo.state = "paused";
					mDao.update(videoInfo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停一个下载任务
	 */
	private void pauseVideo(String play_id, String video_id)
			throws SQLException {
		// Looks the record up again by playlist id and record id, and pauses the downloader only
		// if that copy is still active.
		VideoInfo videoInfo = mDao
				.queryForEQ("playid", play_id, "videoid", video_id);
		if ("active".equals(videoInfo.state)) {
			MyFileDownloaderManager.getInstance().pause(videoInfo.id);
			videoInfo.state = "paused";
			mDao.update(videoInfo);
		}
	}

	/**
	 * 恢复所有
	 */
	private void resumeAllDownLoadTask() {
		List<VideoInfo> videoInfos;

		try {
				mDao = VideoDao.getInstance();
				videoInfos = mDao.queryForAll();
				for (VideoInfo videoInfo : videoInfos) {
					// Resuming only re-queues: paused records become "waiting", and no downloader
					// call is made here.
					if ("paused".equals(videoInfo.state)) {
						videoInfo.state = "waiting";
						mDao.update(videoInfo);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}
}
