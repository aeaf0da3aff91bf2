/*
 * Plays a local video file in a VideoView with standard media controls. onCreate attaches a
 * MediaController, registers a prepared listener and then sets the video path, which begins
 * loading. Playback starts only once the listener fires. initDialog builds a spinner progress
 * dialog.
 */
package com.obnedor.server.websocket.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obnedor.server.R;
import com.obnedor.server.websocket.base.BaseActivity;

public class TestVideoActivity extends BaseActivity {
    private static final String TAG = "TestVideoActivity";

    String dataPath = "mnt/sda/sda1/智能硬盘.mp4";

    String url = "http://127.0.0.1:8118/mnt/sda/sda1/db9bd0c73ea18791274d6a37dfd0aceb.ts";
    private VideoView videoView;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);

        videoView = (VideoView)findViewById(R.id.videoView);
        //添加媒体控制

        videoView.setMediaController(new MediaController(this));

        // The listener is registered before setVideoPath so it is in place when preparation
        // completes. start() waits for it because the player cannot play until it is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mediaPlayer) {
                //监听视频是否准备完毕完毕
                //开始播放视频
                videoView.start();
            }

        });

        Uri uri = Uri.parse(url);

        videoView.setVideoPath(dataPath);
    }


    /**
     * setCancelable(false) stops the back key from dismissing the dialog, so it stays until code
     * dismisses it.
     */
    private void initDialog() {
        //创建ProgressDialog对象

        progressDialog = new ProgressDialog(this);
        //  设置进度条风格，风格为旋转  STYLE_SPINNER
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        //  设置ProgressDialog提示信息
        progressDialog.setMessage("正在加载");

        //  设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(false);

        //  让ProgressDialog显示
        progressDialog.show();
    }

}
