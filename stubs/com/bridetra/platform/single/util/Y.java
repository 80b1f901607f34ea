/* Stand-in for the payment SDK's carrier names. */
package com.bridetra.platform.single.util;

public class Y {

	public enum a {
		ChinaMobile, ChinaUnicom, ChinaTelcom
	}
}
