package com.obrenix.hd.app.v5.connect.lib.util;

import com.obrenix.hd.app.v5.util.WriteLogToDevice;

/**
 * Trace of the camera command link: requests, replies and errors. Silent unless debug is on.
 */
public class Logger {

	private final boolean debug;

	public Logger(boolean debug) {
		this.debug = debug;
	}

	public void log(String tag, String msg) {
		if (!debug) {
			return;
		}
		WriteLogToDevice.writeLog("AmbaLink", tag + " " + msg);
	}
}
