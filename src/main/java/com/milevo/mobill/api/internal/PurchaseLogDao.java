/*
 * Declares the purchase-log data access contract on top of BaseDao: a presence check and a list
 * lookup by market item and user, plus a status update and a delete keyed by payment sequence.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

interface PurchaseLogDao extends BaseDao<PurchaseLog> {
    String TABLE = "purchaseLog";

	boolean hasElement(String marketItemId, UserSession userSession);

	List<PurchaseLog> getAll(String marketItemId, UserSession userSession);

	void update(String paymentSeq, PurchaseStatus status);

	void delete(String paymentSeq);
}
