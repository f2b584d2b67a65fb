/*
 * Unregisters the user from Kakao through the shared KakaoManager client and reports the outcome
 * as an "unregister_complete" event with "ok" or "fail". Kakao errors and local exceptions both
 * send the same "fail" with no status code. If the activity or its application context is missing,
 * it returns null without any event.
 */
package com.pelterio.kakao;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.pelterio.AneExtension;
import com.pelterio.kakao.common.KakaoManager;

import org.json.JSONObject;

/**
 * kakao_unregister: dispatches "unregister_complete" "ok", or "fail".
 */
public class FuncKakaoUnregister implements FREFunction 
{	
	private static final String TAG = "kakao_unregister";
		
	private Activity appActivity_ = null;
	private Kakao kakao_instance_ = null;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  			
		appActivity_ = context.getActivity();
  		if(null == appActivity_)
  		{
  			return null;
  		}
  		
  		Context app_context = appActivity_.getApplicationContext();
  		if(null == app_context)
  		{
  			return null;
  		}

		try 
		{
			kakao_instance_ = KakaoManager.getKakao(app_context);
			
			// The reply arrives through this handler after call has returned. Any token change the
			// client reports goes through the listener KakaoManager installed, which writes it to
			// the shared preferences.
			kakao_instance_.unregister(new KakaoResponseHandler(app_context) 
			{				
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) 
				{
					AneExtension.set_log(TAG, "error:" +
							"httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result, true);
					AneExtension.dispatch_event("unregister_complete", "fail");					
				}
	
				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) 
				{					
					AneExtension.dispatch_event("unregister_complete", "ok");										
				}										
			});								
		} 
		catch (Exception e) 
		{
			// Errors thrown on this side, for example from getKakao, are logged and reported the
			// same way as a Kakao error.
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
			AneExtension.dispatch_event("unregister_complete", "fail");
		}
    				
		
    	return null;
    }	
}
