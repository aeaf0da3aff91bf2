/*
 * A timer task that asks a remote service for the list of videos to download. After the network
 * gate it builds the request data with RequestData.getTask and passes it to
 * HttpMethodsManager.getTask along with an RxJava subscriber, which only logs completion, errors
 * and each returned entry.
 */
package com.obnedor.server.download.task;

import com.obnedor.server.HttpMethodsManager;
import com.obnedor.server.controller.RequestData;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import rx.Subscriber;

public class UpdateVideoTask extends BaseTask {

    private static final String TAG = UpdateVideoTask.class.getSimpleName();

    private VideoDao mVideoDao = VideoDao.getInstance();

    private PlayDao mPlayDao = PlayDao. getInstance();

    @Override
    public void run() {
        if (!canRunTask()) {
            return;
        }
        ALog.d("更新video定时器检查开始...");
        // If building the request data throws a JSONException, the trace is printed and no request
        // is sent.
        try {
            String requestData = RequestData.getTask();
            ALog.d("requestData:" + requestData);
            HttpMethodsManager.getInstance().getTask(requestData, new Subscriber<List<TaskVideoInfo>>() {
                @Override
                public void onCompleted() {
                    ALog.d("onCompleted getTask.");
                }

                @Override
                public void onError(Throwable e) {
                    ALog.d("onError getTask:" + e);
                }

                @Override
                public void onNext(List<TaskVideoInfo> taskVideoInfos) {
                    ALog.d("onNext getTask.");
                    // A null list is ignored; entries are only logged, and no database rows are
                    // written here.
                    if(taskVideoInfos != null){
                        Iterator<TaskVideoInfo> it = taskVideoInfos.iterator();
                        while (it.hasNext()){
                            TaskVideoInfo videoInfo = it.next();
                            ALog.d("onNext :" + videoInfo);

                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
