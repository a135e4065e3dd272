/*
 * Bottom notice window with an OK button and a "never show" checkbox, launched with no extras by
 * createIntent. OK records the checkbox choice through DataManager before leaving through
 * onReturnClick, and a tap on the checkbox's row toggles it.
 */
package com.teltenex.gardepro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.manage.DataManager;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.ToolUtil;

/**
 * 导入版本信息提示
 */

public class ImportVersionInfoWindow extends BaseBottomWindow implements View.OnClickListener {

    public static final String CONFIRM_MSG = "CONFIRM_MSG";
    public static final String CONFIRM_MODE = "CONFIRM_MODE";

    //UI
    private TextView tvMsg;

    private CheckBox cbNeverShow;
    private LinearLayout llNeverShow;

    private Button btnOK;

    private String msg;


    //启动方法
    public static Intent createIntent(Context context) {
        return new Intent(context, ImportVersionInfoWindow.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.import_version_info_window);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * 获取控件
     */
    @Override
    public void initView() {
        super.initView();

        tvMsg = findView(R.id.tv_confirm_msg);
        btnOK = findView(R.id.btn_ok);

        cbNeverShow = findView(R.id.cb_never_show);
        llNeverShow = findView(R.id.ll_never_show);
    }

    /**
     * 设置控件数据
     */
    @Override
    public void initData() {
        super.initData();
        intent = getIntent();

    }


    /**
     * 设置控件监听
     */
    @Override
    public void initEvent() {
        btnOK.setOnClickListener(this);
        // The row has its own listener, so a tap anywhere on it reaches onClick and flips
        // cbNeverShow.
        llNeverShow.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        switch (v.getId()) {

            case R.id.btn_ok:
                // The choice is saved only when the box is ticked at the moment OK is pressed;
                // leaving the window any other way stores nothing.
                if (cbNeverShow.isChecked()) {
                    DataManager.getInstance().neverShowPasswordTips();
                }

                // Runs after the DataManager call, so the preference is already stored when the
                // window starts closing.
                onReturnClick(v);
                break;
            case R.id.ll_never_show:
                cbNeverShow.setChecked(!cbNeverShow.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    protected void setResult() {
        // Returns RESULT_OK with an empty Intent and closes.
        intent = new Intent();

        setResult(RESULT_OK, intent);
        finish();
    }
}
