/*
 * A bottom menu with Download, Delete and Cancel buttons. Callers pass flags through createIntent,
 * and onCreate reads them before initView so that initView can apply them. Download and Delete
 * return RESULT_OK with BOTTOM_MENU_ACTION set to 1 or 2, through setResult(), which also finishes
 * the window. Cancel goes to the base class's onReturnClick and sets no action here.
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
 * 页面:第二底部菜单
 */
public class BottomMenuSecondWindow extends BaseBottomWindow implements View.OnClickListener {

	/**
	 * Key of the int action code in the result Intent: BOTTOM_MENU_DOWNLOAD or BOTTOM_MENU_DELETE.
	 */
	public static final String BOTTOM_MENU_ACTION = "BOTTOM_MENU_ACTION";

	public static final int BOTTOM_MENU_DOWNLOAD = 1;

	public static final int BOTTOM_MENU_DELETE = 2;

	/**
	 * Keys of the launch flags; onCreate treats a missing extra as true.
	 */
	public static final String DOWNLOAD_ABLE = "DOWNLOAD_ABLE";
	public static final String DELETE_ABLE = "DELETE_ABLE";

	public static final String SHOW_DOWNLOAD = "SHOW_DOWNLOAD";

	/**
	 * These defaults are overwritten in onCreate by the extras, which also default to true.
	 */
	private boolean downloadAble = true;
	private boolean deleteAble = true;
	private boolean showDownload = true;

	private Button btnDownload;
	private Button btnDelete;
	private Button btnCancel;


	/**
	 * Passes no extras, so both buttons are enabled and Download is shown.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, BottomMenuSecondWindow.class);
	}

	/**
	 * Leaves SHOW_DOWNLOAD unset, so Download stays visible even when canDownload is false; it is
	 * only disabled.
	 */
	public static Intent createIntent(Context context, boolean canDelete, boolean canDownload) {
		return new Intent(context, BottomMenuSecondWindow.class).putExtra(DELETE_ABLE, canDelete).putExtra(DOWNLOAD_ABLE, canDownload);
	}


	public static Intent createIntent(Context context, boolean canDelete, boolean canDownload, boolean showDownload) {
		return new Intent(context, BottomMenuSecondWindow.class)
				.putExtra(DELETE_ABLE, canDelete)
				.putExtra(DOWNLOAD_ABLE, canDownload)
				.putExtra(SHOW_DOWNLOAD, showDownload);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_menu_second_window);

		// Read before initView, which uses these flags to set the button states.
		downloadAble = getIntent().getBooleanExtra(DOWNLOAD_ABLE, true);
		deleteAble = getIntent().getBooleanExtra(DELETE_ABLE, true);
		showDownload = getIntent().getBooleanExtra(SHOW_DOWNLOAD, true);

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
		btnDownload = findView(R.id.btn_download);
		btnDelete = findView(R.id.btn_delete);
		btnCancel = findView(R.id.btn_cancel);

		// A disabled button delivers no clicks, so onClick cannot return an action that the caller
		// turned off.
		btnDownload.setEnabled(downloadAble);
		btnDelete.setEnabled(deleteAble);
		// GONE removes Download from the layout whatever downloadAble is; for example,
		// showDownload=false with canDownload=true still hides it.
		if (!showDownload) {
			btnDownload.setVisibility(View.GONE);
		} else {
			btnDownload.setVisibility(View.VISIBLE);
		}


	}

	@Override
	public void initData() {//必须调用
		super.initData();
	}

	@Override
	public void initEvent() {//必须调用
		btnDownload.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
			case R.id.btn_download: {
				// A fresh Intent is built on each tap and stored in the inherited field that
				// setResult() reads.
				intent = new Intent();
				intent.putExtra(BOTTOM_MENU_ACTION, BOTTOM_MENU_DOWNLOAD);
				setResult();
				break;
			}
			case R.id.btn_delete: {
				intent = new Intent();
				intent.putExtra(BOTTOM_MENU_ACTION, BOTTOM_MENU_DELETE);
				setResult();
				break;
			}
			// Cancel builds no result Intent; it goes through the base class's return handling
			// instead of setResult().
			case R.id.btn_cancel:
				onReturnClick(v);
				break;

		}
	}

	@Override
	protected void setResult() {
		// Sends the Intent built in onClick, then finishes so the caller gets it.
		setResult(RESULT_OK, intent);
		finish();
	}
}
