/*
 * Thin wrapper that forwards debug and error messages to android.util.Log with the same tag.
 */
package com.dormevio.zhiyue.android.utils;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, msg, t);
	}
}
