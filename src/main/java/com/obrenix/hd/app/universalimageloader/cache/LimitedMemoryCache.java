package com.obrenix.hd.app.universalimageloader.cache;

/**
 * 标题  : 限制大小的内存缓存 (Universal Image Loader's size-limited memory cache)
 */
public abstract class LimitedMemoryCache extends com.nostra13.universalimageloader.cache.memory.LimitedMemoryCache {

	public LimitedMemoryCache(int sizeLimit) {
		super(sizeLimit);
	}
}
