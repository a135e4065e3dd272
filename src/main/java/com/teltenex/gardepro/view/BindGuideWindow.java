/*
 * A bottom window that offers two choices: a 4G device or a Wi-Fi device. Tapping either returns
 * RESULT_OK to the caller with "DEVICE_MODEL_4G" or "DEVICE_MODEL_WIFI" under the DEVICE_MODEL
 * key, then closes. onCreate must call initView before initEvent, because initEvent attaches
 * listeners to the buttons that initView looks up.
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
 * 页面:绑定向导
 */
public class BindGuideWindow extends BaseBottomWindow implements View.OnClickListener {

	/**
	 * Extra key under which the chosen model string goes back to the caller.
	 */
	public static final String DEVICE_MODEL = "DEVICE_MODEL";

	/**启动这个Activity的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, BindGuideWindow.class);
	}


	private Button btnBind4G;
	private Button btnBindWifi;


	//声明周期回调<<<<<<<<<<<<<<<<<<

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findView looks the buttons up in it.
		setContentView(R.layout.bind_guide_window);


		initView();
		initData();
		initEvent();
	}

	/**
	 * Left empty; onClick sets the result itself before finishing.
	 */
	@Override
	protected void setResult() {

	}

	@Override
	public void finish() {//界面被关闭时调用
		super.finish();


	}

	//声明周期回调>>>>>>>>>>>>>>>>

	//UI显示区(操作UI)<<<<<<<<<<<<<<<<<<<
	@Override
	public void initView() {//必须调用
		super.initView();

		btnBind4G = findView(R.id.btn_new_device_4g);
		btnBindWifi = findView(R.id.btn_new_device_wifi);
	}

	@Override
	public void initData() {//必须调用
		super.initData();

	}


	@Override
	public void initEvent() {//必须调用
		btnBind4G.setOnClickListener(this);
		btnBindWifi.setOnClickListener(this);

	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Drops a click that the library helper judges to be a repeat, so a quick double tap
		// cannot set the result twice.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
			case R.id.btn_new_device_4g: {
				// The Intent is stored in the inherited intent field and carries only the model
				// string.
				this.intent = new Intent();
				intent.putExtra(DEVICE_MODEL, "DEVICE_MODEL_4G");
				// The result is set before finish, so the caller receives it when this window
				// closes.
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case R.id.btn_new_device_wifi: {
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
	//UI显示区(操作UI)>>>>>>>>>>>>>>>>>>>

}
