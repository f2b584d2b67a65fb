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
 * Returns the device id: a random UUID made on the first call and kept in SharedPreferences, so
 * the same id comes back on later calls and after a restart (until the app data is cleared).
 */
public class FuncGetUuid implements FREFunction 
{	
	private static final String TAG = "get_uuid";
	
	private static final String PREF_NAME = "ane.device.uuid.pref";
	private static final String PROPERTY_UUID = "uuid";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		FREObject ret = null;
		
		Activity app_activity = context.getActivity();
  		if(null == app_activity)
  		{
  			return ret;
  		}
  		
		try
		{
			String a_uuid = get_uuid(app_activity.getApplicationContext());
			ret = FREObject.newObject(a_uuid);
		}
		catch(Exception e)
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
		}		    		 
		
		return ret;
    }
	
	// Synchronized so that two first calls cannot make two different ids.
	private static synchronized String get_uuid(Context in_context)
	{
		SharedPreferences prefs = in_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String a_uuid = prefs.getString(PROPERTY_UUID, "");
		
		if(a_uuid.isEmpty())
		{
			a_uuid = UUID.randomUUID().toString();
			
			// commit: the id is on disk before it is handed out
			if(!prefs.edit().putString(PROPERTY_UUID, a_uuid).commit())
			{
				throw new IllegalStateException("could not save the device id");
			}
		}
		
		return a_uuid;
	}
}
