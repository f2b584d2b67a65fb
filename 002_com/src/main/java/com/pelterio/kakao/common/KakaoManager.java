package com.pelterio.kakao.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;
import com.pelterio.AneExtension;

/**
 * Holds the one Kakao client of the process. Its tokens live in the SharedPreferences named
 * AneExtension.KAKAO_PREF_KEY: a new client starts with the saved tokens, and every token change
 * the client makes (login, logout, unregister) is written back, so kakao_auto_login still sees a
 * login after a restart.
 */
public class KakaoManager 
{	
	private static final String PREF_ACCESS_TOKEN = "access_token";
	private static final String PREF_REFRESH_TOKEN = "refresh_token";
	
	private static Kakao kakao_ = null;
	private static Context kakao_app_context_ = null;
	
	public static synchronized Kakao getKakao(Context context) 
	{
		if(null == context)
		{
			throw new IllegalArgumentException("context is null");
		}
		
		Context app_context = context.getApplicationContext();
		if(null == app_context)
		{
			app_context = context;
		}
		
		// A process has one application context, so the client is built once. A different one
		// (a new application object, as a test runner makes) gets a client of its own that reads
		// its own preferences.
		if(null == kakao_ || kakao_app_context_ != app_context)
		{
			final SharedPreferences prefs = app_context.getSharedPreferences(AneExtension.KAKAO_PREF_KEY, Context.MODE_PRIVATE);
			
			Kakao kakao = new Kakao(app_context, AneExtension.KAKAO_CLIENT_ID, AneExtension.KAKAO_CLIENT_SECRET, AneExtension.KAKAO_CLIENT_REDIRECT_URI);
			
			// 저장된 토큰을 넘긴다
			kakao.setTokens(prefs.getString(PREF_ACCESS_TOKEN, null), prefs.getString(PREF_REFRESH_TOKEN, null));
			
			kakao.setTokenListener(new Kakao.TokenListener() 
			{				
				@Override
				public void onSetTokens(String accessToken, String refreshToken) 
				{
					SharedPreferences.Editor editor = prefs.edit();
					if(null == accessToken || accessToken.length() == 0)
					{
						// logout, unregister
						editor.remove(PREF_ACCESS_TOKEN);
						editor.remove(PREF_REFRESH_TOKEN);
					}
					else
					{
						editor.putString(PREF_ACCESS_TOKEN, accessToken);
						editor.putString(PREF_REFRESH_TOKEN, refreshToken);
					}
					editor.apply();
				}
			});
			
			kakao_ = kakao;
			kakao_app_context_ = app_context;
		}
		
		return kakao_;
	}
}
