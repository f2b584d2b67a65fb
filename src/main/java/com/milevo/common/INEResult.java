package com.milevo.common;

/**
 * Outcome of a library call: success flag, result code and message.
 */
public interface INEResult {
    boolean isSuccess();

    int getResultCode();

    String getResultString();
}
