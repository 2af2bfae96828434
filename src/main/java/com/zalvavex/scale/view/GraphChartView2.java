/*
 * Draws a line chart of two same-length series on a framed grid: the first as a filled area, the
 * second as a stroked curve, with y-axis labels, two dashed reference lines and date labels along
 * the bottom. setData stores the series, the descending y labels and both reference values, then
 * invalidates; onMeasure records the size that drawLine lays everything out against. A tap's x,
 * recorded on ACTION_UP, picks the data point that gets a floating value label and a vertical
 * marker.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zalvavex.scale.R;

import java.util.ArrayList;

/**
 * 折线图
 * 
 */
public class GraphChartView2 extends View
{

	/**底层数据*/
	private ArrayList<Float> lineData;

	/**指数数据*/
	private ArrayList<Float> lineData2;
	
	/**日期数据*/
	private ArrayList<String> dateArr;

	/**y轴坐标数据*/
	private float[] yLine;
	
	/**标准值*/
	private float standardValue;
	
	/**标准值*/
	private float standardValue2;
	
	// 比例
	private float density = 0;

	private Resources res;

	private int backgroundColor;

	/**底层颜色*/
	private int normalLabColor;

	private int lineColor;

	/**
	 * Measured view size in pixels, set in onMeasure; drawLine derives all frame corners from
	 * width and height.
	 */
	private int width = 0;

	private int height = 0;

	private int typeLine = 0;

	/**
	 * X of the last finger lift in view pixels; 0 means no tap yet, so a tap at exactly x = 0 is
	 * treated the same as no tap.
	 */
	private int pressX = 0;

	private int rawX = 0;

	private int rawY = 0;

	private int lastX = 0;
	
	private int lastY = 0;

	public GraphChartView2(Context context)
	{
		super(context);
		initView();
	}

	public GraphChartView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public GraphChartView2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	/**初始化View*/
	private void initView()
	{
		res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Pixels per dp; every margin, text size and offset below is a dp value multiplied by
		// this.
		density = dm.density;
		backgroundColor = res.getColor(R.color.line);
		normalLabColor = res.getColor(R.color.circle_bg_color);
		lineColor = res.getColor(R.color.circle_bg_color);
	}

