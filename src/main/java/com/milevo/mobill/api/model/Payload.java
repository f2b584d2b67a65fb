package com.milevo.mobill.api.model;

import com.google.gson.Gson;

/**
 * Ties a market purchase to its payment sequence and user; travels as the developer payload.
 */
public class Payload {
    private String paymentSeq;
    private UserSession userSession;
    private long requestTime;

    public Payload(String paymentSeq, UserSession userSession) {
        this.paymentSeq = paymentSeq;
        this.userSession = userSession;
        this.requestTime = System.currentTimeMillis();
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public long getRequestTime() {
        return requestTime;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
