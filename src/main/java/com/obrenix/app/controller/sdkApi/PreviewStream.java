package com.obrenix.app.controller.sdkApi;

import com.icatch.wificam.customer.ICatchWificamPreview;

/**
 * The SunPlus camera's live-view stream, run through the session's preview client.
 */
public class PreviewStream {

    private static PreviewStream instance;

    public static synchronized PreviewStream getInstance() {
        if (instance == null) {
            instance = new PreviewStream();
        }
        return instance;
    }

    /** Starts the stream; false without a preview client or when it already runs. */
    public boolean startMediaStream(ICatchWificamPreview previewClient) {
        return previewClient != null && previewClient.start();
    }

    /** Stops the stream; false without a preview client or when it was not running. */
    public boolean stopMediaStream(ICatchWificamPreview previewClient) {
        return previewClient != null && previewClient.stop();
    }
}
