/*
 * attachTileBitmapDrawable decodes a reduced preview on the shared worker thread, then builds the
 * drawable and sets it on the main thread. The preview's sample is the smallest power of two that
 * fits the screen's longer side. draw always paints the preview, then takes the zoom from the
 * ImageView's matrix. Only when the zoom needs a finer sample does it cover the visible area with
 * cached tiles. Missing tiles go to requestTile, which decodes them on the worker thread and
 * invalidates the drawable so a later draw uses them. The pending set, the decoder lock and the
 * tile cache are shared between the main and worker threads.
 */
package com.obrenix.hd.app.v5.gallery.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a photo too large to decode whole: a copy reduced to the screen size is drawn at once,
 * and when the view is zoomed in, the visible part is decoded in tiles at the resolution the zoom
 * needs (on a worker thread, kept in a memory cache) and drawn over it.
 */
public class TileBitmapDrawable extends Drawable {

	/** Told when the photo has been read (on the main thread). */
	public interface OnInitializeListener {
		void onEndInitialization(TileBitmapDrawable drawable);

		void onError(Exception e);
	}

	/**
	 * Tile edge in decoded pixels; in photo pixels a tile spans TILE_SIZE times the sample, e.g.
	 * 1024 at sample 4.
	 */
	private static final int TILE_SIZE = 256;
	/**
	 * A single thread shared by every instance, so previews and tiles decode one at a time in
	 * queue order.
	 */
	private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final ImageView imageView;
	private final BitmapRegionDecoder decoder;
	private final Bitmap preview;
	/**
	 * Zoom levels whose sample is this or coarser draw the preview alone.
	 */
	private final int previewSample;
	private final int width;
	private final int height;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Tiles keyed "sample:x:y" and sized in bytes by sizeOf, so the limit counts bitmap memory.
	 */
	private final LruCache<String, Bitmap> tiles;
	/**
	 * Keys queued or decoding, so repeated draws before a tile is ready do not queue it again.
	 */
	private final Set<String> pending = new HashSet<String>();
	/**
	 * Objects reused on every draw to avoid allocating there; tileRect is used on the worker
	 * thread under the decoder lock.
	 */
	private final Matrix inverse = new Matrix();
	private final float[] values = new float[9];
	private final RectF visible = new RectF();
	private final Rect tileRect = new Rect();

