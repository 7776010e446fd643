/*
 * Keeps its own Matrix and a zoom factor between 1 and MAX_ZOOM. fitImage resets the matrix so the
 * picture fits the view, centered, at zoom 1, whenever the drawable or the view size changes. A
 * pinch scales the matrix around the fingers' focus point, and a one-finger drag moves the picture
 * while it is zoomed. Both gestures end with keepInView, which centers or clamps the picture.
 * GalleryViewPager reads isZoomed to decide whether touches move the picture or turn the page.
 */
package com.tortetec.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the view and lets the user zoom it with two fingers (up to
 * 4 times) and move the zoomed picture with one.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    /**
     * The only matrix applied to the picture; fitImage, onScale, drags and keepInView all change
     * it in place.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * 1 means fitted; onScale keeps the value between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at zoom 3.5 a gesture factor of 1.5 gives 5.25, which is clamped to 4.
                // The factor then becomes 4 / 3.5 ≈ 1.14, so the matrix grows only up to the cap.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                // Coming back to 1 refits and recenters the picture instead of scaling by the
                // factor.
                if (zoom == 1f) {
                    fitImage();
                } else {
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepInView();
                }
                // true marks the step as consumed, so the detector's next factor is measured from
                // this event.
                return true;
            }
        });
    }

    /** True while the picture is shown larger than fitted. */
    public boolean isZoomed() {
        return zoom > 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new picture starts fitted, with the zoom reset.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted scale depends on the view size, so it is computed again when the size
        // changes.
        fitImage();
    }

    private void fitImage() {
        // Reset even on the early return below; fitting then waits for the next size change or
        // drawable.
        zoom = 1f;
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Width and height are 0 before layout, and drawables with no intrinsic size report -1.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 4000x3000 picture in a 1080x1920 view takes min(0.27, 0.64) = 0.27, giving
        // 1080x810, shifted down by (1920 − 810) / 2 = 555.
        float scale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2f, (vh - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }

    /** Centers the picture along a side where it is smaller than the view, else closes gaps. */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // The picture's bounds in view coordinates under the current matrix.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Example: an 800-wide picture with left edge 50 in a 1080-wide view moves by (1080 − 800)
        // / 2 − 50 = 90, which centers it. A wider picture only has a gap at its left or right
        // edge closed.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so it can track pinches from their start.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when zoomed, not during a pinch and with one finger down.
                // When not zoomed, GalleryViewPager lets the pager turn pages.
                if (isZoomed() && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // Updated on every move, even without panning, so the next drag step does not
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
