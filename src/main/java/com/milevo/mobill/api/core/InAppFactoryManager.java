/*
 * Builds the purchase for the configured market: GOOGLE gets the Google factory's purchase, and
 * any other market, LOCAL included, gets the local one.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.google.GoogleInAppFactory;
import com.milevo.mobill.api.local.LocalInAppFactory;

/**
 * Builds the purchase for the configured market, wrapped in an InternalInAppPurchase that shares
 * the market's requester.
 */
final class InAppFactoryManager {
    private InAppFactoryManager() {
    }

    static InternalInAppPurchase getInstance() {
        AbstractInAppPurchase inAppPurchase;
        if (InAppConfigurationManager.getInstance().getMarket() == InAppMarket.GOOGLE) {
            inAppPurchase = GoogleInAppFactory.create();
        } else {
            inAppPurchase = LocalInAppFactory.create();
        }

        // Each call builds a new wrapper. It is created on the market purchase's own requester and
        // then given that purchase, so both go through one requester.
        InternalInAppPurchase internalInAppPurchase = new InternalInAppPurchase(inAppPurchase.getRequester());
        internalInAppPurchase.setInAppPurchase(inAppPurchase);
        return internalInAppPurchase;
    }
}
