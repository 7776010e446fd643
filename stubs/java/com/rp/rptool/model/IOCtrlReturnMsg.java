package com.rp.rptool.model;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) callback message: a reply (type = command + 1)
 * or an event of the session {@code sid}, with its payload.
 */
public class IOCtrlReturnMsg {

    private final int sid;
    private final int type;
    private final byte[] data;
    private final int len;

    public IOCtrlReturnMsg(int sid, int type, byte[] data, int len) {
        this.sid = sid;
        this.type = type;
        this.data = data;
        this.len = len;
    }

    public int getSid() {
        return sid;
    }

    public int getIOCTRLType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public int getLen() {
        return len;
    }

    @Override
    public String toString() {
        return "IOCtrlReturnMsg{sid=" + sid + ", type=" + type + ", len=" + len + "}";
    }
}
