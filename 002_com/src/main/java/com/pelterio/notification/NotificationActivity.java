package com.pelterio.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelterio.AneExtension;

/**
 * Opened by tapping a notification posted by WakeService or GcmIntentService. It brings the app's
 * launch activity forward, reusing the running one when there is one, and finishes.
 */
public class NotificationActivity extends Activity {
	private static final String TAG = "noti_activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			PackageManager package_mgr = getPackageManager();
			if (package_mgr != null) {
				Intent launch_intent = package_mgr.getLaunchIntentForPackage(getPackageName());
				if (launch_intent != null) {
					launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(launch_intent);
				} else {
					AneExtension.set_log(TAG, "no launch intent", false);
				}
			}
		} catch (Exception e) {
			AneExtension.set_log(TAG, "error:" + e.toString(), false);
		}

		finish();
	}
}
