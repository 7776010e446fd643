package com.obrenix.hd.app.v5.connect.lib;

import android.util.Log;

import com.obrenix.hd.app.v5.util.AppConstant;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The session's data link to the camera (port 8787), opened once a session has started. Only one
 * is kept: the old one is closed before a new session opens its own.
 */
public class AmbaCameraDataConnection {

	private static final String TAG = "AmbaDataConnection";
	private static final int DATA_PORT = 8787;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 60000;

	private static Socket dataSocket;

	/**
	 * The open data socket, connecting it first if there is none.
	 */
	public static synchronized Socket getDataSocket() throws IOException {
		if (dataSocket == null || dataSocket.isClosed()) {
			Socket socket = new Socket();
			socket.setSoTimeout(READ_TIMEOUT);
			socket.setKeepAlive(true);
			try {
				socket.connect(new InetSocketAddress(AppConstant.ambaHost(), DATA_PORT), CONNECT_TIMEOUT);
			} catch (IOException e) {
				socket.close();
				throw e;
			}
			dataSocket = socket;
		}
		return dataSocket;
	}

	public static synchronized void closeOldDataSocket() {
		if (dataSocket != null) {
			try {
				dataSocket.close();
			} catch (IOException e) {
				Log.w(TAG, "close: " + e.getMessage());
			}
			dataSocket = null;
		}
	}
}
