package com.milevo.mobill.api.google;

import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * Creates the Google Play purchase with its shared requester.
 */
public final class GoogleInAppFactory {
    private GoogleInAppFactory() {
    }

    public static AbstractInAppPurchase create() {
        return new GoogleInAppPurchase(GoogleInAppRequester.getInstance());
    }
}
