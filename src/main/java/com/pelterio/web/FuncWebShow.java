/*
 * Implements an AIR native-extension function that asks Android to open its first argument as a
 * URI with ACTION_VIEW, so whichever app handles that URI opens it; the caller always gets null
 * back.
 */
package com.pelterio.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

/**
 * Opens the URL in args[0] in the browser.
 */
public class FuncWebShow implements FREFunction 
{	
	private static final String TAG = "web_show";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		Activity app_activity = context.getActivity();
  		// With no activity, nothing is opened and nothing is logged.
  		if(null == app_activity)
  		{
  			return null;
  		}
  		
		// Any exception, such as a missing argument or no app able to handle the URI, is only
		// logged under TAG, so the AIR side never sees an error.
		try
		{
			app_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args[0].getAsString())));
		}
		catch(Exception e)
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
		}		    		 
		
		return null;
    }			
}
