package com.amazonaws.services.s3.sample.util;

import java.nio.charset.StandardCharsets;

public class S3URLEncoder {
	
	public static String urlEncode(String url) {
		String retUrl ="";
		
		String[] str = url.split("");
		for(int i = 0; i < str.length; i++) {
			if(str[i].equals(" ")) {
				retUrl += "+";
			}
			else if(isAlphaNumberChar(str[i]) || "-._~".contains(str[i])) {
				retUrl += str[i];
			}
			else {
				// Escapes each UTF-8 byte of the character (a surrogate pair as one) as %XY from
				// the byte's high and low four bits.
				int end = url.offsetByCodePoints(i, 1);
				for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					retUrl += "%";
					retUrl += (charToHex((b >> 4) & 0xF));
					retUrl += (charToHex(b & 0xF));
				}
				i = end - 1;
			}
		}
		System.out.println(retUrl);
		return retUrl;
	}
	
	public static boolean isAlphaNumberChar(String character) {
		return character.matches("^[a-z0-9A-Z]+$");
	}
	
	/**
	 * Maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'A' to 'F', e.g. 11 + 55 = 'B'.
	 */
	public static char charToHex(int i) {
		char c;
		if(i > 9) {
			c = (char) (i + 55);
		}
		else {
			c = (char) (i + 48);
		}
		return c;
	}
	
}
