/*
 * Declares what a market-specific purchase implements: helper setup, an inventory query, and the
 * launch, signature, consume and receipt steps, which take the purchase's Payload. It also
 * declares the host activity's lifecycle and activity-result events, which are forwarded to it.
 */
package com.milevo.mobill.api.core;

import android.content.Intent;

import com.milevo.mobill.api.model.Payload;

/**
 * The market-specific steps of a purchase, and the host activity's lifecycle events.
 */
public interface InAppPurchaseHandler {
    void initializeInappHelper();

    void queryInventory();

    void launchPurchaseFlow(Payload payload);

    void verifySignature(Payload payload, Object... args);

    void consumePurchase(Payload payload, Object... args);

    void verifyReceipt(Payload payload, Object... args);

    void onResume();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
