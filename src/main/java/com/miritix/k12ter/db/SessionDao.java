/*
 * Keeps one conversation row per contact name and owner, with the last message preview and an
 * unread count. updateSession changes nothing when no row exists, and insertSession adds a row
 * even if one exists, so isContent decides which to call. The update overwrites the preview fields
 * and adds the session's unread count to the stored one. updateSessionToRead matches by contact
 * account instead of name. Every method opens and releases the shared database through DBManager.
 */
package com.miritix.k12ter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miritix.k12.model.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat sessions in table_session, one row per contact name (from) and owner (to), with the
 * preview of the last message and the number of unread messages: updateSession adds the given
 * session's notReadCount (1 for an incoming message, 0 for an outgoing one), updateSessionToRead
 * sets it back to 0.
 */
public class SessionDao {

	private static final String TABLE = "table_session";
	private Context mContext;

	public SessionDao(Context context) {
		mContext = context;
	}

	/**
	 * 本人 to 的全部会话，最近的在前
	 */
	public List<Session> queryAllSessions(String to) {
		List<Session> list = new ArrayList<Session>();
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		Cursor cursor = null;
		try {
			// session_time is text, so the order is by string comparison; rows with equal time
			// list the newest insert first.
			cursor = db.query(TABLE, null, "session_to=?", new String[] { to }, null, null,
					"session_time desc, _id desc");
			while (cursor.moveToNext()) {
				Session session = new Session();
				session.setFrom(cursor.getString(cursor.getColumnIndex("session_from")));
				session.setFromId(cursor.getString(cursor.getColumnIndex("session_fromid")));
				session.setTo(cursor.getString(cursor.getColumnIndex("session_to")));
				session.setContent(cursor.getString(cursor.getColumnIndex("session_content")));
				session.setType(cursor.getString(cursor.getColumnIndex("session_type")));
				session.setTime(cursor.getString(cursor.getColumnIndex("session_time")));
				// The integer column is read back as a string, for example "3".
				session.setNotReadCount(cursor.getString(cursor.getColumnIndex("session_notreadcount")));
				list.add(session);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
		return list;
	}

	/**
	 * 是否已有联系人 from 与本人 to 的会话
	 */
	public boolean isContent(String from, String to) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE, new String[] { "_id" }, "session_from=? and session_to=?",
					new String[] { from, to }, null, null, null);
			// Only the row count is used, so just _id is fetched.
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 新建会话
	 */
	public void insertSession(Session session) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("session_from", session.getFrom());
			values.put("session_fromid", session.getFromId());
			values.put("session_to", session.getTo());
			values.put("session_content", session.getContent());
			values.put("session_type", session.getType());
			values.put("session_time", session.getTime());
			// Stored as an integer, parsed from the session's string count.
			values.put("session_notreadcount", count(session));
			db.insert(TABLE, null, values);
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 会话（同一 from 与 to）换成最新一条消息的账号、预览、类型和时间，未读数加上 session 的未读数
	 */
	public void updateSession(Session session) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			// The count is added in SQL, so a stored 2 plus an incoming 1 becomes 3 without
			// reading first; ifnull treats a missing count as 0.
			db.execSQL("update table_session set session_fromid=?, session_content=?, session_type=?, session_time=?,"
					+ " session_notreadcount=ifnull(session_notreadcount,0)+? where session_from=? and session_to=?",
					new Object[] { session.getFromId(), session.getContent(), session.getType(), session.getTime(),
							count(session), session.getFrom(), session.getTo() });
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 与联系人账号 fromId 的会话未读数清零
	 */
	public void updateSessionToRead(String fromId, String to) {
		ContentValues values = new ContentValues();
		values.put("session_notreadcount", 0);
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			// Matches session_fromid, not session_from, so it clears the row whose last stored
			// account is fromId; updateSession rewrites that account each time.
			db.update(TABLE, values, "session_fromid=? and session_to=?", new String[] { fromId, to });
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 删除会话（同一 from 与 to）
	 */
	public void deleteSession(Session session) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			// Matches on name and owner, the same key updateSession uses.
			db.delete(TABLE, "session_from=? and session_to=?",
					new String[] { session.getFrom(), session.getTo() });
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 清空全部会话
	 */
	public void deleteTableData() {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			// Removes the sessions of every owner, not just one.
			db.delete(TABLE, null, null);
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	private static int count(Session session) {
		String count = session.getNotReadCount();
		// Null or empty counts as 0 and "1" gives 1; a non-numeric string makes parseInt throw
		// NumberFormatException.
		return count == null || count.length() == 0 ? 0 : Integer.parseInt(count);
	}
}
