/*
 * Shows a list of thumbnail quality options and sends the picked value back to the screen that
 * started it. The caller builds the launch intent with createIntent. onCreate reads the current
 * value from that intent, then runs initView, initData and initEvent in that order, because the
 * adapter and the listener both need the list view found first. A row tap turns the label shown in
 * that row back into a value through SettingsFragment and returns it with RESULT_OK before
 * closing.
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

public class SettingThumbQualityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingThumbQualityActivity";

    /**
     * The same key, INTENT_KEY_THUMB_QUALITY, carries the current value in and the chosen value
     * back out, so callers use one constant for both.
     */
    public static Intent createIntent(Context context, Integer value) {
        return new Intent(context, SettingThumbQualityActivity.class).putExtra(INTENT_KEY_THUMB_QUALITY, value);
    }

    public static final String INTENT_KEY_THUMB_QUALITY = "INTENT_KEY_THUMB_QUALITY";
    private int quality;


    //UI**************************************************************************************************************

    private ListView lvChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_thumb_quality_activity);

        intent = getIntent();
        // With no extra the quality defaults to 1, and getThumbQualityLabel turns this number into
        // the label to mark as current.
        quality = intent.getIntExtra(INTENT_KEY_THUMB_QUALITY, 1);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvChooser = findView(R.id.lv_thumb_quality);
    }


    @Override
    public void initData() {
        // The current choice is handed to the adapter as label text, not a row index, so the
        // stored number is first converted with getThumbQualityLabel.
        adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.thumbQuality,
                SettingsFragment.getThumbQualityLabel(quality));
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
        // When ToolUtil.avoidRepeatClick reports true, the click is dropped here.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        v.getId();
    }

    private ChooserAdapter adapter;

    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);
        // Closing from the forward button sets no result, so the caller gets the default canceled
        // outcome.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        // position can index thumbQuality directly because the adapter was built from that same
        // array in the same order; the label is then mapped back to the number the caller stores.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_THUMB_QUALITY, SettingsFragment.getThumbQualityValue(SettingsFragment.thumbQuality[position])));
        finish();
    }

    // UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
