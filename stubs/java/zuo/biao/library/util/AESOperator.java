/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with this stand-in's own fixed key and IV, Base64 output: the same text
 * always gives the same cipher text, which is what the app sends for passwords.
 */
public class AESOperator {
	private static final byte[] KEY = "zb-standin-key16".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "zb-standin-iv-16".getBytes(StandardCharsets.UTF_8);

	private static final AESOperator instance = new AESOperator();

	public static AESOperator getInstance() {
		return instance;
	}

	public String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
