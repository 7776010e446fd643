package com.rp.rptool.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) live-view helper, which decodes the camera's
 * H.264 stream into a view inside {@code parent}. This stand-in puts a blank view there while
 * the live view runs (it draws nothing) and tells its listener when the live view starts and
 * ends (RPToolUtil.sendStartVideo / sendStopVideo, called from any thread).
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
    private View video;

    public RPVideoViewHelper(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;
    }

    public void setVideoViewListener(UNVideoViewListener listener) {
        this.listener = listener;
    }

    void showVideo() {
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (video == null) {
                    video = new View(context);
                    parent.addView(video, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }
        });
        UNVideoViewListener l = listener;
        if (l != null) {
            l.videoViewShow();
        }
    }

    void endVideo() {
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (video != null) {
                    parent.removeView(video);
                    video = null;
                }
            }
        });
        UNVideoViewListener l = listener;
        if (l != null) {
            l.videoViewEnd();
        }
    }
}
