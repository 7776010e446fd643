package com.icatch.wificam.customer;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) preview client, which streams the
 * camera's live view. This stand-in decodes and draws nothing; it keeps whether the stream runs.
 */
public class ICatchWificamPreview {

    private final WificamCamera camera;

    ICatchWificamPreview(WificamCamera camera) {
        this.camera = camera;
    }

    /** Starts the stream; false if it already runs. */
    public boolean start() {
        return camera.setStreaming(true);
    }

    /** Stops the stream; false if it was not running. */
    public boolean stop() {
        return camera.setStreaming(false);
    }
}