	/**
	 * Shows placeholder in imageView, reads the photo from is on a worker thread, then shows it.
	 * The stream stays with the caller, who closes it.
	 */
	public static void attachTileBitmapDrawable(final ImageView imageView, final InputStream is,
			Drawable placeholder, final OnInitializeListener listener) {
		if (placeholder != null) {
			imageView.setImageDrawable(placeholder);
		}
		DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
		final int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
		DECODER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
					int w = decoder.getWidth();
					int h = decoder.getHeight();
					int sample = 1;
					// A 4000-pixel-wide photo on a 1920 screen: 4000 and 2000 exceed 1920, 1000
					// does not, so sample ends at 4.
					while (Math.max(w, h) / sample > screen) {
						sample *= 2;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sample;
					Bitmap preview = decoder.decodeRegion(new Rect(0, 0, w, h), options);
					// decodeRegion can return null; turning that into an IOException routes it to
					// the listener's onError.
					if (preview == null) {
						throw new IOException("cannot decode the photo");
					}
					final TileBitmapDrawable drawable = new TileBitmapDrawable(imageView, decoder, preview, sample);
					// The view and the listener are touched only on the main thread.
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageDrawable(drawable);
							if (listener != null) {
								listener.onEndInitialization(drawable);
							}
						}
					});
				} catch (final IOException e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onError(e);
							}
						}
					});
				}
			}
		});
	}

	private TileBitmapDrawable(ImageView imageView, BitmapRegionDecoder decoder, Bitmap preview, int previewSample) {
		this.imageView = imageView;
		this.decoder = decoder;
		this.preview = preview;
		this.previewSample = previewSample;
		this.width = decoder.getWidth();
		this.height = decoder.getHeight();
		// Each instance gets its own cache of an eighth of the heap.
		int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		tiles = new LruCache<String, Bitmap>(cacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Drawn first, so parts whose tiles are not ready still show the reduced image beneath.
		canvas.drawBitmap(preview, null, bounds, paint);
		if (bounds.width() <= 0 || bounds.height() <= 0) {
			return;
		}

		// Scale from photo pixels to screen pixels, with the view's zoom.
		Matrix imageMatrix = imageView.getImageMatrix();
		imageMatrix.getValues(values);
		// Screen pixels per photo pixel. Example: matrix scale 0.5 with bounds as wide as the
		// photo gives 0.5.
		float scale = values[Matrix.MSCALE_X] * bounds.width() / width;
		int sample = 1;
		// Largest power of two not above 1/scale: at 0.5 the sample is 2, and at 0.3 (1/scale
		// about 3.3) it is also 2.
		while (sample * 2 <= 1 / scale) {
			sample *= 2;
		}
		// Tiles are only worth decoding when finer than the preview; without an inverse the
		// visible area cannot be found.
		if (sample >= previewSample || !imageMatrix.invert(inverse)) {
			return;
		}

		// The part of the photo inside the view, in photo pixels.
		visible.set(0, 0, imageView.getWidth(), imageView.getHeight());
		// Maps the view's rectangle back into the drawable's coordinates.
		inverse.mapRect(visible);
		float toPhoto = (float) width / bounds.width();
		int left = Math.max(0, (int) ((visible.left - bounds.left) * toPhoto));
		int top = Math.max(0, (int) ((visible.top - bounds.top) * toPhoto));
		int right = Math.min(width, (int) Math.ceil((visible.right - bounds.left) * toPhoto));
		int bottom = Math.min(height, (int) Math.ceil((visible.bottom - bounds.top) * toPhoto));

		int step = TILE_SIZE * sample;
		RectF dst = new RectF();
		// Starting on a multiple of step keeps the grid fixed, so keys match across scrolls; left
		// 1500 with step 1024 starts at 1024.
		for (int y = top / step * step; y < bottom; y += step) {
			for (int x = left / step * step; x < right; x += step) {
				String key = sample + ":" + x + ":" + y;
				Bitmap tile = tiles.get(key);
				if (tile == null) {
					requestTile(key, x, y, step, sample);
					// Skipped for now; the preview shows here until the decoded tile invalidates
					// the drawable.
					continue;
				}
				// Maps the tile's photo rectangle back to bounds coordinates, clipped at the
				// photo's right and bottom edges.
				dst.set(bounds.left + x / toPhoto, bounds.top + y / toPhoto,
						bounds.left + Math.min(width, x + step) / toPhoto,
						bounds.top + Math.min(height, y + step) / toPhoto);
				canvas.drawBitmap(tile, null, dst, paint);
			}
		}
	}

	private void requestTile(final String key, final int x, final int y, final int step, final int sample) {
		synchronized (pending) {
			if (!pending.add(key)) {
				return;
			}
		}
		DECODER.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				Bitmap tile;
				synchronized (decoder) {
					tileRect.set(x, y, Math.min(width, x + step), Math.min(height, y + step));
					// The lock keeps tileRect and the decoder to one decode at a time; a recycled
					// decoder gives no tile.
					tile = decoder.isRecycled() ? null : decoder.decodeRegion(tileRect, options);
				}
				synchronized (pending) {
					// Cleared even when decoding failed, so a later draw can request the tile
					// again.
					pending.remove(key);
				}
				if (tile != null) {
					tiles.put(key, tile);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							// Invalidation is posted to the main thread, where the next draw finds
							// the tile in the cache.
							invalidateSelf();
						}
					});
				}
			}
		});
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because setAlpha can make the drawing see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
