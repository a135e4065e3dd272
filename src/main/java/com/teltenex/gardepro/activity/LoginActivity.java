/*
 * Signs a user in through two chained requests. The login call returns a token and a user id; the
 * token is saved, and a second call fetches that user's profile. The profile is saved, the main
 * tab screen opens and this screen closes. Two text watchers keep the login button enabled only
 * while both fields hold non-blank text, and show the clear icon while the account field is
 * non-blank. The sign-up screen is started for a result so that the registered email can be
 * written back into the account field.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.User;

import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.AESOperator;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.ToolUtil;

/**
 * 登录页-init
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
	private static final String TAG = "LoginActivity";
    private static final int REQUEST_TO_REGISTER = 1;

	private EditText etLoginAccount;
    private EditText etLoginPassword;
	private Button btnLogin;
    private ImageView[] ivSettings;
    private ImageView ivClear;
    private TextView tvSignUp;
    private TextView tvForgotPassword;
    private ImageView ivPasswordVisibility;

    /**
     * Factory for the intent that opens this screen; callers pass it to a start method.
     */
    public static Intent createIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}


	//生命周期、onCreate和onDestroy<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private boolean isSettingChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Views must be found before initEvent attaches listeners to them, so the three init calls
		// keep this order.
		initView();
		initData();
		initEvent();
	} 



	@Override
	public void initView() {//必须调用
		etLoginAccount = findView(R.id.et_login_account);
        etLoginPassword = findView(R.id.et_login_password);
        tvForgotPassword = findView(R.id.tv_forgot_password);
        tvSignUp = findView(R.id.tv_sign_up);
        btnLogin = findView(R.id.btn_login);
        ivClear = findView(R.id.iv_clear);
        ivPasswordVisibility = findView(R.id.iv_password_visibility);
        btnLogin = findView(R.id.btn_login);
    }

	@Override 
	public void initData() {//必须调用


	}


	@Override
	public void initEvent() {//必须调用
		// Both watchers run the same check, so editing either field re-evaluates both the login
		// button and the clear icon.
		etLoginAccount.addTextChangedListener(accountTextWatcher);
        etLoginPassword.addTextChangedListener(passwordTextWatcher);
        ivClear.setOnClickListener(this);
        ivPasswordVisibility.setOnClickListener(this);

        tvSignUp.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	//点击事件处理<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void onClick(View v) {
		// When the repeat-click helper returns true, the click is ignored before any branch runs.
		if(ToolUtil.avoidRepeatClick(v)){
			return;
		}

        switch (v.getId()){
            case R.id.iv_clear:
                // Setting empty text also fires the account watcher, which hides the icon as well
                // and disables the login button.
                etLoginAccount.setText("");
                ivClear.setVisibility(View.GONE);
                break;
            case R.id.iv_password_visibility:
                setPasswordVisible();
                break;
            case R.id.tv_forgot_password:
                intent = ForgotPasswordActivity.createIntent(context);
                toActivity(intent);
                break;
            case R.id.tv_sign_up:
                intent = RegisterActivity.createIntent(context);
                // Started for a result so that onActivityResult can fill in the registered email.
                toActivity(intent,REQUEST_TO_REGISTER,true);
                break;
            case R.id.btn_login:
                login();
                break;
        }
	}


	//HTTP请求回调<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void onHttpSuccess(int requestCode, int resultCode, String resultJson) {

        // The login reply and the profile reply both arrive here and are told apart by request
        // code; the profile request is sent only from the login success branch.
        if (requestCode == HttpRequest.CODE_USER_LOGIN) {
            if (resultCode == 2200) {
                try {
                    JSONObject resultObject = new JSONObject(resultJson);
                    // A missing token or userId field throws, which lands in the catch and reports
                    // a failed login with loading hidden.
                    String token = resultObject.getString("token");
                    Long userId = resultObject.getLong("userId");

                    // Loading stays visible through this branch; it is hidden only when the
                    // profile reply or an error arrives.
                    MyApplication.getInstance().saveToken(token);

                    getUserProfile(userId);

                } catch (Exception e) {
                    hideLoading();
                    showShortToast(R.string.em_login_failed_g5a6r7p8r9o);
                    return;
                }
            } else if (resultCode == 2203) {
                hideLoading();
                showShortToast(R.string.em_account_or_email_incorrect_g5a6r7p8r9o);
                return;
            } else {
                hideLoading();
                showShortToast(R.string.em_login_failed_g5a6r7p8r9o);
                return;
            }
        } else if (requestCode == HttpRequest.CODE_USER_PROFILE_GET) {
            // Loading ends on any profile reply, but only code 23100 moves on; any other code
            // leaves the user on this screen with no message.
            hideLoading();

            if (resultCode == 23100) {
                try {
                    // A parse failure shows the failed-login toast and keeps this screen open; the
                    // token saved earlier stays saved.
                    User user = JSON.parseObject(resultJson, User.class);

                    MyApplication.getInstance().saveCurrentUser(user);

                    intent = MainTabActivity.createIntent(context);
                    toActivity(intent);

                    // Finishing after starting the main screen takes login out of the back stack.
                    finish();
                } catch (Exception e) {
                    hideLoading();
                    showShortToast(R.string.em_login_failed_g5a6r7p8r9o);
                }
            }

        }
    }

	@Override
	public void onHttpError(int requestCode, Exception e) {//HTTP请求错误
		// Network errors only end the loading state; no message is shown.
		hideLoading();
	}



	//类相关函数、接口实现和内部类<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Masking keeps the low 16 bits, so a request code of 0x10001 still matches
            // REQUEST_TO_REGISTER (1).
            switch (requestCode & 0xffff) {
                case REQUEST_TO_REGISTER://注册成功后填入注册邮箱
                    // The register screen is expected to return the email under this extra key.
                    String email = data.getStringExtra("REGISTERED_EMAIL");
                    etLoginAccount.setText(email);

                    break;
                default:
                    break;
            }
        }

    }

    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setLoginBtnEnable();
        }
    };

    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setLoginBtnEnable();
        }
    };

    private void setLoginBtnEnable() {
        if (!StringUtil.getTrimedString(etLoginPassword).equals("") && !StringUtil.getTrimedString(etLoginAccount).equals("")) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }

        // The clear icon depends on the account field alone, whatever the password holds.
        if (!StringUtil.getTrimedString(etLoginAccount).equals("")) {
            ivClear.setVisibility(View.VISIBLE);
        } else {
            ivClear.setVisibility(View.GONE);
        }
    }

    private void setPasswordVisible() {
        // The current input type decides the direction: 129 switches to 145 with the visible icon,
        // and any other value switches back to 129 with the hidden icon.
        int inputType = etLoginPassword.getInputType();
        if (inputType == 129 || inputType == 129) {
            etLoginPassword.setInputType(145);
            ivPasswordVisibility.setImageResource(R.drawable.icon_visible);
        } else {
            etLoginPassword.setInputType(129);
            ivPasswordVisibility.setImageResource(R.drawable.icon_hidden);
        }
    }

    private void login() {
        // Both values are trimmed, matching the check that enabled the button.
        String email = StringUtil.getTrimedString(etLoginAccount);
        String password = StringUtil.getTrimedString(etLoginPassword);

        // Only the password is encrypted before sending; the email is sent as typed, apart from
        // trimming.
        password = AESOperator.getInstance().encrypt(password);

        HttpRequest.login(email, password, new OnHttpResponseListenerImpl(this));

        // Loading is shown after the request call; it is hidden by the error callback or by a
        // reply branch.
        showLoading();

    }

    /**
     * Its reply comes back through onHttpSuccess under the profile request code.
     */
    private void getUserProfile(Long userId) {
        HttpRequest.getUser(userId, new OnHttpResponseListenerImpl(this));
    }




}
