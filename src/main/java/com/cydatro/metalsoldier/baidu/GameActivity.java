/*
 * Loads the native game library once when the class loads, and ties PayManager's setup and its
 * download release to this activity's create and destroy.
 */
package com.cydatro.metalsoldier.baidu;

import android.app.Activity;
import android.os.Bundle;

import com.cydatro.pay.PayManager;

public class GameActivity extends Activity {

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayManager.init(this);
	}

	@Override
	protected void onDestroy() {
		PayManager.releaseDownload();
		super.onDestroy();
	}
}
