/*
 * Shows the details of one local or network-share video passed in by intent, and starts playback
 * with a player chosen from the file's name, its first bytes and the device. onCreate fills the
 * views from a .nfo XML file beside the video (read with XStream) or from an info.txt in the same
 * folder, then picks a poster image. It enables the play button unless a matching .aria2 file is
 * present, and it also requests a QR-code image and a list of recommended videos. Pressing play
 * runs getFileHeader, which sends .kkts files to shuoZiTaiHe. For other files it checks the first
 * 1024 bytes for the text "1905" and routes to playFengTingXun or playLocal, or, for SMB paths
 * read on a worker thread, through mHandler to playFengTingXunSmb or playLocalSmb. Several routes
 * turn the path into a URL on the loopback HTTP server at AppServer.PORT and call playCount to
 * report the play.
 */
package com.obnedor.server.websocket.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.micro.player.service.DrmService;
import com.rd.playtool.PlayTool;
import com.rd.tools.RDTools;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.obnedor.server.App;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.R;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.Movie;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.bean.VideoPlayCount;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.util.SubTextUtils;
import com.obnedor.server.util.ToastUtil;
import com.obnedor.server.util.Util;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;
import com.obnedor.server.websocket.adapter.ListLocalVideoAdapter;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.json.WriteNormalJson;
import com.obnedor.server.websocket.util.AppUtil;
import com.obnedor.server.websocket.util.LocaltionManagerUtil;
import com.obnedor.server.websocket.util.ParseJson;
import com.obnedor.server.websocket.util.ProInitConfig;
import com.obnedor.server.websocket.util.ViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFileInputStream;

import org.json.JSONObject;

import rx.Subscriber;

