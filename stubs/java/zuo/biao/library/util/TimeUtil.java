/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import zuo.biao.library.base.BaseApplication;

/** Date and duration formatting. */
public class TimeUtil {

	public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** Formats the date with the pattern; "" for null. */
	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Formats a date given as text ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or the phone's date
	 * format) with the pattern; "" when the text is none of these.
	 */
	public static String formatDate(String date, String pattern) {
		if (date == null) {
			return "";
		}
		String[] patterns = BaseApplication.getInstance() == null ? new String[]{PATTERN_DATE_TIME, "yyyy-MM-dd"}
				: new String[]{PATTERN_DATE_TIME, "yyyy-MM-dd", getSystemDefaultDateFormat(BaseApplication.getInstance())};
		for (String p : patterns) {
			try {
				return formatDate(new SimpleDateFormat(p, Locale.getDefault()).parse(date.trim()), pattern);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return "";
	}

	/** Parses "yyyy-MM-dd HH:mm:ss"; null when it does not parse. */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.getDefault()).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/** The date as "yyyy-MM-dd HH:mm:ss" in GMT. */
	public static String formatGMTDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_DATE_TIME, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	/** The date pattern the user chose for the phone, e.g. "M/d/yy". */
	public static String getSystemDefaultDateFormat(Context context) {
		java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(context);
		return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "yyyy-MM-dd";
	}

	/** Two digits at least: 8 gives "08". */
	public static String formatHMS(int value) {
		return String.format(Locale.US, "%02d", value);
	}

	/** Minutes since midnight as "HH:mm": 480 gives "08:00". */
	public static String formatHourMinute(int minutes) {
		return formatHMS(minutes / 60) + ":" + formatHMS(minutes % 60);
	}

	/** Minutes as hours and minutes, leaving out a zero part: 90 gives "1h 30m", 60 gives "1h", 0 gives "0m". */
	public static String getSmartHourMinute(int minutes) {
		return smart(new int[]{minutes / 60, minutes % 60}, new String[]{"h", "m"});
	}

	/** Seconds as hours, minutes and seconds, leaving out zero parts: 90 gives "1m 30s", 0 gives "0s". */
	public static String getSmartHourMinuteSecond(int seconds) {
		return smart(new int[]{seconds / 3600, seconds % 3600 / 60, seconds % 60}, new String[]{"h", "m", "s"});
	}

	private static String smart(int[] values, String[] units) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != 0) {
				sb.append(sb.length() > 0 ? " " : "").append(values[i]).append(units[i]);
			}
		}
		return sb.length() > 0 ? sb.toString() : "0" + units[units.length - 1];
	}
}
