/*
 * Serves the download-queue endpoints: each GET URI below maps to one private handler that reads
 * or rewrites VideoInfo rows through videoDao. Tasks move between the state strings "active",
 * "waiting", "paused" and "error": pausing stops an active task in MyFileDownloaderManager and
 * marks it paused, and unpausing only marks rows waiting without starting anything here. The pause
 * handlers set the shared preference "pause_download_by_user" to true and the unpause handlers set
 * it to false, before any rows are touched. Selected tasks arrive as a JSON array of [playid,
 * videoid] pairs parsed by getPlayAndVideo, and the two status endpoints share one listing
 * builder.
 */
package com.obnedor.server.controller;

import android.text.TextUtils;
import android.util.Log;

import com.obnedor.server.App;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.server.Request;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.websocket.util.HimdiaStorageUtil;
import com.obnedor.server.websocket.util.TextUtilSuper;

import fi.iki.elonen.NanoHTTPD;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 下载控制器
* */
public class DownloadController extends BaseController {
	/**
	 * Tag for the log line that records every request URI reaching doAction.
	 */
	private static final String TAG = "DownloadController";


	/**
	 * Adds no setup of its own; videoDao and playDao come from the superclass.
	 */
	public DownloadController() throws SQLException {
	}

	/**
	 * Only GET is routed, and each URI is matched by exact string equality; any other method or
	 * path falls through to the plain okResponse at the end.
	 */
	@Override
	public NanoHTTPD.Response doAction(Request request) {
		Log.d(TAG, request.uri);
		if (request.method == NanoHTTPD.Method.GET) {
			if ("/index.php/video/video/download_pause".equals(request.uri)) {
				//下载暂停:
				// 任务ID和节目ID
				// [[playserieid,videoid],[playserieid2,videoid2]]
				return downloadPause(request);
			}
			if ("/index.php/video/video/download_unpause".equals(request.uri)) {
				//下载中的取消暂停
				return downloadUNPause(request);
			}
			if ("/index.php/video/video/download_unpause_all".equals(request.uri)) {
				return downloadUNPauseAll(request);
			}
			if ("/index.php/video/video/download_pause_all".equals(request.uri)) {
				return downloadPauseAll(request);
			}

			// Same listing as all_download_status, but only rows whose state is "active".
			if ("/index.php/video/video/active_task_status".equals(request.uri)) {
				//各个下载任务的进度信息
				return activeTaskStatus(request);
			}
			if ("/index.php/video/video/download_remove".equals(request.uri)) {
				//删除下载任务
				return downloadRemove(request);
			}
			//所有的的下载进度信息的请求(视频信息和下载进度)
			if ("/index.php/video/video/all_download_status".equals(request.uri)) {
				// false keeps every valid row whatever its state.
				return allDownloadStatus(request, false);
			}
		}
		// Unknown paths and non-GET requests still answer ok, so a mistyped URI looks like success
		// to the caller.
		return okResponse();
	}

	/*
	*下载暂停:
	* videos: [[playserieid,videoid],[playserieid2,videoid2]]
  */
	private NanoHTTPD.Response downloadPause(Request request) {

		// Stays null on success; on failure it carries the exception text into nokResponse.
		String respData = null;
		try {
			// JSON text of pairs, e.g. [["3","17"],["3","18"]].
			String videos = request.getParam("videos");
			List<PlayIDVideoID> pidVids = getPlayAndVideo(videos);
			// Parsing runs first, so malformed JSON leaves the flag unchanged; commit() writes
			// synchronously before the loop, so the flag is already set even if a later pair
			// fails.
			App.SHAR_PREF.edit().putBoolean("pause_download_by_user", true).commit();
			// Pairs are handled in request order; an SQLException on one stops the rest, and rows
			// paused before it stay paused.
			for (PlayIDVideoID playidvid : pidVids) {
				pauseVideo(playidvid.playID, playidvid.videoID);
			}
			return okResponse();
		} catch (SQLException e) {
			e.printStackTrace();
			respData = e.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			respData = e.toString();
		}
		return nokResponse(respData);
	}

