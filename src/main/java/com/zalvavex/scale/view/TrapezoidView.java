package com.zalvavex.scale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the profile header background, cut as a trapezoid: the bottom edge slopes up
 * from the full height on the left to SLOPE of the height on the right.
 */
public class TrapezoidView extends ImageView {

	private static final float SLOPE = 0.8f;

	private final Path clipPath = new Path();

	public TrapezoidView(Context context) {
		super(context);
	}

	public TrapezoidView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrapezoidView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		clipPath.moveTo(0, 0);
		clipPath.lineTo(w, 0);
		clipPath.lineTo(w, h * SLOPE);
		clipPath.lineTo(0, h);
		clipPath.close();
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
