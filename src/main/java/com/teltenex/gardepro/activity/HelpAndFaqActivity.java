/*
 * Shows a help and FAQ page in a WebView with JavaScript and DOM storage turned on. If the main
 * frame fails to load, the page is replaced by a bundled asset page. When the device IP contains a
 * given prefix, traffic is first switched to the network held in MyApplication.cellularNetwork.
 * The remote page is then loaded after one second, and MyApplication.deviceWifiNetwork is restored
 * after two seconds. finish restores that same network. The HTTP and dialog listener methods do
 * nothing.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.util.HttpUtils;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

public class HelpAndFaqActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {
    private static final int REQUEST_TO_NO_INTERNET = 100;
    private static final String TAG = "HelpAndFaqActivity";

    private WebView wvHelpFaq;
    private boolean isSettingChanged = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpAndFaqActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_faq_activity);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        wvHelpFaq = findView(R.id.wv_help_faq);
    }

    @Override
    public void initData() {
        //设置应用窗口能够运行JS脚本
        WebSettings webSettings = wvHelpFaq.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Every callback below hides the loading indicator, so the first resource load or the
        // first error dismisses the indicator shown before a delayed load.
        wvHelpFaq.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                HelpAndFaqActivity.this.hideLoading();
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                HelpAndFaqActivity.this.hideLoading();
                Log.i(TAG, "Webview onReceivedError");

                // Only a main-frame failure swaps in the asset page; a failed sub-resource such as
                // an image leaves the current page in place.
                if (request.isForMainFrame()) {
                    wvHelpFaq.loadUrl("file:///android_asset/www/faq_app_and_dev_gardepro.html");
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                HelpAndFaqActivity.this.hideLoading();
                Log.i(TAG, "Webview onReceivedHttpError");
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                HelpAndFaqActivity.this.hideLoading();
                Log.i(TAG, "Webview onReceivedSslError");
                // The super call keeps WebViewClient's default SSL handling, which cancels the
                // load.
                super.onReceivedSslError(view, handler, error);
            }
        });



        // Only when getIP's result contains this prefix is the network switched around the load;
        // any other address loads the page at once on the current network.
        if (ToolUtil.getIP(context).contains("192.168.8")) {
            HttpUtils.switchNetwork(context.getApplicationContext(), MyApplication.cellularNetwork);
            showLoading();
            // Delays are in milliseconds. The page loads about one second after the switch, and
            // the switch back comes one second later, while the page may still be loading.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    wvHelpFaq.loadUrl("http://res.vendor.example/faq/faq_app_and_dev_gardepro.html");
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HttpUtils.switchNetwork(context.getApplicationContext(), MyApplication.deviceWifiNetwork);
                }
            }, 2000);
        } else {
            wvHelpFaq.loadUrl("http://res.vendor.example/faq/faq_app_and_dev_gardepro.html");
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void finish() {
        super.finish();

        // This switch back runs on every finish, whether or not initData switched away from the
        // device network.
        HttpUtils.switchNetwork(context.getApplicationContext(), MyApplication.deviceWifiNetwork);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }


        switch (v.getId()) {
            default:
                break;
        }
    }

    /************************************
     * 界面处理
     ***********************************/
    @Override
    public void onHttpSuccess(int requestCode, int resultCode, String resultJson) {

    }

    @Override
    public void onHttpError(int requestCode, Exception e) {

    }


    /**
     * 回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        携带的Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from any screen started with REQUEST_TO_NO_INTERNET closes this one, whatever
        // result code it reports.
        if (requestCode == REQUEST_TO_NO_INTERNET) {
            finish();
        }

    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }
}
