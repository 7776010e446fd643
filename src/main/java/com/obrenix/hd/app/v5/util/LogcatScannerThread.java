package com.obrenix.hd.app.v5.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads this process's logcat output line by line and hands each line to the observer (the
 * preview watches it for the player's late-frame warnings). Ends when the log stream ends or
 * cannot be opened (e.g. where there is no logcat program).
 */
public class LogcatScannerThread extends Thread {

	private final LogcatObserverInterface observer;

	public LogcatScannerThread(LogcatObserverInterface observer) {
		this.observer = observer;
	}

	@Override
	public void run() {
		Process process = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "brief" });
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				observer.handleLog(line);
			}
		} catch (IOException e) {
			Log.w("LogcatScannerThread", "logcat not readable: " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}
}
