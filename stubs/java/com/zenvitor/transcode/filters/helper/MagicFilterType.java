package com.zenvitor.transcode.filters.helper;

/**
 * Stand-in for the GPU video filter library's filter names (the video editor's MediaCodec + OpenGL
 * transcoder, a renderer that cannot run here).
 */
public enum MagicFilterType {
    NONE, FAIRYTALE, SUNRISE, SUNSET, WHITECAT, BLACKCAT, SKINWHITEN, HEALTHY, SWEETS, ROMANCE, SAKURA,
    WARM, ANTIQUE, NOSTALGIA, CALM, LATTE, TENDER, COOL, EMERALD, EVERGREEN, CRAYON, AMARO, BRANNAN,
    BROOKLYN, EARLYBIRD, FREUD, HEFE, HUDSON, INKWELL, KEVIN, N1977, NASHVILLE, PIXAR, RISE, SIERRA,
    SUTRO, TOASTER2, VALENCIA, WALDEN, XPROII
}
