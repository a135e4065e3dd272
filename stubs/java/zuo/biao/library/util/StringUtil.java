/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import android.widget.TextView;

import java.util.regex.Pattern;

/** Text helpers; null counts as "". */
public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static String getTrimedString(TextView tv) {
		return tv == null ? "" : getTrimedString(tv.getText());
	}

	public static String getTrimedString(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	public static int getLength(TextView tv, boolean trim) {
		return trim ? getTrimedString(tv).length() : (tv == null ? 0 : tv.getText().length());
	}

	/** True for null or blank text. */
	public static boolean isEmpty(String s) {
		return getTrimedString(s).isEmpty();
	}

	public static boolean isNotEmpty(Object o, boolean trim) {
		return o != null && !(trim ? getTrimedString(o) : o.toString()).isEmpty();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** Keeps letters, digits, '-' and '_' (for use in file names). */
	public static String trimSpecChar(String s) {
		return getTrimedString(s).replaceAll("[^A-Za-z0-9_-]", "");
	}
}
