/*
 * Starts KakaoLoginActivity over the AIR activity and returns null; the login outcome is not
 * reported through this call. login_complete with fail is sent only when starting the activity
 * throws. A missing activity or context returns null with no event.
 */
package com.pelterio.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

public class FuncKakaoLogin implements FREFunction 
{	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  		
		Activity appActivity = context.getActivity();
  		if(null == appActivity)
  		{
  			return null;
  		}
  		
  		Context app_context = appActivity.getApplicationContext();
  		if(null == app_context)
  		{
  			return null;
  		}
  		  				
		try
		{
			Intent activityLoginIntent = new Intent(appActivity, KakaoLoginActivity.class);
			appActivity.startActivity(activityLoginIntent);					
		}
		catch(Exception e)
		{			
			AneExtension.dispatch_event("login_complete", "fail");
		}  		
		
    	return null;
    }		
}
