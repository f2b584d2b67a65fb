// Stand-in for the Kakao SDK's response callback (com.kakao.api.KakaoResponseHandler): the Kakao
// SDK cannot be had here. Kakao answers each request by calling exactly one of the two methods,
// on the main thread.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    // Callers hand in a context; the stand-in does not need it.
    @SuppressWarnings("unused")
    private final Context context;

    public KakaoResponseHandler(Context context) {
        this.context = context;
    }

    /** The request succeeded; kakaoStatus is Kakao.STATUS_SUCCESS. */
    public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    /** The request failed; kakaoStatus is one of the negative Kakao.STATUS_* codes. */
    public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
