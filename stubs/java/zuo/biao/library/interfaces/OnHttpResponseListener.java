/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.interfaces;

/** Result of an HttpManager request, on the main thread: the response body, or null and the exception. */
public interface OnHttpResponseListener {
	void onHttpResponse(int requestCode, String resultJson, Exception e);
}
