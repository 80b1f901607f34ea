/*
 * Stand-in for the payment SDK's platform (a billing service, not rebuilt): it answers the
 * game's init and exit, and opens its SMS payment dialog, which answers unpaid.
 */
package com.bridetra.platform.single;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.bridetra.platform.single.c.a.n;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.GamePropsInfo;

public class DKPlatform {

	private static final DKPlatform instance = new DKPlatform();
	private Application application;

	public static DKPlatform getInstance() {
		return instance;
	}

	public Application getApplication() {
		return application;
	}

	public void invokeBDInitApplication(Application application) {
		this.application = application;
		Log.i("GSDK", "application " + application.getPackageName());
	}

	public void init(Activity activity, boolean debug, DKPlatformSettings.SdkMode mode, IDKSDKCallBack callback) {
		String answer = "{\"function_code\":5001}";
		Log.i("GSDK", "init " + mode + " answers " + answer);
		callback.onResponse(answer);
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
		Log.i("GSDK", "bdgameInit");
		callback.onResponse("{\"function_code\":5001}");
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
		Log.i("GSDK", "bdgameExit");
		callback.onResponse("{\"function_code\":6001}");
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, String extra, String extra2, IDKSDKCallBack callback) {
		new n(activity, props, callback).show();
	}
}
