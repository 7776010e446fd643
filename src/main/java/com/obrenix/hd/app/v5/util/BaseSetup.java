package com.obrenix.hd.app.v5.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small screen set-up helpers shared by the base activities.
 */
public class BaseSetup {

	/**
	 * Hides the soft keyboard of the focused view, e.g. when the user taps outside an input.
	 */
	public static void clickHideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
