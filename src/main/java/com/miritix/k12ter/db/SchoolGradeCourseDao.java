/*
 * Stores one text blob per school id in the SQLite table table_sys_sch_grade_cour, acting as a
 * cache for school grade and course data. Every method opens the database through DBManager and
 * closes it before returning, so calls share no open handle. A save runs a lookup by school id and
 * updates the matching row if one exists, otherwise inserts, keeping one row per school; a read
 * returns null for an unknown id, and clearing removes all rows.
 */
package com.miritix.k12ter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SchoolGradeCourseDao {

	private static SchoolGradeCourseDao mInstance;
	private Context mContext;

	public SchoolGradeCourseDao(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared instance that keeps the first context given; later contexts have
	 * no effect.
	 */
	public static SchoolGradeCourseDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SchoolGradeCourseDao(context);
		}
		return mInstance;
	}
	/**
	 * 保存或更新学校年级科目缓存，以学校school_id为准，所以不允许重复
	 */
	public void saveSchoolGradeCourseCache(String school_id, String data) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		String sql = "select * from table_sys_sch_grade_cour where sys_sgc_school_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] {school_id});
		ContentValues values = new ContentValues();
		values.put("sys_sgc_school_id", school_id);
		values.put("sys_sgc_data", data);
		// For example, saving school "7" twice updates the existing row on the second call instead
		// of adding a duplicate.
		if (cursor.getCount() > 0) {
			
			db.update("table_sys_sch_grade_cour", values, "sys_sgc_school_id=?", new String[] {school_id});
		} else {
			db.insert("table_sys_sch_grade_cour", null, values);
		}
		cursor.close();
		DBManager.getInstance(mContext).closeSqLiteDatabase();
	}

	/**
	 * 获取缓存数据
	 */
	public String getSchoolGradeCourse(String school_id) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		String sql = "select * from table_sys_sch_grade_cour where sys_sgc_school_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { school_id });
		if (cursor.getCount() == 0) {
			cursor.close();
			DBManager.getInstance(mContext).closeSqLiteDatabase();
			return null;
		}
		// Only the first matching row is read, after moving the cursor onto it from its initial
		// before-first position.
		cursor.moveToFirst();
		String contents = cursor.getString(cursor.getColumnIndex("sys_sgc_data"));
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
			// Deletes every cached school row; failures are printed only, and the database is
			// closed in finally either way.
			db.execSQL("delete from table_sys_sch_grade_cour");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
		
	}
	
	
}
