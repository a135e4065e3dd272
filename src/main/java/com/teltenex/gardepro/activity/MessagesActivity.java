/*
 * Displays the messages layout, running the usual view, data and event setup in that order. Its
 * click handler only drops repeated clicks.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltenex.gardepro.R;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.ToolUtil;

/**
 * 消息列表页-init
 */
public class MessagesActivity extends BaseActivity {
	private static final String TAG = "MessagesActivity";

	
	//启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private static Context mContext;
	/**
	 * Besides building the intent, it records the caller's context in a static field.
	 */
	public static Intent createIntent(Context context) {
		mContext = context;
		return new Intent(context, MessagesActivity.class);
	}
	

	//生命周期、onCreate和onDestroy<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private boolean isSettingChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_activity);
		// The three init steps run after the layout is set, so view lookups in initView would find
		// this layout's views.
		initView();
		initData();
		initEvent();
	} 



	@Override
	public void initView() {//必须调用

	}

	@Override 
	public void initData() {//必须调用

	}


	@Override
	public void initEvent() {//必须调用

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	//点击事件处理<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	public void onClick(View v) {
		// When the repeat-click helper returns true, the click returns early.
		if(ToolUtil.avoidRepeatClick(v)){
			return;
		}

		v.getId();
	}

	public void onDialogButtonClick(int requestCode, boolean isPositive) {

	}


	//HTTP请求回调<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	public void onHttpSuccess(int requestCode, int resultCode, String resultJson) {

	}

	public void onHttpError(int requestCode, Exception e) {//HTTP请求错误

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to the base class with no handling of their own.
		super.onActivityResult(requestCode, resultCode, data);
	}


}
