/*
 * Plays a video whose address and decryption route arrive as intent extras, shows it in a
 * VideoView, and reports a play record when the screen is destroyed. Trial videos (type 3) take
 * one of two routes. On the "HDEngine" device mode or when the KKOpenAPI TV check passes, the file
 * is downloaded to external storage and played from there. Otherwise it streams through the shared
 * HttpProxyCacheServer, and playback waits until the cached share passes a threshold worked out
 * from measured speed and bitrate. DownloadThread counts bytes into finishByte while flag is true.
 * mHandler reads that count after a delay and clears flag to stop the counting.
 */
package com.obnedor.server.websocket.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.selnolix.api.KKOpenAPI;
import com.micro.player.service.DrmService;
import com.rd.playtool.PlayTool;
import com.rd.tools.RDTools;
import com.unitend.udrm.util.LibMediaPlayer;
import com.obnedor.server.App;
import com.obnedor.server.R;
import com.obnedor.server.UDRMPlayService;
import com.obnedor.server.bean.VideoPlayCount;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.ReflectionUtils;
import com.obnedor.server.util.ToastUtil;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.json.WriteNormalJson;
import com.obnedor.server.websocket.util.AppUtil;
import com.obnedor.server.websocket.util.ProInitConfig;
import com.obnedor.server.websocket.view.ColorArcProgressBar;
import com.obnedor.server.websocket.view.CustomMediaController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * VideoView播放视频并计算播放次数时长等
 */
public class VideoViewActivity extends BaseActivity implements CustomMediaController.IRemoteKeyListener {

    /**
     * Intent extra keys. PATH carries the video address. TYPE picks the route: 0 and 1 decrypt
     * through two DRM services, 2 plays as is, 3 is a trial video, and -1 (absent) stops before
     * playback.
     */
    public static final String PATH = "path";
    public static final String TYPE = "type";

    private boolean isPlaying = false;
    private boolean isDestory = false;
    private VideoView mVideoView;
    private View mLoadingView;
    private ProgressBar progressBar;
    private TextView mTextViewState;

    private ColorArcProgressBar animal;

    private String path;
    private MediaPlayer mMediaPlayer;
    private boolean canSeek = true;
    /**
     * Stays -1 until a prepared listener fills it in; onCacheAvailable does nothing while it is
     * -1.
     */
    private int mDuration = -1;//影片总长度
    /**
     * Seek distance in milliseconds, set to mDuration / 20 in playLocalVideo's prepared listener;
     * a 600000 ms film gives 30000 ms per key press.
     */
    private int step;
    private File cacheFile;

    /**
     * Shared proxy from App.getProxy; it serves proxyUrl and caches the remote file while it
     * plays.
     */
    private HttpProxyCacheServer server;
    private CacheListener cacheListener;

    private LibMediaPlayer mediaController;

    /**
     * Back presses counted within the current 5 second window; a second press finishes the
     * activity.
     */
    private int backClickTime;

    /**
     * playStartTime is set in onStart, and onDestroy reports playEndTime minus playStartTime as
     * the play time.
     */
    private long playStartTime, playEndTime;

    private String proxyUrl;

    private String speedText;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * finishByte is increased by DownloadThread on a worker thread and read by mHandler on the
     * main thread; nothing here resets it. flag lets that thread keep counting while true, and
     * mHandler clears it to stop the count.
     */
    private long finishByte;
    private boolean flag;

    /**
     * Ring value for the file download; it rises by one for each message 1 that downloadFile
     * sends.
     */
    private int progressPercent = 0;
    private MyAsyncTask myAsyncTask;

    /**
     * Content length from DownloadThread's connection, used as the file size when estimating
     * bitrate; it is -1 when the server sends no length.
     */
    private int mFileSize;

    private double speed;

    public boolean tag;

