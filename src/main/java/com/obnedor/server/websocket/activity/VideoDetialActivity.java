/*
 * A detail screen for one play item, with poster, metadata, star rating, a QR code and a
 * horizontal list of recommendations. onCreate works in one of two modes. If the intent has an
 * "isVideo" extra, it fetches the PlayInfo from the server by id, keeping the main layout hidden
 * behind a progress bar until it arrives. Otherwise it renders a PlayInfo passed in the intent,
 * using its locally stored poster. The play button either opens a two-option overlay for a trial
 * clip or looks up the local VideoInfo record and, if the download is complete, chooses a player
 * from the encryption flag and the device checks.
 */
package com.obnedor.server.websocket.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.micro.player.service.DrmService;
import com.rd.playtool.PlayTool;
import com.rd.tools.RDTools;
import com.obnedor.server.App;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.R;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.QrCodeBean;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.bean.VideoPlayCount;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.AppServer;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.util.ToastUtil;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;
import com.obnedor.server.websocket.adapter.ListLocalVideoAdapter;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.json.WriteNormalJson;
import com.obnedor.server.websocket.util.AppUtil;
import com.obnedor.server.websocket.util.ParseJson;
import com.obnedor.server.websocket.util.ProInitConfig;
import com.obnedor.server.websocket.util.ViewUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Requests are made through three RxJava subscribers kept in fields, so onDestroy can unsubscribe
 * each of them before the views go away.
 */
public class VideoDetialActivity extends BaseActivity {
    protected VideoDao videoDao; //数据源
    public static final String PLAY_ID = "playid";
    public static final String TAG = VideoDetialActivity.class.getSimpleName();
    public static final String PLAYINFO = "playinfo";
    public static final String PLAY_NAME = "playname";
    /**
     * Set from the intent in onCreate, or later by the server callback in getPlayInfo. setViewData
     * and startPlayVideo read it, so it must be set before either of them runs.
     */
    private PlayInfo mPlayInfo;
    private String mSN;
    private String videoPath;
    private boolean mFromSrver;
    /**
     * Only compared with "3". It is read only in the "isVideo" mode and stays null otherwise,
     * which the isVideo check before each comparison allows for.
     */
    private String type;
    private boolean isVideo = false;

    private Subscriber<List<PlayInfo>> moreVideoSubscriber;
    private Subscriber<PlayInfo> playInfoSubscriber;
    private Subscriber<QrCodeBean> qrCodeBeanSubscriber;

    /**
     * Static, so it is shared by every instance of this activity. A new instance opened from the
     * recommendation list overwrites it in its own onCreate, before the old instance finishes.
     */
    private static String mPlayID;

    private ImageView imageView;
    private ImageView mImageView, iv_qrcode, im1, star1, star2, star3, star4, star5, image_3d, image_4k;
    private ProgressBar mloading_Dialog;
    private TextView tv_title, tv_daoyan, tv_zhuyan, tv_leixing, tv_shichang, tv_xiangqing, tv_socer;
    private LinearLayout ll_main;
    /**
     * Overlay with the trial and cancel options. onKeyDown checks whether it is visible to decide
     * if key presses are captured.
     */
    private RelativeLayout rl;

