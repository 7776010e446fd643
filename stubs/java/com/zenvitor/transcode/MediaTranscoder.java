package com.zenvitor.transcode;

import android.os.Handler;
import android.os.Looper;

import com.zenvitor.transcode.filters.helper.MagicFilterType;
import com.zenvitor.transcode.format.MediaFormatStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video editor's transcoder (MediaCodec decoding, an OpenGL filter pass and
 * MediaCodec encoding: a renderer that cannot run here). It writes the output video with the
 * system's ffmpeg (Debian's /usr/bin/ffmpeg) at the preset's frame size and bit rates, H.264 and
 * AAC in MP4; the colour filter is not drawn. Progress and the outcome reach the listener on the
 * main thread.
 */
public class MediaTranscoder {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static MediaTranscoder instance;

    public interface Listener {
        /** progress 0..1, or below 0 when the length of the input is unknown. */
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MediaTranscoder getInstance() {
        if (instance == null) {
            instance = new MediaTranscoder();
        }
        return instance;
    }

    /**
     * Transcodes the video read from inFileDescriptor into outPath, in the background. metadata
     * entries are written into the output's metadata.
     */
    public Future<Void> transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                                       final MagicFilterType filterType, final Map<String, String> metadata,
                                       final MediaFormatStrategy strategy, final Listener listener) {
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                File input = null;
                try {
                    input = File.createTempFile("transcode", ".mp4");
                    copy(new FileInputStream(inFileDescriptor), input);
                    JSONObject probe = probe(input);
                    double duration = probe.getJSONObject("format").optDouble("duration", -1);
                    List<String> cmd = new ArrayList<String>();
                    cmd.add("ffmpeg");
                    cmd.add("-y");
                    cmd.add("-i");
                    cmd.add(input.getAbsolutePath());
                    int[] size = outputSize(probe, strategy);
                    if (size != null) {
                        cmd.add("-vf");
                        cmd.add("scale=" + size[0] + ":" + size[1]);
                    }
                    cmd.add("-c:v");
                    cmd.add("libx264");
                    cmd.add("-b:v");
                    cmd.add(String.valueOf(strategy.getVideoBitrate()));
                    cmd.add("-c:a");
                    cmd.add("aac");
                    cmd.add("-b:a");
                    cmd.add(String.valueOf(strategy.getAudioBitrate()));
                    if (metadata != null) {
                        for (Map.Entry<String, String> e : metadata.entrySet()) {
                            cmd.add("-metadata");
                            cmd.add(e.getKey() + "=" + e.getValue());
                        }
                    }
                    cmd.add(outPath);
                    int code = run(cmd, duration, listener);
                    if (code != 0) {
                        throw new IOException("ffmpeg exited with " + code);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeCompleted();
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                } finally {
                    if (input != null) {
                        input.delete();
                    }
                }
                return null;
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static void copy(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            os.write(buf, 0, n);
        }
        os.close();
        in.close();
    }

    private static JSONObject probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json", "-show_format",
                "-show_streams", file.getAbsolutePath()).redirectErrorStream(true).start();
        p.getOutputStream().close();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line).append('\n');
        }
        r.close();
        if (p.waitFor() != 0) {
            throw new IOException("ffprobe cannot read the input");
        }
        return new JSONObject(sb.toString());
    }

    /** The frame size that fits the input into the preset (never larger than the input), or null. */
    private static int[] outputSize(JSONObject probe, MediaFormatStrategy strategy) {
        JSONArray streams = probe.optJSONArray("streams");
        if (streams == null) {
            return null;
        }
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.optJSONObject(i);
            if (s != null && "video".equals(s.optString("codec_type"))) {
                int w = s.optInt("width");
                int h = s.optInt("height");
                if (w <= 0 || h <= 0) {
                    return null;
                }
                int boxW = w >= h ? strategy.getLongSide() : strategy.getShortSide();
                int boxH = w >= h ? strategy.getShortSide() : strategy.getLongSide();
                double scale = Math.min(1.0, Math.min((double) boxW / w, (double) boxH / h));
                int ow = ((int) Math.round(w * scale)) / 2 * 2;
                int oh = ((int) Math.round(h * scale)) / 2 * 2;
                return new int[]{Math.max(2, ow), Math.max(2, oh)};
            }
        }
        return null;
    }

    private int run(List<String> cmd, final double duration, final Listener listener) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        InputStreamReader r = new InputStreamReader(p.getInputStream(), "UTF-8");
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = r.read()) != -1) {
            if (c == '\r' || c == '\n') {
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    double t = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3));
                    final double progress = duration > 0 ? Math.min(1.0, t / duration) : -1;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeProgress(progress);
                        }
                    });
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        r.close();
        return p.waitFor();
    }
}
