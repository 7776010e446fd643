package com.yixia.videoeditor.adapter;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the VCamera SDK's FFmpeg bridge (com.yixia.videoeditor.adapter.UtilityAdapter, a
 * native library no registry serves). The command lines the app builds ("ffmpeg -i IN ... OUT")
 * go to the system's ffmpeg (Debian's /usr/bin/ffmpeg) through ProcessBuilder; ffprobe gives the
 * duration.
 * <p>
 * Tag "" runs a command and waits for it; any other tag runs it in the background as that tag's
 * job, which FFmpegIsRunning, FFmpegVideoGetTransTime and FFmpegKill then ask about.
 */
public class UtilityAdapter {
    private static final String TAG = "UtilityAdapter";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private static class Job {
        Process process;
        volatile int transTimeMs;
    }

    private static final Map<String, Job> jobs = new HashMap<String, Job>();

    /**
     * Runs one ffmpeg command line (arguments split at blanks). With tag "" it waits and returns
     * ffmpeg's exit code ("0" on success); with another tag it returns "0" once the job started.
     * "-1" when ffmpeg cannot be started.
     */
    public static String FFmpegRun(String tag, String ffmpegCmdLine) {
        List<String> args = new ArrayList<String>();
        for (String a : ffmpegCmdLine.trim().split("\\s+")) {
            args.add(a);
        }
        final Job job = new Job();
        try {
            ProcessBuilder pb = new ProcessBuilder(args);
            pb.redirectErrorStream(true);
            job.process = pb.start();
            job.process.getOutputStream().close();
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg start failed: " + e);
            return "-1";
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readProgress(job);
            }
        }, "ffmpeg-" + tag);
        reader.start();
        if (tag == null || tag.length() == 0) {
            try {
                int code = job.process.waitFor();
                reader.join();
                return String.valueOf(code);
            } catch (InterruptedException e) {
                job.process.destroy();
                return "-1";
            }
        }
        synchronized (jobs) {
            Job old = jobs.put(tag, job);
            if (old != null && old.process != null) {
                old.process.destroy();
            }
        }
        return "0";
    }

    private static void readProgress(Job job) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(job.process.getInputStream(), "UTF-8"));
            // ffmpeg ends its progress lines with '\r': split on both line ends
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = r.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    Matcher m = TIME.matcher(line);
                    if (m.find()) {
                        double s = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                + Double.parseDouble(m.group(3));
                        job.transTimeMs = (int) (s * 1000);
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            r.close();
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg output: " + e);
        }
    }

    private static Job job(String tag) {
        synchronized (jobs) {
            return jobs.get(tag);
        }
    }

    /** Stops the tag's background job. */
    public static void FFmpegKill(String tag) {
        Job job = job(tag);
        if (job != null) {
            job.process.destroy();
        }
    }

    /** True while the tag's background job runs. */
    public static boolean FFmpegIsRunning(String tag) {
        Job job = job(tag);
        if (job == null) {
            return false;
        }
        try {
            job.process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /** How much of the input, in ms, the background job of that number has written so far. */
    public static int FFmpegVideoGetTransTime(int tag) {
        Job job = job(String.valueOf(tag));
        return job == null ? 0 : job.transTimeMs;
    }

    /**
     * The video's facts as JSON: {"duration": seconds as text}, from ffprobe. "{}" when ffprobe
     * cannot read it.
     */
    public static String FFmpegVideoGetInfo(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json", "-show_format", path)
                    .redirectErrorStream(true).start();
            p.getOutputStream().close();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line).append('\n');
            }
            r.close();
            p.waitFor();
            JSONObject format = new JSONObject(sb.toString()).getJSONObject("format");
            JSONObject info = new JSONObject();
            info.put("duration", format.getString("duration"));
            return info.toString();
        } catch (Exception e) {
            Log.e(TAG, "ffprobe " + path + ": " + e);
            return "{}";
        }
    }
}
