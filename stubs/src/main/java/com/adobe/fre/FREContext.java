// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): the AIR host cannot
// run here. The host (the example or a test) gives the context its activity, and reads the status
// events that the extension dispatches, as the ActionScript side would receive them.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class FREContext {
    private volatile Activity activity;
    private final LinkedBlockingQueue<String[]> events = new LinkedBlockingQueue<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Queues the event (code, level) for the ActionScript side; safe from any thread. */
    public void dispatchStatusEventAsync(String code, String level) {
        events.add(new String[]{code, level});
    }

    /** Host side: the activity the AIR application runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Host side: the next dispatched event as {code, level}, or null when none came in time. */
    public String[] pollStatusEvent(long timeoutMillis) throws InterruptedException {
        return events.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
