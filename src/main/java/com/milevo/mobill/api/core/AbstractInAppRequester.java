/*
 * Builds JSON POST bodies for a payment reservation and for the incomplete-purchase list, sends
 * them with JSONRequestRunner, and passes results to the caller's callback through
 * InAppResponseListener. Verification is left to subclasses. Endpoint URLs are built once, when
 * the class is initialized, from the configured API host and market id. User fields come from the
 * configuration manager's current session.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInAppRequester {
    public static final int DEFAULT_SUCCESS_CODE = 0;
    public static final int DEFAULT_FAILED_CODE = -1;

    public static final String RESPONSE_CODE_KEY = "code";
    public static final String RESPONSE_RESULT_KEY = "result";
    public static final String RESPONSE_MESSAGE = "message";

    public static final String APP_SEQ_KEY = "appSeq";
    public static final String ITEM_SEQ_KEY = "itemSeq";
    public static final String CURRENCY_KEY = "currency";
    public static final String PRICE_KEY = "price";
    public static final String PAYMENT_SEQ_KEY = "paymentSeq";
    public static final String MARKET_ITEM_KEY = "marketItemId";
    public static final String RECEIPT_KEY = "receipt";
    public static final String SIGNATURE_KEY = "signature";
    public static final String USER_KEY = "userKey";
    public static final String USER_CHANNEL_KEY = "userChannel";
    public static final String BILLING_ID_KEY = "billingUserId";
    public static final String LOCATION_KEY = "location";
    public static final String VERIFY_TYPE_KEY = "verifyType";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String MARKET_APP_KEY = "marketAppId";

    /**
     * Evaluated once at class initialization, so later changes to the host or market are not seen.
     * RESERVE's "/reserve/%s" with market id M becomes host + "/reserve/M"; the list and consume
     * paths are appended unchanged.
     */
    public static final String RESERVE_API = InAppConfiguration.getAPIHost() + String.format(InAppApi.RESERVE.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    public static final String VERIFY_API = InAppConfiguration.getAPIHost() + String.format(InAppApi.VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    public static final String QUERY_PURCHASES_API = InAppConfiguration.getAPIHost() + InAppApi.QUERY_PURCHASES.getUri();
    public static final String CONSUME_API = InAppConfiguration.getAPIHost() + InAppApi.CONSUME.getUri();

    public abstract void requestVerification(JSONObject params, InAppCallback<JsonElement> callback);

    public enum VerifyType {
        PURCHASE,
        CONSUME
    }

    /**
     * The body holds app seq, item id, currency, price, user channel, user id and locale.
     */
    public final void requestReservation(INEItem item, InAppCallback<JsonElement> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            params.put(ITEM_SEQ_KEY, item.getItemId());
            params.put(CURRENCY_KEY, item.getCurrency());
            params.put(PRICE_KEY, item.getPrice());
            params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            // billingUserId carries the same value as userKey.
            params.put(BILLING_ID_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            params.put(LOCATION_KEY, InAppConfigurationManager.getInstance().getLocale());
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it reaches the caller of this method, the
            // UI-thread Runnable in the purchase flow, instead of the callback.
            throw new InAppRuntimeException(e);
        }

        RequestRunner<JSONObject> runner = new JSONRequestRunner(
                new AbstractRequest.Builder(RESERVE_API)
                        .method(HttpMethod.POST)
                        .enableJsonBody(true)
                        .params(params)
        );
        runner.call(new InAppResponseListener(callback));
    }

    /**
     * Same as a reservation but with only app seq, user channel and user key.
     */
    public final void queryIncompletedPurchases(InAppCallback<JsonElement> callback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        RequestRunner<JSONObject> runner = new JSONRequestRunner(
                new AbstractRequest.Builder(QUERY_PURCHASES_API)
                        .method(HttpMethod.POST)
                        .enableJsonBody(true)
                        .params(params));
        runner.call(new InAppResponseListener(callback));
    }
}
