package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's log helper (the SDK is not served by any registry).
 * Hands the message to android.util.Log.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
