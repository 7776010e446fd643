package com.rp.rptool.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) IOCTRL payload structures. Each structure has
 * one byte layout, built by combindContent and read by its byte[] constructor, so what one side
 * writes the other reads: numbers are 32-bit little-endian, texts are zero-padded fixed fields.
 */
public class RPIOCtrlDefs {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static ByteBuffer wrap(byte[] data) {
        return ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int readInt(ByteBuffer buf) {
        return buf.remaining() >= 4 ? buf.getInt() : 0;
    }

    /** Reads a fixed field of {@code size} bytes; the bytes before the first zero are the text. */
    private static byte[] readField(ByteBuffer buf, int size) {
        byte[] field = new byte[size];
        buf.get(field, 0, Math.min(size, buf.remaining()));
        int end = 0;
        while (end < size && field[end] != 0) {
            end++;
        }
        return Arrays.copyOf(field, end);
    }

    /** Writes {@code value} into a fixed field of {@code size} bytes, zero-padded, one zero kept. */
    private static void writeField(ByteBuffer buf, byte[] value, int size) {
        byte[] field = new byte[size];
        if (value != null) {
            System.arraycopy(value, 0, field, 0, Math.min(value.length, size - 1));
        }
        buf.put(field);
    }

    /** One number: the value of a setting command (mode, on/off, option index). */
    public static class AW_cdr_set_cmd {
        public int value;

        public AW_cdr_set_cmd(byte[] data) {
            value = readInt(wrap(data));
        }

        public static byte[] combindContent(int value) {
            return allocate(4).putInt(value).array();
        }
    }

    /** The phone's clock: year, month (1-12), day, hour, minute, second. */
    public static class AW_cdr_set_time {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;

        public AW_cdr_set_time(byte[] data) {
            ByteBuffer buf = wrap(data);
            year = readInt(buf);
            month = readInt(buf);
            day = readInt(buf);
            hour = readInt(buf);
            minute = readInt(buf);
            second = readInt(buf);
        }

        public static int getTotalSize() {
            return 6 * 4;
        }

        public static byte[] combindContent(int year, int month, int day, int hour, int minute, int second) {
            return allocate(getTotalSize()).putInt(year).putInt(month).putInt(day).putInt(hour)
                    .putInt(minute).putInt(second).array();
        }
    }

    /** A path on the camera's card (file to delete, file whose thumbnail is asked, thumbnail). */
    public static class AW_cdr_handle_file {
        private static final int NAME_SIZE = 256;
        public byte[] fileName;

        public AW_cdr_handle_file(byte[] data) {
            fileName = readField(wrap(data), NAME_SIZE);
        }

        public static int getTotalSize() {
            return NAME_SIZE;
        }

        public static byte[] combindContent(byte[] fileName) {
            ByteBuffer buf = allocate(getTotalSize());
            writeField(buf, fileName, NAME_SIZE);
            return buf.array();
        }
    }

    /**
     * The camera's Wi-Fi: network name, the fixed authentication field (the app always sends
     * "123456") and the new password.
     */
    public static class AW_cdr_wifi_setting {
        private static final int FIELD_SIZE = 32;
        public byte[] ssid;
        public byte[] auth;
        public byte[] password;

        public AW_cdr_wifi_setting(byte[] data) {
            ByteBuffer buf = wrap(data);
            ssid = readField(buf, FIELD_SIZE);
            auth = readField(buf, FIELD_SIZE);
            password = readField(buf, FIELD_SIZE);
        }

        public static int getTotalSize() {
            return 3 * FIELD_SIZE;
        }

        public static byte[] combindContent(byte[] ssid, byte[] auth, byte[] password) {
            ByteBuffer buf = allocate(getTotalSize());
            writeField(buf, ssid, FIELD_SIZE);
            writeField(buf, auth, FIELD_SIZE);
            writeField(buf, password, FIELD_SIZE);
            return buf.array();
        }
    }

    /** The card's free and total space, in MB. */
    public static class AW_cdr_tf_capacity {
        public int remain;
        public int total;

        public AW_cdr_tf_capacity(byte[] data) {
            ByteBuffer buf = wrap(data);
            remain = readInt(buf);
            total = readInt(buf);
        }

        public static int getTotalSize() {
            return 2 * 4;
        }

        public static byte[] combindContent(int remain, int total) {
            return allocate(getTotalSize()).putInt(remain).putInt(total).array();
        }
    }

    /** One camera found by the LAN search: its UID and its IP address (text fields). */
    public static class LanSearchInfo {
        private static final int UID_SIZE = 20;
        private static final int IP_SIZE = 16;
        public byte[] UID;
        public byte[] IP;

