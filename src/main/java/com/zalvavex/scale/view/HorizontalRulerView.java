/*
 * Draws a horizontal ruler of consecutive integer ticks that the user drags sideways, with a fixed
 * triangle pointer marking the selected value at the centre. onMeasure stores the size,
 * onTouchEvent adds finger movement to offsetX and records the gesture phase in action_type, and
 * each onDraw turns offsetX into an index into xValueArr, draws the 25 ticks around it and passes
 * the selected value to the listener. After a release, the draw pass snaps offsetX to a whole tick
 * and clamps it to the list ends, requesting another draw when it clamps. setData, selectPosition
 * and setDefaultValue change the range or the starting offset from outside.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvavex.scale.R;

import java.util.ArrayList;

public class HorizontalRulerView extends View {

	/**
	 * 触摸状态
	 */
	private static final int ACTION_DOWN = 0;
	private static final int ACTION_MOVE = 1;
	private static final int ACTION_UP = 2;

	private Resources res;

	/**
	 * View的宽高
	 */
	private int width = 0, height = 0;

	/**
	 * 滑动的两个变量
	 */
	private int lastX = 0, offsetX = 0;
	/**
	 * Gesture phase set by onTouchEvent; it starts at -1 before any touch, and drawLine treats
	 * that like a release, so the first draw snaps and clamps.
	 */
	private int action_type = -1;

	/**
	 * 刻度的宽度
	 */
	private int itemWidth = 0;

	/**
	 * 屏幕密度
	 */
	private float density;

	/**
	 * 最大最小刻度
	 */
	private int minValue = 10;
	/**
	 * Both bounds are inclusive; with the defaults 10 and 180, xValueArr holds 171 values.
	 */
	private int maxValue = 180;

	/**
	 * 默认值
	 */
	private int defaultValue = 65;

	/**
	 * 刻度范围集合
	 */
	private ArrayList<Integer> xValueArr = new ArrayList<Integer>();

	/**
	 * Called from drawLine on every draw that lands on a valid position, including each frame of a
	 * drag, so it can receive the same value many times in a row; exceptions it throws are caught
	 * and printed.
	 */
	private HorizontalRulerViewSelectListener listener;

	/**
	 * 线的颜色
	 */
	private int uncheckColor;
	private int checkedColor;
	private int frameColor;

	/**
	 * Set after the first onDraw so the default value is applied only once; setDefaultValue calls
	 * made after that do not move the ruler.
	 */
	private boolean isSetDefaultValue = false;

	public HorizontalRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		setCustomAttributes(context, attrs);
	}

	/**
	 * Reads max, min and default by styleable index 0, 1 and 2, with fallbacks 180, 10 and 65,
	 * then rebuilds xValueArr through setData because initView already filled it from the field
	 * defaults.
	 */
	private void setCustomAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.horizontalruler);
		maxValue = a.getInteger(0, 180);
		minValue = a.getInteger(1, 10);
		defaultValue = a.getInteger(2, 65);
		a.recycle();
		setData(minValue, maxValue);
	}

	public HorizontalRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		setCustomAttributes(context, attrs);
	}

	/**
	 * Without attributes, the range stays at the field defaults 10 to 180 that initView builds.
	 */
	public HorizontalRulerView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		res = getResources();
		density = res.getDisplayMetrics().density;

		uncheckColor = res.getColor(R.color.ruler_uncheck_line_color);
		checkedColor = res.getColor(R.color.ruler_checked_line_color);
		frameColor = res.getColor(R.color.content_color);

		// Builds the list from the field defaults; setCustomAttributes or setData replaces it
		// later.
		for (int i = minValue; i <= maxValue; i++) {
			xValueArr.add(i);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			drawLine(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// drawLine has just computed itemWidth, which selectPosition needs to be non-zero; the
		// flag is set either way, so the default is tried on the first draw only.
		if (!isSetDefaultValue) {
			selectPosition(defaultValue);
			isSetDefaultValue = true;
		}
		super.onDraw(canvas);
	}

	/**
	 * 画刻度尺上的线
	 * 
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {

		// The width is split into 24 spacings. The 25 ticks drawn at index*itemWidth + itemWidth/2
		// put the middle one (index 12) at 12.5*itemWidth, under the pointer. Example: width 480
		// gives itemWidth 20 and pointer x 250.
		itemWidth = width / 24;

		// 画边框线的画笔
		Paint frame = new Paint();
		frame.setColor(frameColor);
		frame.setAntiAlias(true);
		frame.setStrokeWidth(density);
		frame.setStyle(Paint.Style.STROKE);

		// 未选中状态的画笔
		Paint p = new Paint();
		p.setColor(uncheckColor);
		p.setAntiAlias(true);
		p.setStrokeWidth(density);
		p.setStyle(Paint.Style.STROKE);
		// 未选中刻度尺数值得画笔
		Paint pText = new Paint();
		pText.setColor(uncheckColor);
		pText.setAntiAlias(true);
		pText.setStyle(Paint.Style.FILL);
		pText.setTextAlign(Paint.Align.CENTER);
		pText.setTextSize(15 * density);

		// 选中状态的画笔
		Paint checkedPaint = new Paint();
		checkedPaint.setColor(checkedColor);
		checkedPaint.setAntiAlias(true);
		checkedPaint.setStrokeWidth(density);
		checkedPaint.setStyle(Paint.Style.STROKE);
		// 选中刻度尺数值得画笔
		Paint checkedPText = new Paint();
		checkedPText.setColor(checkedColor);
		checkedPText.setAntiAlias(true);
		checkedPText.setStyle(Paint.Style.FILL);
		checkedPText.setTextAlign(Paint.Align.CENTER);
		checkedPText.setTextSize(18 * density);

		// 画三角形
		Paint trianglePaint = new Paint();
		trianglePaint.setColor(checkedColor);
		trianglePaint.setAntiAlias(true);
		trianglePaint.setStrokeWidth(density);
		trianglePaint.setStyle(Paint.Style.FILL);
		Path trianglePath = new Path();
		// The pointer triangle is 11dp wide and 9dp tall, hangs from the top edge and is centred
		// over the selected tick.
		trianglePath.moveTo(12.5f * itemWidth - 5.5f * density, 0);
		trianglePath.lineTo(12.5f * itemWidth + 5.5f * density, 0);
		trianglePath.lineTo(12.5f * itemWidth, 9 * density);
		trianglePath.lineTo(12.5f * itemWidth - 5.5f * density, 0);
		canvas.drawPath(trianglePath, trianglePaint);

		// 边框线的4个点
		XYPoint topLeftXYPoint = new XYPoint(1 * density, 12 * density);
		// The frame's top edge is 12dp down, below the 9dp pointer, and the other sides are inset
		// 1dp.
		XYPoint topRightXYPoint = new XYPoint(width - 1 * density, 12 * density);

		XYPoint bottomLeftXYPoint = new XYPoint(1 * density, height - 1
				* density);
		XYPoint bottomRightXYPoint = new XYPoint(width - 1 * density, height
				- 1 * density);

		// 边框
		canvas.drawLine(topLeftXYPoint.x, topLeftXYPoint.y, topRightXYPoint.x,
				topRightXYPoint.y, frame);
		canvas.drawLine(topRightXYPoint.x, topRightXYPoint.y,
				bottomRightXYPoint.x, bottomRightXYPoint.y, frame);
		canvas.drawLine(bottomRightXYPoint.x, bottomRightXYPoint.y,
				bottomLeftXYPoint.x, bottomLeftXYPoint.y, frame);
		canvas.drawLine(bottomLeftXYPoint.x, bottomLeftXYPoint.y,
				topLeftXYPoint.x, topLeftXYPoint.y, frame);

		// Only a release (or the initial -1) snaps. During DOWN and MOVE the else branch draws at
		// the raw offset, so the ruler follows the finger pixel by pixel.
		if (ACTION_MOVE != action_type && ACTION_DOWN != action_type) {
			// 获取最近整数位
			int remainX = offsetX % itemWidth;
			// Java's % keeps the sign of offsetX, so remainX is negative for the usual negative
			// offsets. Example with itemWidth 40: offsetX -95 gives remainX -15, which is not over
			// 20, so offsetX becomes -80; offsetX -110 gives -30, so it becomes -110+30-40 = -120.
			if (Math.abs(remainX) > itemWidth / 2) {
				if (offsetX > 0) {
					offsetX = offsetX - remainX + itemWidth;
				} else {
					offsetX = offsetX - remainX - itemWidth;
				}
			} else {
				offsetX = offsetX - remainX;
			}

			// 线段顶部高度
			int temp_height = height * 3 / 4;

			// 中间值集合角标
			int position = -offsetX / itemWidth;
			// In range, offsetX is zero or negative and position is the index of the tick under
			// the pointer. Example: itemWidth 20 and offsetX -1100 give position 55, which is
			// value 65 when the range starts at 10. Out of range, offsetX is set to the first or
			// last tick and a redraw is requested, and no ticks are drawn in this pass.
			if (position < 0) {
				offsetX = 0;
				invalidate();
			} else if (position >= xValueArr.size()) {
				offsetX = -(xValueArr.size() - 1) * itemWidth;
				invalidate();
			} else {
				// Covers 12 ticks before to 12 after the selection. index counts the 25 slots from
				// 0 even when i is outside the list, so near the ends the missing ticks leave
				// blank slots rather than shifting the rest.
				int from = position - 12;
				int to = position + 12;

				int index = -1;
				frame.setColor(uncheckColor);

				if (listener != null) {
					try {
						listener.select(xValueArr.get(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				float singleTextY = height / 2 - 3 * density;
				float longTextY = temp_height;

				for (int i = from; i <= to; i++) {
					index = index + 1;
					if (i >= 0 && i < xValueArr.size()) {
						int m = xValueArr.get(i);
						int currentItemTempX = itemWidth * index + itemWidth
								/ 2;

						// Each multiple of five gets a long labelled line, unless it is one or two
						// ticks from the selection, in which case it is drawn short and
						// unlabelled. The selected tick is always long, labelled in the larger
						// text and in the checked colour.
						if (m % 5 == 0) {
							if (position == i) {
								canvas.drawLine(currentItemTempX,
										height / 2, currentItemTempX, height
												- 1 * density, checkedPaint);
								canvas.drawText(String.valueOf(m),
										currentItemTempX, singleTextY,
										checkedPText);
							} else if (Math.abs(position - i) < 3) {
								canvas.drawLine(currentItemTempX,
										longTextY, currentItemTempX, height
												- 1 * density, p);
							} else {
								canvas.drawLine(currentItemTempX,
										height / 2, currentItemTempX, height
												- 1 * density, p);
								canvas.drawText(String.valueOf(m),
										currentItemTempX, singleTextY, pText);
							}
						} else {
							if (position == i) {
								canvas.drawLine(currentItemTempX,
										height / 2, currentItemTempX, height
												- 1 * density, checkedPaint);
								canvas.drawText(String.valueOf(m),
										currentItemTempX, singleTextY,
										checkedPText);
							} else {
								canvas.drawLine(currentItemTempX,
										longTextY, currentItemTempX, height
												- 1 * density, p);
							}
						}
					}
				}
				// Marks the snap as done, so any redraw before the next release takes the else
				// branch and does not snap again.
				action_type = ACTION_DOWN;
			}
		} else {
			// 中间值集合角标
			int selectedPosition = -offsetX / itemWidth;
					// Same clamping and drawing as the settled branch, but on the unsnapped
					// offset. Integer division truncates toward zero, so offsetX -119 with
					// itemWidth 40 gives selectedPosition 2 until the offset passes -120.
					if (selectedPosition < 0) {
					offsetX = 0;
					invalidate();
				} else if (selectedPosition >= xValueArr.size()) {
					offsetX = -(xValueArr.size() - 1) * itemWidth;
					invalidate();
				} else {
					int itemBeginIndex = selectedPosition - 12;
					int itemEndIndex = selectedPosition + 12;
					int index = -1;
					
					frame.setColor(uncheckColor);
					
					if (listener != null) {
					try {
						listener.select(xValueArr.get(selectedPosition));
					} catch (Exception e) {
                        e.printStackTrace();
					}
				}
				
					// 如果得到的角标有效
					for (int i = itemBeginIndex; i <= itemEndIndex; i++) {
						index = index + 1;

						if (i >= 0 && i < xValueArr.size()) {
							int itemValue = xValueArr.get(i);
							int currentItemTempX = itemWidth * index + itemWidth
									/ 2;
							if (itemValue % 5 == 0) {
						if (selectedPosition == i) {
									canvas.drawLine(currentItemTempX,
											height / 2, currentItemTempX, height
													- 1 * density, checkedPaint);
									canvas.drawText(String.valueOf(itemValue),
											currentItemTempX,
											height / 2 - 3 * density,
											checkedPText);
						} else if (Math.abs(selectedPosition - i) < 3) {
						canvas.drawLine(currentItemTempX,
										height * 3 / 4, currentItemTempX,
										height - 1 * density, p);
					} else {
									canvas.drawLine(currentItemTempX,
											height / 2,
											currentItemTempX, height - 1 * density,
											p);
									canvas.drawText(String.valueOf(itemValue),
											currentItemTempX,
											height / 2 - 3 * density, pText);
						}
					} else {
								if (selectedPosition == i) {
									canvas.drawLine(currentItemTempX, height / 2,
											currentItemTempX, height - 1 * density,
											checkedPaint);
									canvas.drawText(String.valueOf(itemValue),
											currentItemTempX,
											height / 2 - 3 * density,
											checkedPText);

								} else {
									canvas.drawLine(currentItemTempX,
											height * 3 / 4, currentItemTempX,
											height - 1 * density, p);
								}
					}
				}
			}
		}
	}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Feeds drawLine; itemWidth is recomputed from width on every draw.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen x; only the difference from lastX is used, added to offsetX, so dragging right
		// raises offsetX toward 0 and moves to lower values.
		int curX = (int) event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下的时候获取
			action_type = ACTION_DOWN;
			// DOWN only records the start point and does not redraw.
			lastX = curX;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = curX - lastX;
			offsetX = offsetX + dx;
			action_type = ACTION_MOVE;
			invalidate();
			lastX = curX;

			break;
		case MotionEvent.ACTION_UP:
			int ddx = curX - lastX;
			offsetX = offsetX + ddx;
			action_type = ACTION_UP;
			invalidate();
			lastX = curX;
			break;
		// Cancel is handled like a release, so an interrupted drag still snaps to a tick.
		case MotionEvent.ACTION_CANCEL:
			int dddx = curX - lastX;
			offsetX = offsetX + dddx;
			action_type = ACTION_UP;
			invalidate();
			lastX = curX;
			break;
		default:
			break;
		}

		// Consumes every event so the rest of the gesture keeps arriving here.
		return true;
	}

	private class XYPoint {

		public float x, y;

		public XYPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

	}

	/**
	 * Replaces the list with minValue..maxValue inclusive and redraws. offsetX is kept, so the
	 * next draw clamps it if the new list is shorter.
	 */
	public void setData(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;

		ArrayList<Integer> xValueArrNew = new ArrayList<Integer>();
		for (int i = minValue; i <= maxValue; i++) {
			xValueArrNew.add(i);
		}
		xValueArr = xValueArrNew;

		invalidate();

	}

	/**
	 * Does nothing before the first draw has set itemWidth, or when the value is not in the list.
	 * Example: value 65 in 10..180 is index 55, so offsetX becomes -55*itemWidth.
	 */
	public void selectPosition(int positionValue) {
		if (itemWidth != 0) {
			int count = xValueArr.size();
			for (int i = 0; i < count; i++) {
				int value = xValueArr.get(i);
				if (value == positionValue) {
					try {
						offsetX = -i * itemWidth;
						invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	/**
	 * Read only by the first onDraw; after that, use selectPosition.
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	public HorizontalRulerViewSelectListener getListener() {
		return listener;
	}

	public void setListener(HorizontalRulerViewSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the value under the pointer from every draw that lands on a valid position.
	 */
	public interface HorizontalRulerViewSelectListener {
		void select(int value);
	}

}
