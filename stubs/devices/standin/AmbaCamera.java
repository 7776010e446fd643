/*
 * Keeps a camera's settings, session token, live view, recording and card state in one object and
 * answers the app over raw sockets and HTTP. start() binds the command, data and HTTP listeners on
 * host, and each accepted link gets its own thread. On command links, talk() splits the stream
 * into JSON objects by brace depth and passes each to answer(), which runs under the object's
 * lock; data links are only drained. Tests read commands, files() and the public fields to see
 * what the app did, and stop() cancels the timer and closes the listeners, the links and the HTTP
 * server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

/**
 * Stand-in for an Amba Wi-Fi action camera (the firmware whose settings have "system_mode"), on
 * the address the app's setting obrenix.amba names. It answers one JSON object per command on
 * port 7878 (no framing), accepts data links on 8787, and serves its card folder over HTTP on
 * port 80 under /DCIM/. Everything it answers comes from what it keeps: its settings and their
 * options, battery, card size, session token, live view and recording state, and the files in
 * the card folder (its /tmp/fuse_d/), to which a recording adds a clip and a photo a picture.
 * <p>
 * Another firmware extends it: {@link #defaults()} (settings and options), {@link #mounts}
 * (camera paths to folders), {@link #webRoots} (URL paths to folders), {@link #newFile} (where a
 * new file goes), {@link #status} (values worked out from the state) and {@link #answer} (one
 * case per command; unknown ones fall to the default; {@link #inSession}, {@link #switchMode},
 * {@link #startRecording}, {@link #endRecording}). {@link #sendOnDataLinks} writes bytes on the open
 * data links, {@link #sendOnCommandLinks} a notification on the command links.
 */
public class AmbaCamera {

    public static final int COMMAND_PORT = 7878;
    public static final int DATA_PORT = 8787;
    public static final int HTTP_PORT = 80;

    /** Answers that are not 0. */
    public static final int ERROR = -1, INVALID_TOKEN = -4, UNKNOWN_COMMAND = -9, INVALID_VALUE = -13,
            BUSY = -14, NO_SUCH_FILE = -26;

    protected final String host;
    /** The card's folder; the camera sees it as /tmp/fuse_d/. */
    protected final File card;
    /** Camera path prefix → folder it stands for. */
    protected final Map<String, File> mounts = new LinkedHashMap<String, File>();
    /** URL path prefix → folder served under it. */
    protected final Map<String, File> webRoots = new LinkedHashMap<String, File>();
    /** Current settings in the order the camera lists them, and the values each may take. */
    protected final Map<String, String> settings = new LinkedHashMap<String, String>();
    protected final Map<String, List<String>> options = new LinkedHashMap<String, List<String>>();

    public volatile int battery = 90;
    public volatile boolean charging;
    public volatile long cardKb = 16L * 1024 * 1024;
    public volatile boolean cardInserted = true;
    /** Every command received, oldest first, each listed once the camera has done it. */
    public final List<JSONObject> commands = Collections.synchronizedList(new ArrayList<JSONObject>());

    private int token;
    private int nextToken = 1;
    private boolean liveView;
    private long recordStart = -1;
    private long captureStart = -1;
    private long clockShift;
    private int fileNumber;

    private ServerSocket commandServer;
    private ServerSocket dataServer;
    private HttpServer http;
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<Socket> dataLinks = Collections.synchronizedList(new ArrayList<Socket>());
    protected final Timer timer = new Timer("amba-camera", true);

    public AmbaCamera(String host, File card) {
        this.host = host;
        this.card = card;
        mounts.put("/tmp/fuse_d/", card);
        webRoots.put("/DCIM/", new File(card, "DCIM"));
        new File(card, "DCIM/100MEDIA").mkdirs();
        defaults();
    }

