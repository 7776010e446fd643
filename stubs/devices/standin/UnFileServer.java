package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the UN camera's web server (setting obrenix.un, port 80): it serves the files of
 * the camera's card folder (setting obrenix.un.card, the folder the UN SDK stand-in writes the
 * camera's photos, videos and thumbnails to) by their card path, e.g. /DCIM/VIDEO/x.mp4, with
 * HEAD and byte ranges.
 */
public class UnFileServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;

    public UnFileServer(String host, final File card) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                File file = new File(card, ex.getRequestURI().getPath());
                if (!file.isFile() || ex.getRequestURI().getPath().contains("..")) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                long length = file.length();
                long from = 0;
                long to = length - 1;
                int status = 200;
                String range = ex.getRequestHeaders().getFirst("Range");
                Matcher m = range == null ? null : RANGE.matcher(range);
                if (m != null && m.matches()) {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(to, Long.parseLong(m.group(2)));
                    }
                    status = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
                }
                long count = Math.max(0, to - from + 1);
                ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                if ("HEAD".equals(ex.getRequestMethod())) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
                    ex.sendResponseHeaders(status, -1);
                    ex.close();
                    return;
                }
                ex.sendResponseHeaders(status, count == 0 ? -1 : count);
                OutputStream out = ex.getResponseBody();
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    in.seek(from);
                    byte[] buf = new byte[8192];
                    while (count > 0) {
                        int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                        if (n < 0) {
                            break;
                        }
                        out.write(buf, 0, n);
                        count -= n;
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        });
    }

    public UnFileServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
