/*
 * Bottom window that shows one message and an OK button. createIntent stores the text under
 * CONFIRM_MSG, initData reads it back into tvMsg after initView has found the views, and OK leaves
 * through onReturnClick.
 */
package com.teltenex.gardepro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltenex.gardepro.R;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.ToolUtil;

/**
 * 信息提示窗口
 */
public class InfoWindow extends BaseBottomWindow implements View.OnClickListener {

    public static final String CONFIRM_MSG = "CONFIRM_MSG";
    public static final String CONFIRM_MODE = "CONFIRM_MODE";

    //UI
    private TextView tvMsg;

    private Button btnOK;

    private String msg;


    //启动方法
    public static Intent createIntent(Context context, String message) {
        return new Intent(context, InfoWindow.class).putExtra(CONFIRM_MSG, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_window);

        // initView must run before initData, because initData writes into tvMsg.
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
    }

    /**
     * 设置控件数据
     */
    @Override
    public void initData() {
        super.initData();
        intent = getIntent();

        // Without a CONFIRM_MSG extra, getStringExtra returns null and that null is passed to
        // setText.
        msg = intent.getStringExtra(CONFIRM_MSG);
        tvMsg.setText(msg);
    }


    /**
     * 设置控件监听
     */
    @Override
    public void initEvent() {
        btnOK.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A repeated tap that ToolUtil.avoidRepeatClick reports is ignored.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        switch (v.getId()) {

            case R.id.btn_ok:
                onReturnClick(v);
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
