/*
 * Shows the contact details screen: onCreate sets the layout, then initView finds the contact
 * views, initData fills them from build constants and reveals the block, and initEvent registers
 * nothing. Two helpers pick networks. One scans the networks that already exist for Wi-Fi. The
 * other asks the system for a cellular network with internet access and stores it when a callback
 * fires. The getters expose whatever those helpers have stored so far. The HTTP and dialog
 * callbacks have empty bodies, so replies and button presses change nothing on this page.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenex.gardepro.BuildConfig;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

/**关于页,显示联系方式
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener
		, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {
	private static final String TAG = "AboutActivity";

	private LinearLayout llContact;
	private TextView tvContactEmail, tvContactWebsite;
	private ImageView iv_logo_about;

	/**
	 * Builds an explicit intent with no extras; the caller starts it.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, AboutActivity.class);
	}
	private boolean isSettingChanged = false;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//setContentView也不要删
		setContentView(R.layout.about_activity);

		//加载数据
		initView();
		// initView must run before initData, because initData writes to the views that initView
		// looks up, and those fields are null until then.
		initData();
		initEvent();

	}

	private static final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;

	/**
	 * 请求Wifi网络
	 */
	private void requestWifinetwork() {
		ConnectivityManager manager = (ConnectivityManager)BaseApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every Wi-Fi network in the list overwrites the field, so the last one found wins; if
		// there is none, deviceWifiNetwork keeps its previous value, null at first.
		Network[] networks = manager.getAllNetworks();
		for(Network network : networks){
			if(manager.getNetworkInfo(network).getType()
					== ConnectivityManager.TYPE_WIFI){
				deviceWifiNetwork = network;
			}
		}
	}

	/**
	 * 请求移动网络
	 */
	private void requestCellular(){
		// Android 6.0 上不请求
		if(Build.VERSION.RELEASE.equals("6.0.0") || Build.VERSION.RELEASE.equals("6.0")){
			// The check matches only these exact strings; a release string of "6.0.1" matches
			// neither, so the request below is still made.
			return;
		}
		ConnectivityManager manager =
				(ConnectivityManager)BaseApplication.getInstance()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The request asks for cellular transport with internet capability. The result arrives
		// later through the callback, so getCellularNetwork returns null until onAvailable has
		// stored a network.
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		NetworkRequest request = builder.build();
		manager.requestNetwork(request, new ConnectivityManager.NetworkCallback(){
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);
				Log.i("test","requestCellular onAvailable");
				cellularNetwork = network;
			}

			@Override
			public void onUnavailable() {
				super.onUnavailable();
				Log.e("##########test","onUnavailable");
			}

			@Override
			public void onLost(Network network) {
				// Neither this method nor onUnavailable changes cellularNetwork, so the field
				// keeps its last value.
				Log.e("##########test","onLost");
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	private Network cellularNetwork;
	private Network deviceWifiNetwork;
	/**
	 * Both getters only read what the helpers above stored and start no lookup of their own.
	 */
	public Network getCellularNetwork() {
		return cellularNetwork;
	}

	public Network getDeviceWifiNetwork() {
		return deviceWifiNetwork;
	}

	@Override
	public void initView() {//必须调用
		llContact = findView(R.id.ll_contact_us);
		tvContactEmail = findView(R.id.tv_contact_email);
		tvContactWebsite = findView(R.id.tv_contact_website);
		iv_logo_about = findView(R.id.iv_logo_about);
	}

	@Override
	public void initData() {//必须调用
		// The contact block is shown and its texts come from build constants, so the displayed
		// email and website are fixed for each build.
		llContact.setVisibility(View.VISIBLE);
		tvContactEmail.setText(BuildConfig.CONTACT_EMAIL);
		tvContactWebsite.setText(BuildConfig.CONTACT_WEBSITE);
	}

	@Override
	public void initEvent() {//必须调用

	}



	@Override
	public void onClick(View v) {
		// When the library flags the click as a repeat on the same view, the method returns before
		// the switch.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
		default:
			break;
		}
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//回调<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void onHttpSuccess(int requestCode, int returnCode,
							  String resultJson) {



	}

	@Override
	public void onHttpError(int requestCode, Exception error) {
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {


	}

}
