/*
 * Sends debug, info and error messages to the Android log under the tag AdSdk.
 */
package com.insertad.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "AdSdk";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
