package com.obnedor.server;

import com.obnedor.server.bean.HttpResult;
import com.obnedor.server.download.task.TaskVideoInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HttpMethodsManager {

    private static HttpMethodsManager instance;
    private ObnedorApi apiService;
    private static final int DEFAULT_TIMEOUT = 10;

    private static final String BASE_URL = "http://head.service.example/wxbhead/";

    private HttpMethodsManager() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(logging);
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL).build();
        apiService = retrofit.create(ObnedorApi.class);
    }

    public static HttpMethodsManager getInstance() {
        if (instance == null) {
            synchronized (HttpMethodsManager.class) {
                if (instance == null) {
                    instance = new HttpMethodsManager();
                }
            }
        }
        return instance;
    }

    public ObnedorApi getApiService() {
        return apiService;
    }

    public void reportData(String data, Subscriber<HttpResult> subscriber) {
        apiService.reportData(data)
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public void getTask(String data, Subscriber<List<TaskVideoInfo>> subscriber) {
        apiService.getTask(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HttpResult, List<TaskVideoInfo>>() {
                    @Override
                    public List<TaskVideoInfo> call(HttpResult httpResult) {
                        if (ApiException.isSUC(httpResult.getResultcode())) {
                            return httpResult.videolist;
                        }
                        throw new ApiException(httpResult.getResultcode(), httpResult.getResultinfo());
                    }
                })
                .subscribe(subscriber);
    }
}
