/*
 * Holds one process-wide SQLiteOpenHelper for the purchase-log database and hands out writable
 * connections from it. open must run first; until then getDatabase returns null and DAO calls fail
 * inside their catch blocks. All three methods synchronize on the class.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.util.Logger;

import java.lang.reflect.Method;

public class RepositoryMaster {
	private static RepositoryOpenHelper mOpenHelper = null;
	private static final String DB_NAME = "mobill.db";
	private static final int DB_VERSION = 1;

	public synchronized static void open(Context context) {
		if (mOpenHelper == null) {
			SQLiteDatabase db = null;

			try {
				mOpenHelper = new RepositoryOpenHelper(context, DB_NAME, null,
						DB_VERSION);

				// Opening once here makes the helper run onCreate on a first install, before any
				// DAO call; the connection is closed right after.
				db = mOpenHelper.getWritableDatabase();
				Logger.d("Database is exists, path = %s", db.getPath());
				RepositoryMaster.close(db);

				// getDatabaseName() exists from API Level 14
				Method dbName = mOpenHelper.getClass().getMethod("getDatabaseName");

				Logger.d("Initilize database, dbName = %s",
						dbName.invoke(mOpenHelper));
			} catch (Exception e) {
				Logger.d("Could not read database name. getDatabaseName() method is available higher API Level 14.");
			}
		}
	}

	static synchronized SQLiteDatabase getDatabase() {
		if(mOpenHelper == null) {
			return null;
		}
		return mOpenHelper.getWritableDatabase();
	}

	static synchronized void close(SQLiteDatabase db) {
		if (db != null && (db.isOpen())) {
			db.close();
		}
	}
}
