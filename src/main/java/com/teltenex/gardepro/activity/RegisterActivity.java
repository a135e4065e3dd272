/*
 * Runs a four-step email sign-up inside one screen: check the email, enter the emailed code, set a
 * password, then confirm. Each step's button checks its input locally and then posts a form
 * through HttpRequest, tagged with a request code. onHttpSuccess uses that request code and the
 * server's response code to either show an inline error or call gotoStep to show the next panel.
 * The email is not stored; every request rereads the trimmed account field. The last step returns
 * that email to the caller with RESULT_OK.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
    private static final String TAG = "RegisterActivity";
    /**
     * Key for the extra that carries the trimmed email back to the caller when the step 4 button
     * is pressed.
     */
    public static final String REGISTERED_EMAIL = "REGISTERED_EMAIL";

    private EditText etAccount, etCode, etPassword, etPasswordConfirm;
    private Button btnStep1, btnStep2, btnStep3, btnStep4;
    private CheckBox cbPrivacy;
    /**
     * One container per step; gotoStep shows one of them and hides the others.
     */
    private LinearLayout llStep1, llStep2, llStep3, llStep4;
    private ImageView ivPasswordVisibility, ivPasswordConfirmVisibility;
    /**
     * Inline error labels. onClick clears all three before each action, so only the newest error
     * stays on screen.
     */
    private TextView tvAccountError, tvPasswordError, tvCodeError, tvResend;

    /**
     * The intent has no extras. The registered email comes back only through setResult, so a
     * caller gets it only if it started this screen for a result.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findView looks up views in it. initEvent
        // runs after initView because it uses the fields that initView fills.
        setContentView(R.layout.register_activity);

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
        cbPrivacy = findView(R.id.cb_privacy_agreement);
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
        // When ToolUtil.avoidRepeatClick flags the click as a repeat, the tap is ignored, so a
        // quick double tap does not post the same request twice.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        tvAccountError.setText("");
        tvCodeError.setText("");
        tvPasswordError.setText("");

        switch (v.getId()) {
            case R.id.btn_register_step1:
                checkEmail();
                break;
            case R.id.btn_register_step2:
                checkCode();
                break;
            case R.id.btn_register_step3:
                register();
                break;
            case R.id.btn_register_step4:
                // Reuses the intent field inherited from BaseActivity to carry the result.
                intent = new Intent();
                intent.putExtra(REGISTERED_EMAIL, StringUtil.getTrimedString(etAccount));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_password_visibility:
            case R.id.iv_password_confirm_visibility:
                // Both eye icons share one handler; setPasswordVisible picks which field to toggle
                // from the icon's id.
                setPasswordVisible((ImageView)v);
                break;
            case R.id.tv_resend:
                resendCode();
                break;
        }
    }

    /**
     * Branches on the request code that was passed to HttpRequest.post, and each branch returns. A
     * request code that matches no branch falls through with no UI change.
     */
    @Override
    public void onHttpSuccess(int requestCode, int code, String result) {
        if(requestCode == HttpRequest.CODE_USER_REGISTER_CHECK_EMAIL) {
            hideLoading();
            // Code 2213 sends the verification code and switches to step 2 in one go. Code 2212
            // keeps the user on step 1 with the already-registered message. Any other code is
            // shown as a server error.
            if(code == 2213) { // 邮箱可用
                sendCode();
                gotoStep(2);
            }else if(code == 2212) { // 邮箱已注册
                tvAccountError.setText(R.string.tips_email_registered_g5a6r7p8r9o);
            } else {
                tvAccountError.setText(R.string.em_server_error_g5a6r7p8r9o);
            }
            return;
        }

        if(requestCode == HttpRequest.CODE_USER_REGISTER_CHECK_CODE) {
            hideLoading();
            // Only response code 1 moves on to step 3. Every other value is reported as a wrong
            // code.
            if(code == 1) { // 验证码正确
                gotoStep(3);
            } else {
                tvCodeError.setText(R.string.em_verification_code_error_g5a6r7p8r9o);
            }
            return;
        }

        if(requestCode == HttpRequest.CODE_USER_REGISTER_EMAIL) {
            hideLoading();
            // Code 2210 shows the step 4 panel. Any other result is written under the password
            // field, since that is the field on the visible step.
            if(code == 2210) { // 注册成功
                // 去登录
                gotoStep(4);
            } else if(code == 2212) {
                tvPasswordError.setText(R.string.tips_email_registered_g5a6r7p8r9o);
            } else {
                tvPasswordError.setText(R.string.em_server_error_g5a6r7p8r9o);
            }
            return;
        }

        // 225 is the literal request code that resendCode passes, so this branch handles only
        // resends. On code 2210 the outcome is shown in a ConfirmWindow screen rather than inline.
        if(requestCode == 225) {
            hideLoading();
            if(code == 2210) {
                intent = ConfirmWindow.createIntent(context,
                        getString(R.string.tips_info_resend_code_title_g5a6r7p8r9o),
                        getString(R.string.resend_code_success_g5a6r7p8r9o),
                        true);
                toActivity(intent);
            } else {
                tvCodeError.setText(R.string.em_code_send_error_g5a6r7p8r9o);
            }
            return;
        }
    }

    /**
     * Any failed request, whatever its request code, hides the loading indicator and shows one
     * generic toast. The current step stays as it is.
     */
    @Override
    public void onHttpError(int requestCode, Exception e) {
        hideLoading();
        showShortToast(R.string.em_server_error_g5a6r7p8r9o);
    }

    /**
     * Called only with 2, 3 or 4 from the response handler; any other value leaves every panel
     * unchanged.
     */
    private void gotoStep(int step) {
        // 进行当前界面跳转
        if(step == 2) {
            llStep1.setVisibility(View.GONE);
            llStep2.setVisibility(View.VISIBLE);
            llStep3.setVisibility(View.GONE);
            llStep3.setVisibility(View.GONE);
        } else if(step == 3) {
            llStep1.setVisibility(View.GONE);
            llStep2.setVisibility(View.GONE);
            llStep3.setVisibility(View.VISIBLE);
            llStep4.setVisibility(View.GONE);
        } else if(step == 4) { // 总提示界面，可以跳转到登录界面进行登录
            llStep1.setVisibility(View.GONE);
            llStep2.setVisibility(View.GONE);
            llStep3.setVisibility(View.GONE);
            llStep4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the field's input type. A field whose type is exactly TEXT plus PASSWORD becomes a
     * visible password and gets the icon_visible image. Any other type, including the visible one,
     * becomes a hidden password again. So taps alternate: hidden, visible, hidden.
     */
    private void setPasswordVisible (ImageView iv) {
        EditText et = etPassword;
        if(iv.getId() == R.id.iv_password_confirm_visibility) {
            et = etPasswordConfirm;
        }

        int passwordType = et.getInputType();
        if(passwordType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv.setImageResource(R.drawable.icon_visible);
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv.setImageResource(R.drawable.icon_hidden);
        }
    }

    /**
     * The email must be non-empty and pass StringUtil.isEmail before anything is sent. The loading
     * indicator shown after the post is hidden by onHttpSuccess or onHttpError.
     */
    private void checkEmail() {
        String email = StringUtil.getTrimedString(etAccount);
        if(StringUtil.isEmpty(email)) {
            tvAccountError.setText(R.string.tips_email_empty_g5a6r7p8r9o);
            return;
        }
        if(!StringUtil.isEmail(email)) {
            tvAccountError.setText(R.string.tips_email_format_incorrect_g5a6r7p8r9o);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        HttpRequest.post(
                params,
                "https://us.api.vendor.example/api/user/check/email",
                HttpRequest.CODE_USER_REGISTER_CHECK_EMAIL,
                new OnHttpResponseListenerImpl(this));

        showLoading();
    }

    /**
     * Called only after the email check succeeds. It posts under CODE_USER_REGISTER_SEND_CODE and
     * does not show a loading indicator.
     */
    private void sendCode() {
        String email = StringUtil.getTrimedString(etAccount);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        HttpRequest.post(
                params,
                "https://us.api.vendor.example/api/user/register/email/code",
                HttpRequest.CODE_USER_REGISTER_SEND_CODE,
                new OnHttpResponseListenerImpl(this));
    }

    /**
     * Uses the same endpoint as sendCode but tags the request with 225, so the reply reaches the
     * resend branch in onHttpSuccess, which reports the outcome to the user.
     */
    private void resendCode() {
        String email = StringUtil.getTrimedString(etAccount);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        HttpRequest.post(
                params,
                "https://us.api.vendor.example/api/user/register/email/code",
                225,
                new OnHttpResponseListenerImpl(this));
        showLoading();
    }

    /**
     * The code is only trimmed and checked for emptiness; the server decides if it is correct. The
     * request is sent with the email under the randomCode key.
     */
    private void checkCode() {
        String code = StringUtil.getTrimedString(etCode);
        if(StringUtil.isEmpty(code)) {
            tvCodeError.setText(R.string.tips_code_empty_g5a6r7p8r9o);
            return;
        }

        String email = StringUtil.getTrimedString(etAccount);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("randomCode", code);

        HttpRequest.post(
                params,
                "https://us.api.vendor.example/api/user/check/email/code",
                HttpRequest.CODE_USER_REGISTER_CHECK_CODE,
                new OnHttpResponseListenerImpl(this));
    }

    /**
     * The checks run in a fixed order and stop at the first failure: empty password, empty
     * confirmation, length under 6, mismatch, privacy box unchecked. For example, "abc" typed
     * twice fails on length, so the mismatch check is never reached. Because both fields are
     * trimmed first, " abcdef " counts as six characters.
     */
    private void register() {
        String password = StringUtil.getTrimedString(etPassword);
        String passwordConfirm = StringUtil.getTrimedString(etPasswordConfirm);

        if(StringUtil.isEmpty(password)) {
            tvPasswordError.setText(R.string.tips_password_empty_g5a6r7p8r9o);
            return;
        }

        if(StringUtil.isEmpty(passwordConfirm)) {
            tvPasswordError.setText(R.string.tips_password_confirm_empty_g5a6r7p8r9o);
            return;
        }

        if(password.length() < 6) {
            tvPasswordError.setText(R.string.tips_password_less_length_g5a6r7p8r9o);
            return;
        }

        if(!password.equals(passwordConfirm)) {
            tvPasswordError.setText(R.string.tips_password_not_match_g5a6r7p8r9o);
            return;
        }

        if(!cbPrivacy.isChecked()) {
            tvPasswordError.setText(R.string.tips_privacy_agree_g5a6r7p8r9o);
            return;
        }

        String email = StringUtil.getTrimedString(etAccount);
        // Only the AESOperator output goes into the form; the plain password is not added to
        // params.
        String encryPassword = AESOperator.getInstance().encrypt(password);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", encryPassword);

        HttpRequest.post(
                params,
                "https://us.api.vendor.example/api/user/register/email",
                HttpRequest.CODE_USER_REGISTER_EMAIL,
                new OnHttpResponseListenerImpl(this));

        showLoading();
    }
}
