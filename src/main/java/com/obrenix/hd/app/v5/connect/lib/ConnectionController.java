/*
 * Receives connection status codes: 1 is success, 2 is connection failure and 3 is session start
 * failure.
 */
package com.obrenix.hd.app.v5.connect.lib;

public abstract class ConnectionController
{
    public static final int CONNECTION_FAILD = 2;
    public static final int CONNECTION_SUCCESS = 1;
    public static final int SESSION_START_FAILD = 3;

    public abstract void onConnectionNotify(int code);
}
