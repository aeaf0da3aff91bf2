/*
 * Sends one keep-alive report over HTTP as soon as an instance is built, passing
 * SocketService.gidMqtt and App.md5Sn joined by "@@@" plus the current epoch milliseconds. The
 * reply goes to a subscriber whose callbacks do nothing.
 */
package com.obnedor.server.websocket.util;

import com.obnedor.server.App;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.websocket.SocketService;

import java.util.Date;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

import rx.Subscriber;

public class KeepLivePublishUtils {
    private static final String TAG = KeepLivePublishUtils.class.getSimpleName();
    private String topTopic = SocketService.keepTopic + "/";
    private String scontent = "";

    public KeepLivePublishUtils(MqttClient mqttClient) throws MqttException, JSONException {

        Date dt = new Date();
        Long time = dt.getTime();
        // mqttKeepLive is already non-null here, because instance field initializers run before
        // the constructor body.
        NewHttpMethodsManager.getInstance().mqttKeepLive(SocketService.gidMqtt + "@@@" + App.md5Sn, 1, time, mqttKeepLive);
    }


    private Subscriber mqttKeepLive = new Subscriber<String>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(String response) {

        }
    };

}
