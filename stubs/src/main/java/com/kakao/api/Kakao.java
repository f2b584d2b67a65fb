// Stand-in for the Kakao SDK client (com.kakao.api.Kakao): the Kakao SDK and its servers cannot be
// had here. It answers from the account and friend lists the host (a test or the example) puts in
// the static fields below, later on the main thread as a network answer would come. Every call
// but login answers onError(401, STATUS_NOT_LOGGED_IN) while the client has no tokens.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Kakao {
    public static final String EXTRA_STORY_IMAGE = "com.kakao.api.extra.STORY_IMAGE";
    public static final String EXTRA_STORY_MESSAGE = "com.kakao.api.extra.STORY_MESSAGE";
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NOT_LOGGED_IN = -100;
    /** login: the host has set no account. */
    public static final int STATUS_NO_ACCOUNT = -101;

    /** Host side: the account that logs in (user_id, nickname, profile_image_url, message_blocked); null: none. */
    public static JSONObject user;
    /** Host side: the friend lists friends() answers; null: the answer leaves the list out. */
    public static JSONArray appFriends, friends;
    /** Host side: messages sendMessage delivered, each {receiverId, message}. */
    public static final List<String[]> sent = new ArrayList<String[]>();

    public interface TokenListener {
        /** New tokens after a login; both null after logout or unregister. */
        void onSetTokens(String accessToken, String refreshToken);
    }

    private String accessToken;
    private TokenListener tokenListener;

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
    }

    public static void reset() {
        user = null;
        appFriends = friends = null;
        sent.clear();
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    /** Restores saved tokens; the token listener is not told. */
    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
    }

    public boolean hasTokens() {
        return accessToken != null;
    }

    public void login(Activity activity, final KakaoResponseHandler handler) {
        answer(handler, false, new Answer() {
            JSONObject run() throws JSONException {
                if (user == null) {
                    handler.onError(401, STATUS_NO_ACCOUNT, new JSONObject());
                    return null;
                }
                String access = UUID.randomUUID().toString();
                String refresh = UUID.randomUUID().toString();
                changeTokens(access, refresh);
                return new JSONObject().put("user_id", user.opt("user_id"))
                        .put("access_token", access).put("refresh_token", refresh);
            }
        });
    }

    /** Here logout and unregister both just drop the tokens. */
    public void logout(KakaoResponseHandler handler) {
        unregister(handler);
    }

    public void unregister(KakaoResponseHandler handler) {
        answer(handler, true, new Answer() {
            JSONObject run() {
                changeTokens(null, null);
                return new JSONObject();
            }
        });
    }

    public void localUser(KakaoResponseHandler handler) {
        answer(handler, true, new Answer() {
            JSONObject run() {
                return user;
            }
        });
    }

    /** Answers {"app_friends_info": [...], "friends_info": [...]}. */
    public void friends(KakaoResponseHandler handler) {
        answer(handler, true, new Answer() {
            JSONObject run() throws JSONException {
                return new JSONObject().put("app_friends_info", appFriends).put("friends_info", friends);
            }
        });
    }

    public void sendMessage(KakaoResponseHandler handler, final String receiverId, final String message) {
        answer(handler, true, new Answer() {
            JSONObject run() throws JSONException {
                sent.add(new String[]{receiverId, message});
                return new JSONObject().put("receiver_id", receiverId);
            }
        });
    }

    /** Starts the app's story screen with the image and message in the EXTRA_STORY_* extras. */
    public void startPostStoryActivity(KakaoResponseHandler handler, final Activity activity,
            final Class<? extends Activity> activityClass, final Bitmap image, final String message) {
        answer(handler, true, new Answer() {
            JSONObject run() {
                activity.startActivity(new Intent(activity, activityClass)
                        .putExtra(EXTRA_STORY_IMAGE, image).putExtra(EXTRA_STORY_MESSAGE, message));
                return new JSONObject();
            }
        });
    }

    /** Work of one request: its result, or null when it has answered onError itself. */
    private abstract static class Answer {
        abstract JSONObject run() throws JSONException;
    }

    private void answer(final KakaoResponseHandler handler, final boolean needsLogin, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (needsLogin && !hasTokens()) {
                    handler.onError(401, STATUS_NOT_LOGGED_IN, new JSONObject());
                    return;
                }
                try {
                    JSONObject result = answer.run();
                    if (result != null) {
                        handler.onComplete(200, STATUS_SUCCESS, result);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private void changeTokens(String access, String refresh) {
        accessToken = access;
        if (tokenListener != null) {
            tokenListener.onSetTokens(access, refresh);
        }
    }
}
