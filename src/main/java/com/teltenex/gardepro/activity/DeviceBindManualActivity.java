/*
 * Lets the user type a device code and bind that device to the signed-in user. onCreate runs
 * initView, initData and initEvent, which route both the scan icon and the next button to onClick.
 * The next button calls bindDevice, which parses the text, sends the bind request and shows
 * loading. The reply comes back through onHttpSuccess or onHttpError. The scan icon swaps this
 * page for the camera scan page.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.DeviceCode;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.ToolUtil;

/**绑定相机页
 */
public class DeviceBindManualActivity extends BaseActivity implements View.OnClickListener
		, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {
	private static final String TAG = "DeviceBindManualActivity";

	private ImageView ivScan;
	private EditText etSN;
	private Button btnNext;
	private ImageView[] ivSettings;

	public final static int REQUEST_TO_PROFILE_EDIT = 1;
	/**
	 * Builds an explicit intent with no extras.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, DeviceBindManualActivity.class);
	}
	private boolean isSettingChanged = false;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//setContentView也不要删
		setContentView(R.layout.device_bind_manual_activity);

		//加载数据
		initView();
		// initEvent registers listeners on the views found by initView, so it must come after
		// initView.
		initData();
		initEvent();

	}


	@Override
	public void initView() {//必须调用
		ivScan = findView(R.id.iv_bind_scan);	// 点击后进入扫码画面
		etSN = findView(R.id.et_sn);
		btnNext = findView(R.id.btn_bind_next);	// 点击后进入下一个画面
	}

	@Override
	public void initData() {//必须调用

	}

	@Override
	public void initEvent() {//必须调用
		// Both listeners go to onClick, which dispatches on the view id.
		btnNext.setOnClickListener(this);
		ivScan.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		// A click the library flags as a repeat is dropped here, before bindDevice can send a
		// second request.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
			case R.id.btn_bind_next:
				bindDevice();
				break;
			case R.id.iv_bind_scan:
				// The scan page replaces this one, so finish keeps only one bind page on the
				// stack; it takes over the request, so its result reaches the page that opened the
				// first scan.
				intent = DeviceBindScanActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				toActivity(intent);	// 页面跳转到扫码的activity
				finish();
				break;
			default:
				break;
		}
	}



	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//回调<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void onHttpSuccess(int requestCode, int returnCode,
							  String resultJson) {

		// 302: 绑定设备请求
		if(requestCode == HttpRequest.CODE_DEVICE_BIND){
			// Loading is hidden before the return code is checked, so it ends for every code.
			// 23320 opens the success page and closes this one. 23323 shows the device-bound
			// message and 23324 the incorrect-code message. Any other code only hides loading.
			// Replies with other request codes are ignored here and leave loading shown.
			hideLoading();
			if(returnCode == 23320){
				intent = DeviceBindSuccessActivity.createIntent(context);
				toActivity(intent);
				finish();
			}else if(returnCode == 23323){
				showShortToast(R.string.em_device_bound_g5a6r7p8r9o);
			}else if(returnCode == 23324){
				showShortToast(R.string.em_device_sn_incorrect_g5a6r7p8r9o);
			}
		}

	}

	@Override
	public void onHttpError(int requestCode, Exception error) {
		// Every error, whatever its request code, hides loading and shows the server error
		// message.
		hideLoading();
		showShortToast(R.string.em_server_error_g5a6r7p8r9o);
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {


	}

	/**
	 * 绑定设备
	 */
	private void bindDevice(){
		// The entered text is trimmed and parsed. A null result means it could not be read as a
		// device code, so a message is shown and no request is sent.
		DeviceCode deviceCode = DeviceCode.analysisCode(StringUtil.getTrimedString(etSN));
		if(null == deviceCode) {
			showShortToast(R.string.em_scan_code_error_g5a6r7p8r9o);
			return;
		}
		// The serial and vendor come from the parsed code and the user id from the application.
		// The listener wraps this page, so the reply reaches onHttpSuccess or onHttpError.
		HttpRequest.bindDevice(MyApplication.getInstance().getCurrentUserId()
				, deviceCode.getSn(), deviceCode.getVender(), new OnHttpResponseListenerImpl(this));
		// The loading state stays up until the reply (request code 302) or an error arrives.
		showLoading();
	}
}
