/* Stand-in for the payment SDK's toast helper. */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.widget.Toast;

public class ai {

	public static void b(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
