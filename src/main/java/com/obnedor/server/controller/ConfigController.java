/*
 * Serves the device's configuration HTTP endpoints. doAction matches the request path exactly and
 * sends GET requests to handlers that read or write settings in App.SHAR_PREF, report storage,
 * network and system details, or switch the Wi‑Fi radio. Most handlers answer HTTP 200 with a JSON
 * body from ResponseData, so success or failure is carried in the body rather than in the status.
 * The LTE-traffic and guest values saved by the set handlers are read back by getLTEQOSInfo and
 * getConfigStatusInfo through shared preference keys. Mode switches unregister the NSD service and
 * hand the radio work to one Timer, which runs an AP or station task three seconds later; a new
 * switch cancels any pending one.
 */
package com.obnedor.server.controller;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.text.TextUtils;

import com.obnedor.server.App;
import com.obnedor.server.NsdHelper;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.server.Request;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.util.Util;
import com.obnedor.server.util.WifiAdmin;
import com.obnedor.server.util.WifiApAdmin;
import com.obnedor.server.util.WifiUtil;
import com.obnedor.server.websocket.Contants;
import com.obnedor.server.websocket.util.MacUtils;
import com.obnedor.server.websocket.util.TextUtilSuper;

import fi.iki.elonen.NanoHTTPD;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigController extends BaseController {
	private static final String TAG = "ConfigController";
	
	public ConfigController() throws SQLException {}

	/**
	 * Routes on an exact, case-sensitive match of req.uri, so query text or a trailing slash in
	 * the path misses every branch. A known path requested with a method other than GET skips its
	 * handler and reaches the final plain "ok" reply, the same reply given to unknown paths.
	 */
	@Override
	public NanoHTTPD.Response doAction(Request req) {
		if ("/index.php/config/sys/get_video_free_space".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return getVideoFreeSpace(req);
		} else if ("/index.php/config/sys/sys_get_sn".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return getSysSn(req);
		} else if ("/index.php/app/guest/set_guestnet_state".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return setGuestNetState(req);
		} else if ("/index.php/config/sys/sys_get_lteqos_info".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return getLTEQOSInfo(req);
		} else if ("/index.php/config/sys/sys_set_lteqos_config".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return setLTEQOSConfig(req);
		} else if ("/index.php/config/sys/get_config_status_info".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return getConfigStatusInfo(req);
		} else if ("/index.php/config/sys/sys_get_sysinfo".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return sysGetSysinfo(req);
		} else if ("/index.php/config/sys/get_storage_info".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return sysGetStorageInfo(req);
		} else if ("/index.php/config/sys/set_video_storage".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return sysSetVideoStorage(req);
		} else if ("/index.php/config/sys/sys_set_ap_mode".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return sysSetAPMode(req);
		} else if ("/index.php/config/sys/sys_set_sta_mode".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return sysSetStaMode(req);
		} else if ("/index.php/config/sys/sys_get_scanwifiinfo".equals(req.uri)) {
			if (req.method.equals(NanoHTTPD.Method.GET)) return sysGetWifiInfo(req);
		} else {
			return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "ok");
		}
		
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "ok");
	}
	
	/**
	 * Accepts only "on" or "off", ignoring case; null and empty strings are rejected.
	 */
	private boolean checkLTEStatus(String status){
		boolean isValid = false;
		if(!TextUtils.isEmpty(status)){
			isValid = ("on".equalsIgnoreCase(status) || "off".equalsIgnoreCase(status))?true:false;
		}
		return isValid;
	}
	
	/**
	 * Valid when the text parses as an int; the parsed value is discarded. Integer.parseInt
	 * accepts a leading sign, so "-5" passes, while "1.5" or a value above Integer.MAX_VALUE
	 * fails.
	 */
	private boolean checkLTEThreshold(String threshold){
		boolean isValid = false;
		if(!TextUtils.isEmpty(threshold)){
			try{
				int ts = Integer.parseInt(threshold);
				isValid = true;
			}catch (Exception e){
				
			}
		}
		return isValid;
	}
	
	/**
	 * Accepts only "notify" or "stop", ignoring case; null and empty strings are rejected.
	 */
	private boolean checkLTEEvent(String event){
		boolean isValid = false;
		if(!TextUtils.isEmpty(event)){
			isValid = ("notify".equalsIgnoreCase(event) || "stop".equalsIgnoreCase(event))?true:false;
		}
		return isValid;
	}
	
	//default action once the daily LTE traffic threshold is exceeded
    private String THRESHOLD_OVER_ACTION_STOP = "stop";
    private String SHAR_PREF_KEY_DOWNLOAD_ON_LTE = "key_download_on_lte";//whether the LTE traffic limit is enabled
    private String SHAR_PREF_KEY_DOWNLOAD_THRESHOLD = "key_download_threshold";//daily traffic threshold while the limit is enabled
    private String SHAR_PREF_KEY_OVER_THERSHOLD_EVENT = "key_over_threshold_event";//action once the daily threshold is exceeded
    /**
     * Holds the guest-sharing switch as "on" or "off"; setGuestNetState writes it and
     * getConfigStatusInfo reads it.
     */
    private String SHAR_PREF_KEY_GUEST_SWITCH = "key_guest_switch";
    private String SHAR_PREF_KEY_AP_PASSWORD = "key_ap_password";//hotspot password; the phone app joins with the default
	/**
	 * Saves the LTE traffic-limit settings from the query parameters status, threshold and event.
	 * The status is committed before threshold and event are checked. So status=on with a bad
	 * threshold leaves "on" stored, keeps the earlier threshold and event, and still returns an
	 * error. With status=off, threshold and event are neither checked nor written.
	 */
	private NanoHTTPD.Response setLTEQOSConfig(Request req) {
		String ltestatus = req.getParam("status");
		String threshold = req.getParam("threshold");
		String event = req.getParam("event");
		ALog.d("status:" + ltestatus + ":threshold:" + threshold + ":event:" + event);
		
		String respData;
		NanoHTTPD.Response response = null;
		
		try{
			if(!checkLTEStatus(ltestatus)){
				respData = ResponseData.getRespERRData("request status error:" + ltestatus);
				response = nokResponse(respData);
			}else{
				// The status is stored exactly as sent. For example "ON" passes the
				// case-insensitive check and is saved as "ON", which getConfigStatusInfo later
				// reports as -1 because it compares case-sensitively.
				App.SHAR_PREF.edit().putString(SHAR_PREF_KEY_DOWNLOAD_ON_LTE, ltestatus).commit();
				if("on".equalsIgnoreCase(ltestatus)){
					if(!checkLTEThreshold(threshold)){
						respData = ResponseData.getRespERRData("request threshold error:" + threshold);
						response = nokResponse(respData);
					}else if(!checkLTEEvent(event)){
						respData = ResponseData.getRespERRData("request event error:" + event);
						response = nokResponse(respData);
					}else{
						// Safe to parse without a try here because checkLTEThreshold has just
						// confirmed the same string parses.
						int i_threshold = Integer.parseInt(threshold);
						App.SHAR_PREF.edit().putInt(SHAR_PREF_KEY_DOWNLOAD_THRESHOLD, i_threshold).commit();
						App.SHAR_PREF.edit().putString(SHAR_PREF_KEY_OVER_THERSHOLD_EVENT, event).commit();
						ALog.d("setLTEQOSConfig \u6210\u529f");
						response = okResponse();
					}
				}else{
					response = okResponse();
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			respData = e.toString();
			ALog.d("setLTEQOSConfig \u5931\u8d25\uff1a" + respData);
			response = nokResponse(respData);
		}
		
		return response;
	}
	
	/**
	 * Returns the stored LTE limit settings. Any key that was never written falls back to a
	 * default: "off" for status, Config.V_DOWNLOAD_THRESHOLD_DEFAULT for threshold, and "stop" for
	 * event.
	 */
	private NanoHTTPD.Response getLTEQOSInfo(Request req) {
		JSONObject jsonObject = new JSONObject();
		String respData;
		try{
			jsonObject.put("status", App.SHAR_PREF.getString(SHAR_PREF_KEY_DOWNLOAD_ON_LTE, "off"));
			jsonObject.put("threshold", App.SHAR_PREF.getInt(SHAR_PREF_KEY_DOWNLOAD_THRESHOLD, Config.V_DOWNLOAD_THRESHOLD_DEFAULT));
			jsonObject.put("event", App.SHAR_PREF.getString(SHAR_PREF_KEY_OVER_THERSHOLD_EVENT, THRESHOLD_OVER_ACTION_STOP));
			
			respData = ResponseData.getRespOKData(jsonObject);
		}catch(JSONException e){
			e.printStackTrace();
			respData = e.toString();
		}
		ALog.d("getLTEQOSInfo--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Stores the guest switch only when status is "on" or "off", ignoring case. The value is saved
	 * as sent, so mixed case reaches getConfigStatusInfo unchanged.
	 */
	private NanoHTTPD.Response setGuestNetState(Request req){
		String status = req.getParam("status");
		
		String respData;
		NanoHTTPD.Response response = null;
		
		if("off".equalsIgnoreCase(status) || "on".equalsIgnoreCase(status)){
			App.SHAR_PREF.edit().putString(SHAR_PREF_KEY_GUEST_SWITCH, status).commit();
			ALog.d("\u8bbe\u7f6e\u591a\u4eba\u5171\u4eab--\u6210\u529f");
			response = okResponse();
		}else{
			try{
				respData = ResponseData.getRespERRData("request error:" + status);
			}catch(JSONException e){
				e.printStackTrace();
				respData = e.toString();
			}
			ALog.d("\u8bbe\u7f6e\u591a\u4eba\u5171\u4eab--\u5931\u8d25\uff1a" + respData);
			response = nokResponse(respData);
		}
		return response;
	}
	
	/**
	 * Reports size, used and free bytes of the default storage, plus a usage percentage.
	 */
	private NanoHTTPD.Response getVideoFreeSpace(Request req) {
		JSONObject json = null;
		String respData = "";
		
		try {
			long blockTotal = StorageUtil.getDefaultTotalSize();
			long blockAvailable = StorageUtil.getDefaultAvailableSize();
			
			// Usage is the used fraction as a double. For example, 100 total and 75 available
			// gives 25 / 100 = 0.25.
			double useCount = (double)(blockTotal - blockAvailable) / blockTotal;
			DecimalFormat df = new DecimalFormat("#.00");
			String useCountStr = df.format(useCount);
			// The "#.00" pattern prints a fraction below one with no leading digit, so 0.25
			// becomes ".25". Dropping the first character and appending "%" then gives "25%".
			useCountStr = useCountStr.substring(1) + "%";
			
			json = new JSONObject();
			json.put("size", blockTotal);
			json.put("used", blockTotal - blockAvailable);
			json.put("available", blockAvailable);
			json.put("use_count", useCountStr);
			
			respData = ResponseData.getRespOKData(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ALog.d("getVideoFreeSpace--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Returns the serial from Util.getSN. An empty or null serial produces a SYSTEM_ERROR body
	 * instead of a "sn" field.
	 */
	private NanoHTTPD.Response getSysSn(Request req) {
		String respData = "";
		String sn;
		JSONObject jsonSn;
		
		try {
			sn = Util.getSN();
			if (!TextUtils.isEmpty(sn)) {	
				jsonSn = new JSONObject();
				jsonSn.put("sn", sn);
				respData = ResponseData.getRespOKData(jsonSn);
			} else {
				respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ALog.d("getSysSn--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Reports the local MAC address as "number", with "type" fixed to "0". If no address is found,
	 * the body carries SYSTEM_ERROR instead.
	 */
	private NanoHTTPD.Response getSysMac(Request req) {
		String respData = "";
		String mac;
		JSONObject jsonMac;
		
		try {
			mac = MacUtils.getLocalMacAddressFromIp(App.getContext());
			if (!TextUtils.isEmpty(mac)) {	
				jsonMac = new JSONObject();
				jsonMac.put("number", mac);
				jsonMac.put("type", "0");
				respData = ResponseData.getRespOKData(jsonMac);
			} else {
				respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ALog.d("getSysSn--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	
	/**
	 * One Timer is shared by both mode switches. startTimer replaces it on every switch, so at
	 * most one AP or station task is pending on this controller.
	 */
	private Timer mTimer = null;
	private StaTimerTask mStaTimerTask = null;
	private ApTimerTask mApTimerTask = null;
	/**
	 * Builds a status summary: how the network is reached, the LTE-limit and guest switches as 1,
	 * 0 or -1, and the default storage's total and free bytes.
	 */
	private NanoHTTPD.Response getConfigStatusInfo(Request req) {
		String respData = "";
		try {
			long blockTotal = StorageUtil.getDefaultTotalSize();
			long blockAvailable = StorageUtil.getDefaultAvailableSize();
			String wan, wifi = "";
		    if(Util.isNetworkAvailable()){
		    	int type = Util.getNetType();
		    	// The connection type is mapped to a wan/wifi pair: Wi‑Fi gives wifi-sta/sta,
		    	// Ethernet gives sta/ethernet, and any other connected type gives lte/ap. When no
		    	// network is up, wan is "down" and wifi stays "".
		    	if(type == Util.NET_TYPE_WIFI){
		    		wan = "wifi-sta";
		    		wifi = "sta";
		    	}else if(type == Util.NET_TYPE_ETHERNET){
		    		wan = "sta";
		    		wifi = "ethernet";
		    	}else{
		    		wan = "lte";
		    		wifi = "ap";
		    	}
		    }else{
		    	wan = "down";
		    }
			
			String lteDown = App.SHAR_PREF.getString(SHAR_PREF_KEY_DOWNLOAD_ON_LTE, "off");
			int lte_qos = -1;
			// Compares case-sensitively: exactly "on" gives 1, exactly "off" gives 0, and anything
			// else, such as "ON", leaves -1.
			if(!TextUtils.isEmpty(lteDown)){
				if(lteDown.equals("on")){
					lte_qos = 1;
				}else if(lteDown.equals("off")){
					lte_qos = 0;
				}
			}
			
			String guestStr = App.SHAR_PREF.getString(SHAR_PREF_KEY_GUEST_SWITCH, "off");
			int guest = -1;
			if(!TextUtils.isEmpty(guestStr)){
				if(guestStr.equals("on")){
					guest = 1;
				}else if(guestStr.equals("off")){
					guest = 0;
				}
			}
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("wan", wan);
			jsonObject.put("wifi", wifi);
			jsonObject.put("lte-qos", lte_qos);
			jsonObject.put("guest", guest);
			JSONObject storageJson = new JSONObject();
			storageJson.put("size", blockTotal);
			storageJson.put("available", blockAvailable);
			jsonObject.put("storage", storageJson);
			
			respData = ResponseData.getRespOKData(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			respData = e.toString();
		}
		ALog.d("getConfigStatusInfo--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Reports the app's versionName as the release, the IMEI as "sn", a fixed distribution id, the
	 * product constant and the Android release. If either exception is caught, the body is an
	 * empty string.
	 */
	private NanoHTTPD.Response sysGetSysinfo(Request req) {
		String respData = "";
		try {
	        PackageManager pm = App.getContext().getPackageManager();
	        PackageInfo info = pm.getPackageInfo(App.getContext().getPackageName(), 0);
	        // String.valueOf turns a null versionName into the text "null" instead of failing.
	        String versionName = String.valueOf(info.versionName);
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("distrib_id", "WefiAPK");
			jsonObject.put("distrib_release", versionName);
			jsonObject.put("sn", Util.getIMEI());
			jsonObject.put("distrib_product", Contants.PRODUCTNAME);
			jsonObject.put("distrib_target", "Android " + Build.VERSION.RELEASE);
			respData = ResponseData.getRespOKData(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		ALog.d("sysGetSysinfo--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Lists every storage path from StorageUtil.getSortedPath with its size, use and an "active"
	 * flag. The active path is the one saved under pref_video_storage, compared ignoring case.
	 */
	private NanoHTTPD.Response sysGetStorageInfo(Request req) {
		String respData;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArr = new JSONArray();
			
			String cur_path = App.SHAR_PREF.getString(
			        "pref_video_storage", 
			        null
			        );
			List<String> listPath = StorageUtil.getSortedPath();
			// When no video path has been saved yet, the first sorted path becomes the active one
			// and is persisted. Later calls then report the same path as active.
			if(TextUtilSuper.isEmpty(cur_path)){
			    cur_path = listPath.get(0);
			    App.SHAR_PREF.edit().putString("pref_video_storage", cur_path).commit();
			}
			
			for(String path:listPath){
				JSONObject obj = new JSONObject();
				obj.put("path", path);
				if(path.equalsIgnoreCase(cur_path)){
					obj.put("active", 1);
				}else{
					obj.put("active", 0);
				}
				
				long blockTotal = StorageUtil.getTotalSize(path);
				long blockAvailable = StorageUtil.getAvailableSize(path);
				
				// Uses the same percentage arithmetic as getVideoFreeSpace. For example, 200 total
				// and 150 available gives 0.25, shown as "25%".
				double useCount = (double)(blockTotal - blockAvailable) / blockTotal;
				DecimalFormat df = new DecimalFormat("#.00");
				String useCountStr = df.format(useCount);
				useCountStr = useCountStr.substring(1) + "%";
				
				obj.put("size", blockTotal);
				obj.put("used", blockTotal - blockAvailable);
				obj.put("available", blockAvailable);
				obj.put("use_count", useCountStr);
				
				jsonArr.put(obj);
			}
			jsonObject.put("pathlist", jsonArr);
			
			respData = ResponseData.getRespOKData(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			respData = e.toString();
		} 
		
		ALog.d("sysGetStorageInfo--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Saves the path parameter as the video storage location. Both path and copy must be
	 * non-empty, otherwise SYSTEM_ERROR is returned and nothing is written.
	 */
	private NanoHTTPD.Response sysSetVideoStorage(Request req) {
		String respData = "";
		String savePath = req.getParam("path");
		String copy = req.getParam("copy");
		try {
			if (!TextUtils.isEmpty(savePath) 
			        && !TextUtils.isEmpty(copy)) {
				
				App.SHAR_PREF.edit().putString(
				        "pref_video_storage", 
				        savePath
				        ).commit();
				
				respData = ResponseData.getRespOKData();
			}else {
				respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ALog.d("sysSetVideoStorage--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Always replies OK, unregisters the NSD service, then schedules the hotspot start. The reply
	 * is returned at once, while the AP task runs on the timer thread three seconds later.
	 */
	private  NanoHTTPD.Response sysSetAPMode(Request req) {
		String respData = "";
		try {
			respData = ResponseData.getRespOKData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//注销NSD
		NsdHelper.getInstance(App.getContext()).unRegService();
		
		startTimer(true);
		ALog.d("sysSetAPMode--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Validates ssid and a digits-only encrypt value, then schedules a station connection three
	 * seconds later. The NSD service is unregistered whether or not validation passed. An empty
	 * pwd is accepted and passed through.
	 */
	private  NanoHTTPD.Response sysSetStaMode(Request req) {
		String respData = "";
		String sid = req.getParam("ssid");
		String pwd = req.getParam("pwd");
		String encrypt = req.getParam("encrypt");
		try {
			if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(encrypt) && TextUtils.isDigitsOnly(encrypt)) {
				int type = Integer.parseInt(encrypt);
				// The task must be assigned before startTimer, because startTimer schedules
				// mStaTimerTask for station mode. A fresh task is built each time since a
				// TimerTask can be scheduled only once.
				mStaTimerTask = new StaTimerTask(sid,pwd,type);
				startTimer(false);
				respData = ResponseData.getRespOKData();
			} else {
				respData = ResponseData.getRespNOKData(ResponseData.SYSTEM_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//注销NSD
		NsdHelper.getInstance(App.getContext()).unRegService(); 
		ALog.d("sysSetStaMode--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Lists scanned networks with their signal, security capabilities and whether each one is the
	 * current connection. If the scan list is null, the body is an empty string.
	 */
	private NanoHTTPD.Response sysGetWifiInfo(Request req) {
		ArrayList<ScanResult> wifis = WifiUtil.getScanWifiList();
		//获取当前连接热点的BSSID,用于确定设备连接状态
		String currBssid = WifiUtil.getCurrentWifiBSSID();
		
		String respData;
		try {
			respData = "";
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArr = new JSONArray();
			
			if(wifis  != null){
				for(ScanResult wifiInfo:wifis){
					// Skips networks whose SSID is null or empty, so hidden networks do not appear
					// in the rows.
					if(TextUtils.isEmpty(wifiInfo.SSID)){
						continue;
					}
					
					JSONObject obj = new JSONObject();
					obj.put("ssid", wifiInfo.SSID);
					// Shifts the RSSI value in dBm into a positive scale. For example, -70 dBm is
					// reported as 50.
					obj.put("level", wifiInfo.level + 120);
					obj.put("encrypttype", wifiInfo.capabilities);
					// The current network is matched by BSSID, ignoring case, not by SSID. Two
					// access points sharing a name therefore get different flags.
					if(null != currBssid && currBssid.equalsIgnoreCase(wifiInfo.BSSID)){
						obj.put("isconnect", 1);
					}else{
						obj.put("isconnect", 0);
					}
					
					jsonArr.put(obj);
				}
				jsonObject.put("rows", jsonArr);
				
				respData = ResponseData.getRespOKData(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respData = e.toString();
		} 
		
		ALog.d("sysGetWifiInfo--respData:" + respData);
		return AppServer.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/json", respData);
	}
	
	/**
	 * Runs on the timer thread and moves the radio from hotspot to station mode using the ssid,
	 * password and encryption type captured at request time.
	 */
	private class StaTimerTask extends TimerTask{
		String ssid;
		String pwd;
		int type = 0;
		public StaTimerTask(String s,String p,int t){
			ssid = s;
			pwd = p;
			type = t;
		}

		@Override
		public void run() {
			try{
				// The connection callbacks only log, so the outcome of the join is not reported
				// back to the HTTP client.
				WifiAdmin wifiAdmin = new WifiAdmin(App.getContext()) {
					@Override
					public void onNotifyWifiConnected() {
						ALog.d("onNotifyWifiConnected");
					}
					
					@Override
					public void onNotifyWifiConnectFailed() {
						ALog.d("onNotifyWifiConnectFailed");
					}
				};
				
				// The hotspot is shut down both through the static WifiApAdmin call and through
				// wifiAdmin before Wi‑Fi is turned on. The network is added only after that.
				WifiApAdmin.closeWifiAp(App.getContext());
				wifiAdmin.closeAP();
				wifiAdmin.openWifi();
				wifiAdmin.addNetwork(wifiAdmin.createWifiInfo(ssid, pwd, type));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts the hotspot with Build.PRODUCT as its name. The password is the stored one, or
	 * "12345678" when none has been saved.
	 */
	private class ApTimerTask extends TimerTask{
		public ApTimerTask(){}
		
		@Override
		public void run() {
			try{
				WifiApAdmin wifiApAdmin = new WifiApAdmin(App.getContext());  
				String name = Build.PRODUCT;
				ALog.d("ap+name:"+name);
				wifiApAdmin.startWifiAp(name,App.SHAR_PREF.getString(SHAR_PREF_KEY_AP_PASSWORD, "12345678"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Cancels any existing timer first, which discards a task still waiting from an earlier
	 * request. It then creates a daemon Timer, so a pending task does not keep the process alive,
	 * and schedules the chosen task 3000 ms later.
	 */
	private void startTimer(boolean isApMode){
		if(mTimer != null){
			//终止当前的任务,防止上次配置尚未结束
			stopTimer();
		}
		mTimer = new Timer(true);
		if(isApMode){
			mApTimerTask = new ApTimerTask();
			
			//After 3s,start ap mode
			mTimer.schedule(mApTimerTask, 3000);
		}else{
			//After 3s,connect other sta wifi
			mTimer.schedule(mStaTimerTask,3000);
		}
	}
	
	/**
	 * Timer.cancel drops every task not yet run. A task already running is allowed to finish.
	 */
	private void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
}
