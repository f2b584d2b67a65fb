package com.pelterio.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by tapping a notification of WakeService or GcmIntentService: brings the app forward with
 * its launch intent and finishes.
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launch_intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch_intent != null) {
			startActivity(launch_intent);
		}
		finish();
	}
}
