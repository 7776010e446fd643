package com.obrenix.hd.app.edit.util;

/**
 * Error log of the app, on android.util.Log. The one-argument form logs under the app's tag; a
 * null message (e.g. an exception's) is logged as "null".
 */
public class Log {

	private static final String TAG = "ObreNix";

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
