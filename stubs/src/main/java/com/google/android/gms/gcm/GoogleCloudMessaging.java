// Stand-in for the Google Play services GCM client (com.google.android.gms.gcm): Play services and
// the GCM servers cannot be had here. register hands out a new unique registration id each time,
// unless the host has made the service unavailable; every id handed out is kept for the host to
// read. register is blocking (it answers synchronously) and refuses to run on the main thread.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** The push intent's extra that getMessageType reads. */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    /** IOException messages of register. */
    public static final String ERROR_MAIN_THREAD = "MAIN_THREAD";
    public static final String ERROR_INVALID_SENDER = "INVALID_SENDER";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static GoogleCloudMessaging instance = null;

    // Host-side state (guarded by GoogleCloudMessaging.class).
    private static boolean serviceAvailable = true;
    private static final List<String> registrations = new ArrayList<String>();
    private static final List<String> registeredSenders = new ArrayList<String>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /* ---------------- host side ---------------- */

    /** false makes register fail with IOException(SERVICE_NOT_AVAILABLE). Default true. */
    public static synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    /** Every registration id handed out, oldest first. */
    public static synchronized List<String> getRegistrations() {
        return new ArrayList<String>(registrations);
    }

    /** The sender ids of each successful register call, comma-joined, oldest first. */
    public static synchronized List<String> getRegisteredSenders() {
        return new ArrayList<String>(registeredSenders);
    }

    /** Back to an available service with no registrations. */
    public static synchronized void reset() {
        serviceAvailable = true;
        registrations.clear();
        registeredSenders.clear();
    }

    /* ---------------- client ---------------- */

    /**
     * Registers for pushes from the given senders and returns a new registration id.
     *
     * @throws IOException ERROR_MAIN_THREAD on the main thread, ERROR_INVALID_SENDER without a
     *         non-empty sender id, ERROR_SERVICE_NOT_AVAILABLE when the host made it unavailable
     */
    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException(ERROR_MAIN_THREAD);
        }
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException(ERROR_INVALID_SENDER);
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().length() == 0) {
                throw new IOException(ERROR_INVALID_SENDER);
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        synchronized (GoogleCloudMessaging.class) {
            if (!serviceAvailable) {
                throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
            }
            String registrationId = UUID.randomUUID().toString().replace("-", "");
            registrations.add(registrationId);
            registeredSenders.add(senders.toString());
            return registrationId;
        }
    }

    /** The intent's "message_type" extra, or MESSAGE_TYPE_MESSAGE when it has none. */
    public String getMessageType(Intent intent) {
        String type = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
