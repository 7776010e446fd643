package com.obrenix.hd.app.universalimageloader.cache;

/**
 * 标题  : 图片缩放类型 (Universal Image Loader's decoding scale types, by the same names)
 */
public enum ImageScaleType {
	/**
	 * The image is scaled down or up to exactly the target size.
	 */
	EXACTLY_STRETCHED;

	com.nostra13.universalimageloader.core.assist.ImageScaleType toLoaderType() {
		return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
	}
}
