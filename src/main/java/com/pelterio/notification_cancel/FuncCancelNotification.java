/*
 * Cancels the alarm FuncNotification scheduled by rebuilding an equal PendingIntent and cancelling
 * it both in AlarmManager and as a token. A notification already on screen stays. Exceptions are
 * logged under the cancel_noti tag, and the call returns null on every path.
 */
package com.pelterio.notification_cancel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;
import com.pelterio.notification.FuncNotification;
import com.pelterio.notification.LocalBroadcastReceiver;

public class FuncCancelNotification implements FREFunction {
	private static final String TAG = "cancel_noti";
	
    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {			
			Context app_context = app_activity.getApplicationContext();
			if (app_context != null) {
				try {					
					AlarmManager alarm_manager = (AlarmManager)app_context.getSystemService(Context.ALARM_SERVICE);
					if (alarm_manager != null) {
			            Intent intent = new Intent(app_context, LocalBroadcastReceiver.class);
			            intent.setAction(LocalBroadcastReceiver.ACTION_RECEIVE);
			            // Intent matching ignores extras, so this intent without title and message
			            // still finds the scheduled one through its receiver class, its action and
			            // the request code NOTI_ID. Flags 0 reuse or create that PendingIntent.
			            PendingIntent pender = PendingIntent.getBroadcast(app_context, FuncNotification.NOTI_ID, intent, 0);
			            alarm_manager.cancel(pender);
			            if (pender != null) {
			            	// This drops the token itself as well, so the next FuncNotification
			            	// call gets a fresh PendingIntent.
			            	pender.cancel();
			            }
					}
						
				} catch (Exception e) {
					AneExtension.set_log(TAG, "error:" + e.toString(), true);
				}			
			}
		}
        return null;            
    }
}
