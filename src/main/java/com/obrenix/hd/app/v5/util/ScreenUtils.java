package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, in the current orientation.
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