public class VideoLocalDetialActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the LocalVideoInfo that onCreate reads; it
     * must hold a Serializable LocalVideoInfo or the cast fails.
     */
    public static final String VIDEO_INFO = "videoname";
    private String filePath = "mnt/sdb/sdb1/db9bd0c73ea18791274d6a37dfd0aceb.ts";
    public static final String TAG = VideoLocalDetialActivity.class.getSimpleName();
    private ProgressBar mloading_Dialog;
    private ImageView mImageView, imageView;
    /**
     * The video shown by this screen, set once in onCreate; playVideo and playCount read its path,
     * so both assume onCreate found the extra.
     */
    private LocalVideoInfo mLocalVideo;
    private PlayInfo mPlayInfo;
    private String nfoPath;
    private RecyclerView mRecyclerView;
    private Button btn_play;
    private String mSN;
    /**
     * Filled by the recommendation subscriber's onNext just before initAdapter builds the list
     * from it.
     */
    private List<PlayInfo> mPlayInfos;
    private VideoInfo mVideoInfo;
    private ImageView iv_qrcode;
    private LinearLayout layout_qrcode;
    private TextView video_detial_text;
    /**
     * Kept in fields so onDestroy can cancel any request that is still queued.
     */
    private JsonObjectRequest WxQRcodeRequest, tuijianRequest, videoDetialRequest, videoIdRequest;
    private LinearLayout ll_main;
    private TextView tv_title;
    private TextView tv_daoyan;
    private TextView tv_zhuyan;
    private ListLocalVideoAdapter listLocalVideoAdapter;
    private TextView tv_leixing;
    private TextView tv_shichang;
    private TextView tv_socer;
    private TextView tv_area;
    private TextView tv_xiangqing;
    private String plot;
    private ImageView star1, star2, star3, star4, star5;
    private PlayInfo playInfo;
    /**
     * Receives the recommended-video list; each onNext replaces mPlayInfos and rebuilds the
     * adapter.
     */
    private Subscriber<List<PlayInfo>> moreVideoSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detial);
        // Views must be looked up before any metadata branch below writes into them.
        initViews();
        LocaltionManagerUtil.getNetIp();
        Intent intent = getIntent();
        Movie res;
        mLocalVideo = (LocalVideoInfo) intent.getSerializableExtra(VIDEO_INFO);
        if (mLocalVideo != null) {
            String lastSecond = SubTextUtils.getSubText(mLocalVideo.name, mLocalVideo.path);
            ALog.i("onCreatelastSecond: " + lastSecond);
            XStream xs;
            // Swaps the extension for .nfo, so "/media/a/film.mkv" looks for "/media/a/film.nfo";
            // a path without a dot keeps its whole name.
            int index = mLocalVideo.path.lastIndexOf(".");
            String path_sub = index != -1 ? mLocalVideo.path.substring(0, index) : mLocalVideo.path;
            nfoPath = path_sub + ".nfo";
            ALog.d("nfoPath==" + nfoPath);
            File nfoFile = new File(nfoPath);
            if (nfoFile.exists()) {
                // NoTypePermission.NONE clears every permission first, so only null, primitives,
                // collections, Movie, Movie.ActorBean and String may be built from the file; any
                // other type in the XML makes fromXML throw, and the catch below swallows it.
                xs = new XStream();
                xs.addPermission(NoTypePermission.NONE);
                xs.addPermission(NullPermission.NULL);
                xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
                xs.allowTypeHierarchy(Collection.class);
                xs.allowTypes(new Class[]{Movie.class, Movie.ActorBean.class, String.class});
                xs.alias("movie", Movie.class);
                // Implicit collections let repeated sibling elements such as
                // <genre>A</genre><genre>B</genre> fill the genres list directly, with no wrapping
                // list element in the XML.
                xs.addImplicitCollection(Movie.class, "genres", "genre",String.class);
                xs.addImplicitCollection(Movie.class, "directors", "director",String.class);
                xs.addImplicitCollection(Movie.class, "countrys", "country",String.class);
                xs.addImplicitCollection(Movie.class, "actors", "actor", Movie.ActorBean.class);
                try {
                    File file = new File(nfoPath);
                    res = (Movie) xs.fromXML(file);
                    System.out.println(res.plot);
                    setViewDataOne(res);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Poster names are tried in order: "-poster.jpg", then "-poster.JPG", then the
                // default drawable. For "/media/a/film.mkv" the first try is
                // "/media/a/film-poster.jpg".
                String posterPath = path_sub + "-poster.jpg";
                ALog.d("posterPath=" + posterPath);
                File poster = new File(posterPath);
                if (poster.exists()) {
                    ImageLoaderUtils.displayImage(this, mImageView, posterPath);
                } else {
                    String posterPathJPG = path_sub + "-poster.JPG";
                    ALog.d("posterPathJPG=" + posterPathJPG);
                    File posterJPG = new File(posterPathJPG);
                    if (posterJPG.exists()) {
                        ImageLoaderUtils.displayImage(this, mImageView, posterPathJPG);
                    }else {
                        ImageLoaderUtils.displayDefaultImage(this, mImageView, R.drawable.default_video);

                    }
                }
            }else {
                String picPath = SubTextUtils.getSubPic(mLocalVideo.path);
                ALog.i("picPath==" + picPath);
                if (picPath != null) {
                    ImageLoaderUtils.displayImage(getApplicationContext(), mImageView, picPath);
                } else {
                    ImageLoaderUtils.displayImage(getApplicationContext(), mImageView, R.drawable.default_video2x);
                }
                // Without a .nfo file, metadata comes from info.txt in the video's folder:
                // "/media/a/film.mkv" becomes "/media/a/info.txt". A path with no "/" gives pos
                // -1, so the name is just "info.txt".
                String infoPath = mLocalVideo.path;
                int pos = infoPath.lastIndexOf("/");
                infoPath = infoPath.substring(0, pos + 1) + "info.txt";
                ALog.d("infoPath==" + infoPath);
                try {
                    String jsonStr = JsonCacheUtil.readJson(infoPath);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    playInfo = JsonCacheUtil.json2playInfo(jsonObject);
                    setViewData(playInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The title is set after either metadata branch, so it always comes from SubTextUtils
            // and is never taken from the .nfo or info.txt data.
            tv_title.setText(lastSecond);

            //判断文件是否存在
            String infoPath = mLocalVideo.path + ".aria2";
            ALog.i("onCreate:ccc " + infoPath);
            File file = new File(infoPath);
            // A sibling file with the .aria2 suffix marks the video as still downloading. The
            // button turns grey and gets no click listener, so pressing it does nothing.
            if (file.exists()) {
                btn_play.setBackgroundColor(Color.GRAY);
                btn_play.setText("下载未完成");
            } else {
                btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo();
                    }
                });
            }

        }
        // Both requests run even when no LocalVideoInfo was passed in.
        getWxQRcode();
        getTuiJianVideo();
    }


    /**
     * Builds a horizontal list of the recommended videos. It is called from onNext, so each new
     * emission creates a new adapter over the latest mPlayInfos.
     */
    private void initAdapter() {
        LinearLayoutManager laymanger = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(laymanger);
        laymanger.setOrientation(LinearLayoutManager.HORIZONTAL);
        listLocalVideoAdapter = new ListLocalVideoAdapter(this, mPlayInfos, 2);
        listLocalVideoAdapter.setOnItemClickListener(new ListLocalVideoAdapter.onPlayClickListener() {
            @Override
            public void onItemClick(PlayInfo obj) {
                // Opening a recommendation switches to VideoDetialActivity with the item's
                // playlistid and type "4", and finish() removes this screen from the back stack.
                Intent intent = new Intent(VideoLocalDetialActivity.this, VideoDetialActivity.class);
                intent.putExtra("playid", obj.playlistid);
                intent.putExtra("isVideo", true);
                intent.putExtra("videoPath", "");
                intent.putExtra("type", "4");
                startActivity(intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(listLocalVideoAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initViews() {
        mImageView = (ImageView) findViewById(R.id.image);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        layout_qrcode = (LinearLayout) findViewById(R.id.layout_qrcode);
        video_detial_text = (TextView) findViewById(R.id.video_detial_text);
        video_detial_text.setVisibility(View.INVISIBLE);
        mRecyclerView = (RecyclerView)findViewById(R.id.listView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_daoyan = (TextView) findViewById(R.id.tv_daoyan);
        tv_zhuyan = (TextView) findViewById(R.id.tv_zhuyan);
        tv_leixing = (TextView) findViewById(R.id.tv_leixing);
        tv_shichang = (TextView) findViewById(R.id.tv_shichang);
        tv_socer = (TextView) findViewById(R.id.tv_socer);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_xiangqing = (TextView) findViewById(R.id.tv_xiangqing);
        mloading_Dialog = (ProgressBar) findViewById(R.id.progress);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        btn_play = (Button) findViewById(R.id.btn_play);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        imageView = (ImageView) findViewById(R.id.imageView);

        // The background image is loaded here and released again in onDestroy.
        ImageLoaderUtils.displayImage(getApplicationContext(), imageView, R.drawable.main_bg);
    }

    /**
     * Fills the detail views from an info.txt PlayInfo. Nothing is written unless pic is set, and
     * then the poster is replaced by that image.
     */
    private void setViewData(PlayInfo playInfo) {
        if (playInfo.pic != null) {
            ImageLoaderUtils.displayImage(this, mImageView, playInfo.pic);
            tv_daoyan.setText("导演:" + ParseJson.getContent(playInfo.director));
            tv_zhuyan.setText("演员:" + ParseJson.getContent(playInfo.playactor));
            tv_leixing.setText("类型:" + ParseJson.getContent(playInfo.second_cate));
            ALog.i("setViewData: ");
            // duration is divided by 60 with integer division and shown in minutes, so 5400 shows
            // "90" and 5459 also shows "90".
            Long time = playInfo.duration/60L;
            tv_shichang.setText("时长:" +time.toString()+"分钟");

            ALog.i("时长: "+time.toString());
            tv_area.setText("地区:" + ParseJson.getContent(playInfo.area));
            tv_xiangqing.setText(ParseJson.getContent(playInfo.introduction));
        }
    }

    /**
     * Fills the detail views from a parsed .nfo Movie, then sets the star images from the rating.
     */
    private void setViewDataOne( Movie res) {
            ALog.i("导演----------"+res.directors);
            ALog.i("主演----------"+res.actors);
            ALog.i("类型----------"+res.genres);
            ALog.i("时长----------"+res.runtime);
            ALog.i("地区----------"+res.countrys);
            ALog.i("评分----------"+res.rating);
            ALog.i("详情----------"+res.plot);
        /*导演*/
        String directorsText = res.directors+"";
        // A list's toString looks like "[Ann, Bob]"; removing the first and last characters leaves
        // "Ann, Bob" for display.
        String directorNames = directorsText.substring(1,directorsText.length()-1);
        /*类型*/
        String genresText = res.genres+"";
        String genreNames = genresText.substring(1,genresText.length()-1);

            tv_daoyan.setText("导演:" + directorNames);
            tv_zhuyan.setText("主演:" + res.getActorNames());
            tv_leixing.setText("类型:" + genreNames);
            tv_shichang.setText("时长:" +res.runtime );
            tv_area.setText("地区:" + Movie.getCountrys(res.countrys));
            tv_xiangqing.setText("详情:" + res.plot);
            tv_socer.setText("评分:"+res.rating);
        // The rating is parsed from its string form, so it must read as a float; otherwise
        // parseFloat throws into the caller's catch in onCreate.
        Float fscore = Float.parseFloat(res.rating+"");
        ALog.d("fscore:::"+fscore);
        // Each 2-point band fills the stars before it and half-fills the next. For example, 6.5 is
        // below 8, so star1 to star3 are full and star4 is half. A score of 10 or more matches no
        // branch and the stars keep their layout images.
        if (fscore < 2){
            star1.setImageResource(R.drawable.star_helf);
        }else if (fscore < 4){
            star1.setImageResource(R.drawable.star_shi);
            star2.setImageResource(R.drawable.star_helf);
        }else if (fscore < 6){
            star1.setImageResource(R.drawable.star_shi);
            star2.setImageResource(R.drawable.star_shi);
            star3.setImageResource(R.drawable.star_helf);
        }else if (fscore < 8){
            star1.setImageResource(R.drawable.star_shi);
            star2.setImageResource(R.drawable.star_shi);
            star3.setImageResource(R.drawable.star_shi);
            star4.setImageResource(R.drawable.star_helf);
        }else if (fscore < 10){
            star1.setImageResource(R.drawable.star_shi);
            star2.setImageResource(R.drawable.star_shi);
            star3.setImageResource(R.drawable.star_shi);
            star4.setImageResource(R.drawable.star_shi);
            star5.setImageResource(R.drawable.star_helf);
        }

    }

    /**
     * Asks NewHttpMethodsManager for recommended videos and delivers them to moreVideoSubscriber;
     * errors are only logged, so the list simply stays empty.
     */
    public void getTuiJianVideo() {
        moreVideoSubscriber = new Subscriber<List<PlayInfo> >() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
            @Override
            public void onNext(List<PlayInfo> videoInfos) {
                mPlayInfos = videoInfos;
                initAdapter();
            }
        };
        NewHttpMethodsManager.getInstance().getRecommendVideoInfo(this, "500", 8, 1,moreVideoSubscriber);

    }
    @Override
    protected void onDestroy() {
        // Only the requests that were created are cancelled; a null field means that request was
        // never sent.
        if (null != WxQRcodeRequest)
            WxQRcodeRequest.cancel();
        if (null != tuijianRequest)
            tuijianRequest.cancel();
        ViewUtil.releaseImageViewResouce(mImageView);
        ViewUtil.releaseImageViewResouce(imageView);
        // Clearing the root layout's background, like releasing the two image views above, drops
        // image references as the activity is torn down.
        FrameLayout lrlayout = (FrameLayout) findViewById(R.id.lr_root);
        lrlayout.setBackground(null);
        super.onDestroy();
    }

    private void showProgress() {
        mloading_Dialog.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mloading_Dialog.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty path does nothing. Otherwise getFileHeader decides which player route runs.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(mLocalVideo.path))
            getFileHeader(mLocalVideo.path);
    }

    /**
     * Requests a QR-code image for this device's serial number. If reading the serial throws or
     * returns empty, no request is made and the hint text stays invisible.
     */
    private void getWxQRcode() {
        String sn = null;
        try {
            sn = Util.getSN();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(sn)) {
            WxQRcodeRequest = new JsonObjectRequest("http://qrcode.example/Hometheater/web/?r=device/getqrcode&sn=" + sn, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            String url = jsonObject.optString("row");
                            Log.e("video_detial_text", url);
                            // The response's "row" field holds the image URL. An empty value or
                            // "{}" hides the hint text, and any other value is loaded into
                            // iv_qrcode.
                            if (url.equals("") || url.equals("{}")) {
                                video_detial_text.setVisibility(View.GONE);
                            } else {
                                video_detial_text.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImage(VideoLocalDetialActivity.this, iv_qrcode, url);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    video_detial_text.setVisibility(View.GONE);
                    ToastUtil.showToastText("获取二维码失败，请重试");
                }
            });
            App app = (App) getApplication();
            // The request goes onto the app-wide Volley queue, and its callbacks run later on the
            // main thread.
            app.getmQueue().add(WxQRcodeRequest);
        }
    }

    /**
     * Plays an unencrypted file. SMB URIs are rewritten to the loopback HTTP server; other URIs go
     * either to an external player on one manufacturer, to PlayTool in the "HDEngine" device mode,
     * or to VideoViewActivity with type 2.
     */
    private void playLocal(Uri uri) {
        if (uri.toString().contains("smb")) {
            String url_encoded_path;
            try {
                url_encoded_path = URLEncoder.encode(uri.toString(), "UTF-8");
                String hostname = "127.0.0.1";
                String path = "http://" + hostname + ":" + AppServer.PORT + File.separator + url_encoded_path;
                // playCount is reported only on the PlayTool route here; the VideoViewActivity
                // route does not call it.
                if (RDTools.getDeviceMode().equals("HDEngine")) {
                    playCount();
                    PlayTool.play(path, this);

                } else {
                    Intent intent = new Intent(this, VideoViewActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            /*海思*/
            if ("Hisilicon".equals(Build.MANUFACTURER)) {


                if (null != uri && null != uri.getScheme() && uri.getScheme().equalsIgnoreCase("smb")) {
                    Intent mIntent = new Intent(Intent.ACTION_MAIN);
                    ComponentName comp = new ComponentName("com.himedia.android.videoplayer", "com.himedia.android.videoplayer.activity.SmbnfsActivity");
                    mIntent.setComponent(comp);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setDataAndType(uri, "video/*");
                    startActivity(mIntent);

                } else {
                    //本地路径，ISO格式单独指定类型
                    String path = uri.toString();
                    Intent service = new Intent();
                    service.setClassName("com.himedia.android.videoplayer", "com.himedia.android.videoplayer.activity.MediaFileListService");
                    service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extension is the text after the last dot, so "/mnt/a/movie.iso" gives
                    // "iso" and is sent with type "video/iso". A path with no dot gives
                    // lastIndexOf -1, so the whole path is compared.
                    String dex = path.substring(path.lastIndexOf(".") + 1, path.length());
                    if (dex.toUpperCase().equals("ISO")) {
                        service.setDataAndType(Uri.parse(path), "video/iso");
                    } else {
                        service.setDataAndType(Uri.parse(path), "video/*");

                    }
                    // The external player is started as a service with the data URI, not as an
                    // activity.
                    startService(service);

                }
                playCount();
            } else if (RDTools.getDeviceMode().equals("HDEngine")) {
                playCount();
                PlayTool.play(uri.toString(), this);
            } else {
                Intent intent = new Intent(this, VideoViewActivity.class);
                intent.putExtra("path", uri.toString());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        }

    }

    /**
     * Reports one play to the statistics endpoint. videoInfo is the file name after the last "/",
     * so "/mnt/a/film.ts" sends "film.ts", and playTime is always "0".
     */
    public void playCount() {
        VideoPlayCount videoPlayCount = new VideoPlayCount();
        videoPlayCount.deviceModel = android.os.Build.MODEL;
        videoPlayCount.location = App.getCity();
        videoPlayCount.videoInfo = mLocalVideo.path.substring(mLocalVideo.path.lastIndexOf("/") + 1);
        videoPlayCount.playTime = "0";
        videoPlayCount.androidVersion = android.os.Build.VERSION.SDK_INT + "";
        videoPlayCount.appVersion = AppUtil.getLocalVersionName(this);
        videoPlayCount.packageName = getPackageName();
        videoPlayCount.peripheral = "";
        videoPlayCount.flag = "";
        ALog.d("VideoPlayCount==" + videoPlayCount.toString());
        ProInitConfig.statisticsVideoPlayCount(WriteNormalJson.getInstance().getJsonDataFromJsonVideoPlayCount(videoPlayCount));
    }

    private void playFengTingXun(String filePath) {
        App application = (App) getApplication();
        if (RDTools.getDeviceMode().equals("HDEngine")) {
            playCount();
            String path = "http://127.0.0.1:" + AppServer.PORT + File.separator + "1096" + filePath;

            // In the "HDEngine" mode, the loopback URL is passed through DrmService, and the
            // returned URL is opened by an explicit player component in a fresh task. If that
            // component is missing, a toast is shown.
            String zidoo_path=DrmService.getService().getUrlV11Version(VideoLocalDetialActivity.this,path).toString();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName("com.android.gallery3d" ,"com.android.gallery3d.app.MovieActivity"));
                intent.putExtra("SourceFrom","Local");
                intent.putExtra("MEDIA_BROWSER_USE_RT_MEDIA_PLAYER", true);
                intent.setDataAndType(Uri.parse(zidoo_path), "video");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "没有找到播放器", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other devices play the same loopback URL in VideoViewActivity with type 0, without
            // reporting playCount.
            String path = "http://127.0.0.1:" + AppServer.PORT + File.separator + "1096" + filePath;
            Intent intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("type", 0);
            startActivity(intent);
        }


    }

    /**
     * Builds the stream URL on the host the app reports (the server's loopback address) and
     * hands it to VideoPlayerActivity.
     */
    private void shuoZiTaiHe(String filePath) {
        App app = (App) getApplication();
        String path = "http://" + app.getHostname() + ":" + AppServer.PORT + File.separator + "1096" + filePath;
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * 通过path播放smb格式的URI
     *
     * @param filePath
     */
    private void playFengTingXunSmb(String filePath) {
        String path = null;
        if (filePath.contains("smb")) {
            String url_encoded_path;
            try {
                url_encoded_path = URLEncoder.encode(filePath, "UTF-8");
                String hostname = "127.0.0.1";
                path = "http://" + hostname + ":" + AppServer.PORT + File.separator + url_encoded_path;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ALog.d(path);
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    /**
     * 通过path播放smb格式的URI
     *
     * @param uri
     */
    private void playLocalSmb(Uri uri) {
        Log.e("播放器地址", uri.toString());
        // Only URIs containing "smb" start playback; any other URI returns without doing anything.
        if (uri.toString().contains("smb")) {
            String url_encoded_path;
            try {
                url_encoded_path = URLEncoder.encode(uri.toString(), "UTF-8");
                String hostname = "127.0.0.1";
                String path = "http://" + hostname + ":" + AppServer.PORT + File.separator + url_encoded_path;

                Intent intent = new Intent(this, VideoViewActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("type", 2);
                startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 判断文件是否加密
     *
     * @param path
     */
    private void getFileHeader(String path) {
        // Checks run in a fixed order: the .kkts suffix (either case) wins before any bytes are
        // read, then "smb" anywhere in the path selects the worker-thread read, and everything
        // else is read as a local file.
        FileInputStream is = null;
        if (path.endsWith(".kkts") || path.endsWith(".KKTS")) {
            ALog.i("数字太和");
            shuoZiTaiHe(path);

        } else {
            if (path.contains("smb")) {
                // SMB reads are network I/O, so they run on a new thread, and the result is posted
                // to mHandler so the player is started from the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SmbFileInputStream sis = null;
                        try {
                            sis = new SmbFileInputStream(path);
                            byte[] b = new byte[1024];
                            // Up to 1024 bytes are read and decoded as UTF-8; the marker test is a
                            // plain substring search in that text. A shorter read leaves the rest
                            // of the buffer as zero bytes.
                            sis.read(b, 0, b.length);
                            String smb_header = new String(b, "UTF-8");
                            ALog.i("smb_header=" + smb_header);
                            Message msg = new Message();
                            // Code 1004 means the marker was found and 1005 means it was not;
                            // mHandler's switch must use the same two codes.
                            if (smb_header.contains("1905")) {
                                ALog.i("风庭讯加密");
                                msg.what = 1004;
                                msg.obj = path;
                            } else {
                                ALog.i("未加密或其他加密方式");
                                msg.what = 1005;
                                msg.obj = path;
                            }
                            mHandler.sendMessage(msg);

                        } catch (SmbException e) {
                            e.printStackTrace();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (sis != null) {
                                try {
                                    sis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            } else {
                try {
                    is = new FileInputStream(path);
                    byte[] b = new byte[1024];
                    is.read(b, 0, b.length);
                    String header = new String(b, "UTF-8");
                    ALog.i(header);
                    if (header.contains("1905")) {
                        ALog.i("风庭训加密");
                        playFengTingXun(path);
                    } else {
                        ALog.i("未加密或其他加密方式");
                        Uri data = Uri.parse(path);
                        playLocal(data);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        }
    }

    /**
     * Converts bytes to uppercase hex with two digits per byte, so {0x0A, 0xFF} gives "0AFF". A
     * null or empty array returns null.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints as "FF" and
            // not as a negative value.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        System.out.println(stringBuilder.toString());
        return stringBuilder.toString();
    }


    /**
     * Built when the activity object is constructed, so messages are handled on that thread's
     * looper. It receives the SMB header results posted by getFileHeader's worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1004: {//是风庭训加密的文件
                    playFengTingXunSmb((String) msg.obj);
                    break;
                }
                case 1005://未加密
                    // msg.obj is always the original SMB path string set by the worker thread
                    // before sending.
                    Uri data = Uri.parse((String) msg.obj);
                    playLocalSmb(data);
                    break;
                default:
                    break;
            }
        }
    };
}
