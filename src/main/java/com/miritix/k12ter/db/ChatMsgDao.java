/*
 * Stores and reads chat messages as rows of one table, each call opening the shared database
 * through DBManager and releasing it in a finally block, so a failing statement still gives its
 * hold back. Messages between two addresses are matched in both directions for reading and
 * deleting, while marking as read touches one direction. Unread rows are those whose isreaded
 * column holds the string "0".
 */
package com.miritix.k12ter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miritix.k12.model.MsgBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat messages in table_chat_msg, one row per MsgBody. Parties are chat addresses (id@domain). A
 * message is unread while its isReaded is "0" (MsgListener stores incoming ones so); the unread
 * counts count those rows.
 */
public class ChatMsgDao {

	private static final String TABLE = "table_chat_msg";
	private Context mContext;

	public ChatMsgDao(Context context) {
		mContext = context;
	}

	/**
	 * 保存一条消息
	 */
	public void insert(MsgBody msg) {
		ContentValues values = new ContentValues();
		values.put("msg_from", msg.getFromUser());
		values.put("msg_to", msg.getToUser());
		values.put("msg_iscoming", msg.getIsComing());
		values.put("msg_content", msg.getContent());
		values.put("msg_date", msg.getDate());
		values.put("msg_type", msg.getType());
		values.put("msg_isreaded", msg.getIsReaded());
		values.put("msg_bak2", msg.getBak2());
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			db.insert(TABLE, null, values);
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 与联系人 from 的全部消息（from 发给 to 的和 to 发给 from 的），按保存顺序
	 */
	public List<MsgBody> queryMsg(String from, String to) {
		List<MsgBody> list = new ArrayList<MsgBody>();
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		Cursor cursor = null;
		try {
			// Each address pair is bound twice in swapped order to catch both directions; _id asc
			// returns the rows in insert order.
			cursor = db.query(TABLE, null, "(msg_from=? and msg_to=?) or (msg_from=? and msg_to=?)",
					new String[] { from, to, to, from }, null, null, "_id asc");
			while (cursor.moveToNext()) {
				MsgBody msg = new MsgBody();
				msg.setFromUser(cursor.getString(cursor.getColumnIndex("msg_from")));
				msg.setToUser(cursor.getString(cursor.getColumnIndex("msg_to")));
				msg.setIsComing(cursor.getInt(cursor.getColumnIndex("msg_iscoming")));
				msg.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
				msg.setDate(cursor.getString(cursor.getColumnIndex("msg_date")));
				msg.setType(cursor.getString(cursor.getColumnIndex("msg_type")));
				// The read flag is kept and compared as text, unlike msg_iscoming, which is an
				// integer column.
				msg.setIsReaded(cursor.getString(cursor.getColumnIndex("msg_isreaded")));
				msg.setBak2(cursor.getString(cursor.getColumnIndex("msg_bak2")));
				list.add(msg);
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
	 * from 发给 to 的消息全部标为已读
	 */
	public void updateAllMsgToRead(String from, String to) {
		ContentValues values = new ContentValues();
		values.put("msg_isreaded", "1");
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			// Only rows sent by from to to change, so messages the other way keep their flag; rows
			// not holding "0" are left alone.
			db.update(TABLE, values, "msg_from=? and msg_to=? and msg_isreaded=?", new String[] { from, to, "0" });
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 全部未读消息条数（消息页角标）
	 */
	public int queryAllNotReadCount() {
		// Counts every row still marked "0", whatever its conversation.
		return count("msg_isreaded=?", new String[] { "0" });
	}

	private int count(String where, String[] args) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		Cursor cursor = null;
		try {
			// Only the where clause text is concatenated; its values go in as bound arguments.
			cursor = db.rawQuery("select count(*) from " + TABLE + " where " + where, args);
			// count(*) returns one row even for an empty table, giving 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 删除 from 与 to 之间的全部消息（两个方向）
	 */
	public void deleteAllMsg(String from, String to) {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			// Same two-direction match as queryMsg, so the whole conversation is removed.
			db.delete(TABLE, "(msg_from=? and msg_to=?) or (msg_from=? and msg_to=?)",
					new String[] { from, to, to, from });
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}

	/**
	 * 清空全部消息
	 */
	public void deleteTableData() {
		SQLiteDatabase db = DBManager.getInstance(mContext).openSqLiteDatabase();
		try {
			// A null where clause deletes every row of the table.
			db.delete(TABLE, null, null);
		} finally {
			DBManager.getInstance(mContext).closeSqLiteDatabase();
		}
	}
}
