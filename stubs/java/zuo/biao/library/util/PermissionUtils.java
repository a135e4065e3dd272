/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission checks and requests for several permissions at once. */
public class PermissionUtils {

	public interface PermissionCheckCallBack {
		/** All permissions are granted. */
		void onHasPermission();

		/** Some are denied, and the user may be asked again with an explanation. */
		void onUserHasAlreadyTurnedDown(String... permission);

		/** Some are denied and were never asked for, or the user chose not to be asked again. */
		void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
	}

	public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
		String[] denied = getDenied(context, permissions);
		if (denied.length == 0) {
			callBack.onHasPermission();
		} else if (shouldShowRationale(context, denied)) {
			callBack.onUserHasAlreadyTurnedDown(denied);
		} else {
			callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied);
		}
	}

	/** Asks for the permissions not granted yet; the answer reaches the activity's onRequestPermissionsResult. */
	public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions((Activity) context, getDenied(context, permissions), requestCode);
	}

	/** To be called from onRequestPermissionsResult: tells the callback how the request ended. */
	public static void onRequestMorePermissionsResult(Context context, String[] permissions, PermissionCheckCallBack callBack) {
		checkMorePermissions(context, permissions, callBack);
	}

	public static boolean isPermissionRequestSuccess(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Opens the system settings page of this app. */
	public static void toAppSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
		context.startActivity(intent);
	}

	private static String[] getDenied(Context context, String[] permissions) {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied.toArray(new String[0]);
	}

	private static boolean shouldShowRationale(Context context, String[] permissions) {
		if (context instanceof Activity) {
			for (String permission : permissions) {
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
					return true;
				}
			}
		}
		return false;
	}
}
