package com.obrenix.hd.app.universalimageloader.cache;

import android.widget.ImageView;

/**
 * 标题  : {@link ImageView.ScaleType} 类型
 */
public enum ViewScaleType {
	/**
	 * {@link ImageView.ScaleType#FIT_CENTER}, {@link ImageView.ScaleType#CENTER_INSIDE}, etc.
	 */
	FIT_INSIDE,
	/**
	 * {@link ImageView.ScaleType#CENTER_CROP}, {@link ImageView.ScaleType#CENTER}, etc.
	 */
	CROP;

	/**
	 * Converts {@link android.widget.ImageView.ScaleType ImageView scale type} to {@link ViewScaleType}.
	 *
	 * @param imageView ImageView whose scale type is converted
	 * @return {@link ViewScaleType ViewScaleType} which is corresponded to {@link android.widget.ImageView.ScaleType
	 * ImageView scale type}
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// Fit types and CENTER_INSIDE keep the whole image inside the view. Every other scale
		// type, including MATRIX and CENTER, is treated as CROP.
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return FIT_INSIDE;
		case MATRIX:
		default:
			return CROP;
		}
	}
}
