/*
 * Stores purchase logs in a single SQLite table through raw queries and ContentValues, and reads
 * rows back into PurchaseLog objects by fixed column positions. Each public method fetches the
 * database from RepositoryMaster, runs its statement, then closes any cursor and the database in a
 * finally block, so every call opens and closes its own connection. Failures are caught and logged
 * rather than thrown: reads return null or false, the single upsert returns 0, and the void writes
 * just stop. insert and update take an already open database and leave closing it to their caller.
 */
package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PurchaseLogDaoImpl implements PurchaseLogDao {
    private static final String TAG = "[PurchaseLogDaoImpl]";
    /**
     * Positions follow the column order of the create statement in RepositoryOpenHelper, which is
     * the order select * returns; reordering either side shifts every read in
     * getPurchaseLogByCursor.
     */
    private static final int primaryKeyColumnIndex = 0;
    private static final int paymentSeqColumnIndex = 1;
    private static final int receiptColumnIndex = 2;
    private static final int signatureColumnIndex = 3;
    private static final int marketItemIdColumnIndex = 4;
    private static final int userIdentifierColumnIndex = 5;
    /**
     * Index 6 is markettype, which getPurchaseLogByCursor does not read.
     */
    private static final int statusColumnIndex = 7;
    private static final int purchaseTimeColumnIndex = 8;

    /**
     * Matches rows on both market item id and the session's user id, bound as parameters;
     * String.valueOf turns a null market item id into the text "null" instead of SQL NULL. Returns
     * an empty list when nothing matches, and null when anything throws, including a null session,
     * a database not yet opened through RepositoryMaster.open, or a stored status that
     * PurchaseStatus.valueOf rejects, so one bad row discards the whole result.
     */
    @Override
    public List<PurchaseLog> getAll(String marketItemId, UserSession userSession) {
        SQLiteDatabase db = null;
        List<PurchaseLog> logList = new ArrayList<PurchaseLog>();
        PurchaseLog logItem = null;
        StringBuilder queryPhase = new StringBuilder();
        Cursor cursor = null;

        try {
            db = RepositoryMaster.getDatabase();

            queryPhase.append("select * from ").append(DBScheme.tablename.getType()).append(" ");
            queryPhase.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
            queryPhase.append(" and ");
            queryPhase.append(DBScheme.useridentifier.name()).append(" = ?");
            Logger.d(TAG + "QUERY = %s", queryPhase.toString());

            cursor = db.rawQuery(queryPhase.toString(),
                    new String[]{String.valueOf(marketItemId), String.valueOf(userSession.getUserId())});
            Logger.d(TAG + "getAll(marketItemId, userSession), count = %d", cursor.getCount());

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // The loop is bounded by the row count rather than by moveToNext's result; with 3
                // rows it reads positions 0, 1 and 2, and the last moveToNext moves past the end.
                for (int i = 0; i < cursor.getCount(); i++) {
                    logItem = getPurchaseLogByCursor(cursor);
                    logList.add(logItem);

                    cursor.moveToNext();
                }
            }
            return logList;

        } catch (Exception e) {
            Logger.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closes the connection obtained above; the next getDatabase call gets a reopened one
            // from the helper.
            RepositoryMaster.close(db);
        }
    }

	/**
	 * Looks up by payment sequence. When none is found it inserts and returns the new row id;
	 * otherwise it updates the rows with that payment sequence and returns the rows changed. Any
	 * exception returns 0.
	 */
	@Override
    public long insertOrUpdate(PurchaseLog purchaseLog) {
        SQLiteDatabase db = null;
        long result = -1;
        Cursor cursor = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();

            queryPhase.append(" select count(primarykey) from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?");
            Logger.d(TAG + "insertOrUpdate ; QUERY = %s", queryPhase.toString());

            // A count query always yields exactly one row, so moveToFirst lands on it and
            // getInt(0) reads the count, 0 when no row has this payment sequence.
            cursor = db.rawQuery(queryPhase.toString(), new String[]{String.valueOf(purchaseLog.getPaymentSeq())});
            cursor.moveToFirst();

            int totalElements = cursor.getInt(0);
            if (totalElements == 0) {
                // insertOrThrow throws on a constraint failure such as a duplicate primary key,
                // which the catch turns into a return of 0.
                result = insert(db, purchaseLog);
            } else {
                // With two stored rows sharing payment sequence P, the count is 2 and both rows
                // are overwritten with this log's values, so result is 2.
                result = update(db, purchaseLog, DBScheme.paymentseq, purchaseLog.getPaymentSeq());
            }
        } catch (Exception e) {
            Logger.e(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(db);
        }

        return result;
    }

	/**
	 * Unlike the single-log version, this matches each log by primary key, inserting when no row
	 * has it and updating that row otherwise; the results of insert and update are discarded.
	 * Items are written one by one without a transaction, so an exception on one is logged, ends
	 * the loop and leaves earlier items written. An empty list opens and closes the database
	 * without a query.
	 */
	@Override
    public void insertOrUpdate(List<PurchaseLog> purchaseLogs) {
        SQLiteDatabase db = null;
        PurchaseLog componentLog;
        Cursor cursor = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();

            queryPhase.append(" select * from ").append(DBScheme.tablename.getType());
            // The query ends at "= " and each item's primary key is appended as literal text
            // inside the loop, so the prefix is built once and reused.
            queryPhase.append(" where ").append(DBScheme.primarykey.name()).append(" = ");

            for (Iterator<PurchaseLog> logs = purchaseLogs.iterator(); logs.hasNext();) {
                componentLog = logs.next();
                Logger.d(TAG + "insertOrUpdate ; QUERY = %s", queryPhase.toString());

                // Closes the previous item's cursor before running the next query, so only the
                // last cursor is left for the finally block.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.rawQuery(queryPhase.toString()+componentLog.getPrimaryKey(), null);
                if (cursor.getCount() > 0) {
                    update(db, componentLog, DBScheme.primarykey, componentLog.getPrimaryKey());
                } else {
                    insert(db, componentLog);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(db);
        }
    }

	/**
	 * Removes every row whose payment sequence equals the bound value; no match is a no-op, and
	 * errors are only logged, so the caller cannot tell either case from success.
	 */
	@Override
    public void delete(String paymentSeq) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();

            queryPhase.append("delete from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?;");

            Logger.d(TAG + "delete(paymentSeq) ; QUERY = %s", queryPhase.toString());
            db.execSQL(queryPhase.toString(), new Object[]{String.valueOf(paymentSeq)});

        } catch (Exception e) {
            Logger.e(e);
        } finally {
            RepositoryMaster.close(db);
        }
    }

	/**
	 * Sets the status of every row with this payment sequence. The status enum name is written
	 * into the SQL text while the payment sequence is bound; a null status throws inside the try
	 * and is only logged. The literal column names status and paymentseq have to stay equal to the
	 * DBScheme constant names used elsewhere.
	 */
	@Override
    public void update(String paymentSeq, PurchaseStatus status) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();

            queryPhase.append("update ").append(DBScheme.tablename.getType());
            queryPhase.append(" set status = '").append(status.name()).append("'");
            queryPhase.append(" where paymentseq = ?;");

            Logger.d(TAG + "QUERY = %s", queryPhase.toString());

            db.execSQL(queryPhase.toString(), new Object[]{String.valueOf(paymentSeq)});
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            RepositoryMaster.close(db);
        }
    }

	/**
	 * Counts rows with the same market item and user filter as getAll; true when at least one
	 * matches, false on none and on any exception, such as a null session or a database not yet
	 * opened.
	 */
	@Override
    public boolean hasElement(String marketItemId, UserSession userSession) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();
        int totalElements;
        Cursor cursor = null;

        try {
            db = RepositoryMaster.getDatabase();

            queryPhase.append("select count(primarykey) from ").append(DBScheme.tablename.getType()).append(" ");
            queryPhase.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
            queryPhase.append(" and ");
            queryPhase.append(DBScheme.useridentifier.name()).append(" = ?");
            Logger.d(TAG + "QUERY = %s", queryPhase.toString());

            cursor = db.rawQuery(queryPhase.toString(),
                    new String[]{String.valueOf(marketItemId), String.valueOf(userSession.getUserId())});

            cursor.moveToFirst();

            totalElements = cursor.getInt(0);
            Logger.d(TAG + "hasElement, count = %d", totalElements);
        } catch (Exception e) {
            Logger.e(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(db);
        }
        // Reached only when the try completed, the one path that assigns totalElements.
        return totalElements > 0;
    }

    /**
     * Writes all nine columns, the primary key included, and returns the new row id. A null user
     * session, market or status on the log throws before anything is written; the caller supplies
     * and closes db.
     */
    public long insert(SQLiteDatabase db, PurchaseLog t) {
        ContentValues inputValues = new ContentValues();
        inputValues.put(DBScheme.primarykey.name(), t.getPrimaryKey());
        inputValues.put(DBScheme.paymentseq.name(), t.getPaymentSeq());
        inputValues.put(DBScheme.receipt.name(), t.getReceipt());
        inputValues.put(DBScheme.signature.name(), t.getSignature());
        inputValues.put(DBScheme.marketitemid.name(), t.getMarketItemId());
        inputValues.put(DBScheme.useridentifier.name(), t.getUserSession().getUserId());
        inputValues.put(DBScheme.markettype.name(), t.getMarket().name());
        inputValues.put(DBScheme.status.name(), t.getStatus().name());
        inputValues.put(DBScheme.purchasetime.name(), t.getPurchaseTime());

        Logger.d(TAG + "QUERY = insert into "
                + DBScheme.tablename.getType() + "values ("
                + inputValues.get(DBScheme.primarykey.name()) + ", "
                + inputValues.get(DBScheme.paymentseq.name()) + ", "
                + inputValues.get(DBScheme.receipt.name()) + ", "
                + inputValues.get(DBScheme.signature.name()) + ", "
                + inputValues.get(DBScheme.marketitemid.name()) + ", "
                + inputValues.get(DBScheme.useridentifier.name()) + ", "
                + inputValues.get(DBScheme.markettype.name()) + ", "
                + inputValues.get(DBScheme.status.name()) + ", "
                + inputValues.get(DBScheme.purchasetime.name()) + ");");
        return db.insertOrThrow(DBScheme.tablename.getType(), null, inputValues);
    }

    /**
     * Matches on the given key column and rewrites every column but the primary key, which is not
     * changed. Returns the count of rows updated, 0 when the key is absent.
     */
    public int update(SQLiteDatabase db, PurchaseLog t, DBScheme keyColumn, Object key) {
        StringBuilder whereClause = new StringBuilder();
        ContentValues inputValues = new ContentValues();

        // Only the key column name goes into the clause; its value is bound at the update call
        // through String.valueOf, so a Long key of 5 is passed as "5".
        whereClause.append(keyColumn.name()).append(" = ?");
        inputValues.put(DBScheme.paymentseq.name(), t.getPaymentSeq());
        inputValues.put(DBScheme.receipt.name(), t.getReceipt());
        inputValues.put(DBScheme.signature.name(), t.getSignature());
        inputValues.put(DBScheme.marketitemid.name(), t.getMarketItemId());
        inputValues.put(DBScheme.useridentifier.name(), t.getUserSession().getUserId());
        inputValues.put(DBScheme.markettype.name(), t.getMarket().name());
        inputValues.put(DBScheme.status.name(), t.getStatus().name());
        inputValues.put(DBScheme.purchasetime.name(), t.getPurchaseTime());

        // The primary key is not put into inputValues, so this log line prints null in its place.
        Logger.d(TAG +"QUERY = update "
                + DBScheme.tablename.getType() + "set ("
                + inputValues.get(DBScheme.primarykey.name()) + ", "
                + inputValues.get(DBScheme.paymentseq.name()) + ", "
                + inputValues.get(DBScheme.receipt.name()) + ", "
                + inputValues.get(DBScheme.signature.name()) + ", "
                + inputValues.get(DBScheme.marketitemid.name()) + ", "
                + inputValues.get(DBScheme.useridentifier.name()) + ", "
                + inputValues.get(DBScheme.markettype.name()) + ", "
                + inputValues.get(DBScheme.status.name()) + ", "
                + inputValues.get(DBScheme.purchasetime.name()) + ");");

        return db.update(DBScheme.tablename.getType(), inputValues,  whereClause.toString(), new String[]{String.valueOf(key)});
    }

    /**
     * Reads the row at the cursor's current position without moving it. The session is rebuilt
     * from the stored user id with null as its first argument, and a status text unknown to
     * PurchaseStatus makes valueOf throw.
     */
    private PurchaseLog getPurchaseLogByCursor(Cursor cursor) {
        Long primaryKey = cursor.getLong(primaryKeyColumnIndex);
        String paymentSeq = cursor.getString(paymentSeqColumnIndex);
        String receipt = cursor.getString(receiptColumnIndex);
        String signature = cursor.getString(signatureColumnIndex);
        String marketItemId = cursor.getString(marketItemIdColumnIndex);
        String userIdentifier = cursor.getString(userIdentifierColumnIndex);
        String status = cursor.getString(statusColumnIndex);
        Long purchaseTime = cursor.getLong(purchaseTimeColumnIndex);

        return new PurchaseLog(primaryKey, paymentSeq, receipt, signature, marketItemId, new UserSession(null, userIdentifier),
                PurchaseStatus.valueOf(status), purchaseTime);
    }
}
