package com.amazonaws.services.s3.sample.util;

import java.util.Locale;

/**
 * Utilities for encoding and decoding binary data to and from different forms.
 */
public class BinaryUtils {

    /**
     * Converts byte data to a Hex-encoded string.
     *
     * @param data
     *            data to hex encode.
     *
     * @return hex-encoded string.
     */
    public static String toHex(byte[] data) {
        // Integer.toHexString sign-extends negative bytes to eight digits, e.g. (byte)0xAB gives
        // "ffffffab", so only the last two are kept; values 0 to 15 give one digit and get a
        // leading zero.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i]);
            if (hex.length() == 1) {
                // Append leading zero.
                sb.append('0');
            } else if (hex.length() == 8) {
                // Remove ff prefix from negative numbers.
                hex = hex.substring(6);
            }
            sb.append(hex);
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Converts a Hex-encoded string to byte data.
     */
    public static byte[] fromHex(String hex) {
        byte[] binary = new byte[(hex.length() + 1) / 2];
        int hexIndex = 0;
        int binIndex = 0;

        while (hexIndex < hex.length()) {
            // Each pair of hex digits becomes one byte; the cast wraps 128 to 255 into negative
            // bytes, e.g. "ff" becomes -1.
            int digit = Integer.parseInt(hex.substring(hexIndex, hexIndex + 2), 16);
            binary[binIndex] = (byte)digit;
            hexIndex += 2;
            binIndex++;
        }
        return binary;
    }

}
