/*
 * Lets the user pick a video format from SettingsFragment.videoFormat and returns the tapped row
 * index. The stored setting is the array position, so the value read in onCreate marks
 * videoFormat[format], and the result extra is the raw position. onCreate must call initView
 * before initData, because the adapter is attached to the list view found there.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.adapter.ChooserAdapter;
import com.teltenex.gardepro.fragment.SettingsFragment;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.ToolUtil;

public class SettingVideoFormatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettingVideoFormatActivity";

	/**跳转到SettingVideoFormatActivity页面
	 */
	public static Intent createIntent(Context context, Integer value) {
		return new Intent(context, SettingVideoFormatActivity.class).putExtra(INTENT_KEY_VIDEO_FORMAT, value);
	}

	public static final String INTENT_KEY_VIDEO_FORMAT = "INTENT_KEY_VIDEO_FORMAT";

	private int format;


	//UI**************************************************************************************************************


	private ListView lvChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_video_format_activity);

		intent = getIntent();
		// Default 0 is the first format; the value must stay below videoFormat.length, or the
		// lookup in initData throws ArrayIndexOutOfBoundsException.
		format = intent.getIntExtra(INTENT_KEY_VIDEO_FORMAT, 0);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		lvChooser = findView(R.id.lv_video_format);
	}


	@Override
	public void initData() {
		// Index equals setting value, so format 2 marks videoFormat[2] as the current entry.
		adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.videoFormat,
				SettingsFragment.videoFormat[format]);
		lvChooser.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		lvChooser.setOnItemClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A click that avoidRepeatClick flags is dropped.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		v.getId();
	}

	private ChooserAdapter adapter;

	@Override
	public void onForwardClick(View v) {
		super.onForwardClick(v);
		// No result is set on this path, so the caller sees a canceled result.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ToolUtil.avoidRepeatClick(view)) {
			return;
		}
		// The position goes back unchanged, keeping the same index form that was read from
		// INTENT_KEY_VIDEO_FORMAT.
		setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_VIDEO_FORMAT, position));
		finish();
	}

	// UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

}
