/*
 * Publishes this device on the local network through Android's NsdManager as a DNS-SD service of
 * type _werouter._tcp., named by Util.getSN and pointing at the local address and AppServer.PORT.
 * regService removes any earlier registration before registering again, and unRegService only
 * tears down. The registration listener keeps mHasRegisterService and the static serverIP in step
 * with the system callbacks. Every status message goes through updateMessages, which only logs.
 */
package com.obnedor.server;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.obnedor.server.server.AppServer;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Network;
import com.obnedor.server.util.Util;

import java.net.InetAddress;

public class NsdHelper {

    public static final String TAG = "NsdHelper";

    Context mContext;

    NsdManager mNsdManager;
    NsdManager.RegistrationListener mRegistrationListener;

    public static final String SERVICE_TYPE = "_werouter._tcp.";

    public String mServiceName = "Nsd_Wefi";
    /**
     * Set to the local IP once registration succeeds and cleared to null on unregistration, so
     * readers see null while no service is published.
     */
    public static String serverIP ;

    private boolean mHasRegisterService;

    private static NsdHelper instance;

    public NsdHelper(Context context) {
        mContext = context;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        initializeNsd();

    }

    /**
     * Lazily created on the first call; the context passed then is kept, and any context given on
     * later calls is ignored.
     */
    public static NsdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NsdHelper(context);
        }
        return instance;
    }

    private void initializeNsd() {
    }

    public synchronized void updateMessages(String newStatus) {
        ALog.e("Updating message: " + newStatus);
    }

    /**
     * Always registers, first unregistering the previous service when the flag says one is active.
     */
    public void regService() {
        if (mHasRegisterService) {
            tearDown();
        }
        registerService(AppServer.PORT);
    }

    public void unRegService() {
        if (mHasRegisterService) {
            tearDown();
        }
    }


    /**
     * A fresh listener object is made for each registration, because NsdManager rejects a listener
     * that is already in use by another registration.
     */
    private void initializeRegistrationListener() {
        mRegistrationListener = new NsdManager.RegistrationListener() {

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                // Keeps the name the system actually registered, which can differ from the
                // requested one when the system resolves a name conflict.
                mServiceName = serviceInfo.getServiceName();
                updateMessages("onServiceRegistered:" + serviceInfo.toString());
                ALog.d("onServiceRegistered:"+serviceInfo.toString());
                mHasRegisterService = true;
                serverIP = Network.getLocalIpAddress();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

                updateMessages("onRegistrationFailed:" + serviceInfo + ":" + errorCode);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                updateMessages("onServiceUnregistered:" + serviceInfo);
                mHasRegisterService = false;
                serverIP = null;
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                updateMessages("onUnregistrationFailed:" + serviceInfo+":errCode:"+errorCode);
            }

        };
    }

    private void registerService(int port) {
        initializeRegistrationListener();
        NsdServiceInfo serviceInfo = new NsdServiceInfo();

        InetAddress localIp = Network.getLocalAddress();
        mServiceName = Util.getSN();
        updateMessages("set address:" + localIp + ":name:" + mServiceName);
        serviceInfo.setServiceName(mServiceName);
        serviceInfo.setServiceType(SERVICE_TYPE);
        serviceInfo.setHost(localIp);
        serviceInfo.setPort(port);


        updateMessages("registerService:" + serviceInfo);
        mNsdManager.registerService(
                serviceInfo, NsdManager.PROTOCOL_DNS_SD,//Set the protocol
                mRegistrationListener);
    }

    /**
     * Clears the flag at once, without waiting for the asynchronous onServiceUnregistered
     * callback.
     */
    private void tearDown() {
        mNsdManager.unregisterService(mRegistrationListener);
        mHasRegisterService = false;
    }

}
