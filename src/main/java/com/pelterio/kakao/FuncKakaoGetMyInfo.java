/*
 * Fetches the local user's Kakao profile asynchronously and answers through the get_my_info event.
 * Success sends ok|user_id|nickname|profile_image_url|blocked, with blocked as 1 or 0. An SDK
 * error, or an exception while starting the request, sends fail and is logged. call itself returns
 * null on every path.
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

public class FuncKakaoGetMyInfo implements FREFunction 
{	
	private static final String TAG = "kakao_get_my_info";
		
	private Activity appActivity_ = null;
		
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		FREObject ret = null;
		
		// Stored in a field and replaced on each call; a missing activity or context returns null
		// without any event.
		appActivity_ = context.getActivity();
  		if(null == appActivity_)
  		{
  			return ret;
  		}
  		
  		Context app_context = appActivity_.getApplicationContext();
  		if(null == app_context)
  		{
  			return ret;
  		}
  		
  		try 
  		{
			final Kakao kakao_instance = KakaoManager.getKakao(app_context);
			
			kakao_instance.localUser(new KakaoResponseHandler(app_context) 
			{			
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) 
				{
					AneExtension.set_log(TAG, "error: " +
							"httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result, true);
					AneExtension.dispatch_event("get_my_info", "fail");	
				}

				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) 
				{
					// optString yields an empty string for absent keys, so a sparse result still
					// gives five fields, for example "ok|42|nick||0".
					String user_id = result.optString("user_id");
					String nick_name = result.optString("nickname");
					String pic = result.optString("profile_image_url");
					
					int msg_blocked = 0;
					if(result.optBoolean("message_blocked") == true) msg_blocked = 1;										
					
					// Unlike the friends payload, no trailing pipe follows the last field.
					String result_str = "ok|"+user_id+"|"+nick_name+"|"+pic+"|"+msg_blocked;
					
					AneExtension.dispatch_event("get_my_info", result_str);
				}										
			});								
  		}
  		catch(Exception e) 
  		{			
  			AneExtension.set_log(TAG, "error:" + e.toString(), true);
  			AneExtension.dispatch_event("get_my_info", "fail");  			
  		}    					
		
    	return null;
    }	
	
	
}
