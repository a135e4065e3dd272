/*
 * Edits a four-digit numeric device password and returns it as an activity result. The password is
 * held as an int, where a negative value means there is none. getPwdStr turns the incoming int
 * (default -1) into zero-padded text for the field, and on confirm onForwardClick checks the text
 * and getPwd turns it back into an int. The eye icon switches the field between masked and plain
 * number input.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltenex.gardepro.R;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.ToolUtil;

public class SettingDevicePasswordActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "SettingDevicePasswordActivity";

    // views
    private EditText etDevicePassword;
    private ImageView ivPasswordVisibility;



    public static final String INTENT_KEY_DEVICE_PASSWORD = "INTENT_KEY_DEVICE_PASSWORD";


    /**
     * The incoming password, -1 when the extra is absent; it is used only to pre-fill the field.
     */
    private int password;


    public static Intent createIntent(Context context, Integer device_password) {
        return new Intent(context, SettingDevicePasswordActivity.class)
                .putExtra(INTENT_KEY_DEVICE_PASSWORD, device_password);
    }

    // <editor-fold desc="LifeCycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_device_password_activity);

        intent = getIntent();
        password = intent.getIntExtra(INTENT_KEY_DEVICE_PASSWORD,-1);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {                //必须调用
        etDevicePassword = findView(R.id.et_device_password);
        ivPasswordVisibility = findView(R.id.iv_password_visibility);
    }

    @Override
    public void initData() {                //必须调用

        // Shows the padded form, so a stored 42 appears as "0042".
        etDevicePassword.setText(getPwdStr());
        etDevicePassword.setSelection(StringUtil.getLength(etDevicePassword, true));
        EditTextUtil.showKeyboard(context, etDevicePassword);

    }

    @Override
    public void initEvent() {                //必须调用
        // The eye icon is the only view that sends clicks to onClick.
        ivPasswordVisibility.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the keyboard opened in initData is closed.
        EditTextUtil.hideKeyboard(context,etDevicePassword);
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
            case R.id.iv_password_visibility:
                setPasswordVisible();
                break;
        }
    }
    // </editor-fold>




    // <editor-fold desc="Logics">
    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);

        intent = new Intent();
        // Empty text is accepted and later becomes -1, meaning no password; any non-empty text
        // must be exactly four characters long.
        String passwordStr = StringUtil.getTrimedString(etDevicePassword);
        if (!StringUtil.isEmpty(passwordStr)) {
            if (passwordStr.length() != 4) {
                showShortToast(R.string.tips_empty_device_password_g5a6r7p8r9o);
                return;
            }
        }
        // getPwd reads the field again rather than reusing passwordStr; both trim the text the
        // same way.
        intent.putExtra(INTENT_KEY_DEVICE_PASSWORD, getPwd());
        setResult(RESULT_OK, intent);
        finish();
    }

    // pads the password to four digits; negative means no password
    private String getPwdStr() {
        // Zero needs its own case because the padding branches below only cover positive values.
        // Examples: 7 gives "0007", 42 gives "0042", 1234 gives "1234"; negatives fall through to
        // the empty string.
        if (password == 0)
            return "0000";

        if (password > 999) {
            return String.valueOf(password);
        }
        if (password > 99) {
            return "0" + String.valueOf(password);
        }
        if (password > 9) {
            return "00" + String.valueOf(password);
        }
        if (password > 0) {
            return "000" + String.valueOf(password);
        }
        return "";
    }

    /**
     * Parses the trimmed text, so "0042" becomes 42 and the leading zeros are restored by
     * getPwdStr next time; empty text gives -1.
     */
    private int getPwd() {
        String pwdStr = StringUtil.getTrimedString(etDevicePassword);
        if (!pwdStr.equals("")) {
            return Integer.valueOf(pwdStr);
        }else {
            return -1;
        }

    }

    private void setPasswordVisible() {
        // Only this exact combined type counts as masked; any other input type is treated as
        // visible, so a tap then masks the field.
        if (etDevicePassword.getInputType() == (InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
            etDevicePassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            ivPasswordVisibility.setImageResource(R.drawable.icon_visible);
        }else {
            etDevicePassword.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            ivPasswordVisibility.setImageResource(R.drawable.icon_hidden);
        }
        // The cursor is put back at the end after the input type changes.
        etDevicePassword.setSelection(StringUtil.getLength(etDevicePassword, true));
    }
    // </editor-fold>
}
