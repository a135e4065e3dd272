/*
 * Plays one gallery video from a source path passed in the intent, with a play/pause button and a
 * percentage seek bar, and lets the user share that path or delete the item from the cloud
 * gallery. Each onResume reloads the video through loadVideo, and the player's onPrepared callback
 * starts playback. The shared playing flag is set or cleared by clicks, seeks, completion and
 * relaseMedia. A repeating timer posts to the handler, which moves the seek bar while playing is
 * true. The top bar's forward button opens a bottom menu, then a confirm window, then an HTTP
 * delete whose success returns GALLERY_ID to the caller.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.media.VideoListener;
import com.teltenex.gardepro.media.VideoPlayer;
import com.teltenex.gardepro.util.MyTimerTask;
import com.teltenex.gardepro.view.BottomMenuWindow;
import com.teltenex.gardepro.view.ConfirmWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

public class IjkPlayerActivity extends BaseActivity implements
		View.OnClickListener, OnHttpResponseListener, VideoListener {
	private static final String TAG = "VideoPlayerActivity";
	private VideoPlayer videoPlayer;
	private TextView topbarView;
	private ImageView ivPlayerControl;
	private SpinKitView skSdpLoading;
	private SeekBar sbMedia;

	private String videoSrc;
	/**
	 * Set by onPrepared, a play click and a seek; cleared by a pause click, onCompletion and
	 * relaseMedia, but not by onPause.
	 */
	private boolean playing = false;

	public static final String VIDEO_SRC = "VIDEO_SRC";
	public static final String GALLERY_ID = "GALLERY_ID";
	public static final String GALLERY_NAME = "GALLERY_NAME";

	/**
	 * Request codes for activity results; HANDLER_TIMER_TASK shares the value 1 but travels
	 * through the handler, not onActivityResult.
	 */
	private static final int REQUEST_TO_VIDEO_ACTION = 1;
	private static final int REQUEST_TO_GALLERY_DELETE = 2;
	private long galleryId;
	private String galleryName;

	private MyTimerTask timerTask;
	private static final int HANDLER_TIMER_TASK = 1;
	/**
	 * Timer callbacks post here so the seek bar is touched only on the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_TIMER_TASK:
					if (playing) {
						try {
							long duration = videoPlayer.getDuration();
							long current = videoPlayer.getCurrentPosition();
							// Converts position to a 0–100 percentage: current 30000, duration
							// 120000 gives 0.25 * 100 = 25; player exceptions are swallowed so a
							// tick is simply skipped.
							int progress = (int) ((current * 1.0f / duration * 1.0f) * 100);
							sbMedia.setProgress(progress);
						} catch (Exception e) {
						}
					}
					break;
			}
		}
	};

	public static Intent createIntent(Context context, String videoSrc,
									  Long galleryId, String galleryName) {
		return new Intent(context, IjkPlayerActivity.class)
				.putExtra(VIDEO_SRC, videoSrc)
				.putExtra(GALLERY_ID, galleryId)
				.putExtra(GALLERY_NAME, galleryName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ijk_player_activity);

		videoSrc = getIntent().getStringExtra(VIDEO_SRC);
		// An absent id reads as 0.
		galleryId = getIntent().getLongExtra(GALLERY_ID, 0);
		galleryName = getIntent().getStringExtra(GALLERY_NAME);

		// initView must run first because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();

	}

	// 生命周期与状态回调<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void onResume() {
		super.onResume();

		// Shows the start icon until onPrepared switches it to pause.
		ivPlayerControl.setImageResource(R.drawable.player_start);

		// Runs on every resume, so returning from the menu, confirm window or share target reloads
		// the video from videoSrc.
		loadVideo();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Pauses the player but leaves playing unchanged.
		pauseMedia();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Stops the progress timer and releases the player; no other method restarts them
		// afterwards.
		relaseMedia();

	}

	@Override
	public void onClick(View v) {
		// A repeated click is ignored.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
			case R.id.iv_player_control: {
				if (playing) {
					videoPlayer.pause();
					ivPlayerControl.setImageResource(R.drawable.player_start);
					playing = false;
					Log.d(TAG, "audio is stop");
				} else {
					Log.d(TAG, "video position: "
							+ videoPlayer.getCurrentPosition());
					videoPlayer.start();
					ivPlayerControl.setImageResource(R.drawable.player_pause);
					playing = true;
					Log.d(TAG, "video is playing");
				}
			}
			break;
			default:
		}
	}

	@Override
	public void onForwardClick(View v) {
		intent = BottomMenuWindow.createIntent(context);
		toActivity(intent, REQUEST_TO_VIDEO_ACTION, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		requestCode &= 0xFFFF; // 只保留低16位
		if (resultCode != RESULT_OK) { // 选择取消
			return;
		}
		switch (requestCode) {
			case REQUEST_TO_VIDEO_ACTION: {
				// 1: share, 2: delete
				int function = data.getIntExtra("BOTTOM_MENU_ACTION", 0);
				if (function == 1) {
					shareTo(videoSrc);
				} else if (function == 2) {
					String title = getString(R.string.tips_confirm_delete_title_video_g5a6r7p8r9o);
					// The confirmation text is formatted with a count of one item.
					String message = String.format(getString(R.string.tips_confirm_delete_msg_video_g5a6r7p8r9o), "1");
					intent = ConfirmWindow.createIntent(context, title, message);
					toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
				}
			}
			break;
			case REQUEST_TO_GALLERY_DELETE:
				// Reached only when the user confirmed the delete.
				delete();
				break;
			default:
				break;
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, int resultCode, String resultData) {
		// CODE_GALLERY_DELETE is the request code that delete() passes in, not an HTTP status.
		switch (requestCode) {
			case HttpRequest.CODE_GALLERY_DELETE:// 删除成功
				hideLoading();
				intent = new Intent();
				// Hands the deleted id back so the calling list can drop the item.
				intent.putExtra(GALLERY_ID, galleryId);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	@Override
	public void onHttpError(int requestCode, Exception e) {
		// delete() makes this activity's only HTTP request, so any error is reported as a failed
		// delete.
		hideLoading();
		showShortToast(getString(R.string.tips_video_delete_fail_g5a6r7p8r9o));
	}

	// 初始化<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void initView() {

		topbarView = findView(R.id.topbar_title);
		videoPlayer = findView(R.id.video);
		skSdpLoading = findView(R.id.sk_sdp_loading);
		ivPlayerControl = findView(R.id.iv_player_control);
		sbMedia = findView(R.id.sb_media);
	}

	@Override
	public void initData() {
		if (galleryName != null) {
			topbarView.setText(galleryName);
		}
	}

	@Override
	public void initEvent() {
		// Registered in onCreate, before the first onResume calls loadVideo, so onPrepared is
		// delivered.
		videoPlayer.setVideoListener(this);

		ivPlayerControl.setOnClickListener(this);

		sbMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				long duration = videoPlayer.getDuration();
				int progress = seekBar.getProgress();
				// Maps the 0–100 bar back to a position: duration 120000, progress 25 gives 30000;
				// onSeekComplete then restarts playback.
				long position = (long) (duration * (progress * 1.0f / 100.0F));
				videoPlayer.seekTo(position);
				// The icon and flag switch to playing before the seek finishes.
				ivPlayerControl.setImageResource(R.drawable.player_pause);
				playing = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}
		});

		// Started once per activity instance; relaseMedia in onDestroy stops it.
		setTimer();
	}

	// 逻辑使用方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		skSdpLoading.setVisibility(View.GONE);
		playing = false;
		ivPlayerControl.setImageResource(R.drawable.player_start);
		// Resets the bar so the next play starts the display from zero.
		sbMedia.setProgress(0);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Removes the loading spinner on failure; the error itself is left to the player's default
		// handling by returning false.
		skSdpLoading.setVisibility(View.GONE);
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// Plays automatically as soon as preparation finishes.
		mp.start();
		skSdpLoading.setVisibility(View.GONE);
		playing = true;
		ivPlayerControl.setImageResource(R.drawable.player_pause);
	}

	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		// Resumes playback after any seek, including one started while paused.
		mp.start();
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
								   int sar_num, int sar_den) {
	}

	private void pauseMedia() {
		try {
			// Exceptions from the player are caught and printed, so onPause never fails here.
			videoPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void relaseMedia() {
		playing = false;
		stopTimer();
		if (videoPlayer != null) {
			// Stops only a player that is still playing, then releases it in either case.
			if (videoPlayer.isPlaying()) {
				videoPlayer.stop();
			}
			videoPlayer.release();
		}
	}

	private void setTimer() {
		// The task sends one progress tick per period of 200.
		timerTask = new MyTimerTask(200, new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(HANDLER_TIMER_TASK);
			}
		});
		timerTask.start();
	}

	private void stopTimer() {
		timerTask.stop();
	}

	private void loadVideo() {
		// The spinner stays visible until onPrepared, onError or onCompletion hides it.
		skSdpLoading.setVisibility(View.VISIBLE);
		videoPlayer.setPath(videoSrc);
		try {
			// A load failure is only logged; the screen keeps showing the spinner.
			videoPlayer.load();
		} catch (IOException e) {
			Log.e(TAG, "播放失败");
			e.printStackTrace();
		}
	}

	/**
	 * Shares the video path itself as plain text, not the file contents.
	 */
	private void shareTo(String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tips_choose_share_to_g5a6r7p8r9o));
		intent.putExtra(Intent.EXTRA_TEXT, filePath.trim());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void delete() {
		List<Long> idList = new ArrayList<>();
		idList.add(galleryId);
		// Sends a one-element id list; OnHttpResponseListenerImpl wraps this activity, which
		// receives the result in onHttpSuccess or onHttpError.
		HttpRequest.delete(idList, "https://us.api.device-cloud.example/api/device/gallery", HttpRequest.CODE_GALLERY_DELETE, new OnHttpResponseListenerImpl(this));
		// The spinner is hidden again by either HTTP callback.
		showLoading();
	}
}
