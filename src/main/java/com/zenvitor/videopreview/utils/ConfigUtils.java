package com.zenvitor.videopreview.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

/**
 * The video the editor works on: its path, its video track's format and the preview's frame
 * interval.
 */
public class ConfigUtils {
    private static final String TAG = "ConfigUtils";
    private static ConfigUtils instance;

    private String videoPath;
    private int frameInterval = 33;

    public static synchronized ConfigUtils getInstance() {
        if (instance == null) {
            instance = new ConfigUtils();
        }
        return instance;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** The format of the video's first video track; null when the file cannot be read or has none. */
    public MediaFormat getMediaFormat() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return format;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + videoPath + ": " + e);
            return null;
        } finally {
            extractor.release();
        }
    }

    /** Milliseconds between two frames of the preview. */
    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }
}
