package com.amazonaws.services.s3.sample.util;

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
				retUrl += "%";
				// Escapes as %XY from the character's high and low four bits.
				retUrl += (charToHex(((int) url.charAt(i) >> 4)));
				retUrl += (charToHex(((int) url.charAt(i) % 16)));
				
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
