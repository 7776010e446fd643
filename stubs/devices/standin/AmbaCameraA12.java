package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import javax.imageio.ImageIO;

/**
 * Stand-in for an Amba Wi-Fi action camera of the A12 firmware (the one whose settings have
 * "sys_mode"), on the address the app's setting obrenix.amba names. It is {@link AmbaCamera} with
 * that firmware's settings (Switch_mode, video_timelapse, Loop_Record, photo_autoShoot,
 * photo_selfTimer, photo_burstRate, ...), battery in steps 2..5, its card seen as /tmp/SD0/ with
 * the media under AMBA/ (served over HTTP under /SD/AMBA/, new files reported as C:\AMBA\...),
 * thumbnails over the data link (261, then 1025 answers the size and writes the JPEG on the data
 * links), and a shutter button whose presses the app hears of by notifications.
 */
public class AmbaCameraA12 extends AmbaCamera {

    private int fileNumber;
    private long autoShootStart = -1;

    public AmbaCameraA12(String host, File card) {
        super(host, card);
        mounts.clear();
        webRoots.clear();
        mounts.put("/tmp/SD0/", card);
        webRoots.put("/SD/AMBA/", new File(card, "AMBA"));
        new File(card, "AMBA/100MEDIA").mkdirs();
        battery = 5;
    }

