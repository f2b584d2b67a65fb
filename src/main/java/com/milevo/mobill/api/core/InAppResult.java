/*
 * Immutable INEResult holding a success flag, a code and a message.
 */
package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * Result handed to every INECallback. The two-argument form is a failure.
 */
public class InAppResult implements INEResult {
    private final boolean success;
    private final int code;
    private final String message;

    /**
     * The two-argument form always sets success to false, whatever the code.
     */
    public InAppResult(int code, String message) {
        this(false, code, message);
    }

    /**
     * Success is stored as given and not derived from the code, so any code can be paired with
     * either outcome.
     */
    public InAppResult(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getResultCode() {
        return code;
    }

    @Override
    public String getResultString() {
        return message;
    }

    @Override
    public String toString() {
        return "InAppResult{success=" + success + ", code=" + code + ", message=" + message + "}";
    }
}
