package com.zenvitor.transcode.format;

/**
 * Stand-in for the video transcoder's output format choice (MediaCodec formats there): here the
 * frame size and bit rates the output video gets.
 */
public class MediaFormatStrategy {
    private final int longSide;
    private final int shortSide;
    private final int videoBitrate;
    private final int audioBitrate;

    public MediaFormatStrategy(int longSide, int shortSide, int videoBitrate, int audioBitrate) {
        this.longSide = longSide;
        this.shortSide = shortSide;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
    }

    /** Width of a landscape output frame (height of a portrait one). */
    public int getLongSide() {
        return longSide;
    }

    public int getShortSide() {
        return shortSide;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }
}