    /** The settings of a new camera, each with its options. */
    protected void defaults() {
        setting("camera_clock", now("yyyy-MM-dd HH:mm:ss"));
        setting("system_mode", "record");
        setting("rec_mode", "record");
        setting("video_resolution", "1920x1080 30P 16:9",
                "2560x1440 30P 16:9", "1920x1080 60P 16:9", "1920x1080 30P 16:9", "1280x720 120P 16:9", "1280x720 60P 16:9");
        setting("photo_size", "12M (4000x3000 4:3)", "12M (4000x3000 4:3)", "8M (3264x2448 4:3)", "5M (2592x1944 4:3)");
        setting("timelapse_video", "off", "off", "1", "2", "5", "10", "30", "60");
        setting("slow_motion", "off", "off", "on");
        setting("loop_back", "off", "off", "2", "3", "5");
        setting("timelapse_photo", "off", "off", "1", "2", "5", "10", "30", "60");
        setting("photo_selftimer", "off", "off", "3", "5", "10");
        setting("photo_burst", "off", "off", "3", "5", "10");
        setting("photo_stamp", "off", "off", "date", "time", "date/time");
        setting("buzzer_volume", "high", "mute", "low", "high");
        setting("wifi_ssid", "AMBA_CAMERA");
        setting("wifi_password", "1234567890");
        setting("led_mode", "on", "on", "off");
        setting("hw_version", "HW_A1");
        setting("serial_number", "AMB0000001");
        setting("sw_version", "AMBA_V1.0.3_20180601");
        setting("sdcard_need_format", "no-need");
        setting("stream_out_type", "rtsp", "rtsp");
    }

    protected final void setting(String key, String value, String... choices) {
        settings.put(key, value);
        if (choices.length > 0) {
            options.put(key, Arrays.asList(choices));
        }
    }

    public synchronized String get(String key) {
        String derived = status(key);
        return derived != null ? derived : settings.get(key);
    }

    public synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    /** Values the camera works out from its state rather than keeps. */
    protected String status(String key) {
        if ("app_status".equals(key)) {
            return recordStart >= 0 ? "record" : liveView ? "vf" : "idle";
        }
        if ("rec_mode".equals(key)) {
            if ("capture".equals(settings.get("system_mode"))) {
                return on("photo_burst") ? "burst quality" : on("photo_selftimer") ? "precise self quality"
                        : on("timelapse_photo") ? "precise quality cont" : "precise quality";
            }
            return on("loop_back") ? "record_loop_back" : on("timelapse_video") ? "record_timelapse"
                    : on("slow_motion") ? "record_show_motion" : "record";
        }
        if ("sd_card_status".equals(key)) {
            return cardInserted ? "insert" : "remove";
        }
        return null;
    }

    protected boolean on(String key) {
        String value = settings.get(key);
        return value != null && !"off".equals(value);
    }

    /** The camera's time runs on: a recording or a continuous capture gets that much longer. */
    public synchronized void elapse(int seconds) {
        clockShift += seconds * 1000L;
    }

    public synchronized boolean isRecording() {
        return recordStart >= 0;
    }

    public synchronized boolean isLiveViewOn() {
        return liveView;
    }

    /** The files on the card, in the camera's folders, sorted by name. */
    public List<File> files() {
        List<File> list = new ArrayList<File>();
        collect(new File(card, "DCIM"), list);
        Collections.sort(list);
        return list;
    }

