package com.pelterio.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM pushes and hands them to GcmIntentService, holding a wake lock until the service
 * calls completeWakefulIntent for the intent. The base class is named in full, not imported, so
 * that its deprecation warning is suppressed along with the class.
 */
@SuppressWarnings ( "deprecation" )
public class GcmBroadcastReceiver extends android.support.v4.content.WakefulBroadcastReceiver
{
    @Override
    public void onReceive ( Context in_context, Intent in_intent )
    {
        // The same intent, with its extras, goes to this package's GcmIntentService.
        ComponentName a_comp = new ComponentName ( in_context.getPackageName ( ), GcmIntentService.class.getName ( ) );

        // Service 시작, Wake Lock 유지
        startWakefulService ( in_context, in_intent.setComponent ( a_comp ) );

        // GCM delivers pushes as ordered broadcasts. A result can only be set on those; on any
        // other broadcast setResultCode would only log an error (or throw, when onReceive is
        // called directly).
        if ( isOrderedBroadcast ( ) )
        {
            setResultCode ( Activity.RESULT_OK );
        }
    }
}
