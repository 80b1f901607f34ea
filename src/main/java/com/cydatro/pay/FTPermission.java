/*
 * On Android 6.0 and later, requests the runtime permissions that the caller picks by index from
 * the permission array and that are not yet granted, all in one system request with request code
 * 1.
 */
package com.cydatro.pay;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class FTPermission {
	
	/**
	 * Indices used by checkPermission: 0 phone state, 1 external storage write, 2 camera, 3 coarse
	 * location.
	 */
	public static String[] permission = {
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.CAMERA,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	
	public static void checkPermission(Activity activity, int[] ids) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<String>();
            for (int i = 0; i < ids.length; i++) {
            	// Each id must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
            	String permissionStr = permission[ids[i]];
                int flag = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permissionStr);
                if (flag != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissionStr);
                }
            }
            // When everything is already granted no request is made; below Android 6.0 the method
            // does nothing.
            if (mPermissionList.size() > 0) {
                String[] strings = new String[mPermissionList.size()];
                for (int j = 0; j < strings.length; j++) {
                    strings[j] = mPermissionList.get(j);
                }
                ActivityCompat.requestPermissions(activity, strings ,1);
            }
        }
	}

}
