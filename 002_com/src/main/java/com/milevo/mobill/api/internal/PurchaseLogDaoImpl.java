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
import java.util.List;

/**
 * SQLite access to the purchase log table. Each inherited method gets its database from
 * RepositoryMaster and hands it to RepositoryMaster.close in finally. insert and update use the
 * database the caller passes in and leave closing it to the caller.
 */
class PurchaseLogDaoImpl implements PurchaseLogDao {
// [ static fields ]
    private static final String TAG = "[PurchaseLogDaoImpl]";

    /**
     * These positions follow the column order in RepositoryOpenHelper.createAllTables and are read
     * from "select *" rows, so reordering the table's columns breaks them. Position 6 is
     * markettype, which is never read back.
     */
    private static final int primaryKeyColumnIndex = 0;
    private static final int paymentSeqColumnIndex = 1;
    private static final int receiptColumnIndex = 2;
    private static final int signatureColumnIndex = 3;
    private static final int marketItemIdColumnIndex = 4;
    private static final int userIdentifierColumnIndex = 5;
    private static final int statusColumnIndex = 7;
    private static final int purchaseTimeColumnIndex = 8;

// [ public inherited methods ]
    /*
     * (non-Javadoc)
     * @see com.milevo.mobill.api.internal.PurchaseLogDao#getAll(java.lang.String,
     * com.milevo.mobill.api.model.UserSession)
     */
    @Override
    public List<PurchaseLog> getAll(String marketItemId, UserSession userSession) {
        SQLiteDatabase db = null;
        List<PurchaseLog> purchaseLog = new ArrayList<PurchaseLog>();
        StringBuilder queryPhase = new StringBuilder();
        Cursor cursor = null;

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("select * from ").append(DBScheme.tablename.getType()).append(" ");
            queryPhase.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
            queryPhase.append(" and ");
            queryPhase.append(DBScheme.useridentifier.name()).append(" = ?");

            Logger.d("%sQUERY = %s", TAG, queryPhase.toString());
            // String.valueOf turns a null marketItemId into the text "null", which then matches
            // only rows that store that text.
            cursor = db.rawQuery(queryPhase.toString(),
                    new String[] { String.valueOf(marketItemId), String.valueOf(userSession.getUserId()) });
            Logger.d("%sgetAll(marketItemId, userSession), count = %d", TAG, cursor.getCount());

            // The result is an empty list when no row matches, and null when anything throws,
            // including a row whose status is not a PurchaseStatus name.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // No "order by" is given, so the list follows whatever order SQLite returns the
                // rows in.
                for (int i = 0; i < cursor.getCount(); i++) {
                    PurchaseLog logItem = getPurchaseLogByBundle(cursor);
                    purchaseLog.add(logItem);
                    cursor.moveToNext();
                } // end for
            } // end if

        } // end try
        catch (Exception e) {
            Logger.e(e);
            return null;
        } // end catch
        finally {
            cursor.close();
            RepositoryMaster.close(db);
        } // end finally

        return purchaseLog;
    } // end getAll()

    /*
     * (non-Javadoc)
     * @see com.milevo.mobill.api.internal.PurchaseLogDao#insertOrUpdate(com.milevo.mobill.api.model.PurchaseLog)
     */
    @Override
    public long insertOrUpdate(PurchaseLog purchaseLog) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append(" select count(primarykey) from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?");

            Logger.d("%sinsertOrUpdate ; QUERY = %s", TAG, queryPhase.toString());
            // Existence is decided by paymentseq: a payment with no stored row is inserted,
            // otherwise it is updated.
            cursor = db.rawQuery(queryPhase.toString(), new String[] { String.valueOf(purchaseLog.getPaymentSeq()) });
            cursor.moveToFirst();
            int totalElements = cursor.getInt(0);

            // Returns the new row id from insert, or the number of rows update changed. 0 comes
            // back both on an exception and when update matches no row.
            if (totalElements == 0) {
                return insert(db, purchaseLog);
            } // end if
            else {
                return update(db, purchaseLog);
            } // end else
        } // end try
        catch (Exception e) {
            Logger.e(e);
            return 0;
        } // end catch
        finally {
            cursor.close();
            RepositoryMaster.close(db);
        } // end finally
    } // end insertOrUpdate()

    /*
     * (non-Javadoc)
     * @see com.milevo.mobill.api.internal.PurchaseLogDao#insertOrUpdate(java.util.List)
     */
    @Override
    public void insertOrUpdate(List<PurchaseLog> purchaseLogs) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append(" select * from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.primarykey.name()).append(" = ");

            // Each entry is looked up by primary key, so there is one stored row per key. Entries
            // are written one at a time with no transaction, so an exception ends the loop and the
            // rows written before it stay.
            for (PurchaseLog componentLog : purchaseLogs) {
                Logger.d("%sinsertOrUpdate ; QUERY = %s", TAG, queryPhase.toString());
                // The key is appended to the SQL text rather than bound as a parameter.
                cursor = db.rawQuery(queryPhase.toString() + componentLog.getPrimaryKey(), null);

                if (cursor.getCount() > 0) {
                    update(db, componentLog);
                } // end if
                else {
                    insert(db, componentLog);
                } // end else
            } // end for
        } // end try
        catch (Exception e) {
            Logger.e(e);
        } // end catch
        finally {
            if (cursor != null) {
                cursor.close();
            } // end if
            RepositoryMaster.close(db);
        } // end finally
    } // end insertOrUpdate()

    /*
     * (non-Javadoc)
     * @see com.milevo.mobill.api.internal.PurchaseLogDao#delete(java.lang.String)
     */
    @Override
    public void delete(String paymentSeq) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("delete from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?;");

            Logger.d("%sdelete(paymentSeq) ; QUERY = %s", TAG, queryPhase.toString());
            // paymentseq is bound as a parameter. When no row matches, nothing is deleted and no
            // error is raised.
            db.execSQL(queryPhase.toString(), new Object[] { String.valueOf(paymentSeq) });
        } // end try
        catch (Exception e) {
            Logger.e(e);
        } // end catch
        finally {
            RepositoryMaster.close(db);
        } // end finally
    } // end delete()

    /*
     * (non-Javadoc)
     * @see com.milevo.mobill.api.internal.PurchaseLogDao#update(java.lang.String,
     * com.milevo.mobill.api.model.PurchaseStatus)
     */
    @Override
    public void update(String paymentSeq, PurchaseStatus status) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("update ").append(DBScheme.tablename.getType());
            // The enum name is placed inline. The column names here are written out literally, so
            // they must match DBScheme.status and DBScheme.paymentseq.
            queryPhase.append(" set status = '").append(status.name()).append("'");
            queryPhase.append(" where paymentseq = ?;");

            Logger.d("%sQUERY = %s", TAG, queryPhase.toString());
            db.execSQL(queryPhase.toString(), new Object[] { String.valueOf(paymentSeq) });
        } // end try
        catch (Exception e) {
            Logger.e(e);
        } // end catch
        finally {
            RepositoryMaster.close(db);
        } // end finally
    } // end update()

    /*
     * (non-Javadoc)
     * @see com.milevo.mobill.api.internal.PurchaseLogDao#hasElement(java.lang.String,
     * com.milevo.mobill.api.model.UserSession)
     */
    @Override
    public boolean hasElement(String marketItemId, UserSession userSession) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();
        Cursor cursor = null;

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("select count(primarykey) from ").append(DBScheme.tablename.getType()).append(" ");
            queryPhase.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
            queryPhase.append(" and ");
            queryPhase.append(DBScheme.useridentifier.name()).append(" = ?");

            Logger.d("%sQUERY = %s", TAG, queryPhase.toString());
            cursor = db.rawQuery(queryPhase.toString(),
                    new String[] { String.valueOf(marketItemId), String.valueOf(userSession.getUserId()) });
            cursor.moveToFirst();
            int totalElements = cursor.getInt(0);
            Logger.d("%shasElement, count = %d", TAG, totalElements);
            // This returns false both when no row matches and, through the final return, when
            // anything throws.
            return (totalElements > 0) ? true : false;
        } // end try
        catch (Exception e) {
            Logger.e(e);
        } // end catch
        finally {
            cursor.close();
            RepositoryMaster.close(db);
        } // end finally

        return false;
    } // end hasElement()

