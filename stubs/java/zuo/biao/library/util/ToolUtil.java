/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

/** Small helpers for views, files and the phone's address. */
public class ToolUtil {

	/** A second tap on the same view within this time is a repeat. */
	private static final long REPEAT_CLICK_MS = 500;
	/** Space needed on the shared storage before a download, in bytes. */
	private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

	private static final WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

	/** True when this view was tapped less than 500 ms ago, so this tap is to be ignored. */
	public static synchronized boolean avoidRepeatClick(View v) {
		long now = SystemClock.uptimeMillis();
		Long last = lastClickTimes.put(v, now);
		return last != null && now - last < REPEAT_CLICK_MS;
	}

	/** The phone's IPv4 address on its Wi-Fi connection, "0.0.0.0" without one. */
	public static String getIP(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
	}

	/** The phone's Wi-Fi address if it starts with prefix (it is on that network), else "". */
	public static String getIP(Context context, String prefix) {
		String ip = getIP(context);
		return ip.startsWith(prefix) ? ip : "";
	}

	/** Whether the shared storage has at least 100 MiB free. */
	public static boolean checkFreeSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_SPACE;
	}

	/** Names (not paths) of the files in dir whose name starts with prefix; empty if dir does not exist. */
	public static List<String> getFileList(String dir, String prefix) {
		List<String> names = new ArrayList<>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(prefix)) {
					names.add(file.getName());
				}
			}
		}
		return names;
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Sets the view's width, and its height so that width:height = ratioW:ratioH. */
	public static void setWidthHeightWithRatio(View view, int width, int ratioW, int ratioH) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = width * ratioH / ratioW;
		view.setLayoutParams(params);
	}

	/** Animates the view's width (in dp) from one value to another. */
	public static void animationWidth(final View view, int fromDp, int toDp) {
		Context context = view.getContext();
		ValueAnimator animator = ValueAnimator.ofInt(dip2px(context, fromDp), dip2px(context, toDp));
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = (int) animation.getAnimatedValue();
				view.setLayoutParams(params);
			}
		});
		animator.start();
	}
}
