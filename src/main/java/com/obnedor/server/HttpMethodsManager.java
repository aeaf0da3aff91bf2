/*
 * Singleton that issues two API calls on the RxJava IO scheduler through the ObnedorApi service
 * obtained from CommonHttpMethodsManager. reportData hands the raw HttpResult to the subscriber.
 * getTask unwraps the video list and turns a failing result code into an ApiException. No
 * observeOn is applied, so callbacks are not moved to the main thread.
 */
package com.obnedor.server;

import com.obnedor.server.bean.HttpResult;
import com.obnedor.server.download.task.TaskVideoInfo;

import java.util.List;

import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HttpMethodsManager {

    private static HttpMethodsManager instance;
    private ObnedorApi apiService;

    private HttpMethodsManager() {
        // The same host and client as CommonHttpMethodsManager.
        apiService = CommonHttpMethodsManager.getInstance().getApiService();
    }

    public static HttpMethodsManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one keeps two threads that both saw null from each building an instance.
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
                        // Thrown inside map, the ApiException ends the stream and reaches
                        // subscriber.onError instead of onNext.
                        throw new ApiException(httpResult.getResultcode(), httpResult.getResultinfo());
                    }
                })
                .subscribe(subscriber);
    }
}
