/*
 * A bottom menu with Share, Delete and Cancel buttons. Share and Delete return RESULT_OK with
 * BOTTOM_MENU_ACTION set to 1 or 2 and close the window, through setResult(). Cancel goes to the
 * base class's onReturnClick. One launch flag, read in onCreate before initView, can hide Share.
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
 * 页面:底部菜单(分享/删除)
 */
public class BottomMenuWindow extends BaseBottomWindow implements View.OnClickListener {

	public static final String BOTTOM_MENU_ACTION = "BOTTOM_MENU_ACTION";

	public static final int BOTTOM_MENU_SHARE = 1;

	public static final int BOTTOM_MENU_DELETE = 2;

	/**
	 * Private key, so only createIntent(Context, boolean) sets it; if it is absent, Share is
	 * shown.
	 */
	private static final String HIDDEN_SHARE = "HIDDEN_SHARE";

	private boolean hideShare = false;


	private Button btnShare;
	private Button btnDelete;
	private Button btnCancel;


	public static Intent createIntent(Context context) {
		return new Intent(context, BottomMenuWindow.class);
	}

	/**
	 * Passing true removes Share from the layout; Delete and Cancel stay.
	 */
	public static Intent createIntent(Context context, boolean hideShare) {
		return new Intent(context, BottomMenuWindow.class).putExtra(HIDDEN_SHARE, hideShare);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_menu_window);

		// Read before initView, which applies it.
		hideShare = getIntent().getBooleanExtra(HIDDEN_SHARE, false);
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
		btnShare = findView(R.id.btn_share);
		btnDelete = findView(R.id.btn_delete);
		btnCancel = findView(R.id.btn_cancel);
		// There is no else branch; when the flag is false, Share keeps the visibility the layout
		// gives it.
		if (hideShare) {
			btnShare.setVisibility(View.GONE);
		}

	}

	@Override
	public void initData() {//必须调用
		super.initData();
	}

	@Override
	public void initEvent() {//必须调用
		btnShare.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
			case R.id.btn_share: {
				// A new Intent each time, held in the inherited field for setResult().
				intent = new Intent();
				intent.putExtra(BOTTOM_MENU_ACTION, BOTTOM_MENU_SHARE);
				setResult();
				break;
			}
			case R.id.btn_delete: {
				intent = new Intent();
				intent.putExtra(BOTTOM_MENU_ACTION, BOTTOM_MENU_DELETE);
				setResult();
				break;
			}
			// Cancel sets no action extra; it uses the base class's return handling.
			case R.id.btn_cancel:
				onReturnClick(v);
				break;

		}
	}

	@Override
	protected void setResult() {
		// The result is set before finish, so the action code reaches the caller.
		setResult(RESULT_OK, intent);
		finish();
	}
}
