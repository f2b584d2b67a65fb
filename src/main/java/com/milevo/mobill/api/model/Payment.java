/*
 * Carries one payment through the purchase steps. appId is fixed at construction, while the
 * sequence, market ids, currency and price start as null or zero and are filled in by setters as
 * the flow learns them. toString serializes every field to JSON through Gson.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;

/**
 * One payment: the reservation's sequence and market ids, then the market's currency and price.
 * toString is JSON that Gson reads back.
 */
public class Payment {
    private long appId;
    private String paymentSeq;
    private String marketItemId;
    private String marketAppId;
    private String currency;
    /**
     * Stays 0.0f until setPrice runs, so a zero price in the JSON can also mean the price was
     * never set.
     */
    private float price;

    public Payment(long appId) {
        this.appId = appId;
    }

    public long getAppId() {
        return appId;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public void setPaymentSeq(String paymentSeq) {
        this.paymentSeq = paymentSeq;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public String getMarketAppId() {
        return marketAppId;
    }

    public void setMarketAppId(String marketAppId) {
        this.marketAppId = marketAppId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
