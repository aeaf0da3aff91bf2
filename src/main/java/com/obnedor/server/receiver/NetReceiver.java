/*
 * On each connectivity broadcast, stores the current network type from Util in shared preferences
 * under PREF_NET_TYPE. It then starts or stops background services depending on whether Util
 * reports an available network. The network info extra is only logged.
 */
package com.obnedor.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obnedor.server.App;
import com.obnedor.server.server.ObnedorService;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Util;
import com.obnedor.server.websocket.SocketService;

public class NetReceiver extends BroadcastReceiver{
	private static final String TAG = "NetReceiver";
	/**
	 * Every broadcast overwrites this key, so readers see the type from the latest change.
	 */
	public static final String PREF_NET_TYPE = "pref_net_type";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		ALog.d("onReceive : "+action);  
		int netType = Util.getNetType();
		App.SHAR_PREF.edit().putInt(PREF_NET_TYPE, netType).commit();
		
		// Read from the broadcast extras only for logging; the connected or disconnected decision
		// below comes from Util.isNetworkAvailable.
		NetworkInfo tmpInfo = (NetworkInfo)intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);  
		ALog.d("网络变化："+tmpInfo);
		// One explicit intent serves both branches, so start and stop both target ObnedorService.
		Intent intentService = new Intent();
		intentService.setClass(context, ObnedorService.class);
		
		/**
		 * 判断当前网络是否断开了
		 */
		boolean network = Util.isNetworkAvailable();
		ALog.d("网络network有没有："+network);
		// Connected starts both services; a service that is already running gets another start
		// command, not a second instance. Disconnected stops only ObnedorService, so SocketService
		// keeps running.
		if(network){
			ALog.d("网络已经连接："+tmpInfo);
			context.startService(intentService);
			Intent intentSocket = new Intent(context,SocketService.class);
			context.startService(intentSocket);
		}else{
			ALog.d("网络已经断开："+tmpInfo);
			context.stopService(intentService);
		}
	}

	
}
