package com.zenvitor.util;

import android.util.Log;

/**
 * The app's log: debug and error lines under a tag. A null message is logged as "null".
 */
public class LogManager {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
