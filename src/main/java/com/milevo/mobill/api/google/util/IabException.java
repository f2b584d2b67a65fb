/*
 * Carries a failed billing operation's IabResult as a checked exception whose message is the
 * result's message, so callers can read the response code through getResult.
 */
package com.milevo.mobill.api.google.util;

import com.milevo.mobill.api.google.service.IabResult;

/** A failed billing operation; the result says which response code and why. */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IabResult result;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message), null);
    }

    public IabException(int response, String message, Throwable cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Every public constructor ends here; a null result throws NullPointerException at getMessage
     * before the field is set.
     */
    private IabException(IabResult result, Throwable cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
