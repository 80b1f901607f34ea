/* Stand-in for the payment SDK's string helper. */
package com.bridetra.platform.single.util;

public class StringUtils {

	public static boolean haveContent(String s) {
		return s != null && s.trim().length() > 0;
	}
}