    private List<PlayInfo> mPlayInfos;
    private ListLocalVideoAdapter listLocalVideoAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Views are bound first, because both branches below write to them straight away. The presence
     * of the "isVideo" extra, not its value, chooses the mode; the value itself is read with a
     * default of false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detial);
        initViews();
        videoDao = VideoDao.getInstance();
        mSN = App.md5Sn;
        Intent intent = getIntent();
        if (intent.hasExtra("isVideo")) {
            mPlayID = intent.getStringExtra(PLAY_ID);
            ALog.i("mPlayID==" + mPlayID);
            isVideo =  intent.getBooleanExtra("isVideo",false);
            videoPath =  intent.getStringExtra("videoPath");
            type = intent.getStringExtra("type");
            ALog.d("试看片路径=="+videoPath);
            // The main layout stays invisible until getPlayInfo's onNext makes it visible again.
            // If the request fails, only the progress bar is hidden.
            ll_main.setVisibility(View.INVISIBLE);
            showProgress();
            getPlayInfo(mPlayID);
        } else {
            mPlayInfo = (PlayInfo) intent.getSerializableExtra(PLAYINFO);
            ALog.d("mPlayInfo=="+mPlayInfo);
            String name = intent.getStringExtra(PLAY_NAME);
            mPlayInfo.name = name;  //原来影片名称带有清晰度
            mPlayID = mPlayInfo.playlistid;
            setViewData(false);
            // Unlike the server mode, the QR request here uses the id from the intent's PlayInfo
            // directly.
            getWxQRcode(mPlayID);
        }
        // Requested in both modes; the list is built only once the data arrives.
        getTuiJianVideo();
    }

    /**
     * Called from the recommendation callback, after mPlayInfos has been set, so the adapter is
     * never built with a list that hasn't loaded.
     */
    private void initAdapter() {

        LinearLayoutManager laymanger = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(laymanger);
        laymanger.setOrientation(LinearLayoutManager.HORIZONTAL);
        listLocalVideoAdapter = new ListLocalVideoAdapter(this, mPlayInfos, 2);
        listLocalVideoAdapter.setOnItemClickListener(new ListLocalVideoAdapter.onPlayClickListener() {
            @Override
            public void onItemClick(PlayInfo obj) {
                // Reopens this activity in server mode with an empty trial path and type "4".
                // Because the type is not "3", the new screen's play button takes the normal
                // playVideo path. finish() closes the current screen, so the back stack does not
                // grow with each hop.
                Intent intent = new Intent(VideoDetialActivity.this, VideoDetialActivity.class);
                intent.putExtra("playid", obj.playlistid);
                intent.putExtra("isVideo",true);
                intent.putExtra("videoPath","");
                intent.putExtra("type","4");
                startActivity(intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(listLocalVideoAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private TextView tv_trial,tv_cancel;
    private TextView tv_area;
    private Button btplay;
    /**
     * tv_trial and tv_cancel are made focusable here. That is why the isFocusable checks in
     * onKeyDown always pass, leaving the key code as the only real test.
     */
    private void initViews() {
        mImageView = (ImageView) findViewById(R.id.image);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.listView);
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
        image_3d = (ImageView) findViewById(R.id.image_3d);
        image_4k = (ImageView) findViewById(R.id.image_4k);
        btplay = (Button) findViewById(R.id.btn_play);
        rl = (RelativeLayout) findViewById(R.id.rl);
        im1 = (ImageView) findViewById(R.id.im1);
        tv_trial = (TextView) findViewById(R.id.im2);
        tv_cancel = (TextView) findViewById(R.id.im3);
        tv_trial.setFocusable(true);
        tv_cancel.setFocusable(true);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        btplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trial overlay opens only for "isVideo" launches with type "3". Focus moves
                // to the trial option so the remote's OK key picks it.
                if (isVideo && type.equals("3")) {
                    rl.setVisibility(View.VISIBLE);
                    tv_trial.requestFocus();
                } else{
                    playVideo();
                }
            }
        });

        imageView = (ImageView) findViewById(R.id.imageView);
        ImageLoaderUtils.displayImage(getApplicationContext(), imageView, R.drawable.main_bg);


        //点击试看跳转到这下面的跳转方式
        tv_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl.setVisibility(View.GONE);
                playTrialClip(videoPath);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Passes type 3 as an int, unlike the String "type" extras this activity receives. The path is
     * the videoPath from the launching intent.
     */
    private void playTrialClip(String path) {
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    /**
     * 初始化详情页面数据
     */
    private void setViewData(boolean fromSrver) {
        // In server mode with type "3", the play button is relabelled as a trial button; its click
        // handler makes the same check.
        if (isVideo && type.equals("3")) {
            btplay.setText("试  看");
        }
        mFromSrver = fromSrver;
        if (mPlayInfo != null) {
            if (fromSrver) {
                ImageLoaderUtils.displayImage(this, mImageView, R.drawable.default_video2x, -1, mPlayInfo.pic);
            } else {
                // Local mode reads the poster from a file named "playpic" in the item's play
                // folder; server mode loads mPlayInfo.pic instead.
                File filePicPath = StorageUtil.getPlayFolder(mPlayInfo.playlistid);
                File filePic = new File(filePicPath, "playpic");
                ImageLoaderUtils.displayImage(this, mImageView, R.drawable.default_video2x, -1, filePic);
            }
            tv_title.setText(ParseJson.getContent(mPlayInfo.name));
            tv_daoyan.setText("导演:" + ParseJson.getContent(mPlayInfo.director));
            tv_zhuyan.setText("主演:" + ParseJson.getContent(mPlayInfo.playactor));
            tv_leixing.setText("类型:" + ParseJson.getContent(mPlayInfo.second_cate));
            // Integer division turns the duration into whole minutes, dropping any remainder. For
            // example, 5459 becomes 90, not 91.
            Long time = mPlayInfo.duration / 60;
            tv_shichang.setText("时长:" + time.toString() + "分钟");
            tv_area.setText(ParseJson.getContent(mPlayInfo.year) + ParseJson.getContent(mPlayInfo.area) + "上映");
            tv_xiangqing.setText(ParseJson.getContent(mPlayInfo.introduction));
            if (mPlayInfo.video_mode != null) {
                if (mPlayInfo.video_mode.equals("3D")) {
                    image_3d.setVisibility(View.VISIBLE);
                }
            }
            if (mPlayInfo.clarity != null) {
                if (mPlayInfo.clarity.equals("4K")) {
                    image_4k.setVisibility(View.VISIBLE);
                }
            }
        }

        // Each band of two points gives full stars for the completed bands and a half star for the
        // current one. For example, 7.3 falls in the "< 8" branch and gives three full stars and a
        // half fourth. A score of 10 or more matches no branch, so the stars keep their layout
        // images.
        if (mPlayInfo.douban_score != null && !mPlayInfo.douban_score.equals("")) {
            tv_socer.setText("评分:" + mPlayInfo.douban_score);
            Float fscore = Float.parseFloat(mPlayInfo.douban_score);
            ALog.d("fscore:::"+fscore);
            if (fscore < 2) {//0~2
                star1.setImageResource(R.drawable.star_helf);
            } else if (fscore < 4) {//2~4
                star1.setImageResource(R.drawable.star_shi);
                star2.setImageResource(R.drawable.star_helf);
            } else if (fscore < 6) {//4~6
                star1.setImageResource(R.drawable.star_shi);
                star2.setImageResource(R.drawable.star_shi);
                star3.setImageResource(R.drawable.star_helf);
            } else if (fscore < 8) {//6~8
                star1.setImageResource(R.drawable.star_shi);
                star2.setImageResource(R.drawable.star_shi);
                star3.setImageResource(R.drawable.star_shi);
                star4.setImageResource(R.drawable.star_helf);
            } else if (fscore < 10) {//8~10
                star1.setImageResource(R.drawable.star_shi);
                star2.setImageResource(R.drawable.star_shi);
                star3.setImageResource(R.drawable.star_shi);
                star4.setImageResource(R.drawable.star_shi);
                star5.setImageResource(R.drawable.star_helf);
            }
        }
    }

    //请求推荐视频
    public void getTuiJianVideo() {
        // On success the list is stored and the adapter built. Errors are only printed, so the
        // recommendation row stays empty.
        moreVideoSubscriber = new Subscriber<List<PlayInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(final List<PlayInfo> videoInfos) {
                mPlayInfos = videoInfos;
                initAdapter();
            }
        };
        NewHttpMethodsManager.getInstance().getRecommendVideoInfo(this, "500", 8, 1, moreVideoSubscriber);
    }


    /**
     * onNext sets mPlayInfo before calling setViewData, with fromSrver true so the poster comes
     * from the URL. The QR code is requested with the id the server returned. The progress bar is
     * hidden on either completion or error.
     */
    private void getPlayInfo(String playId) {
        playInfoSubscriber = new Subscriber<PlayInfo>() {
            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                ALog.e(e.toString());
                hideProgress();
            }

            @Override
            public void onNext(final PlayInfo playInfo) {
                getWxQRcode(playInfo.playlistid);
                mPlayInfo = playInfo;
                ll_main.setVisibility(View.VISIBLE);
                setViewData(true);
            }
        };
        NewHttpMethodsManager.getInstance().getPlayInfo(playId, playInfoSubscriber);
    }

    //获取微信二维码
    private void getWxQRcode(final String  playId) {
        // A null id skips the request entirely. The device key mSN is sent with it. A failure
        // shows a retry toast, and success loads the image over the R.drawable.xiangm placeholder.
        if (playId != null) {
            qrCodeBeanSubscriber = new Subscriber<QrCodeBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showToastText("获取二维码失败，请重试");
                }

                @Override
                public void onNext(QrCodeBean qrCodeBean) {
                    ImageLoaderUtils.displayImage(VideoDetialActivity.this, iv_qrcode, R.drawable.xiangm, -1, qrCodeBean.url);
                }
            };
            NewHttpMethodsManager.getInstance().getVideoDetialQrCode(playId, mSN, qrCodeBeanSubscriber);
        }
    }

    /**
     * Unsubscribing stops late network callbacks from touching views after the screen is gone. The
     * background image and the root background are then released before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (qrCodeBeanSubscriber != null && !qrCodeBeanSubscriber.isUnsubscribed()) {
            qrCodeBeanSubscriber.unsubscribe();
        }
        if (playInfoSubscriber != null && !playInfoSubscriber.isUnsubscribed()) {
            playInfoSubscriber.unsubscribe();
        }
        if (moreVideoSubscriber != null && !moreVideoSubscriber.isUnsubscribed()) {
            moreVideoSubscriber.unsubscribe();
        }
        ViewUtil.releaseImageViewResouce(imageView);
        final FrameLayout layout = (FrameLayout) findViewById(R.id.lr_root);
        layout.setBackground(null);
        super.onDestroy();
    }

    private void showProgress() {
        mloading_Dialog.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mloading_Dialog.setVisibility(View.INVISIBLE);
    }

    /**
     * While the overlay is visible, Back is consumed, so it neither closes the overlay nor
     * finishes the activity; only the cancel option closes it. Left moves focus to cancel and
     * right to trial. Up and down are swallowed so focus can't leave the overlay. Any other key,
     * or any key when the overlay is hidden, goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean t = true;
        int f=rl.getVisibility();
        // Inside this block f is always VISIBLE, so the repeated visibility tests below always
        // pass.
        if(f==View.VISIBLE){
            if(f==View.VISIBLE&&keyCode==KeyEvent.KEYCODE_BACK){
                //点击返回时要做的工作
                return  t;
            }
            if(tv_trial.isFocusable()==true&&keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {//这个初始化时什么好像都是true而且也不需要定位到这个位置上
                tv_cancel.requestFocus();
                return  t;
            }
            if(tv_cancel.isFocusable()==true&&keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {//这个初始化时什么好像都是true而且也不需要定位到这个位置上
                tv_trial.requestFocus();
                return  t;
            }
            if(f==View.VISIBLE&&keyCode==KeyEvent.KEYCODE_DPAD_UP){
                return  t;
            }
            if(f==View.VISIBLE&&keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
                return  t;
            }
        }
        t = super.onKeyDown(keyCode, event);
        return t;
    }

    /**
     * The lookup is synchronous, so the progress bar is hidden again on every branch before the
     * method returns. There are three cases: no local record means a purchase prompt, state
     * "complete" starts playback, and anything else reports an unfinished download.
     */
    private void playVideo() {
        showProgress();
        getVideoInfo();
        if (mVideoInfo == null) {
            ToastUtil.showToastText("您还未购买该影片请扫描右侧二维码购买下载");
            hideProgress();
        } else {
            if ("complete".equals(mVideoInfo.state)) {
                hideProgress();
                startPlayVideo();
            } else {
                hideProgress();
                ToastUtil.showToastText("影片尚未下载完成");
            }
        }


    }

    private void uploadPlayCount() {
        getVideoInfo();
        String serverUrl = "http://api.vendor.example/apiv2/?r=api/playcount" + "&video_id=" + mVideoInfo.id + "&sn=" + mSN;
        ALog.d(serverUrl);
        JsonObjectRequest request = new JsonObjectRequest(serverUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String resultcode = jsonObject.optString("resultcode");
                    if (ParseJson.SUCCESS.equals(resultcode)) {
                        startPlayVideo();
                    } else {
                        String msg = jsonObject.optString("resultinfo");
                        ToastUtil.showToastText(msg);
                    }
                } catch (Exception e) {
                    ToastUtil.showToastText("数据异常");
                    e.printStackTrace();
                } finally {
                    hideProgress();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ALog.e(volleyError.toString());
                hideProgress();
                ToastUtil.showToastText("网络异常");
            }
        });
        App app = (App) getApplication();
        app.getmQueue().add(request);
    }

    private VideoInfo mVideoInfo;

    /**
     * Lazily caches the local record, matched on the "playid" column against mPlayID. A found
     * record is reused on every later call. A miss or an SQLException leaves mVideoInfo null, so
     * the next call queries again. It also refills mSN from App.md5Sn if it is still null.
     */
    private void getVideoInfo() {
        if (mSN == null) {
            mSN = App.md5Sn;
        }

        VideoInfo videoInfo = null;

        if (mVideoInfo == null) {
            try {
                videoInfo = videoDao.queryForUniqueEQ("playid", mPlayID);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (videoInfo != null) {
                mVideoInfo = videoInfo;
            }
        }
    }

    private void startPlayVideo() {
        getVideoInfo();
        if (mVideoInfo != null && !TextUtils.isEmpty(mPlayID)) {
            // The file path is built as videoFolder(playid, video id)/name.filetype. For example,
            // name "movie" with filetype "mkv" gives ".../movie.mkv". Nothing runs if the folder
            // lookup returns null.
            File file = StorageUtil.getVideoFolder(mPlayID, String.valueOf(mVideoInfo.id));
            if (file != null) {
                ALog.d("startPlayVideo==" + file.getAbsolutePath());
                String path = file + File.separator + mVideoInfo.name + "." + mVideoInfo.filetype;
                ALog.d("path=" + path);
                // 播放 视频
                if (mPlayInfo.encryption.equalsIgnoreCase("0")){
                    ALog.d("encryption==未加密");
                    Uri data = Uri.parse(path);
                    playLocal(data);
                }else {
                    playFengTingXun(path);
                }
            }
        }
    }

    /**
     * Only the last path segment is reported. For example, ".../a/movie.mkv" gives "movie.mkv".
     * The play time is always sent as "0", and the record is serialized to JSON before it is
     * handed to ProInitConfig.
     */
    public void playCount(final String path) {
        VideoPlayCount videoPlayCount = new VideoPlayCount();
        videoPlayCount.deviceModel = Build.MODEL;
        videoPlayCount.location = App.getCity();
        videoPlayCount.videoInfo = path.substring(path.lastIndexOf("/") + 1);
        videoPlayCount.playTime = "0";
        videoPlayCount.androidVersion = Build.VERSION.SDK_INT + "";
        videoPlayCount.appVersion = AppUtil.getLocalVersionName(this);
        videoPlayCount.packageName = getPackageName();
        videoPlayCount.peripheral = "";
        videoPlayCount.flag = "";
        ALog.d("VideoPlayCount==" + videoPlayCount.toString());
        ProInitConfig.statisticsVideoPlayCount(WriteNormalJson.getInstance().getJsonDataFromJsonVideoPlayCount(videoPlayCount));
    }

    /**
     * There are three branches: a manufacturer check, a device-mode check through RDTools, and a
     * fallback to VideoViewActivity with type 2. The two device-specific branches record a play
     * count; the fallback does not.
     */
    private void playLocal(Uri uri) {
        if ("Hisilicon".equals(Build.MANUFACTURER)) {
            // Non-SMB URIs start an external player service. SMB URIs start that package's
            // activity with ACTION_MAIN instead. Both need NEW_TASK, because the target is outside
            // this app.
            if (uri == null || uri.getScheme() == null || !uri.getScheme().equalsIgnoreCase("smb")) {
                String path = uri.toString();
                Intent service = new Intent();
                service.setClassName("com.himedia.android.videoplayer",
                        "com.himedia.android.videoplayer.activity.MediaFileListService");
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String dextype = path.substring(path.lastIndexOf(".") + 1, path.length());
                if (dextype.toUpperCase().equals("ISO")) {
                    service.setDataAndType(Uri.parse(path), "video/iso");
                } else {
                    service.setDataAndType(Uri.parse(path), "video/*");
                }
                startService(service);
            } else {
                Intent mIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName comp = new ComponentName(
                        "com.himedia.android.videoplayer",
                        "com.himedia.android.videoplayer.activity.SmbnfsActivity");
                mIntent.setComponent(comp);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setDataAndType(uri, "video/*");
                startActivity(mIntent);
            }
            playCount(uri.toString());
        } else if (RDTools.getDeviceMode().equals("HDEngine")) {
            // 使用RD播放器播放
            PlayTool.play(uri.toString(),this);
            playCount(uri.toString());
        } else {
            Intent intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra("path", uri.toString());
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /**
     * Encrypted files are not opened directly. The file path is URL-encoded and appended after
     * host:PORT/ and the "zj" prefix, so this app's own server can deliver it.
     * UnsupportedEncodingException is only printed; UTF-8 is always supported by the Java
     * platform, so that branch is not reached.
     */
    private void playFengTingXun(String video_path) {
        Log.e("播放视频路径=", video_path);
        try {
            if (RDTools.getDeviceMode().equals("HDEngine")) {
                //获取参数
                playCount(video_path);
                // UTF-8 encoding turns separators and spaces into escapes. For example, "/mnt/a
                // b.mkv" becomes "%2Fmnt%2Fa+b.mkv", keeping the whole path as one URL segment.
                String url_encoded_path = URLEncoder.encode(video_path, "UTF-8");
                App app = (App) getApplication();
                String path = "http://" + app.getHostname() + ":" + AppServer.PORT
                        + File.separator + "zj" + url_encoded_path;
                // On this device mode, the local server URL is passed through DrmService, and the
                // result is opened in the system movie activity. CLEAR_TASK starts that task
                // fresh, and the play count is recorded before launch.
                String zidoo_path = DrmService.getService().getUrlV11Version(this, path).toString();
                ALog.d("HDEngine_风庭寻加密视频==" + zidoo_path);

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setComponent(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity"));
                intent.putExtra("SourceFrom", "Local");
                intent.putExtra("MEDIA_BROWSER_USE_RT_MEDIA_PLAYER", true);
                intent.setDataAndType(Uri.parse(zidoo_path), "video");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                String url_encoded_path = URLEncoder.encode(video_path, "UTF-8");
                App app = (App) getApplication();
                String path = "http://" + app.getHostname() + ":" + AppServer.PORT
                        + File.separator + "zj" + url_encoded_path;
                ALog.d(path);
                // Other devices receive the local server URL in VideoViewActivity with type 0.
                // Unlike the branch above, no play count is recorded here.
                Intent intent = new Intent(this, VideoViewActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }
}
