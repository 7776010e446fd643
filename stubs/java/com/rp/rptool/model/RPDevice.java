package com.rp.rptool.model;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) device record: the UID and password used to
 * connect, the session id the connect reply gives (-1 before), the LAN address and the channel.
 */
public class RPDevice {

    private final String uid;
    private final String password;
    private volatile int sid;
    private final String ip;
    private final int channel;

    public RPDevice(String uid, String password, int sid, String ip, int channel) {
        this.uid = uid;
        this.password = password;
        this.sid = sid;
        this.ip = ip;
        this.channel = channel;
    }

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    @Override
    public String toString() {
        return "RPDevice{uid=" + uid + ", sid=" + sid + ", ip=" + ip + ", channel=" + channel + "}";
    }
}
