package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Resource look-ups through a context, and the camera's file times as milliseconds.
 */
public class MyResources {

	/** Format of the times in the camera's file listing, e.g. "2017-05-04 12:30:05". */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static int getColor(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	/**
	 * Also takes a colour id (e.g. R.color.black), which gives a plain colour drawable.
	 */
	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * A listing time as milliseconds since 1970 in the phone's time zone. A time that does not
	 * parse gives 0, so it sorts as the oldest.
	 */
	public static long getMillionSeconds(String time) {
		if (time == null) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		try {
			return format.parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
