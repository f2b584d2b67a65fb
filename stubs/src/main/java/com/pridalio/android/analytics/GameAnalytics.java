// Stand-in for the game analytics SDK (com.pridalio.android.analytics.GameAnalytics): the SDK and
// its servers cannot be had here. It records what the app reports, for the host to read, and plays
// the promotion page from host-side calls.
// - initializeSdk answers RESULT_NO_APP_VERSION for a missing app version, else 0 (OK); the first
//   success makes the device id, a random UUID.
// - Traces before a successful initializeSdk throw IllegalStateException. Each is recorded as its
//   kind and arguments joined by '|', e.g. "activation|<activity simple class name>", "levelup|n".
// - launchPromotionPage tells the listener onPromotionVisibilityChanged(true); the host then calls
//   completeMission and hidePromotionPage, which call the listener on the calling thread.
package com.pridalio.android.analytics;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.analytics.exception.CampaignException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GameAnalytics {
    public static final int RESULT_NO_APP_VERSION = 4;

    public interface CampaignListener {
        void onPromotionVisibilityChanged(boolean visible);
        void onMissionComplete(List<String> missionIds);
        void onCampaignVisibilityChanged(String campaignId, boolean visible);
        void onCampaignLoadSuccess(String campaignId);
        void onCampaignLoadFail(String campaignId, CampaignException e);
    }

    private static boolean initialized = false;
    private static String deviceId = null;
    private static String userId = null;
    private static final List<String> traces = new ArrayList<String>();
    private static boolean promotionAvailable = false;
    private static CampaignListener campaignListener = null;

    public static synchronized int initializeSdk(Context context, String appId, String companyId,
            String appVersion, boolean option) {
        if (appVersion == null || appVersion.isEmpty()) {
            return RESULT_NO_APP_VERSION;
        }
        deviceId = deviceId == null ? UUID.randomUUID().toString() : deviceId;
        initialized = true;
        return 0;
    }

    public static String getResultMessage(int result) {
        return "result " + result;
    }

    public static void setDebugMode(boolean debug) {}

    public static synchronized void setUserId(String id, boolean option) {
        userId = id;
    }

    /** "deviceId": the device id (null before init); any other key: null. */
    public static synchronized String getDeviceInfo(String key) {
        return "deviceId".equals(key) ? deviceId : null;
    }

    public static void traceActivation(Activity activity) {
        record("activation", activity.getClass().getSimpleName());
    }

    public static void traceDeactivation(Activity activity) {
        record("deactivation", activity.getClass().getSimpleName());
    }

    public static void traceMoneyAcquisition(String type, String id, double amount, int level) {
        record("acquisition", type, id, String.valueOf(amount), String.valueOf(level));
    }

    public static void traceMoneyConsumption(String type, String id, double amount, int level) {
        record("consumption", type, id, String.valueOf(amount), String.valueOf(level));
    }

    public static void traceEvent(String category, String action, String label, String data, double value, int level) {
        record("event", category, action, label, data, String.valueOf(value), String.valueOf(level));
    }

    public static void traceFriendCount(int count) {
        record("friendcount", String.valueOf(count));
    }

    public static void traceLevelUp(int level) {
        record("levelup", String.valueOf(level));
    }

    public static void traceStartSpeed(String type) {
        record("speedstart", type);
    }

    public static void traceEndSpeed(String type) {
        record("speedend", type);
    }

    public static synchronized Boolean isPromotionAvailable() {
        return promotionAvailable;
    }

    public static synchronized void setCampaignListener(CampaignListener listener) {
        campaignListener = listener;
    }

    public static void launchPromotionPage(Activity activity) {
        campaignListener.onPromotionVisibilityChanged(true);
    }

    /* host side */

    public static synchronized void setPromotionAvailable(boolean available) {
        promotionAvailable = available;
    }

    public static void completeMission(List<String> missionIds) {
        campaignListener.onMissionComplete(missionIds);
    }

    public static void hidePromotionPage() {
        campaignListener.onPromotionVisibilityChanged(false);
    }

    public static synchronized List<String> getTraces() {
        return new ArrayList<String>(traces);
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized void reset() {
        initialized = false;
        deviceId = null;
        userId = null;
        traces.clear();
        promotionAvailable = false;
        campaignListener = null;
    }

    private static synchronized void record(String kind, String... fields) {
        if (!initialized) throw new IllegalStateException("GameAnalytics.initializeSdk has not succeeded");
        traces.add(kind + "|" + String.join("|", fields));
    }
}
