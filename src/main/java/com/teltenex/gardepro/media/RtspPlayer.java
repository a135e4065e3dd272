/*
 * Extends VideoPlayer with live-view sizing and a drift check. resizeView stores an orientation
 * flag and requests a new measure, which onMeasure reads. seekByCache uses the player field
 * inherited from VideoPlayer and does nothing before load or after release.
 */
package com.teltenex.gardepro.media;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

/**
 * 实时画面视图（相机的 RTSP 流）：竖屏时按宽度取 16:9 的高，横屏时占满父布局；
 * seekByCache 跳过积压的缓存，让画面保持接近实时。
 */
public class RtspPlayer extends VideoPlayer {
    /**
     * 缓存超过这么多毫秒就跳到最新
     */
    private static final long MAX_CACHE_MS = 500;
    /**
     * Portrait until resizeView is first called.
     */
    private boolean landscape = false;

    public RtspPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 定时调用：播放中缓存的画面超过 MAX_CACHE_MS 时，跳过这段缓存
     */
    public void seekByCache() {
        if (player != null && player.isPlaying()) {
            long cached = player.getVideoCachedDuration();
            if (cached > MAX_CACHE_MS) {
                // Jumps forward by the whole cached amount: 800 ms cached at position 10000 seeks
                // to 10800.
                player.seekTo(player.getCurrentPosition() + cached);
            }
        }
    }

    /**
     * @param orientation Configuration.orientation；与 CameraFragment.doOrientation 一样，0 或 2 按横屏处理
     */
    public void resizeView(int orientation) {
        landscape = orientation == Configuration.ORIENTATION_UNDEFINED || orientation == Configuration.ORIENTATION_LANDSCAPE;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (landscape) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored in portrait; integer arithmetic gives 1080 * 9 / 16 = 607
            // for a width of 1080.
            setMeasuredDimension(width, width * 9 / 16);
        }
    }
}
