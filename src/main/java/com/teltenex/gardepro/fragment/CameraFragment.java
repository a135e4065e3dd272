package com.teltenex.gardepro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.media.RtspPlayer;
import com.teltenex.gardepro.media.VideoListener;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.InfraredVo;
import com.teltenex.gardepro.util.MyTimerTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ScreenUtil;
import zuo.biao.library.util.ToolUtil;

/**主界面相机界面
 */
public class CameraFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, VideoListener, OnHttpResponseListener {
	private static final String TAG = "CameraFragment";

	/**
	 * Plain factory with no arguments, so every instance starts in photo mode (mode 2) with no
	 * stream loaded.
	 */
	public static CameraFragment createInstance() {
		return new CameraFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.camera_fragment);
		// Views must be looked up first, because initData and initEvent use the player, the
		// spinner and the connect panel.
		initView();
		initData();
		initEvent();
		loadRTSP();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tears down the player and the 100 ms loop first and then reloads, so each resume starts
		// a fresh stream with a single polling loop.
		relaseMedia();
		loadRTSP();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the stream and the feed loop and cancels any pending photo-result timer, so
		// neither keeps posting work to this fragment.
		relaseMedia();
		stopTimer();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because the subscription is held only between onStart and onStop, DEVICE_SWITCH events
		// reach deviceSwitch only while the fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private ImageView ivMode;//模式
	private ImageView ivStart;//开始
	private TextView tvRetry;//重试
	private TextView tvInfrared;//红外状态显示
	private SpinKitView skSdpLoading,skShooting;
	private RtspPlayer videoPlayer;//视频播放
	private Button btnConnect;//连接设备按钮
	private LinearLayout llNotDeviceWifi;//连接的网络不是采集器Ap
	private Chronometer chronometerRecoder;//录像计时
	/**
	 * These containers hold the recording indicator, the photo-in-progress overlay, and the start,
	 * mode and retry buttons; doOrientation repositions the last three.
	 */
	private LinearLayout llRecording,llShootingAnimation,llRecordStart,llRecordMode,llRetry;//录像/采集中按钮
	private RelativeLayout rlSettings;//采集设置按钮
	private LinearLayout llInfrared;//红外按钮
	private RadioGroup rgInfrared;//红外功率
	private RadioButton rbInfraredOff,rbInfraredH,rbInfraredM,rbInfraredL;
	/**
	 * The round background behind the infrared control. Its width is animated from 40 to 130 when
	 * the power selector opens, and back when it closes.
	 */
	private View vRoundInfrared;//红外矩形
	@Override
	public void initView() {
		ivMode = findView(R.id.iv_mode);
		ivStart = findView(R.id.iv_start);
		tvRetry = findView(R.id.tv_retry);
		tvInfrared = findView(R.id.tv_infrared);
		skSdpLoading = findView(R.id.sk_sdp_loading);
		skShooting = findView(R.id.sk_shooting);

		videoPlayer = findView(R.id.video);
		btnConnect = findView(R.id.btn_connect);
		llNotDeviceWifi = findView(R.id.ll_not_device_wifi);
		// Sizes the connect panel to 16:9 of the screen width; doOrientation resizes it again
		// whenever the orientation changes.
		ToolUtil.setWidthHeightWithRatio(llNotDeviceWifi,ScreenUtil.getScreenWidth(context),16,9);
		chronometerRecoder = findView(R.id.chronometer_record);
		llRecording = findView(R.id.ll_recording);
		llShootingAnimation = findView(R.id.ll_shooting_animation);
		llRecordStart = findView(R.id.ll_record_start);
		llRecordMode = findView(R.id.ll_record_mode);
		llRetry = findView(R.id.ll_retry);
		rlSettings = findView(R.id.ll_settings);
		llInfrared = findView(R.id.ll_infrared);

		rgInfrared = findView(R.id.rg_infrared);
		rbInfraredOff = findView(R.id.rb_infrared_off);
		rbInfraredH = findView(R.id.rb_infrared_h);
		rbInfraredM = findView(R.id.rb_infrared_m);
		rbInfraredL = findView(R.id.rb_infrared_l);
		vRoundInfrared = findView(R.id.v_round_infrared);
	}

	@Override
	public void initData() {
		// Only starts the stream here; the infrared state is fetched inside loadRTSP.
		loadRTSP();
	}

