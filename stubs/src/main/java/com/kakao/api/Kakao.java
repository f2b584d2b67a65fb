// Stand-in for the Kakao SDK client (com.kakao.api.Kakao): the Kakao SDK and its servers cannot be
// had here. It answers from the account and friend lists the host (a test or the example) gives it
// through the static host-side methods, and keeps the tokens a login issues. Each answer is
// delivered later on the main thread, as a network answer would be, and is worked out from the
// state at that moment. Calls that need a login answer onError(401, STATUS_NOT_LOGGED_IN) when the
// client has no tokens or the host has removed the account.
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
    /** Extra of the intent started by startPostStoryActivity: the story image (Bitmap, may be null). */
    public static final String EXTRA_STORY_IMAGE = "com.kakao.api.extra.STORY_IMAGE";
    /** Extra of the intent started by startPostStoryActivity: the story message (String). */
    public static final String EXTRA_STORY_MESSAGE = "com.kakao.api.extra.STORY_MESSAGE";

    public static final int STATUS_SUCCESS = 0;
    /** No tokens, or the account they belong to is gone (HTTP 401). */
    public static final int STATUS_NOT_LOGGED_IN = -100;
    /** login: the host has set no account (HTTP 401). */
    public static final int STATUS_NO_ACCOUNT = -101;
    /** A required argument is null or empty (HTTP 400). */
    public static final int STATUS_INVALID_ARGUMENT = -200;
    /** sendMessage: the receiver is in neither friend list (HTTP 404). */
    public static final int STATUS_UNKNOWN_RECEIVER = -300;
    /** sendMessage: the receiver has message_blocked true (HTTP 403). */
    public static final int STATUS_MESSAGE_BLOCKED = -301;
    /** startPostStoryActivity: the screen could not be started (no request was made: HTTP 0). */
    public static final int STATUS_CLIENT_ERROR = -900;

    /** Told about every token change the client makes itself (not about setTokens). */
    public interface TokenListener {
        /** New tokens after a login, or both null after logout or unregister. */
        void onSetTokens(String accessToken, String refreshToken);
    }

    /** Work that produces one answer; runs on the main thread. */
    private interface Request {
        void answer(KakaoResponseHandler handler);
    }

    // Host-side state, shared by every client in the process (guarded by Kakao.class).
    private static JSONObject hostUser = null;
    private static JSONArray hostAppFriends = new JSONArray();
    private static JSONArray hostFriends = new JSONArray();
    private static final List<String[]> sentMessages = new ArrayList<String[]>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Client state (guarded by this).
    private String accessToken = null;
    private String refreshToken = null;
    private TokenListener tokenListener = null;

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (isEmpty(clientId) || isEmpty(clientSecret) || isEmpty(redirectUri)) {
            throw new IllegalArgumentException("clientId, clientSecret and redirectUri are required");
        }
    }

    /* ---------------- host side ---------------- */

    /** The account that logs in; null means there is none, so login fails. Stores a copy. */
    public static synchronized void setUser(JSONObject user) {
        hostUser = user == null ? null : copy(user);
    }

    /** The friend lists friends() answers and sendMessage checks; null means empty. Stores copies. */
    public static synchronized void setFriends(JSONArray appFriends, JSONArray friends) {
        hostAppFriends = appFriends == null ? new JSONArray() : copy(appFriends);
        hostFriends = friends == null ? new JSONArray() : copy(friends);
    }

    /** Messages delivered by sendMessage, oldest first, each as {receiverId, message}. */
    public static synchronized List<String[]> getSentMessages() {
        List<String[]> result = new ArrayList<String[]>();
        for (String[] sent : sentMessages) {
            result.add(sent.clone());
        }
        return result;
    }

    /** Forgets the account, the friend lists and the sent messages. */
    public static synchronized void reset() {
        hostUser = null;
        hostAppFriends = new JSONArray();
        hostFriends = new JSONArray();
        sentMessages.clear();
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized String getRefreshToken() {
        return refreshToken;
    }

    /* ---------------- tokens ---------------- */

    public synchronized void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    /** Restores saved tokens (null or empty means none); the token listener is not told. */
    public synchronized void setTokens(String accessToken, String refreshToken) {
        this.accessToken = isEmpty(accessToken) ? null : accessToken;
        this.refreshToken = isEmpty(refreshToken) ? null : refreshToken;
    }

    public synchronized boolean hasTokens() {
        return accessToken != null;
    }

    /* ---------------- requests ---------------- */

    /** Logs the host-given account in: issues fresh random tokens and tells the token listener. */
    public void login(final Activity activity, final KakaoResponseHandler handler) {
        post(handler, new Request() {
            @Override
            public void answer(KakaoResponseHandler h) {
                if (activity == null) {
                    h.onError(400, STATUS_INVALID_ARGUMENT, error(STATUS_INVALID_ARGUMENT, "activity is null"));
                    return;
                }
                JSONObject user = currentUser();
                if (user == null) {
                    h.onError(401, STATUS_NO_ACCOUNT, error(STATUS_NO_ACCOUNT, "no account to log in"));
                    return;
                }
                String access = newToken();
                String refresh = newToken();
                changeTokens(access, refresh);

                JSONObject result = new JSONObject();
                put(result, "user_id", user.opt("user_id"));
                put(result, "access_token", access);
                put(result, "refresh_token", refresh);
                h.onComplete(200, STATUS_SUCCESS, result);
            }
        });
    }

    public void logout(KakaoResponseHandler handler) {
        post(handler, new Request() {
            @Override
            public void answer(KakaoResponseHandler h) {
                if (loggedInUser(h) == null) {
                    return;
                }
                changeTokens(null, null);
                h.onComplete(200, STATUS_SUCCESS, new JSONObject());
            }
        });
    }

    public void unregister(KakaoResponseHandler handler) {
        post(handler, new Request() {
            @Override
            public void answer(KakaoResponseHandler h) {
                JSONObject user = loggedInUser(h);
                if (user == null) {
                    return;
                }
                changeTokens(null, null);

                JSONObject result = new JSONObject();
                put(result, "user_id", user.opt("user_id"));
                h.onComplete(200, STATUS_SUCCESS, result);
            }
        });
    }

    /** Answers the logged-in account: user_id, nickname, profile_image_url, message_blocked. */
    public void localUser(KakaoResponseHandler handler) {
        post(handler, new Request() {
            @Override
            public void answer(KakaoResponseHandler h) {
                JSONObject user = loggedInUser(h);
                if (user == null) {
                    return;
                }
                h.onComplete(200, STATUS_SUCCESS, user);
            }
        });
    }

    /** Answers {"app_friends_info": [...], "friends_info": [...]} from the host-given lists. */
    public void friends(KakaoResponseHandler handler) {
        post(handler, new Request() {
            @Override
            public void answer(KakaoResponseHandler h) {
                if (loggedInUser(h) == null) {
                    return;
                }
                JSONObject result = new JSONObject();
                synchronized (Kakao.class) {
                    put(result, "app_friends_info", copy(hostAppFriends));
                    put(result, "friends_info", copy(hostFriends));
                }
                h.onComplete(200, STATUS_SUCCESS, result);
            }
        });
    }

    /** Delivers the message to a friend (either list) whose message_blocked is false. */
    public void sendMessage(KakaoResponseHandler handler, final String receiverId, final String message) {
        post(handler, new Request() {
            @Override
            public void answer(KakaoResponseHandler h) {
                if (loggedInUser(h) == null) {
                    return;
                }
                if (isEmpty(receiverId) || isEmpty(message)) {
                    h.onError(400, STATUS_INVALID_ARGUMENT, error(STATUS_INVALID_ARGUMENT, "receiver id and message are required"));
                    return;
                }
                int status;
                synchronized (Kakao.class) {
                    JSONObject friend = findFriend(hostAppFriends, receiverId);
                    if (friend == null) {
                        friend = findFriend(hostFriends, receiverId);
                    }
                    if (friend == null) {
                        status = STATUS_UNKNOWN_RECEIVER;
                    } else if (friend.optBoolean("message_blocked")) {
                        status = STATUS_MESSAGE_BLOCKED;
                    } else {
                        status = STATUS_SUCCESS;
                        sentMessages.add(new String[]{receiverId, message});
                    }
                }
                if (status == STATUS_UNKNOWN_RECEIVER) {
                    h.onError(404, status, error(status, "not a friend: " + receiverId));
                    return;
                }
                if (status == STATUS_MESSAGE_BLOCKED) {
                    h.onError(403, status, error(status, "messages blocked by " + receiverId));
                    return;
                }
                JSONObject result = new JSONObject();
                put(result, "receiver_id", receiverId);
                h.onComplete(200, STATUS_SUCCESS, result);
            }
        });
    }

    /**
     * Starts the app's story screen (activityClass) from activity, with the image and message in
     * EXTRA_STORY_IMAGE and EXTRA_STORY_MESSAGE. onComplete means the screen was started.
     */
    public void startPostStoryActivity(KakaoResponseHandler handler, final Activity activity,
            final Class<? extends Activity> activityClass, final Bitmap image, final String message) {
        post(handler, new Request() {
            @Override
            public void answer(KakaoResponseHandler h) {
                if (loggedInUser(h) == null) {
                    return;
                }
                if (activity == null || activityClass == null) {
                    h.onError(400, STATUS_INVALID_ARGUMENT, error(STATUS_INVALID_ARGUMENT, "activity and activity class are required"));
                    return;
                }
                Intent intent = new Intent(activity, activityClass);
                intent.putExtra(EXTRA_STORY_IMAGE, image);
                intent.putExtra(EXTRA_STORY_MESSAGE, message);
                try {
                    activity.startActivity(intent);
                } catch (RuntimeException e) {
                    h.onError(0, STATUS_CLIENT_ERROR, error(STATUS_CLIENT_ERROR, e.toString()));
                    return;
                }
                h.onComplete(200, STATUS_SUCCESS, new JSONObject());
            }
        });
    }

    /* ---------------- internals ---------------- */

    private void post(final KakaoResponseHandler handler, final Request request) {
        if (handler == null) {
            throw new IllegalArgumentException("handler must not be null");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.answer(handler);
            }
        });
    }

    /** The account when the client is logged in; otherwise answers 401 and returns null. */
    private JSONObject loggedInUser(KakaoResponseHandler h) {
        JSONObject user = currentUser();
        if (!hasTokens() || user == null) {
            h.onError(401, STATUS_NOT_LOGGED_IN, error(STATUS_NOT_LOGGED_IN, "not logged in"));
            return null;
        }
        return user;
    }

    private static synchronized JSONObject currentUser() {
        return hostUser == null ? null : copy(hostUser);
    }

    private void changeTokens(String access, String refresh) {
        TokenListener listener;
        synchronized (this) {
            accessToken = access;
            refreshToken = refresh;
            listener = tokenListener;
        }
        if (listener != null) {
            listener.onSetTokens(access, refresh);
        }
    }

    private static JSONObject findFriend(JSONArray list, String userId) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject friend = list.optJSONObject(i);
            if (friend != null && userId.equals(friend.optString("user_id"))) {
                return friend;
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject error(int kakaoStatus, String message) {
        JSONObject result = new JSONObject();
        put(result, "status", kakaoStatus);
        put(result, "message", message);
        return result;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONArray copy(JSONArray array) {
        try {
            return new JSONArray(array.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
