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

/**
 * 모빌 결제모듈을 수행하기 위해서 {@link IPurchase} 인터페이스를 통해
 * 결제시나리오 중 일부를 구현하여 공통으로 사용될 function 들을 미리 구현한 추상 클래스.
 */
public abstract class AbstractInAppPurchase implements IPurchase, InAppPurchaseHandler {

    /**
     * Static lock, so it is shared by every instance. It keeps the activity, callback and payment
     * of one request consistent while a reservation reply fills in the payment.
     */
    private static final Object LOCK = new Object();
    public static final String TAG = "[AbstractInAppPurchase] ";
    public static final boolean DEFAULT_DUPLICATED_ITEM_SKIP_STATUS = false;

    protected AbstractInAppRequester requester;
    protected InAppPurchaseStatusCallback statusCallback;

    protected Activity activity;
    protected Payment payment;
    protected INECallback callback;

    public AbstractInAppPurchase(AbstractInAppRequester requester) {
        this.requester = requester;
    }

    @Override
    public void requestPurchase(final Activity mActivity, final INEItem aItem, final INECallback mCallback) {
        Logger.d("[AbstractInAppPurchase] requestPurchase(), item = %s ", aItem);

        // The fields are replaced before the user check. The reservation reply and the delegate
        // then read this request's activity, callback and payment.
        synchronized (LOCK) {
            this.activity = mActivity;
            this.callback = mCallback;

            payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
        }

        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {

            InAppResult aResult = new InAppResult(
                    InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(),
                    InAppExceptionType.AUTHORIZATION_ERROR.getMessage());

            callback.onCallback(aResult, null);

        } else {
            // The reservation request starts on the UI thread of the calling activity.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requester.requestReservation(aItem, new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement callbackData) {
                            // On failure the result and raw data go straight to the caller, and
                            // the helper is never initialized.
                            if (!result.isSuccess()) {
                                mCallback.onCallback(result, callbackData);
                            } else {
                                JsonObject response = (JsonObject) callbackData;
                                // paymentSeq is required here. marketItemId and marketAppId stay
                                // null when the response lacks them.
                                String paymentSeq = response.get("paymentSeq").getAsString();
                                String marketItemId = null;
                                String marketAppId = null;

                                if(response.has("marketItemId")){
                                    marketItemId = response.get("marketItemId").getAsString();
                                }

                                if(response.has("marketAppId")){
                                    marketAppId = response.get("marketAppId").getAsString();

                                }

                                // The payment is completed and the helper initialized under one
                                // lock. A concurrent requestPurchase cannot replace the payment
                                // between these steps.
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
    }

    /**
     * Final, so every market implementation applies the same registration check.
     */
    @Override
    public final void queryIncompletePurchases(final Activity mActivity, final INECallback mCallback) {

        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            InAppResult aResult = new InAppResult(
                    InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(),
                    InAppExceptionType.AUTHORIZATION_ERROR.getMessage());

            mCallback.onCallback(aResult, null);

        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    requester.queryIncompletedPurchases(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement callbackData) {
                            if (!result.isSuccess()) {
                                mCallback.onCallback(result, callbackData);
                            } else {
                                // If the data does not parse as a JSON array, the error is only
                                // logged. The caller still gets the success result, with an empty
                                // array.
                                JSONArray itemContainer = new JSONArray();
                                try {
                                    itemContainer = new JSONArray(callbackData.toString());
                                } catch (JSONException e) {
                                    Logger.e(e);
                                }

                                mCallback.onCallback(result, itemContainer);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The payload is written as JSON and then Base64 encoded. getPayloadByEncodedValue undoes both
     * steps in reverse order.
     */
    protected String getEncodedPayloadString(Payload payload) {

        Gson gson = new GsonBuilder().create();
        return CodecUtils.encodeBase64(gson.toJson(payload));
    }

    protected Payload getPayloadByEncodedValue(String encodedPayload) {

        String payload = CodecUtils.decodeBase64(encodedPayload);

        Gson gson = new GsonBuilder().create();
        return gson.fromJson(payload, Payload.class);
    }

    AbstractInAppRequester getRequester() {
        return requester;
    }
}
