package com.milevo.common;

/**
 * Receives the result of a library call, with the data that goes with it (null on failure).
 */
public interface INECallback {
    void onCallback(INEResult result, Object callbackData);
}
