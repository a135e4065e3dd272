/*
 * Runs a four-step password reset for an email account: the user enters an email, then a
 * verification code, then a new password twice, and finally sees a done panel. Each step's button
 * sends a POST through HttpRequest tagged with a request code. All replies come back to
 * onHttpSuccess, which branches on that request code and then on the server's result code. Each
 * branch either advances the visible panel with gotoStep or writes a message into the matching
 * error TextView. The email field is read again for every later request, so each call sends
 * whatever that field holds at that moment.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.view.ConfirmWindow;

import java.util.HashMap;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.AESOperator;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.ToolUtil;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
    private static final String TAG = "ForgotPasswordActivity";

    private ImageView[] ivSettings;
    private ImageView ivPasswordVisibility,ivPasswordConfirmVisibility;

    private TextView tvAccountError, tvPasswordError, tvCodeError, tvResend;

    private EditText etAccount, etCode, etPassword, etPasswordConfirm;

    private Button btnStep1, btnStep2, btnStep3, btnStep4;

    private LinearLayout llStep1, llStep2, llStep3, llStep4;


    public static Intent createIntent(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because findView looks the widgets up inside
        // this layout.
        setContentView(R.layout.forgot_password_activity);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etAccount = findView(R.id.et_register_account);
        etCode = findView(R.id.et_verification_code);
        etPassword = findView(R.id.et_register_password);
        etPasswordConfirm = findView(R.id.et_register_password_confirm);

        btnStep1 = findView(R.id.btn_register_step1);
        btnStep2 = findView(R.id.btn_register_step2);
        btnStep3 = findView(R.id.btn_register_step3);
        btnStep4 = findView(R.id.btn_register_step4);

        llStep1 = findView(R.id.ll_step_1);
        llStep2 = findView(R.id.ll_step_2);
        llStep3 = findView(R.id.ll_step_3);
        llStep4 = findView(R.id.ll_step_4);

        ivPasswordVisibility = findView(R.id.iv_password_visibility);
        ivPasswordConfirmVisibility = findView(R.id.iv_password_confirm_visibility);
        tvAccountError = findView(R.id.tv_account_error);
        tvPasswordError = findView(R.id.tv_password_error);
        tvCodeError = findView(R.id.tv_code_error);
        tvResend = findView(R.id.tv_resend);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        btnStep1.setOnClickListener(this);
        btnStep2.setOnClickListener(this);
        btnStep3.setOnClickListener(this);
        btnStep4.setOnClickListener(this);
        ivPasswordVisibility.setOnClickListener(this);
        ivPasswordConfirmVisibility.setOnClickListener(this);
        tvResend.setOnClickListener(this);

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
        // A click that avoidRepeatClick reports as a repeat is dropped before any error text is
        // cleared or any request is sent.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        // All three error texts are cleared first, so a message from an earlier attempt never
        // stays beside the result of a new one.
        tvAccountError.setText("");
        tvCodeError.setText("");
        tvPasswordError.setText("");

        switch (v.getId()) {
            case R.id.btn_register_step1:
                checkEmail();
                break;
            case R.id.tv_resend:
                resendCode();
                break;
            case R.id.btn_register_step2:
                checkCode();
                break;
            case R.id.btn_register_step3:
                resetPassword();
                break;
            case R.id.btn_register_step4:
                finish();
                break;
            case R.id.iv_password_visibility:
            // Both eye icons share one handler; setPasswordVisible picks the field to toggle from
            // the icon's id.
            case R.id.iv_password_confirm_visibility:
                setPasswordVisible((ImageView) v);
                break;
            default:
                break;
        }
    }

    /************************************
     * 界面处理
     ***********************************/
    @Override
    public void onHttpSuccess(int requestCode, int resultCode, String resultJson) {
        // One listener receives every reply, so the request code passed to HttpRequest.post is the
        // only way to tell which call answered.
        if (requestCode == REQUEST_CHECK_EMAIL) {
            hideLoading();
            // Result 2230 both fires the code-sending request and switches to the code panel; 2231
            // and any other value keep the user on the email panel with an error.
            if (resultCode == 2230) {
                sendCode();//3.发送验证码
                // 4.此邮箱已经注册，可以设置密码了
                gotoStep(2);
            } else if (resultCode == 2231) {//5.此邮箱不存在
                tvAccountError.setText(R.string.tips_forgot_password_email_inexistence_g5a6r7p8r9o);
            } else {
                tvAccountError.setText(R.string.em_server_error_g5a6r7p8r9o);
            }
        } else if (requestCode == REQUEST_CHECK_EMAIL_CODE) {
            hideLoading();
            // Only result 1 advances to the password panel; every other value, including 0, shows
            // the code error.
            if (resultCode == 1) {
                gotoStep(3);
            } else {
                tvCodeError.setText(R.string.em_verification_code_error_g5a6r7p8r9o);
            }
        } else if (requestCode == REQUEST_RESET_PASSWORD) {
            hideLoading();
            if (resultCode == 1) {//8.新密码设置成功
                gotoStep(4);
            } else if (resultCode == 0) {
                tvPasswordError.setText(R.string.tips_email_registered_g5a6r7p8r9o);
            } else {
                tvPasswordError.setText(R.string.em_server_error_g5a6r7p8r9o);
            }
        }else if (requestCode == REQUEST_PUT_RESEND_CODE) {
            hideLoading();
            // Only 2210 opens the ConfirmWindow; every other value is reported under the code
            // field instead.
            if (resultCode == 2210) {//重新发送成功
                intent= ConfirmWindow.createIntent(context,getString(R.string.tips_info_resend_code_title_g5a6r7p8r9o), getString(R.string.resend_code_success_g5a6r7p8r9o),true);
                toActivity(intent);
            }else{
                tvCodeError.setText(R.string.em_code_send_error_g5a6r7p8r9o);
            }
        }
    }

    @Override
    public void onHttpError(int requestCode, Exception e) {
        // Failed requests only hide the loading indicator, so the current panel and its fields
        // stay as they are.
        hideLoading();
    }

    /**
     * Shows the panel for step 2, 3 or 4; any other value leaves the panels unchanged.
     */
    private void gotoStep(int step) {
        if (step == 2) {
            llStep1.setVisibility(View.GONE);
            llStep2.setVisibility(View.VISIBLE);
            llStep3.setVisibility(View.GONE);
            llStep3.setVisibility(View.GONE);
        } else if (step == 3) {
            llStep1.setVisibility(View.GONE);
            llStep2.setVisibility(View.GONE);
            llStep3.setVisibility(View.VISIBLE);
            llStep4.setVisibility(View.GONE);
        } else if (step == 4) {
            llStep1.setVisibility(View.GONE);
            llStep2.setVisibility(View.GONE);
            llStep3.setVisibility(View.GONE);
            llStep4.setVisibility(View.VISIBLE);
        }
    }

    private void setPasswordVisible(ImageView imageView) {
        EditText editText=etPassword;
        if(imageView.getId()==R.id.iv_password_confirm_visibility){
            editText=etPasswordConfirm;
        }

        int inputType = editText.getInputType();
        // The whole input type is compared with the exact text-plus-password value. For example, a
        // field holding exactly TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD becomes
        // visible-password with icon_visible. Any other value, including one with extra flags, is
        // switched to hidden.
        if (inputType != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setImageResource(R.drawable.icon_hidden);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imageView.setImageResource(R.drawable.icon_visible);
        }
    }

    /************************************
     * 网络交互
     ***********************************/
    //检测邮箱是否存在
    private static final int REQUEST_CHECK_EMAIL = 207;

    //2.检测邮箱是否存在
    private void checkEmail() {
        String account = StringUtil.getTrimedString(etAccount);
        if (StringUtil.isEmpty(account)) {
            tvAccountError.setText(R.string.tips_email_empty_g5a6r7p8r9o);
            return;
        } else if (!StringUtil.isEmail(account)) {
            tvAccountError.setText(R.string.tips_email_format_incorrect_g5a6r7p8r9o);
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("email", account);

        HttpRequest.post(map, "https://api.vendor.example/api/user/revise/email", REQUEST_CHECK_EMAIL, new OnHttpResponseListenerImpl(this));
        // Loading is shown after the post is queued; the REQUEST_CHECK_EMAIL branch of
        // onHttpSuccess and onHttpError both hide it.
        showLoading();
    }

    //发送邮箱验码
    private static final int REQUEST_SEND_EMAIL_CODE = 208;

    /**
     * This is called from inside onHttpSuccess just before gotoStep(2), and it shows no loading
     * indicator.
     */
    private void sendCode() {
        String account = StringUtil.getTrimedString(etAccount);
        Map<String, Object> map = new HashMap<>();
        map.put("email", account);

        HttpRequest.post(map, "https://api.vendor.example/api/user/register/email/code", REQUEST_SEND_EMAIL_CODE, new OnHttpResponseListenerImpl(this));
    }

    //发送邮箱验码
    private static final int REQUEST_PUT_RESEND_CODE = 228;

    /**
     * This posts to the same endpoint as sendCode but with its own request code, so its reply
     * reaches the ConfirmWindow branch instead.
     */
    private void resendCode() {
        String account = StringUtil.getTrimedString(etAccount);
        Map<String, Object> map = new HashMap<>();
        map.put("email", account);

        HttpRequest.post(map, "https://api.vendor.example/api/user/register/email/code", REQUEST_PUT_RESEND_CODE, new OnHttpResponseListenerImpl(this));
        showLoading();
    }
    //检测验证码
    private static final int REQUEST_CHECK_EMAIL_CODE = 206;

    private void checkCode() {
        // An empty code is stopped here; the email sent with it is read again from etAccount, not
        // kept from step 1.
        String code = StringUtil.getTrimedString(etCode);
        if (StringUtil.isEmpty(code)) {
            tvCodeError.setText(R.string.tips_code_empty_g5a6r7p8r9o);
            return;
        }

        String account = StringUtil.getTrimedString(etAccount);
        Map<String, Object> map = new HashMap<>();
        map.put("email", account);
        map.put("randomCode", code);

        HttpRequest.post(map, "https://api.vendor.example/api/user/check/email/code", REQUEST_CHECK_EMAIL_CODE, new OnHttpResponseListenerImpl(this));
    }

    private static final int REQUEST_RESET_PASSWORD = 209;

    private void resetPassword() {
        String password = StringUtil.getTrimedString(etPassword);
        String passwordConfirm = StringUtil.getTrimedString(etPasswordConfirm);
        // The checks run in a fixed order: empty password, empty confirmation, length, then
        // mismatch. Only the first failure is shown.
        if (StringUtil.isEmpty(password)) {
            tvPasswordError.setText(R.string.tips_password_empty_g5a6r7p8r9o);
            return;
        } else if (StringUtil.isEmpty(passwordConfirm)) {
            tvPasswordError.setText(R.string.tips_password_confirm_empty_g5a6r7p8r9o);
            return;
        } else if(password.length()<6){
            tvPasswordError.setText(R.string.tips_password_less_length_g5a6r7p8r9o);
            return;
        } else if (!password.equals(passwordConfirm)) {
            tvPasswordError.setText(R.string.tips_password_not_match_g5a6r7p8r9o);
            return;
        }
        String account = StringUtil.getTrimedString(etAccount);

        // Only the password goes through AESOperator before sending; the email is posted as plain
        // text.
        String passwordCrypt = AESOperator.getInstance().encrypt(password);
        Map<String, Object> map = new HashMap<>();
        map.put("email", account);
        map.put("password", passwordCrypt);

        // Unlike the other calls, this one takes its endpoint from the
        // HttpRequest.URL_RESET_PASSWORD constant.
        HttpRequest.post(map, HttpRequest.URL_RESET_PASSWORD, REQUEST_RESET_PASSWORD, new OnHttpResponseListenerImpl(this));
        showLoading();
    }


}
