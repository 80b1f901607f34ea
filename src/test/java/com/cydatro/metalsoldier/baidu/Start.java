/*
 * Boots the app under Robolectric the way a launcher would. It reads the manifest's launch intent,
 * builds that activity through create, start and resume, and drains the main looper. It then
 * prints the application and activity classes, whether the activity is finishing, and the
 * permissions it last asked for.
 */
package com.cydatro.metalsoldier.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part: starts the application and the launcher activity that the manifest names (mvn test -Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Sends Log output to standard output so that it appears beside the printed summary.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the manifest's launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("started " + app.getClass().getName() + " and " + activity.getClass().getName()
				+ (activity.isFinishing() ? ", finishing" : ", resumed")
				+ "; permissions asked: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
	}
}
