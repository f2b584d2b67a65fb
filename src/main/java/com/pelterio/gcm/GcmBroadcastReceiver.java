package com.pelterio.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM pushes and hands them to GcmIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
@SuppressWarnings ( "deprecation" )
public class GcmBroadcastReceiver extends android.support.v4.content.WakefulBroadcastReceiver
{
    @Override
    public void onReceive ( Context in_context, Intent in_intent )
    {
        ComponentName a_comp = new ComponentName ( in_context.getPackageName ( ), GcmIntentService.class.getName ( ) );
        startWakefulService ( in_context, in_intent.setComponent ( a_comp ) );
        setResultCode ( Activity.RESULT_OK );
    }
}
