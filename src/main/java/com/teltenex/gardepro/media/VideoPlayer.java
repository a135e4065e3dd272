/*
 * Wraps one IjkMediaPlayer at a time in a SurfaceView. The view is its own surface callback, so
 * the player's display follows the surface as it is created and destroyed. A listener set before
 * or after load ends up on the current player. Every public control checks for a player first and
 * does nothing without one; getDuration and getCurrentPosition then report 0.
 */
package com.teltenex.gardepro.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放视图：在自己的 Surface 上用 ijkplayer 播放 setPath 给出的地址，播放器的回调交给 VideoListener。
 * 每次 load 都新建播放器（先释放旧的）；未 load 或已 release 时各操作什么也不做。
 */
public class VideoPlayer extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Protected so RtspPlayer can read the cache and seek; null before load and again after
     * release.
     */
    protected IjkMediaPlayer player;
    private String path;
    private VideoListener videoListener;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
        // Reattaches to a player that already exists; a listener set before load is attached by
        // load itself.
        if (player != null) {
            setListeners();
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 异步准备 path，准备好后回调 onPrepared
     */
    public void load() throws IOException {
        // Releasing first means a second load never leaves the earlier native player alive.
        release();
        player = new IjkMediaPlayer();
        setListeners();
        // The holder is given even if its surface is not created yet; surfaceCreated sets it again
        // once it is.
        player.setDisplay(getHolder());
        // An IOException here goes to the caller with the new player already assigned but not
        // prepared.
        player.setDataSource(path);
        // Returns at once; preparation ends later with onPrepared on the listener.
        player.prepareAsync();
    }

    private void setListeners() {
        player.setOnPreparedListener(videoListener);
        player.setOnCompletionListener(videoListener);
        player.setOnErrorListener(videoListener);
        player.setOnInfoListener(videoListener);
        player.setOnBufferingUpdateListener(videoListener);
        player.setOnSeekCompleteListener(videoListener);
        player.setOnVideoSizeChangedListener(videoListener);
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field turns every later call into a no-op until the next load.
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the display so the player stops drawing to a surface that is going away.
            player.setDisplay(null);
        }
    }
}
