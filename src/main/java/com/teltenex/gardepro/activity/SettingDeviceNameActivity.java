/*
 * Edits a device name, limited to a length the caller sets, and returns the trimmed name as an
 * activity result. onCreate reads the name and the limit (default 4) before initView, because
 * initView installs the length filter. initData fills the field, moves the cursor to its end and
 * opens the keyboard, and finish hides the keyboard again. onForwardClick rejects an empty trimmed
 * name with a toast and keeps the screen open.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.teltenex.gardepro.R;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.ToolUtil;

public class SettingDeviceNameActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "SettingDeviceNameActivity";

    // views
    private EditText etDeviceName;

    public static final String INTENT_KEY_DEVICE_NAME = "INTENT_KEY_DEVICE_NAME";
    /**
     * This key is read only from the incoming intent; the result carries the name alone.
     */
    public static final String INTENT_KEY_DEVICE_NAME_LEN = "INTENT_KEY_DEVICE_NAME_LEN";

    private String deviceName;

    /**
     * The maximum number of characters the field accepts.
     */
    private int nameLen;

    public static Intent createIntent(Context context, String device_name,int device_name_len) {
        return new Intent(context, SettingDeviceNameActivity.class)
                .putExtra(INTENT_KEY_DEVICE_NAME, device_name)
                .putExtra(INTENT_KEY_DEVICE_NAME_LEN,device_name_len);
    }

    // <editor-fold desc="LifeCycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_device_name_activity);

        intent = getIntent();
        deviceName = intent.getStringExtra(INTENT_KEY_DEVICE_NAME);
        // The limit must be read before initView, which builds the LengthFilter from it.
        nameLen = intent.getIntExtra(INTENT_KEY_DEVICE_NAME_LEN,4);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {                //必须调用
        etDeviceName = findView(R.id.et_device_name);
        // setFilters replaces any filters set in the layout, and the LengthFilter drops typed
        // characters beyond nameLen.
        etDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nameLen)});
    }

    @Override
    public void initData() {                //必须调用
        etDeviceName.setText(deviceName);
        // Puts the cursor after the pre-filled text so typing continues at the end.
        etDeviceName.setSelection(StringUtil.getLength(etDeviceName, true));
        EditTextUtil.showKeyboard(context, etDeviceName);
    }

    @Override
    public void initEvent() {                //必须调用
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the keyboard opened in initData is hidden whenever the screen
        // closes.
        EditTextUtil.hideKeyboard(context,etDeviceName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    // </editor-fold>

    // <editor-fold desc="Clicks">
    @Override
    public void onClick(View v) {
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

        intent = new Intent();
        // The name is trimmed, so a name of only spaces counts as empty and leading or trailing
        // spaces are never returned.
        deviceName = StringUtil.getTrimedString(etDeviceName);
        if(StringUtil.isEmpty(deviceName)) {
            showShortToast(R.string.tips_device_name_empty_g5a6r7p8r9o);
            return;
        }
        intent.putExtra(INTENT_KEY_DEVICE_NAME, deviceName);
        setResult(RESULT_OK, intent);
        finish();
    }

    // </editor-fold>
}
