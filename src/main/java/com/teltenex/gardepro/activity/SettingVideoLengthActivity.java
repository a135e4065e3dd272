/*
 * Shows the daytime video length choices and returns the picked length. Lengths are stored as
 * numbers in SettingsFragment.videoLenArr. initData builds a display label for each with
 * getVideoLenLabel, and the current length is turned into a label the same way to mark the current
 * row. A tap indexes videoLenArr with the row position, which lines up because the labels were
 * built in array order.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.adapter.ChooserAdapter;
import com.teltenex.gardepro.fragment.SettingsFragment;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.ToolUtil;

public class SettingVideoLengthActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingVideoLengthActivity";

    public static Intent createIntent(Context context, Integer value) {
        return new Intent(context, SettingVideoLengthActivity.class).putExtra(INTENT_KEY_VIDEO_LENGTH, value);
    }

    public static final String INTENT_KEY_VIDEO_LENGTH = "INTENT_KEY_VIDEO_LENGTH";

    /**
     * Starts at 10 and is overwritten in onCreate, where 10 is also the fallback when the extra is
     * missing.
     */
    private int videoLength = 10;


    //UI**************************************************************************************************************

    private ListView lvChooser;
    private TextView tvTopbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_video_length_activity);

        intent = getIntent();
        videoLength = intent.getIntExtra(INTENT_KEY_VIDEO_LENGTH, 10);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvChooser = findView(R.id.lv_video_length);
        // topbar_title is looked up so initData can set the title in code instead of using a fixed
        // layout text.
        tvTopbarTitle = findView(R.id.topbar_title);
    }


    @Override
    public void initData() {
        String[] labels = new String[SettingsFragment.videoLenArr.length];
        for(int i=0; i<SettingsFragment.videoLenArr.length; i++) {
            // One label per entry, in array order, so row i of the list stands for videoLenArr[i].
            labels[i] = SettingsFragment.getVideoLenLabel(context, SettingsFragment.videoLenArr[i]);
        }
        // The current choice is passed as label text made by the same getVideoLenLabel call as the
        // row labels, so both are in the same form.
        adapter = new ChooserAdapter(this, R.layout.item_chooser, labels,
                SettingsFragment.getVideoLenLabel(context, videoLength));
        lvChooser.setAdapter(adapter);
        // Builds a title of the form video length text followed by the daytime text in
        // parentheses; the night screen builds the same form with its night text.
        tvTopbarTitle.setText(getString(R.string.video_length)+"("+getString(R.string.daytime)+")");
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

    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);
        // Leaving through the forward button sets no result, so the caller gets the default
        // canceled outcome.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        // Returns the number at that row, not its label, so the result can be given back to
        // createIntent unchanged.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_VIDEO_LENGTH, SettingsFragment.videoLenArr[position]));
        finish();
    }

    // UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
