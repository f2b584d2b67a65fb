/*
 * Pairs each library error with a numeric code and a fixed message. The thousands digit groups the
 * codes: user problems, market billing, and configuration.
 */
package com.milevo.mobill.api.exception;

/**
 * Error codes and messages the library reports through INEResult.
 */
public enum InAppExceptionType {
    AUTHORIZATION_ERROR(1001, "User id is not registered."),
    USER_CANCEL(1002, "User canceled the purchase."),
    INAPP_INITIALIZED_ERROR(2001, "Market billing could not be initialized."),
    INAPP_PURCHASE_ERROR(2002, "Market purchase failed."),
    INAPP_CONSUME_ERROR(2003, "Market consume failed."),
    MOBILL_INITIALIZED_ERROR(3001, "In-app purchase configuration is invalid.");

    private final int errorCode;
    private final String message;

    /**
     * InAppRuntimeException's typed constructor builds its message from the constant's name, this
     * code and the caller's detail text.
     */
    InAppExceptionType(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
