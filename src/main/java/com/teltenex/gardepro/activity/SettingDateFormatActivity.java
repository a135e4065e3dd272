/*
 * Shows the date formats from SettingsFragment.dateFormat as a list and returns the index of the
 * one the user taps. The incoming index chooses which entry string is handed to ChooserAdapter as
 * the current choice. Tapping a row finishes right away with RESULT_OK and the row position. The
 * forward button finishes without setting a result.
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

public class SettingDateFormatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingDateFormatActivity";
    /**
     * Both the incoming extra and the result extra hold an index into SettingsFragment.dateFormat.
     */
    public static final String INTENT_KEY_DATE_FORMAT = "INTENT_KEY_DATE_FORMAT";

    public static Intent createIntent(Context context, Integer format) {
        return new Intent(context, SettingDateFormatActivity.class).putExtra(INTENT_KEY_DATE_FORMAT, format);
    }

    private ListView lvChooser;
    private ChooserAdapter adapter;
    private int format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_date_format_activity);

        intent = getIntent();
        // With no extra the index is 0, the first format. The value must be a valid index, or the
        // array lookup in initData throws.
        format = intent.getIntExtra(INTENT_KEY_DATE_FORMAT, 0);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvChooser = findView(R.id.lv_date_format);
    }

    @Override
    public void initData() {
        // The adapter receives the entry string at the current index, not the index itself.
        adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.dateFormat, SettingsFragment.dateFormat[format], SettingDateFormatActivity.class.getSimpleName());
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
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        switch (v.getId()) {
        }
    }

    @Override
    public void onForwardClick(View v) {
        // No setResult call here, so the caller gets Android's default RESULT_CANCELED with no
        // data.
        super.onForwardClick(v);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Repeat taps flagged by ToolUtil.avoidRepeatClick are ignored, so a double tap does not
        // send a second result.
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        // The list is built from the same array, so the row position is also the format's index in
        // SettingsFragment.dateFormat.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_DATE_FORMAT, position));
        finish();
    }
}
