/*
 * Plays one gallery video from a URL passed in the launching intent and lets the user pause,
 * resume, seek, share or delete it. The VideoView prepares the stream itself; its prepared,
 * completion and error callbacks drive the loading indicator, the play/pause icon and the shared
 * playing flag. A timer thread posts a message to the main-thread handler, which moves the seek
 * bar while playing is true. Sharing and deleting go through two chained activity results: the
 * bottom menu first, then a confirm window. A confirmed delete sends an HTTP request whose success
 * returns the gallery id to the caller and finishes this screen.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.util.MyTimerTask;
import com.teltenex.gardepro.view.BottomMenuWindow;
import com.teltenex.gardepro.view.ConfirmWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

public class VideoPlayerActivity extends BaseActivity
        implements View.OnClickListener, OnHttpResponseListener {
    private static final String TAG = "VideoPlayerActivity";

    // intent请求 CODE >>>>>>>>>>
    private static final int REQUEST_TO_VIDEO_ACTION = 1;
    private static final int REQUEST_TO_GALLERY_DELETE = 2;
    // intent请求 CODE <<<<<<<<<<<

    // intent传值 KEY >>>>>>>>>>
    public static final String VIDEO_SRC = "VIDEO_SRC"; // 视频的url
    public static final String GALLERY_ID = "GALLERY_ID"; // 图库id
    public static final String GALLERY_NAME = "GALLERY_NAME"; // 图库name

    private String videoSrc; // 视频地址
    private long galleryId;
    private String galleryName;
    // intent传值 KEY <<<<<<<<<<

    // handler消息 CODE >>>
    private static final int HANDLER_TIMER_TASK = 1;
    // handler消息 CODE <<<
    private TextView topbarView;
    private VideoView videoView; // 视频播放视图
    private SeekBar sbMedia; // 视频播放进度条
    private ImageView ivPlayerControl; // 视频播放/停止/恢复播放按钮
    private MediaPlayer videoPlayer;
    /**
     * Shared by the click handler, the seek bar listener, the video callbacks and the timer
     * handler; the timer updates the seek bar only while this is true, and the control button
     * toggles on it.
     */
    private boolean playing = false; // 视频是否播放,true正在播放，false为非播放状态
    /**
     * Created in setTimer from initEvent and stopped in relaseMedia from onDestroy.
     */
    private MyTimerTask timerTask;

    /**
     * onCreate reads the id with getLongExtra and a default of 0, so a null galleryId arrives as
     * 0.
     */
    public static Intent createIntent(Context context, String videoSrc, Long galleryId, String galleryName) {
        return new Intent(context, VideoPlayerActivity.class)
                .putExtra(VIDEO_SRC, videoSrc)
                .putExtra(GALLERY_ID, galleryId)
                .putExtra(GALLERY_NAME, galleryName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        videoSrc = getIntent().getStringExtra(VIDEO_SRC);
        galleryId = getIntent().getLongExtra(GALLERY_ID, 0);
        galleryName = getIntent().getStringExtra(GALLERY_NAME);
        // The order matters: initData and initEvent use the views that initView looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        topbarView = findView(R.id.topbar_title);
        videoView = findView(R.id.vv_player);
        ivPlayerControl = findView(R.id.iv_player_control);
        sbMedia = findView(R.id.sb_media);
    }

    @Override
    public void initData() {
        if (galleryName != null) {
            topbarView.setText(galleryName);
        }
        // Preparation runs asynchronously inside VideoView; the loading indicator shown here stays
        // up until onPrepared, onCompletion or onError hides it.
        videoView.setVideoURI(Uri.parse(videoSrc));

        // 请求初始化也交给videoView来执行，开始buildMediaPlayer()也交给videoView来执行
        showLoading();
    }

    @Override
    public void initEvent() {
        ivPlayerControl.setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideLoading();
                // Keeps the prepared MediaPlayer, then always starts from position 0 and switches
                // the button to the pause icon.
                videoPlayer = mp;
                videoView.seekTo(0); // 跳转
                videoView.start(); // 开始播放
                playing = true;
                ivPlayerControl.setImageResource(R.drawable.player_pause); // 播放按钮
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the video the flag, the icon and the seek bar all return to their
                // start state, so the next tap on the button plays again.
                playing = false;
                ivPlayerControl.setImageResource(R.drawable.player_start);
                sbMedia.setProgress(0);
                hideLoading();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true below means onCompletion is not called, so the icon and flag keep
                // whatever state they had before the error.
                videoView.stopPlayback(); // 播放获取的数据错误 或 未成功获取到数据
                hideLoading();
                return true; // 当这里返回true表示开发者处理了这个错误（或可以确认为恢复了当前状态），这样就可以不执行onCompletion()这个回调
            }
        });
        //进度条（拖动的事件监听）
        sbMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            //按住视频进度条时停止播放
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playing = false;
                videoView.pause(); // 暂停播放
            }

            //松开视频进度条时视频会从当前的位置开始播放
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 获得seekBar中的进度值转换为对应的毫秒数
                int position = (int) (videoView.getDuration() * (seekBar.getProgress() * 1.0f / 100));
                videoView.seekTo(position);
                videoView.start();
                ivPlayerControl.setImageResource(R.drawable.player_pause); // 播放按钮
                playing = true;
            }
        });
        // Started once, after the listeners are set; the handler does nothing while playing is
        // false, so the timer can run before the video is prepared.
        setTimer(); // 开启定时器，定时刷新进度条
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the play icon on every resume, which matches playing being cleared in onPause.
        ivPlayerControl.setImageResource(R.drawable.player_start);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and clears the playing flag, so the first tap after a return starts playback;
        // any exception from pause() is logged and swallowed.
        pauseMedia();
        playing = false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        relaseMedia();
    }

    @Override
    public void onClick(View v) {
        // A tap that ToolUtil.avoidRepeatClick reports as a rapid repeat is dropped, so one burst
        // of taps cannot pause and resume at once.
        if (ToolUtil.avoidRepeatClick(v)) { //屏蔽快速点击造成的事件重复
            return;
        }
        if (v.getId() == R.id.iv_player_control) {// 如果是视频播放/停止/恢复播放按钮，实现对应功能
            // The button acts on the playing flag rather than on the VideoView state, so the flag
            // must be kept in step wherever playback starts or stops.
            if (playing) { // 如果正在播放
                videoView.pause(); // 暂停播放
                ivPlayerControl.setImageResource(R.drawable.player_start);
                playing = false;
                Log.d(TAG, "audio is stop");
            } else { // 如果不是播放状态
                Log.d(TAG, "video position: " + videoView.getCurrentPosition());
                videoView.start();
                ivPlayerControl.setImageResource(R.drawable.player_pause);
                playing = true;
                Log.d(TAG, "video is playing");
            }
        }
    }

    @Override
    public void onForwardClick(View v) {
        // The top bar's forward action opens the bottom menu; its choice comes back in
        // onActivityResult under REQUEST_TO_VIDEO_ACTION.
        intent = BottomMenuWindow.createIntent(context);
        toActivity(intent, REQUEST_TO_VIDEO_ACTION, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits are kept before comparing with the request codes passed to
        // toActivity.
        requestCode &= 0xffff;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_VIDEO_ACTION:
                    // The menu reports 1 for share and 2 for delete; any other value, including
                    // the default 0, does nothing.
                    int action = data.getIntExtra("BOTTOM_MENU_ACTION", 0);
                    if (action == 1) { // 分享
                        shareTo(videoSrc);
                    } else if (action == 2) { // 删除
                        String title = getString(R.string.tips_confirm_delete_title_video_g5a6r7p8r9o);
                        // The count "1" is filled into the message because only this one video is
                        // deleted.
                        String msg = String.format(getString(R.string.tips_confirm_delete_msg_video_g5a6r7p8r9o), "1");
                        intent = ConfirmWindow.createIntent(context, title, msg);
                        toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
                    }
                    break;
                case REQUEST_TO_GALLERY_DELETE:
                    // Any RESULT_OK from the confirm window starts the delete; a cancelled
                    // confirmation sends nothing.
                    delete();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, int resultCode, String resultData) {
        // CODE_GALLERY_DELETE is the request code passed in delete(), not an HTTP status;
        // responses to any other code are ignored.
        if (requestCode == HttpRequest.CODE_GALLERY_DELETE) {
            hideLoading();
            intent = new Intent();
            // The caller receives the deleted id under GALLERY_ID together with RESULT_OK.
            intent.putExtra(GALLERY_ID, galleryId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onHttpError(int requestCode, Exception error) {
        // The loading indicator is hidden and the failure toast shown for an error on any request
        // code.
        hideLoading();
        showShortToast(getString(R.string.tips_video_delete_fail_g5a6r7p8r9o));
    }

    /**
     * 通过系统分享对话框分享视频地址
     *
     * @param src
     */
    private void shareTo(String src) {
        // Sends the video address as plain text through the system chooser, with the address
        // trimmed of surrounding spaces.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tips_choose_share_to_g5a6r7p8r9o));
        intent.putExtra(Intent.EXTRA_TEXT, src.trim());
        // FLAG_ACTIVITY_NEW_TASK starts the share target in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void delete() {
        // The delete call takes a list of ids; here it always holds the single id of this video.
        List<Long> ids = new ArrayList<>();
        ids.add(galleryId);

        HttpRequest.delete(ids, "https://us.api.example/api/device/gallery",
                HttpRequest.CODE_GALLERY_DELETE, new OnHttpResponseListenerImpl(this));
        // Success or error for this request comes back through OnHttpResponseListenerImpl to
        // onHttpSuccess or onHttpError, both of which hide this loading indicator.
        showLoading();
    }

    private void pauseMedia() {
        try {
            videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void relaseMedia() {
        // The flag is cleared and the timer stopped before the player is released, so no further
        // tick reads the released VideoView.
        playing = false; // 状态改为非播放状态
        stopTimer();
        videoView.stopPlayback(); // 停止视频播放
        videoView.suspend(); // 释放videoView中的播放器
    }

    /**
     * 设置定时器
     * 定时监听视频播放进度，如果视频处于播放，更新拖动条位置
     * {@link #stopTimer()}
     */
    private void setTimer() {
        // Each run of the task happens on the timer's thread, so it only posts HANDLER_TIMER_TASK
        // and leaves the seek bar update to the handler on the main thread.
        timerTask = new MyTimerTask(200, new TimerTask() {
            @Override
            public void run() {
                // 定时器不在主线程，通过handler更新UI
                handler.sendEmptyMessage(HANDLER_TIMER_TASK);
            }
        });
        timerTask.start();
    }
    private void stopTimer() {
        timerTask.stop();
    }

    /**
     * 刷新hander，投递消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TIMER_TASK:
                    if (playing) { // 如果正在播放，更新拖动条位置
                        try { // handler定时器，需要注意videoView.getDuration()方法可能是视频没有视频时造成异常,
                            int total = videoView.getDuration();
                            int cur = videoView.getCurrentPosition();
                            // Converts the position to a percentage, e.g. cur 15000 ms of total
                            // 60000 ms gives 25.0 and sets progress 25.
                            float progress = cur * 1.0f / total * 1.0f * 100.0f;
                            sbMedia.setProgress((int) progress);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };
}
