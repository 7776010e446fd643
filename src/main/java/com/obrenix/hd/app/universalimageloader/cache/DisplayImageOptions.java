/*
 * Wraps the loader's own options behind a builder whose setters each pass one setting straight to
 * the loader's builder, so screens set up display without the library types. At display time,
 * withData copies those settings into a new set that carries the caller's bytes as the downloader
 * extra. The built instance itself is left unchanged, so one options object can serve many images.
 */
package com.obrenix.hd.app.universalimageloader.cache;

/**
 * 标题  : 图片显示选项 (Universal Image Loader's display options, built the same way)
 */
public final class DisplayImageOptions {

	private final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	/** The loader's own options, with the image bytes the caller already holds (or null). */
	com.nostra13.universalimageloader.core.DisplayImageOptions withData(byte[] data) {
		// cloneFrom copies every setting, so only the extra differs, and null data lets the
		// downloader fetch the uri.
		return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.cloneFrom(options).extraForDownloader(data).build();
	}

	public static class Builder {

		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder showImageOnLoading(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public Builder considerExifParams(boolean considerExifParams) {
			builder.considerExifParams(considerExifParams);
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			// The enum is mapped to the loader's by constant name, so both must use the same
			// names.
			builder.imageScaleType(imageScaleType.toLoaderType());
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
