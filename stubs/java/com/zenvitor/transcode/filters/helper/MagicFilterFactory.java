package com.zenvitor.transcode.filters.helper;

/**
 * Stand-in for the GPU video filter library's filter factory (a renderer that cannot run here): it
 * only remembers which filter the preview uses, for the transcoder to apply.
 */
public class MagicFilterFactory {
    private static MagicFilterType filterType = MagicFilterType.NONE;

    public static void setCurrentFilterType(MagicFilterType type) {
        filterType = type;
    }

    public static MagicFilterType getCurrentFilterType() {
        return filterType;
    }
}
