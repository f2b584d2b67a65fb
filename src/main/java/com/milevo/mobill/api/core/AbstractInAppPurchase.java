/*
 * Starts a purchase and lists incomplete purchases for a signed-in user. A purchase first checks
 * registration, then asks the requester on the UI thread to reserve a payment. The returned
 * payment sequence and optional market ids are stored in the current Payment before
 * initializeInappHelper is called. The activity, callback and payment fields are shared with
 * subclasses and written under one static lock. Payloads are turned into Base64 strings of their
 * Gson JSON and back again.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractInAppPurchase implements IPurchase, InAppPurchaseHandler {
    public static final String TAG = "[AbstractInAppPurchase] ";
    /**
     * Static, so one lock is shared by every instance and subclass; all writes to activity,
     * callback and payment go through it.
     */
    private static final Object LOCK = new Object();
    public static final boolean DEFAULT_DUPLICATED_ITEM_SKIP_STATUS = false;

    protected Activity activity;
    protected INECallback callback;
    protected Payment payment;
    protected InAppPurchaseStatusCallback statusCallback;

    protected AbstractInAppRequester requester;

    public AbstractInAppPurchase(AbstractInAppRequester requester) {
        this.requester = requester;
    }

    @Override
    public void requestPurchase(final Activity hostActivity, final INEItem item, final INECallback hostCallback) {
        Logger.d(TAG + "requestPurchase(), item = %s ", item);

        // Each call replaces the activity, callback and Payment held by this instance. The
        // reservation callback therefore fills in whichever Payment is current when it runs.
        synchronized (LOCK) {
            this.activity = hostActivity;
            this.callback = hostCallback;
            // The Payment is created before the registration check, so it is replaced even when
            // the call ends with an authorization error.
            payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
        }

        /** UserId is not valid **/
        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            // Unregistered users get AUTHORIZATION_ERROR at once through the stored callback,
            // which here is hostCallback, and no reservation request is made.
            INEResult result = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            callback.onCallback(result, null);
            return;
        }

        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.requestReservation(item, new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement callbackData) {
                        /** occurred an error to issue reserve **/
                        if (!result.isSuccess()) {
                            // On failure the requester's result and raw data go straight to the
                            // host, and the purchase flow ends here.
                            hostCallback.onCallback(result, callbackData);
                        /** completed reserve and continue next process **/
                        } else {
                            // Success data is cast to a JSON object and paymentSeq is required.
                            // marketItemId and marketAppId are optional and stay null when the
                            // response lacks them.
                            JsonObject response = (JsonObject) callbackData;
                            String paymentSeq = response.get(AbstractInAppRequester.PAYMENT_SEQ_KEY).getAsString();

                            String marketItemId = null;
                            String marketAppId = null;
                            if (response.has(AbstractInAppRequester.MARKET_ITEM_KEY)) {
                                marketItemId = response.get(AbstractInAppRequester.MARKET_ITEM_KEY).getAsString();
                            }

                            if (response.has(AbstractInAppRequester.MARKET_APP_KEY)) {
                                marketAppId = response.get(AbstractInAppRequester.MARKET_APP_KEY).getAsString();
                            }

                            // The three payment fields are set and initializeInappHelper is called
                            // under LOCK, so the helper sees all three values together.
                            synchronized (LOCK) {
                                payment.setPaymentSeq(paymentSeq);
                                payment.setMarketItemId(marketItemId);
                                payment.setMarketAppId(marketAppId);
                                initializeInappHelper();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void queryIncompletePurchases(final Activity hostActivity, final INECallback hostCallback) {
        /** UserId is not valid **/
        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            INEResult result = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            hostCallback.onCallback(result, null);
            return;
        }

        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.queryIncompletedPurchases(new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement callbackData) {
                        if (!result.isSuccess()) {
                            hostCallback.onCallback(result, callbackData);
                        } else {
                            // Starts as an empty array, so a body that does not parse as a JSON
                            // array is logged and still reported as a success with zero items.
                            JSONArray itemContainer = new JSONArray();
                            try {
                                itemContainer = new JSONArray(callbackData.toString());
                            } catch (JSONException e) {
                                Logger.e(e);
                            }

                            hostCallback.onCallback(result, itemContainer);
                        }
                    }
                });
            }
        });
    }

    /**
     * Payload to Gson JSON to Base64; getPayloadByEncodedValue undoes these steps in reverse
     * order, so both must change together.
     */
    protected String getEncodedPayloadString(Payload payload) {
        Gson gson = new GsonBuilder().create();
        return CodecUtils.encodeBase64(gson.toJson(payload));
    }

    protected Payload getPayloadByEncodedValue(String object) {
        String decodedValue = CodecUtils.decodeBase64(object);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(decodedValue, Payload.class);
    }

    AbstractInAppRequester getRequester() {
        return requester;
    }
}
