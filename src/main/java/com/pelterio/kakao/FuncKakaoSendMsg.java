/*
 * Sends a Kakao message on behalf of the AIR side. It reads the receiver and the message from
 * args, calls sendMessage on the shared client from KakaoManager, and later reports the result as
 * a "send_msg" event. If the activity or its application context is missing, it returns quietly
 * with no event. The method itself always returns null.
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
 * kakao_send_msg(receiver_id, msg): dispatches "send_msg" "ok", or "fail|<kakaoStatus>".
 */
public class FuncKakaoSendMsg implements FREFunction 
{	
	private static final String TAG = "kakao_send_msg";
		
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
			
			// 받는 사람, 메시지
			String receiver_id = args[0].getAsString();
			String msg = args[1].getAsString();			
			
			// The handler reports back later, so this method returns before either callback fires.
			kakao_instance_.sendMessage(new KakaoResponseHandler(app_context) 
			{
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) 
				{
					// The Kakao status code follows the bar; for example, a kakaoStatus of 500
					// dispatches "fail|500".
					String fail_str = "fail|"+kakaoStatus;
					AneExtension.dispatch_event("send_msg", fail_str);	
					AneExtension.set_log(TAG, "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result, true);
				}
	
				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) 
				{					
					AneExtension.dispatch_event("send_msg", "ok");
				}										
			}, receiver_id, msg);				
		}
		catch (Exception e) 
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
			// Local errors use -1 where a Kakao status would go. These include fewer than two args
			// (ArrayIndexOutOfBoundsException) and a failing getAsString.
			AneExtension.dispatch_event("send_msg", "fail|-1");
		}
    				
		
    	return null;
    }	
}
