package com.tortetec.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tortetec.touchgallery.TouchView.TouchImageView;

/**
 * ViewPager of zoomable pictures. While the current page's picture is zoomed in, touches go to
 * the picture (to move it) instead of turning the page.
 */
public class GalleryViewPager extends ViewPager {

    /** The picture of the current page; the pager adapter sets it. */
    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mCurrentView != null && mCurrentView.isZoomed()) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
