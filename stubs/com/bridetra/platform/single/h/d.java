/* Stand-in for the payment SDK's network check. */
package com.bridetra.platform.single.h;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.single.DKPlatform;

/**
 * Reports whether the application has an active, connected network.
 */
public class d {

	public static boolean a() {
		ConnectivityManager cm = (ConnectivityManager) DKPlatform.getInstance().getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
