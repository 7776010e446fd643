package com.rp.rptool.model;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) callback message: a reply (type = command + 1)
 * or an event of the session {@code sid}, with its payload. It carries what a request carries.
 */
public class IOCtrlReturnMsg extends IOCtrlMessage {

    public IOCtrlReturnMsg(int sid, int type, byte[] data, int len) {
        super(sid, type, data, len);
    }
}
