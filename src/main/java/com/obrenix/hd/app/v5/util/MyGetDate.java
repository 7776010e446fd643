package com.obrenix.hd.app.v5.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The phone's current date and time in the form the camera takes for "camera_clock".
 */
public class MyGetDate {

	public static String getdate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return format.format(new Date());
	}
}
