/*
 * A confirmation window that shows a title and a message taken from launch extras. OK returns
 * RESULT_OK with an empty Intent and closes; Cancel goes to the base class's onReturnClick.
 * onCreate runs initView, then initData, then initEvent: initData fills views that initView found,
 * and initEvent wires the buttons. In landscape or undefined orientation, a configuration change
 * fixes the container at 1000 pixels wide; otherwise it fills its parent.
 */
package com.teltenex.gardepro.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenex.gardepro.R;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

/**
 * 页面:确认弹窗
 */
public class ConfirmWindow extends BaseBottomWindow implements View.OnClickListener {

	private static final String TAG = "ConfirmWindow";
	/**
	 * Extra keys for the title and message text; a missing extra gives null, which the TextView
	 * shows as empty.
	 */
	public static final String CONFIRM_TITLE = "CONFIRM_TITLE";
	public static final String CONFIRM_MSG = "CONFIRM_MSG";

	/**
	 * 是否infoMode,infoMode为true时隐藏取消按钮
	 */
	public static final String CONFIRM_MODE = "CONFIRM_MODE";
	private boolean infoMode = false;
	/**
	 * Written by the five-argument createIntent, taken from its adjustSize parameter.
	 */
	public static final String CONFIRM_SENSOR = "CONFIRM_SENSOR";
	private LinearLayout llContainer;
	private TextView tvTitle;
	private String title;
	private TextView tvMsg;
	private String msg;
	private Button btnOK;
	private Button btnCancel;

	/**
	 * 启动确认框
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 */
	public static Intent createIntent(Context context, String title, String msg) {
		// CONFIRM_MODE is not set, which initData reads as false, so Cancel is shown.
		return new Intent(context, ConfirmWindow.class).putExtra(CONFIRM_TITLE, title).putExtra(CONFIRM_MSG, msg);
	}

	/**
	 * 启动确认框
	 * @param context
	 * @param title
	 * @param msg
	 * @param infoMode
	 * @return
	 */
	public static Intent createIntent(Context context, String title, String msg, boolean infoMode) {
		return new Intent(context, ConfirmWindow.class).putExtra(CONFIRM_TITLE, title).putExtra(CONFIRM_MSG, msg).putExtra(CONFIRM_MODE, infoMode);
	}

	public static Intent createIntent(Context context, String title, String msg, boolean infoMode, boolean adjustSize) {
		return new Intent(context, ConfirmWindow.class).putExtra(CONFIRM_TITLE, title).putExtra(CONFIRM_MSG, msg).putExtra(CONFIRM_MODE, infoMode)
				.putExtra(CONFIRM_SENSOR, adjustSize);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_window);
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
		tvTitle = findView(R.id.tv_confirm_title);
		tvMsg = findView(R.id.tv_confirm_msg);
		btnOK = findView(R.id.btn_ok);
		btnCancel = findView(R.id.btn_cancel);
		llContainer = findView(R.id.ll_confirm_container);
	}

	@Override
	public void initData() {//必须调用
		super.initData();
		// Replaces the inherited intent with the launch Intent so the extras can be read;
		// setResult() later replaces it again.
		intent = getIntent();
		title = intent.getStringExtra(CONFIRM_TITLE);
		msg = intent.getStringExtra(CONFIRM_MSG);
		infoMode = intent.getBooleanExtra(CONFIRM_MODE, false);
		tvTitle.setText(title);
		tvMsg.setText(msg);
		// Only hides Cancel; with infoMode off, the layout's own visibility stays.
		if (infoMode) {
			btnCancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvent() {//必须调用
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
			case R.id.btn_ok:
				setResult();
				break;
			// Cancel sends no RESULT_OK here; the result is left to the base class's return
			// handling.
			case R.id.btn_cancel:
				onReturnClick(v);
				break;
			default:
				break;

		}
	}

	@Override
	protected void setResult() {
		// 传值到其它activity
		intent = new Intent();


		// The fresh Intent has no extras, so the caller learns only that OK was pressed, not the
		// title or message.
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This runs on changes after creation only, so the first width comes from the layout.
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "orientation = " + newConfig.orientation);
		// UNDEFINED is handled like landscape and gets the fixed width.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			// The cast requires llContainer's parent to be a LinearLayout; with any other parent
			// it throws ClassCastException.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContainer.getLayoutParams();
			if (params != null) {
				// LayoutParams widths are in pixels, so 1000 gives a different physical width on
				// screens of different density.
				params.width = 1000;
				llContainer.setLayoutParams(params);
			}

		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContainer.getLayoutParams();
			if (params != null) {
				// Portrait goes back to the full parent width.
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				llContainer.setLayoutParams(params);
			}
		}
	}

}
