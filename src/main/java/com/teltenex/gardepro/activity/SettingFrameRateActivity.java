/*
 * Lets the user pick a frame rate from the labels in SettingsFragment.frameRate and returns the
 * chosen value as an activity result. getFrameRateLabel turns the incoming rate (default 0) into a
 * label so the current row can be marked. A tap turns the label at that position back into a value
 * with getFrameRateValue and finishes. The forward button only runs the base handler and finishes.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.adapter.ChooserAdapter;
import com.teltenex.gardepro.fragment.SettingsFragment;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.ToolUtil;

public class SettingFrameRateActivity extends BaseActivity implements OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingFrameRateActivity";

    // views
    private ListView lvChooser;

    private ChooserAdapter adapter;

    public static final String INTENT_KEY_FRAME_RATE = "INTENT_KEY_FRAME_RATE";

    /**
     * The incoming rate, used only to find the label that shows as selected.
     */
    private int rate;

    public static Intent createIntent(Context context, Integer frame_rate) {
        return new Intent(context, SettingFrameRateActivity.class)
                .putExtra(INTENT_KEY_FRAME_RATE, frame_rate);
    }

    // <editor-fold desc="LifeCycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_frame_rate_activity);

        intent = getIntent();
        rate = intent.getIntExtra(INTENT_KEY_FRAME_RATE, 0);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {//必须调用
        lvChooser = findView(R.id.lv_frame_rate);
    }

    @Override
    public void initData() {//必须调用
        // SettingsFragment.frameRate already holds display labels, so the selection is matched by
        // label and the value is recovered from the label on tap.
        adapter = new ChooserAdapter(context, R.layout.item_chooser, SettingsFragment.frameRate,
                SettingsFragment.getFrameRateLabel(rate));
        lvChooser.setAdapter(adapter);
    }

    @Override
    public void initEvent() {//必须调用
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
    // </editor-fold>

    // <editor-fold desc="Clicks">
    @Override
    public void onClick(View v) {
        // When avoidRepeatClick reports a repeated tap, the click is dropped; the switch has no
        // cases.
        if (ToolUtil.avoidRepeatClick(v)){
            return;
        }
        switch (v.getId()) {
        }
    }
    // </editor-fold>

    // <editor-fold desc="Logics">
    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Repeated taps on a row are ignored so the result is set only once.
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }

        // The position indexes the same label array the adapter shows, and getFrameRateValue maps
        // that label back to the rate value sent to the caller.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_FRAME_RATE, SettingsFragment.getFrameRateValue(SettingsFragment.frameRate[position])));
        finish();
    }
    // </editor-fold>
}
