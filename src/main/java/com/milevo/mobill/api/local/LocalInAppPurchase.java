/*
 * Simulates a store purchase locally so that the shared purchase pipeline can run without a real
 * market. Each step ends by calling the statusCallback method named for the next one.
 * queryInventory asks for the purchase flow. launchPurchaseFlow shows a confirmation dialog whose
 * OK button fills in a fixed USD 0.99 price and asks for signature verification. verifySignature
 * asks for consumption, and consumePurchase asks for receipt verification. verifyReceipt posts the
 * data through the requester. The steps share the payment object, the activity and a fixed receipt
 * text, and final results reach the caller through callback.
 */
package com.milevo.mobill.api.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class LocalInAppPurchase extends AbstractInAppPurchase {

    private static final String TAG = "[LocalInAppPurchase]";

    /**
     * Written into the shared payment when the dialog is confirmed, so every local purchase is
     * reported as 0.99 USD with the receipt text below.
     */
    private static final String TEST_CURRENCY = "USD";
    private static final Float  TEST_PRICE = 0.99f;
    private static final String TEST_MARKET_MOCK_RECEIPT = "receipt";

    public LocalInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    @Override
    public void initializeInappHelper() {
        Logger.d("LocalInAppPurchase.initializeInappHelper()");
        statusCallback.onInitializeInappHelper();
    }

    @Override
    public void queryInventory() {
        Logger.d("LocalInAppPurchase.queryInventory()");

        // Skips any inventory lookup and asks for the purchase flow at once, with a payload built
        // from the current payment sequence and the configured user session.
        statusCallback.needsLaunchPurchaseFlow(new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession()));
    }

    @Override
    public void launchPurchaseFlow(final Payload payload) {
        Logger.d("LocalInAppPurchase.launchPurchaseFlow()");

        // The payload travels encoded through the dialog and is decoded again in
        // purchaseFinishedListener.
        showPurchaseComponent(getEncodedPayloadString(payload), purchaseFinishedListener);
    }

    @Override
    public void consumePurchase(final Payload payload, Object... args) {
        Logger.d("LocalInAppPurchase.consumePurchase()");

        // consumeAsync replies synchronously, so needsVerificationReceipt is called before this
        // method returns.
        consumeAsync(getEncodedPayloadString(payload), consumedFinishedListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs: the local flow shows a dialog and starts no activity, so there is no result
        // to handle.
        Logger.d("LocalInAppPurchase.onActivityResult()");
    }

    @Override
    public void onDestroy() {
        Logger.d("LocalInAppPurchase.onDestroy()");
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        Logger.d("LocalInAppPurchase.onResume()");
    }

    @Override
    public void verifySignature(Payload payload, Object... args) {
        // Expects the receipt and the payment string, in the order purchaseFinishedListener passes
        // them to needsVerificationSignature. Any other count ends the flow with
        // INAPP_PURCHASE_ERROR. The contents are not inspected before consumption is requested.
        if (args.length != 2) {
            InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Receipt or Payment Info is invalid.");
            callback.onCallback(aResult, null);
            return;
        }

        statusCallback.needsConsumePurchase(payload);
    }

    @Override
    public void verifyReceipt(Payload payload, Object... args) {
        // Uses the same two-argument check as verifySignature. Here args[0] is the receipt, and
        // Gson parses args[1] as Payment JSON, throwing if the string is not valid JSON.
        if (args.length != 2) {
            InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Receipt or Payment Info is invalid.");
            callback.onCallback(aResult, null);
            return;
        }

        String receipt = (String)args[0];
        Payment paymentInfo = new Gson().fromJson((String)args[1], Payment.class);

        Logger.v("%sConsumption is SUCCESS! receipt = %s, Payload = %s, Payment = %s", TAG, receipt, payload, paymentInfo);

        // Verify receipt
        JSONObject params = new JSONObject();
        // Builds the body that the verification API receives. A JSONException, for example from a
        // NaN price, is rethrown as an unchecked InAppRuntimeException.
        try {
            params.put("paymentSeq", payload.getPaymentSeq());
            params.put("userKey", payload.getUserSession().getUserId());
            params.put("userChannel", payload.getUserSession().getUserChannel());
            params.put("receipt", receipt);
            params.put("currency", paymentInfo.getCurrency());
            params.put("price", paymentInfo.getPrice());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        // The verification request is started from the UI thread, and its response arrives through
        // the InAppCallback below.
        activity.runOnUiThread(new Runnable () {
            @Override
            public void run() {
                requester.requestVerification(params, new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement callbackData) {
                        // A failed verification is passed to the caller unchanged, and the
                        // purchase log is kept.
                        if (!result.isSuccess()) {
                            callback.onCallback(result, callbackData);
                            return;
                        }

                        // If the server data is not a JSON object, the error is only logged and
                        // the caller still gets the successful result with a null receipt.
                        JSONObject receipt = null;
                        try {
                            receipt = new JSONObject(callbackData.toString());
                        } catch (JSONException e) {
                            Logger.e(e);
                        }

                        // The purchase log for this payment sequence is removed only after a
                        // successful verification, just before the caller is notified.
                        statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());

                        callback.onCallback(result, receipt);
                    }
                });
            }
        });
    }

    // Shows a mock purchase dialog instead of a store purchase screen
    private void showPurchaseComponent(final String encodedPayload, final LocalPurchasedFinishedListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second on the UI thread before building the dialog. If
                    // interrupted, no dialog is shown and the listener is never called.
                    Thread.sleep(1000);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.com_pridalio_iap_title_dialog_purchase);
                    builder.setMessage(R.string.com_pridalio_iap_notify_purchase_complete);
                    // Not cancelable, so the OK button is the only way out, and pressing it always
                    // continues the flow with the fixed receipt.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.d(TAG + "OK Clicked.");
                            listener.onCallback(encodedPayload, TEST_MARKET_MOCK_RECEIPT);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                catch (InterruptedException e)
                {
                    Logger.e(e);
                }
            }
        });
    }

    /**
     * Calls the listener at once on the caller's thread with the fixed receipt; nothing is
     * consumed.
     */
    private void consumeAsync(final String encodedPayload, final LocalConsumedFinishedListener listener) {
        listener.onCallback(encodedPayload, TEST_MARKET_MOCK_RECEIPT);
    }

    private LocalPurchasedFinishedListener purchaseFinishedListener = new LocalPurchasedFinishedListener() {
        @Override
        public void onCallback(String encodedPayload, String receipt) {
            Logger.d(TAG + "LocalPurchasedFinishedListener.onCallback");

            // Overwrites the shared payment so that payment.toString() carries USD and 0.99 into
            // the later verifyReceipt parameters.
            payment.setCurrency(TEST_CURRENCY);
            payment.setPrice(TEST_PRICE);

            Payload payload = getPayloadByEncodedValue(encodedPayload);

            statusCallback.needsVerificationSignature(payload, receipt, payment.toString());
        }
    };

    private LocalConsumedFinishedListener consumedFinishedListener = new LocalConsumedFinishedListener() {
        @Override
        public void onCallback(String encodedPayload, String receipt) {
            // Reuses the currency and price that were set on payment when the purchase dialog was
            // confirmed.
            Payload payload = getPayloadByEncodedValue(encodedPayload);

            statusCallback.needsVerificationReceipt(payload, receipt, payment.toString());
        }
    };

    interface LocalPurchasedFinishedListener {
        public void onCallback(String encodedPayload, String receipt);
    }

    interface LocalConsumedFinishedListener {
        public void onCallback( String encodedPayload, String receipt);
    }
}
