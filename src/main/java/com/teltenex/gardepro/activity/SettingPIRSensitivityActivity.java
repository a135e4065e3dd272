/*
 * Shows the PIR sensitivity choices from SettingsFragment.pirSensitivity as a list and returns the
 * index of the tapped row. onCreate reads the current index (0 when absent), initView finds the
 * list, initData builds the ChooserAdapter with the current entry highlighted, and initEvent wires
 * item clicks. onForwardClick itself sets no result before closing.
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

public class SettingPIRSensitivityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
private static final String TAG = "SettingPIRSensitivity";

	//启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

public static final String INTENT_KEY_PRI_SENSITIVITY = "INTENT_KEY_PRI_SENSITIVITY";

	/**create an intent to start current Activity.
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context, Integer pirSensitivity) {   
		return new Intent(context, SettingPIRSensitivityActivity.class).putExtra(INTENT_KEY_PRI_SENSITIVITY, pirSensitivity);
	}

	//启动方法>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	private int pirSensitivity;
	/**
	 * pirSensitivity holds an index into SettingsFragment.pirSensitivity, not a level value.
	 */
	private ChooserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pir_sensitivity_activity);

		intent = getIntent();
		pirSensitivity = intent.getIntExtra(INTENT_KEY_PRI_SENSITIVITY, 0);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ListView lvChooser;

	@Override
	public void initView() {
		lvChooser = findView(R.id.lv_pri_sensitivity);
	}

	@Override
	public void initData() {
		// The incoming index is used directly as an array index, so it must lie between 0 and
		// pirSensitivity.length - 1, or this line throws ArrayIndexOutOfBoundsException.
		adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.pirSensitivity, SettingsFragment.pirSensitivity[pirSensitivity], getClass().getSimpleName());
		lvChooser.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		lvChooser.setOnItemClickListener(this);
	}


	//Event事件区(只要存在事件监听代码就是)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	//事件处理方法<<<<<<<<<<<<<<<
	/**响应点击事件
	 */
	@Override
	public void onClick(View v) {
		if (ToolUtil.avoidRepeatClick(v)) {//防止快速重复点击
			return;
		}
		switch (v.getId()) {

			default:

				break;
		}
	}

	@Override
	public void onForwardClick(View v) {
		super.onForwardClick(v);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ToolUtil.avoidRepeatClick(view)) {//防止快速重复点击
			return;
		}
		// Returns the row position under the key used to start the screen, so the caller gets back
		// an index in the same form it sent; tapping the second row returns 1.
		setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_PRI_SENSITIVITY, position));
		finish();
	}

	//事件处理方法>>>>>>>>>>>>>>>

	//Event事件区(只要存在事件监听代码就是)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

}
