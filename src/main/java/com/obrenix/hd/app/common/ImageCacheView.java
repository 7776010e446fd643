package com.obrenix.hd.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.obrenix.app.R;
import com.obrenix.hd.app.universalimageloader.cache.DisplayImageOptions;
import com.obrenix.hd.app.universalimageloader.cache.FadeInBitmapDisplayer;
import com.obrenix.hd.app.universalimageloader.cache.ImageLoader;
import com.obrenix.hd.app.universalimageloader.cache.ImageScaleType;
import com.obrenix.hd.app.universalimageloader.cache.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Image display for adapters and screens that are no BaseActivity: the same display options as
 * BaseActivity (placeholder empty_photo, memory and disk cache, fade-in on first display).
 */
public class ImageCacheView {

	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animListener;

	public ImageCacheView(Context context) {
		// The loader sets itself up from the image view's context on first display.
	}

	/**
	 * Call before displayImage.
	 */
	public void initializeImageLoader() {
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.empty_photo)
			.showImageForEmptyUri(R.drawable.empty_photo)
			.showImageOnFail(R.drawable.empty_photo)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
		animListener = new AnimateFirstDisplayListener();
	}

	/**
	 * @param uri e.g. "file:///" + a path on the phone, or an http address
	 */
	public void displayImage(String uri, ImageView imageView) {
		displayImage(null, uri, imageView);
	}

	/**
	 * @param data the image's bytes when already at hand, otherwise null to load uri
	 */
	public void displayImage(byte[] data, String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(data, uri, imageView, options, animListener);
	}

	/** Fades each image in on its first display. */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
}
