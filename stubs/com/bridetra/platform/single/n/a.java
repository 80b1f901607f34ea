/* Stand-in for the payment SDK's statistics: each event becomes a line in the log. */
package com.bridetra.platform.single.n;

import android.util.Log;

public class a {

	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	public void a(String event, String key, String value, int type) {
		Log.i("GSDK", "stat " + event + " " + key + " " + value + " " + type);
	}
}
