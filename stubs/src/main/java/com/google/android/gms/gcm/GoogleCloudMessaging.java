// Stand-in for the Google Play services GCM client (com.google.android.gms.gcm): Play services and
// the GCM servers cannot be had here. register blocks, refuses the main thread and hands out a new
// id each time; the host reads the ids handed out.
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

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    /** Host side: every registration id handed out, oldest first. */
    public static final List<String> registrations = new ArrayList<String>();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public static synchronized void reset() {
        registrations.clear();
    }

    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String id = UUID.randomUUID().toString();
        synchronized (GoogleCloudMessaging.class) {
            registrations.add(id);
        }
        return id;
    }

    /** The push's "message_type" extra; a plain message has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
