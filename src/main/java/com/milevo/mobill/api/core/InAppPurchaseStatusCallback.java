package com.milevo.mobill.api.core;

import com.milevo.mobill.api.model.Payload;

/**
 * How a market purchase hands each finished step back, so that the next one can run.
 */
public interface InAppPurchaseStatusCallback {
    void onInitializeInappHelper();

    void needsLaunchPurchaseFlow(Payload payload);

    void needsVerificationSignature(Payload payload, Object... args);

    void needsConsumePurchase(Payload payload, Object... args);

    void needsVerificationReceipt(Payload payload, Object... args);

    void needsDeletePurchaseLog(String paymentSeq);
}
