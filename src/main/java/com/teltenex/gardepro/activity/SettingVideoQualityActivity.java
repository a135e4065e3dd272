/*
 * Lets the user pick a video quality and returns its numeric value. initData copies
 * SettingsFragment.videoQuality into the labels field, and if the first two entries are 1080P then
 * 720P it swaps them so 720P is listed first. The current quality is marked through the label from
 * getVideoQualityLabel. Because the row order may differ from the array, onItemClick reads the
 * label from labels and converts it back with getVideoQualityValue. labels is shared by those two
 * methods, so initData must run before any tap.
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

public class SettingVideoQualityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingVideoQualityActivity";

    public static Intent createIntent(Context context, Integer value) {
        return new Intent(context, SettingVideoQualityActivity.class).putExtra(INTENT_KEY_VIDEO_QUALITY, value);
    }

    public static final String INTENT_KEY_VIDEO_QUALITY = "INTENT_KEY_VIDEO_QUALITY";

    /**
     * Numeric quality from the caller, 0 when the extra is missing; it is converted to a label to
     * mark the current row.
     */
    private int quality;


    //UI**************************************************************************************************************

    private ListView lvChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_video_quality_activity);

        intent = getIntent();
        quality = intent.getIntExtra(INTENT_KEY_VIDEO_QUALITY, 0);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvChooser = findView(R.id.lv_video_quality);
    }


    @Override
    public void initData() {

        // A separate array is filled, so the swap below changes only this screen's order and
        // leaves SettingsFragment.videoQuality as it was.
        labels = new String[SettingsFragment.videoQuality.length];
        for(int i=0; i<SettingsFragment.videoQuality.length; i++) {
            labels[i] = SettingsFragment.videoQuality[i];
        }
        // Indexes 0 and 1 are read unconditionally, so videoQuality needs at least two entries;
        // any other pair, including 720P already first, keeps its order.
        if(labels[0].equals("1080P") && labels[1].equals("720P")) {
            labels[0] = "720P";
            labels[1] = "1080P";
        }
        // The current value is passed as a label rather than a row index, a form that the swap
        // above does not shift.
        adapter = new ChooserAdapter(this, R.layout.item_chooser, labels,
                SettingsFragment.getVideoQualityLabel(quality));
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

        v.getId();
    }

    private ChooserAdapter adapter;
    /**
     * Labels in the order the rows show them, kept so onItemClick can map a tapped position back
     * to a value.
     */
    private String[] labels;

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
        // Because labels may be reordered, position cannot index videoQuality. The value is looked
        // up from the label actually shown in that row.
        int qVal = SettingsFragment.getVideoQualityValue(labels[position]);
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_VIDEO_QUALITY, qVal));
        finish();
    }

    // UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
