/*
 * Shows the privacy policy page in a WebView, loading it from a remote address and falling back to
 * a copy bundled in the app's assets when the load reports an error. On the device hotspot, the
 * app's network is switched to cellular, the page is loaded one second later, and the network is
 * switched back to the device Wi-Fi after two seconds. Finishing the screen also switches back to
 * the device Wi-Fi. Every WebView error callback hides the loading indicator and logs a line.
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

/**
 * 隐私页-init
 */
public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {
	private static final String TAG = "PrivacyPolicyActivity";

    private WebView wvPrivacyPolicy;


	//启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	public static Intent createIntent(Context context) {
		return new Intent(context, PrivacyPolicyActivity.class);
	}
	

	//生命周期、onCreate和onDestroy<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private boolean isSettingChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy_activity);
		initView();
		initData();
		initEvent();
	} 



	@Override
	public void initView() {//必须调用
		wvPrivacyPolicy = findView(R.id.wv_privacy_policy);
	}

	@Override 
	public void initData() {//必须调用
	    // The client is set before any loadUrl call so that these callbacks apply to the first
	    // load.
	    wvPrivacyPolicy.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                hideLoading();
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
                hideLoading();
                Log.i(TAG, "Webview onReceivedError");
                // On an error the bundled asset copy is loaded into the same view, so the user
                // still sees a policy.
                wvPrivacyPolicy.loadUrl("file:///android_asset/www/privacy_policy_gardepro.html");
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse errorResponse) {
                hideLoading();
                Log.i(TAG, "Webview onReceivedHttpError");
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
                hideLoading();
                Log.i(TAG, "Webview onReceivedSslError");
                // It only logs and hides loading; the outcome is left to the default
                // implementation.
                super.onReceivedSslError(view, handler, error);
            }
        });

        // 连接设备热点时先切到蜂窝网络加载页面，再切回设备WiFi
        if (ToolUtil.getIP(this).contains("192.168.8")) {
           HttpUtils.switchNetwork(getApplicationContext(),MyApplication.cellularNetwork);

            showLoading();
            // Both delays count from this point: the page load starts at 1000 ms and the switch
            // back at 2000 ms, leaving one second for the page to begin loading over cellular.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    wvPrivacyPolicy.loadUrl("http://res.vendor.example/privacy/Privacy_Policy_GardePro.html");
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HttpUtils.switchNetwork(getApplicationContext(),MyApplication.deviceWifiNetwork);
                }
            }, 2000);
        } else {
            wvPrivacyPolicy.loadUrl("http://res.vendor.example/privacy/Privacy_Policy_GardePro.html");
        }
	}



	@Override
	public void initEvent() {//必须调用

	}

	@Override
	public void finish() {
		super.finish();
        // This covers a user who leaves before the two-second delayed switch has run.
        HttpUtils.switchNetwork(context.getApplicationContext(),MyApplication.deviceWifiNetwork);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	//点击事件处理<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	
	private static final int REQUEST_TO_NO_INTERNET = 100;
	@Override
	public void onClick(View v) {
		if(ToolUtil.avoidRepeatClick(v)){
			return;
		}

		// With only a default branch, every click that passes the repeat check does nothing.
		switch (v.getId()) {
			default:
				break;
		}
	}
	


	@Override
	public void onHttpSuccess(int requestCode, int resultCode, String resultJson) {
	}

    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

	@Override
	public void onHttpError(int requestCode, Exception e) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Masking to the low 16 bits lets a code of 0x10064 still match REQUEST_TO_NO_INTERNET
		// (100); that result finishes the screen whatever resultCode is.
		switch (requestCode & 0xffff) {
			case REQUEST_TO_NO_INTERNET:
                finish();
				break;
			default:
				break;
		}
	}


}
