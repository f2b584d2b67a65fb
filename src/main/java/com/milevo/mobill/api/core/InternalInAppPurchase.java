/*
 * Wraps another AbstractInAppPurchase, forwards every step to it and keeps a local purchase log
 * alongside. initializeInappHelper copies payment, activity and callback into the wrapped instance
 * and hands it mStatusCallback. The wrapped instance then reports each step back through that
 * callback. The log records a purchase as PURCHASED before signature verification and marks it
 * CONSUMED before receipt verification, and deletes it on request. Once the helper is ready, a
 * stored log for the same market item and user session is resumed before any fresh inventory
 * query.
 */
package com.milevo.mobill.api.core;

import android.content.Intent;

import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.util.Logger;

import java.util.List;

class InternalInAppPurchase extends AbstractInAppPurchase {
    private static final String TAG = "[InternalInAppPurchase]";

    /**
     * Target of every forwarded call; it must be set with setInAppPurchase before use, or the
     * first call throws NullPointerException.
     */
    private AbstractInAppPurchase inAppPurchase;

    private InAppPurchaseStatusCallback mStatusCallback = new InAppPurchaseStatusCallback() {
        @Override
        public void onInitializeInappHelper() {
            //InAppBillingHelper가 초기화 됐으면 결제로그가 남아있는지 확인하고 처리한다.
            if (!checkIncompletedPurchaseLogs()) {
                // Inventory is queried only when no stored log was resumed; otherwise the resumed
                // verification continues the flow.
                queryInventory();
            }
        }

        @Override
        public void needsLaunchPurchaseFlow(Payload payload) {
            launchPurchaseFlow(payload);
        }

        @Override
        public void needsVerificationSignature(Payload payload, Object... args) {
            // insert PurchaseLog to localstorage
            PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
            // Needs at least two String args, receipt then signature, the same order
            // checkIncompletedPurchaseLogs passes them back in. The log is written before
            // verifying so an interrupted verification can be resumed on the next initialization.
            purchaseLogDaoHelper.insertOrUpdate(new PurchaseLog(payload.getPaymentSeq(),
                    payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession(),
                    (String) args[0], (String) args[1], PurchaseStatus.PURCHASED, payload.getRequestTime()));

            verifySignature(payload, args);
        }

        @Override
        public void needsConsumePurchase(Payload payload, Object... args) {
            consumePurchase(payload, args);
        }

        @Override
        public void needsVerificationReceipt(Payload payload, Object... args) {
            // mark PurchaseLog in localstorage as consumed
            PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
            // Marked CONSUMED before receipt verification, so a restart resumes with verifyReceipt
            // rather than consuming again.
            purchaseLogDaoHelper.update(payload.getPaymentSeq(), PurchaseStatus.CONSUMED);

            verifyReceipt(payload, args);
        }

        @Override
        public void needsDeletePurchaseLog(String paymentSeq) {
            PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
            // Removes the log by payment sequence.
            purchaseLogDaoHelper.delete(paymentSeq);
        }
    };

    InternalInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    void setInAppPurchase(AbstractInAppPurchase inAppPurchase) {
        this.inAppPurchase = inAppPurchase;
    }

    @Override
    public void initializeInappHelper() {
        Logger.d("InternalInAppPurchase.initializeInappHelper()");
        // Shared state must be copied before the wrapped initializeInappHelper runs. Its status
        // callback is replaced with this class's, so log handling stays here.
        inAppPurchase.payment = this.payment;
        inAppPurchase.activity = this.activity;
        inAppPurchase.callback = this.callback;
        inAppPurchase.statusCallback = mStatusCallback;

        inAppPurchase.initializeInappHelper();
    }


    private boolean checkIncompletedPurchaseLogs() {

        // if exist incompleted purchasedLog
        PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();

        // Only logs for the current market item and user session are considered.
        if (purchaseLogDaoHelper.hasElements(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession())) {
            List<PurchaseLog> purchaseLogList = purchaseLogDaoHelper.getAll(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession());
            Logger.d(TAG + "checkIncompletedPurchaseLogs() - PurchaseLog is exists");
            for (PurchaseLog purchaseLog : purchaseLogList) {

                Logger.i(TAG + "Purchase Local Log > %s", purchaseLog);
                // The payload is rebuilt from the stored payment sequence and the current session.
                Payload payload = new Payload(purchaseLog.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());

                // A PURCHASED log is resumed here only on markets without inventory support. On
                // other markets it is skipped, and queryInventory runs if nothing else matches.
                if (purchaseLog.isPurchased() && !InAppConfigurationManager.getInstance().getMarket().isSupportedInventory()) {
                    verifySignature(payload, purchaseLog.getReceipt(), purchaseLog.getSignature());
                    Logger.d(TAG + " PurchaseLog in DB exist : call verifySignature");
                    // Only the first qualifying log is resumed. For example, with logs [PURCHASED
                    // on an inventory market, CONSUMED], the first is skipped and the second
                    // triggers verifyReceipt and returns true.
                    return true;
                } else if (purchaseLog.isConsumed()) {
                    verifyReceipt(payload, purchaseLog.getReceipt(), purchaseLog.getSignature());
                    Logger.d(TAG + " PurchaseLog in DB exist : call verifyReceipt");
                    return true;
                }
            }
        }

        // Also reached when logs exist but none qualifies.
        return false;
    }

    /**
     * This and the following overrides only log and delegate to inAppPurchase.
     */
    @Override
    public void queryInventory() {
        Logger.d("InternalInAppPurchase.queryInventory()");

        inAppPurchase.queryInventory();
    }

    @Override
    public void launchPurchaseFlow(Payload payload) {
        Logger.d("InternalInAppPurchase.launchPurchaseFlow()");
        inAppPurchase.launchPurchaseFlow(payload);
    }

    @Override
    public void verifySignature(Payload payload, Object... args) {
        Logger.d("InternalInAppPurchase.verifySignature()");
        inAppPurchase.verifySignature(payload, args);
    }

    @Override
    public void consumePurchase(Payload payload, Object... args) {
        Logger.d("InternalInAppPurchase.consumePurchase()");
        inAppPurchase.consumePurchase(payload, args);
    }

    @Override
    public void verifyReceipt(Payload payload, Object... args) {
        Logger.d("InternalInAppPurchase.verifyReceipt()");
        inAppPurchase.verifyReceipt(payload, args);
    }

    @Override
    public void onResume() {
        Logger.d("InternalInAppPurchase.onResume()");
        inAppPurchase.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("InternalInAppPurchase.onActivityResult()");
        inAppPurchase.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * NEIAP calls these lifecycle forwards only after initialize has set its instance.
     */
    @Override
    public void onDestroy() {
        Logger.d("InternalInAppPurchase.onDestroy()");
        inAppPurchase.onDestroy();
    }

    @Override
    public void onRestart() {
        Logger.d("InternalInAppPurchase.onRestart()");
        inAppPurchase.onRestart();
    }
}
