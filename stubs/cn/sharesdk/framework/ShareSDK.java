/* Stand-in for the share SDK's entry point: it keeps the application that shares. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}
}
