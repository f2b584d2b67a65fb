// Stand-in for the PartyTrack tracking SDK (it.partytrack.sdk.Track): the SDK and its servers
// cannot be had here. It keeps what it is given, for the host to read: the debug flag, the start
// arguments and every event id sent. event before start throws IllegalStateException (nothing is
// recorded); start needs a context and a non-empty app key, or throws IllegalArgumentException.
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Track {
    private static boolean debugMode = false;
    private static boolean started = false;
    private static int appId = 0;
    private static String appKey = null;
    private static final List<Integer> events = new ArrayList<Integer>();

    private Track() {
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void start(Context context, int id, String key) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("app key must not be empty");
        }
        appId = id;
        appKey = key;
        started = true;
    }

    public static synchronized void event(int eventId) {
        if (!started) {
            throw new IllegalStateException("Track.start has not been called");
        }
        events.add(eventId);
    }

    /* ---------------- host side ---------------- */

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    /** The app id of the last start (0 before any). */
    public static synchronized int getAppId() {
        return appId;
    }

    /** The app key of the last start (null before any). */
    public static synchronized String getAppKey() {
        return appKey;
    }

    /** Every event id sent since the last reset, oldest first. */
    public static synchronized List<Integer> getEvents() {
        return new ArrayList<Integer>(events);
    }

    /** Back to not started, debug off, no events. */
    public static synchronized void reset() {
        debugMode = false;
        started = false;
        appId = 0;
        appKey = null;
        events.clear();
    }
}
