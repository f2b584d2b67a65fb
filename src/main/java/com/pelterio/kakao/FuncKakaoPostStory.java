/*
 * Opens the Kakao story posting screen with a preset image and a message chosen by ActionScript.
 * args[0] is a type code that find_bitmap maps to a drawable, and args[1] is the message text.
 * Both go to startPostStoryActivity along with ThirdPartyPostStoryActivity as the screen class.
 * Failures come back as a post_story event of the form fail|code: the SDK's kakaoStatus on an
 * error response, or -1 when setup throws. A completed post sends no event from here.
 */
package com.pelterio.kakao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.pelterio.AneExtension;
import com.pelterio.android.R;
import com.pelterio.kakao.common.KakaoManager;
import com.pelterio.kakao.common.ThirdPartyPostStoryActivity;

import org.json.JSONObject;

public class FuncKakaoPostStory implements FREFunction 
{	
	private static final String TAG = "kakao_post_story";
		
	private Activity appActivity_ = null;
	private Kakao kakao_instance_ = null;
	
	/**
	 * Type codes ActionScript passes as args[0]; find_bitmap has its own case for each code from 1
	 * to 12.
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_ITEM_BRIDGE = 1;
	private static final int TYPE_ITEM_FIREWORK = 2;
	private static final int TYPE_ITEM_MAGIC_DICE = 3;
	private static final int TYPE_ITEM_THUNDER = 4;
	private static final int TYPE_ITEM_TILE_MINUS = 5;
	private static final int TYPE_ITEM_TIME_STOP = 6;
	private static final int TYPE_LEVELUP = 7;
	private static final int TYPE_DRESS_MAGICIAN = 8;
	private static final int TYPE_DRESS_VIKING = 9;
	private static final int TYPE_DRESS_GREENBEAR = 10;
	private static final int TYPE_CHAPER_CLEAR = 11;
	private static final int TYPE_SURVIVAL_REWARD = 12;
	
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
			
			// 유저이미지, 텍스트 등록					
			Bitmap bitmap = find_bitmap(args[0].getAsInt(), app_context);			
			
			// A missing or non-string second argument throws before the posting screen opens, and
			// is reported as fail|-1.
			String msg = args[1].getAsString();			
			
			kakao_instance_.startPostStoryActivity(new KakaoResponseHandler(app_context) 
			{
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) 
				{
					// kakaoStatus is passed through unchanged, so an SDK status of -500 reaches
					// ActionScript as "fail|-500".
					String fail_str = "fail|"+kakaoStatus;
					AneExtension.dispatch_event("post_story", fail_str);	
					AneExtension.set_log(TAG, "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result, true);
				}
	
				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) 
				{					
				}										
			}, appActivity_, ThirdPartyPostStoryActivity.class, bitmap, msg);				
		}
		catch (Exception e) 
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
			AneExtension.dispatch_event("post_story", "fail|-1");
		}
    				
		
    	return null;
    }	
	
	/**
	 * Maps a type code to a drawable resource id and decodes it. TYPE_NORMAL and any code outside
	 * 1 to 12 fall through to the chapter image, which TYPE_CHAPER_CLEAR also uses. Example: 4
	 * selects story_item_thunder, and 99 selects story_chapter_pass.
	 */
	private Bitmap find_bitmap(int in_type, Context in_app_context)
	{
		int res_id;
		switch(in_type)
		{
		case TYPE_ITEM_BRIDGE:
			res_id = R.drawable.story_item_bridge;
			break;
		case TYPE_ITEM_FIREWORK:
			res_id = R.drawable.story_item_firework;
			break;
		case TYPE_ITEM_MAGIC_DICE:
			res_id = R.drawable.story_item_magic_dice;
			break;
		case TYPE_ITEM_THUNDER:
			res_id = R.drawable.story_item_thunder;
			break;
		case TYPE_ITEM_TILE_MINUS:
			res_id = R.drawable.story_item_tile_minus;
			break;
		case TYPE_ITEM_TIME_STOP:
			res_id = R.drawable.story_item_time_stop;
			break;
		case TYPE_LEVELUP:
			res_id = R.drawable.story_levelup;
			break;
		case TYPE_DRESS_MAGICIAN:
			res_id = R.drawable.story_dress_magician;
			break;
		case TYPE_DRESS_VIKING:
			res_id = R.drawable.story_dress_viking;
			break;
		case TYPE_DRESS_GREENBEAR:
			res_id = R.drawable.story_dress_greenbear;
			break;
		case TYPE_CHAPER_CLEAR:
			res_id = R.drawable.story_chapter_pass;
			break;
		case TYPE_SURVIVAL_REWARD:
			res_id = R.drawable.story_survival_reward;
			break;
		default:
			// TYPE_NORMAL and unknown types use the chapter image
			res_id = R.drawable.story_chapter_pass;
			break;
		}
		
		// The decoded Bitmap, or null if decoding fails, goes straight to startPostStoryActivity.
		return BitmapFactory.decodeResource(in_app_context.getResources(), res_id);
	}
}
