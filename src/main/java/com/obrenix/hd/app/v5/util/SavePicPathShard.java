package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the photo pager's list in preferences: the number of pictures, the URL of each by index,
 * and whether a list has been stored before.
 */
public class SavePicPathShard {

	private static final String IS_SECOND = "is_secend";
	private static final String ADVERT_LENGTH = "advert_length";
	private static final String ADVERT_ID = "advert_id_";

	public static SharedPreferences getSharedPreferences(String name, Context context) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** True once a list has been stored, so a later start can show it at once. */
	public static boolean getIsSecend(SharedPreferences shared) {
		return shared.getBoolean(IS_SECOND, false);
	}

	public static void setIsSecend(boolean isSecond, SharedPreferences shared) {
		shared.edit().putBoolean(IS_SECOND, isSecond).commit();
	}

	public static int getAdvertLength(SharedPreferences shared) {
		return shared.getInt(ADVERT_LENGTH, 0);
	}

	public static void setAdvertLength(int length, SharedPreferences shared) {
		shared.edit().putInt(ADVERT_LENGTH, length).commit();
	}

	public static void setAdvertId(int index, String url, SharedPreferences shared) {
		shared.edit().putString(ADVERT_ID + index, url).commit();
	}

	/** The URL stored at index, or "" if none is. */
	public static String getAdvertId(int index, SharedPreferences shared) {
		return shared.getString(ADVERT_ID + index, "");
	}
}
