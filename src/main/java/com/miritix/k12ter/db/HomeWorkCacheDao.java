package com.miritix.k12ter.db;

import android.content.Context;

/**
 * Caches one homework list string (the JSON array of TaskMainBody) per teacher id in table_homework_list.
 */
public class HomeWorkCacheDao {

	private static HomeWorkCacheDao mInstance;
	private KeyedCache mCache;

	public HomeWorkCacheDao(Context context) {
		mCache = new KeyedCache(context, "table_homework_list", "homework_list_teacher_id", "homework_list_contents");
	}

	public static HomeWorkCacheDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HomeWorkCacheDao(context);
		}
		return mInstance;
	}

	/**
	 * 保存或更新缓存，每个 teacherId 一行
	 */
	public void saveHomeWorkCache(String teacherId, String data) {
		mCache.save(teacherId, data);
	}

	/**
	 * 获取缓存数据，没有为 null
	 */
	public String getHomeWorkCache(String teacherId) {
		return mCache.get(teacherId);
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		mCache.clear();
	}
}
