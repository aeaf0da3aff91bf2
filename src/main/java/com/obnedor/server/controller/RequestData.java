/*
 * Builds the JSON request bodies for reports: each static method writes an opcode, the token read
 * from App.SHAR_PREF under "pref_token" (empty string when unset), and any ids or result code,
 * then returns the serialized string. The token is read on every call, so a changed preference
 * applies to the next body built.
 */
package com.obnedor.server.controller;

import com.obnedor.server.App;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 上报请求数据的构建
* */
public class RequestData {
	/**
	 * Key names; the builders below write the same keys as string literals.
	 */
	public static final String KEY_OPCODE = "opcode";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_ID = "id";
	public static final String KEY_RESULT = "result";
	/**
	 * Opcodes are sent as JSON strings, not numbers.
	 */
	public static final String OP_GET_TASK = "200001";//任务列表
	public static final String OP_GET_VIDEO = "200002";//视频列表
	public static final String OP_VIDEO = "200003";//取消订阅,订阅,删除都可以
	public static final String OP_GET_PLAY = "200005";//订阅列表
	public static final String OP_GET_MORE_VIDEO = "100001";


	public static final String V_TOKEN = "YOUR_TOKEN";

	/**
	 * Result codes placed in "result" by getReportData.
	 */
	public static final int RESULT_DOWNLOAD_SUC = 1;
	public static final int RESULT_DOWNLOAD_FAIL = 2;
	public static final int RESULT_DELETED = 3;
	public static final int RESULT_UNSUB = 4;
	public static final int RESULT_NO_SPACE = 9;

	public static String getTask() throws JSONException {
		JSONObject rootObj = new JSONObject();
		rootObj.put("opcode", OP_GET_TASK);
		rootObj.put("token", App.SHAR_PREF.getString("pref_token", ""));
		return rootObj.toString();
	}

	public static String getQueryPlayData(String playlistid) throws JSONException {
		JSONObject rootObj = new JSONObject();
		rootObj.put("opcode", OP_GET_PLAY);
		rootObj.put("token", App.SHAR_PREF.getString("pref_token", ""));
		rootObj.put("playlistid", playlistid);
		return rootObj.toString();
	}

	/**
	 * Same body as getReportData(playlistid, RESULT_UNSUB): opcode OP_VIDEO with the playlist id
	 * under "id".
	 */
	public static String getUnsubscribePlayData(String playlistid) throws JSONException {
		JSONObject rootObj = new JSONObject();
		rootObj.put("opcode", OP_VIDEO);
		rootObj.put("token", App.SHAR_PREF.getString("pref_token", ""));
		rootObj.put("id", playlistid);
		rootObj.put("result", RESULT_UNSUB);
		return rootObj.toString();
	}

	/**
	 * Generic report: the caller supplies the id and one of the RESULT_ codes.
	 */
	public static String getReportData(String id, int result) throws JSONException {
		JSONObject rootObj = new JSONObject();
		rootObj.put("opcode", OP_VIDEO);
		rootObj.put("token", App.SHAR_PREF.getString("pref_token", ""));
		rootObj.put("id", id);
		rootObj.put("result", result);
		return rootObj.toString();
	}

	public static String getQueryVideoData(String videoId) throws JSONException {
		JSONObject rootObj = new JSONObject();
		rootObj.put("opcode", OP_GET_VIDEO);
		rootObj.put("token", App.SHAR_PREF.getString("pref_token", ""));
		rootObj.put("id", videoId);
		return rootObj.toString();
	}
}
