package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvavex.scale.R;

/**
 * ImageView shown as a circle, with up to two rings around it (styleable roundedimageview): the
 * outside colour on the rim and the inside colour within it, each border_thickness wide. A ring
 * whose colour is not set is not drawn.
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int borderInsideColor = 0;
	private int borderOutsideColor = 0;

	private final Path clipPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
		init(null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		borderPaint.setStyle(Paint.Style.STROKE);
		if (attrs == null) {
			return;
		}
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		int rings = (borderInsideColor != 0 ? 1 : 0) + (borderOutsideColor != 0 ? 1 : 0);

		canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius - rings * borderThickness, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();

		if (borderThickness <= 0) {
			return;
		}
		borderPaint.setStrokeWidth(borderThickness);
		float ringRadius = radius - borderThickness / 2f;
		if (borderOutsideColor != 0) {
			borderPaint.setColor(borderOutsideColor);
			canvas.drawCircle(cx, cy, ringRadius, borderPaint);
			ringRadius -= borderThickness;
		}
		if (borderInsideColor != 0) {
			borderPaint.setColor(borderInsideColor);
			canvas.drawCircle(cx, cy, ringRadius, borderPaint);
		}
	}
}