// [ public methods ]
    public long insert(SQLiteDatabase db, PurchaseLog purchaseLog) {
        ContentValues inputValues = new ContentValues();

        inputValues.put(DBScheme.primarykey.name(), purchaseLog.getPrimaryKey());
        inputValues.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
        inputValues.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
        inputValues.put(DBScheme.signature.name(), purchaseLog.getSignature());
        inputValues.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
        inputValues.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
        inputValues.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
        inputValues.put(DBScheme.status.name(), purchaseLog.getStatus().name());
        inputValues.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

        Logger.d("[PurchaseLogDaoImpl]QUERY = insert into " + DBScheme.tablename.getType() + "values (" +
                inputValues.get(DBScheme.primarykey.name()) + ", " + inputValues.get(DBScheme.paymentseq.name()) + ", "
                + inputValues.get(DBScheme.receipt.name()) + ", " + inputValues.get(DBScheme.signature.name()) + ", "
                + inputValues.get(DBScheme.marketitemid.name()) + ", " + inputValues.get(DBScheme.useridentifier.name())
                + ", " + inputValues.get(DBScheme.markettype.name()) + ", " + inputValues.get(DBScheme.status.name())
                + ", " + inputValues.get(DBScheme.purchasetime.name()) + ");");
        // insertOrThrow throws on failure, for example a duplicate primary key, instead of
        // returning -1. The public callers catch it. On success it returns the new row id.
        return db.insertOrThrow(DBScheme.tablename.getType(), null, inputValues);
    } // end insert()

    public int update(SQLiteDatabase db, PurchaseLog purchaseLog) {
        StringBuilder whereClause = new StringBuilder();
        ContentValues inputValues = new ContentValues();

        // Rows are matched by primarykey alone. primarykey is not among the new values, so an
        // update never changes it.
        whereClause.append(DBScheme.primarykey.name()).append(" = '").append(purchaseLog.getPrimaryKey()).append("'");
        inputValues.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
        inputValues.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
        inputValues.put(DBScheme.signature.name(), purchaseLog.getSignature());
        inputValues.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
        inputValues.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
        inputValues.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
        inputValues.put(DBScheme.status.name(), purchaseLog.getStatus().name());
        inputValues.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

        Logger.d("[PurchaseLogDaoImpl]QUERY = update " + DBScheme.tablename.getType() + "set (" +
                inputValues.get(DBScheme.primarykey.name()) + ", " + inputValues.get(DBScheme.paymentseq.name()) + ", "
                + inputValues.get(DBScheme.receipt.name()) + ", " + inputValues.get(DBScheme.signature.name()) + ", "
                + inputValues.get(DBScheme.marketitemid.name()) + ", " + inputValues.get(DBScheme.useridentifier.name())
                + ", " + inputValues.get(DBScheme.markettype.name()) + ", " + inputValues.get(DBScheme.status.name())
                + ", " + inputValues.get(DBScheme.purchasetime.name()) + ");");
        return db.update(DBScheme.tablename.getType(), inputValues, whereClause.toString(), null);
    } // end update()

// [ private methods ]
    private PurchaseLog getPurchaseLogByBundle(Cursor cursor) {
        Long primaryKey = cursor.getLong(primaryKeyColumnIndex);
        String paymentSeq = cursor.getString(paymentSeqColumnIndex);
        String receipt = cursor.getString(receiptColumnIndex);
        String signature = cursor.getString(signatureColumnIndex);
        String marketItemId = cursor.getString(marketItemIdColumnIndex);
        String userIdentifier = cursor.getString(userIdentifierColumnIndex);
        String status = cursor.getString(statusColumnIndex);
        Long purchaseTime = cursor.getLong(purchaseTimeColumnIndex);

        // PurchaseStatus.valueOf throws if the stored text is not a constant name. markettype is
        // not restored, and the session carries only the user identifier.
        return new PurchaseLog(primaryKey, paymentSeq, receipt, signature, marketItemId, new UserSession(
                null, userIdentifier), PurchaseStatus.valueOf(status), purchaseTime);
    } // end getPurchaseLogByBundle()
}
