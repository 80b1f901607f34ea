/* Stand-in for the payment SDK's digest helper: the MD5 of bytes in hex. */
package com.bridetra.platform.single.util;

import java.security.MessageDigest;

public class R {

	public static String a(byte[] data, boolean upperCase) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format(upperCase ? "%02X" : "%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
