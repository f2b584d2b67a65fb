/*
 * Represents one purchase in the local log, built either from the purchase flow or from a row read
 * back from the database. The first constructor delegates to the second with a null primary key
 * and then takes the market from the configuration manager. The second constructor leaves the
 * market null. isPurchased and isConsumed compare status against the two PurchaseStatus values.
 */
package com.milevo.mobill.api.model;

import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppMarket;

/**
 * A purchase kept in the local log until the server has verified it. A new log takes the
 * configured market; a log read back from the database has none.
 */
public class PurchaseLog {
    /**
     * Boxed so that null can mean the row has not been stored yet; the new-purchase constructor
     * always passes null.
     */
    private Long primaryKey;
    private String paymentSeq;
    private String receipt;
    private String signature;
    private String marketItemId;
    private UserSession userSession;
    /**
     * Set only by the first constructor, so logs built from stored rows report null here.
     */
    private InAppMarket market;
    private PurchaseStatus status;
    private Long purchaseTime;

    public PurchaseLog(String paymentSeq, String marketItemId, UserSession userSession, String receipt,
                       String signature, PurchaseStatus status, long purchaseTime) {
        // A Java constructor must delegate first, so market is assigned after the other fields.
        // The two constructors order their arguments differently: here receipt and signature move
        // ahead of marketItemId.
        this(null, paymentSeq, receipt, signature, marketItemId, userSession, status, purchaseTime);
        this.market = InAppConfigurationManager.getInstance().getMarket();
    }

    public PurchaseLog(Long primaryKey, String paymentSeq, String receipt, String signature, String marketItemId,
                       UserSession userSession, PurchaseStatus status, Long purchaseTime) {
        this.primaryKey = primaryKey;
        this.paymentSeq = paymentSeq;
        this.receipt = receipt;
        this.signature = signature;
        this.marketItemId = marketItemId;
        this.userSession = userSession;
        this.status = status;
        this.purchaseTime = purchaseTime;
    }

    public Long getPrimaryKey() {
        return primaryKey;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public InAppMarket getMarket() {
        return market;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isPurchased() {
        return status == PurchaseStatus.PURCHASED;
    }

    public boolean isConsumed() {
        return status == PurchaseStatus.CONSUMED;
    }

    @Override
    public String toString() {
        // Receipt and signature are left out of this text.
        return "PurchaseLog{primaryKey=" + primaryKey + ", paymentSeq=" + paymentSeq + ", marketItemId=" + marketItemId
                + ", userSession=" + userSession + ", market=" + market + ", status=" + status + ", purchaseTime=" + purchaseTime + "}";
    }
}
