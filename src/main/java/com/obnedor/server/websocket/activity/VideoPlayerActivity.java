/*
 * Plays a DRM-protected stream full screen. On start, a background thread has the playlist proxy
 * start its agent with the intent's "path" and the authentication JSON, build a playback URL and
 * start the native player on it, which draws into the SurfaceView. A long-lived polling thread
 * reads the player's state, duration and position and posts them to a main-thread Handler, which
 * updates the seek bar and time labels, hides the loading view once playing and finishes on end.
 * User drags are debounced by a Timer into one seek message. A daemon countdown hides the
 * controller bar about five seconds after the last key press.
 */
package com.obnedor.server.websocket.activity;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.unitend.udrm.util.LibMediaPlayer;
import com.unitend.udrm.util.UDRMPlaylistProxy;
import com.unitend.udrm.util.UdrmPlayerListener;
import com.unitend.udrm.util.Util;
import com.obnedor.server.R;
import com.obnedor.server.util.ToastUtil;
import com.obnedor.server.websocket.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放类
 */
public class VideoPlayerActivity extends BaseActivity {
    public static final String TAG = "UDRM";

    /**
     * Used two ways: as the 500 ms quiet period a drag must hold before a seek is sent, and, times
     * four, as the 2000 threshold below which a seek restarts the stream from the beginning.
     */
    private static final int TIME_LIMIT = 500;
    /**
     * Also used two ways: as the margin kept before the end of the stream when seeking, and as the
     * 5000 ms window in which a second Back press closes the activity.
     */
    private static final int TIME_FLAG = 5000;

    private EditText mEditUrl;
    private Button mPlay;
    private Button mPause;
    private Button mStop;
    private Button mChooseUrl;
    private static SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;

    private SeekBar mSeekbar;

    private TextView totalTime;
    private TextView currentTime;

    private LinearLayout layout_progress;
    private RelativeLayout layout_controller;
    private ImageView img_video_play;

    private LibMediaPlayer libMediaPlayer;
    /**
     * These values go to setUdrmAgentEnv in init; initMessage can replace userName, password and
     * drmUrl from message.json.
     */
    private String userName = "aaaaa";
    private String password = "bbbbbb";
    private String macAddress = null;
    /**
     * Fallback used when getMacAddress yields an empty string.
     */
    private String macAddressDefult = "60B617FFCED4";
    private String deviceName = Build.MODEL;
    private String drmUrl = "udrm://192.168.113.10:443/udrmservice/services/UdrmSysWS.UdrmSysWSHttpSoap12Endpoint/";
    /**
     * JSON text passed unchanged to startPlayerAgent together with the intent's path.
     */
    private String authenticationInfo = "{\"nns_user_id\":\"<USER_ID>\",\"nns_device_id\":\"<DEVICE_ID>\",\"nns_video_id\":\"c0b181a45b3a8d387b838acff1042081\",\"nns_video_type\":\"1\",\"nns_version\":\"1.3.7.STB.WSYPT.STD.HMD01.Release\",\"nns_data\":\"\"}";
    /**
     * Set by the start thread from makeUrl and reused by the SEEKTO case to restart the stream;
     * null until that thread has run.
     */
    private String playUrl = null;

    private String sdPath = null;

    private UDRMPlaylistProxy UDRMplaylistProxy;

    private String path;

    /**
     * True until the first user move of a drag pauses playback; SEEKTO sets it back so the next
     * drag pauses again.
     */
    private boolean firstDragging = true;
    /**
     * Tracks whether seekbarTimer holds a pending seek that a newer move must cancel.
     */
    private boolean isSeekbarTimerAlive = false;
    /**
     * Written by the polling thread at the start of each playing stretch and read by the Handler
     * to clamp seeks; stays 0 until the player has reported a duration.
     */
    private long lengthTotal = 0;
    Timer seekbarTimer;
    /**
     * Written on the main thread and read by the polling and start threads, hence volatile.
     */
    private volatile boolean onDestroy = false;
    /**
     * Highest progress shown since the last reset, so the bar does not step backward; reset to 0
     * on each seek and after each start.
     */
    private int positionFlag = 0;
    /**
     * Written by the polling thread; the SET_PLAY_STATE case reads this field rather than the
     * message, so it sees the value current when the message is handled.
     */
    private int playState;

