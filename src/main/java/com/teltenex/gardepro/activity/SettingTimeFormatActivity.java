/*
 * Lets the user pick a time format from SettingsFragment.timeFormat and returns the picked row
 * index. The stored setting is itself an index into that array: onCreate reads it, initData uses
 * it to find the label to mark, and onItemClick returns the tapped position unchanged. onCreate
 * must run initView before initData and initEvent, since both use the list view.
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

public class SettingTimeFormatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingTimeFormatActivity";

    public static Intent createIntent(Context context, Integer value) {
        return new Intent(context, SettingTimeFormatActivity.class).putExtra(INTENT_KEY_TIME_FORMAT, value);
    }

    public static final String INTENT_KEY_TIME_FORMAT = "INTENT_KEY_TIME_FORMAT";

    private int format;


    //UI**************************************************************************************************************

    private ListView lvChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_time_format_activity);

        intent = getIntent();
        // The value must lie in 0..timeFormat.length-1 because initData indexes the array with it;
        // a missing extra gives 0, the first entry.
        format = intent.getIntExtra(INTENT_KEY_TIME_FORMAT, 0);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvChooser = findView(R.id.lv_time_format);
    }


    @Override
    public void initData() {
        // Index and setting value are the same here, so format picks the current label straight
        // out of timeFormat; for example, format 1 marks timeFormat[1].
        adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.timeFormat,
                SettingsFragment.timeFormat[format]);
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
        // When avoidRepeatClick reports true, the click is ignored.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        v.getId();
    }

    private ChooserAdapter adapter;

    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);
        // The forward button closes without calling setResult, so the caller sees the default
        // canceled result.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        // Returns the row index, not the label, which matches the index form read in onCreate, so
        // the result can be passed straight back to createIntent.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_TIME_FORMAT, position));
        finish();
    }

    // UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
