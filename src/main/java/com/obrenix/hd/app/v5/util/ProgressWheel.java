/*
 * Draws a round busy mark. The constructor sets two stroke paints of the same width, one faint for
 * the rim and one white for the bar. onDraw fits an oval inside the padding and strokes the full
 * rim, then a quarter-circle bar over it.
 */
package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round busy mark: a faint ring with a bright arc on it, drawn to fit the view.
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 3 dp in pixels, e.g. 9 px at density 3.
		float width = 3 * context.getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		// White with alpha 0x44 (about 27 percent) makes the faint rim.
		rimPaint.setColor(0x44FFFFFF);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the oval's edge, so insetting by its width keeps the stroke
		// inside the view.
		float inset = rimPaint.getStrokeWidth();
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Angles run clockwise from three o'clock, so -90 starts at twelve and the 90-degree sweep
		// ends at three.
		canvas.drawArc(bounds, -90, 90, false, barPaint);
	}
}
