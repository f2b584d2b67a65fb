/*
 * Started by LocalBroadcastReceiver, this service turns the title and message extras into one
 * status-bar notification whose tap opens NotificationActivity. It then stops itself, so each
 * alarm produces one short-lived service run.
 */
package com.pelterio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelterio.android.R;

public class WakeService extends Service {
	
    // An ID used to post the notification.
    private static final int NOTIFY_ME_ID = 1337;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {

	}
	
	@Override
	public void onDestroy() {
		
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId){
		Context a_context = this.getBaseContext();
		if (a_context != null) {
			String a_noti_title = intent.getExtras().getString("noti_title");
			String a_noti_msg = intent.getExtras().getString("noti_msg");			
			
			NotificationManager mgr = (NotificationManager)a_context.getSystemService(Context.NOTIFICATION_SERVICE);			    	        
		    // The tap intent carries no extras, so every notification opens NotificationActivity
		    // the same way.
		    PendingIntent pending_intent = PendingIntent.getActivity(a_context, 0, new Intent(a_context, NotificationActivity.class), 0);
		    
		    Bitmap large_icon = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.mary);
		    
		    Notification notification = new NotificationCompat.Builder(a_context)
		    .setContentTitle(a_noti_title)
		    .setContentText(a_noti_msg)
		    .setTicker(a_noti_msg)
		    .setSmallIcon(R.drawable.mary)		    
		    .setLargeIcon(large_icon)
		    .setVibrate(new long[] {1000, 1000})
		    .setWhen(System.currentTimeMillis())
		    .setAutoCancel(true)
		    .setContentIntent(pending_intent)
		    .build();
		  
		    mgr.notify(NOTIFY_ME_ID, notification); 
		    
		    // The intent names this service's own class, so this stops the service right after the
		    // notification is posted.
		    stopService(intent);			

		}
		return START_STICKY_COMPATIBILITY;
	}
	
}
