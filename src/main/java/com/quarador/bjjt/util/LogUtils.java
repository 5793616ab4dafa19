/*
 * Sends log lines to android.util.Log: sf is debug level, e is error level and i is info level,
 * under the tag bjjt or a given one; a null message logs as "null".
 */
package com.quarador.bjjt.util;

import android.util.Log;

/**
 * The app's log calls, all through android.util.Log.
 */
public class LogUtils {

	private static final String TAG = "bjjt";

	public static void sf(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
