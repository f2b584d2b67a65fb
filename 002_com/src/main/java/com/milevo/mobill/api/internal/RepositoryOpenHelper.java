package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.util.Logger;

/**
 * 구매 로그 테이블의 생성 및 업그레이드를 담당
 */
class RepositoryOpenHelper extends SQLiteOpenHelper {
// [ static fields ]
    private static final String TAG = "[RepositoryOpenHelper]";

// [ constructor ]
    RepositoryOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper opens the database lazily. onCreate and onUpgrade run on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, name, factory, version);
        Logger.d("%sconstructor() : database name = %s, version = %d", TAG, name, version);
    } // end constructor

// [ public inherited methods ]
    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database has no schema version yet.
        Logger.d("%sonCreate() : database version = %d", TAG, db.getVersion());
        createAllTables(db);
    } // end onCreate()

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("%sonUpgrade() : database version = %d -> %d", TAG, oldVersion, newVersion);
        // dropAllTables already recreates the table. The onCreate call repeats that, which changes
        // nothing because of "if not exists".
        dropAllTables(db);
        onCreate(db);
    } // end onUpgrade()

// [ private methods ]
    private synchronized boolean createAllTables(SQLiteDatabase db) {
        StringBuilder queryPhase = new StringBuilder();
        // The column order here fixes the positions PurchaseLogDaoImpl reads from "select *" rows.
        queryPhase.append("create table if not exists ").append(DBScheme.tablename.getType());
        queryPhase.append(" ( ");
        queryPhase.append(DBScheme.primarykey.name()).append(" ").append(DBScheme.primarykey.getType())
                .append(" primary key ");
        queryPhase.append(", ");
        queryPhase.append(DBScheme.paymentseq.name()).append(" ").append(DBScheme.paymentseq.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.receipt.name()).append(" ").append(DBScheme.receipt.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.signature.name()).append(" ").append(DBScheme.signature.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.marketitemid.name()).append(" ").append(DBScheme.marketitemid.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.useridentifier.name()).append(" ").append(DBScheme.useridentifier.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.markettype.name()).append(" ").append(DBScheme.markettype.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.status.name()).append(" ").append(DBScheme.status.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.purchasetime.name()).append(" ").append(DBScheme.purchasetime.getType());
        queryPhase.append(");");

        try {
            Logger.d("%sQUERY=%s", TAG, queryPhase.toString());
            db.execSQL(queryPhase.toString());
            return true;
        } // end try
        catch (SQLException e) {
            Logger.e(e);
        } // end catch

        return false;
    } // end createAllTables()

    private synchronized boolean dropAllTables(SQLiteDatabase db) {
        // This deletes every row but keeps the table, so the following create finds it and leaves
        // its columns as they were. Every version change discards all stored purchase logs.
        final String query = "delete from " + DBScheme.tablename.getType() + ";";

        try {
            Logger.d("%sQUERY=%s", TAG, query);
            db.execSQL(query);
            createAllTables(db);
            return true;
        } // end try
        catch (SQLException e) {
            Logger.e(e);
        } // end catch
        return false;
    } // end dropAllTables()
}
