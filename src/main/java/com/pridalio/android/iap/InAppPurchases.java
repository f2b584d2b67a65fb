package com.pridalio.android.iap;

/**
 * Public entry point: the in-app purchase API and the SDK version.
 */
public final class InAppPurchases {
	private static final String SDK_VERSION = "1.0.0";

	public static final InAppPurchase InAppPurchase = new InAppPurchaseImpl();

	private InAppPurchases() {
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}
}
