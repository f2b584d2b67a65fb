package com.pridalio.android.iap.exception;

/**
 * Failure of an in-app purchase call, with the library's or the server's result code.
 */
public class InAppPurchaseException extends Exception {
	private final int code;

	public InAppPurchaseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
