/*
 * Draws a track with two round thumbs and converts between three scales: values in [absMin,
 * absMax], fractions from 0 to 1, and screen x between the padded ends. The selection is stored
 * only as the two fractions. The setters convert values into fractions, onDraw converts fractions
 * into pixels, and getSelected* converts them back into the number class of absoluteMin. A touch
 * takes the nearer thumb on down, moves it while keeping the lock distance, and reports once on
 * release. Selected values are normalized against the range in force when they are set, so
 * setRangeValues should come first.
 */
package com.zenvitor.videocut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A bar with two thumbs that pick a range [min, max] inside [absoluteMin, absoluteMax], each value
 * written above its thumb. The two values stay at least the lock value apart. The listener hears
 * the new range when a thumb is let go.
 *
 * @param <T> the number type of the values (Double, Float, Integer, Long)
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private T absoluteMin;
    private T absoluteMax;
    /**
     * Doubles, so the arithmetic is the same for every T. The defaults 0..1 make values and
     * fractions equal until a range is set.
     */
    private double absMin = 0;
    private double absMax = 1;
    /** Selected range as fractions 0..1 of the whole bar. */
    private double normalizedMin = 0;
    private double normalizedMax = 1;
    /**
     * Held in value units and converted to a fraction of the bar on each touch.
     */
    private double lockValue = 0;
    private int textColor = Color.WHITE;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes, converted once from dp and sp.
     */
    private final float thumbRadius;
    private final float lineHeight;
    private final float textSize;
    /** 0 none, 1 min thumb, 2 max thumb. */
    private int pressedThumb;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMin = minValue;
        absoluteMax = maxValue;
        absMin = minValue.doubleValue();
        absMax = maxValue.doubleValue();
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped to 0..normalizedMax, so the min thumb never passes the max thumb. The lock
        // distance is applied only while dragging.
        normalizedMin = Math.max(0, Math.min(normalizedMax, toNormalized(value.doubleValue())));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to normalizedMin..1, mirroring the min setter.
        normalizedMax = Math.min(1, Math.max(normalizedMin, toNormalized(value.doubleValue())));
        invalidate();
    }

    /** The smallest distance, in value units, between the two thumbs. */
    public void setSelectedLockValue(double value) {
        lockValue = value;
    }

    public void setTextAboveThumbsColorResource(int resId) {
        textColor = getResources().getColor(resId);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    private T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    private double toNormalized(double value) {
        // A range with no width would divide by zero, so every value maps to 0.
        if (absMax == absMin) {
            return 0;
        }
        return (value - absMin) / (absMax - absMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absMin + normalized * (absMax - absMin);
        Number n;
        // The returned class follows absoluteMin. Whole-number types are rounded, so 12.6 becomes
        // 13 for Integer.
        if (absoluteMin instanceof Integer) {
            n = Integer.valueOf((int) Math.round(v));
        } else if (absoluteMin instanceof Long) {
            n = Long.valueOf(Math.round(v));
        } else if (absoluteMin instanceof Float) {
            n = Float.valueOf((float) v);
        } else {
            n = Double.valueOf(v);
        }
        return (T) n;
    }

    private float padding() {
        // Adding the thumb radius keeps a thumb at 0 or 1 fully inside the view.
        return thumbRadius + getPaddingLeft();
    }

    private float toScreen(double normalized) {
        float p = padding();
        // With width 500 px and p = 30, the fraction 0.5 maps to 30 + 0.5 × 440 = 250.
        return (float) (p + normalized * (getWidth() - 2 * p));
    }

    private double toNormalizedFromScreen(float x) {
        float p = padding();
        float w = getWidth() - 2 * p;
        // Before layout the width is 0, so the usable width is not positive, and 0 is returned
        // instead of dividing by it.
        if (w <= 0) {
            return 0;
        }
        // Touches beyond either end of the track clamp to that end.
        return Math.max(0, Math.min(1, (x - p) / w));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Two text heights plus the thumb diameter. The value text takes the top, the thumb sits
        // below it, and half a text height is left under the thumb.
        int height = (int) (textSize * 2 + thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // When the parent gives a height, the view takes it, but never less than what drawing
            // needs.
            height = Math.max(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The vertical centre of the track and thumbs, one and a half text heights below the top
        // padding plus one radius.
        float cy = textSize * 1.5f + thumbRadius + getPaddingTop();
        float left = padding();
        float right = getWidth() - padding();
        float minX = toScreen(normalizedMin);
        float maxX = toScreen(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(left, cy - lineHeight / 2, right, cy + lineHeight / 2, paint);
        paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        // The selected part is painted over the gray full track.
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);

        paint.setColor(pressedThumb == 1 ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        paint.setColor(pressedThumb == 2 ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(maxX, cy, thumbRadius, paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text baseline sits half a text height above the top of the thumbs.
        float ty = cy - thumbRadius - textSize / 2;
        canvas.drawText(format(getSelectedMinValue()), minX, ty, paint);
        canvas.drawText(format(getSelectedMaxValue()), maxX, ty, paint);
    }

    private String format(T value) {
        if (value instanceof Double || value instanceof Float) {
            // Locale.US keeps the decimal mark a dot whatever the device language.
            return String.format(Locale.US, "%.1f", value.doubleValue());
        }
        return String.valueOf(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // At equal distance the min thumb is taken.
                pressedThumb = Math.abs(x - toScreen(normalizedMin)) <= Math.abs(x - toScreen(normalizedMax)) ? 1 : 2;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    trackTouch(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The listener is told once per drag, on release, and only if a thumb was held.
                if (pressedThumb != 0) {
                    trackTouch(event);
                    pressedThumb = 0;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture releases the thumb without moving it further and without
                // telling the listener.
                pressedThumb = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        double n = toNormalizedFromScreen(event.getX());
        // The lock in value units becomes a fraction: a lock of 2 on the range 0..10 is 0.2.
        double lock = absMax == absMin ? 0 : lockValue / (absMax - absMin);
        if (pressedThumb == 1) {
            // With max at 0.5 and a lock of 0.2, min stays at or below 0.3.
            normalizedMin = Math.max(0, Math.min(n, normalizedMax - lock));
        } else if (pressedThumb == 2) {
            // Mirrors the min case: with min at 0.3 and a lock of 0.2, max stays at or above 0.5.
            normalizedMax = Math.min(1, Math.max(n, normalizedMin + lock));
        }
        invalidate();
    }
}
