/*
 * Lets the user pick a detection delay from a list and hands the chosen value back to the caller
 * as an activity result. The caller's current delay comes in through createIntent and is read in
 * onCreate, defaulting to 0. initData builds a label for every entry of
 * SettingsFragment.detectionDelayArr and gives those labels, with the current one, to a
 * ChooserAdapter. Tapping a row returns the array value at that position under the same key and
 * finishes. The forward button only runs the base handler and finishes.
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

public class SettingDetectionDelayActivity extends BaseActivity implements OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingDetectionDelayActivity";

    // views
    private ListView lvChooser;

    private ChooserAdapter adapter;

    /**
     * The same key names the extra on the incoming intent and on the result intent.
     */
    public static final String INTENT_KEY_DETECTION_DELAY = "INTENT_KEY_DETECTION_DELAY";

    /**
     * The delay received from the caller, or 0 when the extra is absent; it is used only to mark
     * which label shows as selected.
     */
    private int detectionDelay = 0;

    public static Intent createIntent(Context context, Integer detection_delay) {
        return new Intent(context, SettingDetectionDelayActivity.class)
                .putExtra(INTENT_KEY_DETECTION_DELAY, detection_delay);
    }

    // <editor-fold desc="LifeCycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_detection_delay_activity);

        // The delay must be read here, before initData turns it into the selected label.
        intent = getIntent();
        detectionDelay = intent.getIntExtra(INTENT_KEY_DETECTION_DELAY, 0);

        // The order matters: initView finds the list, initData then sets its adapter, and
        // initEvent attaches the item listener to that same list.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {//必须调用
        lvChooser = findView(R.id.lv_detection_delay);
    }

    @Override
    public void initData() {//必须调用
        // Labels are built in array order, so list row i always stands for detectionDelayArr[i];
        // onItemClick relies on this one-to-one mapping.
        String[] detectionLabel = new String[SettingsFragment.detectionDelayArr.length];
        for (int i = 0; i < SettingsFragment.detectionDelayArr.length; i++) {
            detectionLabel[i] = SettingsFragment.getDetectionDelayLabel(context,SettingsFragment.detectionDelayArr[i]);
        }
        // The current delay is passed as its label text, so the adapter marks the selected row by
        // matching strings, not values.
        adapter = new ChooserAdapter(context, R.layout.item_chooser, detectionLabel,
                SettingsFragment.getDetectionDelayLabel(context,detectionDelay));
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
        // When avoidRepeatClick reports a repeated tap, the click is dropped; the switch below has
        // no cases.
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
        // Repeated taps on a row are ignored, so the result is set and finish called only once.
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }

        // The position indexes the same array the labels came from, so the caller receives the raw
        // delay value, not its label.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_DETECTION_DELAY, SettingsFragment.detectionDelayArr[position]));
        finish();
    }
    // </editor-fold>

}
