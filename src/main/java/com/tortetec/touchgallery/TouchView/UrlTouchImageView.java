package com.tortetec.touchgallery.TouchView;

import android.content.Context;

/**
 * A picture page loaded from a URL: the same page as FileTouchImageView, which takes URLs too.
 */
public class UrlTouchImageView extends FileTouchImageView {

    public UrlTouchImageView(Context context) {
        super(context);
    }
}
