/*
 * A bottom window for picking a device model, 4G or Wi-Fi. A tap returns RESULT_OK with
 * "DEVICE_MODEL_4G" or "DEVICE_MODEL_WIFI" under DEVICE_MODEL and closes. onClick sets the result
 * directly instead of going through setResult(), which returns an Intent with no model.
 */
package com.teltenex.gardepro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltenex.gardepro.R;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.ToolUtil;

/**
 * 页面:选择设备型号
 */
public class ChooseDeviceModelWindow extends BaseBottomWindow implements View.OnClickListener {

	/**
	 * Result key for the chosen model string; the same key name and values as BindGuideWindow.
	 */
	public static final String DEVICE_MODEL = "DEVICE_MODEL";

	private Button btn4G;
	private Button btnWiFi;

	/**启动这个Activity的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, ChooseDeviceModelWindow.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_device_model_window);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void initView() {//必须调用
		super.initView();
		// Looked up after setContentView, so the ids must exist in choose_device_model_window.
		btn4G = findView(R.id.btn_device_model_4g);
		btnWiFi = findView(R.id.btn_device_model_wifi);
	}

	@Override
	public void initData() {//必须调用
		super.initData();

	}

	@Override
	public void initEvent() {//必须调用
		btn4G.setOnClickListener(this);
		btnWiFi.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Ignores a click that the library helper treats as a repeat, so only one result is set.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
			case R.id.btn_device_model_4g: {
				// Each choice builds its own Intent with only the model string.
				this.intent = new Intent();
				intent.putExtra(DEVICE_MODEL, "DEVICE_MODEL_4G");
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case R.id.btn_device_model_wifi: {
				this.intent = new Intent();
				intent.putExtra(DEVICE_MODEL, "DEVICE_MODEL_WIFI");
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			default:
				break;
		}
	}


	@Override
	protected void setResult() {
		// 传值到其它activity
		intent = new Intent();


		// The Intent built just above carries no DEVICE_MODEL extra, so a caller reading that key
		// gets nothing from this path.
		this.setResult(RESULT_OK, intent);

		this.finish();
	}
}
