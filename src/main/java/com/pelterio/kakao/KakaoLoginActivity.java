/*
 * Runs a Kakao login as a screen of its own. onCreate passes this activity to the shared client's
 * login, and whichever callback fires dispatches a "login_complete" event and closes the activity.
 */
package com.pelterio.kakao;

import android.app.Activity;
import android.os.Bundle;

import com.kakao.api.KakaoResponseHandler;
import com.pelterio.AneExtension;
import com.pelterio.kakao.common.KakaoManager;

import org.json.JSONObject;

/**
 * Started by kakao_login. It logs in through KakaoManager's client (which keeps the tokens),
 * dispatches "login_complete" with "ok" or "fail", and finishes.
 */
public class KakaoLoginActivity extends Activity 
{	
	private static final String TAG = "kakao_login";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		KakaoManager.getKakao(getApplicationContext()).login(this, new KakaoResponseHandler(getApplicationContext()) 
		{				
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) 
			{
				AneExtension.set_log(TAG, "error:" +
						"httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result, true);
				AneExtension.dispatch_event("login_complete", "fail");
				// finish runs on both paths, so the screen also closes on failure. If neither
				// callback fires, nothing here closes the activity.
				finish();
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) 
			{
				AneExtension.dispatch_event("login_complete", "ok");
				finish();
			}										
		});
    }	
}
