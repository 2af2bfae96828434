/*
 * Draws a vertical ruler of integer values that the user drags, and reports the value under the
 * pointer to a listener. Touch events add the finger's vertical movement to offsetY and set
 * action_type. Each onDraw turns offsetY into an index into yValueArr, one row per itemHeight
 * pixels, and paints 21 rows around that index, with the selected row beside the triangle pointer.
 * After a release, the next draw rounds offsetY to a whole row and clamps it to the list before
 * painting. The default value is applied on the first draw, through selectPosition, once
 * itemHeight is known.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvavex.scale.R;

import java.util.ArrayList;

public class VerticalRulerView extends View {
	/**
	 * Measured size stored by onMeasure; drawLine derives itemHeight and every horizontal extent
	 * from these two fields.
	 */
	private int width = 0;
	private int height = 0;
	private int lastY = 0;
	/**
	 * Scroll distance in pixels. Zero puts index 0 at the pointer, and each further -itemHeight
	 * moves one index down the list; drawLine pulls positive or too-negative values back into
	 * range.
	 */
	private int offsetY = 0;
	// 0 = pressed or settled, 1 = dragging, 2 = released (snap on next draw)
	private int action_type = -1;
	/**
	 * Recomputed at the start of every drawLine; it stays 0 until the first draw, which is why
	 * selectPosition checks it.
	 */
	private int itemHeight = 0;
	private float density;
	private Resources res;
	private int minValue = 70;
	private int maxValue = 250;
	private int defaultValue = 170;
	/**
	 * Values shown top to bottom; the position of a value in this list, not the value itself, is
	 * what offsetY selects.
	 */
	private ArrayList<Integer> yValueArr = new ArrayList<Integer>();
	private int uncheckColor;
	private int checkedColor;
	private int frameColor;
	/**
	 * Set after the first onDraw, so defaultValue is applied only once.
	 */
	private boolean isSetDefaultValue = false;
	private VerticalRulerViewSelectListener listener;

	public VerticalRulerView(Context context) {
		super(context);
		initView();
	}

	public VerticalRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(context, attrs);
		initView();
	}

	public VerticalRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(context, attrs);
		initView();
	}

	private void setCustomAttributes(Context context, AttributeSet attrs) {
		// Attributes are read by position, so the entry order in the styleable decides that index
		// 0 is the maximum, 1 the minimum and 2 the default; absent attributes fall back to the
		// same numbers as the field initializers.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.horizontalruler);
		maxValue = typedArray.getInteger(0, 250);
		minValue = typedArray.getInteger(1, 70);
		defaultValue = typedArray.getInteger(2, 170);
		typedArray.recycle();
	}

	private void initView() {
		res = getResources();
		density = res.getDisplayMetrics().density;
		uncheckColor = res.getColor(R.color.ruler_uncheck_line_color);
		checkedColor = res.getColor(R.color.ruler_checked_line_color);
		frameColor = res.getColor(R.color.content_color);
		// Runs after setCustomAttributes, so the list spans the range set in XML, 250 down to
		// 70 by default. Index 0 holds the largest value, so the top row shows the
		// largest value and rows count down.
		for (int i = maxValue; i >= minValue; i--) {
			yValueArr.add(i);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception from drawLine is printed and swallowed, so onDraw still goes on to apply
		// the default value.
		try {
			drawLine(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This comes after drawLine so that itemHeight is already set when selectPosition converts
		// the value to an offset.
		if (!isSetDefaultValue) {
			selectPosition(defaultValue);
			isSetDefaultValue = true;
		}
		super.onDraw(canvas);
	}

	/**
	 * draws the frame, the pointer and the visible part of the scale,
	 * snapping to the nearest item after the finger is released
	 * 
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {
		// Twenty rows fit between a 12dp margin at the top and one at the bottom; for example,
		// height 424 at density 2 gives (424 - 48) / 20 = 18.8, truncated to 18.
		itemHeight = (int) ((height - 24 * density) / 20);
		Paint dialogBgPaint = new Paint();
		dialogBgPaint.setColor(frameColor);
		dialogBgPaint.setAntiAlias(true);
		dialogBgPaint.setStrokeWidth(density);
		dialogBgPaint.setStyle(Style.STROKE);
		Paint uncheckLinePaint = new Paint();
		uncheckLinePaint.setColor(uncheckColor);
		uncheckLinePaint.setAntiAlias(true);
		uncheckLinePaint.setStrokeWidth(density);
		uncheckLinePaint.setStyle(Style.STROKE);
		Paint unCheckTextPaint = new Paint();
		unCheckTextPaint.setColor(uncheckColor);
		unCheckTextPaint.setAntiAlias(true);
		unCheckTextPaint.setStyle(Style.FILL);
		unCheckTextPaint.setTextAlign(Align.CENTER);
		unCheckTextPaint.setTextSize(15 * density);
		Paint checkedLinePaint = new Paint();
		checkedLinePaint.setColor(checkedColor);
		checkedLinePaint.setAntiAlias(true);
		checkedLinePaint.setStrokeWidth(density);
		checkedLinePaint.setStyle(Style.STROKE);
		Paint checkedTextPaint = new Paint();
		checkedTextPaint.setColor(checkedColor);
		checkedTextPaint.setAntiAlias(true);
		checkedTextPaint.setStyle(Style.FILL);
		checkedTextPaint.setTextAlign(Align.CENTER);
		checkedTextPaint.setTextSize(18 * density);
		Paint triangleLinePaint = new Paint();
		triangleLinePaint.setColor(checkedColor);
		triangleLinePaint.setAntiAlias(true);
		triangleLinePaint.setStrokeWidth(density);
		triangleLinePaint.setStyle(Style.FILL);
		Path trianglePath = new Path();
		// Filled triangle 11dp tall in the 12dp gutter left of the frame, pointing right at y =
		// 12dp + 10 * itemHeight, which is the row of the selected value.
		trianglePath.moveTo(1 * density, 12 * density + 10 * itemHeight - 5.5f * density);
		trianglePath.lineTo(11 * density, 12 * density + 10 * itemHeight);
		trianglePath.lineTo(1 * density, 12 * density + 10 * itemHeight + 5.5f * density);
		trianglePath.lineTo(1 * density, 12 * density + 10 * itemHeight - 5.5f * density);
		canvas.drawPath(trianglePath, triangleLinePaint);
		// Rectangle outline from the gutter edge to 1dp inside the right, top and bottom edges.
		XYPoint leftTopPoint = new XYPoint(12 * density, 1 * density);
		XYPoint rightTopPoint = new XYPoint(width - 1 * density, 1 * density);
		XYPoint leftBottomPoint = new XYPoint(12 * density, height - 1 * density);
		XYPoint rightBottomPoint = new XYPoint(width - 1 * density, height - 1 * density);
		canvas.drawLine(leftTopPoint.x, leftTopPoint.y, rightTopPoint.x, rightTopPoint.y, dialogBgPaint);
		canvas.drawLine(rightTopPoint.x, rightTopPoint.y, rightBottomPoint.x, rightBottomPoint.y, dialogBgPaint);
		canvas.drawLine(rightBottomPoint.x, rightBottomPoint.y, leftBottomPoint.x, leftBottomPoint.y, dialogBgPaint);
		canvas.drawLine(leftBottomPoint.x, leftBottomPoint.y, leftTopPoint.x, leftTopPoint.y, dialogBgPaint);
		// Taken when action_type is 2 after a release or -1 before any touch; pressed or dragging
		// draws skip the rounding.
		if (1 != action_type && 0 != action_type) {
			// The remainder keeps the sign of offsetY, so rounding goes to the nearest whole row:
			// with itemHeight 18, -50 has remainder -14, which is more than 9, giving -54; -40 has
			// remainder -4, giving -36.
			int remainY = offsetY % itemHeight;
			int absRemainY = Math.abs(remainY);
			if (absRemainY > itemHeight / 2) {
				if (offsetY > 0) {
					offsetY = offsetY - remainY + itemHeight;
				} else {
					offsetY = offsetY - remainY - itemHeight;
				}
			} else {
				offsetY = offsetY - remainY;
			}
			// A positive offset gives a negative index and resets to the first row; an index past
			// the end resets to the last row. Each reset redraws and returns without painting the
			// scale this pass.
			int startValueIndex = -offsetY / itemHeight;
			if (startValueIndex < 0) {
				offsetY = 0;
				invalidate();
				return;
			}
			if (startValueIndex >= yValueArr.size()) {
				offsetY = -(yValueArr.size() - 1) * itemHeight;
				invalidate();
				return;
			}
			// The window covers ten indexes above and ten below the selection, so the selected
			// index falls on count 10, level with the pointer.
			int j = startValueIndex - 10;
			int y = startValueIndex + 10;
			int count = -1;
			dialogBgPaint.setColor(uncheckColor);
			// Called on every draw, including each drag frame, so the listener can receive the
			// same value many times; its exceptions are printed and ignored.
			if (listener != null) {
				try {
					listener.select(yValueArr.get(startValueIndex));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Long ticks span half the width right of the gutter, and short ticks a quarter.
			float left3 = (width - 12 * density) / 2;
			float left4 = (width - 12 * density) / 4;
			for (int i = j; i <= y; i++) {
				++count;
				// count still advances for indexes outside the list, so the rows that exist keep
				// their screen slots near the ends.
				if (i < 0 || i >= yValueArr.size()) {
					continue;
				}
				int currentVal = yValueArr.get(i);
				// With itemHeight 18 and density 2, count 10 lands at 180 + 24 = 204, the
				// pointer's tip.
				float startHeight = count * itemHeight + 12 * density;
				if (currentVal % 5 == 0) {
					if (startValueIndex == i) {
						canvas.drawLine(12 * density, startHeight, 12 * density + left3, startHeight, checkedLinePaint);
						canvas.drawText(String.valueOf(currentVal), 12 * density + left3 + 15 * density,
								startHeight + 6 * density, checkedTextPaint);
					} else {
						// Multiples of 5 within two rows of the selection get a short tick and no
						// label; farther ones get a long tick and a label.
						if (Math.abs(startValueIndex - i) < 3) {
							canvas.drawLine(12 * density, startHeight, 12 * density + left4, startHeight,
									uncheckLinePaint);
						} else {
							canvas.drawLine(12 * density, startHeight, 12 * density + left3, startHeight,
									uncheckLinePaint);
							canvas.drawText(String.valueOf(currentVal), 12 * density + left3 + 15 * density,
									startHeight + 6 * density, unCheckTextPaint);
						}
					}
				} else {
					if (startValueIndex == i) {
						canvas.drawLine(12 * density, startHeight, 12 * density + left3, startHeight, checkedLinePaint);
						canvas.drawText(String.valueOf(currentVal), 12 * density + left3 + 15 * density,
								startHeight + 6 * density, checkedTextPaint);
					} else {
						canvas.drawLine(12 * density, startHeight, 12 * density + left4, startHeight, uncheckLinePaint);
					}
				}
			}
			// Marks the offset as settled, so later redraws take the other branch without rounding
			// again.
			action_type = 0;
		} else {
			// Row positions ignore the remainder of offsetY, so while dragging the scale moves in
			// whole-row steps as the truncated index changes.
			int startValueIndex = -offsetY / itemHeight;
			if (startValueIndex < 0) {
				offsetY = 0;
				invalidate();
				return;
			}
			if (startValueIndex >= yValueArr.size()) {
				offsetY = -(yValueArr.size() - 1) * itemHeight;
				invalidate();
				return;
			}
			int j = startValueIndex - 10;
			int y = startValueIndex + 10;
			int count = -1;
			dialogBgPaint.setColor(uncheckColor);
			if (listener != null) {
				try {
					listener.select(yValueArr.get(startValueIndex));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			float left3 = (width - 12 * density) / 2;
			float left4 = (width - 12 * density) / 4;
			for (int i = j; i <= y; i++) {
				++count;
				if (i < 0 || i >= yValueArr.size()) {
					continue;
				}
				int currentVal = yValueArr.get(i);
				float startHeight = count * itemHeight + 12 * density;
				if (currentVal % 5 == 0) {
					if (startValueIndex == i) {
						canvas.drawLine(12 * density, startHeight, 12 * density + left3, startHeight, checkedLinePaint);
						canvas.drawText(String.valueOf(currentVal), 12 * density + left3 + 15 * density,
								startHeight + 6 * density, checkedTextPaint);
					} else {
						if (Math.abs(startValueIndex - i) < 3) {
							canvas.drawLine(12 * density, startHeight, 12 * density + left4, startHeight,
									uncheckLinePaint);
						} else {
							canvas.drawLine(12 * density, startHeight, 12 * density + left3, startHeight,
									uncheckLinePaint);
							canvas.drawText(String.valueOf(currentVal), 12 * density + left3 + 15 * density,
									startHeight + 6 * density, unCheckTextPaint);
						}
					}
				} else {
					if (startValueIndex == i) {
						canvas.drawLine(12 * density, startHeight, 12 * density + left3, startHeight, checkedLinePaint);
						canvas.drawText(String.valueOf(currentVal), 12 * density + left3 + 15 * density,
								startHeight + 6 * density, checkedTextPaint);
					} else {
						canvas.drawLine(12 * density, startHeight, 12 * density + left4, startHeight, uncheckLinePaint);
					}
				}
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached for drawLine, which runs later in onDraw.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen coordinates are used, so the deltas are not affected by the view's own position.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			action_type = 0;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger down raises offsetY and lowers the index; with the default list, a
			// drag down of one itemHeight raises the value by 1.
			offsetY += (y - lastY);
			action_type = 1;
			invalidate();
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// The final delta is applied and action_type becomes 2, so the next draw snaps to the
			// nearest row; cancel is handled the same way.
			action_type = 2;
			offsetY += (y - lastY);
			invalidate();
			lastY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
			action_type = 2;
			offsetY += (y - lastY);
			invalidate();
			lastY = y;
			break;
		default:
			break;
		}
		// Every event is consumed, so this view keeps receiving the move and up events of a
		// gesture.
		return true;
	}

	/**
	 * set data
	 * 
	 * @param min
	 * @param max
	 * @param list
	 */
	public void setData(int min, int max, ArrayList<Integer> list) {
		this.minValue = min;
		this.maxValue = max;
		// The caller's list object is kept and drives all drawing; offsetY is not reset, so a
		// shorter list is clamped on the next draw.
		this.yValueArr = list;
		invalidate();
	}

	/**
	 * scroll to the given value
	 * 
	 * @param value
	 */
	public void selectPosition(int value) {
		// Before the first draw there is no row height to convert the value into pixels, so the
		// call does nothing.
		if (itemHeight == 0) {
			return;
		}
		int size = yValueArr.size();
		for (int i = 0; i < size; i++) {
			// The Integer is unboxed, so values are compared numerically; only the first match is
			// used, and a value that is not present leaves the offset unchanged.
			if (yValueArr.get(i) == value) {
				try {
					// The offset is already row-aligned, so snapping does not move it; for the
					// default list, 170 sits at index 80, which with itemHeight 18 gives -1440.
					offsetY = -i * itemHeight;
					invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	/**
	 * Holder for one frame corner's coordinates in pixels.
	 */
	private class XYPoint {
		public XYPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float x;
		public float y;
	}

	public void setDefaultValue(int defaultValue) {
		// Only takes effect before the first draw; after that, selectPosition moves the ruler.
		this.defaultValue = defaultValue;
	}

	public VerticalRulerViewSelectListener getListener() {
		return listener;
	}

	public void setListener(VerticalRulerViewSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the value at the pointer from drawLine on each draw.
	 */
	public interface VerticalRulerViewSelectListener {
		public void select(int value);
	}
}
