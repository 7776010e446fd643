package com.rp.rptool.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the UN camera SDK (com.rp.rptool): the camera at the other end of the
 * session, kept as plain state in memory (settings, clock, card with its files, Wi-Fi). It answers
 * each IOCTRL command with the payload(s) of its reply; RPToolUtil sends them as type command + 1.
 * The camera's address is the system property "obrenix.un".
 */
class UnCamera {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Card size in MB. */
    private static final int CARD_MB = 30 * 1024;
    /** Bytes of file-list text per reply page. */
    private static final int PAGE_SIZE = 1024;
    private static final long PHOTO_BYTES = 3L * 1024 * 1024;
    private static final long VIDEO_BYTES_PER_SECOND = 2L * 1024 * 1024;

    /** A file on the card. */
    private static class CardFile {
        final String path;
        final long size;

        CardFile(String path, long size) {
            this.path = path;
            this.size = size;
        }
    }

    private final RPIOCtrlDefs.AW_cdr_net_config config = new RPIOCtrlDefs.AW_cdr_net_config();
    private final List<CardFile> files = new ArrayList<CardFile>();
    private String ssid = "UNCAM";
    private String wifiPassword = "12345678";
    /** Camera clock minus phone clock, in ms, from the last 40977. */
    private long clockOffset;
    private long recordStart = -1;
    private int fileNumber;

    UnCamera() {
        config.firmware_version = "UN-V1.0.0";
    }

    String getUid() {
        return "UNCAM-000001";
    }

    String getPassword() {
        return "12345";
    }

    String getIp() {
        return System.getProperty("obrenix.un", "192.168.100.1");
    }

    /** The reply payloads for one command (one entry per reply; null = a reply without payload). */
    synchronized List<byte[]> handle(int type, byte[] data) {
        switch (type) {
            case 40961:
                config.record_quality = value(data);
                break;
            case 40963:
                config.record_duration = value(data);
                break;
            case 40965:
                config.photo_quality = value(data);
                break;
            case 40967:
                config.white_balance = value(data);
                break;
            case 41028:
                config.video_timelapse = value(data);
                break;
            case 41034:
                config.video_slow = value(data);
                break;
            case 41036:
                config.photo_self = value(data);
                break;
            case 41038:
                config.photo_auto = value(data);
                break;
            case 41048:
                config.photo_shot = value(data);
                break;
            case 40977: {
                RPIOCtrlDefs.AW_cdr_set_time time = new RPIOCtrlDefs.AW_cdr_set_time(data);
                Calendar c = Calendar.getInstance();
                c.set(time.year, time.month - 1, time.day, time.hour, time.minute, time.second);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                break;
            }
            case 40991:
                files.clear();
                break;
            case 40997:
                return fileListPages();
            case 41002:
                return Collections.singletonList(RPIOCtrlDefs.AW_cdr_tf_capacity.combindContent(remainMb(), CARD_MB));
            case 41004: {
                String path = path(data);
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).path.equals(path)) {
                        files.remove(i);
                        break;
                    }
                }
                break;
            }
            case 41009: {
                RPIOCtrlDefs.AW_cdr_wifi_setting wifi = new RPIOCtrlDefs.AW_cdr_wifi_setting(data);
                ssid = new String(wifi.ssid, UTF8);
                wifiPassword = new String(wifi.password, UTF8);
                break;
            }
            case 41012:
                return Collections.singletonList(config.combindContent());
            case 41016:
                files.add(new CardFile(newPath("PHOTO", ".jpg"), PHOTO_BYTES));
                break;
            case 41018:
            case 41030:
                if (value(data) == 1) {
                    recordStart = System.currentTimeMillis();
                } else if (recordStart >= 0) {
                    long seconds = Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
                    files.add(new CardFile(newPath("VIDEO", ".mp4"), seconds * VIDEO_BYTES_PER_SECOND));
                    recordStart = -1;
                }
                break;
            case 41032: {
                String path = path(data);
                int dot = path.lastIndexOf('.');
                String thumb = (dot < 0 ? path : path.substring(0, dot)) + ".bmp";
                return Collections.singletonList(RPIOCtrlDefs.AW_cdr_handle_file.combindContent(thumb.getBytes(UTF8)));
            }
            default:
                break;
        }
        return Collections.singletonList(null);
    }

    private static int value(byte[] data) {
        return new RPIOCtrlDefs.AW_cdr_set_cmd(data).value;
    }

    private static String path(byte[] data) {
        return new String(new RPIOCtrlDefs.AW_cdr_handle_file(data).fileName, UTF8);
    }

    private int remainMb() {
        long used = 0;
        for (CardFile f : files) {
            used += f.size;
        }
        return (int) Math.max(0, CARD_MB - used / (1024 * 1024));
    }

    /** "/DCIM/<dir>/yyyyMMdd_HHmmss_NNNN<ext>", named after the camera clock. */
    private String newPath(String dir, String ext) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        fileNumber++;
        return String.format(Locale.US, "/DCIM/%s/%04d%02d%02d_%02d%02d%02d_%04d%s", dir,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), fileNumber, ext);
    }

    /** The list "path:size;..." cut into pages at entry boundaries; an empty card gives one empty page. */
    private List<byte[]> fileListPages() {
        List<String> texts = new ArrayList<String>();
        StringBuilder page = new StringBuilder();
        for (CardFile f : files) {
            String entry = f.path + ":" + f.size + ";";
            if (page.length() > 0 && page.length() + entry.length() > PAGE_SIZE) {
                texts.add(page.toString());
                page.setLength(0);
            }
            page.append(entry);
        }
        texts.add(page.toString());
        List<byte[]> pages = new ArrayList<byte[]>();
        for (int i = 0; i < texts.size(); i++) {
            pages.add(RPIOCtrlDefs.AW_cdr_get_file_list.combindContent(i, texts.size(), texts.get(i).getBytes(UTF8)));
        }
        return pages;
    }
}
