/*
 * Lets the user pick a photo quality from SettingsFragment.photoQuality and returns the matching
 * quality value, not the row index. initData builds display labels in photoQuality's order, adding
 * a P to labels that end in M, and applies the same change to the current label so it reads like
 * its row. onItemClick maps the tapped position back to the raw photoQuality entry and converts it
 * with getPhotoQualityValue.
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

public class SettingPhotoQualityActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private static final String TAG = "SettingPhotoQualityActivity";

    //启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public static final String INTENT_KEY_PHOTO_QUALITY = "INTENT_KEY_PHOTO_QUALITY";

    /**create an intent to start current Activity.
     * @param context
     * @return
     */
    public static Intent createIntent(Context context, Integer quality) {
        return new Intent(context, SettingPhotoQualityActivity.class).putExtra(INTENT_KEY_PHOTO_QUALITY, quality);
    }

    //启动方法>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private ListView lvChooser;
    private int quality;
    private ChooserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_photo_quality_activity);

        intent = getIntent();
        // A missing extra gives 1. The value is translated through getPhotoQualityLabel rather
        // than used as an array index.
        quality = intent.getIntExtra(INTENT_KEY_PHOTO_QUALITY, 1);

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

    @Override
    public void initView() {
        lvChooser = findView(R.id.lv_photo_quality);
    }

    @Override
    public void initData() {
        // labels ending in "M" are shown with a "P" suffix
        String[] list = new String[SettingsFragment.photoQuality.length];
        // list keeps photoQuality's length and order, so one row position indexes both arrays; an
        // entry "5M" is shown as "5MP" and other entries stay unchanged.
        for (int i = 0; i < SettingsFragment.photoQuality.length; i++) {
            if(SettingsFragment.photoQuality[i].endsWith("M")){
                list[i] = SettingsFragment.photoQuality[i] + "P";
            } else {
                list[i] = SettingsFragment.photoQuality[i];
            }
        }
        String label = SettingsFragment.getPhotoQualityLabel(quality);
        String selectedLabel = label;
        // The current label gets the same suffix rule as the rows; without it, a label "5M" would
        // not read the same as its displayed row "5MP".
        if(label.endsWith("M")){
            selectedLabel = label + "P";
        }
        adapter = new ChooserAdapter(this, R.layout.item_chooser, list, selectedLabel);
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

        // Converts the raw photoQuality entry at the tapped position, not the suffixed display
        // label, so getPhotoQualityValue receives the unsuffixed strings.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_PHOTO_QUALITY, SettingsFragment.getPhotoQualityValue(SettingsFragment.photoQuality[position])));
        finish();
    }

    //事件处理方法>>>>>>>>>>>>>>>

    //Event事件区(只要存在事件监听代码就是)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

}