	/*
	*全部下载暂停
	 **/
	private NanoHTTPD.Response downloadPauseAll(Request request) {

		String respData = null;
		NanoHTTPD.Response response;
		try {
			// Loads every row, including completed and error ones; only active and waiting rows
			// change.
			List<VideoInfo> videoInfos = videoDao.queryForAll();
			App.SHAR_PREF.edit().putBoolean("pause_download_by_user", true).commit();
			for (VideoInfo videoInfo : videoInfos) {
				if ("active".equals(videoInfo.state)) {
					// Active rows go through pauseVideo so the downloader task is stopped as well;
					// ids are turned back into strings for its column lookup.
					pauseVideo(String.valueOf(videoInfo.playlistid), String.valueOf(videoInfo.id));
				} else if ("waiting".equals(videoInfo.state)) {
					// A waiting row has nothing running, so only its stored state changes.
					videoInfo.state = "paused";
					videoDao.update(videoInfo);
				}
			}
			response = okResponse();
		} catch (SQLException e) {
			e.printStackTrace();
			respData = e.toString();
			// An SQLException mid-loop leaves earlier rows already paused.
			response = nokResponse(respData);
		}
		return response;
	}

	/**
	 * Finds the single row whose playid and videoid columns match, both given as strings.
	 */
	private void pauseVideo(String play_id, String video_id) throws SQLException {
		VideoInfo info = videoDao.queryForEQ("playid", play_id, "videoid", video_id);
		// The downloader is told to stop before the row is saved as paused, so the stored state
		// follows the stop request.
		if ("active".equals(info.state)) {
			MyFileDownloaderManager.getInstance().pause(info.id);
			info.state = "paused";
			videoDao.update(info);
		} else if ("waiting".equals(info.state)) {
			info.state = "paused";
			videoDao.update(info);
		}
	}

	/**
	 * Turns paused and error rows back into waiting; it does not start a download, and active,
	 * waiting or complete rows stay as they are.
	 */
	private void unPauseVideo(String play_id, String video_id) throws SQLException {
		VideoInfo info = videoDao.queryForEQ("playid", play_id, "videoid", video_id);
		if ("paused".equals(info.state)) {
			info.state = "waiting";
			videoDao.update(info);
		} else if ("error".equals(info.state)) {
			info.state = "waiting";
			videoDao.update(info);
		}

	}

	/*
	* 下载中的取消暂停(暂停或出错的设置为等待)
	* videos: [[playserieid,videoid],[playserieid2,videoid2]]
  */
	private NanoHTTPD.Response downloadUNPause(Request request) {

		// Same flow as downloadPause, but clears the user-pause flag and applies unPauseVideo to
		// each pair.
		String respData = null;
		try {
			String videos = request.getParam("videos");
			List<PlayIDVideoID> pidVids = getPlayAndVideo(videos);
			App.SHAR_PREF.edit().putBoolean("pause_download_by_user", false).commit();
			for (PlayIDVideoID playidvid : pidVids) {
				unPauseVideo(playidvid.playID, playidvid.videoID);
			}
			return okResponse();
		} catch (JSONException e) {
			e.printStackTrace();
			respData = e.toString();
		} catch (SQLException e) {
			e.printStackTrace();
			respData = e.toString();
		}
		return nokResponse(respData);
	}

	/*
	* 下载中的取消全部暂停(暂停的设置为等待)
 */
	private NanoHTTPD.Response downloadUNPauseAll(Request request) {
		// Unlike the per-item unpause, only paused rows are moved to waiting; rows in error keep
		// their state.
		String respData = null;
		NanoHTTPD.Response response;
		try {
			List<VideoInfo> videoInfos = videoDao.queryForAll();
			App.SHAR_PREF.edit().putBoolean("pause_download_by_user", false).commit();
			for (VideoInfo videoInfo : videoInfos) {
				if ("paused".equals(videoInfo.state)) {
					videoInfo.state = "waiting";
					videoDao.update(videoInfo);
				}
			}
			response = okResponse();
		} catch (SQLException e) {
			e.printStackTrace();
			respData = e.toString();
			response = nokResponse(respData);
		}
		return response;
	}

	private NanoHTTPD.Response activeTaskStatus(Request request) {
		// true restricts the shared listing to active rows.
		return allDownloadStatus(request, true);
	}

