package com.rp.rptool.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the UN camera SDK (com.rp.rptool): the camera at the other end of the
 * session. Its settings, clock and Wi-Fi are kept in memory; its card is a real folder (setting
 * "obrenix.un.card"): the media under DCIM, the thumbnails it makes under THUMB. A photo or a
 * recording writes a real file there with the system's ffmpeg (a test pattern), and the card's
 * files are what the file list reports, what delete and format remove, and what the stand-in
 * file server (stubs/devices) serves at the camera's address (setting "obrenix.un"). It answers
 * each IOCTRL command with the payload(s) of its reply; RPToolUtil sends them as command + 1.
 */
class UnCamera {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Card size in MB. */
    private static final int CARD_MB = 30 * 1024;
    /** Bytes of file-list text per reply page. */
    private static final int PAGE_SIZE = 1024;
    /** Shots per photo for photo_shot 0 (off) to 3. */
    private static final int[] BURST = {1, 3, 5, 10};

    final File card;
    private final RPIOCtrlDefs.AW_cdr_net_config config = new RPIOCtrlDefs.AW_cdr_net_config();
    private String ssid = "UNCAM";
    private String wifiPassword = "12345678";
    /** Camera clock minus phone clock, in ms: the clock starts at 2016-01-01 00:00 until 40977 sets it. */
    private long clockOffset;
    private long recordStart = -1;
    /** 41018 (video) or 41030 (slow motion): only the same command stops the recording. */
    private int recordedBy;
    private int fileNumber;

    UnCamera(File card) {
        this.card = card;
        config.firmware_version = "UN-V1.0.0";
        Calendar c = Calendar.getInstance();
        c.set(2016, Calendar.JANUARY, 1, 0, 0, 0);
        clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
    }

    String getUid() {
        return "UNCAM-000001";
    }

    /** The password the camera was set up with (setting "obrenix.un.password"). */
    String getPassword() {
        return System.getProperty("obrenix.un.password", "12345");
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
                delete(new File(card, "DCIM"));
                delete(new File(card, "THUMB"));
                break;
            case 40997:
                return fileListPages();
            case 41002:
                return Collections.singletonList(RPIOCtrlDefs.AW_cdr_tf_capacity.combindContent(remainMb(), CARD_MB));
            case 41004: {
                String path = path(data);
                new File(card, path).delete();
                new File(card, thumbPath(path)).delete();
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
            case 41016: {
                int shots = BURST[Math.max(0, Math.min(config.photo_shot, BURST.length - 1))];
                for (int i = 0; i < shots; i++) {
                    ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x360", "-frames:v", "1", newFile("PHOTO", ".jpg"));
                }
                break;
            }
            case 41018:
            case 41030:
                if (value(data) == 1) {
                    recordStart = System.currentTimeMillis();
                    recordedBy = type;
                } else if (recordStart >= 0 && recordedBy == type) {
                    long seconds = Math.max(1, Math.round((System.currentTimeMillis() - recordStart) / 1000.0));
                    recordStart = -1;
                    ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x180:rate=10", "-t", String.valueOf(seconds),
                            "-c:v", "mpeg4", newFile("VIDEO", ".mp4"));
                }
                break;
            case 41032: {
                String path = path(data);
                String thumb = thumbPath(path);
                File file = new File(card, thumb);
                if (!file.exists() && new File(card, path).exists()) {
                    file.getParentFile().mkdirs();
                    ffmpeg("-i", new File(card, path).getPath(), "-frames:v", "1", "-s", "160x90", file.getPath());
                }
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

    /** "/DCIM/VIDEO/x.mp4" has its thumbnail at "/THUMB/VIDEO/x.bmp". */
    private static String thumbPath(String path) {
        int dot = path.lastIndexOf('.');
        String base = dot < 0 ? path : path.substring(0, dot);
        return base.replaceFirst("^/DCIM/", "/THUMB/") + ".bmp";
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The media on the card, as "/DCIM/..." paths in name order. */
    private List<String> media() {
        List<String> paths = new ArrayList<String>();
        collect(new File(card, "DCIM"), "/DCIM", paths);
        Collections.sort(paths);
        return paths;
    }

    private static void collect(File dir, String path, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, path + "/" + child.getName(), out);
            } else {
                out.add(path + "/" + child.getName());
            }
        }
    }

    private int remainMb() {
        long used = 0;
        for (String path : media()) {
            used += new File(card, path).length();
        }
        return (int) Math.max(0, CARD_MB - used / (1024 * 1024));
    }

    /** A new file "<card>/DCIM/<dir>/yyyyMMdd_HHmmss_NNNN<ext>", named after the camera clock. */
    private String newFile(String dir, String ext) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        fileNumber++;
        File file = new File(card, String.format(Locale.US, "DCIM/%s/%04d%02d%02d_%02d%02d%02d_%04d%s", dir,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), fileNumber, ext));
        file.getParentFile().mkdirs();
        return file.getPath();
    }

    /** Runs the system's ffmpeg with these arguments (output last) and waits for it. */
    private static void ffmpeg(String... args) {
        List<String> cmd = new ArrayList<String>();
        Collections.addAll(cmd, "ffmpeg", "-v", "error", "-y");
        Collections.addAll(cmd, args);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            p.getOutputStream().close();
            while (p.getInputStream().read() != -1) {
                // drain ffmpeg's messages
            }
            p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The list "path:size;..." cut into pages at entry boundaries; an empty card gives one empty page. */
    private List<byte[]> fileListPages() {
        List<String> texts = new ArrayList<String>();
        StringBuilder page = new StringBuilder();
        for (String path : media()) {
            String entry = path + ":" + new File(card, path).length() + ";";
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
