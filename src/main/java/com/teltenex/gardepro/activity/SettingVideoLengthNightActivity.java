/*
 * Night counterpart of the video length chooser. It uses the same setting_video_length_activity
 * layout with its list and title views, but reads and returns INTENT_KEY_VIDEO_LENGTH_NIGHT and
 * takes its options from SettingsFragment.videoLenNightArr. initData turns each night length into
 * a label with getVideoLenLabel and marks the label of the current length. It also sets the title
 * to the video length text with the night text in parentheses. A row tap returns
 * videoLenNightArr[position] with RESULT_OK.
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

public class SettingVideoLengthNightActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingVideoLengthNightActivity";

    public static Intent createIntent(Context context, Integer value) {
        return new Intent(context, SettingVideoLengthNightActivity.class).putExtra(INTENT_KEY_VIDEO_LENGTH_NIGHT, value);
    }

    public static final String INTENT_KEY_VIDEO_LENGTH_NIGHT = "INTENT_KEY_VIDEO_LENGTH_NIGHT";

    /**
     * Defaults to 10, both here and in onCreate when the extra is missing.
     */
    private int videoLength = 10;


    //UI**************************************************************************************************************

    private ListView lvChooser;
    private TextView tvTopbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the daytime screen; the ids lv_video_length and topbar_title come from
        // it, and the title set in initData is what tells the two screens apart.
        setContentView(R.layout.setting_video_length_activity);

        intent = getIntent();
        videoLength = intent.getIntExtra(INTENT_KEY_VIDEO_LENGTH_NIGHT, 10);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvChooser = findView(R.id.lv_video_length);
        tvTopbarTitle = findView(R.id.topbar_title);
    }


    @Override
    public void initData() {
        String[] labels = new String[SettingsFragment.videoLenNightArr.length];
        // Labels are built in videoLenNightArr order, so row i matches videoLenNightArr[i] when a
        // tap comes back in onItemClick.
        for(int i=0; i<SettingsFragment.videoLenNightArr.length; i++) {
            labels[i] = SettingsFragment.getVideoLenLabel(context, SettingsFragment.videoLenNightArr[i]);
        }
        // The current length is passed as a label from the same getVideoLenLabel call, so it has
        // the same form as the row labels.
        adapter = new ChooserAdapter(this, R.layout.item_chooser, labels,
                SettingsFragment.getVideoLenLabel(context, videoLength));
        lvChooser.setAdapter(adapter);
        tvTopbarTitle.setText(getString(R.string.video_length)+"("+getString(R.string.night)+")");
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
        // Closes without calling setResult, so the caller receives the default canceled result.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        // Returns the numeric night length at the tapped row, not its label, in the same form
        // createIntent takes.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_VIDEO_LENGTH_NIGHT, SettingsFragment.videoLenNightArr[position]));
        finish();
    }

    // UI end<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
