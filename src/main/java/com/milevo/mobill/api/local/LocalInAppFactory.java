package com.milevo.mobill.api.local;

import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * Creates the local test market purchase with its shared requester.
 */
public final class LocalInAppFactory {
    private LocalInAppFactory() {
    }

    public static AbstractInAppPurchase create() {
        return new LocalInAppPurchase(LocalInAppRequester.getInstance());
    }
}
