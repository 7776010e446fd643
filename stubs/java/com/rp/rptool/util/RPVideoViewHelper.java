package com.rp.rptool.util;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) live-view helper, which decodes the camera's
 * H.264 stream into a view inside {@code parent}. This stand-in draws nothing; it only tells its
 * listener when the live view starts and ends (RPToolUtil.sendStartVideo / sendStopVideo).
 */
public class RPVideoViewHelper {

    /** Live-view events of the helper. */
    public interface UNVideoViewListener {
        void videoViewShow();

        void videoViewShowing();

        void videoViewEnd();

        void videoViewShotCutEnd();
    }

    private final Context context;
    private final RelativeLayout parent;
    private volatile UNVideoViewListener listener;

    public RPVideoViewHelper(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;
    }

    public void setVideoViewListener(UNVideoViewListener listener) {
        this.listener = listener;
    }

    void showVideo() {
        UNVideoViewListener l = listener;
        if (l != null) {
            l.videoViewShow();
        }
    }

    void endVideo() {
        UNVideoViewListener l = listener;
        if (l != null) {
            l.videoViewEnd();
        }
    }
}
