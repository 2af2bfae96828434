/*
 * Draws a dial: a filled disc, a ring inset by 20 dp, a cross, and a tick every 10 degrees, all
 * sized from the screen width rather than the view's measured size. Spokes run from the centre to
 * the ring, then a second filled disc covers their inner parts and the middle of the cross,
 * leaving only short ticks just inside the ring.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvavex.scale.R;

public class RoundRingView extends View {

	private Canvas canvas;

	public RoundRingView(Context context) {
		super(context);
		init();
	}

	public RoundRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private float density = 0.0f;
	private int width = 0;
	private int height = 0;

	/**
	 * Read once at construction. width is the display width in pixels and sets both the disc's
	 * diameter and its centre.
	 */
	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.circle_bg_color));
		paint.setStyle(Paint.Style.FILL);
		// 绘制大圆
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);

		paint.setColor(getResources().getColor(R.color.circle_font_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		// Example: density 3 and width 1080 give margin 60, a ring radius of 480 and an inner
		// cover radius of 540 - 96 = 444, so the ticks are 36 pixels long.
		int margin = (int) (20 * density);
		// 绘制圆环
		canvas.drawCircle(width / 2, width / 2, width / 2 - margin, paint);
		// 绘制十字分割线
		canvas.drawLine(width / 2, margin, width / 2, width - margin, paint);
		canvas.drawLine(margin, width / 2, width - margin, width / 2, paint);

		double r = width / 2 - margin;
		double outR = width / 2;

		// Covers 10 through 350. The right angles are skipped because the cross already draws
		// them, and getXYByAngle returns (0,0) there.
		for (int a = 10; a < 360; a += 10) {
			if (!(a == 90 || a == 180 || a == 270 || a == 360)) {
				XYPoint point = getXYByAngle(a, r, outR);
				canvas.drawLine(width / 2, width / 2, point.x, point.y, paint);
			}
		}
		paint.setColor(getResources().getColor(R.color.circle_bg_color));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(width / 2, width / 2, (float) (width / 2 - 1.6 * margin),
				paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class XYPoint {
		public float x = 0.0f;
		public float y = 0.0f;
	}

	/**
	 * Angles run clockwise from twelve o'clock, with screen y pointing down, and out_r serves as
	 * the centre coordinate c. Each quadrant branch reduces to x = c + r*sin(a), y = c - r*cos(a);
	 * for a = 30 that gives x = c + 0.5r and y = c - 0.87r. Angles on the axes or outside 0..360
	 * leave the point at (0,0).
	 */
	private XYPoint getXYByAngle(double a, double r, double out_r) {
		XYPoint point = new XYPoint();
		if (a > 0 && a < 90) {
			point.x = (float) (Math.sin(Math.toRadians(a)) * r + out_r);
			point.y = (float) (out_r - Math.cos(Math.toRadians(a)) * r);
		} else if (a > 90 && a < 180) {
			point.x = (float) (Math.cos(Math.toRadians(a - 90)) * r + out_r);
			point.y = (float) (Math.sin(Math.toRadians(a - 90)) * r + out_r);
		} else if (a > 180 && a < 270) {
			point.x = (float) (out_r - Math.sin(Math.toRadians(a - 180)) * r);
			point.y = (float) (Math.cos(Math.toRadians(a - 180)) * r + out_r);
		} else if (a > 270 && a < 360) {
			point.x = (float) (out_r - Math.cos(Math.toRadians(a - 270)) * r);
			point.y = (float) (out_r - Math.sin(Math.toRadians(a - 270)) * r);
		}
		return point;
	}

}
