/*
 * Offers a choice of transfer frequency and returns the picked setting value. Setting values and
 * list rows are in different orders, so two switch tables translate between them. getSelectedIndex
 * turns the incoming value into the row to mark, and getSelectedValue turns a tapped row back into
 * a value. The two are a round trip for the five known values 1, 2, 6, 12 and 0, which sit in rows
 * 0 to 4.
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

public class SettingTransferFrequencyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettingTransferFrequency";

	/**跳转到SettingTransferFrequency页面
	 */
	public static Intent createIntent(Context context, Integer value) {
		return new Intent(context, SettingTransferFrequencyActivity.class).putExtra(INTENT_KEY_TRANSFER_FREQUENCY, value);
	}

	public static final String INTENT_KEY_TRANSFER_FREQUENCY = "INTENT_KEY_TRANSFER_FREQUENCY";

	private int transferFrequency;


	//UI**************************************************************************************************************


	private ListView lvChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_transfer_frequency_activity);

		intent = getIntent();
		// A missing extra gives 0, which getSelectedIndex places in the last row, row 4.
		transferFrequency = intent.getIntExtra(INTENT_KEY_TRANSFER_FREQUENCY, 0);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		lvChooser = findView(R.id.lv_transfer_frequency);
	}


	@Override
	public void initData() {
		// The highlighted entry is the row of the current transferFrequency.
		adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.transferFrequency,
				SettingsFragment.transferFrequency[getSelectedIndex()]);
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
		// A click flagged by avoidRepeatClick stops here.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		v.getId();
	}

	private ChooserAdapter adapter;

	@Override
	public void onForwardClick(View v) {
		super.onForwardClick(v);
		// The forward button closes without a result, so the caller gets the default canceled
		// outcome.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ToolUtil.avoidRepeatClick(view)) {
			return;
		}
		// The tapped row goes back through getSelectedValue, so the caller receives the frequency
		// value, not the row; for example, tapping row 2 returns 6.
		setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_TRANSFER_FREQUENCY, getSelectedValue(position)));
		finish();
	}

	// UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	private int getSelectedIndex() {
		// Rows list 1, 2, 6 and 12, then 0, so value 0 maps to row 4 and value 6 maps to row 2.
		// Any other value, such as 3, falls through the switch and keeps position 0, marking the
		// first row.
		int position = 0;
		switch (transferFrequency) {
			case 0:
				position = 4;
				break;
			case 1:
				position = 0;
				break;
			case 2:
				position = 1;
				break;
			case 6:
				position = 2;
				break;
			case 12:
				position = 3;
				break;
		}
		return position;
	}

	/**
	 * Reverse of getSelectedIndex: row 0 gives 1, row 3 gives 12 and row 4 gives 0. A row outside
	 * 0..4 also returns 0, the same as the last row.
	 */
	private int getSelectedValue(int selectedIndex) {
		int value = 0;
		switch (selectedIndex) {
			case 0:
				value = 1;
				break;
			case 1:
				value = 2;
				break;
			case 2:
				value = 6;
				break;
			case 3:
				value = 12;
				break;
			case 4:
				value = 0;
				break;
		}
		return value;
	}
}
