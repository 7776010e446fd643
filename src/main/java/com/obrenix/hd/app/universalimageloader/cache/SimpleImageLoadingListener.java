package com.obrenix.hd.app.universalimageloader.cache;

/**
 * 标题  : 图片加载监听 (Universal Image Loader's listener with empty callbacks to override)
 */
public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
}
