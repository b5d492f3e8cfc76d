/*
 * Opens k12ter.db at version 1 through one shared helper and builds its seven tables: five cache
 * tables holding a text blob per key column, plus chat messages and sessions. Both onCreate and
 * onUpgrade run createTable, whose statements use if not exists, so running it again leaves
 * existing tables and their rows as they are.
 */
package com.miritix.k12ter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database (k12ter.db). createTable makes every table the DAOs use and may run
 * again at any time: each table is created only if it is missing.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "k12ter.db";
	/**
	 * Raising this makes onUpgrade run, which only adds missing tables; columns of existing tables
	 * are not altered.
	 */
	private static final int DB_VERSION = 1;

	private static DBHelper mInstance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads cannot build two helpers; keeps the application context, so the
	 * static field holds no Activity.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Runs once, when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTable(db);
	}

	/**
	 * 建表（已有的表不动）
	 */
	public void createTable(SQLiteDatabase db) {
		// 公告缓存，每个教师一行
		db.execSQL("create table if not exists table_notice_list (_id integer primary key autoincrement,"
				+ " notice_list_teacher_id text, notice_list_contents text)");
		// 作业缓存，每个教师一行
		db.execSQL("create table if not exists table_homework_list (_id integer primary key autoincrement,"
				+ " homework_list_teacher_id text, homework_list_contents text)");
		// 学校年级科目缓存，每个学校一行
		db.execSQL("create table if not exists table_sys_sch_grade_cour (_id integer primary key autoincrement,"
				+ " sys_sgc_school_id text, sys_sgc_data text)");
		// 教师所教班级及学生（联系人）缓存，每个教师一行
		db.execSQL("create table if not exists table_contact_person (_id integer primary key autoincrement,"
				+ " contact_person_teacher_id text, contact_person_contents text)");
		// 学校教师通讯录缓存，每个学校一行
		db.execSQL("create table if not exists table_mail_list (_id integer primary key autoincrement,"
				+ " mail_list_school_id text, mail_list_contents text)");
		// 聊天消息
		db.execSQL("create table if not exists table_chat_msg (_id integer primary key autoincrement,"
				+ " msg_from text, msg_to text, msg_iscoming integer, msg_content text, msg_date text,"
				+ " msg_type text, msg_isreaded text, msg_bak2 text)");
		// 会话
		db.execSQL("create table if not exists table_session (_id integer primary key autoincrement,"
				+ " session_from text, session_fromid text, session_to text, session_content text,"
				+ " session_type text, session_time text, session_notreadcount integer)");
	}
}
