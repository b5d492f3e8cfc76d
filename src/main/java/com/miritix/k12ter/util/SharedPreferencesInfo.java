/*
 * Keeps every key in one private preferences file and reads with fixed defaults: an empty string
 * for strings, 0 for ints, and the caller's default for booleans. Each write uses commit, which
 * returns only after the value is written to disk.
 */
package com.miritix.k12ter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具：账号、登录状态、设置等键值都存在同一个文件里
 */
public class SharedPreferencesInfo {

	private static final String FILE_NAME = "k12ter_info";

	private static SharedPreferences getSp(Context context) {
		// Called on every access. The platform caches the SharedPreferences object per file name.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getTagString(Context context, String key) {
		// A missing key and a stored empty string look the same to callers.
		return getSp(context).getString(key, "");
	}

	public static int getTagInt(Context context, String key) {
		// A missing key and a stored 0 are indistinguishable.
		return getSp(context).getInt(key, 0);
	}

	public static boolean getTagBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveTagString(Context context, String key, String value) {
		// commit blocks the calling thread until the write finishes.
		getSp(context).edit().putString(key, value).commit();
	}

	public static void saveTagInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static void saveTagBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/** 删除一个键 */
	public static void removeData(Context context, String key) {
		// Removing a missing key has no effect.
		getSp(context).edit().remove(key).commit();
	}
}
