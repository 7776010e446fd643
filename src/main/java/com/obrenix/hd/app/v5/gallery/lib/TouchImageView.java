package com.obrenix.hd.app.v5.gallery.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable photo view of the local photo viewer: the project's touch-zoom ImageView, placed
 * in layouts under this name.
 */
public class TouchImageView extends com.tortetec.touchgallery.TouchView.TouchImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
