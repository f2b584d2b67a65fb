/*
 * Handles an incoming GCM intent on the IntentService worker thread and turns a data message into
 * a system notification. onHandleIntent gets the message type from GoogleCloudMessaging, lets
 * handle_internal act on it, and only then completes the wakeful intent. Empty extras, send
 * errors, deleted notices and unknown types return false and show nothing. A normal message waits
 * about 25 seconds, decodes its title and text as URL-encoded EUC-KR, and passes them with an
 * optional numeric id to sendNotification.
 */
package com.pelterio.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelterio.AneExtension;
import com.pelterio.android.R;
import com.pelterio.notification.NotificationActivity;

import java.net.URLDecoder;
import java.util.Random;

public class GcmIntentService extends IntentService
{
    // Tag
    private static final String TAG = "gcm_intent_service";

    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService ( )
    {
        super ( "GcmIntentService" );
    }

    // GCM 용
    private Boolean handle_internal(Bundle in_extras, String in_msg_type)
    {
        if ( in_extras.isEmpty ( ) )
        {
            // 빈 값
            return false;
        }
        else if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals ( in_msg_type ) )
        {
            // Send error
            return false;
        }
        else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals ( in_msg_type ) )
        {
            // Deleted
            return false;
        }
        else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals ( in_msg_type ) )
        {
            // Working long-running task in background
            for ( int i = 0 ; i < 5 ; ++i )
            {
                // Five five-second sleeps block this worker for about 25 seconds before the
                // notification is built; an interrupt only cuts the current sleep short, and the
                // loop carries on.
                AneExtension.set_log ( TAG, "Working... " + ( i + 1 ) + "/5 @ " + SystemClock.elapsedRealtime ( ), false );

                // 5 sec sleep
                try
                {
                    Thread.sleep ( 5000 );
                }
                catch ( InterruptedException e ) {}
            }

            AneExtension.set_log ( TAG, "Completed work @ " + SystemClock.elapsedRealtime ( ), false );

            // Post notification of received message
            AneExtension.set_log ( TAG, "Received : " + in_extras.toString ( ), false );

            // Any exception while reading, decoding or parsing the extras is logged, shows no
            // notification and returns false.
            try
            {
                // Title
                String a_title = in_extras.getString ( "title" );
                // Percent escapes become bytes read as EUC-KR and '+' becomes a space, so "a+b%21"
                // decodes to "a b!"; the sender must percent-encode in that charset.
                a_title = URLDecoder.decode ( a_title, "EUC-KR" );

                // Msg
                String a_msg = in_extras.getString ( "msg" );
                a_msg = URLDecoder.decode ( a_msg, "EUC-KR" );

                // Id
                String a_id_str = in_extras.getString ( "id" );
                // -1 means no id was given; an absent or empty id keeps it, while a non-numeric id
                // throws into the catch below, so no notification is shown.
                int a_id = -1;

                if ( a_id_str != null && !a_id_str.isEmpty ( ) )
                {
                    a_id = Integer.parseInt ( a_id_str );
                }

                // Noti 보내기
                sendNotification ( a_title, a_msg, a_id );
            }
            catch ( Exception e )
            {
                AneExtension.set_log ( TAG, "error:" + e.toString ( ), false );
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public void onHandleIntent ( Intent intent )
    {
        Bundle extras = intent.getExtras ( );
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance ( this );
        String messageType = gcm.getMessageType ( intent );

        // Internal 처리
        handle_internal ( extras, messageType );

        // Wake Lock 해제
        GcmBroadcastReceiver.completeWakefulIntent ( intent );
    }

    // Noti 보내는 부분
    private void sendNotification ( String in_title, String in_msg, int in_id )
    {
        NotificationManager noti_mgr = ( NotificationManager ) this.getSystemService ( Context.NOTIFICATION_SERVICE );

        // Request code 0 and flags 0 give every notification the same PendingIntent, which opens
        // NotificationActivity when tapped; setAutoCancel then removes the tapped notification.
        PendingIntent contentIntent = PendingIntent.getActivity ( this, 0,
                                                                  new Intent ( this, NotificationActivity.class ), 0 );

        // GCM 으로 날라온 값을 Noti 에 표시한다
        NotificationCompat.Builder a_builder =
                new NotificationCompat.Builder ( this )
                .setContentTitle ( in_title )
                .setSmallIcon ( R.drawable.mary )
                .setStyle ( new NotificationCompat.BigTextStyle ( ).bigText ( in_msg ) )
                .setAutoCancel ( true )
                .setVibrate ( new long[]{ 1000, 1000 } )
                .setContentText ( in_msg );

        a_builder.setContentIntent ( contentIntent );

        // notify replaces a shown notification that has the same id, so two messages with id "7"
        // leave only one on screen. Without an id, nextInt(100) plus one picks 1 to 100, which can
        // also replace an earlier notification with the same number.
        int new_id = in_id;
        if ( -1 == new_id )
        {
            new_id = new Random ( ).nextInt ( 100 ) + 1;
        }

        // 띄우기
        noti_mgr.notify ( new_id, a_builder.build ( ) );
    }
}
