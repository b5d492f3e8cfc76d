package com.miritix.k12ter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Hands the DAOs the one database of DBHelper. Every openSqLiteDatabase is paired with a
 * closeSqLiteDatabase; the database is closed when the last user closes it.
 */
public class DBManager {

	private static DBManager mInstance;
	private DBHelper mHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCount;

	private DBManager(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	public static synchronized DBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	public synchronized SQLiteDatabase openSqLiteDatabase() {
		mOpenCount++;
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeSqLiteDatabase() {
		if (mOpenCount > 0) {
			mOpenCount--;
		}
		if (mOpenCount == 0 && mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
