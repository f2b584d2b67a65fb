package com.pelterio.kakao.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;
import com.pelterio.AneExtension;

/**
 * Holds the one Kakao client of the process. It starts with the tokens kept in the
 * SharedPreferences named AneExtension.KAKAO_PREF_KEY, and every token change it makes (login,
 * logout, unregister) is kept there, so kakao_auto_login still sees a login after a restart.
 */
public class KakaoManager 
{	
	private static Kakao kakao_ = null;
	
	public static synchronized Kakao getKakao(Context app_context) 
	{
		if(null == kakao_)
		{
			final SharedPreferences prefs = app_context.getSharedPreferences(AneExtension.KAKAO_PREF_KEY, Context.MODE_PRIVATE);
			
			kakao_ = new Kakao(app_context, AneExtension.KAKAO_CLIENT_ID, AneExtension.KAKAO_CLIENT_SECRET, AneExtension.KAKAO_CLIENT_REDIRECT_URI);
			
			// 저장된 토큰을 넘긴다
			kakao_.setTokens(prefs.getString("access_token", null), prefs.getString("refresh_token", null));
			
			kakao_.setTokenListener(new Kakao.TokenListener() 
			{				
				@Override
				public void onSetTokens(String accessToken, String refreshToken) 
				{
					// null (logout, unregister) removes the token
					prefs.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).apply();
				}
			});
		}
		
		return kakao_;
	}
}
