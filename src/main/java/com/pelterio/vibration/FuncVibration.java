/*
 * Vibrates the device for the duration the AIR side passes as the first argument, in milliseconds,
 * using the Vibrator system service.
 */
package com.pelterio.vibration;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

/**
 * Vibrates for args[0] milliseconds.
 */
public class FuncVibration implements FREFunction 
{	
	private static final String TAG = "vibration";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		Activity app_activity = context.getActivity();
  		if(null == app_activity)
  		{
  			return null;
  		}
  		
		try
		{
			Vibrator a_vibrator = (Vibrator)app_activity.getSystemService(Context.VIBRATOR_SERVICE);
			a_vibrator.vibrate(args[0].getAsInt());
		}
		catch(Exception e)
		{
			// A missing argument, a value that is not an integer or a failing vibrate call is
			// logged and not passed back to AIR.
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
		}		    		 
		
		return null;
    }			
}
