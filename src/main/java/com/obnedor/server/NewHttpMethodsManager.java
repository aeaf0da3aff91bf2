/*
 * Wraps the Retrofit service built from ObnedorApi in a lazily created singleton and exposes one
 * method per server call. Most asynchronous methods subscribe on the io scheduler and unwrap the
 * response envelope in a map step. That step returns the payload when ApiException.isSUC accepts
 * the result code and throws an ApiException otherwise, and the caller's Subscriber gets the
 * result or the error. Methods differ in the thread they deliver on: several observe on the
 * Android main thread, while others leave delivery on io threads. getToken also derives vendor and
 * product codes from device build properties and stores the returned serial in shared preferences.
 */
package com.obnedor.server;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rd.tools.RDTools;
import com.obnedor.server.bean.AppInfo;
import com.obnedor.server.bean.HttpResultBean;
import com.obnedor.server.bean.HttpResultList;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.QrCodeBean;
import com.obnedor.server.bean.SnBean;
import com.obnedor.server.bean.UnDownloadVideo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.tool.ZidooNetTool;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewHttpMethodsManager {
    private static final String TAG = NewHttpMethodsManager.class.getSimpleName();

    /**
     * Proxy generated from ObnedorApi in the constructor; every request method here goes through
     * it.
     */
    private ObnedorApi apiService;
    /**
     * Seconds; applied only to the connect timeout, so read and write timeouts keep OkHttp's
     * defaults.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    private Retrofit retrofit;
    /**
     * The ACTION_ constants are sent as the "r" query parameter of the "web" endpoint, which
     * selects the server-side action for that request.
     */
    private static final String ACTION_GET_TOKEN = "device/createsn";
    private static final String ACTION_GET_MAIN_QRCODE = "device/getqrcode";
    private static final String ACTION_GET_DETAIL_QRCODE = "wechat/detailorcode";
    private static final String ACTION_GET_PLAYINFO = "video/playinfo";
    private static final String ACTION_APP_UPDATA = "device/appversion";
    private static final String ACTION_GET_FAILED_ORDER = "order/miss";
    private static final String ACTION_GET_VIDEOINFO = "video/videoinfo";
    private static final String ACTION_POST_REPORT_ORDER = "videoorder/postorder";
    /**
     * Public, unlike the other action names, so code outside this class can refer to the
     * keep-alive action value.
     */
    public static final String KEEP_LIVE = "device/poststatus";

    /**
     * Private so the only instance comes from SingletonHolder; builds the HTTP client, the
     * Retrofit instance and the API proxy once.
     */
    private NewHttpMethodsManager() {
        //手动创建一个OkHttpClient并设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the request and response lines, headers and full bodies of every call
        // made through this client.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
       builder.addInterceptor(loggingInterceptor);
        // Gson turns JSON responses into the bean types, and the RxJava adapter lets ObnedorApi
        // methods return Observable as well as Call; relative paths in the interface resolve
        // against this base URL.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://api.example/Hometheater/")
                .build();
        apiService = retrofit.create(ObnedorApi.class);

    }

    /**
     * 获取单例
     */
    public static NewHttpMethodsManager getInstance() {
        // The holder class is initialized on the first call, and the JVM runs class initialization
        // once, so concurrent first calls still share one instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 静态内部类（懒汉式资源占用少）
     */
    private static class SingletonHolder {
        private static final NewHttpMethodsManager INSTANCE = new NewHttpMethodsManager();
    }
    /**
     * Asks for update info for the given package, with type fixed to "1". The AppInfo in the
     * envelope's row reaches the subscriber on the main thread, and a rejected result code reaches
     * onError as an ApiException.
     */
    public void getAppUpdataInfo(String packageName, Subscriber<AppInfo> subscriber) {
        apiService.GetAppInfo(ACTION_APP_UPDATA, packageName, "1")
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultBean<AppInfo>, AppInfo>() {
                    @Override
                    public AppInfo call(HttpResultBean<AppInfo> pageInfoHttpResult) {
                        // RxJava turns an exception thrown inside map into onError for the
                        // subscriber, so failures never arrive through onNext.
                        if (ApiException.isSUC(pageInfoHttpResult.getResultcode())) {
                            return pageInfoHttpResult.row;
                        }
                        throw (new ApiException(pageInfoHttpResult.getResultcode(), pageInfoHttpResult.getResultinfo()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(subscriber);
    }
    /**
     * The url is used whole in place of the base URL; on success the envelope's rows list is
     * emitted on the main thread.
     */
    public void getFuzzyVideoInfo(String url, Subscriber<List<LocalVideoInfo>> subscriber) {
        apiService.getFuzzyInfo(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultList<LocalVideoInfo>, List<LocalVideoInfo>>() {
                    @Override
                    public List<LocalVideoInfo> call(HttpResultList<LocalVideoInfo> localVideoInfoHttpResultList) {
                        if (ApiException.isSUC(localVideoInfoHttpResultList.getResultcode())) {
                            return localVideoInfoHttpResultList.rows;
                        }
                        throw (new ApiException(localVideoInfoHttpResultList.getResultcode(), localVideoInfoHttpResultList.getResultinfo()));
                    }
                }).observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(subscriber);
    }

    /**
     * Posts the given JSON string as an application/json body. There is no map step, so the
     * subscriber gets the raw HttpResultBean whatever its result code. With no observeOn, it is
     * called on an io thread.
     */
    public void reportVideoData(String body, Subscriber<HttpResultBean> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        apiService.reportVideoData(requestBody)
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }


    /**
     * Requests page 1 of the list for this serial and emits getList() of the envelope. Delivery
     * moves to an io thread rather than the main thread, so the subscriber must not touch views
     * directly.
     */
    public void getUnDownloadVideoId(String sn, Subscriber<List<UnDownloadVideo>> subscriber) {
        apiService.getUnDownloadVideo(ACTION_GET_FAILED_ORDER, sn, 1)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultList<UnDownloadVideo>, List<UnDownloadVideo>>() {
                    @Override
                    public List<UnDownloadVideo> call(HttpResultList<UnDownloadVideo> unDownloadVideoHttpResultList) {
                        if (ApiException.isSUC(unDownloadVideoHttpResultList.getResultcode())) {
                            return unDownloadVideoHttpResultList.getList();
                        }
                        throw (new ApiException(unDownloadVideoHttpResultList.getResultcode(), unDownloadVideoHttpResultList.getResultinfo()));
                    }
                }).observeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Fetches the QR code for the device serial and emits the envelope's row on the main thread.
     */
    public void getMainQrCode(String sn, Subscriber<QrCodeBean> subscriber) {
        apiService.getMainQrCode(ACTION_GET_MAIN_QRCODE, sn)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultBean<QrCodeBean>, QrCodeBean>() {
                    @Override
                    public QrCodeBean call(HttpResultBean<QrCodeBean> qrCodeHttpResultBean) {
                        if (ApiException.isSUC(qrCodeHttpResultBean.getResultcode())) {
                            return qrCodeHttpResultBean.row;
                        }
                        throw (new ApiException(qrCodeHttpResultBean.getResultcode(), qrCodeHttpResultBean.getResultinfo()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(subscriber);
    }

    /**
     * Same flow as getMainQrCode, with the play id sent alongside the serial.
     */
    public void getVideoDetialQrCode(String playId, String sn, Subscriber<QrCodeBean> subscriber) {
        apiService.getDetialQrCode(ACTION_GET_DETAIL_QRCODE, playId, sn)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultBean<QrCodeBean>, QrCodeBean>() {
                    @Override
                    public QrCodeBean call(HttpResultBean<QrCodeBean> detailQrCodeHttpResultBean) {
                        if (ApiException.isSUC(detailQrCodeHttpResultBean.getResultcode())) {
                            return detailQrCodeHttpResultBean.row;
                        }
                        throw (new ApiException(detailQrCodeHttpResultBean.getResultcode(), detailQrCodeHttpResultBean.getResultinfo()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(subscriber);

    }

    /**
     * Returns an unexecuted Call; the caller runs execute() or enqueue() and must check the
     * envelope's result code itself, as no map step applies here.
     */
    public Call<HttpResultBean<PlayInfo>> getPlayInfoSync(String playid) {
        return apiService.getPlayInfoSync(ACTION_GET_PLAYINFO, playid);
    }

    /**
     * Asynchronous form of getPlayInfoSync; it unwraps row and delivers on the main thread.
     */
    public void getPlayInfo(String playid, Subscriber<PlayInfo> subscriber) {
        apiService.getPlayInfo(ACTION_GET_PLAYINFO, playid)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultBean<PlayInfo>, PlayInfo>() {
                    @Override
                    public PlayInfo call(HttpResultBean<PlayInfo> playInfo) {
                        if (ApiException.isSUC(playInfo.getResultcode())) {
                            return playInfo.row;
                        }
                        throw (new ApiException(playInfo.getResultcode(), playInfo.getResultinfo()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(subscriber);
    }

    /**
     * Sends App.md5Sn as the sn parameter; with no observeOn, onNext and onError run on an io
     * thread.
     */
    public void getVideoInfo(String videoid, Subscriber<VideoInfo> subscriber) {
        apiService.getVideoInfo(ACTION_GET_VIDEOINFO, videoid, App.md5Sn)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultBean<VideoInfo>, VideoInfo>() {
                    @Override
                    public VideoInfo call(HttpResultBean<VideoInfo> videoInfoHttpResultBean) {
                        if (ApiException.isSUC(videoInfoHttpResultBean.getResultcode())) {
                            return videoInfoHttpResultBean.row;
                        }
                        throw (new ApiException(videoInfoHttpResultBean.getResultcode(), videoInfoHttpResultBean.getResultinfo()));
                    }
                }).subscribe(subscriber);
    }

    /**
     * Calls getDisplayDeviceName by reflection on a new Build instance. If the lookup,
     * construction or invocation throws, the stack trace is printed and the default name is
     * returned.
     */
    public static String getDeviceName() {
        String deviceName = "未知型号";
        try {
            Class<?> c = Class.forName("android.os.Build");
            Constructor<?> declaredConstructor = c.getConstructor();
            Object mbuild = declaredConstructor.newInstance();
            Method method = c.getMethod("getDisplayDeviceName");
            deviceName = (String) method.invoke(mbuild);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceName;
    }

    private static String[] getVendorAndProductCode() {
        // Index 0 is the vendor code and index 1 the product name; if no branch below matches, "0"
        // and the default name are returned.
        String[] code = new String[2];
        //厂商代码
        code[0] = "0";
        code[1] = "未知型号";
        // Logs the build fields that the checks below read.
        Log.e("设备信息","手机型号MODEL="+Build.MODEL+",显示屏参数DISPLAY="+Build.DISPLAY+",手机制造商PRODUCT="+Build.PRODUCT+",硬件制造商MANUFACTURER="+Build.MANUFACTURER+",设置参数DEVICE="+Build.DEVICE);
        // Branches are tested in order and the first match wins, so a device whose DISPLAY
        // contains "HMD" gets code 5 even when a later model check would also match.
        if (Build.DISPLAY.contains("HMD")) {
            code[0] = "5";
            code[1] = getDeviceName();
        } else if (Build.MODEL.equals("Q5四代")) {
            code[0] = "5";
            code[1] = getDeviceName();
        } else if (Build.MODEL.equals("HC100")) {
            code[0] = "9";
            code[1] = Build.MODEL;
        } else if (ZidooNetTool.getModel().equals("ZIDOO_X9S")) {
            // Both the check and the product name use the model reported by the imported network
            // tool rather than Build.MODEL.
            code[0] = "10";
            code[1] = ZidooNetTool.getModel();
        } else if (RDTools.getDeviceMode().equals("HDEngine")) {
            code[0] = "13";
            code[1] = Build.MODEL;
        } else if (Build.MODEL.equals("GOOVIS G1")) {
            code[0] = "8";
            code[1] = Build.MODEL;
        } else if (Build.MODEL.equals("MiBOX3_PRO")) {
            code[0] = "7";
            code[1] = Build.MODEL;
        }
        else if (Build.MANUFACTURER.toLowerCase().contains("selnolix")||Build.MANUFACTURER.equals("Selnolix")) {
            // The manufacturer is lowercased before the contains check, so any casing of the word
            // matches here.
            code[0] = "14";
            code[1] = Build.MODEL;
        }
        // Example: a device with MODEL "HC100" and no "HMD" in DISPLAY returns {"9", "HC100"}.
        return code;
    }

    /**
     * Registers the device by sending type "0", the id from Util.getUniqueId, the vendor and
     * product codes, and the app version to the createsn action.
     */
    public void getToken(Context context, String version, Subscriber<SnBean> subscriber) {
        String[] code = getVendorAndProductCode();
        String s = Util.getUniqueId(context);
        Observable<HttpResultBean<SnBean>> test = apiService.getToken(ACTION_GET_TOKEN, "0", s, code[0], code[1], version);
        test
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultBean<SnBean>, SnBean>() {
                    @Override
                    public SnBean call(HttpResultBean<SnBean> SnBeanHttpResultBean) {
                        // Success is checked here against the literal "000000" instead of through
                        // ApiException.isSUC.
                        if ("000000".equals(SnBeanHttpResultBean.getResultcode())) {
                            SnBean row = SnBeanHttpResultBean.getRow();
                            // A null row skips the write but is still emitted as null to onNext.
                            if (row != null) {
                                // Stores the returned serial under "pref_token". commit() writes
                                // synchronously on the io thread that runs this map step, and with
                                // no observeOn the subscriber is also called on that thread.
                                App.SHAR_PREF.edit().putString("pref_token", row.sn).commit();
                            }
                            return row;
                        } else {
                            throw (new ApiException(SnBeanHttpResultBean.getResultcode(), SnBeanHttpResultBean.getResultinfo()));
                        }
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Builds the query map. sn is the MD5 of the device's unique id, and the paging values are
     * sent as decimal strings, so pagecount 20 and pagenum 1 become "20" and "1". These entries
     * join the endpoint's fixed r=videomore/tvvideo query.
     */
    public void getRecommendVideoInfo(Context context, String category, int pagecount, int pagenum, Subscriber<List<PlayInfo>> subscriber) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("sn", Util.getMD5(Util.getUniqueId(context)));
        stringMap.put("category", category);
        stringMap.put("pagecount", pagecount + "");
        stringMap.put("pagenum", pagenum + "");
        apiService.getVideoRecommendInfo(stringMap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultBean<List<PlayInfo>>, List<PlayInfo>>() {
                    @Override
                    public List<PlayInfo> call(HttpResultBean<List<PlayInfo>> listHttpResultBean) {
                        if (ApiException.isSUC(listHttpResultBean.getResultcode())) {
                            List<PlayInfo> row = listHttpResultBean.getRow();
                            // Copies each item's id into its playlistid field before emitting. A
                            // null row list throws NullPointerException here, which reaches
                            // onError.
                            for (PlayInfo playInfo : row) {
                                playInfo.playlistid = playInfo.id;
                            }
                            return row;
                        }
                        throw (new ApiException(listHttpResultBean.getResultcode(), listHttpResultBean.getResultinfo()));
                    }
                }).observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(subscriber);

    }

    /**
     * Reports an event with a time value for the given client id. The result code is not checked:
     * the envelope's rows are emitted as an Object on an io thread, and onError fires only for
     * transport, parse or mapping failures.
     */
    public void mqttKeepLive(String snNo, int event, long time, Subscriber<Object> subscriber) {
        ALog.d("mqttKeepLive==" + snNo + "   ，event==" + event + "     ，time==" + time);
        apiService.mqttKeepLive(KEEP_LIVE, snNo, event, time)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResultList<String>, Object>() {
                    @Override
                    public Object call(HttpResultList<String> stringHttpResultList) {

                        return stringHttpResultList.rows;
                    }
                }).subscribe(subscriber);
    }
}
