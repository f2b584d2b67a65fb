/*
 * Starts ActivityInputMsg on top of the AIR activity, passing args[0] as the current_msg extra.
 * The typed text comes back later as an input_msg event rather than as this call's result, which
 * is null on every path.
 */
package com.pelterio.input_msg;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

public class FuncInputMsg implements FREFunction 
{	
	private static final String TAG = "input_msg";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		
		Activity app_activity = context.getActivity();
  		// With no host activity there is nothing to launch from, so the call returns without
  		// logging.
  		if(null == app_activity)
  		{
  			return null;
  		}
  		
		try
		{
			// A missing or non-string first argument throws here and is only logged under the
			// input_msg tag.
			String current_msg = args[0].getAsString();								
			
			Intent activityInputMsgIntent = new Intent(app_activity, ActivityInputMsg.class);
			activityInputMsgIntent.putExtra("current_msg", current_msg);
			app_activity.startActivity(activityInputMsgIntent);
		}
		catch(Exception e)
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
		}		    		 
		
		return null;
    }			
}
