/*
 * Stores each bitmap behind a weak reference, so it can be collected once nothing else holds it.
 */
package com.obrenix.hd.app.universalimageloader.cache;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 标题  : 弱缓存bitmap
 */
public class WeakMemoryCache extends BaseMemoryCache {

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
}
