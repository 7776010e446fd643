/*
 * Gathers the phone details a usage record needs. The brand, model and API level come straight
 * from the build constants, so they are static. Screen size in pixels comes from the display
 * metrics of the stored context. The active network's type name is read through the
 * ConnectivityManager of whatever context is passed in.
 */
package com.dawnwin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * What a usage record tells of the phone.
 */
public class PhoneUtil {

	private final Context context;

	private PhoneUtil(Context context) {
		// Storing the application context rather than the caller's means an instance does not keep
		// a passed-in Activity alive.
		this.context = context.getApplicationContext();
	}

	public static PhoneUtil getInstance(Context context) {
		// Every call builds a new instance; nothing is cached.
		return new PhoneUtil(context);
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** The Android API level, e.g. "28". */
	public static String getVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public int getScreenWidth() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/** "WIFI", "MOBILE", another network's type name, or "NONE" when no network is active. */
	public static String checkNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is handled the same way as having no active network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is not yet connected also gives "NONE".
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}
}
