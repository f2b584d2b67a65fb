/*
 * Gives the AIR side a stable id for each install. It reads "uuid" from the private
 * "ane.device.uuid.pref" preferences and, when the value is absent, creates and stores a random
 * UUID. Any exception is logged and the call returns null.
 */
package com.pelterio.uuid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

import java.util.UUID;

/**
 * Returns the device id: a random UUID made on the first call and kept in SharedPreferences.
 */
public class FuncGetUuid implements FREFunction 
{	
	private static final String TAG = "get_uuid";
	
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
			SharedPreferences prefs = app_activity.getSharedPreferences("ane.device.uuid.pref", Context.MODE_PRIVATE);
			String a_uuid = prefs.getString("uuid", null);
			if(a_uuid == null)
			{
				a_uuid = UUID.randomUUID().toString();
				// commit writes synchronously, so the new id is stored before it is returned and
				// later calls read the same value.
				prefs.edit().putString("uuid", a_uuid).commit();
			}
			return FREObject.newObject(a_uuid);
		}
		catch(Exception e)
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
		}		    		 
		
		return null;
    }			
}
