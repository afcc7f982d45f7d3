/*
 * Computes hex MD5 digests of strings.
 */
package com.solmevia.utility;

import java.security.MessageDigest;

public class HashUtils {
	/**
	 * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
	 */
	public static String hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Masking maps the signed byte to 0-255. Bytes below 0x10 get a leading zero (0x0a
				// becomes "0a", not "a"), which keeps the output at 32 characters.
				int b = bytes[i] & 0xff;
				if (b < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(b));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Android.
			throw new RuntimeException(e);
		}
	}
}
