package com.rp.rptool.model;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) IOCTRL request: the session id, the command
 * type and its payload (null with length 0 for commands that carry none).
 */
public class IOCtrlMessage {

    private final int sid;
    private final int type;
    private final byte[] data;
    private final int len;

    public IOCtrlMessage(int sid, int type, byte[] data, int len) {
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
}
