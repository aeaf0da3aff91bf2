/*
 * Android service that owns the local HTTP server. Each start command calls startServer, which
 * builds the AppServer once on the loopback address. Whenever the server is not running,
 * startServer starts it, initialises the file downloader, registers the network service and
 * schedules two periodic tasks on a timer. onDestroy stops the server, unregisters the network
 * service and cancels the timer. Binding is not supported, and request notifications are ignored.
 */
package com.obnedor.server.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.NsdHelper;
import com.obnedor.server.download.task.SendDownloadStatusTask;
import com.obnedor.server.download.task.UpdateVideoTask;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Network;

import java.io.IOException;
import java.util.Timer;

/**
 * 启动本地 HTTP 服务的 Service
 */

public class ObnedorService extends Service implements AppServer.Callback {

    private static final String TAG = "ObnedorService";

    /**
     * Five minutes in milliseconds, used as both the first delay and the period of each task.
     */
    private static final long TASK_PERIOD = 5 * 60 * 1000;

    private AppServer mAppServer;

    private Timer mTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        ALog.d("onCreate");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.d("onStartCommand");
        startServer();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startServer() {
        if (mAppServer == null) {
            ALog.d("startServer");
            Network.getLocalIpAddress();
            // Loopback address, so only clients on the same device can connect.
            String hostname = "127.0.0.1";
            mAppServer = new AppServer(hostname);
            mAppServer.setCallback(this);
        }
        // The isAlive check keeps repeated start commands from starting a running server again.
        if (!mAppServer.isAlive()) {
            ALog.d("ServerIsAlive");
            try {
                mAppServer.start();
                MyFileDownloaderManager.getInstance().initWork(getApplicationContext());
                NsdHelper.getInstance(getApplicationContext()).regService();
                // Daemon timer, so its thread does not keep the process alive on its own.
                mTimer = new Timer(true);
                mTimer.schedule(new UpdateVideoTask(), TASK_PERIOD, TASK_PERIOD);
                mTimer.schedule(new SendDownloadStatusTask(), TASK_PERIOD, TASK_PERIOD);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAppServer.stop();
        NsdHelper.getInstance(getApplicationContext()).unRegService();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onRequest(String message) {

    }
}
