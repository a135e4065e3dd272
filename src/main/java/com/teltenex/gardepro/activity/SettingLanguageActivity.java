package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.adapter.ChooserAdapter;
import com.teltenex.gardepro.fragment.SettingsFragment;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.ToolUtil;

/**
 * Lets the user pick one language from a list. The picked row index goes back to the caller as a
 * result extra.
 */
public class SettingLanguageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
private static final String TAG = "SettingLanguageActivity";

	//启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

public static final String INTENT_KEY_LANGUAGE = "INTENT_KEY_LANGUAGE";

	/**create an intent to start current Activity.
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context, Integer language) {   
		return new Intent(context, SettingLanguageActivity.class).putExtra(INTENT_KEY_LANGUAGE, language);
	}

	//启动方法>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	private int language = 0;
	private ChooserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_language_activity);

		intent = getIntent();
		// A missing extra falls back to index 0.
		language = intent.getIntExtra(INTENT_KEY_LANGUAGE, 0);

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
		lvChooser = findView(R.id.lv_language);
	}

	@Override
	public void initData() {
		// An index at or past the length of SettingsFragment.supportedLanguages returns before any adapter
		// is set, so the list shows nothing.
		if (language >= SettingsFragment.supportedLanguages.length) {
			return;
		}
		// Entries and the highlighted label both come from supportedLanguages, so the index is read in
		// that array's order.
		String selected = SettingsFragment.supportedLanguages[language];
		adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.supportedLanguages, selected, SettingLanguageActivity.class.getSimpleName());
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
		// No result is set here, so the caller gets RESULT_CANCELED.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ToolUtil.avoidRepeatClick(view)) {//防止快速重复点击
			return;
		}
		Log.d(TAG, "onItemClick set lang index:" + position);
		// The result is the clicked row position, which indexes supportedLanguages, not a label string.
		setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_LANGUAGE, position));
		finish();
	}

	//事件处理方法>>>>>>>>>>>>>>>

	//Event事件区(只要存在事件监听代码就是)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

}
