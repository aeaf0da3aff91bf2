/*
 * Declares the server endpoints for Retrofit, which turns each annotated method into an HTTP
 * request against the base URL it was built with. Most methods hit the "web" path and carry the
 * action name in the "r" query parameter; others use fixed paths or a full URL. Methods returning
 * Call run only when the caller executes them. Observable methods run on subscription through the
 * RxJava call adapter.
 */
package com.obnedor.server;

import com.obnedor.server.bean.AppInfo;
import com.obnedor.server.bean.HttpResult;
import com.obnedor.server.bean.HttpResultBean;
import com.obnedor.server.bean.HttpResultList;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.QrCodeBean;
import com.obnedor.server.bean.SnBean;
import com.obnedor.server.bean.UnDownloadVideo;
import com.obnedor.server.bean.VideoInfo;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 结合Retrofit2的接口
 */
public interface ObnedorApi {

    /**
     * 获取token(同步可用于Httpserver)
     */
    @GET("boxauth.php")
    Call<HttpResult> syncGetToken(@Query("authInfo") String authInfo, @Query("pwd") String pwd);

    /**
     * 获取token
     */
    @GET("boxauth.php")
    Observable<HttpResultBean<String>> getToken(@Query("authInfo") String authInfo, @Query("pwd") String pwd);
    /**
     * 获取token(异步)
     */
    @GET("web")
    Observable<HttpResultBean<SnBean>> getToken(@Query("r") String action, @Query("type") String type, @Query("number") String number, @Query("vendor") String vendor, @Query("product") String product, @Query("version") String version);
    /**
     * 获取playlistid和返回的url(同步可用于Httpserver)
     */
    @GET("WxbReqServlet")
    Call<HttpResult> syncGetPlayInfo(@Query("data") String body);
    /**
     * 获取playlistid和返回的url(异步)
     */
    @GET("WxbReqServlet")
    Observable<HttpResult> getPlayInfo(@Query("data") String body);

    /**
     * 获取playlistid和返回的url(异步)
     */
    @GET("web")
    Observable<HttpResultBean<PlayInfo>> getPlayInfo(@Query("r") String body, @Query("playid") String playid);

    /**
     * Same request as the Observable getPlayInfo with these parameters, returned as a Call for
     * blocking execute() or enqueue().
     */
    @GET("web")
    Call<HttpResultBean<PlayInfo>> getPlayInfoSync(@Query("r") String body, @Query("playid") String playid);
    /**
     * 上报数据
     */
    @GET("WxbReqServlet")
    Observable<HttpResult> reportData(@Query("data") String body);


    @GET
    Call<ResponseBody> syncDownloadFile(@Url String url);

    @GET("WxbReqServlet")
    Observable<HttpResult> getTask(@Query("data") String body);


    /**
     * Also addressed by a full URL; the JSON response is parsed into a list envelope.
     */
    @GET
    Observable<HttpResultList<LocalVideoInfo>> getFuzzyInfo(@Url String url);


    /**
     * 上报数据
     */
    @Headers("Content-Type:application/json")
    @POST("web/?r=order/post")
    Observable<HttpResultBean> reportVideoData(@Body RequestBody data);

    /**
     * The type value is chosen by the caller; NewHttpMethodsManager passes "1".
     */
    @GET("web")
    Observable<HttpResultBean<AppInfo>> GetAppInfo(@Query("r")String action, @Query("package_name")String packageName,@Query("type")String type);

    /**
     * page is sent as a decimal query value; NewHttpMethodsManager always asks for page 1.
     */
    @GET("web")
    Observable<HttpResultList<UnDownloadVideo>> getUnDownloadVideo(@Query("r")String order, @Query("sn") String sn, @Query("page")int page);

    @GET("web")
    Observable<HttpResultBean<QrCodeBean>> getMainQrCode(@Query("r") String device, @Query("sn") String sn);

    @GET("web")
    Observable<HttpResultBean<QrCodeBean>> getDetialQrCode(@Query("r")String device,  @Query("playid") String playid, @Query("sn") String sn);

    /**
     * The sn value here is whatever the caller passes; NewHttpMethodsManager passes App.md5Sn.
     */
    @GET("web")
    Observable<HttpResultBean<VideoInfo>> getVideoInfo(@Query("r")String order, @Query("videoid") String videoid, @Query("sn") String sn);


    /**
     * The QueryMap entries are appended after the fixed r=videomore/tvvideo query already in the
     * path.
     */
    @GET("web/?r=videomore/tvvideo")
    Observable<HttpResultBean<List<PlayInfo>>> getVideoRecommendInfo(@QueryMap() Map<String, String> stringMap);

    /**
     * event and time are sent as decimal query values next to the client id, and the response is
     * read as a list of strings.
     */
    @GET("web")
    Observable<HttpResultList<String>> mqttKeepLive(@Query("r") String deviceKeeplive, @Query("clientid") String sn, @Query("event") int event, @Query("time") long time);
}
