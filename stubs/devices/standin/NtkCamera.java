/*
 * Runs one HttpServer on port 80 whose single handler records each request in requests and then
 * routes it in answer. A root-path request with custom=1 and a cmd goes to command and gets an XML
 * Function or LIST body. Any other path is looked up as a file under the card folder and sent as
 * raw bytes, or as a thumbnail when cmd is 4001. Query values are decoded as ISO-8859-1 but the
 * path as UTF-8, and a path or FPATH containing ".." maps to no file and so gets 404 or ERROR. The
 * mode, firmware and recording fields are volatile, so other threads can change them while pool
 * threads answer. The 503 countdown drops by one per root-path command request, under the object's
 * lock. stop shuts the executor down and skips the work if it already is, so a second call does
 * nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for an NTK (Novatek) Wi-Fi camera (setting obrenix.ntk, port 80): its HTTP command
 * server "/?custom=1&amp;cmd=N[&amp;par=P|&amp;str=S]" answering with XML, and its card's files.
 * It keeps a card folder (the card's root: CARDV/PHOTO/x.JPG is "A:\CARDV\PHOTO\x.JPG"), its
 * mode, its firmware version and whether it is recording. Commands: 3001 change mode (par;
 * refused with "fail" while recording), 3012 firmware version, 3015 the card's files oldest first
 * (NAME, FPATH, SIZE, TIME), 4003 delete the file whose FPATH is str ("-5" while recording, "-1"
 * for a file it doesn't have); on a file's path, cmd 4001 gives its JPEG thumbnail (a photo scaled
 * down, a video's first frame through Debian's ffmpeg, else a plain grey picture) and a plain GET
 * its bytes with Content-Length. While its Wi-Fi service is starting it answers commands with
 * HTTP 503.
 */
public class NtkCamera {

    public static final String OK = "0";
    public static final String ERROR = "-1";
    public static final String BUSY = "-5";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File card;
    private volatile String firmware = "NT96660-V1.0";
    private volatile String mode = "1";
    private volatile boolean recording;
    private int starting;
    /** Every request as path?query, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public NtkCamera(String host, File card) throws IOException {
        this.card = card;
        server = HttpServer.create(new InetSocketAddress(host, 80), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    answer(ex);
                } finally {
                    ex.close();
                }
            }
        });
    }

    public NtkCamera start() {
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (!executor.isShutdown()) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getMode() {
        return mode;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** The Wi-Fi service is still starting: the next n commands get HTTP 503. */
    public synchronized void startingFor(int n) {
        starting = n;
    }

    private synchronized boolean stillStarting() {
        return starting > 0 && starting-- > 0;
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> q = params(query);
        String cmd = "1".equals(q.get("custom")) ? q.get("cmd") : null;
        File file = path.contains("..") ? null : new File(card, URLDecoder.decode(path, "UTF-8"));
        if (cmd != null && "/".equals(path)) {
            if (stillStarting()) {
                send(ex, 503, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "text/xml", command(cmd, q).getBytes("UTF-8"));
            }
        } else if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if ("4001".equals(cmd)) {
            send(ex, 200, "image/jpeg", thumbnail(file));
        } else {
            send(ex, 200, "application/octet-stream", read(file));
        }
    }

    private String command(String cmd, Map<String, String> q) {
        if ("3001".equals(cmd)) {
            if (recording) {
                return function(cmd, "fail", null);
            }
            mode = q.get("par");
            return function(cmd, OK, null);
        } else if ("3012".equals(cmd)) {
            return function(cmd, OK, firmware);
        } else if ("3015".equals(cmd)) {
            return fileList();
        } else if ("4003".equals(cmd)) {
            if (recording) {
                return function(cmd, BUSY, null);
            }
            File file = cardFile(q.get("str"));
            return function(cmd, file != null && file.isFile() && file.delete() ? OK : ERROR, null);
        }
        return function(cmd, ERROR, null);
    }

    private static String function(String cmd, String status, String string) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + (string == null ? "" : "<String>" + escape(string) + "</String>\n") + "</Function>\n";
    }

    private String fileList() {
        List<File> files = new ArrayList<File>();
        collect(card, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getPath().compareTo(b.getPath());
            }
        });
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : files) {
            String fpath = "A:" + f.getPath().substring(card.getPath().length()).replace('/', '\\');
            xml.append("<ALLFile><File>\n<NAME>").append(escape(f.getName())).append("</NAME>\n<FPATH>").append(escape(fpath))
                    .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIME>")
                    .append(time.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>32</ATTR>\n</File>\n</ALLFile>\n");
        }
        return xml.append("</LIST>\n").toString();
    }

    private static void collect(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (c.isDirectory()) {
                collect(c, into);
            } else {
                into.add(c);
            }
        }
    }

    /** The card file of an FPATH "A:\DIR\name", or null. */
    private File cardFile(String fpath) {
        if (fpath == null || !fpath.startsWith("A:\\") || fpath.contains("..")) {
            return null;
        }
        return new File(card, fpath.substring(2).replace('\\', '/'));
    }

    private static byte[] thumbnail(File file) throws IOException {
        String name = file.getName().toUpperCase();
        BufferedImage picture = null;
        if (name.endsWith(".JPG")) {
            picture = ImageIO.read(file);
        } else {
            byte[] frame = firstFrame(file);
            if (frame != null) {
                return frame;
            }
        }
        int height = picture == null ? 120 : Math.max(1, 160 * picture.getHeight() / picture.getWidth());
        BufferedImage thumb = new BufferedImage(160, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 160, height);
        if (picture != null) {
            g.drawImage(picture, 0, 0, 160, height, null);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    /** The video's first frame as a 160 px wide JPEG, or null when ffmpeg can't make one. */
    private static byte[] firstFrame(File video) {
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                    "-vf", "scale=160:-2", "-f", "image2", "-c:v", "mjpeg", "pipe:1")
                    .redirectError(new File("/dev/null")).start();
            p.getOutputStream().close();
            byte[] jpeg = readAll(p.getInputStream());
            if (!p.waitFor(20, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
            return p.exitValue() == 0 && jpeg.length > 0 ? jpeg : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // the app encodes file paths in ISO-8859-1
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
                }
            }
        }
        return params;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
