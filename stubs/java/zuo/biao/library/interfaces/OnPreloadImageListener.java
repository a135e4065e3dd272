/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.interfaces;

import android.graphics.Bitmap;

import java.util.Map;

/** Result of HttpManager.preloadImage, on the main thread: the response headers and the decoded bitmap, or the exception. */
public interface OnPreloadImageListener {
	void onPreloadFinish(String url, int requestCode, Map<String, Object> data, Bitmap bitmap);

	void onPreloadError(String url, int requestCode, Exception e);
}
