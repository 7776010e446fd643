package com.zenvitor.transcode.format;

/**
 * Stand-in for the video transcoder's output presets.
 */
public class MediaFormatStrategyPresets {

    /** 1280x720 (or 720x1280), 5 Mbit/s video, 128 kbit/s audio. */
    public static MediaFormatStrategy createAndroid720pStrategy() {
        return new MediaFormatStrategy(1280, 720, 5000 * 1000, 128 * 1000);
    }
}
