/*
 * Bottom window for editing the current user's name and sex; sex is coded as 1 for male and 2 for
 * female throughout. initData fills the form from the launch extras, and OK sends the form values
 * in an HTTP PUT and shows a loading state. The reply arrives in onHttpSuccess or onHttpError.
 * Only a success reply with result code 23110 reaches setResult, which reads the form again,
 * writes it into the locally saved current user and closes with RESULT_OK. Any other reply just
 * hides the loading state and leaves the window open for another try.
 */
package com.teltenex.gardepro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.User;

import java.util.HashMap;
import java.util.Map;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.ToolUtil;

/**
 * 用户信息编辑页
 */
public class ProfileEditWindow extends BaseBottomWindow implements View.OnClickListener, OnHttpResponseListener {
    public static final String INTENT_PACKAGE_NAME = "INTENT_PACKAGE_NAME";
    public static final String PROFILE_NAME = "PROFILE_NAME";
    public static final String PROFILE_SEX = "PROFILE_SEX";

    //UI
    private EditText etName;
    private RadioButton rbMale;
    private RadioButton rbFemale;

    private Button btnOK;
    private Button btnCancel;

    private String name;
    private int sex;
    private String packageName;


    //启动方法
    public static Intent createIntent(Context context, String name, int sex, String packageName) {
        // initData reads back the name and sex; the package name is stored under
        // INTENT_PACKAGE_NAME.
        return new Intent(context, ProfileEditWindow.class).putExtra(PROFILE_NAME, name).putExtra(PROFILE_SEX, sex).putExtra(INTENT_PACKAGE_NAME, packageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_edit_window);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void finish() {
        super.finish();

        // The keyboard is hidden on every finish, whether it follows Cancel or a saved update.
        EditTextUtil.hideKeyboard(context, etName);
    }


    /**
     * 获取控件
     */
    @Override
    public void initView() {
        super.initView();

        etName = findView(R.id.et_profile_name);
        rbMale = findView(R.id.rb_sex_male);
        rbFemale = findView(R.id.rb_sex_female);
        btnOK = findView(R.id.btn_profile_ok);
        btnCancel = findView(R.id.btn_profile_cancel);
    }

    /**
     * 设置控件数据
     */
    @Override
    public void initData() {
        super.initData();
        intent = getIntent();

        packageName = intent.getStringExtra(INTENT_PACKAGE_NAME);
        name = intent.getStringExtra(PROFILE_NAME);
        // A missing PROFILE_SEX extra defaults to 1, which checks the male button; any other
        // value, such as 0 or 2, checks female.
        sex = intent.getIntExtra(PROFILE_SEX, 1);

        etName.setText(name);
        if (sex == 1) {
            rbMale.setChecked(true);
            rbFemale.setChecked(false);
        } else {
            rbMale.setChecked(false);
            rbFemale.setChecked(true);
        }

    }


    /**
     * 设置控件监听
     */
    @Override
    public void initEvent() {
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        switch (v.getId()) {

            case R.id.btn_profile_cancel:
                onReturnClick(v);
                break;
            case R.id.btn_profile_ok:
                updateProfile();
                break;
            default:
                break;
        }
    }

    /**
     * http请求响应成功，可对返回结果进行相关处理
     * @param requestCode
     * @param resultCode
     * @param resultJson
     */
    @Override
    public void onHttpSuccess(int requestCode, int resultCode, String resultJson) {
        switch (requestCode) {
            // The request code passed by updateProfile.
            case HttpRequest.CODE_USER_PROFILE_PUT:   //更新用户信息
                hideLoading();
                // Other result codes leave the window open with nothing saved locally.
                if (resultCode == 23110) {
                    setResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * http请求响应失败
     * @param requestCode
     * @param e
     */
    @Override
    public void onHttpError(int requestCode, Exception e) {
        // Only the loading state is cleared, and the form keeps its values.
        hideLoading();
    }

    @Override
    protected void setResult() {
        intent = new Intent();

        // Reads the form again rather than reusing the values sent, so edits made while the
        // request was in flight are what gets saved locally.
        String name = StringUtil.getTrimedString(etName);
        int sex = rbFemale.isChecked() ? 2 : 1;

        // The User returned by getCurrentUser is changed in place and then handed to
        // saveCurrentUser.
        User user = MyApplication.getInstance().getCurrentUser();
        user.setName(name);
        user.setSex(sex);
        MyApplication.getInstance().saveCurrentUser(user);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateProfile() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", StringUtil.getTrimedString(etName));
        // Female maps to 2, and anything else, including neither button checked, sends 1.
        if (rbFemale.isChecked()) {
            params.put("sex", 2);
        }else{
            params.put("sex", 1);
        }

        // PUT to the current user's info path; the reply comes back to onHttpSuccess or
        // onHttpError with code CODE_USER_PROFILE_PUT.
        HttpRequest.put(
                params,
                String.format("https://service.example/api/user/personal/info/%1$s", MyApplication.getInstance().getCurrentUserId()),
                HttpRequest.CODE_USER_PROFILE_PUT,
                new OnHttpResponseListenerImpl(this)
        );
        // The loading state is shown after the request is issued and is hidden in onHttpSuccess or
        // onHttpError.
        showLoading();

    }

}
