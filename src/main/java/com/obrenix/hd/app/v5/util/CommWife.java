/*
 * Interface for a byte-level link with connect, disconnect, reset, send, timed receive and a
 * three-state status.
 */
package com.obrenix.hd.app.v5.util;

public interface CommWife {

	enum ConnectStatus {
		DISCONNECTED,
		CONNECTING,
		CONNECTED
	}

	public ConnectStatus getConnectStatus();
	
	public void connect() throws Exception;
	
	public void disconnect() throws Exception;
	
	public void reset();
	
	public void send(byte[] data) throws Exception;
	
	public byte[] recv(int timeout) throws Exception;
}
