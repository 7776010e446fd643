package com.obrenix.hd.app.universalimageloader.cache;

/**
 * 标题  : 基础内存缓存 (Universal Image Loader's reference-holding memory cache)
 */
public abstract class BaseMemoryCache extends com.nostra13.universalimageloader.cache.memory.BaseMemoryCache {
}
