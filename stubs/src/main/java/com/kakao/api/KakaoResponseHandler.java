// Stand-in for the Kakao SDK's response callback (com.kakao.api.KakaoResponseHandler): the Kakao
// SDK cannot be had here. Kakao answers each request with one of the two, on the main thread.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    public KakaoResponseHandler(Context context) {
    }

    public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
