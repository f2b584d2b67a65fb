/*
 * Drives a Google Play consumable purchase through IabHelper and a verification server, keeping
 * the shared payment object filled with the item id, currency and price. After
 * initializeInappHelper sets up mIabHelper, queryInventory either resumes an unconsumed purchase
 * or asks statusCallback to launch a new one. Each later step ends by handing its data to a
 * statusCallback needs method: the purchase listener passes receipt and signature on,
 * verifySignature asks for consumption, and the consume listener asks for receipt verification.
 * Every failure ends the flow through callback with an InAppResult error code. mIabHelper is
 * shared state, cleared on failed setup and in onDestroy.
 */
package com.milevo.mobill.api.google;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.service.IabHelper;
import com.milevo.mobill.api.google.service.IabResult;
import com.milevo.mobill.api.google.service.Inventory;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class GoogleInAppPurchase extends AbstractInAppPurchase {
    private static final String TAG = "[GoogleInAppPurchase]";

    /**
     * Request code handed to launchPurchaseFlow, so the purchase activity's result can come back
     * through handleActivityResult in onActivityResult.
     */
    private static final int GOOGLE_INAPP_REQUEST = 109001;
    /**
     * Google reports prices in micro-units, and dividing by this gives the major-unit price:
     * 1990000 micros becomes 1.99.
     */
    private static final long DEVIDE_PRICE_MICRO_VALUE = 1000000L;
    private static final int RESPONSE_RESULT_ALREADY_OWN_CODE = 7;

    /**
     * Null before setup, after a failed setup and after onDestroy; the listeners and
     * onActivityResult check for null before going on.
     */
    private IabHelper mIabHelper;

    public GoogleInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    @Override
    public void initializeInappHelper() {
        // queryInventory, launchPurchaseFlow and consumePurchase use mIabHelper without a null
        // check, so this setup must run and succeed first.
        mIabHelper = new IabHelper(activity);
        if(Logger.isEnable()) {
            mIabHelper.enableDebugLogging(true);
        }

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Logger.v(TAG + "IabHelper Setup Successful!");
                    // Success only reports readiness; the next step is left to statusCallback.
                    statusCallback.onInitializeInappHelper();
                } else {
                    //INAPP_INITIALIZED_ERROR
                    final InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
                    callback.onCallback(aResult, null);
                    // Clearing the helper makes onActivityResult ignore results and makes the
                    // purchase and consume listeners report an error instead of continuing.
                    mIabHelper = null;
                }
            }
        });
    }

    @Override
    public void queryInventory() {
        mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Logger.v(TAG + "QueryInventoryFinishedListener.onQueryInventoryFinished");

                // The item id is checked inside the async callback, after the inventory query has
                // already run.
                if(ObjectUtils.isEmpty(payment.getMarketItemId())) {
                    InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                            "purchase : market item id is NULL.");
                    callback.onCallback(aResult, null);
                    return;
                }

                List<Purchase> purchases = inventory.getAllPurchases();
                // An owned purchase with the same SKU was never consumed, for example because
                // server registration failed in verifySignature, so it is resumed here instead of
                // being bought again.
                Purchase purchase = getMatchedInventoryItem(purchases, payment.getMarketItemId());
                if (!ObjectUtils.isEmpty(purchase)) {
                    // in case the purchase wasn't consumed previously
                    SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());

                    String currency = skuDetails.getCurrency();
                    String price = skuDetails.getPrice();
                    long priceMicros = skuDetails.getPriceMicros();
                    Logger.d(TAG + "Find matched SKU Info - sku:%s currency:%s price:%s, priceMicros:%d",
                            purchase.getSku(), currency, price, priceMicros);

                    payment.setCurrency(currency);
                    // The float cast keeps the fraction; long division would turn 1990000 micros
                    // into 1 instead of 1.99.
                    payment.setPrice(priceMicros / (float) DEVIDE_PRICE_MICRO_VALUE);

                    // The payload is decoded from the earlier purchase, so the server sees that
                    // purchase's paymentSeq and user session.
                    Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
                    // Skips the purchase flow and goes straight to server verification of the old
                    // receipt and signature.
                    verifySignature(developerPayload, purchase.getOriginalJson(), purchase.getSignature());
                } else {
                    Logger.d(TAG + "Inventory is empty and then launch purchase flow.");
                    // A fresh payload from the current paymentSeq and user session;
                    // launchPurchaseFlow encodes it into the developer payload.
                    statusCallback.needsLaunchPurchaseFlow(new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession()));
                }
            }
        });
    }

    /**
     * Linear scan returning the first purchase whose SKU equals marketItemId, or null when the
     * list is empty or nothing matches.
     */
    private Purchase getMatchedInventoryItem(List<Purchase> purchases, String marketItemId) {
        if (!ObjectUtils.isEmpty(purchases)) {
            Logger.d(TAG + "Inventory has purchases! list count = %d, purchases = %s", purchases.size(), purchases);

            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(marketItemId)) {
                    return purchase;
                }
            }
        }

        return null;
    }

    @Override
    public void launchPurchaseFlow(Payload payload) {
        Logger.i("Google IAB LaunchPurchaseFlow, Developer Payload = %s", payload);
        // The encoded payload travels with the purchase, so the purchase and consume listeners can
        // decode it with getPayloadByEncodedValue.
        mIabHelper.launchPurchaseFlow(activity, payment.getMarketItemId(), GOOGLE_INAPP_REQUEST, mIabPurchaseFinishedListener, getEncodedPayloadString(payload));
    }

    @Override
    public void consumePurchase(Payload payload, Object... args) {
        // The args come from needsConsumePurchase in verifySignature, with the receipt JSON first
        // and the signature second.
        String receipt = (String) args[0];
        String signature = (String) args[1];

        Purchase purchase = null;
        try {
            // "inapp" marks the receipt as a managed item, the kind that consumeAsync accepts.
            purchase = new Purchase("inapp", receipt, signature);
        } catch (JSONException e) {
            Logger.e(e);
        }

        final Purchase finalPurchase = purchase;
        // consumeAsync is posted to the UI thread, and its outcome arrives in
        // mConsumeFinishedListener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIabHelper.consumeAsync(finalPurchase, mConsumeFinishedListener);
            }
        });
    }

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reached through handleActivityResult after launchPurchaseFlow; on success it fills the
        // price before handing the receipt on for signature verification.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.v(TAG + "Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.

            if (mIabHelper == null) {
                //INAPP_INITIALIZED_ERROR
                final InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
                callback.onCallback(aResult, null);
                return;
            }

            // result 문제 처리 밑 , purchase 결과값이 없을때.
            if (result.isFailure() || purchase == null) {
                final InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), result.toString());
                callback.onCallback(aResult, null);
                return;
            }

            final Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
            Logger.v(TAG + "Purchase is " + purchase.getSku() + ". Starting Google Iab Consumption.");
            Logger.v(TAG + "Payload is %s", payload);

            // Only the bought SKU is queried, just to read its currency and price.
            List<String> skus = new ArrayList<String>();
            skus.add(purchase.getSku());

            // SKU 가격 조회 실패 시 에러 처리.
            try {
                // This blocking query runs inside the listener and fetches SKU details along with
                // purchases.
                Inventory inventory = mIabHelper.queryInventory(true, skus);

                SkuDetails skuDetail = inventory.getSkuDetails(purchase.getSku());
                payment.setCurrency(skuDetail.getCurrency());
                payment.setPrice(skuDetail.getPriceMicros() / (float) DEVIDE_PRICE_MICRO_VALUE);
                Logger.d(TAG + "OnIabPurchaseFinishedListener.SkuDetails - sku:%s, currency:%s, price:%.2f",
                        skuDetail.getSku(), payment.getCurrency(), payment.getPrice());
            } catch (IabException e) {
                // A failed detail query ends the flow with an unchecked exception, not with an
                // InAppResult through callback.
                throw new RuntimeException("Query SkuDetails Error.");
            }

            // verifySignature reads the receipt as args[0] and the signature as args[1].
            statusCallback.needsVerificationSignature(payload, purchase.getOriginalJson(), purchase.getSignature());
        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after consumePurchase; on success it asks for server verification of the consumed
        // receipt.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.d(TAG + "Consumption finished. Purchase: " + purchase + ", IabResult: " + result);

            if (mIabHelper == null) {
                //INAPP_CONSUME_ERROR
                final InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), result.toString());
                callback.onCallback(aResult, null);
                return;
            }

            if(result.isFailure()) {
                Logger.d(TAG + "Consume flow has been failed = %s", result.toString());
                final InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), result.toString());
                callback.onCallback(aResult, null);
                return;
            }

            // The payload is decoded again from the consumed purchase, so verifyReceipt reports
            // the same paymentSeq as verifySignature.
            Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
            // Only the receipt is passed on; verifyReceipt reads args[0].
            statusCallback.needsVerificationReceipt(payload, purchase.getOriginalJson());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results after disposal or a failed setup are dropped.
        if (mIabHelper == null) {
            return;
        }

        // handleActivityResult returns false for results it does not claim; either way this method
        // only logs.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Logger.v(TAG + "onActivityResult, handleActivityResult is false.");
        } else {
            Logger.v(TAG + "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
        Logger.v(TAG + "onDestroy.");
        // Disposes only once; nulling the field lets later listeners see the disposed state.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    @Override
    public void onResume() {
        Logger.d(TAG + "onResume()");
    }

    @Override
    public void verifySignature(final Payload payload, Object... args) {
        final String receipt = (String) args[0];
        final String signature = (String) args[1];

        Logger.v(TAG + "Purchase is SUCCESS! receipt = %s, Payload = %s", receipt, payload);

        JSONObject params = new JSONObject();
        try {
            // The PURCHASE type registers the purchase with the server, with the currency and
            // price set earlier by queryInventory or the purchase listener.
            params.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            params.put("paymentSeq", payload.getPaymentSeq());
            params.put("userKey", payload.getUserSession().getUserId());
            params.put("userChannel", payload.getUserSession().getUserChannel());
            params.put("receipt", receipt);
            params.put("signature", signature);
            params.put("currency", payment.getCurrency());
            params.put("price", payment.getPrice());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        requester.requestVerification(params, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement callbackData) {
                if(!result.isSuccess()) {
                    //본등록시 오류가 발생하면, Consume 처리를 해주지 않는다. 따라서, Consume 되지 않은 아이템은 재구매가 불가하다.
                    callback.onCallback(result, callbackData);
                    return;
                }

                // Consumption is requested only after the server accepted the purchase, with the
                // same receipt and signature.
                statusCallback.needsConsumePurchase(payload, receipt, signature);
            }
        });
    }

    @Override
    public void verifyReceipt(final Payload payload, Object... args) {
        final String receipt = (String) args[0];

        Logger.v(TAG + "Consumption is SUCCESS! receipt = %s, Payload = %s", receipt, payload);

        JSONObject params = new JSONObject();
        try {
            // The CONSUME type reports consumption; no signature, currency or price is sent.
            params.put("verifyType", AbstractInAppRequester.VerifyType.CONSUME);
            params.put("paymentSeq", payload.getPaymentSeq());
            params.put("userKey", payload.getUserSession().getUserId());
            params.put("userChannel", payload.getUserSession().getUserChannel());
            params.put("receipt", receipt);
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        requester.requestVerification(params, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement callbackData) {

                if(!result.isSuccess()) {
                    callback.onCallback(result, callbackData);
                    return;
                }

                JSONObject receipt = null;
                try {
                    // If parsing fails, receipt stays null and the caller gets a success result
                    // with null data.
                    receipt = new JSONObject(callbackData.toString());
                } catch (JSONException e) {
                    Logger.e(e);
                }

                // The purchase log for this paymentSeq is deleted only after the server confirms
                // consumption, and before the final callback.
                statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                callback.onCallback(result, receipt);
            }
        });
    }
}
