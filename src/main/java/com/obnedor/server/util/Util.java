/*
 * Static helpers for device-level needs: deriving an identifier and serial strings from the device
 * id or interface MAC, checking running services and processes, reporting free storage,
 * classifying the current network, and MD5 hashing. getSN and getSNOld both start from getIMEI,
 * which cuts the id to 12 characters, while getUniqueId prefers MACs read by getMacFromFile.
 * isNetworkAvailable ends by consulting getNetType, so its answer depends on that classification.
 * Several methods reach system services through App.getContext(), and only isNetworkAvailable
 * tests it for null first.
 */
package com.obnedor.server.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.selnolix.api.KKOpenAPI;
import com.obnedor.server.App;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public class Util {

    /**
     * Codes returned by getNetType; NET_TYPE_MOBILE covers cellular connections whose subtype
     * matches none of the listed generations.
     */
    public static final int NET_TYPE_NONE = -1;
    public static final int NET_TYPE_WIFI = 0;
    public static final int NET_TYPE_MOBILE = 1;
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 4;
    public static final int NET_TYPE_ETHERNET = 5;
    private static final String TAG = "Util";

    public static boolean isServiceRunning(final String serviceFullName) {
        if (TextUtils.isEmpty(serviceFullName)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the first record whose class name
        // matches decides the answer.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service == null) {
                continue;
            }
            if (serviceFullName.equals(service.service.getClassName())) {
                // A matching record with pid 0 has no live process, so it counts as not running.
                if(service.pid == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getIMEI(){
        TelephonyManager tm =(TelephonyManager)App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(App.getContext()
                            .getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        ALog.e("getIMEI==" + imei);
        // Keeps only the first 12 characters; an id shorter than that makes substring throw.
        imei = imei.substring(0, 12);
        ALog.d("......imei:" + imei);
        return imei;
    }

    public static String getSNOld() {
        String sn = "";
        // getIMEI has already cut the id to 12 characters.
        String imei = getIMEI();
        if (!TextUtils.isEmpty(imei)){
            // All-digit ids are summed digit by digit: "123456789012" sums to 48, len1 is 2+5=7,
            // and sn becomes "7"+"48"+"123456789012" = "748123456789012".
            if(imei.matches("[0-9]+")){
                BigInteger mac10 = new BigInteger(imei);
                BigInteger result = BigInteger.ZERO;
                // The last two conditions can only hold when mac10 is non-zero, so the loop runs
                // until every digit has been consumed.
                while(!mac10.equals(BigInteger.ZERO) ||
                        !mac10.remainder(BigInteger.TEN).equals(BigInteger.ZERO) ||
                        !mac10.divide(BigInteger.TEN).equals(BigInteger.ZERO)){
                    result = result.add(mac10.remainder(BigInteger.TEN));
                    mac10 = mac10.divide(BigInteger.TEN);
                }
                int len1 = result.toString().length() + 5;
                sn = len1 + result.toString() + imei;

            }else{
                //按16进制解析
                StringBuilder builder= new StringBuilder();
                // 4个字符截取为一段
                for (int i = 0; i < imei.length() / 4; i++) {
                    // Each 4-character chunk is read as hex and appended in decimal:
                    // "a1b2c3d4e5f6" gives 41394, 50132 and 58870, so sn is "413945013258870"; a
                    // non-hex character throws NumberFormatException.
                    builder.append(String.valueOf(Integer.valueOf(imei.substring(i * 4, i * 4
                            + 4), 16)));
                }
                //尾部补充
                if (imei.length() % 4 != 0) {
                    // Characters left after the last full chunk form one shorter chunk, parsed the
                    // same way.
                    builder.append(String.valueOf(Integer.valueOf(imei.substring(imei.length() / 4 * 4, imei
                            .length()), 16)));
                }
                sn = builder.toString();
                ALog.d(sn);
            }
        }
        return  sn;
    }

    public static String getSN () {
        String sn = "";
        String imei = getIMEI();
        ALog.d("getSN==" + imei);
        if (!TextUtils.isEmpty(imei)){
            // The 12-character id is read as a hex number, which fits in a long; any non-hex
            // character throws NumberFormatException.
            Long lVal1 = Long.parseLong(imei, 16);
            String sMac = lVal1.toString();
            long lVal2 = 0;
            int lens = sMac.length();
            // Sums the decimal digits of that value; for "00000000ffff" the value is 65535 and the
            // sum is 24.
            for(int n=0; n<lens; n++){
                String sAt = String.valueOf(sMac.charAt(n));
                int nAt = Integer.valueOf(sAt).intValue();
                lVal2 += nAt;
            }
            String sVal2 = String.valueOf(lVal2);
            int len = sVal2.length();
            int len1 = len + 5;
            // Length of the sum plus 5, then the sum, then the decimal value: for the example
            // above, 7 + "24" + 65535 gives "72465535".
            sn = len1 + sVal2 + lVal1;
        }
        return  sn;
    }


    /**
     * Fallback order: on devices where KKOpenAPI reports isSelnolixTV, its wired MAC is used.
     * Otherwise the order is eth0 MAC, then wlan0 MAC, then getIMEI().
     */
    public static String getUniqueId(Context context){
        String uiniqueID = null;
        if(KKOpenAPI.getInstance(context).isSelnolixTV()){
            uiniqueID = KKOpenAPI.getInstance(context).getWiredMac();
        }else{
            uiniqueID = getMacFromFile("eth0");

            // TextUtils.isEmpty covers both the empty string and null, which getMacFromFile
            // returns when a read fails or yields no line.
            if (TextUtils.isEmpty(uiniqueID)) {
                uiniqueID = getMacFromFile("wlan0");
            }

            if(TextUtils.isEmpty(uiniqueID)) {
                uiniqueID = getIMEI();
            }
            ALog.d(uiniqueID);
        }
        return uiniqueID;
    }

    public static long storageValid(){
        String path = StorageUtil.getDefaultExternalStoragePath();
        long minAvailableSize;
        if (TextUtils.isEmpty(path)){
            // With no default external storage path, zero megabytes are reported.
            minAvailableSize = 0;
        }else{
            long availableSize = StorageUtil.getAvailableSizeWithOutDeal(path);
            String availableMemory = Formatter.formatFileSize(App.getContext(), availableSize);// 字符类型的剩余空间大小
            ALog.d("剩余空间：" + availableMemory);
            // Converts bytes to whole megabytes, dropping any remainder: 1610612736 bytes gives
            // 1536; the formatted string is only logged.
            minAvailableSize = availableSize/1024L/1024L;
        }
        return minAvailableSize;
    }

    /**
     * 当前网络连接状态
     *
     * @return
     */
    public static boolean isUsingWifiNetwork(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // 获取WIFI网络连接状态
            NetworkInfo mWifi = null;
            // Any exception from the lookup is printed, and the method returns false.
            try {
                mWifi = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi != null) {
                    // 判断是否正在使用WIFI网络
                    return mWifi.isConnected();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 检测当前网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        Context cxt = App.getContext();
        if (cxt == null) {
            return false;
        }
        // A connected Wi-Fi network answers at once, skipping the scan below.
        if (isUsingWifiNetwork(cxt))
            return true;
        boolean bRet = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) cxt
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = null;
            if (connectivity != null) {
                info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        ALog.d(info[i].toString());
                        // A network that is connected, connecting or merely reported available
                        // ends the scan with true.
                        if (info[i].getState() == NetworkInfo.State.CONNECTED
                                || info[i].getState() == NetworkInfo.State.CONNECTING) {
                            bRet = true;
                            break;
                        }
                        if (info[i].isAvailable()) {
                            bRet = true;
                            break;
                        }
                    }
                } else {
                    // When no list is returned, WiMAX is checked, and Ethernet is tried only if no
                    // WiMAX info exists.
                    NetworkInfo info2 = null;
                    //WiMAX
                    info2 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    if(info2 == null) {
                        //以太网
                        info2 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                        ALog.d("network is available:"+ info2);
                        if (info2 != null && info2.isAvailable()) {
                            bRet = true;
                        }
                    } else {
                        if (info2.isAvailable()) {
                            bRet = true;
                        }
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // getNetType needs an actually connected network, so a network that is only connecting or
        // available is overruled here and the result becomes false.
        if (bRet && (getNetType() == Util.NET_TYPE_NONE)) {
            bRet = false;
            ALog.d("network is not available");
        }

        return bRet;
    }


    public static boolean isMobileTrans() {
    	int type = getNetType();
        // True for every cellular classification, including the unclassified NET_TYPE_MOBILE;
        // Wi-Fi, Ethernet and none give false.
        return (type == NET_TYPE_MOBILE || type == NET_TYPE_2G
                || type == NET_TYPE_3G || type == NET_TYPE_4G);
    }

    /**
     * 获取网络类型
     *
     * @return
     */
    public static int getNetType() {
        int netType = NET_TYPE_NONE;

        ConnectivityManager cm = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null when nothing is active, which leaves the WiMAX or Ethernet result below in
        // place.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        NetworkInfo info2 = null;
        //WiMAX
        info2 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        // A connected WiMAX or Ethernet link both map to NET_TYPE_ETHERNET; this is set first and
        // may be replaced below.
        if(info2 == null || !info2.isConnected()) {
            //以太网
            info2 = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if(info2 != null && info2.isConnected()) {
                netType = NET_TYPE_ETHERNET;
            } else {
                ALog.d("+++getNetType is not available1:"+ info2);
            }
        } else {
            netType = NET_TYPE_ETHERNET;
        }

        // The active network takes precedence: with Ethernet connected and Wi-Fi as the connected
        // active network, the result is NET_TYPE_WIFI.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NET_TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                String subTypeName = networkInfo.getSubtypeName();

                int networkType;

                networkType = networkInfo.getSubtype();

                // Maps the telephony subtype to a generation; anything unlisted falls to the
                // default case.
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = NET_TYPE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NET_TYPE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NET_TYPE_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        // 特别的有些设备无法识别上面的定义，使用移动/联通、电信作为命名
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = NET_TYPE_3G;
                        } else {
                            netType = NET_TYPE_MOBILE;
                        }
                }

            }
        }

        return netType;
    }

    /**
     * 获取指定pid的包名
     *
     * @param cxt
     * @param pid
     * @return null if cannot find
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        // Returns the process name of the first entry whose pid matches, or null when the list is
        // missing or nothing matches.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private static String getMacFromFile(String ifname) {
        // Only eth0 and wlan0 are accepted, in any letter case; any other name throws
        // IllegalArgumentException.
        if (!"eth0".equalsIgnoreCase(ifname) && !"wlan0".equalsIgnoreCase(ifname)) {
            throw new IllegalArgumentException(ifname + " is not support!!");
        }
        String macCmd = "cat /sys/class/net/" + ifname + "/address ";
        String mac = "";
        try {
            // Runs cat as a subprocess on the interface's sysfs address file and reads its first
            // line.
            Process pp = Runtime.getRuntime().exec(macCmd);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            mac = input.readLine();
            if(!TextUtils.isEmpty(mac)){
                // Removes the colons, so "00:11:22:33:44:55" becomes "001122334455"; an
                // IOException leaves the empty string.
                mac = mac.replace(":", "");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return mac;
    }

    public static String getMD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops the leading zero for values under 0x10, so one is added:
            // byte 0x0a becomes "0a", and the 16-byte digest always gives 32 lowercase hex
            // characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    /**
     * 当前网络连接状态
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Reports whether the active network is available, not whether it is connected.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean stringIsMac(String val){
        String trueMacAddress = "([A-Fa-f0-9]{2}-){5}[A-Fa-f0-9]{2}";
        // matches() requires the whole string to fit: "00-1A-2B-3C-4D-5E" passes, while the colon
        // form "00:1A:2B:3C:4D:5E" fails.
        return val.matches(trueMacAddress);
    }
}