	/**方向调整样式
	 * @param orientation 方向值，为0或2时按钮竖排在右侧，其余时横排在底部
	 */
	public void doOrientation(int orientation) {
		videoPlayer.resizeView(orientation);
		// w drives the 16:9 sizing of the connect panel at the end of the method; the landscape
		// branch replaces it with the screen height.
		int w = ScreenUtil.getScreenWidth(context);
		if (orientation == Configuration.ORIENTATION_UNDEFINED || orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = ScreenUtil.getScreenHeight(context);

			//录像/采集按钮
			LayoutParams LPRecordStart = (LayoutParams) llRecordStart.getLayoutParams();
			//相对父布局位置
			LPRecordStart.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The same LayoutParams objects persist between calls, so each branch adds its own
			// rules and also removes the other branch's rules. Without the removals, switching
			// back would leave ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM set together.
			LPRecordStart.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPRecordStart.addRule(RelativeLayout.CENTER_VERTICAL);
			LPRecordStart.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			LPRecordStart.setMargins(0,0,50,0);//调整位置

			//模式按钮
			LayoutParams LPRecordMode = (LayoutParams) llRecordMode.getLayoutParams();
			//相对采集按钮位置
			LPRecordMode.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LPRecordMode.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPRecordMode.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.ll_record_start);
			LPRecordMode.removeRule(RelativeLayout.ALIGN_LEFT);
			// Negative margins push a control past the edge of the view it is aligned to, so it
			// sits beside the start button rather than on top of it.
			LPRecordMode.setMargins(0,0,10,-220);//调整位置
			// A -90 rotation turns the mode control to follow the vertical column on the right;
			// the portrait branch sets the rotation back to 0.
			llRecordMode.setRotation(-90);

			//重试按钮
			LayoutParams LPRetry = (LayoutParams) llRetry.getLayoutParams();
			//相对采集按钮位置
			LPRetry.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LPRetry.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPRetry.addRule(RelativeLayout.ALIGN_TOP,R.id.ll_record_start);
			LPRetry.removeRule(RelativeLayout.ALIGN_RIGHT);
			LPRetry.setMargins(0,-200,10,0);//调整位置
			//采集设置按钮
			LayoutParams LPSettings = (LayoutParams) rlSettings.getLayoutParams();
			LPSettings.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LPSettings.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPSettings.addRule(RelativeLayout.ALIGN_TOP,R.id.ll_record_start);
			LPSettings.removeRule(RelativeLayout.ALIGN_RIGHT);
			// These margins go through dip2px and so scale with screen density, unlike the raw
			// pixel margins used for the other buttons.
			LPSettings.setMargins(0,-ToolUtil.dip2px(context,100),-ToolUtil.dip2px(context,20),0);//调整位置
			rlSettings.setRotation(-90);
		} else {
			//录像/采集按钮
			LayoutParams LPRecordStart = (LayoutParams) llRecordStart.getLayoutParams();
			//相对父布局位置
			LPRecordStart.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPRecordStart.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LPRecordStart.addRule(RelativeLayout.CENTER_HORIZONTAL);
			LPRecordStart.removeRule(RelativeLayout.CENTER_VERTICAL);
			LPRecordStart.setMargins(0,0,0,90);
			//模式按钮
			LayoutParams LPRecordMode = (LayoutParams) llRecordMode.getLayoutParams();
			//相对采集按钮位置
			LPRecordMode.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPRecordMode.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LPRecordMode.addRule(RelativeLayout.ALIGN_LEFT,R.id.ll_record_start);
			LPRecordMode.removeRule(RelativeLayout.ALIGN_BOTTOM);
			LPRecordMode.setMargins(-280,0,10,120);//调整位置
			llRecordMode.setRotation(0);
			//重试按钮
			LayoutParams LPRetry = (LayoutParams) llRetry.getLayoutParams();
			//相对采集按钮位置
			LPRetry.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPRetry.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LPRetry.addRule(RelativeLayout.ALIGN_RIGHT,R.id.ll_record_start);
			LPRetry.removeRule(RelativeLayout.ALIGN_TOP);
			LPRetry.setMargins(0,0,-220,90);
			//采集设置按钮
			LayoutParams LPSettings = (LayoutParams) rlSettings.getLayoutParams();
			LPSettings.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LPSettings.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LPSettings.addRule(RelativeLayout.ALIGN_RIGHT,R.id.ll_record_start);
			LPSettings.removeRule(RelativeLayout.ALIGN_TOP);
			LPSettings.setMargins(0,0,-ToolUtil.dip2px(context,140),ToolUtil.dip2px(context,39));
			rlSettings.setRotation(0);
		}
		ToolUtil.setWidthHeightWithRatio(llNotDeviceWifi,w,16,9);
	}

	@Override
	public void initEvent() {
		// Every clickable control routes to onClick. The player reports prepare, error and
		// completion events to this fragment's VideoListener methods.
		ivMode.setOnClickListener(this);
		ivStart.setOnClickListener(this);
		tvRetry.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		videoPlayer.setVideoListener(this);

		llInfrared.setOnClickListener(this);
		rbInfraredOff.setOnClickListener(this);
		rbInfraredH.setOnClickListener(this);
		rbInfraredM.setOnClickListener(this);
		rbInfraredL.setOnClickListener(this);
	}

	/**{@link HttpRequest#post(Map, String, int, OnHttpResponseListener)}的回调
	 * @param requestCode 请求码
	 * @param resultJson 返回的json
	 * @param e 请求异常
	 */
	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		// If the request or parsing fails, code keeps -1, which no branch takes as done, and
		// dataJson stays null. Only the 2022 branch guards on dataJson.
		JSONObject sonObject = null;
		int code = -1;
		String dataJson = null;
		try {
			sonObject = new JSONObject(resultJson);
			code = sonObject.getInt("code");
			dataJson = sonObject.getString("data");
		} catch (Exception e1) {
			Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
			Log.e(TAG,resultJson);
		}
		// 2011 answers cmdTakePhoto and 2008 answers cmdStartRecord, and both use the same codes.
		// Codes 1 to 4 each show a different blocking message and leave mode unchanged; only 0
		// moves on to the next state.
		if (requestCode == 2011) {
			if (code==1){
				showShortToast(R.string.tips_no_sd_card_g5a6r7p8r9o);
			}else if (code==2){
				showShortToast(R.string.tips_recording_no_operate_g5a6r7p8r9o);
			}else if (code==3){//正在拍照无法执行其他操作
				showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
			}else if (code==4){
				showShortToast(R.string.tips_formatting_no_operate_g5a6r7p8r9o);
			}else if (code==0){//已经开始采集静态图片
				stateStartPhoto();
			}
		}else if (requestCode == 2012){
			// 2012 is the polled photo result. A 0 ends the wait as a success, 1 lets the timer
			// keep polling, and any other code, including the -1 of a failed request, ends the
			// wait as an error.
			if (code==0){//采集静态图片成功
				takePhotoSuccess();
			}else if (code==1){//还在采集
			}else {//采集失败
				takePhotoError();
			}
		}else if (requestCode == 2008) {
			if (code==1){
				showShortToast(R.string.tips_no_sd_card_g5a6r7p8r9o);
			}else if (code==2){
				showShortToast(R.string.tips_recording_no_operate_g5a6r7p8r9o);
			}else if (code==3){//正在拍照无法执行其他操作
				showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
			}else if (code==4){
				showShortToast(R.string.tips_formatting_no_operate_g5a6r7p8r9o);
			}else if (code==0){//已经开始录制动态视频
				stateStartRecord();
			}
		}else if (requestCode == 2009) {
			// If the stop fails, mode stays 1, so the next start-button press sends the stop
			// command again.
			if (code==0){
				stateStopRecord();
			}
		}else if (requestCode == 2022) {
			// Handles getInfraredStatus replies. The thresholds map the power back to a selector
			// button: setInfraredPower sends 1024, 512, 256 or 0. For example, 512 is not above
			// 512 but is above 256, so it reads back as medium; 256 reads as low, and 0 or null
			// reads as off.
			if (code==0 && dataJson!=null){
				InfraredVo infraredVo = JSON.parseObject(dataJson, InfraredVo.class);
				if (infraredVo.getIrStatus().equals("ir")) {
					rlSettings.setVisibility(View.GONE);
				}else {
					rlSettings.setVisibility(View.GONE);
				}
				String irpText="";
				if (infraredVo.getIrPower()==null){
					irpText="" +context.getApplicationContext().getResources().getString(R.string.value_off_g5a6r7p8r9o);
					rgInfrared.check(R.id.rb_infrared_off);
				}else if (infraredVo.getIrPower()>512){//大于中功率，显示高功率
					irpText="" + context.getApplicationContext().getResources().getString(R.string.value_high_g5a6r7p8r9o);
					rgInfrared.check(R.id.rb_infrared_h);
				}else if (infraredVo.getIrPower()>256){//大于小功率，显示中功率
					irpText="" + context.getApplicationContext().getResources().getString(R.string.value_medium_g5a6r7p8r9o);
					rgInfrared.check(R.id.rb_infrared_m);
				}else if (infraredVo.getIrPower()>0){
					irpText="" + context.getApplicationContext().getResources().getString(R.string.value_low_g5a6r7p8r9o);
					rgInfrared.check(R.id.rb_infrared_l);
				}else {//小于等于0，显示关闭
					irpText="" + context.getApplicationContext().getResources().getString(R.string.value_off_g5a6r7p8r9o);
					rgInfrared.check(R.id.rb_infrared_off);
				}
				tvInfrared.setText(irpText);
			}
		} else if (requestCode == 2023) {
			// 2023 answers setInfraredPower. Whatever its code, the status is read again, so the
			// label and the checked button follow the value the device reports.
			getInfraredStatus();
		}
	}

	@Override
	public void onClick(View v) {
		// The fade and slide animations are shared by the infrared cases below: the slides move
		// the power selector in and out, and the fades swap in the collapsed button.
		Animation LAnimationIn = AnimationUtils.loadAnimation(context,R.anim.left_push_in);
		Animation LAnimationOut = AnimationUtils.loadAnimation(context,R.anim.left_push_out);
		Animation AAnimationIn = AnimationUtils.loadAnimation(context,R.anim.fade_in);
		Animation AAnimationOut = AnimationUtils.loadAnimation(context,R.anim.fade_out);
		switch (v.getId()) {
			case R.id.iv_mode://切换模式
				// Mode toggles between 0 and 2 only while idle. During recording (1) or while a
				// photo is pending (3), the switch is refused with a toast.
				if (mode == 1){
					showShortToast(R.string.tips_recording_no_operate_g5a6r7p8r9o);
				}else if (mode == 3){
					showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
				}else {
					if (mode == 2) {
						ivMode.setImageResource(R.drawable.camera_video);//录像
						ivStart.setImageResource(R.drawable.camera_record);//开始录像
						mode = 0;
					} else if (mode == 0) {
						ivMode.setImageResource(R.drawable.camera_photo);//相机
						ivStart.setImageResource(R.drawable.camera_shooting);//拍照
						mode = 2;
					}
				}
				break;
			case R.id.iv_start://开始
				// The start button's action depends only on mode: 0 sends start-record, 1 sends
				// stop, 2 sends take-photo and 3 is refused. Mode changes only in the response
				// handlers, so a second press before the reply arrives sends the same command
				// again.
				if (mode==0){//录像开始
					if (mode == 3){
						showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
						return;
					}
					cmdStartRecord();//这里是动态视频-开始录制
				}else if (mode==1){//录像停止
					ivStart.setImageResource(R.drawable.camera_record);//开始录像
					cmdStopRecord();//这里是动态视频-停止录制
				}else if (mode==2){//拍照开始
					if (mode == 1){
						showShortToast(R.string.tips_recording_no_operate_g5a6r7p8r9o);
						return;
					}else if (mode == 3){
						showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
						return;
					}
					cmdTakePhoto();
				}else if (mode==3){//拍照中，没有停止的
					showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
				}
				break;
			case R.id.tv_retry:
				// Retry simply reruns loadRTSP, which checks the network and the device again
				// before loading.
				loadRTSP();
				break;
			case R.id.btn_connect:
				// Posts to subscribers of the DEVICE_MANAGE tag; this fragment does not use the
				// payload.
				EventBus.getDefault().post("","DEVICE_MANAGE");
				break;
			case R.id.ll_infrared:
				// Opens the power selector and schedules infraredRunable to collapse it after 5000
				// ms. Removing any pending callback first restarts that countdown on each open.
				rgInfrared.setVisibility(View.VISIBLE);
				llInfrared.setVisibility(View.GONE);
				ToolUtil.animationWidth(vRoundInfrared,40,130);
				rgInfrared.startAnimation(LAnimationIn);
				llInfrared.startAnimation(AAnimationOut);
				infraredSelectOn = true;
				infraredHandler.removeCallbacks(infraredRunable);
				infraredHandler.postDelayed(infraredRunable,5000);
				break;
			case R.id.rb_infrared_h:
				// Each power button sends a fixed level, collapses the selector and cancels the
				// auto-hide. check() shows the choice at once, and the next status poll then
				// confirms or overrides it.
				rgInfrared.check(R.id.rb_infrared_h);
				setInfraredPower(1024);
				rgInfrared.setVisibility(View.GONE);
				llInfrared.setVisibility(View.VISIBLE);
				ToolUtil.animationWidth(vRoundInfrared,130,40);
				rgInfrared.startAnimation(LAnimationOut);
				llInfrared.startAnimation(AAnimationIn);
				infraredSelectOn = false;
				infraredHandler.removeCallbacks(infraredRunable);
				break;
			case R.id.rb_infrared_m:
				rgInfrared.check(R.id.rb_infrared_m);
				setInfraredPower(512);
				rgInfrared.setVisibility(View.GONE);
				llInfrared.setVisibility(View.VISIBLE);
				ToolUtil.animationWidth(vRoundInfrared,130,40);
				rgInfrared.startAnimation(LAnimationOut);
				llInfrared.startAnimation(AAnimationIn);
				infraredSelectOn = false;
				infraredHandler.removeCallbacks(infraredRunable);
				break;
			case R.id.rb_infrared_l:
				rgInfrared.check(R.id.rb_infrared_l);
				setInfraredPower(256);
				rgInfrared.setVisibility(View.GONE);
				llInfrared.setVisibility(View.VISIBLE);
				ToolUtil.animationWidth(vRoundInfrared,130,40);
				rgInfrared.startAnimation(LAnimationOut);
				llInfrared.startAnimation(AAnimationIn);
				infraredSelectOn = false;
				infraredHandler.removeCallbacks(infraredRunable);
				break;
			case R.id.rb_infrared_off:
				rgInfrared.check(R.id.rb_infrared_off);
				setInfraredPower(0);
				rgInfrared.setVisibility(View.GONE);
				llInfrared.setVisibility(View.VISIBLE);
				ToolUtil.animationWidth(vRoundInfrared,130,40);
				rgInfrared.startAnimation(LAnimationOut);
				llInfrared.startAnimation(AAnimationIn);
				infraredSelectOn = false;
				infraredHandler.removeCallbacks(infraredRunable);
				break;
			default:
		}
	}

	/**设备切换
	 * @param data
	 */
	@Subscriber(tag = "DEVICE_SWITCH")
	public void deviceSwitch(Long data) {
		// While hidden, the player is only released; loadRTSP would return early anyway while the
		// fragment is not visible.
		if (isVisible()) {
			relaseMedia();
			loadRTSP();
		}else {
			relaseMedia();
		}
	}

	/**
	 * Stops the player only if it is playing, then resets and releases it. Also cancels the 100 ms
	 * loop, so seekByCache is no longer called on the released player.
	 */
	private void relaseMedia() {
		if (videoPlayer!=null){
			if (videoPlayer.isPlaying()) {
				videoPlayer.stop();
			}
			videoPlayer.reset();
			videoPlayer.release();
		}
		runHandler.removeCallbacks(runnable);
	}

	/**加载播放连接*/
	private void loadRTSP(){
		// The checks run in order: visibility, then the phone's IP must contain 192.168.8, then
		// the connected device must match the selected one. If either network check fails, the
		// spinner is hidden and the connect panel is shown instead.
		if (!isVisible()) {//不可见时不加载
			return;
		}
		if (!ToolUtil.getIP(context).contains("192.168.8")){
			skSdpLoading.setVisibility(View.GONE);
			llNotDeviceWifi.setVisibility(View.VISIBLE);
			return;
		}
		//添加判断当前播放设备是否与连接设备相同
		if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),DataManager.getInstance().getCurrentDevice())){
			skSdpLoading.setVisibility(View.GONE);
			llNotDeviceWifi.setVisibility(View.VISIBLE);
			return;
		}
		skSdpLoading.setVisibility(View.VISIBLE);
		// INVISIBLE, unlike GONE, keeps the panel's 16:9 space in the layout while the video
		// loads.
		llNotDeviceWifi.setVisibility(View.INVISIBLE);
		if (videoPlayer==null)return;
		videoPlayer.setPath("rtsp://192.168.8.1/live.sdp");
		try {
			// A load IOException is only logged; the infrared fetch and the feed loop still start
			// after it.
			videoPlayer.load();
		} catch (IOException e) {
			Log.e(TAG,"播放失败");
			e.printStackTrace();
		}
		getInfraredStatus();
		reloadRSTP();
	}

	/**100毫秒后执行定时回调*/
	private void reloadRSTP(){
		// Removing before posting keeps at most one pending runnable, so calling loadRTSP again
		// never doubles the loop.
		runHandler.removeCallbacks(runnable);
		runHandler.postDelayed(runnable,100);
	}

	/**
	 * runHandler and infraredHandler both post to the main looper, so their runnables can touch
	 * views directly.
	 */
	Handler runHandler = new Handler(Looper.getMainLooper());

	/**
	 * True while the power selector is open. infraredRunable checks it, so an auto-hide that fires
	 * after a manual choice does nothing.
	 */
	private boolean infraredSelectOn = false;//红外按钮已经按下
	Handler infraredHandler = new Handler(Looper.getMainLooper());
	/**
	 * 红外五秒未点击 隐藏
	 */
	Runnable infraredRunable = new Runnable() {
		@Override
		public void run() {
			if (infraredSelectOn) {
				Animation LAnimationOut = AnimationUtils.loadAnimation(context,R.anim.left_push_out);
				Animation AAnimationIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				rgInfrared.setVisibility(View.GONE);
				llInfrared.setVisibility(View.VISIBLE);
				ToolUtil.animationWidth(vRoundInfrared, 130, 40);
				rgInfrared.startAnimation(LAnimationOut);
				llInfrared.startAnimation(AAnimationIn);
				infraredSelectOn = false;
			}
		}
	};
	/** 定时回调*/
	int irnum=0;
	Runnable runnable =new Runnable() {
		@Override
		public void run() {
			// Each run reschedules itself through reloadRSTP and repeats every 100 ms until
			// relaseMedia removes it. irnum counts runs and resets at 30, about 3 s, after
			// re-reading infrared status. Because irnum stays between 0 and 29, the %50 log fires
			// only when irnum is 0.
			if (irnum%50==0)Log.i(TAG,"prepareAsync>>>>>>");
			videoPlayer.seekByCache();
			irnum++;
			if(irnum>=30) {//每3秒获取一次红外状态
				getInfraredStatus();
				irnum = 0;
			}
			reloadRSTP();
		}
	};

	/** 拍照结果定时器*/
	MyTimerTask myTimerTask;

	/**
	 * handler has no explicit Looper, so it uses the looper of the thread that creates the
	 * fragment. The timer thread sends HANDLER_TAKE_PHOTO_RESULT here, so cmdTakePhotoResult runs
	 * on that thread.
	 */
	private static final int HANDLER_TAKE_PHOTO_RESULT = 1;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_TAKE_PHOTO_RESULT) {
				cmdTakePhotoResult();
			}
		}
	};

	/**
	 * Counts the photo-result polls since startTimer; it is reset there and compared with 10 for
	 * the timeout.
	 */
	int num = 0;

	@Override
	public void onCompletion(IMediaPlayer mp) {
		skSdpLoading.setVisibility(View.GONE);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		skSdpLoading.setVisibility(View.GONE);
		// Returning false reports the error as not handled by this listener.
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// Playback starts as soon as the stream is prepared. The loading spinner is hidden on
		// prepare, error and completion alike.
		mp.start();
		skSdpLoading.setVisibility(View.GONE);
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

	}

	private int mode = 2; //当前录制模式 0:录像待机 1:录制中 2:拍照初始状态 3:拍照结果等待中

	/**
	 * Lets other code read the state machine without being able to change it.
	 */
	public int getMode() {
		return mode;
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {

	}

	/**采集 拍照
	 */
	private void cmdTakePhoto() {
		// Each device command is a POST with no body to port 8080 on the device. The request code
		// passed here selects the matching branch in onHttpResponse.
		HttpRequest.post(null, "http://192.168.8.1:8080/media/pic/take", 2011, this);
	}

	/**采集拍照结果
	 */
	private void cmdTakePhotoResult(){
		HttpRequest.post(null, "http://192.168.8.1:8080/media/pic/result", 2012, this);
	}

	/**采集 视频录像 开始录制
	 */
	private void cmdStartRecord() {
		HttpRequest.post(null, "http://192.168.8.1:8080/media/video/start", 2008, this);
	}

	/**采集 视频录像 停止录制
	 */
	private void cmdStopRecord(){
		HttpRequest.post(null, "http://192.168.8.1:8080/media/video/stop", 2009, this);
	}

	/**采集 拍照 中状态显示等待圆圈
	 */
	private void stateStartPhoto(){
		// Entering 3 locks the mode and start buttons until takePhotoSuccess or takePhotoError
		// sets mode back to 2.
		mode = 3;
		startTimer();
		skShooting.setVisibility(View.VISIBLE);
		llShootingAnimation.setAlpha(0.5f);
		llShootingAnimation.setVisibility(View.VISIBLE);
		// setListener(null) clears the end listener a previous takePhotoSuccess left on this
		// view's reused animator, which would otherwise hide the overlay when this fade-in ends.
		llShootingAnimation.animate().alpha(1.0f).setDuration(500).setListener(null);
	}

	/**采集 拍照 结果返回 成功
	 */
	private void takePhotoSuccess(){
		stopTimer();
		mode = 2;
		skShooting.setVisibility(View.GONE);
		llShootingAnimation.setAlpha(1.0f);
		// The overlay fades out and is hidden only when the fade ends, so it stays laid out while
		// fading.
		llShootingAnimation.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				llShootingAnimation.setVisibility(View.GONE);
			}
		});
	}

	/**采集 拍照 结果返回 错误
	 */
	private void takePhotoError(){
		// Reached on a result code other than 0 or 1, or on the 5 s timeout. Stopping the timer
		// first prevents further polls.
		stopTimer();
		mode = 2;
		showShortToast(getString(R.string.em_take_phot_error_g5a6r7p8r9o));
		skShooting.setVisibility(View.GONE);
	}

	/**采集 视频录像 开始录制
	 */
	private void stateStartRecord(){
		mode = 1;
		ivStart.setImageResource(R.drawable.camera_record_stop);//录像
		// Setting the base to now makes the counter start at zero for each recording.
		chronometerRecoder.setBase(SystemClock.elapsedRealtime());
		chronometerRecoder.start();
		llRecording.setVisibility(View.VISIBLE);
	}

	/**采集 视频录像 停止录制
	 */
	private void stateStopRecord(){
		mode = 0;
		ivStart.setImageResource(R.drawable.camera_record);//录像
		chronometerRecoder.stop();
		llRecording.setVisibility(View.GONE);
	}

	/**
	 * 获取红外状态
	 */
	private void getInfraredStatus(){
		HttpRequest.post(null, "http://192.168.8.1:8080/media/getIrStatus", 2022, this);
	}

	/**
	 *  设置红外功率
	 * @param irPower
	 */
	private void setInfraredPower(int irPower) {
		// The power goes in an InfraredVo under the key data; the reply only triggers a status
		// re-read.
		InfraredVo infraredVo = new InfraredVo();
		infraredVo.setIrPower(irPower);
		Map<String, Object> data = new HashMap<>();
		data.put("data",infraredVo);
		HttpRequest.post(data, "http://192.168.8.1:8080/media/setIrPower", 2023, this);
	}

	/**
	 * 定时开始
	 */
	private void startTimer() {
		// Any earlier timer is stopped first, so only one poll sequence runs, and num restarts at
		// 0.
		if (myTimerTask != null) stopTimer();
		num = 0;
		// Ticks every 500 ms, so num reaching 10 is about 5 s. Each tick posts to the handler, so
		// the result request, and the error shown on timeout, run on the handler's thread.
		myTimerTask = new MyTimerTask(500, new TimerTask() {
			@Override
			public void run() {
				// Ticks with num 0 through 9 each send one result request; the eleventh tick sees
				// num at 10 and ends with an error.
				if (num>=10){//5秒超时
					cancel();
					handler.post(CameraFragment.this::takePhotoError);
					return;
				}
				handler.sendEmptyMessage(HANDLER_TAKE_PHOTO_RESULT);
				num++;
			}
		});
		myTimerTask.start();
	}

	/**
	 * 定时停止
	 */
	private void stopTimer() {
		// Does nothing when no timer exists. Clearing the field lets startTimer tell that none is
		// running.
		if (myTimerTask != null) {
			myTimerTask.stop();
			myTimerTask = null;
		}
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {

	}

	@Override
	public void onSeekComplete(IMediaPlayer mp)  {

	}
}
