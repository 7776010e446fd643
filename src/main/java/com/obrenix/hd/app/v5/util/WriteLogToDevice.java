package com.obrenix.hd.app.v5.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's trace lines to logcat and, once initConfiguration has run, also to a log file
 * per day on the phone's storage (DCIM/ObreNix/LOG/).
 */
public class WriteLogToDevice {

	private static final String TAG = "WriteLogToDevice";
	private static File logFile;

	/**
	 * Creates the log folder and picks today's file. Called once when the app starts.
	 */
	public static synchronized void initConfiguration() {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/ObreNix/LOG");
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
			logFile = null;
			return;
		}
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		logFile = new File(dir, "log_" + day + ".txt");
	}

	public static void writeLog(String tag, String msg) {
		Log.i(tag, msg);
		synchronized (WriteLogToDevice.class) {
			if (logFile == null) {
				return;
			}
			FileWriter writer = null;
			try {
				writer = new FileWriter(logFile, true);
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
				writer.write(time + " " + tag + " " + msg + "\n");
			} catch (IOException e) {
				Log.e(TAG, "write failed: " + e.getMessage());
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
