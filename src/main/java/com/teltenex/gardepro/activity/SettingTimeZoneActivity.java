/*
 * Shows the time zone strings in SettingsFragment.timeZoneArr as a chooser and returns the tapped
 * string. Unlike the screens that work with numbers, the current value comes in as a String extra.
 * It goes to the adapter unchanged as the item to mark, along with this class's simple name as an
 * extra argument. A row tap sends timeZoneArr[position] back with RESULT_OK and closes the screen.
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

public class SettingTimeZoneActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettingTimeZoneActivity";

	public static Intent createIntent(Context context, String timezone) {
		return new Intent(context, SettingTimeZoneActivity.class).putExtra(INTENT_KEY_TIME_ZONE, timezone);
	}

	public static final String INTENT_KEY_TIME_ZONE = "INTENT_KEY_TIME_ZONE";
	
	/**
	 * Holds the current time zone string despite its name; it is null when the launch intent has
	 * no such extra.
	 */
	private String format;

	
	//UI**************************************************************************************************************

	private ListView lvChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_time_zone_activity);
		
		intent = getIntent();
		format = intent.getStringExtra(INTENT_KEY_TIME_ZONE);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		lvChooser = findView(R.id.lv_time_zone);
	}


	@Override
	public void initData() {
		// The current zone goes in as the raw string rather than an index, so no range check
		// applies here; the simple class name is a further argument to ChooserAdapter.
		adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.timeZoneArr,
				format, SettingTimeZoneActivity.class.getSimpleName());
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
		// Clicks that avoidRepeatClick flags are ignored.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		v.getId();
	}
	
	private ChooserAdapter adapter;


	@Override
	public void onForwardClick(View v) {
		super.onForwardClick(v);
		// Closes without setting a result, so the caller receives the default canceled outcome.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (ToolUtil.avoidRepeatClick(view)) {
			return;
		}
		// The result carries the array entry itself, the same string form that createIntent
		// accepts, so it can be fed back in on the next launch.
		setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_TIME_ZONE, SettingsFragment.timeZoneArr[position]));
		finish();
	}

	// UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

}
