/*
 * Confirms a completed binding: as soon as it is created it posts 1 under the EventBus tag
 * "SYNC_DEVICE_LIST" so subscribers resync their device lists. Its finish button simply closes the
 * screen.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.teltenex.gardepro.R;

import org.simple.eventbus.EventBus;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.ToolUtil;

public class DeviceBindSuccessActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_TO_PROFILE_EDIT = 1;
    private static final String TAG = "DeviceBindSuccessActivity";
    private Button btnFinish;
    private ImageView[] ivSettings;


    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceBindSuccessActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_bind_success_activity);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        btnFinish = findView(R.id.btn_bind_finish);
    }

    @Override
    public void initData() {
        // 通知同步设备列表
        EventBus.getDefault().post(1, "SYNC_DEVICE_LIST");
    }

    @Override
    public void initEvent() {
        btnFinish.setOnClickListener(this);
    }

    @Override
    public void finish(){
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Repeated taps are debounced, so a double tap calls finish only once.
        if (ToolUtil.avoidRepeatClick(view)){
            return;
        }

        switch (view.getId()) {
            case R.id.btn_bind_finish:
                finish();
                break;
            default:
                break;
        }

    }


}
