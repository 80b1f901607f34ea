/*
 * Runs DKPlatform's application-level init once, when the process creates its Application object.
 */
package com.cydatro.pay;

import android.app.Application;

import com.bridetra.platform.single.DKPlatform;

public class FtApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DKPlatform.getInstance().invokeBDInitApplication(this);
	}
}
