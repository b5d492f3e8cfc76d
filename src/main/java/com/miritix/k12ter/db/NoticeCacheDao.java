/*
 * Stores one text blob per teacher id in the SQLite table table_notice_list, acting as a cache for
 * notice lists. Each method opens the database through DBManager, does its query or write, and
 * closes it again before returning, so no handle is kept between calls. Saving checks for an
 * existing row first and updates it, otherwise inserts; reading returns null when the id has no
 * row.
 */
package com.miritix.k12ter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NoticeCacheDao {

	private static NoticeCacheDao mInstance;
	private Context mContext;

	public NoticeCacheDao(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared instance bound to the first context passed in; contexts passed on
	 * later calls are ignored.
	 */
	public static NoticeCacheDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NoticeCacheDao(context);
		}
		return mInstance;
	}
	/**
	 * 保存或更新公告缓存，以教师teacher_id为准，所以不允许重复
	 */
	public void saveNoticeCache(String teacher_id, String data) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		String sql = "select * from table_notice_list where notice_list_teacher_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] {teacher_id});
		ContentValues values = new ContentValues();
		values.put("notice_list_teacher_id", teacher_id);
		values.put("notice_list_contents", data);
		// A count above zero means the teacher already has a row, so it is overwritten in place
		// rather than a second row being inserted.
		if (cursor.getCount() > 0) {
			
			db.update("table_notice_list", values, "notice_list_teacher_id=?", new String[] {teacher_id});
		} else {
		
			db.insert("table_notice_list", null, values);
		}
		cursor.close();
		DBManager.getInstance(mContext).closeSqLiteDatabase();
	}

	/**
	 * 获取缓存数据
	 */
	public String getNoticeCache(String teacher_id) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		String sql = "select * from table_notice_list where notice_list_teacher_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { teacher_id });
		if (cursor.getCount() == 0) {
			cursor.close();
			DBManager.getInstance(mContext).closeSqLiteDatabase();
			return null;
		}
		// The cursor starts before the first row, so it must be moved before reading a column.
		cursor.moveToFirst();
		String contents = cursor.getString(cursor.getColumnIndex("notice_list_contents"));
		cursor.close();
		DBManager.getInstance(mContext).closeSqLiteDatabase();
		return contents;
	}
	
	/**
	 * 清空缓存
	 */
	public void clearCache(){
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try{
		// A null where clause deletes every row; any exception is printed, and the finally block
		// still closes the database.
		db.delete("table_notice_list", null, null);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
		
	}
	
	
}
