package com.milevo.mobill.api.core;

import com.milevo.common.INECallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps callbacks under an integer key, so that only the key has to travel in an intent.
 */
final class CallbackManager {
    private static final Map<Integer, INECallback> callbacks = new HashMap<Integer, INECallback>();
    private static int lastTransactionId = 0;

    private CallbackManager() {
    }

    static synchronized int getTransactionId() {
        return ++lastTransactionId;
    }

    static synchronized void registerCallback(int transactionId, INECallback callback) {
        callbacks.put(transactionId, callback);
    }

    static synchronized INECallback getCallback(int transactionId) {
        return callbacks.get(transactionId);
    }
}
