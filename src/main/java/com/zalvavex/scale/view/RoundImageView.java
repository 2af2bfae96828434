/*
 * Clips the ImageView's drawing to a circle centred in the view, with a radius of half the shorter
 * side, so a non-square view shows a circle and not an ellipse.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView shown as a circle.
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A view with no size yet skips drawing, super.onDraw included.
		if (w == 0 || h == 0) {
			return;
		}
		canvas.save();
		clipPath.reset();
		// For a 200 by 100 view the centre is (100, 50) and the radius is 50.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