	/**重绘canvas*/
	protected void onDraw(Canvas canvas)
	{
		// Any exception thrown while drawing (for example a null or too-short array) stops the
		// rest of the chart but is caught here, so the view draws partially instead of crashing.
		try
		{
			drawLine(canvas);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDraw(canvas);
	}

	/**画出辅助线与折线*/
	private void drawLine(Canvas canvas)
	{
		// 画线
		Paint paintLine = new Paint();
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setColor(normalLabColor);
		paintLine.setAntiAlias(true);

		// The 35 dp side margins hold the y labels on the left and the reference values on the
		// right; the 25 dp bottom margin holds the date labels, drawn 20 dp below the frame.
		int marginLeft = (int) (density * 35.0F);
		int marginRight = (int) (density * 35.0F);
		int marginBottom = (int) (density * 25.0F);

		// 横竖折线左顶点x
		int leftTopX = marginLeft;

		// 横折线右顶点x
		int rightTopX = width - marginRight;

		// 横折线左，右顶点y
		int leftTopY = 0;
		int rightTopY = 0;

		// 竖线左顶点Y
		int leftBottomY = height - marginBottom;

		// 竖折线右顶点y
		int rightBottomY = height - marginBottom;

		// 竖线左顶点x
		int leftBottomX = marginLeft;

		// 竖折线右顶点x
		int rightBottomX = width - marginRight;

		// 画外框
		canvas.drawLine(leftTopX, leftTopY, rightTopX, rightTopY, paintLine);
		canvas.drawLine(leftTopX, leftTopY, leftBottomX, leftBottomY, paintLine);
		canvas.drawLine(rightTopX, rightTopY, rightBottomX, rightBottomY, paintLine);
		canvas.drawLine(leftBottomX, leftBottomY, rightBottomX, rightBottomY, paintLine);

		int count = 2;

		if (yLine != null && yLine.length > 0)
		{
			int length = count + yLine.length;

			// The scale spans one step beyond the first and last labels, so yLine must hold at
			// least two values, largest first. Example: yLine {80, 70, 60, 50} gives step 10,
			// maxValue 90 and minValue 40; with a 500 px plot, mydensity is 500 / 50 = 10 px per
			// unit, so the value 70 maps to (90 - 70) * 10 = 200 px from the top.
			float maxValue = yLine[0] + (yLine[0] - yLine[1]);
			float minValue = yLine[yLine.length - 1] - (yLine[0] - yLine[1]);
			float mydensity = (float) (leftBottomY - leftTopY) / (maxValue - minValue);

			// 写字画笔
			Paint textPaint = new Paint();
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setAntiAlias(true);
			textPaint.setColor(normalLabColor);
			textPaint.setTextSize(11.0F * density);
			textPaint.setFakeBoldText(true);

			// 横线的y间隔
			int y_interval = (leftBottomY - leftTopY) / (yLine.length + 1);

			// 横向文字的Y坐标
			int textLeftYMargin_int = (int) (5 * density);

			// 横向文字的X坐标
			int textLeftMargin = (int) (5 * density);

			// 竖向文字的Y坐标
			int textBottomYMargin_int = (int) (leftBottomY + 20.0F * density);

			// Y轴每一行的值
			int yLineCount = yLine.length;
			// Rows are spaced plot height / (labels + 1) apart; in the example above that is 500 /
			// 5 = 100 px, so row 2 sits at 200 px and is labelled yLine[1] = 70, matching the
			// scale used for the data.
			for (int i = 1; i <= yLineCount; i++)
			{
				int y_int = leftTopY + y_interval * i;

				// 画细线
				canvas.drawLine(leftTopX, y_int, rightTopX, y_int, paintLine);

				// 画Y轴的值，从大到小
				canvas.drawText(String.valueOf(yLine[i - 1]), textLeftMargin, y_int + textLeftYMargin_int, textPaint);
			}

			//画标准线一
			int standardValueY = (int) ((maxValue - standardValue) * mydensity);
			// The reference line's y uses the same mapping as the data and is not clamped, so a
			// value outside the label range is drawn outside the frame. Its value is printed in
			// the right margin in the line's color.
			Paint paintstandard = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Switches the whole view to a software layer before the dashed lines are drawn.
			setLayerType(View.LAYER_TYPE_SOFTWARE, paintstandard);
			paintstandard.setStyle(Paint.Style.STROKE);
			paintstandard.setColor(res.getColor(R.color.btn_analysis_color));
			paintstandard.setStrokeWidth(density);
			float denDashPathEffect = density * 2;
			// Dash and gap lengths are each 2 dp.
			PathEffect effects = new DashPathEffect(new float[]
			{
			        denDashPathEffect, denDashPathEffect, denDashPathEffect,
			        denDashPathEffect }, 1);
			paintstandard.setPathEffect(effects);
			canvas.drawLine(leftTopX, standardValueY, rightBottomX, standardValueY, paintstandard);
			textPaint.setColor(res.getColor(R.color.btn_analysis_color));
			canvas.drawText(String.valueOf(standardValue), rightBottomX + (float) 3.0
			        * density, standardValueY + (float) 5.0 * density, textPaint);
			
			//画标准线二
			int standardValueY2 = (int) ((maxValue - standardValue2) * mydensity);
			Paint paintstandard2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			setLayerType(View.LAYER_TYPE_SOFTWARE, paintstandard2);
			paintstandard2.setStyle(Paint.Style.STROKE);
			paintstandard2.setColor(res.getColor(R.color.red));
			paintstandard2.setStrokeWidth(density);
			float denDashPathEffect2 = density * 2;
			PathEffect effects2 = new DashPathEffect(new float[]
			{
			        denDashPathEffect2, denDashPathEffect2, denDashPathEffect2,
			        denDashPathEffect2 }, 1);
			paintstandard2.setPathEffect(effects2);
			canvas.drawLine(leftTopX, standardValueY2, rightBottomX, standardValueY2, paintstandard2);
			textPaint.setColor(res.getColor(R.color.red));
			canvas.drawText(String.valueOf(standardValue2), rightBottomX + (float) 3.0
			        * density, standardValueY2 + (float) 5.0 * density, textPaint);

			textPaint.setColor(normalLabColor);
			// The plot width is split into six columns, and point m sits at column m + 1, so five
			// points fit inside the frame and a sixth lands on the right edge.
			int x_interval = (rightTopX - leftTopX) / 6;
			textPaint.setFakeBoldText(false);

			// X轴每一列的值
			int sizeDateArr = dateArr.size();
			// Each date is placed at the same column as the point with the same index, shifted 15
			// dp left. dateArr is read without a null check, so it must be set whenever yLine is.
			for (int i = 1; i <= sizeDateArr; i++)
			{
				// 竖线
				int x_int = leftTopX + x_interval * i;

				// 画X轴的值
				try
				{
					canvas.drawText(dateArr.get(i - 1), x_int - 15 * density, textBottomYMargin_int, textPaint);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// 曲线下方有数据的区域
			if (lineData != null && lineData2 != null && lineData.size() > 0 && lineData2.size() > 0)
			{
				
				//标签线的x位置
				float labX = 0;
				
				//标签线在第几个
				int labIndex = 0;
				
				// The same paint is reused, switched to fill mode for the area under the first
				// series.
				paintLine.setColor(res.getColor(R.color.weight_change_bg_color));
				paintLine.setStyle(Paint.Style.FILL);
				paintLine.setStrokeWidth(density); // 设置边框宽度
				
				// 取中间部分绘制线，减去前后
				int size = lineData.size() - 2;
				// The smoothed area needs at least three points; two points take the
				// straight-edged branch below, and a single point draws no area.
				if (size > 0)
				{
					Path path = new Path();
					float y0 = (float) ((maxValue - lineData.get(0)) * mydensity);
					int x0 = leftTopX + x_interval * (0 + 1);
					// Points below the scale are pinned to the bottom edge; values above maxValue
					// give a negative y and are not clamped.
					if (y0 > leftBottomY)
					{
						y0 = leftBottomY;
					}
					path.moveTo(x0, y0);
					// Each pass uses point i + 1 as the curve's control point and point i + 2 as
					// its end. For five points that is quadTo(p1, p2), quadTo(p2, p3), quadTo(p3,
					// p4): the outline passes through p0, p2, p3 and p4, and p1 only bends the
					// first segment.
					for (int i = 0; i < size; i++)
					{
						float y1 = (float) ((maxValue - lineData.get(i + 1)) * mydensity);
						int x1 = leftTopX + x_interval * ((i + 2));
						if (y1 > leftBottomY)
						{
							y1 = leftBottomY;
						}
						float y2 = (float) ((maxValue - lineData.get(i + 2)) * mydensity);
						float x2 = (float) (leftTopX + x_interval * (i + 3));
						if (y2 > leftBottomY)
						{
							y2 = leftBottomY;
						}

						path.quadTo(x1, y1, x2, y2);

						// After the last segment, the path drops to the bottom edge and returns to
						// the first column so the filled region closes along the frame's base.
						if (i == size - 1)
						{

							path.lineTo(x2, leftBottomY);
							path.lineTo(x0, leftBottomY);

						}

					}
					canvas.drawPath(path, paintLine); // 加入路径
				}
				// With exactly two points, the area is a four-sided shape from the base up to each
				// point.
				if (2 == lineData.size())
				{
					float y0 = (float) ((maxValue - lineData.get(0)) * mydensity);
					int x0 = leftTopX + x_interval * (0 + 1);
					if (y0 > leftBottomY)
					{
						y0 = leftBottomY;
					}
					float y1 = (float) ((maxValue - lineData.get(1)) * mydensity);
					int x1 = leftTopX + x_interval * (1 + 1);
					if (y1 > leftBottomY)
					{
						y1 = leftBottomY;
					}
					Path path = new Path();
					path.moveTo(x0, leftBottomY);
					path.lineTo(x0, leftBottomY);
					path.lineTo(x0, y0);
					path.lineTo(x1, y1);
					path.lineTo(x1, leftBottomY);
					canvas.drawPath(path, paintLine); // 加入路径

				}
				
				// 找出离点击位置最近的数据点
				int lineDataSize = lineData.size();
				// pressX comes from getX, a view-local coordinate like x0. When pressX is 0
				// (no tap yet), the label stays on the first point.
				for (int m = 0; m < lineDataSize; m++)
				{
					int x0 = leftTopX + x_interval * ((m + 1));
					if (pressX!=0)
					{
						// A column replaces the current choice only if it is strictly nearer the
						// tap, so ties keep the earlier index. Example: columns at 100, 150 and
						// 200 px with pressX 190: labX 0 gives distance 190, then 100 beats it
						// (90), 150 wins (40), and 200 wins (10), giving labIndex 2.
						if (Math.abs(labX-pressX)>Math.abs(x0-pressX))
						{
							labX = x0;
							labIndex = m;
						}
					}
					else
					{
						labX = leftTopX + x_interval * (0 + 1);
						labIndex = 0;
					}
				}
				
				//上面曲线
				paintLine.setColor(res.getColor(R.color.circle_font_color));
				paintLine.setStyle(Paint.Style.STROKE);
				// The count comes from lineData while the values come from lineData2, so lineData2
				// must have at least as many entries as lineData.
				int size2 = lineData.size() - 2;
				if (size2 > 0)
				{
					Path path2 = new Path();
					float y02 = (float) ((maxValue - lineData2.get(0)) * mydensity);
					int x02 = leftTopX + x_interval * (0 + 1);
					if (y02 > leftBottomY)
					{
						y02 = leftBottomY;
					}
					path2.moveTo(x02, y02);
					for (int j = 0; j < size2; j++)
					{
						float y1 = (float) ((maxValue - lineData2.get(j + 1)) * mydensity);
						int x1 = leftTopX + x_interval * ((j + 2));
						if (y1 > leftBottomY)
						{
							y1 = leftBottomY;
						}
						float y2 = (float) ((maxValue - lineData2.get(j + 2)) * mydensity);
						float x2 = (float) (leftTopX + x_interval * (j + 3));
						if (y2 > leftBottomY)
						{
							y2 = leftBottomY;
						}

						path2.quadTo(x1, y1, x2, y2);
					}
					canvas.drawPath(path2, paintLine); // 加入路径
				}
				// A two-point second series is drawn as one straight segment instead of a curve.
				if (2 == lineData2.size())
				{
					float y02 = (float) ((maxValue - lineData2.get(0)) * mydensity);
					int x02 = leftTopX + x_interval * (0 + 1);
					if (y02 > leftBottomY)
					{
						y02 = leftBottomY;
					}
					float y1 = (float) ((maxValue - lineData2.get(1)) * mydensity);
					int x1 = leftTopX + x_interval * (1 + 1);
					if (y1 > leftBottomY)
					{
						y1 = leftBottomY;
					}
					canvas.drawLine(x02, y02, x1, y1, paintLine);
				}
				
				//标签线背景和浮动标签数据
				try
				{
					// The label is anchored at the chosen point of the first series, with the same
					// bottom clamp as the curve.
					float ySize = (float) ((maxValue - lineData.get(labIndex)) * mydensity);
					int xSize = leftTopX + x_interval * (labIndex + 1);
					if (ySize > leftBottomY)
					{
						ySize = leftBottomY;
					}
					// The background image is rescaled to 90 × 30 dp on every draw and offset so
					// the chosen point sits near its lower middle.
					Bitmap mBitmap = ((BitmapDrawable) res.getDrawable(R.drawable.weight_lab_bg)).getBitmap();
					mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (90*density), (int) (30*density), true);
					Paint mPaint = new Paint();
					canvas.drawBitmap(mBitmap, xSize - 42.0F * density, ySize - 25.0F
					        * density, mPaint);
					
					textPaint.setColor(res.getColor(R.color.white));
					// Shows both series' values at the chosen index in one line.
					String labStr = String.valueOf(lineData.get(labIndex))+"KG"+"|"+"BMI "+String.valueOf(lineData2.get(labIndex));
					canvas.drawText(labStr, xSize - 37.0F
					        * density, ySize - 12.0F
					        * density, textPaint);
					
					paintLine.setColor(normalLabColor);
					paintLine.setStrokeWidth(1); // 设置空心边框宽度
					// The vertical marker spans the full plot height at the chosen column, drawn
					// with a 1 px stroke.
					canvas.drawLine(xSize, leftTopY, xSize, leftBottomY, paintLine);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the size is recorded; drawing reads it on the next onDraw.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is used so it is available before the first layout.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the finger lift matters: it stores the x and redraws, which moves the label to the
		// nearest column.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				int x = (int) event.getX();
				pressX = x;
				invalidate();
				break;
		}
		
		// Returning true for every event, including ACTION_DOWN, keeps the later MOVE and UP
		// events coming to this view.
		return true;
	}

	/**
	 * The lists and array are stored as given, so later changes by the caller show up on the next
	 * redraw.
	 */
	public void setData(ArrayList<Float> lineData, ArrayList<Float> lineData2, ArrayList<String> dateArr, float[] yLine, float standardValue, float standardValue2)
	{
		this.lineData = lineData;
		this.lineData2 = lineData2;
		this.yLine = yLine;
		this.standardValue = standardValue;
		this.standardValue2 = standardValue2;
		this.dateArr = dateArr;
		this.invalidate();
	}

	/**重绘视图*/
	public void clearData()
	{
		// Stored data is kept; this only triggers a redraw.
		this.invalidate();
	}
}
