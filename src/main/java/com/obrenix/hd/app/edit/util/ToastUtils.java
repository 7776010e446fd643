/*
 * Shows the given text as a Toast of the short duration in the given context.
 */
package com.obrenix.hd.app.edit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