	/**
	 * Turns [["3","17"],["3","18"]] into the pairs (3,17) and (3,18); "[]" gives an empty list,
	 * and an element that is not an array with two entries throws JSONException.
	 */
	private List<PlayIDVideoID> getPlayAndVideo(String videos) throws JSONException {
		List<PlayIDVideoID> result = new ArrayList<>();
		//videos JSONArray(String)
		JSONArray arrayJ = new JSONArray(videos);
		// Any entries after index 1 in an inner array are ignored.
		for (int i = 0; i < arrayJ.length(); i++) {
			JSONArray arr = arrayJ.getJSONArray(i);
			result.add(new PlayIDVideoID(arr.getString(0), arr.getString(1)));
		}
		return result;
	}

	/**
	 * Holds one requested pair as strings, in the order the request listed them.
	 */
	class PlayIDVideoID {
		public PlayIDVideoID(String playID, String videoID) {
			this.playID = playID;
			this.videoID = videoID;
		}

		public String playID;
		public String videoID;
	}


	private NanoHTTPD.Response downloadRemove(Request request) {
		String respData = null;
		try {
			String videos = request.getParam("videos");
			List<PlayIDVideoID> pidVids = getPlayAndVideo(videos);
			/*videos JSONArray(String)
			[[playserieid,videoid],[playserieid2,videoid2]]
			*/
			boolean delete_ok = !pidVids.isEmpty();
			for (PlayIDVideoID playidvid : pidVids) {
				// The non-short-circuit &= still runs every removal after one fails; results true,
				// false, true give false, yet all three removals are attempted.
				delete_ok &= removeVideo(playidvid.playID, playidvid.videoID);
			}
			if (delete_ok) {
				return okResponse();
			}
			// Some removal returned false, so the body is the SYSTEM_ERROR error data.
			respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
		} catch (SQLException e) {
			e.printStackTrace();
			respData = e.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			respData = e.toString();
		}

		return nokResponse(respData);
	}

