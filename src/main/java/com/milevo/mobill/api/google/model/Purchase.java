package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play purchase: the purchase data JSON as Play sent it, with its signature. The fields the
 * library reads are parsed out of the JSON once.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        if (jsonPurchaseInfo == null) {
            throw new JSONException("No purchase data");
        }
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.token = json.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    /** The product id. */
    public String getSku() {
        return sku;
    }

    /** The extra data given at launch; empty when there was none. */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The purchase token, which identifies the purchase when consuming it. */
    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase{type=" + itemType + ", json=" + originalJson + "}";
    }
}
