/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.interfaces;

import java.io.File;

/** Result of HttpManager.downloadFile, on the main thread: the file, or null and the exception. */
public interface OnHttpFileResponseListener {
	void onHttpFileResponse(int requestCode, File file, Exception e);
}