        public LanSearchInfo(byte[] data, int off) {
            ByteBuffer buf = wrap(data);
            buf.position(Math.min(off, buf.limit()));
            UID = readField(buf, UID_SIZE);
            IP = readField(buf, IP_SIZE);
        }

        public static int getTotalSize() {
            return UID_SIZE + IP_SIZE;
        }

        public static byte[] combindContent(byte[] uid, byte[] ip) {
            ByteBuffer buf = allocate(getTotalSize());
            writeField(buf, uid, UID_SIZE);
            writeField(buf, ip, IP_SIZE);
            return buf.array();
        }

        @Override
        public String toString() {
            return "LanSearchInfo{UID=" + new String(UID, UTF8) + ", IP=" + new String(IP, UTF8) + "}";
        }
    }

    /**
     * One page of the camera's file list: page index, page count, then the page's part of the
     * text "path:size;path:size;..." (its byte length first, so the page holds only that text).
     */
    public static class AW_cdr_get_file_list {
        public int currentIndex;
        public int totalCnt;
        public byte[] filelist;

        public AW_cdr_get_file_list(byte[] data) {
            ByteBuffer buf = wrap(data);
            currentIndex = readInt(buf);
            totalCnt = readInt(buf);
            int len = Math.max(0, Math.min(readInt(buf), buf.remaining()));
            filelist = new byte[len];
            buf.get(filelist);
        }

        public static byte[] combindContent(int currentIndex, int totalCnt, byte[] filelist) {
            int len = filelist == null ? 0 : filelist.length;
            ByteBuffer buf = allocate(3 * 4 + len).putInt(currentIndex).putInt(totalCnt).putInt(len);
            if (len > 0) {
                buf.put(filelist);
            }
            return buf.array();
        }

        @Override
        public String toString() {
            return "AW_cdr_get_file_list{currentIndex=" + currentIndex + ", totalCnt=" + totalCnt
                    + ", filelist=" + new String(filelist, UTF8) + "}";
        }
    }

    /**
     * The camera's settings. Each number is an index into the option list of its setting
     * (0 = off for the on/off-like ones), followed by the firmware version text.
     */
    public static class AW_cdr_net_config {
        private static final int VERSION_SIZE = 32;
        public int record_quality;
        public int record_duration;
        public int video_timelapse;
        public int video_slow;
        public int photo_quality;
        public int photo_auto;
        public int photo_self;
        public int photo_shot;
        public int white_balance;
        public String firmware_version;

        /** Settings not yet read from a camera: every option at its first entry. */
        public AW_cdr_net_config() {
        }

        public AW_cdr_net_config(byte[] data) {
            ByteBuffer buf = wrap(data);
            record_quality = readInt(buf);
            record_duration = readInt(buf);
            video_timelapse = readInt(buf);
            video_slow = readInt(buf);
            photo_quality = readInt(buf);
            photo_auto = readInt(buf);
            photo_self = readInt(buf);
            photo_shot = readInt(buf);
            white_balance = readInt(buf);
            firmware_version = new String(readField(buf, VERSION_SIZE), UTF8);
        }

        public static int getTotalSize() {
            return 9 * 4 + VERSION_SIZE;
        }

        public byte[] combindContent() {
            ByteBuffer buf = allocate(getTotalSize()).putInt(record_quality).putInt(record_duration)
                    .putInt(video_timelapse).putInt(video_slow).putInt(photo_quality).putInt(photo_auto)
                    .putInt(photo_self).putInt(photo_shot).putInt(white_balance);
            writeField(buf, firmware_version == null ? null : firmware_version.getBytes(UTF8), VERSION_SIZE);
            return buf.array();
        }

        public int getRecord_quality() {
            return record_quality;
        }

        public int getRecord_duration() {
            return record_duration;
        }

        public int getVideo_timelapse() {
            return video_timelapse;
        }

        public int getVideo_slow() {
            return video_slow;
        }

        public int getPhoto_quality() {
            return photo_quality;
        }

        public int getPhoto_auto() {
            return photo_auto;
        }

        public int getPhoto_self() {
            return photo_self;
        }

        public int getPhoto_shot() {
            return photo_shot;
        }

        @Override
        public String toString() {
            return "AW_cdr_net_config{record_quality=" + record_quality + ", record_duration=" + record_duration
                    + ", video_timelapse=" + video_timelapse + ", video_slow=" + video_slow
                    + ", photo_quality=" + photo_quality + ", photo_auto=" + photo_auto
                    + ", photo_self=" + photo_self + ", photo_shot=" + photo_shot
                    + ", white_balance=" + white_balance + ", firmware_version=" + firmware_version + "}";
        }
    }
}
