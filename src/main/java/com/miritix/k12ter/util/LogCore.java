/*
 * Sends error messages to Logcat under one fixed tag.
 */
package com.miritix.k12ter.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogCore {

	private static final String TAG = "k12ter";

	public static void printE(String msg) {
		// valueOf logs a null message as "null".
		Log.e(TAG, String.valueOf(msg));
	}
}
