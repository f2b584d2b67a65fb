package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Price information of one product, parsed from a Play details-list entry. */
public class SkuDetails {
    private final String json;
    private final String sku;
    private final String price;
    private final long priceMicros;
    private final String currency;

    public SkuDetails(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("No sku details");
        }
        JSONObject details = new JSONObject(json);
        this.json = json;
        this.sku = details.optString("productId");
        this.price = details.optString("price");
        this.priceMicros = details.optLong("price_amount_micros");
        this.currency = details.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    /** The price formatted for display, currency included. */
    public String getPrice() {
        return price;
    }

    /** The price in millionths of the currency unit. */
    public long getPriceMicros() {
        return priceMicros;
    }

    /** ISO 4217 currency code. */
    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + json + "}";
    }
}
