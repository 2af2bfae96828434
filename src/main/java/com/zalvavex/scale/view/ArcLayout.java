/*
 * A RelativeLayout that lets its first child keep the position RelativeLayout gives it and moves
 * every later child onto a circle, one every 10 degrees. The circle's center and size come from
 * the screen metrics read at construction, not from the view's own bounds. For each child,
 * onLayout gets an angle, turns it into a point with getXYByAntiAngle and centers the child there
 * in a box sized by layoutChild. Each child is then rotated by the complement of its angle.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class ArcLayout extends RelativeLayout {

	private float density=0;
	private int width=0;
	private int height=0;

	public ArcLayout(Context context) {
		super(context);
		init();
	} 

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArcLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Density and screen pixel sizes are read once at construction; later changes to the
		// display metrics are not picked up.
		density = dm.density;
		width=dm.widthPixels;
		height=dm.heightPixels;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int childCount = getChildCount();

		int w=(int) (density*20);
		// Example with density 2 and width 1080: w = 40, so innerRadius = 540 - 64 - 10 = 466.
		double innerRadius=width / 2 - ((((w*1.6)))) -density*5;
		
		double outR=width / 2 ;
		// Starting at index 1 leaves child 0 where super.onLayout put it. Child i gets angle
		// (i-1)*10, e.g. child 4 lands at 30 degrees.
		for (int i = 1; i < childCount; i++) {
			View child = getChildAt(i);
			int angle=(i - 1) * 10;
			XYPoint xy=getXYByAntiAngle(angle,innerRadius,outR);
			layoutChild(child, (int)xy.x, (int)xy.y);
			// 360 minus the angle turns each label by the same amount its position has turned,
			// e.g. 270 for the label at 90 degrees.
			child.setRotation(360-angle);
		}
	}

	private void layoutChild(View child, int x, int y) {
		// Every child after the first must be a TextView whose text parses as an integer;
		// otherwise the cast or parseInt throws during layout.
		TextView lab = (TextView) child;
		int value = Integer.parseInt(lab.getText().toString());
		int paddingHorizontal=0;
		int paddingVertical=0;
		// Half-widths grow with the digit count. With density 2: 5 gives a 12x30 box, 42 gives
		// 22x30, and 150 gives 36x30, each centered on (x, y).
		if (value <10) {
			paddingHorizontal = (int) (density * 6 / 2);
			paddingVertical = (int) (density * 15 / 2);
		} else if (value< 100) {
			paddingHorizontal = (int) (density * 11 / 2);
			paddingVertical = (int) (density * 15 / 2);
		} else{
			paddingHorizontal = (int) (density * 18 / 2);
			paddingVertical = (int) (density * 15 / 2);
		}
		lab.layout((x - paddingHorizontal), y - paddingVertical, x
				+ paddingHorizontal, y + (paddingVertical));
		lab.setGravity(Gravity.CENTER);
	}

	/**
	 * Angles in [0, 360) map to points with y growing downward: 0 is straight below the center, 90
	 * to the right, 180 above and 270 to the left. Any other angle matches no branch and returns
	 * (0, 0).
	 */
	private XYPoint getXYByAntiAngle(double angle, double radius, double outR) {
		XYPoint point = new XYPoint();
		if (angle >= 0 && angle < 90) {
			point.x = (float) (Math.sin(Math.toRadians(angle)) * radius + outR);
			point.y = (float) (Math.cos(Math.toRadians(angle)) * radius + outR);
		} else if (angle >= 90 && angle < 180) {
			point.x = (float) (Math.cos(Math.toRadians((angle - 90))) * radius + outR);
			point.y = (float) (outR - Math.sin(Math.toRadians((angle - 90)))* radius);
		} else if (angle >= 180 && angle < 270) {
			point.x = (float) (outR  - (Math.sin(Math.toRadians((angle - 180))) * radius));
			point.y = (float) (outR  - (Math.cos(Math.toRadians((angle - 180))) * radius));
		} else if (angle >= 270 && angle < 360) {
			point.x = (float) (outR - (Math.cos(Math.toRadians((angle - 270))) * radius));
			point.y = (float) (Math.sin(Math.toRadians(angle - 270)) * radius + outR);
		}
		return point;
	}

	/**
	 * Mirror of getXYByAntiAngle across the vertical axis: 0 is still below the center, but 90
	 * lands to the left and 270 to the right.
	 */
	private XYPoint getXYByAngle(double angle, double radius, double outR) {
		XYPoint point = new XYPoint();
		if (angle >= 0 && angle < 90) {
			point.x = (float) (outR - ( Math.sin(Math.toRadians(angle)))* radius);
			point.y = (float) (Math.cos(Math.toRadians(angle)) * radius + outR);
		} else if (angle >= 90 && angle < 180) {
			point.x = (float) (outR - (Math.cos(Math.toRadians((angle - 90))) * radius));
			point.y = (float) (outR - (Math.sin(Math.toRadians((angle - 90))) * radius));
		} else if (angle >= 180 && angle < 270) {
			point.x = (float) (Math.sin(Math.toRadians((angle - 180)))*radius + outR);
			point.y = (float) (outR  - (Math.cos(Math.toRadians((angle - 180)))*radius));
		} else if (angle >= 270 && angle < 360) {
			point.x = (float) (Math.cos(Math.toRadians(angle - 270)) * radius + outR);
			point.y = (float) (Math.sin(Math.toRadians((angle - 270))) * radius + outR);
		}
		return point;
	}
	
	private class XYPoint {
		public float x;
		public float y;
	}

	/**
	 * Adds nothing to MarginLayoutParams; each constructor only passes its arguments through.
	 */
	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

	}
}
