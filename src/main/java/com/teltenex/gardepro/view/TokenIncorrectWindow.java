/*
 * A bottom window for an expired login: as soon as it is created it passes null to saveToken and
 * calls logout on the application instance, and its one button opens the login screen and closes
 * the window. onCreate sets the layout, then runs initView, initData and initEvent in that order,
 * so the button is found before its listener is attached.
 */
package com.teltenex.gardepro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.LoginActivity;
import com.teltenex.gardepro.application.MyApplication;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.ToolUtil;

/**
 * 登录失效窗口，清除本地登录信息并提示重新登录
 */
public class TokenIncorrectWindow extends BaseBottomWindow implements View.OnClickListener {
    private Button btnLogin;
    public static Intent createIntent(Context context) {
        return new Intent(context, TokenIncorrectWindow.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.token_incorrect_window);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        btnLogin = findView(R.id.btn_login_again);
    }

    @Override
    public void initData() {
        super.initData();
        // The logout runs on every creation, before any tap, so local login state is dropped even
        // if the user leaves without pressing the button.
        MyApplication.getInstance().saveToken(null);
        MyApplication.getInstance().logout();
    }

    @Override
    public void initEvent() {
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void setResult() {

    }

    @Override
    public void onClick(View v) {
        // Taps that ToolUtil.avoidRepeatClick flags for this view are ignored, so a quick double
        // tap does not open the login screen twice.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login_again:
                Intent intent = LoginActivity.createIntent(context);
                // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above
                // it are closed and it comes to the front instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;

            default:

                break;
        }
    }
}
