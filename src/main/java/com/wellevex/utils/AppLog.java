package com.wellevex.utils;

import android.util.Log;

/**
 * 日志。Null messages and throwables are logged as "null" instead of being refused.
 */
public class AppLog {
	private static final String TAG = "wellevex";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(Throwable t) {
		Log.i(TAG, String.valueOf(t), t);
	}
}
