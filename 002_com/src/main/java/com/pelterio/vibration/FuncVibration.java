package com.pelterio.vibration;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

/**
 * Vibrates for args[0] milliseconds. A duration of zero or less does nothing. Needs the VIBRATE
 * permission.
 */
public class FuncVibration implements FREFunction 
{	
	private static final String TAG = "vibration";
	
	@SuppressWarnings("deprecation")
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
			int a_ms = args[0].getAsInt();
			if(a_ms <= 0)
			{
				return null;
			}
			
			Vibrator a_vibrator = (Vibrator)app_activity.getSystemService(Context.VIBRATOR_SERVICE);
			if(null != a_vibrator)
			{
				a_vibrator.vibrate(a_ms);
			}
		}
		catch(Exception e)
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
		}		    		 
		
		return null;
    }			
}
