package com.milevo.mobill.api.internal;

/**
 * Hands out the purchase log helper with its SQLite DAO set.
 */
public final class PurchaseLogDaoHelperFactory {
    private PurchaseLogDaoHelperFactory() {
    }

    public static PurchaseLogDaoHelper createInstance() {
        PurchaseLogDaoHelper helper = PurchaseLogDaoHelper.getInstance();
        helper.setPurchaseLogDao(new PurchaseLogDaoImpl());
        return helper;
    }
}
