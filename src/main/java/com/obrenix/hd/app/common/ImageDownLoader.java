package com.obrenix.hd.app.common;

import android.content.Context;

import com.obrenix.hd.app.universalimageloader.cache.ImageLoader;

/**
 * Controls the image loads that ImageCacheView starts (e.g. to stop them while a grid scrolls).
 */
public class ImageDownLoader {

	private final ImageLoader imageLoader;

	public ImageDownLoader(Context context) {
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Cancels the loads waiting or running; the next display starts loading again.
	 */
	public void cancelTask() {
		if (imageLoader.isInited()) {
			imageLoader.stop();
		}
	}
}
