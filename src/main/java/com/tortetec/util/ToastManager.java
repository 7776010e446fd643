package com.tortetec.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages through one Toast, so a new message replaces the one on screen instead of
 * queueing behind it.
 */
public class ToastManager {
    private static Toast toast;

    public static void showText(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
