package com.tortetec.util;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the NTK camera: sends an HTTP command "/?custom=1&cmd=N[&par=P|&str=S]" and parses the
 * XML it answers with.
 * <pre>
 * &lt;Function&gt;&lt;Cmd&gt;3001&lt;/Cmd&gt;&lt;Status&gt;0&lt;/Status&gt;[&lt;String&gt;text&lt;/String&gt;]&lt;/Function&gt;
 * &lt;LIST&gt;&lt;ALLFile&gt;&lt;File&gt;&lt;NAME&gt;..&lt;/NAME&gt;&lt;FPATH&gt;..&lt;/FPATH&gt;&lt;SIZE&gt;..&lt;/SIZE&gt;&lt;TIME&gt;..&lt;/TIME&gt;&lt;/File&gt;&lt;/ALLFile&gt;...&lt;/LIST&gt;
 * </pre>
 * Network calls block: call sendCommand off the main thread.
 */
public class SendCmdParseEntity {
    private static final String TAG = "SendCmdParseEntity";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Sends one command and returns the reply body, or null when the camera cannot be reached or
     * answers with an HTTP error.
     */
    public static String sendCommand(String url, int cmd) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "cmd " + cmd + ": HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "cmd " + cmd + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads a &lt;Function&gt; reply: Cmd, Status and String. Returns null for a null or unreadable
     * reply, or one without a Status.
     */
    public static ParseResult qryResult(String xml) {
        ParseResult result = parse(xml);
        if (result == null || result.getStatus() == null) {
            return null;
        }
        return result;
    }

    /**
     * Reads a &lt;Function&gt; reply that carries a &lt;String&gt; (e.g. the firmware version of
     * 3012). Returns null for a null or unreadable reply.
     */
    public static ParseResult qryResultString(String xml) {
        return parse(xml);
    }

    /**
     * Reads a &lt;LIST&gt; reply into its files, in the camera's order. Returns null for a null or
     * unreadable reply.
     */
    public static ParseResult qryFileListResult(String xml) {
        ParseResult result = parse(xml);
        if (result != null && result.getFileItemList() == null) {
            result.setFileItemList(new ArrayList<FileItem>());
        }
        return result;
    }

    private static ParseResult parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml.trim()));
            ParseResult result = new ParseResult();
            List<FileItem> files = null;
            FileItem file = null;
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("File".equals(tag)) {
                        file = new FileItem();
                    }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    if (file != null) {
                        if ("NAME".equals(tag)) {
                            file.NAME = text;
                        } else if ("FPATH".equals(tag)) {
                            file.FPATH = text;
                        } else if ("SIZE".equals(tag)) {
                            file.SIZE = text;
                        } else if ("TIME".equals(tag)) {
                            file.TIME = text;
                        }
                    } else if ("Cmd".equals(tag)) {
                        result.setCmd(text);
                    } else if ("Status".equals(tag)) {
                        result.setStatus(text);
                    } else if ("String".equals(tag)) {
                        result.setString(text);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("File".equals(parser.getName()) && file != null) {
                        if (files == null) {
                            files = new ArrayList<FileItem>();
                        }
                        files.add(file);
                        file = null;
                    }
                    tag = null;
                }
                event = parser.next();
            }
            result.setFileItemList(files);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "bad reply: " + e);
            return null;
        }
    }
}
