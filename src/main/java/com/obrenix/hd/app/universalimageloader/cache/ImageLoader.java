package com.obrenix.hd.app.universalimageloader.cache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 标题  : 图片加载 (Universal Image Loader, set up on first use)
 * <p>
 * An image may come with its bytes already in hand (a thumbnail read from the camera): then
 * those bytes are the image of the uri, and nothing is fetched. Without bytes the uri is loaded
 * as usual (http, file, ...).
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	private static volatile ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	protected ImageLoader() {
	}

	/**
	 * @param data the image's bytes, or null to load it from uri
	 * @param uri the image's address; it also keys the caches
	 */
	public void displayImage(byte[] data, String uri, ImageView imageView, DisplayImageOptions options,
			SimpleImageLoadingListener listener) {
		initIfNeeded(imageView.getContext());
		displayImage(uri, imageView, options.withData(data), listener);
	}

	private synchronized void initIfNeeded(Context context) {
		if (!isInited()) {
			Context appContext = context.getApplicationContext();
			// An eighth of the heap, but at most 16 MB, for decoded bitmaps.
			int memoryLimit = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
			init(new ImageLoaderConfiguration.Builder(appContext)
					.memoryCache(new UsingFreqLimitedMemoryCache(memoryLimit))
					.imageDownloader(new DataDownloader(appContext))
					.build());
		}
	}

	/** Serves the bytes given with the options; otherwise fetches the uri. */
	private static class DataDownloader extends BaseImageDownloader {

		DataDownloader(Context context) {
			super(context);
		}

		@Override
		public InputStream getStream(String imageUri, Object extra) throws IOException {
			if (extra instanceof byte[]) {
				return new ByteArrayInputStream((byte[]) extra);
			}
			return super.getStream(imageUri, extra);
		}
	}
}