	//所有的的下载进度信息的请求(视频信息和下载进度)
	private NanoHTTPD.Response allDownloadStatus(Request request, boolean activeOnly) {

		// Builds {list, alivesize, totlasize, sn} inside ResponseData's OK wrapper.
		String respData = null;
		try {
			String pagenum = request.getParam("pagenum");
			String pagecount = request.getParam("pagecount");
			List<VideoInfo> videoInfos = new ArrayList<>();
			// pagenum is 1-based: pagenum=2, pagecount=10 asks queryForPageNE for page index 1
			// with 10 rows; a missing value or pagenum below 1 returns all rows.
			if (!TextUtils.isEmpty(pagenum) && !TextUtils.isEmpty(pagecount)) {
				try {
					int i_pagenum = Integer.parseInt(pagenum);
					int i_pagecount = Integer.parseInt(pagecount);
					if (i_pagenum >= 1) {
						videoInfos = videoDao.queryForPageNE(i_pagenum - 1, i_pagecount);
					} else {
						videoInfos = videoDao.queryForAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
					videoInfos = videoDao.queryForAll();
				}
			} else {
				videoInfos = videoDao.queryForAll();
			}
			JSONObject dataRoot = new JSONObject();
			JSONArray dataArr = new JSONArray();
			for (VideoInfo videoInfo : videoInfos) {
				// Rows with isvalid other than 1 are dropped after paging, so a page can hold
				// fewer than pagecount entries, and fewer still when activeOnly is set.
				if (videoInfo.isvalid == 1 && (!activeOnly || "active".equals(videoInfo.state))) {
					JSONObject dataItem = new JSONObject();
					dataItem.put("videoid", videoInfo.id);
					dataItem.put("playid", videoInfo.playlistid);
					dataItem.put("filesize", videoInfo.filesize);
					dataItem.put("state", videoInfo.state);
					dataItem.put("stateinfo", videoInfo.errorreason);
					dataItem.put("videoname", videoInfo.name);
					// One playlist lookup per listed video supplies the picture and playlist name.
					PlayInfo playInfo = playDao.queryForUniqueEQ("playlistid", videoInfo.playlistid);
					dataItem.put("pic", playInfo.pic);
					dataItem.put("playname", playInfo.name);
					// Waiting and complete rows carry no progress or speed fields.
					if ("active".equals(videoInfo.state) || "paused".equals(videoInfo.state) || "error".equals(videoInfo.state)) {
						JSONObject progress = new JSONObject();
						progress.put("total", videoInfo.total);
						progress.put("complete", videoInfo.complete);
						// Segmented HLS (m3u8) downloads are flagged with type "splite" so total
						// and complete are read as segment counts.
						if ("m3u8".equalsIgnoreCase(videoInfo.filetype)) {
							progress.put("type", "splite");
						}
						dataItem.put("progress", progress);
						dataItem.put("speed", videoInfo.speed);
					}
					dataArr.put(dataItem);
				}

			}

			String cur_path = StorageUtil.getDefaultExternalStoragePath();
			// Without a default external storage path both sizes are sent as the string "0";
			// otherwise they are numbers from HimdiaStorageUtil.
			if (TextUtilSuper.isEmpty(cur_path)) {
				dataRoot.put("alivesize", "0");
				dataRoot.put("totlasize", "0");
			} else {
				Long blockAvailable = HimdiaStorageUtil.getAvailableSize(cur_path);
				Long totlasize = HimdiaStorageUtil.getTotalSize(cur_path);

				dataRoot.put("alivesize", blockAvailable);
				dataRoot.put("totlasize", totlasize);
			}
			// Adds App.md5Sn to every listing.
			dataRoot.put("sn", App.md5Sn);
			dataRoot.put("list", dataArr);
			respData = ResponseData.getRespOKData(dataRoot);
		} catch (SQLException e) {
			e.printStackTrace();
			return errResponse(e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return errResponse(e.toString());
		}

		return okResponse(respData);
	}

	//所有的的下载进度信息的请求(视频信息和下载进度)
	private NanoHTTPD.Response allDownloadStatusOld(Request request) {

		// Older listing: the query itself skips state "complete", pagenum is passed on unchanged,
		// pic and playname come from the video row, and progress appears only for active rows,
		// with no storage sizes or sn.
		String respData = null;
		try {
			String pagenum = request.getParam("pagenum");
			String pagecount = request.getParam("pagecount");
			List<VideoInfo> videoInfos = new ArrayList<>();
			if (!TextUtils.isEmpty(pagenum) && !TextUtils.isEmpty(pagecount)) {
				try {
					int i_pagenum = Integer.parseInt(pagenum);
					int i_pagecount = Integer.parseInt(pagecount);
					if (i_pagenum >= 1) {
						videoInfos = videoDao.queryForPageNE(i_pagenum, i_pagecount, "state", "complete");
					} else {
						videoInfos = videoDao.queryForNE("state", "complete");
					}
				} catch (Exception e) {
					videoInfos = videoDao.queryForNE("state", "complete");
				}
			} else {
				videoInfos = videoDao.queryForNE("state", "complete");
			}
			JSONObject dataRoot = new JSONObject();
			JSONArray dataArr = new JSONArray();
			for (VideoInfo videoInfo : videoInfos) {
				JSONObject dataItem = new JSONObject();
				dataItem.put("videoid", videoInfo.id);
				dataItem.put("playid", videoInfo.playlistid);
				dataItem.put("filesize", videoInfo.filesize);
				dataItem.put("state", videoInfo.state);
				dataItem.put("videoname", videoInfo.name);
				dataItem.put("pic", videoInfo.getPic_local());
				dataItem.put("playname", videoInfo.name);
				if ("active".equals(videoInfo.state)) {
					JSONObject progress = new JSONObject();
					progress.put("total", videoInfo.total);
					progress.put("complete", videoInfo.complete);
					if ("m3u8".equalsIgnoreCase(videoInfo.filetype)) {
						progress.put("type", "splite");
					}
					dataItem.put("progress", progress);
					dataItem.put("speed", videoInfo.speed);
				}
				dataArr.put(dataItem);
			}
			dataRoot.put("list", dataArr);
			respData = ResponseData.getRespOKData(dataRoot);
		} catch (SQLException e) {
			e.printStackTrace();
			return errResponse(e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return errResponse(e.toString());
		}

		return okResponse(respData);
	}

}