    @Override
    protected void defaults() {
        setting("camera_clock", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        setting("Switch_mode", "video", "video", "photo");
        setting("sys_mode", "record");
        setting("rec_mode", "record");
        setting("capture_mode", "precise");
        setting("video_resolution", "1920x1080 30P 16:9",
                "3840x2160 30P 16:9", "2560x1440 30P 16:9", "1920x1080 60P 16:9", "1920x1080 30P 16:9", "1280x720 60P 16:9");
        setting("video_quality", "S.Fine", "S.Fine", "Fine", "Normal");
        setting("video_stamp", "off", "off", "date", "time", "date/time");
        setting("video_timelapse", "off", "off", "1s", "2s", "5s", "10s", "30s", "60s");
        setting("Loop_Record", "off", "off", "60s", "120s", "180s", "300s");
        setting("photo_size", "12M (4000x3000 4:3)", "12M (4000x3000 4:3)", "8M (3264x2448 4:3)", "5M (2592x1944 4:3)");
        setting("photo_stamp", "off", "off", "date", "time", "date/time");
        setting("photo_autoShoot", "off", "off", "3s", "5s", "10s", "30s", "60s");
        setting("photo_selfTimer", "off", "off", "2s", "3s", "5s", "10s");
        setting("photo_burstRate", "off", "off", "3p", "5p", "10p");
        setting("buzzer_volume", "high", "mute", "low", "high");
        setting("led_mode", "on", "on", "off");
        setting("wifi_ssid", "AMBA_CAMERA");
        setting("wifi_password", "1234567890");
        setting("hw_version", "HW_A12");
        setting("serial_number", "A120000001");
        setting("sw_version", "A12_V2.0.1_20190301");
        setting("sdcard_need_format", "no-need");
    }

    /** sys_mode follows Switch_mode; rec_mode and capture_mode name the mode the settings make. */
    @Override
    protected String status(String key) {
        boolean photo = "photo".equals(settings.get("Switch_mode"));
        String capture = on("photo_burstRate") ? "burst" : "precise";
        if ("sys_mode".equals(key)) {
            return photo ? "capture" : "record";
        }
        if ("capture_mode".equals(key)) {
            return capture;
        }
        if ("rec_mode".equals(key)) {
            return photo ? capture : on("Loop_Record") ? "Loop_Record" : on("video_timelapse") ? "video_timelapse" : "record";
        }
        return super.status(key);
    }

    @Override
    protected void switchMode(String mode) {
        settings.put("Switch_mode", "capture".equals(mode) ? "photo" : "video");
    }

    @Override
    protected synchronized JSONObject answer(int id, JSONObject cmd) throws JSONException {
        if (id == 1793 || !inSession(id, cmd)) {
            return super.answer(id, cmd);
        }
        switch (id) {
            case 4:
                delete(new File(card, "AMBA"));
                new File(card, "AMBA/100MEDIA").mkdirs();
                return reply(id, 0);
            case 261:
                return reply(id, 0);
            case 769:
                return takePhoto(id);
            case 1025: {
                File file = file(cmd.optString("param"));
                byte[] thumb = file != null && file.isFile() ? thumbnail(file) : null;
                if (thumb == null) {
                    return reply(id, NO_SUCH_FILE);
                }
                try {
                    sendOnDataLinks(thumb);
                } catch (IOException e) {
                    return reply(id, ERROR);
                }
                return reply(id, 0).put("size", thumb.length);
            }
            default:
                return super.answer(id, cmd);
        }
    }

    /** A photo by the photo settings: auto-shoot starts, the self-timer runs down, a burst takes its number. */
    private JSONObject takePhoto(int id) throws JSONException {
        if (isRecording() || autoShootStart >= 0) {
            return reply(id, BUSY);
        }
        switchMode("capture");
        if (on("photo_autoShoot")) {
            autoShootStart = clock();
        } else if (on("photo_selfTimer")) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    writePhoto(newFile("JPG"));
                }
            }, number("photo_selfTimer") * 1000L);
        } else {
            for (int i = on("photo_burstRate") ? number("photo_burstRate") : 1; i > 0; i--) {
                writePhoto(newFile("JPG"));
            }
        }
        return reply(id, 0);
    }

    /**
     * The camera's shutter button: it ends an auto-shoot (a picture per interval), or else starts
     * or ends a recording, and tells the app by a notification.
     */
    public synchronized void pressShutter() throws Exception {
        JSONObject note = new JSONObject().put("msg_id", 7);
        if (autoShootStart >= 0) {
            for (long i = 1 + (clock() - autoShootStart) / 1000 / number("photo_autoShoot"); i > 0; i--) {
                writePhoto(newFile("JPG"));
            }
            autoShootStart = -1;
            note.put("type", "complete_timelapse_photo");
        } else if (isRecording()) {
            note.put("type", "video_record_complete").put("param", cameraPath(endRecording()));
        } else {
            startRecording();
            note.put("type", "start_video_record");
        }
        sendOnCommandLinks(note);
    }

    private int number(String key) {
        return Integer.parseInt(settings.get(key).replaceAll("\\D", ""));
    }

    /** A JPEG thumbnail: a photo scaled down, or a clip's first frame. */
    private static byte[] thumbnail(File file) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (file.getName().toUpperCase(Locale.US).endsWith(".MP4")) {
                Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getAbsolutePath(), "-frames:v", "1",
                        "-f", "image2pipe", "-c:v", "mjpeg", "-").start();
                p.getOutputStream().close();
                InputStream in = p.getInputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return p.waitFor() == 0 && out.size() > 0 ? out.toByteArray() : null;
            }
            BufferedImage photo = ImageIO.read(file);
            if (photo == null) {
                return null;
            }
            BufferedImage small = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            small.createGraphics().drawImage(photo.getScaledInstance(160, 120, Image.SCALE_FAST), 0, 0, null);
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    @Override
    public List<File> files() {
        List<File> list = new ArrayList<File>();
        collect(new File(card, "AMBA"), list);
        Collections.sort(list);
        return list;
    }

    /** A new file name in the camera's AMBA media folder. */
    @Override
    protected File newFile(String extension) {
        File dir = new File(card, "AMBA/100MEDIA");
        dir.mkdirs();
        File f;
        do {
            f = new File(dir, String.format(Locale.US, "A12C%04d.%s", ++fileNumber, extension));
        } while (f.exists());
        return f;
    }

    /** New files are reported in the camera's drive form, C:\AMBA\... */
    @Override
    protected String cameraPath(File file) {
        String path = super.cameraPath(file);
        return path == null ? null : "C:" + path.substring("/tmp/SD0".length()).replace('/', '\\');
    }
}
