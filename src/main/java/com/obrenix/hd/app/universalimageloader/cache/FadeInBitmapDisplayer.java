package com.obrenix.hd.app.universalimageloader.cache;

/**
 * 标题  : 渐显图片 (Universal Image Loader's fade-in displayer; {@code animate(View, int)} fades a
 * view in)
 */
public class FadeInBitmapDisplayer extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer {

	public FadeInBitmapDisplayer(int durationMillis) {
		super(durationMillis);
	}
}
