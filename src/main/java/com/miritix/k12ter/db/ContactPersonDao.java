package com.miritix.k12ter.db;

import android.content.Context;

/**
 * Caches the class list of a teacher (the JSON array of PClasses with their students) per teacher id in table_contact_person.
 */
public class ContactPersonDao {

	private static ContactPersonDao mInstance;
	private KeyedCache mCache;

	public ContactPersonDao(Context context) {
		mCache = new KeyedCache(context, "table_contact_person", "contact_person_teacher_id", "contact_person_contents");
	}

	public static ContactPersonDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ContactPersonDao(context);
		}
		return mInstance;
	}

	/**
	 * 保存或更新缓存，每个 teacherId 一行
	 */
	public void saveContactPersonCache(String teacherId, String data) {
		mCache.save(teacherId, data);
	}

	/**
	 * 获取缓存数据，没有为 null
	 */
	public String getSafetyCache(String teacherId) {
		return mCache.get(teacherId);
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		mCache.clear();
	}
}
