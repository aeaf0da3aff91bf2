// Stand-in for the DRM vendor's player (not rebuilt): plays the agent's URL with the platform MediaPlayer.
package com.unitend.udrm.util;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays only the url argument of UDRMAgentOTTStart, ignoring the others, with a platform
 * MediaPlayer that starts as soon as it is prepared; the play state is kept from the prepared,
 * completion and error listeners.
 */
public class LibMediaPlayer {

    private static final int OPENING = 1, PLAYING = 3, PAUSED = 4, STOPPED = 5, ENDED = 6, ERROR = 7;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private SurfaceHolder mHolder;
    private volatile int mState;
    private volatile boolean mPrepared;

    public LibMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            mp.start();
            mState = PLAYING;
        });
        mPlayer.setOnCompletionListener(mp -> mState = ENDED);
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mState = ERROR;
            return true;
        });
    }

    public void setDisplay(SurfaceHolder holder) {
        mHolder = holder;
        mPlayer.setDisplay(holder);
    }

    public void UDRMAgentOTTStart(String a, String b, String c, String d, String url, String e, int f) {
        try {
            mPlayer.reset();
            mPrepared = false;
            mPlayer.setDisplay(mHolder);
            mPlayer.setDataSource(url);
            mState = OPENING;
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException ex) {
            mState = ERROR;
        }
    }

    public void UDRMAgentOTTStop() {
        if (mPrepared) {
            mPlayer.stop();
        }
        mPrepared = false;
        mState = STOPPED;
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
            mState = PLAYING;
        }
    }

    public void pause() {
        if (mPrepared) {
            mPlayer.pause();
            mState = PAUSED;
        }
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mState == PLAYING;
    }

    public int getPlayState() {
        return mState;
    }

    public long UDRMClientOTTGetDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long UDRMClientOTTGetCurrentPlaybackTime() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }
}
