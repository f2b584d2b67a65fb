/*
 * Creates and resets the single purchase-log table whose columns come from DBScheme. onCreate
 * builds the table; onUpgrade, run when DB_VERSION in RepositoryMaster rises above the stored
 * version, empties it and then runs the create again.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.util.Logger;

class RepositoryOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "[RepositoryOpenHelper]";

	RepositoryOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		Logger.d(TAG + "constructor() : database name = %s, version = %d", name,
				version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d(TAG + "onCreate() : database version = %d", db.getVersion());

		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d(TAG + "onUpgrade() : database version = %d -> %d", oldVersion,
				newVersion);

		dropAllTables(db);
		this.onCreate(db);
	}

	/**
	 * Builds for example "create table if not exists T ( primarykey <type> primary key ,
	 * paymentseq <type>, ... , purchasetime <type>);", where T and each type come from
	 * DBScheme.getType. The column order here fixes the indices PurchaseLogDaoImpl reads with
	 * select *. onCreate and dropAllTables ignore the boolean result, so a failure shows only in
	 * the log.
	 */
	private synchronized boolean createAllTables(SQLiteDatabase db) {
		String delimiter = " ";
		StringBuilder queryPhase = new StringBuilder();
		queryPhase.append("create table if not exists ").append(
				DBScheme.tablename.getType());
		queryPhase.append(" ( ");
		queryPhase.append(DBScheme.primarykey.name()).append(delimiter)
				.append(DBScheme.primarykey.getType()).append(delimiter)
				.append("primary key ");
		// After the primary key each column is followed by a comma, except purchasetime, which
		// closes the list.
		delimiter = ", ";
		queryPhase.append(delimiter);
		queryPhase.append(DBScheme.paymentseq.name()).append(" ")
				.append(DBScheme.paymentseq.getType()).append(delimiter);
		queryPhase.append(DBScheme.receipt.name()).append(" ")
				.append(DBScheme.receipt.getType()).append(delimiter);
		queryPhase.append(DBScheme.signature.name()).append(" ")
				.append(DBScheme.signature.getType()).append(delimiter);
		queryPhase.append(DBScheme.marketitemid.name()).append(" ")
				.append(DBScheme.marketitemid.getType()).append(delimiter);
		queryPhase.append(DBScheme.useridentifier.name()).append(" ")
				.append(DBScheme.useridentifier.getType()).append(delimiter);
		queryPhase.append(DBScheme.markettype.name()).append(" ")
				.append(DBScheme.markettype.getType()).append(delimiter);
		queryPhase.append(DBScheme.status.name()).append(" ")
				.append(DBScheme.status.getType()).append(delimiter);
		queryPhase.append(DBScheme.purchasetime.name()).append(" ")
				.append(DBScheme.purchasetime.getType());
		queryPhase.append(");");

		try {
			Logger.d(TAG + "QUERY=%s", queryPhase.toString());

			db.execSQL(queryPhase.toString());
			return true;
		} catch (SQLException e) {
			// 1. Arguments are not valid.
			// 2. Database cannot execute.
			Logger.e(e);
			return false;
		}
	}

	/**
	 * Empties the table with delete rather than dropping it, so its column layout stays as it was;
	 * the createAllTables call then does nothing while the table exists.
	 */
	private synchronized boolean dropAllTables(SQLiteDatabase db) {
		String deleteAllTable = "delete from " + DBScheme.tablename.getType()
				+ ";";

		try {
			Logger.d(TAG + "QUERY=%s", deleteAllTable);

			db.execSQL(deleteAllTable);
			createAllTables(db);
			return true;
		} catch (SQLException e) {
			Logger.e(e);
			return false;
		}
	}
}
