/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests. */
public class MD5Util {

	/** The MD5 of the UTF-8 text as 32 upper-case hex digits. */
	public static String MD5(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest(text)) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Three check characters (letters a-z, as bytes) for a device code of the second form: from
	 * the MD5 of sn, random digit, time ticket and brand. Written from its one caller, which
	 * compares them with three characters of the code.
	 */
	public static byte[] MD5V2(int sn, char random, int time, String brand) {
		byte[] digest = digest(String.valueOf(sn) + random + time + brand);
		byte[] check = new byte[3];
		for (int i = 0; i < check.length; i++) {
			check[i] = (byte) ('a' + (digest[i] & 0xff) % 26);
		}
		return check;
	}

	private static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