    /**
     * Starts at -1, which matches none of the states below, so the first poll always posts a
     * SET_PLAY_STATE message.
     */
    private int currentPlayState = -1;
    /**
     * Compared against getPlayState() results in the SET_PLAY_STATE case.
     */
    public static final int PLAY_STATE_NoTHINGSPECIAL = 0;
    public static final int PLAY_STATE_OPENING = 1;
    public static final int PLAY_STATE_BUFRRING = 2;
    public static final int PLAY_STATE_PLAYING = 3;
    public static final int PLAY_STATE_PAUSED = 4;
    public static final int PLAY_STATE_STOPPED = 5;
    public static final int PLAY_STATE_ENDED = 6;
    public static final int PLAY_STATE_ERROR = 7;

    /**
     * Message codes for the main-thread handler; they only need to differ from each other within
     * it.
     */
    private static final int SEEKBAR_SET_MAX = 6;
    private static final int SEEKBAR_SET_PROGRESS = 7;
    private static final int SEEKTO = 8;
    private static final int SET_PLAY_STATE = 9;
    private TextView textPlayState;

    /**
     * Replaced on each onStart and cleared in onDestroy; a running countdown stops once this field
     * no longer points to it.
     */
    volatile CountTimeThread countTimeThread;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen-on and full-screen flags are set before the layout, so the window opens in that
        // mode.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // Handed to startPlayerAgent in onStart; null if the launching intent lacks the extra.
        path = getIntent().getStringExtra("path");

        totalTime = (TextView) this.findViewById(R.id.tv_time);
        currentTime = (TextView) this.findViewById(R.id.tv_currentTime);
        mSeekbar = (SeekBar) findViewById(R.id.TimeSeek);
        mSeekbar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_controller = (RelativeLayout) findViewById(R.id.layout_controller_customer);
        img_video_play = (ImageView) findViewById(R.id.img_video_play);
        mSurfaceView = (SurfaceView) this.findViewById(R.id.msurface);
        mHolder = mSurfaceView.getHolder();
        mHolder.setFormat(PixelFormat.RGBX_8888);
        // Colour 0 is fully transparent, so the view's own background does not cover the video
        // drawn on the surface.
        mSurfaceView.setBackgroundColor(0);

        // The programme json files are stored in the app's files directory.
        this.sdPath = this.getFilesDir() + "";

        UDRMplaylistProxy = new UDRMPlaylistProxy(sdPath);
        libMediaPlayer = new LibMediaPlayer();
        // The player renders into the holder configured above with RGBX_8888.
        libMediaPlayer.setDisplay(mHolder);

        UDRMplaylistProxy
                .setOnUdrmAgentNotifyListener(new UdrmPlayerListener.OnUdrmNotifyListener() {

                    @Override
                    public void onUdrmNotify(int event, String message) {
                        Log.i(TAG, "event : " + event + ",message : " + message);
                    }
                });

        UDRMplaylistProxy.initUdrmAgent();

        macAddress = getMacAddress();
        Log.i(TAG, "macAddress :" + macAddress);
        // getMacAddress returns "" rather than null when no line matches, so the empty check is
        // the case that selects the fallback.
        if (macAddress == null || macAddress.equals("")) {
            macAddress = macAddressDefult;
        }
        // Initialize the udrm env .
        int state = UDRMplaylistProxy.setUdrmAgentEnv(userName, password,
                macAddress, deviceName, drmUrl);
        Log.i(TAG, "set udrm agent env ,drmUrl :" + drmUrl + ",and result =" + state);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh countdown replaces any earlier one, whose loop then ends.
        startCountTimeThread();
        // The polling thread is one object for the activity's lifetime, so it is started only when
        // not already running.
        if (!mThread.isAlive()) {
            Log.e(TAG, "mThread");
            mThread.start();
        }

