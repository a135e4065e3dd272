/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.interfaces;

import java.io.File;

/** Progress and end of a download to the gallery; progress gives the bytes read since the last call, then the request code. */
public interface OnFileDownloadListener {
	void onDownloadFinish(String url, String fileName, int requestCode, File file);

	void onDownloadError(String url, String fileName, int requestCode, Exception e);

	void onDownloadProgress(String url, String fileName, int bytes, int requestCode);
}
