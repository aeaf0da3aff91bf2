/*
 * Builds the JSON reply strings that the controllers send back. Each reply has a status object
 * whose errorcode is OK or ERROR. Error replies add an errorid taken from the constants below and
 * an errorinfo text looked up in sInfoCodeMap, which the static block fills once when the class
 * loads. The ...Two variants also put play and video ids and App.md5Sn at the root, beside status.
 */
package com.obnedor.server.controller;

import android.text.TextUtils;

import com.obnedor.server.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {

	// 卡空间不足
	public static final String NO_ENOUGH_SPACE = "3E1020";

	public static final String INVAILD_TS_INFO = "3E1006";

	public static final String NO_STORAGE = "3E1001";

	// 输入参数错误
	public static final String INPUT_PARAMETER_ERROR = "3E1015";

	// 获取token失败
	public static final String GET_TOKEN_FAILED = "3E1016";

	public static final String CONNECTION_TIMEOUT = "3E1002";

	// 创建下载任务失败
	public static final String ADD_DOWNLOAD_TASK_FAILED = "3E1007";

	// 系统处理失败
	public static final String SYSTEM_ERROR = "3E1017";

	public static final String NO_PLAYID = "3E1003";
	public static final String NO_ARIA2 = "3E1004";
	public static final String NO_TS_INFO = "3E1005";
	public static final String NO_DOWNLOAD_LIST = "3E1009";
	public static final String NO_VIDEO_INFO = "3E1008";

	public static final String PLAY_INFO_ERROR = "3E1018";
	public static final String VIDEO_INFO_ERROR = "3E1019";

	// state
	public static final String STATUS = "status";
	public static final String DATA = "data";

	// SN
	public static final String SN = "sn";

	/**
	 * These three keys live inside the status object, not at the root.
	 */
	public static final String ERROR_ID = "errorid";
	public static final String ERROR_CODE = "errorcode";
	public static final String ERROR_INFO = "errorinfo";

	/**
	 * Root key used only by getRespNOKDataTwo for the play id.
	 */
	public static final String PLAYID = "palyid";
	public static final String VIDEOID = "videoid";

	// aria2 callback
	public static final String ARIA2_CALLBACK_PARA_ERROR = "3E1021";

	/**
	 * Only the static block writes to this map, and it holds an entry for every error-id constant
	 * declared above.
	 */
	private static Map<String, String> sInfoCodeMap = new HashMap<>();

	static {
		sInfoCodeMap.put(INPUT_PARAMETER_ERROR, "input parameter error");
		sInfoCodeMap.put(NO_STORAGE, "no storage");
		sInfoCodeMap.put(CONNECTION_TIMEOUT, "connection timeout");
		sInfoCodeMap.put(NO_PLAYID, "no playid");
		sInfoCodeMap.put(NO_ARIA2, "no aria2");
		sInfoCodeMap.put(NO_TS_INFO, "no ts info");
		sInfoCodeMap.put(INVAILD_TS_INFO, "invaild ts info");
		sInfoCodeMap.put(ADD_DOWNLOAD_TASK_FAILED, "add download task failed");
		sInfoCodeMap.put(NO_VIDEO_INFO, "no video info");
		sInfoCodeMap.put(NO_DOWNLOAD_LIST, "no download list");
		sInfoCodeMap.put(GET_TOKEN_FAILED, "get token failed");
		sInfoCodeMap.put(SYSTEM_ERROR, "system error");
		sInfoCodeMap.put(PLAY_INFO_ERROR, "play info error");
		sInfoCodeMap.put(VIDEO_INFO_ERROR, "video info error");
		sInfoCodeMap.put(NO_ENOUGH_SPACE, "存储空间不足");
		sInfoCodeMap.put(ARIA2_CALLBACK_PARA_ERROR, "aria2 callback para error");
	}

	/**
	 * Smallest success reply. Because empty data is skipped, it yields
	 * {"status":{"errorcode":"OK"}}.
	 */
	public static String getRespOKData() throws JSONException {
		return getRespOKData("");
	}

	public static String getRespOKData(String data) throws JSONException {
		JSONObject rootObject = new JSONObject();
		JSONObject statusObject = new JSONObject();
		statusObject.put(ERROR_CODE, "OK");
		rootObject.put(STATUS, statusObject);
		// Null or empty data leaves out the data key entirely. Other data is stored as a JSON
		// string, so serialized JSON passed here comes out escaped; use the JSONObject overload to
		// get a nested object.
		if (!TextUtils.isEmpty(data)) {
			rootObject.put(DATA, data);
		}
		return rootObject.toString();
	}

	public static String getRespOKData(JSONObject data) throws JSONException {
		JSONObject rootObject = new JSONObject();
		JSONObject statusObject = new JSONObject();
		statusObject.put(ERROR_CODE, "OK");
		rootObject.put(STATUS, statusObject);
		// A null object also leaves out the data key, so callers cannot tell a null object from
		// the no-argument overload.
		if (data != null) {
			rootObject.put(DATA, data);
		}
		return rootObject.toString();
	}

	/**
	 * Error reply whose text comes from sInfoCodeMap. For example, NO_PLAYID gives errorid
	 * "3E1003" and errorinfo "no playid".
	 */
	public static String getRespNOKData(String error_id) throws JSONException {

		JSONObject rootObject = new JSONObject();
		JSONObject statusObject = new JSONObject();
		statusObject.put(ERROR_CODE, "ERROR");
		statusObject.put(ERROR_ID, error_id);
		// For an id with no map entry, get returns null. org.json then removes the key, so
		// errorinfo is absent rather than null.
		statusObject.put(ERROR_INFO, sInfoCodeMap.get(error_id));
		rootObject.put(STATUS, statusObject);
		return rootObject.toString();
	}
	
	/**
	 * Same as getRespNOKData, plus root-level ids. Here the ids are written as JSON numbers, while
	 * getRespOKDataTwo writes them as strings.
	 */
	public static String getRespNOKDataTwo(String error_id,int palyid,int videoid) throws JSONException {

		JSONObject rootObject = new JSONObject();
		JSONObject statusObject = new JSONObject();
		statusObject.put(ERROR_CODE, "ERROR");
		statusObject.put(ERROR_ID, error_id);
		statusObject.put(ERROR_INFO, sInfoCodeMap.get(error_id));
		rootObject.put(STATUS, statusObject);
		rootObject.put(ResponseData.PLAYID, palyid);
		rootObject.put(ResponseData.VIDEOID, videoid);
		// If App.md5Sn is null, org.json drops the sn key in the same way.
		rootObject.put(ResponseData.SN, App.md5Sn);
		return rootObject.toString();
	}

	/**
	 * For failures without a mapped id. The errorid is always SYSTEM_ERROR, and the caller's text,
	 * often an exception string, replaces the map lookup.
	 */
	public static String getRespERRData(String log) throws JSONException {
		JSONObject rootObject = new JSONObject();
		JSONObject statusObject = new JSONObject();
		statusObject.put(ERROR_CODE, "ERROR");
		statusObject.put(ERROR_ID, SYSTEM_ERROR);
		statusObject.put(ERROR_INFO, log);
		rootObject.put(STATUS, statusObject);
		return rootObject.toString();
	}
	
	public static String getRespOKDataTwo(String playid, String videoid) throws JSONException {
		JSONObject rootObject = new JSONObject();
		JSONObject statusObject = new JSONObject();
		
		statusObject.put(ERROR_CODE, "OK");
		rootObject.put(STATUS, statusObject);
		// Uses the literal key playid, not the PLAYID constant, so this reply and
		// getRespNOKDataTwo name the play-id field differently.
		rootObject.put("playid", playid);
		rootObject.put(ResponseData.VIDEOID, videoid);
		rootObject.put(ResponseData.SN, App.md5Sn);
		return rootObject.toString();
	}
	
}
