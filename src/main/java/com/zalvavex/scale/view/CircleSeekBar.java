package com.zalvavex.scale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring. The ring starts at the bottom and runs clockwise; one unit of progress
 * is one degree, the way MenuMainFragment turns its BMI pointer alongside it.
 */
public class CircleSeekBar extends View {

	private static final float START_ANGLE = 90f;
	private static final int PROGRESS_MAX = 360;

	private int progress = 0;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Sets the progress, kept within 0..360, and redraws.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, PROGRESS_MAX));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2f;
		if (radius <= 0) {
			return;
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		ringPaint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.BLUE);
		canvas.drawArc(oval, START_ANGLE, 360f * progress / PROGRESS_MAX, false, ringPaint);
	}
}