        // Starting the agent, building the URL and starting playback run off the main thread.
        // onDestroy is reset before the thread and positionFlag in it, so polling and progress
        // tracking begin fresh for this start; a destroy while the thread runs is not undone.
        onDestroy = false;
        new Thread(new Runnable() {
            public void run() {
                // The URL is built from the agent just started, and the player is then started on
                // that URL.
                UDRMplaylistProxy.startPlayerAgent(path, authenticationInfo);
                playUrl = UDRMplaylistProxy.makeUrl();
                libMediaPlayer.UDRMAgentOTTStart("", "", "", "", playUrl, "", 0);
                positionFlag = 0;
                Log.i(TAG, "after ottstart :" + playUrl);
            }
        }).start();
    }

    private void startCountTimeThread () {
        // 5 seconds becomes a 5000 ms visible window.
        countTimeThread = new CountTimeThread(5);
        countTimeThread.start();
    }

    /**
     * Reached only through MyHandler on the main thread; nothing changes when the bar is already
     * hidden.
     */
    private void hide() {
        // 隐藏控制栏
        if (View.VISIBLE == layout_controller.getVisibility()) {
            layout_controller.setVisibility(View.GONE);
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "onStopTrackingTouch");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves act; the Handler's own setProgress calls arrive with fromUser false,
            // so they never trigger a seek.
            if (fromUser) {
                Log.i(TAG, "seek and fistDragging = " + firstDragging);
                if (firstDragging) {
                    libMediaPlayer.pause();
                    firstDragging = false;
                }
                Log.i(TAG, "-----progress : " + progress + ",getProgress : " + mSeekbar.getProgress() + "");
                // Example: moves at 0, 200 and 400 ms each cancel the previous timer, so only the
                // one set at 400 ms fires, at 900 ms, and seeks to wherever the bar is then.
                if (isSeekbarTimerAlive) {
                    seekbarTimer.cancel();
                    isSeekbarTimerAlive = false;
                }

                isSeekbarTimerAlive = true;
                seekbarTimer = new Timer();
                //为防止快速seek，在一定的时间内判断seek是否还在变化，如果没变表示seek结束,seekTo， 否则就mSeekbar.setProgress(progress)。
                seekbarTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message timeOutMsg = new Message();
                        timeOutMsg.what = SEEKTO;
                        // The TimerTask runs on the Timer's own thread, so the seek is handed to
                        // the main-thread handler.
                        handler.sendMessage(timeOutMsg);
                    }
                }, TIME_LIMIT);
            }
        }
    };


    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views.
     */
    private Handler  handler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEEKTO:
                    // Reset so the bar accepts the new, possibly earlier, position and so the next
                    // drag pauses again.
                    positionFlag = 0;
                    firstDragging = true;
                    int currentProgress = mSeekbar.getProgress();
                    Log.i(TAG, "current-----Progress : " + currentProgress + "   ," + ((int) lengthTotal - currentProgress));
                    // With a duration of 60000: progress 1500 is under 2000, so the stream is
                    // stopped and restarted from the top; 30000 seeks to 30000 and resumes; 58000
                    // is past 60000 − 5000, so it seeks to 55000.
                    if (currentProgress < TIME_LIMIT * 4) {
                        libMediaPlayer.UDRMAgentOTTStop();
                        libMediaPlayer.UDRMAgentOTTStart("", "", "", "", playUrl, "", 0);
                    } else if (currentProgress < (int) lengthTotal - TIME_FLAG) {
                        libMediaPlayer.seekTo(currentProgress);
                        libMediaPlayer.start();
                    } else {
                        libMediaPlayer.seekTo((int) lengthTotal - TIME_FLAG);
                        libMediaPlayer.start();
                    }
                    break;
                case SEEKBAR_SET_MAX:
                    // The bar's max comes from the message, while the label uses lengthTotal,
                    // which the polling thread set to the same value before posting.
                    int length = Integer
                            .valueOf(msg.getData().get("length").toString());
                    mSeekbar.setMax(length);
                    String lengthStr = Util.millisToString(lengthTotal);
                    totalTime.setText(lengthStr);
                    break;
                case SEEKBAR_SET_PROGRESS:
                    int progress = Integer.valueOf(msg.getData().get("progress").toString());
                    // Example: positionFlag 30000 and a report of 29000 leaves the bar at 30010,
                    // while the label below still shows the reported 29000.
                    if (progress >= positionFlag) {
                        positionFlag = progress;
                        mSeekbar.setProgress(progress);
                    } else {
                        mSeekbar.setProgress(positionFlag + 10);
                    }
                    String curretnTimeStr = Util.millisToString(progress);
                    currentTime.setText(curretnTimeStr);
                    Log.i(TAG, "currentPosition : handler ," + mSeekbar.getProgress() + "");
                    break;
                case SET_PLAY_STATE:
                    // Only two states act: PLAYING hides the loading layout, and ENDED finishes
                    // the activity, which leads to onDestroy and its teardown.
                    if (playState == VideoPlayerActivity.PLAY_STATE_NoTHINGSPECIAL) {
                    } else if (playState == VideoPlayerActivity.PLAY_STATE_OPENING) {
                    } else if (playState == VideoPlayerActivity.PLAY_STATE_BUFRRING) {
                    } else if (playState == VideoPlayerActivity.PLAY_STATE_PLAYING) {
                        layout_progress.setVisibility(View.INVISIBLE);
                    } else if (playState == VideoPlayerActivity.PLAY_STATE_PAUSED) {
                    } else if (playState == VideoPlayerActivity.PLAY_STATE_STOPPED) {
                    } else if (playState == VideoPlayerActivity.PLAY_STATE_ENDED) {
                        finish();
                    } else if (playState == VideoPlayerActivity.PLAY_STATE_ERROR) {
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Ends only when onDestroy is set; until playback first starts it runs the first loop, then
     * the second for the rest of its life.
     */
    public Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "isPlaying 1 : " + libMediaPlayer.isPlaying());
            // Phase one polls every 500 ms until playback starts or the activity is destroyed,
            // posting each state change.
            while (!onDestroy && !libMediaPlayer.isPlaying()) {
                Log.i(TAG, "mThread ,isPlaying == false");
                playState = libMediaPlayer.getPlayState();
                if (currentPlayState != playState) {
                    currentPlayState = playState;
                    Message msg = new Message();
                    msg.what = SET_PLAY_STATE;
                    handler.sendMessage(msg);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Each outer pass rereads the state, then, while playing, posts progress about once a
            // second; reSetLenth is fresh on every outer pass, so after a pause and resume the
            // duration and bar max are read again.
            while (!onDestroy) {
                boolean reSetLenth = true;
                playState = libMediaPlayer.getPlayState();
                if (currentPlayState != playState) {
                    currentPlayState = playState;
                    Message msg = new Message();
                    msg.what = SET_PLAY_STATE;
                    handler.sendMessage(msg);
                }
                while (libMediaPlayer.isPlaying()) {
                    // Queried on every inner pass, but only the first pass of a playing stretch
                    // stores it.
                    long currentTotal = libMediaPlayer.UDRMClientOTTGetDuration();
                    if (reSetLenth) {
                        reSetLenth = false;
                        lengthTotal = currentTotal;
                        Log.i(TAG, "lengthTotal : " + lengthTotal);
                        int maxProgress = (int) lengthTotal;
                        Message m = new Message();
                        Bundle b = new Bundle();
                        m.what = SEEKBAR_SET_MAX;
                        b.putInt("length", maxProgress);
                        m.setData(b);
                        handler.sendMessage(m);
                    }
                    // Progress is posted only after a positive duration is known, so the bar's max
                    // is set before any position.
                    if (lengthTotal > 0) {
                        long currentPosition = libMediaPlayer.UDRMClientOTTGetCurrentPlaybackTime();
                        Log.i(TAG, "currentPosition : " + currentPosition);

                        Message m = new Message();
                        Bundle b = new Bundle();
                        m.what = SEEKBAR_SET_PROGRESS;
                        b.putInt("progress", (int) currentPosition);
                        m.setData(b);
                        handler.sendMessage(m);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    playState = libMediaPlayer.getPlayState();
                    if (currentPlayState != playState) {
                        currentPlayState = playState;
                        Message msg = new Message();
                        msg.what = SET_PLAY_STATE;
                        handler.sendMessage(msg);
                    }
                }
                // Between playing stretches, such as while paused or buffering, the state is
                // polled once a second.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public void onDestroy() {

        Log.i(TAG, "------------onDestroy--------");
        // The agent is stopped before the player and destroyed last. The flag then ends the
        // polling thread's loops, and the cleared field ends the hide countdown.
        UDRMplaylistProxy.stopPlayerAgent();
        libMediaPlayer.UDRMAgentOTTStop();
        UDRMplaylistProxy.destroyUdrmAgent();
        onDestroy = true;
        countTimeThread = null;
        super.onDestroy();
    }

    /**
     * Returns the hardware address with colons and spaces removed, or "" when no ifconfig line
     * carries "HWaddr".
     */
    public String getMacAddress() {

        String result = "";
        String Mac = "";
        // callCmd gives the first output line containing "HWaddr", null when none does, or "" when
        // the command cannot be run.
        result = callCmd("busybox ifconfig", "HWaddr");

        if (result == null) {
            return "";
        }
        //对该行数据进行解析
        if (result.length() > 0 && result.contains("HWaddr") == true) {
            // Example: "... HWaddr 00:11:22:33:44:55 " loses its last character and everything up
            // to the marker, leaving " 00:11:22:33:44:55"; spaces and colons are then dropped,
            // giving "001122334455".
            Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            Log.i(TAG, "Mac:" + Mac + " Mac.length: " + Mac.length());
            // With one character or fewer after the marker, the whole matched line is returned
            // unchanged.
            if (Mac.length() > 1) {
                Mac = Mac.replaceAll(" ", "");
                result = "";
                String[] tmp = Mac.split(":");
                for (int i1 = 0; i1 < tmp.length; ++i1) {
                    result += tmp[i1];
                }
            }
            Log.i(TAG, result + " result.length: " + result.length());
        }
        return result;
    }

    public String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);

            // Reads standard output line by line, logging skipped lines, and stops at the first
            // line containing the filter; if none does, line ends as null and that is returned.
            while ((line = br.readLine()) != null && line.contains(filter) == false) {
                Log.i(TAG, "line: " + line);
            }

            result = line;
            Log.i(TAG, "result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key restarts the hide countdown and shows the controller bar.
        countTimeThread.reset();
        layout_controller.setVisibility(View.VISIBLE);
        // Centre toggles play and pause, and the icon then shows the action now available; the key
        // still goes on to the superclass afterward.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (libMediaPlayer.isPlaying()) {
                libMediaPlayer.pause();
                img_video_play.setImageResource(R.drawable.ic_action_playback_play);
            } else {
                libMediaPlayer.start();
                img_video_play.setImageResource(R.drawable.ic_action_playback_pause);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The first Back press shows a prompt and sets the count to 1; a Timer clears it after
            // 5000 ms, so only a second press within that window finishes. Both presses are
            // consumed.
            if (backClickTime == 1) {
                backClickTime = 0;
                finish();
                return true;
            }

            ToastUtil.showToastText("再按一下 退出应用");
            backClickTime++;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backClickTime = 0;
                }
            }, TIME_FLAG);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Either 0 or 1; written by both the main thread and the Back-press Timer's thread.
     */
    private int backClickTime;

    /**
     * Copies an asset into savePath/saveName only when that file does not exist yet, so an
     * existing copy is kept; mkdir creates only the last level of savePath.
     */
    public void copyJsonFromAsset(String ASSETNAME, String savePath,
                                  String saveName) {
        String fileName = savePath + "/" + saveName;
        File dir = new File(savePath);

        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!(new File(fileName)).exists()) {
            try {
                InputStream is = this.getResources().getAssets()
                        .open(ASSETNAME);
                FileOutputStream fos = new FileOutputStream(fileName);
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies in chunks of up to 1024 bytes until read reports no more data.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values are assigned in order, so if "password" is missing the JSONException leaves drmUrl
     * and userName already replaced and password unchanged.
     */
    private void initMessage(String sdPath) {
        String drmStr = Util.getMessage(sdPath,
                "message.json");
        Log.i(TAG, "message.json : " + drmStr);
        try {
            JSONObject jsonObj = new JSONObject(drmStr);
            drmUrl = jsonObj.getString("drmUrl");
            userName = jsonObj.getString("userName");
            password = jsonObj.getString("password");
            Log.i(TAG, "initMessage drmUrl :" + drmUrl + ",userName : " + userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one map per entry of the "data" array, each holding only its "url"; on a parse error
     * the entries read so far are returned, possibly none.
     */
    private List<HashMap<String, Object>> initPlayerMessage() {
        List<HashMap<String, Object>> mListTmp = new ArrayList<HashMap<String, Object>>();
        Log.i(TAG, "sdPath=:" + sdPath);
        String programStr = Util.getMessage(sdPath,
                "message.json");
        try {
            JSONObject jsonObj = new JSONObject(programStr);
            // The "data" value is taken as text and parsed again as an array.
            String json = jsonObj.getString("data");
            JSONArray jsonArrray = new JSONArray(json);
            for (int i1 = 0; i1 < jsonArrray.length(); i1++) {
                JSONObject jsonObject = jsonArrray.getJSONObject(i1);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("url", jsonObject.getString("url"));
                mListTmp.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mListTmp;
    }

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity weakly so queued hide messages do not keep it alive; a message that
     * arrives after it is collected is ignored.
     */
    class MyHandler extends Handler {
        private WeakReference<VideoPlayerActivity> weakRef;
        /**
         * The only message code this handler acts on.
         */
        private final int MSG_HIDE = 1;

        public MyHandler(VideoPlayerActivity activity) {
            weakRef = new WeakReference<VideoPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerActivity activity = weakRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_HIDE:
                        activity.hide();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Called from the countdown thread; the message is queued to this handler's thread, the
         * main thread, so hide runs there.
         */
        public void sendHideControllMessage() {
            obtainMessage(MSG_HIDE).sendToTarget();
        }
    }

    /**
     * Daemon thread, so it never keeps the process alive. It checks once a second, so the
     * controller hides between 5 and 6 seconds after the last reset. It then starts a new window,
     * and hide() does nothing while the controller is already gone. It ends once the activity
     * holds another countdown (a later onStart) or none (onDestroy).
     */
    private class CountTimeThread extends Thread {
        /**
         * Time of the last reset or hide, in milliseconds from System.currentTimeMillis.
         */
        private long startVisibleTime;

        private final long maxVisibleTime;

        public CountTimeThread(int second) {
            maxVisibleTime = second * 1000;
            this.setDaemon(true);
        }

        /**
         * Called from onKeyDown on the main thread to restart the visible window from now.
         */
        private synchronized void reset() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            while (countTimeThread == this) {
                // Strictly greater than, so a reset at t = 0 posts a hide at the first check after
                // t = 5000.
                if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
                    mHandler.sendHideControllMessage();
                    startVisibleTime = System.currentTimeMillis();
                }
                // An interrupted sleep is ignored; only a change of countTimeThread ends the loop.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }
}
