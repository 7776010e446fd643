package com.zenvitor.transcode.filters.utils;

import android.content.Context;

/**
 * Stand-in for the GPU video filter library's shared settings: the context its filters load their
 * assets with.
 */
public class MagicParams {
    public static Context context;
}