    protected static void collect(File dir, List<File> list) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, list);
            } else {
                list.add(f);
            }
        }
    }

    /** The commands received with this msg_id, oldest first. */
    public List<JSONObject> received(int msgId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (commands) {
            for (JSONObject c : commands) {
                if (c.optInt("msg_id") == msgId) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- commands

    /** The answer to one command; null for one that gets none (the app's heartbeat answer). */
    protected synchronized JSONObject answer(int id, JSONObject cmd) throws JSONException {
        if (id == 1793) {
            return null;
        }
        if (!inSession(id, cmd)) {
            return reply(id, INVALID_TOKEN);
        }
        String type = cmd.optString("type");
        String param = cmd.optString("param");
        switch (id) {
            case 257:
                token = nextToken++;
                return reply(id, 0).put("param", token);
            case 258:
                token = 0;
                liveView = false;
                return reply(id, 0);
            case 1: {
                String value = get(type);
                return value == null ? reply(id, INVALID_VALUE) : reply(id, 0).put("type", type).put("param", value);
            }
            case 2: {
                List<String> allowed = options.get(type);
                if (allowed != null && !allowed.contains(param)) {
                    return reply(id, INVALID_VALUE);
                }
                settings.put(type, param);
                return reply(id, 0).put("type", type).put("param", param);
            }
            case 3: {
                JSONArray all = new JSONArray();
                all.put(new JSONObject().put("app_status", get("app_status")));
                for (String key : settings.keySet()) {
                    all.put(new JSONObject().put(key, get(key)));
                }
                return reply(id, 0).put("param", all);
            }
            case 4:
                for (File root : mounts.values()) {
                    delete(new File(root, "DCIM"));
                }
                new File(card, "DCIM/100MEDIA").mkdirs();
                return reply(id, 0);
            case 5:
                if (!cardInserted) {
                    return reply(id, ERROR);
                }
                return reply(id, 0).put("type", type).put("param", "total".equals(type) ? cardKb : cardKb - usedKb());
            case 9: {
                List<String> allowed = options.get(param);
                if (allowed == null) {
                    return reply(id, INVALID_VALUE);
                }
                return reply(id, 0).put("param", param).put("options", new JSONArray(allowed));
            }
            case 13:
                return reply(id, 0).put("type", charging ? "adapter" : "battery").put("param", battery);
            case 259:
                liveView = true;
                return reply(id, 0);
            case 260:
                liveView = false;
                return reply(id, 0);
            case 513:
                return reply(id, startRecording() ? 0 : BUSY);
            case 514: {
                File clip = endRecording();
                if (clip == null) {
                    return reply(id, ERROR);
                }
                return reply(id, 0).put("param", cameraPath(clip));
            }
            case 515:
                if (recordStart < 0) {
                    return reply(id, ERROR);
                }
                return reply(id, 0).put("param", (clock() - recordStart) / 1000);
            case 769:
                return takePhoto(id);
            case 770: {
                if (captureStart < 0) {
                    return reply(id, ERROR);
                }
                int interval = Integer.parseInt(settings.get("timelapse_photo"));
                long shots = 1 + (clock() - captureStart) / 1000 / interval;
                captureStart = -1;
                for (int i = 0; i < shots; i++) {
                    writePhoto(newFile("JPG"));
                }
                return new JSONObject().put("msg_id", 7).put("type", "continue_burst_complete");
            }
            case 1281: {
                File file = file(param);
                if (file == null || !file.isFile() || !file.delete()) {
                    return reply(id, NO_SUCH_FILE);
                }
                return reply(id, 0);
            }
            case 1282:
                return listing(id, param.split(" ")[0]);
            case 0x601:
                return reply(id, 0);
            default:
                return reply(id, UNKNOWN_COMMAND);
        }
    }

    /**
     * A photo by the capture settings: a burst takes its number of pictures, a continuous capture
     * starts (770 ends it), and the self-timer answers with a PHOTO_pressed notification and takes
     * the picture when it has run down.
     */
    private JSONObject takePhoto(int id) throws JSONException {
        if (recordStart >= 0 || captureStart >= 0) {
            return reply(id, BUSY);
        }
        switchMode("capture");
        if (on("timelapse_photo")) {
            captureStart = clock();
            return reply(id, 0);
        }
        if (on("photo_selftimer")) {
            int seconds = Integer.parseInt(settings.get("photo_selftimer"));
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    writePhoto(newFile("JPG"));
                }
            }, seconds * 1000L);
            return new JSONObject().put("msg_id", 7).put("type", "PHOTO_pressed").put("param", seconds);
        }
        int shots = on("photo_burst") ? Integer.parseInt(settings.get("photo_burst")) : 1;
        for (int i = 0; i < shots; i++) {
            writePhoto(newFile("JPG"));
        }
        return reply(id, 0);
    }

    /** Whether a command may run: 257 always, any other with the session's token. */
    protected boolean inSession(int id, JSONObject cmd) {
        return id == 257 || (token != 0 && cmd.optInt("token") == token);
    }

    /** Puts the camera in "record" or "capture" mode. */
    protected void switchMode(String mode) {
        settings.put("system_mode", mode);
    }

    /** Starts a recording; false while one runs. */
    protected synchronized boolean startRecording() {
        if (recordStart >= 0) {
            return false;
        }
        switchMode("record");
        recordStart = clock();
        return true;
    }

    /** Ends the recording with a clip of its length; null when none runs. */
    protected synchronized File endRecording() {
        if (recordStart < 0) {
            return null;
        }
        int seconds = (int) ((clock() - recordStart) / 1000);
        recordStart = -1;
        File clip = newFile("MP4");
        writeClip(clip, Math.max(1, seconds));
        return clip;
    }

    private JSONObject listing(int id, String path) throws JSONException {
        File dir = file(path);
        if (dir == null || !dir.isDirectory()) {
            return reply(id, NO_SUCH_FILE);
        }
        File[] children = dir.listFiles();
        Arrays.sort(children);
        JSONArray listing = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (File f : children) {
            String name = f.isDirectory() ? f.getName() + "/" : f.getName();
            listing.put(new JSONObject().put(name, (f.isDirectory() ? 0 : f.length()) + " bytes|"
                    + format.format(new Date(f.lastModified()))));
        }
        return reply(id, 0).put("listing", listing);
    }

    protected static JSONObject reply(int id, int rval) throws JSONException {
        return new JSONObject().put("rval", rval).put("msg_id", id);
    }

    // ---------------------------------------------------------------- files

    /** The folder a camera path stands for, or null outside the camera's mounts. */
    protected File file(String cameraPath) {
        for (Map.Entry<String, File> mount : mounts.entrySet()) {
            if (cameraPath.startsWith(mount.getKey())) {
                return inside(mount.getValue(), cameraPath.substring(mount.getKey().length()));
            }
        }
        return null;
    }

    protected String cameraPath(File file) {
        for (Map.Entry<String, File> mount : mounts.entrySet()) {
            String root = mount.getValue().getAbsolutePath() + File.separator;
            if (file.getAbsolutePath().startsWith(root)) {
                return mount.getKey() + file.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/');
            }
        }
        return null;
    }

    private static File inside(File root, String relative) {
        try {
            File f = new File(root, relative);
            String rootPath = root.getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.equals(rootPath) || path.startsWith(rootPath + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** A new file name in the camera's media folder. */
    protected File newFile(String extension) {
        File dir = new File(card, "DCIM/100MEDIA");
        dir.mkdirs();
        File f;
        do {
            f = new File(dir, String.format(Locale.US, "AMBA%04d.%s", ++fileNumber, extension));
        } while (f.exists());
        return f;
    }

    /** A small JPEG picture. */
    public static void writePhoto(File file) {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small H.264 clip of that many seconds, made by the system's ffmpeg. */
    public static void writeClip(File file, int seconds) {
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "testsrc=duration=" + seconds + ":size=160x90:rate=5", "-pix_fmt", "yuv420p", "-c:v", "libx264",
                    "-preset", "ultrafast", "-f", "mp4", file.getAbsolutePath()).redirectErrorStream(true).start();
            p.getOutputStream().close();
            InputStream out = p.getInputStream();
            while (out.read() != -1) {
                // ffmpeg's messages are not needed
            }
            if (p.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed on " + file);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private long usedKb() {
        long bytes = 0;
        for (File f : files()) {
            bytes += f.length();
        }
        return bytes / 1024;
    }

    protected static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    delete(f);
                }
                f.delete();
            }
        }
    }

    protected long clock() {
        return System.currentTimeMillis() + clockShift;
    }

    private String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(clock()));
    }

    // ---------------------------------------------------------------- links

    public AmbaCamera start() throws IOException {
        commandServer = listen(COMMAND_PORT);
        dataServer = listen(DATA_PORT);
        http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        accept(commandServer, true);
        accept(dataServer, false);
        return this;
    }

    public void stop() {
        timer.cancel();
        close(commandServer);
        close(dataServer);
        synchronized (sockets) {
            for (Socket s : sockets) {
                close(s);
            }
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** Writes bytes on every open data link (payloads that follow a command's answer). */
    protected void sendOnDataLinks(byte[] bytes) throws IOException {
        synchronized (dataLinks) {
            for (Socket s : dataLinks) {
                if (!s.isClosed()) {
                    s.getOutputStream().write(bytes);
                    s.getOutputStream().flush();
                }
            }
        }
    }

    /** Writes a message the camera starts itself (a notification) on every open command link. */
    protected void sendOnCommandLinks(JSONObject message) throws IOException {
        byte[] bytes = message.toString().getBytes("UTF-8");
        synchronized (sockets) {
            for (Socket s : sockets) {
                if (!dataLinks.contains(s) && !s.isClosed()) {
                    synchronized (s) {
                        s.getOutputStream().write(bytes);
                        s.getOutputStream().flush();
                    }
                }
            }
        }
    }

    /** The data links open now. */
    public int dataLinkCount() {
        int n = 0;
        synchronized (dataLinks) {
            for (Socket s : dataLinks) {
                if (!s.isClosed()) {
                    n++;
                }
            }
        }
        return n;
    }

    private ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        return server;
    }

    private void accept(final ServerSocket server, final boolean commandLink) {
        Thread t = new Thread("amba-" + server.getLocalPort()) {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        sockets.add(s);
                        if (!commandLink) {
                            dataLinks.add(s);
                        }
                        new Thread("amba-link-" + server.getLocalPort()) {
                            @Override
                            public void run() {
                                if (commandLink) {
                                    talk(s);
                                } else {
                                    drain(s);
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Reads JSON objects as they come (no delimiters between them) and answers each. */
    private void talk(Socket s) {
        try {
            Reader in = new InputStreamReader(s.getInputStream(), "UTF-8");
            Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            StringBuilder object = new StringBuilder();
            int depth = 0;
            boolean inString = false, escaped = false;
            for (int c; (c = in.read()) != -1; ) {
                if (depth == 0 && c != '{') {
                    continue;
                }
                object.append((char) c);
                if (inString) {
                    if (escaped) {
                        escaped = false;
                    } else if (c == '\\') {
                        escaped = true;
                    } else if (c == '"') {
                        inString = false;
                    }
                } else if (c == '"') {
                    inString = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    JSONObject answer = handle(object.toString());
                    object.setLength(0);
                    if (answer != null) {
                        synchronized (s) {
                            out.write(answer.toString());
                            out.flush();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            close(s);
        }
    }

    private JSONObject handle(String text) {
        JSONObject cmd = null;
        try {
            cmd = new JSONObject(text);
            return answer(cmd.optInt("msg_id"), cmd);
        } catch (JSONException e) {
            try {
                return reply(0, ERROR);
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        } finally {
            if (cmd != null) {
                commands.add(cmd); // listed once its work is done, before its answer goes out
            }
        }
    }

    private static void drain(Socket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1) {
                // the app sends nothing the camera needs here
            }
        } catch (IOException e) {
            // closed
        } finally {
            close(s);
        }
    }

    /** GET and HEAD of the card's files, with byte ranges. */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = null;
        for (Map.Entry<String, File> root : webRoots.entrySet()) {
            if (path.startsWith(root.getKey())) {
                file = inside(root.getValue(), path.substring(root.getKey().length()));
            }
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (file == null || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long from = 0, to = file.length() - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            from = Long.parseLong(ends[0]);
            if (ends.length > 1 && !ends[1].isEmpty()) {
                to = Math.min(to, Long.parseLong(ends[1]));
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length());
        }
        long length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", file.getName().toUpperCase(Locale.US).endsWith("MP4") ? "video/mp4" : "image/jpeg");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, length);
        OutputStream out = ex.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            in.skip(from);
            byte[] buf = new byte[8192];
            for (long left = length; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
