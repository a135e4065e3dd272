/*
 * Lists the photo burst options from SettingsFragment.photoBurst and returns the position of the
 * tapped row. The incoming burst value is not used as an array index;
 * SettingsFragment.getPhotoBurstLabel turns it into the label to highlight. onCreate calls
 * initView, initData and initEvent in that order, so the ListView exists before the adapter and
 * click listener are attached.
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

public class SettingPhotoBurstActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingPhotoBurstActivity";

    //启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public static final String INTENT_KEY_PHOTO_BURST = "INTENT_KEY_PHOTO_BURST";

    /**create an intent to start current Activity.
     * @param context
     * @return
     */
    public static Intent createIntent(Context context, Integer burst) {
        return new Intent(context, SettingPhotoBurstActivity.class).putExtra(INTENT_KEY_PHOTO_BURST, burst);
    }

    //启动方法>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private ListView lvChooser;
    /**
     * Burst value from the caller, 0 when the extra is absent; used only to choose the highlighted
     * label.
     */
    private int burst ;
    private ChooserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_photo_burst_activity);

        intent = getIntent();
        burst = intent.getIntExtra(INTENT_KEY_PHOTO_BURST, 0);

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
        lvChooser = findView(R.id.lv_photo_burst);
    }

    @Override
    public void initData() {
        // The rows are the photoBurst strings themselves, while the selected entry is the label
        // string that getPhotoBurstLabel produces for the incoming value.
        adapter = new ChooserAdapter(this, R.layout.item_chooser, SettingsFragment.photoBurst, SettingsFragment.getPhotoBurstLabel(burst));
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

        // The result is the row position, not a value in the form the caller sent; it must be read
        // as an index into photoBurst, e.g. tapping the third row returns 2.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_PHOTO_BURST, position));
        finish();
    }

    //事件处理方法>>>>>>>>>>>>>>>

    //Event事件区(只要存在事件监听代码就是)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
}
