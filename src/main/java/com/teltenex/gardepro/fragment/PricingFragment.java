/*
 * Inflates the pricing_fragment layout and returns it. The init hooks run in view, data, event
 * order but have empty bodies, the click switch has only a default branch, and the dialog callback
 * ignores its arguments.
 */
package com.teltenex.gardepro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltenex.gardepro.R;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;

public class PricingFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
	private static final String TAG = "PricingFragment";
		 			 
	/**创建一个实例
	 */
	public static PricingFragment createInstance() {
		// Takes no arguments, so there is no bundle to read back in onCreateView.
		return new PricingFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.pricing_fragment);

		initView();
		initData();
		initEvent();
		return view;
	}

	@Override
	public void initView() {//必须调用
	}
	
	//设置监听
	@Override
	public void initEvent() {//必须调用
	}

	// 数据请求、存取
	@Override
	public void initData() {//必须调用
	}

 
	//点击事件处理

	@Override
	public void onClick(View v) {
		// Every view id falls to the default branch, so clicks change nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}

 
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
	  
	}

	 
}
