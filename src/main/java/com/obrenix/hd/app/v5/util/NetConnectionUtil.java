/*
 * Reports whether the active network is connected. It returns false for a null context, a missing
 * connectivity service or no active network.
 */
package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone has a connected network (the camera's Wi-Fi counts).
 */
public class NetConnectionUtil {

	public static boolean isConn(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is active but not yet connected also gives false.
		return info != null && info.isConnected();
	}
}
