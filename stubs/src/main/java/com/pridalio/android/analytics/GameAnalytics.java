// Stand-in for the game analytics SDK (com.pridalio.android.analytics.GameAnalytics): the SDK and
// its servers cannot be had here. It checks and records what the app reports, for the host (a
// test or the example) to read, and plays the promotion page from host-side calls.
// - Traces (and setUserId) before a successful initializeSdk throw IllegalStateException and are
//   not recorded; setDebugMode, getDeviceInfo, isPromotionAvailable and setCampaignListener work
//   at any time (getDeviceInfo answers null before init).
// - Each trace is recorded as one string, fields joined by '|': "activation|<activity class simple
//   name>", "deactivation|<...>", "acquisition|type|id|amount|level", "consumption|type|id|amount|
//   level", "event|category|action|label|data|value|level", "friendcount|n", "levelup|n",
//   "speedstart|type", "speedend|type|<ms since its start, SystemClock.elapsedRealtime>". Numbers
//   are String.valueOf of the argument (a double amount 100 is "100.0").
// - The device id is a random UUID kept in the SharedPreferences of the context given to init, so
//   it stays the same across calls and restarts.
// - The promotion is available once init has succeeded and the host has called
//   setPromotionAvailable(true). launchPromotionPage then shows the page and tells the listener
//   onPromotionVisibilityChanged(true); when the promotion is not available it shows nothing and
//   tells the listener onPromotionVisibilityChanged(false) at once, so a screen waiting for the
//   page to close does not stay open. While the page is shown the host can call
//   completeMission(ids) (-> onMissionComplete) and hidePromotionPage() (-> visibility false).
//   Listener calls happen on the calling thread.
package com.pridalio.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.pridalio.android.analytics.exception.CampaignException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GameAnalytics {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_CONTEXT = 1;
    public static final int RESULT_NO_APP_ID = 2;
    public static final int RESULT_NO_COMPANY_ID = 3;
    public static final int RESULT_NO_APP_VERSION = 4;

    public static final String DEVICE_INFO_DEVICE_ID = "deviceId";

    private static final String PREF_NAME = "game_analytics_standin";
    private static final String PREF_DEVICE_ID = "device_id";

    public interface CampaignListener {
        void onPromotionVisibilityChanged(boolean visible);

        void onMissionComplete(List<String> missionIds);

        void onCampaignVisibilityChanged(String campaignId, boolean visible);

        void onCampaignLoadSuccess(String campaignId);

        void onCampaignLoadFail(String campaignId, CampaignException e);
    }

    private static boolean initialized = false;
    private static boolean debugMode = false;
    private static String appId = null;
    private static String companyId = null;
    private static String appVersion = null;
    private static String deviceId = null;
    private static String userId = null;
    private static final List<String> traces = new ArrayList<String>();
    private static final Map<String, Long> speedStarts = new HashMap<String, Long>();
    private static boolean promotionAvailable = false;
    private static boolean promotionPageVisible = false;
    private static CampaignListener campaignListener = null;

    private GameAnalytics() {
    }

    /* ---------------- set-up ---------------- */

    /**
     * @return RESULT_OK, or the RESULT_NO_* code of the first missing (null or empty) argument;
     *         a failed call leaves the earlier state as it was
     */
    public static synchronized int initializeSdk(Context context, String appId, String companyId,
            String appVersion, boolean option) {
        if (context == null) {
            return RESULT_NO_CONTEXT;
        }
        if (isEmpty(appId)) {
            return RESULT_NO_APP_ID;
        }
        if (isEmpty(companyId)) {
            return RESULT_NO_COMPANY_ID;
        }
        if (isEmpty(appVersion)) {
            return RESULT_NO_APP_VERSION;
        }
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, id).commit();
        }
        GameAnalytics.deviceId = id;
        GameAnalytics.appId = appId;
        GameAnalytics.companyId = companyId;
        GameAnalytics.appVersion = appVersion;
        GameAnalytics.initialized = true;
        return RESULT_OK;
    }

    public static String getResultMessage(int result) {
        switch (result) {
            case RESULT_OK:
                return "success";
            case RESULT_NO_CONTEXT:
                return "context is missing";
            case RESULT_NO_APP_ID:
                return "app id is missing";
            case RESULT_NO_COMPANY_ID:
                return "company id is missing";
            case RESULT_NO_APP_VERSION:
                return "app version is missing";
            default:
                return "unknown result " + result;
        }
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void setUserId(String id, boolean option) {
        requireInit();
        if (isEmpty(id)) {
            throw new IllegalArgumentException("user id must not be empty");
        }
        userId = id;
    }

    /** "deviceId": the stable device id (null before init); any other key: null. */
    public static synchronized String getDeviceInfo(String key) {
        if (DEVICE_INFO_DEVICE_ID.equals(key)) {
            return deviceId;
        }
        return null;
    }

    /* ---------------- traces ---------------- */

    public static void traceActivation(Activity activity) {
        requireInit();
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        record("activation", activity.getClass().getSimpleName());
    }

    public static void traceDeactivation(Activity activity) {
        requireInit();
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        record("deactivation", activity.getClass().getSimpleName());
    }

    public static void traceMoneyAcquisition(String type, String id, double amount, int level) {
        requireInit();
        requireNames(type, id);
        record("acquisition", type, id, String.valueOf(amount), String.valueOf(level));
    }

    public static void traceMoneyConsumption(String type, String id, double amount, int level) {
        requireInit();
        requireNames(type, id);
        record("consumption", type, id, String.valueOf(amount), String.valueOf(level));
    }

    public static void traceEvent(String category, String action, String label, String data,
            double value, int level) {
        requireInit();
        requireNames(category, action);
        record("event", category, action, String.valueOf(label), String.valueOf(data),
                String.valueOf(value), String.valueOf(level));
    }

    public static void traceFriendCount(int count) {
        record("friendcount", String.valueOf(count));
    }

    public static void traceLevelUp(int level) {
        record("levelup", String.valueOf(level));
    }

    /** Starts timing type; starting it again restarts the timing. */
    public static synchronized void traceStartSpeed(String type) {
        requireInit();
        requireNames(type);
        speedStarts.put(type, SystemClock.elapsedRealtime());
        record("speedstart", type);
    }

    /** Ends the timing of type; throws IllegalStateException when type was not started. */
    public static synchronized void traceEndSpeed(String type) {
        requireInit();
        requireNames(type);
        Long start = speedStarts.remove(type);
        if (start == null) {
            throw new IllegalStateException("no speed trace started for " + type);
        }
        record("speedend", type, String.valueOf(SystemClock.elapsedRealtime() - start));
    }

    /* ---------------- promotion ---------------- */

    public static synchronized Boolean isPromotionAvailable() {
        return Boolean.valueOf(initialized && promotionAvailable);
    }

    public static synchronized void setCampaignListener(CampaignListener listener) {
        campaignListener = listener;
    }

    public static void launchPromotionPage(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        CampaignListener listener;
        boolean shown;
        synchronized (GameAnalytics.class) {
            if (promotionPageVisible) {
                return;
            }
            shown = initialized && promotionAvailable;
            promotionPageVisible = shown;
            listener = campaignListener;
        }
        if (listener != null) {
            listener.onPromotionVisibilityChanged(shown);
        }
    }

    /* ---------------- host side ---------------- */

    /** Whether the server offers a promotion; false until set. */
    public static synchronized void setPromotionAvailable(boolean available) {
        promotionAvailable = available;
    }

    public static synchronized boolean isPromotionPageVisible() {
        return promotionPageVisible;
    }

    /** The user finished missions on the shown page: tells the listener onMissionComplete. */
    public static void completeMission(List<String> missionIds) {
        if (missionIds == null) {
            throw new IllegalArgumentException("mission ids must not be null");
        }
        CampaignListener listener;
        synchronized (GameAnalytics.class) {
            if (!promotionPageVisible) {
                throw new IllegalStateException("no promotion page is shown");
            }
            listener = campaignListener;
        }
        if (listener != null) {
            listener.onMissionComplete(Collections.unmodifiableList(new ArrayList<String>(missionIds)));
        }
    }

    /** The user closed the shown page: tells the listener onPromotionVisibilityChanged(false). */
    public static void hidePromotionPage() {
        CampaignListener listener;
        synchronized (GameAnalytics.class) {
            if (!promotionPageVisible) {
                throw new IllegalStateException("no promotion page is shown");
            }
            promotionPageVisible = false;
            listener = campaignListener;
        }
        if (listener != null) {
            listener.onPromotionVisibilityChanged(false);
        }
    }

    /** Every recorded trace, oldest first. */
    public static synchronized List<String> getTraces() {
        return new ArrayList<String>(traces);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized String getCompanyId() {
        return companyId;
    }

    public static synchronized String getAppVersion() {
        return appVersion;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    /** Back to not initialised, with nothing recorded, no listener and no promotion. */
    public static synchronized void reset() {
        initialized = false;
        debugMode = false;
        appId = null;
        companyId = null;
        appVersion = null;
        deviceId = null;
        userId = null;
        traces.clear();
        speedStarts.clear();
        promotionAvailable = false;
        promotionPageVisible = false;
        campaignListener = null;
    }

    /* ---------------- internals ---------------- */

    private static synchronized void record(String kind, String... fields) {
        requireInit();
        StringBuilder trace = new StringBuilder(kind);
        for (String field : fields) {
            trace.append('|').append(field);
        }
        traces.add(trace.toString());
    }

    private static synchronized void requireInit() {
        if (!initialized) {
            throw new IllegalStateException("GameAnalytics.initializeSdk has not succeeded");
        }
    }

    private static void requireNames(String... names) {
        for (String name : names) {
            if (isEmpty(name)) {
                throw new IllegalArgumentException("a required name is null or empty");
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
