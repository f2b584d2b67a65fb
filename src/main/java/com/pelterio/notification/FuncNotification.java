package com.pelterio.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

/**
 * Schedules one local notification. The args are title, message and a delay in seconds. When the
 * alarm fires, it broadcasts to LocalBroadcastReceiver.
 */
public class FuncNotification implements FREFunction {
	private static final String TAG = "noti";
	public static final int NOTI_ID = 7154;
	
    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {			
			Context app_context = app_activity.getApplicationContext();
			if (app_context != null) {
				try {
					String noti_title = args[0].getAsString();		
					String noti_msg = args[1].getAsString();						
					// A negative delay is clamped to zero, so the alarm fires at once.
					long sec = args[2].getAsInt(); /* default is second */			
					if (sec < 0) {
						sec = 0;
					}
					
					AlarmManager alarm_manager = (AlarmManager)app_context.getSystemService(Context.ALARM_SERVICE);
					if (alarm_manager != null) {
						// sec is a long, so the product is computed in long. For example, a delay
						// of 90 gives now + 90000 ms.
						long time = System.currentTimeMillis() + sec * 1000;
			            Intent intent = new Intent(app_context, LocalBroadcastReceiver.class);
			            intent.setAction(LocalBroadcastReceiver.ACTION_RECEIVE);
			            intent.putExtra("noti_title", noti_title);
			            intent.putExtra("noti_msg", noti_msg);
			            // Request code NOTI_ID, the receiver class and the action must match
			            // FuncCancelNotification, or the alarm cannot be cancelled. Setting an
			            // alarm again for the same PendingIntent replaces the earlier one, and
			            // FLAG_UPDATE_CURRENT gives it this call's title and message.
			            PendingIntent pender = PendingIntent.getBroadcast(app_context, NOTI_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			            if (pender != null) {		            	
			            	alarm_manager.set(AlarmManager.RTC_WAKEUP, time, pender);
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
