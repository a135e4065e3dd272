/*
 * Callback pair for an HTTP request: a string result on success, or an exception on failure.
 */
package com.teltenex.gardepro.interfaces;

public interface OnHttpResponseListener {
	
	void onHttpSuccess(int requestCode, int resultCode, String result);

	void onHttpError(int requestCode, Exception e);

}
