/*
 * Handles subscribing to and unsubscribing from a play over HTTP, with plays stored through the
 * inherited playDao. A subscribe request first checks free storage, then scans the stored plays
 * for the given playlistid. It sets up only a play that is not yet stored, so a repeated subscribe
 * is answered OK without new work. An unsubscribe request looks the play up by playlistid and
 * hands the request to this controller's own PlayController. Failures return JSON built by
 * ResponseData.
 */
package com.obnedor.server.controller;

import android.text.TextUtils;

import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.server.Request;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Util;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SubscribeController extends BaseController {

	private static final String TAG = "SubscribeController";

	/**
	 * Created in the constructor, which is why that constructor can throw SQLException.
	 * Unsubscribe delegates its removal to this object.
	 */
	private PlayController mPlayController;

	public SubscribeController() throws SQLException {
		super();
		mPlayController = new PlayController();
	}

	@Override
	public NanoHTTPD.Response doAction(Request request) {
		if ("/index.php/video/video/play_subscribe".equals(request.uri)) {
			if (request.method == NanoHTTPD.Method.GET) {
				return playSubscribe(request);
			}
		} else if ("/index.php/video/video/play_unsubscribe".equals(request.uri)) {
			if (request.method == NanoHTTPD.Method.GET) {
				return playUNSubscribe(request);
			}
		}
		// Both unknown paths and non-GET methods on the two known paths fall through to a plain
		// 200 "ok".
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "ok");
	}

	/**
	 * 取消play的订阅
	 */
	private NanoHTTPD.Response playUNSubscribe(Request request) {
		String respData = "";
		PlayInfo unSubPlay = null;
		String playlistid = request.getParam("playlistid");
		if (!TextUtils.isEmpty(playlistid)) {
			try {
				unSubPlay = playDao.queryForUniqueEQ("playlistid", playlistid);
				ALog.d("playlistid为" + playlistid + "的play为" + unSubPlay);
			} catch (SQLException e) {
				e.printStackTrace();
				respData = e.toString();
			}
		}

		// A missing parameter, an unknown id and an SQL failure all reach this branch. The SQL
		// error text is then overwritten by the NO_PLAYID reply.
		if (unSubPlay == null) {
			try {
				respData = ResponseData.getRespNOKData(ResponseData.NO_PLAYID);
				return nokResponse(respData);
			} catch (JSONException e) {
				e.printStackTrace();
				respData = e.toString();
			}
		} else {
			// Copies the playlist id into the request's params under the name playid before
			// handing the request to playRemove.
			request.paramsMap.put("playid", playlistid);
			return mPlayController.playRemove(request);
		}

		// Reached only if building the NO_PLAYID JSON itself failed.
		return errResponse(respData);
	}

	private NanoHTTPD.Response playSubscribe(Request request) {
		String respData = "";
		try {

			// 判断是否需要清理空间
			if (Util.storageValid() < 50) {
				// 剩余容量过小，返回不够，通知电视端清理空间
				respData = ResponseData.getRespNOKData(ResponseData.NO_ENOUGH_SPACE);
				ALog.d("resp data:" + respData);
				// The low-space error is sent with HTTP 200 and is told apart from success only by
				// the JSON status.
				return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
			}

			String playlistid = request.getParam("playlistid");// 订阅的剧的id

			// 查询play是否已订阅
			PlayInfo oldSubscribePlay = null;
			// A linear scan over every stored play. A null playlistid parameter matches nothing
			// and goes on to initPlay.
			List<PlayInfo> allPlays = playDao.queryForAll();

			for (PlayInfo play : allPlays) {
				if (play.playlistid.equals(playlistid)) {
					oldSubscribePlay = play;
					break;
				}
			}

			// 仅对尚未订阅的play进行初始化
			if (oldSubscribePlay == null) {
				boolean init_play_ok = initPlay(playlistid, 1);
				if (init_play_ok) {
					return okResponse();
				} else {
					respData = "init play info error.";
				}
			} else {
				// An already stored play is treated as success, so subscribe can safely be
				// repeated.
				return okResponse();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			respData = e.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			respData = e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			respData = e.toString();
		}

		// Reached for an initPlay failure or any caught exception, with its text as the reply's
		// errorinfo.
		return errResponse(respData);
	}

}
