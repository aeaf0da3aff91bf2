/*
 * Lazily built singleton that owns one Retrofit client for the head service, with Gson conversion
 * and RxJava call adapters, and offers two ways to fetch a token. syncGetToken blocks the calling
 * thread and takes the token out of the response data as JSON; it returns an empty string on any
 * I/O or parse failure. getToken runs the request on the IO scheduler and turns any return code
 * other than "200" into an ApiException. It then delivers the data string, or the error, to the
 * caller's subscriber on the Android main thread.
 */
package com.obnedor.server;

import com.obnedor.server.bean.HttpResult;
import com.obnedor.server.bean.HttpResultBean;
import com.obnedor.server.util.ALog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommonHttpMethodsManager {

    private static final String TAG = CommonHttpMethodsManager.class.getSimpleName();
    private static CommonHttpMethodsManager instance;
    private ObnedorApi apiService;
    private Retrofit retrofit;
    private static final int DEFAULT_TIMEOUT = 10;

    //主机地址
    private static final String BASE_URL ="http://head.service.example/wxbhead/";


    private CommonHttpMethodsManager() {
        //log
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Debug builds log full request and response bodies; release builds log nothing.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        //新建OKHttp的Builder对象
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        //设置超时时间
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS); // 连接超时
        httpClientBuilder.addInterceptor(logging);   //进行拦截
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //使用RxJava作为回调适配器,
                .baseUrl(BASE_URL).build();
        apiService = retrofit.create(ObnedorApi.class);
    }

    //获取单例
    public static CommonHttpMethodsManager getInstance() {
        // Double-checked locking. The first, unlocked check skips the lock once the instance
        // exists, and the second stops two threads that both passed the first check from building
        // two instances.
        if (instance == null) {
            synchronized (CommonHttpMethodsManager.class) {
                if (instance == null) {
                    instance = new CommonHttpMethodsManager();
                }
            }
        }
        return instance;
    }

    public ObnedorApi getApiService() {
        return apiService;
    }

    /**同步请求获取token
     */
    public  String syncGetToken(String auth_info,String pwd) {
        String token ="";
        ALog.d("syncGetToken:"+"auth_info:"+auth_info);
        Call<HttpResult> call = apiService.syncGetToken(auth_info,pwd);
        try {
            // execute() blocks the current thread, so callers must not run this on the main
            // thread. Retrofit's body() is null for a non-2xx reply, which the null check below
            // treats as having no token.
            HttpResult mHttpResult = call.execute().body();
            ALog.d( "返回值："+mHttpResult);
            Object dataObj = mHttpResult == null ? null : mHttpResult.getData();
            if (dataObj!=null){
                // The data is turned back into text and parsed again, so it must render as a JSON
                // object with a "token" key. A missing key throws JSONException, and the method
                // then returns "".
                String dataString = dataObj.toString();
                JSONObject json = new JSONObject(dataString);
                token = json.getString("token");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ALog.d( ""+e);
        } catch (JSONException e) {
            e.printStackTrace();
            ALog.d( ""+e);
        }
        return  token;
    }

    /**使用RxJava异步拿到token
     */
    public void getToken(String auth_info,String pwd,Subscriber<String> subscriber) {
        Observable<String> observable =apiService.getToken(auth_info,pwd)
                .subscribeOn(Schedulers.io())               //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())  //回到主线程处理结果
                .map(new Func1<HttpResultBean<String>, String>() {
                    @Override
                    public String call(  HttpResultBean<String> httpResult) {

                        // Only return code "200" passes. Any other code, including null, becomes
                        // an ApiException that ends the stream through the subscriber's onError.
                        if (!(ApiException.CODE_SUC_200.equals(httpResult.getReturnCode()))) {
                            //抛出自定义异常
                            throw new ApiException(httpResult.getReturnCode(), httpResult.getReturnMessage());
                        }
                        return httpResult.getData();
                    }
                });

        // Subscribing starts the request; nothing is sent before this line.
        observable.subscribe(subscriber);

    }



}
