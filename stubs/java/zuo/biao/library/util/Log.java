/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import com.blankj.utilcode.util.LogUtils;

/** Logging through blankj LogUtils, so its configuration (getConfig) also decides the log files. */
public class Log {
	private static final String TAG = "Log";

	public static LogUtils.Config getConfig() {
		return LogUtils.getConfig();
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		LogUtils.dTag(tag, msg);
	}

	public static void i(String tag, String msg) {
		LogUtils.iTag(tag, msg);
	}

	public static void w(String tag, String msg) {
		LogUtils.wTag(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		LogUtils.eTag(tag, msg);
	}

	public static void e(String tag, Throwable t) {
		LogUtils.eTag(tag, t);
	}
}
