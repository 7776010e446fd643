/*
 * Evicts the least-used bitmap: put starts each stored bitmap at a count of 0, get adds one per
 * hit, and removeNext returns and forgets the bitmap with the smallest count. remove and clear
 * keep the count map in step with the parent cache.
 */
package com.obrenix.hd.app.universalimageloader.cache;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 标题  : 限制内存缓存
 */
public class UsingFreqLimitedMemoryCache extends LimitedMemoryCache {

	/**
	 * Keyed by the Bitmap object, not the string key, so two keys holding one bitmap share a
	 * count.
	 */
	private final Map<Bitmap, Integer> usingCounts = Collections.synchronizedMap(new HashMap<Bitmap, Integer>());

	public UsingFreqLimitedMemoryCache(int sizeLimit) {
		super(sizeLimit);
	}

	@Override
	public boolean put(String key, Bitmap value) {
		if (super.put(key, value)) {
			// A count is added only when the parent accepted the value, and a re-put resets it to
			// 0.
			usingCounts.put(value, 0);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Bitmap get(String key) {
		Bitmap value = super.get(key);
		// Increment usage count for value if value is contained in hardCahe
		if (value != null) {
			Integer usageCount = usingCounts.get(value);
			if (usageCount != null) {
				usingCounts.put(value, usageCount + 1);
			}
		}
		return value;
	}

	@Override
	public Bitmap remove(String key) {
		// The bitmap is needed to find its count; super.get is used so the lookup does not raise
		// that count.
		Bitmap value = super.get(key);
		if (value != null) {
			usingCounts.remove(value);
		}
		return super.remove(key);
	}

	@Override
	public void clear() {
		usingCounts.clear();
		super.clear();
	}

	@Override
	protected int getSize(Bitmap value) {
		// Bytes per row times rows, e.g. 400-byte rows and a height of 100 give 40000.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	protected Bitmap removeNext() {
		Integer minUsageCount = null;
		Bitmap leastUsedValue = null;
		Set<Map.Entry<Bitmap, Integer>> entries = usingCounts.entrySet();
		// Iteration over a synchronized map needs this explicit lock. Ties keep the entry met
		// first, and an empty map yields null.
		synchronized (usingCounts) {
			for (Map.Entry<Bitmap, Integer> entry : entries) {
				if (leastUsedValue == null) {
					leastUsedValue = entry.getKey();
					minUsageCount = entry.getValue();
				} else {
					Integer lastValueUsage = entry.getValue();
					if (lastValueUsage < minUsageCount) {
						minUsageCount = lastValueUsage;
						leastUsedValue = entry.getKey();
					}
				}
			}
		}
		usingCounts.remove(leastUsedValue);
		return leastUsedValue;
	}

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
}
