/*
 * Tells ActionScript synchronously whether the Kakao instance from KakaoManager already holds
 * tokens: the return value is 1 if it does and 0 if not. A missing activity or context returns
 * null. Any exception also returns null, after logging and sending login_complete with fail.
 */
package com.pelterio.kakao;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kakao.api.Kakao;
import com.pelterio.AneExtension;
import com.pelterio.kakao.common.KakaoManager;

public class FuncKakaoAutoLogin implements FREFunction 
{	
	private static final String TAG = "kakao_auto_login";
		
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  		
		FREObject ret = null;
		
		Activity app_activity = context.getActivity();
  		if(null == app_activity)
  		{
  			return ret;
  		}
  		
  		Context app_context = app_activity.getApplicationContext();
  		if(null == app_context)
  		{
  			return ret;
  		}
  		  				
		Kakao kakao_instance = null;			
		
		try
		{
			kakao_instance = KakaoManager.getKakao(app_context);
			
	       	if (kakao_instance.hasTokens())
	       	{
	       		// Numbers rather than booleans cross the bridge here; 1 means tokens are present.
	       		ret = FREObject.newObject(1);
	       	}
	       	else
	       	{
	       		ret = FREObject.newObject(0);
	       	}		
		}
		catch(Exception e)
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
			AneExtension.dispatch_event("login_complete", "fail");			
			 
			return null;
		}  		

		
    	return ret;
    }	
	
	
}
