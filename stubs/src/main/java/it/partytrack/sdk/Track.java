// Stand-in for the PartyTrack tracking SDK (it.partytrack.sdk.Track): the SDK and its servers
// cannot be had here. It keeps the debug flag and the event ids sent, for the host to read; event
// before start throws IllegalStateException.
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Track {
    private static boolean debugMode = false;
    private static boolean started = false;
    private static final List<Integer> events = new ArrayList<Integer>();

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void start(Context context, int appId, String appKey) {
        started = true;
    }

    public static synchronized void event(int eventId) {
        if (!started) {
            throw new IllegalStateException("Track.start has not been called");
        }
        events.add(eventId);
    }

    /* host side */

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized List<Integer> getEvents() {
        return new ArrayList<Integer>(events);
    }

    public static synchronized void reset() {
        debugMode = false;
        started = false;
        events.clear();
    }
}
