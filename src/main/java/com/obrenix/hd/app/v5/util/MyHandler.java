package com.obrenix.hd.app.v5.util;

import android.os.Handler;
import android.os.Message;

/**
 * Posts a message to a handler, so camera callbacks and worker threads hand their results to the
 * thread the handler belongs to.
 */
public class MyHandler {

	public static void sendMessage(int what, Object obj, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
