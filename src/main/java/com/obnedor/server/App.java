/*
 * Application subclass that sets up process-wide state at startup and exposes it through static
 * accessors. onCreate first runs initAppForMainProcess, which stores the instance, opens the
 * default shared preferences, initialises the database helper and downloader, registers the
 * network and battery receivers, and builds a Volley queue. Only after that does it read the saved
 * token into md5Sn, so SHAR_PREF is set before it is used. City and SnBean are static holders that
 * start empty and null, and the video cache proxy is created on first request.
 */
package com.obnedor.server;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.danikula.videocache.HttpProxyCacheServer;
import com.umeng.analytics.MobclickAgent;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.bean.SnBean;
import com.obnedor.server.dbase.MyDatabaseHelper;
import com.obnedor.server.receiver.BatteryReceiver;
import com.obnedor.server.receiver.NetReceiver;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.LogUtils;
import com.obnedor.server.util.Network;

public class App extends Application {
    public static SharedPreferences SHAR_PREF;

    public static final String TAG = App.class.getSimpleName();

    private RequestQueue mQueue;

    private HttpProxyCacheServer proxy;

    public static String md5Sn=null;
    public static final String  PREF_TOKEN="pref_token";

    public static final Boolean User = false;

    public String hostname;

    public static final String USB_STATE_PULL="usb_state_pull";
    public static final String USB_STATE_INSERT="usb_state_insert";
    private static SnBean mSnBean;
    private static String mCity="";

    public static String getCity() {
        return mCity;
    }

    public static void setCity(String city) {
        mCity = city;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAppForMainProcess();

        MobclickAgent.openActivityDurationTrack(false);   //禁止默认的页面切换方式
        // Defaults to an empty string when no token has been saved, so md5Sn stops being null once
        // startup has run.
        md5Sn= SHAR_PREF.getString(PREF_TOKEN,"");

    }

    private void initAppForMainProcess() {
        // getContext() returns null until this assignment runs.
        instance=this;
        LogUtils.init(this);
        ALog.d( "onCreate:Application");
        SHAR_PREF = PreferenceManager.getDefaultSharedPreferences(this);
        MyDatabaseHelper.getHelper(this);

        MyFileDownloaderManager.getInstance().initWork(instance);
        registerReceiver(new NetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // 初始化请求队列
        mQueue = Volley.newRequestQueue(
                getApplicationContext());
    }

    private static Context instance;

    public static Context getContext() {
        return instance;
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private String getProccessName(int pid) {
        // Scans the running processes for the matching pid and returns null if none matches or if
        // the lookup throws.
        try {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public RequestQueue getmQueue() {
        return mQueue;
    }

    public String getHostname(){
        // Falls back to the loopback address when hostname is null or empty. The fallback is
        // stored, so later calls return it unchanged until hostname is reassigned.
        if(TextUtils.isEmpty(hostname)){
            hostname= "127.0.0.1";
        }
        return hostname;
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        // Casts the application context to App, so the given context must belong to this
        // application. The proxy is built on the first call and reused after that.
        App app = (App) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }
    private HttpProxyCacheServer newProxy() {
        // The cache limit is 1024*1024*1024 = 1,073,741,824 bytes, which still fits in an int.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }

    public static SnBean getSnBean() {
        return mSnBean;
    }

    public static void setSnBean(SnBean snBean) {
        mSnBean = snBean;
    }
}
