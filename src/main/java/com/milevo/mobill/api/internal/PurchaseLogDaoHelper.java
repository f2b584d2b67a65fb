/*
 * Exposes the purchase-log DAO through a process-wide singleton whose public methods each forward
 * unchanged to the DAO injected with setPurchaseLogDao. The DAO must be set before any other call,
 * since no method checks it for null.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

public class PurchaseLogDaoHelper {
    private PurchaseLogDao purchaseLogDao;

    /**
     * The holder idiom defers creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static final class PurchaseLogDaoHelperHolder {
        public static final PurchaseLogDaoHelper instance = new PurchaseLogDaoHelper();
    }

    public static PurchaseLogDaoHelper getInstance() {
        return PurchaseLogDaoHelperHolder.instance;
    }

    void setPurchaseLogDao(PurchaseLogDao purchaseLogDao) {
        this.purchaseLogDao = purchaseLogDao;
    }

    public boolean hasElements(String marketItemId, UserSession userSession) {
        return purchaseLogDao.hasElement(marketItemId, userSession);
    }

    public List<PurchaseLog> getAll(String marketItemId, UserSession userSession) {
        return purchaseLogDao.getAll(marketItemId, userSession);
    }

    public long insertOrUpdate(PurchaseLog purchaseLog) {
        return purchaseLogDao.insertOrUpdate(purchaseLog);
    }

    public void insertOrUpdate(List<PurchaseLog> purchaseLog) {
        purchaseLogDao.insertOrUpdate(purchaseLog);
    }

    public void update(String paymentSeq, PurchaseStatus status) {
        purchaseLogDao.update(paymentSeq, status);
    }

    public void delete(String paymentSeq) {
        purchaseLogDao.delete(paymentSeq);
    }
}
