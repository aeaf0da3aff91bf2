/*
 * On the first start command, a Timer runs keepLive at once and then every period. Later start
 * commands reuse that timer, and onDestroy cancels it. Clients that bind get the running service
 * through SocketBinder.
 */
package com.obnedor.server.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obnedor.server.App;
import com.obnedor.server.bean.SnBean;
import com.obnedor.server.util.ALog;
import com.obnedor.server.websocket.util.KeepLivePublishUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the device reported as alive: every minute KeepLivePublishUtils posts the keep-alive for
 * the topic and group of the device token (App.getSnBean()).
 */
public class SocketService extends Service {
    private static final long KEEP_LIVE_PERIOD = 60 * 1000;
    public static String keepTopic;
    public static String gidMqtt;
    private final SocketBinder binder = new SocketBinder();
    private Timer timer;

    public class SocketBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            // Daemon timer, so its thread alone does not keep the process alive.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keepLive();
                }
            }, 0, KEEP_LIVE_PERIOD);
        }
        // Sticky: after the process is killed, the system recreates the service and calls
        // onStartCommand again, which restarts the timer.
        return START_STICKY;
    }

    private void keepLive() {
        SnBean snBean = App.getSnBean();
        if (snBean == null) {
            // Skipped until a token is stored; the timer keeps running and checks again next
            // period.
            return;
        }
        keepTopic = snBean.ktopic;
        gidMqtt = snBean.gid;
        try {
            // Catching here matters, because an exception escaping a TimerTask would end the Timer
            // thread and stop every later keep-alive.
            new KeepLivePublishUtils(null);
        } catch (Exception e) {
            ALog.e("keep live failed: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
