package com.obrenix.hd.app.v5.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP link to the camera's data port (thumbnails and other binary payloads arrive here).
 * connect() keeps trying until the camera answers or disconnect() is called; recv(len) blocks
 * until exactly len bytes have arrived.
 */
public class TcpWifi implements CommWife {

	private static final String TAG = "TcpWifi";

	private final String host;
	private final int port;
	/** Read timeout of recv, in ms. */
	private final int recvTimeout;
	/** Timeout of one connection attempt, in ms. */
	private final int connectTimeout;
	/** Pause between two connection attempts, in ms. */
	private final int retryInterval;

	private Socket socket;
	private DataInputStream input;
	private OutputStream output;
	private volatile ConnectStatus status = ConnectStatus.DISCONNECTED;
	private volatile boolean closed;

	public TcpWifi(String host, int port, int recvTimeout, int connectTimeout, int retryInterval) {
		this.host = host;
		this.port = port;
		this.recvTimeout = recvTimeout;
		this.connectTimeout = connectTimeout;
		this.retryInterval = retryInterval;
	}

	@Override
	public ConnectStatus getConnectStatus() {
		return status;
	}

	@Override
	public void connect() throws Exception {
		closed = false;
		status = ConnectStatus.CONNECTING;
		while (!closed) {
			Socket s = new Socket();
			try {
				s.setSoTimeout(recvTimeout);
				s.setTcpNoDelay(true);
				s.connect(new InetSocketAddress(host, port), connectTimeout);
				synchronized (this) {
					if (closed) {
						s.close();
						break;
					}
					socket = s;
					input = new DataInputStream(s.getInputStream());
					output = s.getOutputStream();
					status = ConnectStatus.CONNECTED;
				}
				Log.i(TAG, "connected to " + host + ":" + port);
				return;
			} catch (IOException e) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
				Log.w(TAG, "connect " + host + ":" + port + " failed: " + e.getMessage());
				Thread.sleep(retryInterval);
			}
		}
		status = ConnectStatus.DISCONNECTED;
		throw new IOException("disconnected before " + host + ":" + port + " answered");
	}

	@Override
	public synchronized void disconnect() throws Exception {
		closed = true;
		status = ConnectStatus.DISCONNECTED;
		if (socket != null) {
			Socket s = socket;
			socket = null;
			input = null;
			output = null;
			s.close();
		}
	}

	/**
	 * Drops the current link and opens a new one.
	 */
	@Override
	public void reset() {
		try {
			disconnect();
			connect();
		} catch (Exception e) {
			Log.w(TAG, "reset failed: " + e.getMessage());
		}
	}

	@Override
	public void send(byte[] data) throws Exception {
		OutputStream out = output;
		if (out == null) {
			throw new IOException("not connected");
		}
		out.write(data);
		out.flush();
	}

	/**
	 * Reads exactly len bytes. Throws if the link is down, the camera closes it, or nothing
	 * arrives within the read timeout.
	 */
	@Override
	public byte[] recv(int len) throws Exception {
		DataInputStream in = input;
		if (in == null) {
			throw new IOException("not connected");
		}
		byte[] data = new byte[len];
		try {
			in.readFully(data);
		} catch (EOFException e) {
			status = ConnectStatus.DISCONNECTED;
			throw e;
		}
		return data;
	}
}
