package com.miritix.k12ter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One cached string per key in one table (as NoticeCacheDao keeps notices): save replaces the
 * key's row or adds it, get reads it (null when none), clear empties the table. Each call opens
 * the database through DBManager and closes it again. Used by ContactPersonDao, MailListDao and
 * HomeWorkCacheDao.
 */
class KeyedCache {

	private final Context mContext;
	private final String mTable;
	private final String mKeyColumn;
	private final String mDataColumn;

	KeyedCache(Context context, String table, String keyColumn, String dataColumn) {
		mContext = context;
		mTable = table;
		mKeyColumn = keyColumn;
		mDataColumn = dataColumn;
	}

	void save(String key, String data) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(mKeyColumn, key);
			values.put(mDataColumn, data);
			if (db.update(mTable, values, mKeyColumn + "=?", new String[] { key }) == 0) {
				db.insert(mTable, null, values);
			}
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	String get(String key) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(mTable, new String[] { mDataColumn }, mKeyColumn + "=?",
					new String[] { key }, null, null, null);
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	void clear() {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			db.delete(mTable, null, null);
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}
}
