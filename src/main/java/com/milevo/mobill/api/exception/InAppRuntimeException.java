package com.milevo.mobill.api.exception;

/**
 * Unchecked failure of the library; the typed form names the InAppExceptionType in its message.
 */
public class InAppRuntimeException extends RuntimeException {
    public InAppRuntimeException(Throwable cause) {
        super(cause);
    }

    public InAppRuntimeException(String message) {
        super(message);
    }

    public InAppRuntimeException(InAppExceptionType type, String message) {
        super(type.name() + "(" + type.getErrorCode() + "): " + message);
    }
}
