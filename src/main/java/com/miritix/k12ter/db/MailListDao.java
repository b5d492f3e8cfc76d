package com.miritix.k12ter.db;

import android.content.Context;

/**
 * Caches the teacher directory of a school (the JSON array of MailListBody) per school id in table_mail_list.
 */
public class MailListDao {

	private static MailListDao mInstance;
	private KeyedCache mCache;

	public MailListDao(Context context) {
		mCache = new KeyedCache(context, "table_mail_list", "mail_list_school_id", "mail_list_contents");
	}

	public static MailListDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MailListDao(context);
		}
		return mInstance;
	}

	/**
	 * 保存或更新缓存，每个 schoolId 一行
	 */
	public void saveMailListCache(String schoolId, String data) {
		mCache.save(schoolId, data);
	}

	/**
	 * 获取缓存数据，没有为 null
	 */
	public String getSafetyCache(String schoolId) {
		return mCache.get(schoolId);
	}
}