    /**
     * Created on the main thread as an activity field, so every branch below may touch views.
     * Message 0 (speed test for proxy streaming) and messages 1 and 3 (file download) take
     * separate branches depending on the device check.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Proxy route: five seconds after a DownloadThread starts, a count that is still zero
            // starts another thread and retries in five seconds. Otherwise the bytes counted over
            // five seconds give the speed; 2500000 bytes shows as 500000 bytes per second.
            if (!RDTools.getDeviceMode().equals("HDEngine") && !KKOpenAPI.getInstance(VideoViewActivity.this).isSelnolixTV()) {
                // Clearing flag makes every running DownloadThread leave its loop at its next
                // byte, so finishByte holds a fixed sample from here on.
                flag = false;
                if (finishByte == 0) {
                    new DownloadThread(path).start();
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                    mTextViewState.setText("正在访问视频资源，请稍候...");
                } else {
                    String speedText = "当前网速：" + Formatter.formatFileSize(getApplicationContext(), finishByte / 5) + "/s";
                    ALog.i(speedText);
                    mTextViewState.setText(speedText);

                    //获取总时长
                    mVideoView.setVideoPath(proxyUrl);
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            /**
                             * 获取总时长
                             */
                            mDuration = mVideoView.getDuration();
                            ALog.i("影片总时长:" + mDuration / 1000 + "s，开始预加载！");
                        }
                    });
                    mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    ALog.i("播放器开始缓冲");
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    ALog.i("播放器暂停缓冲~~~");
                                    break;
                                default:
                                    break;
                            }
                            // Returning false tells the player this listener did not handle the
                            // event, so the info only adds logging.
                            return false;
                        }
                    });
                }
            } else {
                // Download route. Message 1 comes from downloadFile once per percent and moves the
                // ring. Message 3 is sent 8 seconds after the speed thread starts; it stops the
                // count, shows the average over those 8 seconds, and swaps the spinner for the
                // ring.
                if (msg.what == 1) {
                    progressPercent = progressPercent + 1;
                    animal.setCurrentValues(progressPercent);
                } else if (msg.what == 3) {
                    flag = false;
                    // For example, 4000000 bytes counted over 8 seconds shows as 500000 bytes per
                    // second.
                    speedText = "当前网速：" + Formatter.formatFileSize(getApplicationContext(), finishByte / 8) + "/s";
                    ALog.i(speedText);
                    progressBar.setVisibility(View.INVISIBLE);
                    mTextViewState.setText(speedText);
                    animal.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);

        path = getIntent().getStringExtra(PATH);
        ALog.d("path==" + path);
        int type = getIntent().getIntExtra(TYPE, -1);

        server = App.getProxy(this);

        mVideoView = (VideoView) findViewById(R.id.videoView);

        mLoadingView = this.findViewById(R.id.rl_loading);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTextViewState = (TextView) findViewById(R.id.tv_state);

        animal = (ColorArcProgressBar) findViewById(R.id.animal);

        // The controller passes remote left and right keys back through OnLeftKeyDown and
        // OnRightKeyDown, which seek.
        CustomMediaController mVideoController = new CustomMediaController(this);
        mVideoController.setRemoteKeyListener(this);
        mVideoView.setMediaController(mVideoController);

        // The activity closes once the video ends; onDestroy then reports the play time.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        // With no path or no type only a toast appears and the screen stays blank. The completion
        // listener is already set, but no source is.
        if (TextUtils.isEmpty(path) || type == -1) {
            ToastUtil.showLongToastText("播放错误！");
            return;
        }
        // Type 0 resolves the playable URI on the main thread and plays at once.
        if (type == 0) {
            //DRM解密
            Uri uri = DrmService.getService().getUrlV11Version(VideoViewActivity.this, path);
            path = uri.toString();
            Log.e("解密后path", path);
            playLocalVideo(path);
        } else if (type == 1) {
            //UDRM解密
            new Thread(new Runnable() {
                @Override
                public void run() {
                    path = UDRMPlayService.getInstance(VideoViewActivity.this).makeUrl(path);
                    VideoViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playLocalVideo(path);
                        }
                    });
                }
            }).start();

        } else if (type == 2) {
            //未加密
            ALog.d("未加密视频：" + path);
            playLocalVideo(path);
        } else if (type == 3) {
            ALog.d("试看：" + path);
            // The cached copy is named after the last segment of the decoded URL in a fixed demo
            // folder. If it exists it plays at once; if not, it is downloaded first.
            if (RDTools.getDeviceMode().equals("HDEngine") || KKOpenAPI.getInstance(this).isSelnolixTV()) {
                String downloadPath = URLDecoder.decode(path);
                int index = downloadPath.lastIndexOf("/");
                String fileName = downloadPath.substring(index + 1);
                String cachepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/obnedor/demo";
                cacheFile = new File(cachepath + "/" + fileName);
                if (cacheFile.exists()) {
                    // A play time of 0 is reported for cached plays, in addition to the timed
                    // record onDestroy sends.
                    playCount(cacheFile.getAbsolutePath(), 0);
                    if (RDTools.getDeviceMode().equals("HDEngine")) {
                        PlayTool.play(cacheFile.getAbsolutePath(), VideoViewActivity.this);
                    } else if (KKOpenAPI.getInstance(this).isSelnolixTV()) {
                        //康佳电视
                        playLocalVideo(cacheFile.getAbsolutePath());
                    }
                } else {
                    // Three jobs run side by side: a byte counter for the speed text, message 3
                    // after 8 seconds to stop it and show the ring, and MyAsyncTask for the file
                    // itself.
                    new DownloadThread(path).start();
                    mHandler.sendEmptyMessageDelayed(3, 8000);
                    myAsyncTask = new MyAsyncTask();
                    myAsyncTask.execute(path);
                }
            } else {
                mLoadingView.setVisibility(View.GONE);
                // Any other device streams through the proxy cache instead of downloading first.
                playOnlineTestVideo(path);
            }
        }
    }

    private void playOnlineTestVideo(final String path) {
        // Local address that the proxy serves while it fills its cache from path.
        proxyUrl = server.getProxyUrl(path);

        // The listener is kept in a field so onDestroy can unregister it from the shared server;
        // the proxy calls it as the cache grows.
        server.registerCacheListener(cacheListener = new CacheListener() {
            private int parsedPercent;

            @Override
            public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                if (mDuration != -1) {
                    //1、根据测速线程5秒内读取的字节数估算网速speed（kb/s）
                    speed = finishByte / 1024 / 5 * 0.8;

                    //2、根据文件大小和总播放时长计算码率（文件大小 / 1024 / (mDuration / 1000)）
                    long bps = mFileSize / 1024 / (mDuration / 1000);

                    //3、根据网速与码率之差估算开始播放前需要缓存的百分比ratio，最少10%
                    int ratio = (int) (Math.abs(bps - speed) * 100.0 / bps);
                    if (speed > bps) {
                        ratio = 10;
                    }
                    if (ratio < 10) {
                        ratio = 10;
                    }

                    ALog.d("onCacheAvailable() called with: " +
                            "percent = [" + percentsAvailable + "%]," +
                            "speed = [" + speed + "kb/s]," +
                            "bps = [" + bps + "kb/s]," +
                            "ratio = [" + ratio + "%]");

                    // Only acts while nothing is playing; after playback starts, later cache
                    // callbacks change nothing on screen.
                    if (!mVideoView.isPlaying()) {
                        if (percentsAvailable > ratio) {
                            ALog.i("已缓冲" + percentsAvailable + "%" + ",开始播放！");
                            mVideoView.start();
                            mLoadingView.setVisibility(View.GONE);
                            animal.setVisibility(View.GONE);
                        } else {
                            mTextViewState.setVisibility(View.GONE);
                            mLoadingView.setVisibility(View.GONE);
                            animal.setVisibility(View.VISIBLE);
                            String percent = "%";
                            try {
                                parsedPercent = Integer.parseInt(percent);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            //动态改变圆环的百分比
                            animal.setCurrentValues(percentsAvailable * 100 / ratio);
                        }
                    }
                }
            }
        }, path);

        // A fully cached file plays straight from the proxy; playLocalVideo's prepared listener
        // starts it without waiting for cache callbacks.
        if (server.isCached(path)) {
            mLoadingView.setVisibility(View.GONE);
            playLocalVideo(proxyUrl);
        } else {
            // Reflection reaches the proxy's non-public getCacheFile to find the cache file for
            // this URL. Any partial ".download" file for it is then removed before streaming
            // begins.
            Method getCacheFileMethod = ReflectionUtils.findMethod(HttpProxyCacheServer.class, "getCacheFile", String.class);
            getCacheFileMethod.setAccessible(true);//允许反射调用
            File mCacheFile = (File) ReflectionUtils.invokeMethod(getCacheFileMethod, server, path);

            File tempCacheFile = new File(mCacheFile.getPath() + ".download");
            if (tempCacheFile.exists()) {
                tempCacheFile.delete();
            }
            mLoadingView.setVisibility(View.VISIBLE);
            // Starts the speed sample; message 0 reads it after five seconds and then prepares
            // proxyUrl.
            new DownloadThread(path).start();
            mHandler.sendEmptyMessageDelayed(0, 5000);
            mTextViewState.setText("正在访问视频资源，请稍候...");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so the reported time counts from the latest
        // start.
        playStartTime = System.currentTimeMillis();
    }

    /**
     * 播放本地视频(使用VideoView播放视频)
     */
    private void playLocalVideo(String path) {
        ALog.d("视频地址：" + path);
        // Unlike the proxy path, this source starts as soon as it is prepared. The listener also
        // sets step and keeps the MediaPlayer.
        mVideoView.setVideoURI(Uri.parse(path));
        mLoadingView.setVisibility(View.VISIBLE);
        mTextViewState.setText("Loading");
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                /**
                 * 获取总时长
                 */
                mDuration = mVideoView.getDuration();
                ALog.d("影片长度:" + mDuration);
                mLoadingView.setVisibility(View.GONE);
                mVideoView.start();
                step = mDuration / 20;
                mMediaPlayer = mediaPlayer;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This local flag hides the field of the same name; it holds the key-handled result that
        // is returned.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://防止误触返回，需再按一次返回才退出
                //5秒内点击两次返回就退出
                if (backClickTime == 1) {
                    backClickTime = 0;
                    finish();
                } else {
                    ToastUtil.showToastText("再按一次返回键退出");
                    backClickTime++;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backClickTime = 0;
                        }
                    }, 5000);
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * Allows at most one seek per second: canSeek is cleared here and restored by a delayed
     * runnable, and a throttled call returns false. Forward seeks stop at mDuration and backward
     * seeks at 0; from 10000 ms with a step of 30000, going back gives -20000, so the seek goes to
     * 0.
     */
    private boolean seek2Forward(boolean isForward) {
        boolean isOK = false;
        if (canSeek) {
            canSeek = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSeek = true;
                }
            }, 1000);
            int currentPos = mVideoView.getCurrentPosition();
            ALog.d("影片当前长度:" + currentPos);
            if (isForward) {
                int forward = currentPos + step;
                ALog.d("影片要跳转得长度:" + forward);
                mVideoView.seekTo(forward);
                if (forward > mDuration) {
                    mVideoView.seekTo(mDuration);
                } else {
                    mVideoView.seekTo(forward);
                }
            } else {
                int forward = currentPos - step;
                ALog.d("影片要跳转得长度:" + forward);
                if (forward > 0) {
                    mVideoView.seekTo(forward);
                } else {
                    mVideoView.seekTo(0);
                }
            }
            isOK = true;
        }
        return isOK;
    }

    @Override
    public void OnLeftKeyDown() {
        seek2Forward(false);
    }

    @Override
    public void OnRightKeyDown() {
        seek2Forward(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // While the loading view is shown, only Back reaches the default dispatch; every other key
        // is reported as handled and ignored.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    flag = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            //下载进度圆环显示时屏蔽方向键和确认键
            int animalVisible = animal.getVisibility();
            // While the download ring is shown, the D-pad centre and arrow keys fall into these
            // empty branches and are consumed; every other key passes through.
            if (animalVisible == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {

            } else if (animalVisible == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

            } else if (animalVisible == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

            } else if (animalVisible == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

            } else if (animalVisible == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

            } else {
                flag = super.dispatchKeyEvent(event);
            }
        }
        return flag;
    }


    /**
     * 缓存目录中文件不少于3个时，删除其余文件，只保留最后两个
     *
     * @param path 缓存目录
     */
    public void getFilesAndDelete(String path) {
        File file_dir = new File(path);
        if (file_dir.isDirectory()) {
            File[] files = file_dir.listFiles();
            if (files == null || files.length < 3) {
                return;
            }
            for (int i = 0; i < files.length - 2; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * @param urlPath     下载路径
     * @param downloadDir 下载存放目录
     * @return 返回下载文件
     */
    public File downloadFile(String urlPath, String downloadDir) {
        // Writes into "<name>.download" inside downloadDir and returns that file; MyAsyncTask
        // renames it once the download is complete. The name is the text after the last separator
        // of the decoded URL, and the request uses the undecoded URL.
        File file = null;
        try {
            ALog.d("urlPath=" + urlPath);
            String downloadPath = URLDecoder.decode(urlPath);
            URL url = new URL(urlPath);
            URLConnection urlConnection = url.openConnection();
            long fileLength = urlConnection.getContentLength();
            String fileFullName = downloadPath.substring(downloadPath.lastIndexOf(File.separatorChar) + 1);
            System.out.println("file length---->" + fileLength);
            BufferedInputStream bin = new BufferedInputStream(urlConnection.getInputStream());
            //缓存文件
            String path = downloadDir + File.separatorChar + fileFullName + ".download";

            //下载缓存文件
            file = new File(path);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            // A leftover partial file from an earlier run is removed so the download starts from
            // byte zero.
            if (file.exists()) {
                file.delete();
            }
            OutputStream out = new FileOutputStream(file);
            int readLen;
            long len = 0, index = 0;
            // One progress message per percent. With a length of 1000000, step is 10000, so a
            // message goes out at 0, 10000, 20000 bytes and so on. An unknown length of -1 gives a
            // step of 0, and then every read sends a message.
            long step = fileLength / 100;
            byte[] buf = new byte[1024];
            while ((readLen = bin.read(buf)) != -1) {
                len += readLen;
                out.write(buf, 0, readLen);
                if (len >= step * index) {
                    index++;
                    mHandler.sendEmptyMessage(1);
                }
            }
            bin.close();
            out.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // a download cut short is no video
            file = null;
        } finally {
            // Returning from finally also drops any unchecked exception, so callers get either a
            // file or null and never an exception. A malformed URL fails before file is assigned
            // and also returns null.
            return file;
        }
    }


    /**
     * Measures throughput only: it reads the stream byte by byte, discards the data, and adds each
     * byte to finishByte until the stream ends or flag is cleared. Setting flag at the start
     * re-enables counting for every new thread, and the total keeps growing from its previous
     * value.
     */
    private class DownloadThread extends Thread {
        private String downloadUrl;

        DownloadThread(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void run() {
            flag = true;
            try {
                URL url = new URL(downloadUrl);
                URLConnection conn = url.openConnection();

                // getContentLength gives an int, which is -1 when the length is unknown.
                mFileSize = conn.getContentLength();
                ALog.i("文件大小：" + mFileSize / 1024 + "KB");

                InputStream iStream = conn.getInputStream();
                while (iStream.read() != -1) {
                    if (flag) {
                        finishByte++;
                    } else {
                        break;
                    }
                }
                iStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // No record is sent from here on the "HDEngine" device mode. Elsewhere the time since the
        // latest onStart is reported against the final path, which is the decrypted one for types
        // 0 and 1.
        if (!RDTools.getDeviceMode().equals("HDEngine") && path != null) {
            playEndTime = System.currentTimeMillis();
            long playTime = playEndTime - playStartTime;
            playCount(path, playTime);
        }
        // The speed test's retries end, and the shared proxy drops this screen's listener.
        mHandler.removeCallbacksAndMessages(null);
        if (cacheListener != null) {
            server.unregisterCacheListener(cacheListener);
        }
        super.onDestroy();
    }

    /**
     * Builds a VideoPlayCount from the device, city, file name, play time, SDK level, app version
     * and package, turns it into JSON, and passes it to ProInitConfig.
     */
    public void playCount(String path, long playTime) {
        VideoPlayCount videoPlayCount = new VideoPlayCount();
        videoPlayCount.deviceModel = Build.MODEL; // 终端设备
        videoPlayCount.location = App.getCity(); // 当前播放城市
        // Keeps only the text after the last slash, so ".../demo/a.mp4" is reported as "a.mp4".
        videoPlayCount.videoInfo = path.substring(path.lastIndexOf("/") + 1); // 视频信息
        videoPlayCount.playTime = playTime + ""; // 播放时间
        videoPlayCount.androidVersion = android.os.Build.VERSION.SDK_INT + "";
        videoPlayCount.appVersion = AppUtil.getLocalVersionName(this);
        videoPlayCount.packageName = getPackageName();
        videoPlayCount.peripheral = ""; // 外扩设备
        videoPlayCount.flag = ""; // 播放标记
        ALog.d("VideoPlayCount==" + videoPlayCount.toString());
        ProInitConfig.statisticsVideoPlayCount(WriteNormalJson.getInstance().getJsonDataFromJsonVideoPlayCount(videoPlayCount));
    }

    /**
     * Downloads a trial file on a worker thread. On the main thread it then renames the file to
     * its final name and opens it for the current device.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, File> {

        String downloadPath;
        String fileFullName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the download: the spinner and status text are shown,
            // and the ring stays hidden until message 3 shows it.
            progressBar.setVisibility(View.VISIBLE);
            mTextViewState.setVisibility(View.VISIBLE);
            mTextViewState.setText("正在访问视频资源，请稍候...");

            animal.setVisibility(View.GONE);
        }

        @Override
        protected File doInBackground(String... strings) {
            downloadPath = URLDecoder.decode(strings[0]);
            fileFullName = downloadPath.substring(downloadPath.lastIndexOf(File.separatorChar) + 1);
            ALog.d("fileFullName==" + fileFullName);

            //缓存目录
            File cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/obnedor/demo");
            if (!cache.exists()) {
                cache.mkdirs();
            }
            // Trimming happens before the new ".download" file is created, so a finished download
            // leaves up to three files in the folder.
            getFilesAndDelete(cache.getAbsolutePath());
            return downloadFile(strings[0], cache.getAbsolutePath());
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // On failure the screen keeps its download view and nothing plays.
            if (file == null) {
                ALog.d("download fail");
                return;
            }
            ALog.d("onPostExecute=" + file.getAbsolutePath());
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/obnedor/demo";
            final File renameFile = new File(path, fileFullName);
            // The final name only appears after a complete download, so the exists check in
            // onCreate never picks up a partial file.
            boolean isSuccess = file.renameTo(renameFile);
            if (isSuccess) {
                playCount(renameFile.getAbsolutePath(), 0);
                // The "HDEngine" device mode hands the file to the system movie player in a new
                // task and closes this screen. When the KKOpenAPI TV check passes, the file plays
                // here instead.
                if (RDTools.getDeviceMode().equals("HDEngine")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity"));
                    intent.putExtra("SourceFrom", "Local");//来源
                    intent.putExtra("MEDIA_BROWSER_USE_RT_MEDIA_PLAYER", true);
                    intent.setDataAndType(Uri.parse(renameFile.getAbsolutePath()), "video");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (KKOpenAPI.getInstance(VideoViewActivity.this).isSelnolixTV()) {
                    //康佳电视
                    playLocalVideo(renameFile.getAbsolutePath());
                }
            } else {
                ALog.d("rename fail");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
