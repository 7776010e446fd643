package com.zenvitor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo / video tab pair of the local album: the same view as the camera file list's.
 */
public class PhotoVideoView extends com.tortetec.util.PhotoVideoView {

    public PhotoVideoView(Context context) {
        super(context);
    }

    public PhotoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
