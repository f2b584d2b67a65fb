/*
 * Requests the Kakao friend list asynchronously and reports it through two events,
 * get_app_friends_info and get_friends_info. Each event carries a pipe-joined string or empty.
 * call returns null at once, and results arrive in the response handler. dispatch_info turns one
 * JSON array into an event payload, adding a supported-device flag only for the general friends
 * list. An SDK error or an exception while starting the request is only logged, so neither event
 * is sent on those paths.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FuncKakaoGetFriendsInfo implements FREFunction 
{	
	private static final String TAG = "kakao_get_friends_info";
		
	/**
	 * Replaced on every call and used here only to reach the application context.
	 */
	private Activity appActivity_ = null;
		
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		FREObject ret = null;
		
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
			
			kakao_instance.friends(new KakaoResponseHandler(app_context) 
			{				
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) 
				{
					AneExtension.set_log(TAG, "error:" +
							"httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result, true);
				}

				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) 
				{	
					// If either key exists, both arrays are dispatched. A missing one comes back
					// from optJSONArray as null and so is reported as empty by dispatch_info.
					if(result.has("app_friends_info") || result.has("friends_info"))
					{
						dispatch_info(result.optJSONArray("app_friends_info"), "get_app_friends_info", false);
						dispatch_info(result.optJSONArray("friends_info"), "get_friends_info", true);						
					}
					else
					{
						AneExtension.dispatch_event("get_app_friends_info", "empty");	
						AneExtension.dispatch_event("get_friends_info", "empty");					
					}
				}										
			});								
  		}
  		catch(Exception e) 
  		{			
  			AneExtension.set_log(TAG, "error:" + e.toString(), true);			  					
  		}    					
		
    	return null;
    }	
	
	/**
	 * Sends empty and returns false for a null or zero-length array; otherwise it sends the joined
	 * records and returns true. Each object becomes user_id|nickname|profile_image_url|blocked|,
	 * with blocked as 1 or 0, and a supported flag is inserted before the last pipe when
	 * in_need_surpport_device is true. Example: {user_id:7,nickname:A,message_blocked:true} with
	 * the flag gives "7|A||1|0|". Array entries that are not objects are skipped.
	 */
	private Boolean dispatch_info(JSONArray in_json_array, String in_event, Boolean in_need_surpport_device)
	{
		//json 파싱정보를 등록한다.
		if(null == in_json_array || 0 == in_json_array.length()) 
		{
			AneExtension.dispatch_event(in_event, "empty");
		
   			return false;
		}
		else 
		{
			int size = in_json_array.length();
			String result_str = "";
			// The Boolean argument must be non-null, since comparing it with true unboxes it.
			if(in_need_surpport_device == true)
			{
				for(int i=0; i<size; i++)
				{
					JSONObject friend=in_json_array.optJSONObject(i);			
					if(friend != null)
					{
						String user_id = friend.optString("user_id");
						String nick_name = friend.optString("nickname");
						String pic = friend.optString("profile_image_url");				
						
						int msg_blocked = 0;
						if(friend.optBoolean("message_blocked") == true) msg_blocked = 1;
						int is_support = 0;
						if(friend.optBoolean("supported_device") == true) is_support = 1;								
				
						// Every record, the last included, ends with a pipe, so fields come in
						// groups of five, with absent keys giving empty strings.
						result_str += user_id+"|"+nick_name+"|"+pic+"|"+msg_blocked+"|"+is_support+"|";					
					}
				}
				
				AneExtension.dispatch_event(in_event, result_str);
			}
			else
			{
				for(int i=0; i<size; i++)
				{
					JSONObject friend=in_json_array.optJSONObject(i);			
					if(friend != null)
					{
						String user_id = friend.optString("user_id");
						String nick_name = friend.optString("nickname");
						String pic = friend.optString("profile_image_url");				
						
						int msg_blocked = 0;
						if(friend.optBoolean("message_blocked") == true) msg_blocked = 1;
						
				
						// Four fields per record on this branch, because there is no
						// supported-device flag.
						result_str += user_id+"|"+nick_name+"|"+pic+"|"+msg_blocked+"|";					
					}
				}
				
				AneExtension.dispatch_event(in_event, result_str);
			}			
			
			return true;
		}	
	}
}
