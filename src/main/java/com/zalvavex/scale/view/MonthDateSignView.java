/*
 * Draws one month as a 7-column, 6-row grid of day numbers scaled to the view, marking today with
 * a filled circle, each day in the sign list with an outline ring and each day in the event list
 * with a small dot. init captures today and selects it, so the first draw shows the current month.
 * onLeftClick and onRightClick step the selected month and report the new date through DateClick.
 * All drawing shares one Paint, so each step sets its own colour and style first.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvavex.scale.R;
import com.zalvavex.scale.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 显示每月一界面自定义View
 * 
 */
public class MonthDateSignView extends View {

	private Resources res;
	private DisplayMetrics mDisplayMetrics;

	private int mColumnSize, mRowSize;// 列宽，行高

	// 7列，6行，根据这个控制一个月的布局
	private final static int NUM_ROWS = 6;
	private final static int NUM_COLUMNS = 7;

	/**
	 * Set only in init, so a view kept open past midnight still marks the earlier day as today.
	 */
	private int mCurrYear, mCurrMonth, mCurrDay;// 当前的日期
	/**
	 * Only the year and month choose the grid that onDraw shows; the selected day is carried
	 * through navigation and callbacks but is never highlighted.
	 */
	private int mSelYear, mSelMonth, mSelDay;// 被选中的日期

	private int mDayColor;// 平常日期的字体颜色
	private int mSelectDayColor;// 当前选中的字体颜色
	private int mSelectBGColor;// 当前选中的背景颜色

	private Paint mPaint;

	private int mDaySize = 18;// 日期的字体大小

	private int mCircleRadius = 6;
	private int mCircleColor = Color.parseColor("#ff0000");
	/**
	 * Matched against day numbers alone, with no year or month, so the list has to be replaced
	 * whenever the shown month changes.
	 */
	private List<Integer> daysHasThingList;
	
	// 被选中日期的回调
	private DateClick dateClick;
	private int[][] daysString;
	private int weekRow;
	
	/**
	 * Each map must hold Integer values under "year", "month" (1-based) and "day"; a missing key
	 * fails on unboxing during the draw.
	 */
	private ArrayList<HashMap> signslist;
	private boolean ifCallBack=true;
	
	
	public void setIfCallBack(boolean ifCallBack) {
		this.ifCallBack = ifCallBack;
	}

	public boolean isIfCallBack() {
		return ifCallBack;
	}

	public interface DateClick {
		public void onClickOnDate(int[] date);
	}

	public MonthDateSignView(Context context) {
		super(context);
		init();
	}
	
	public MonthDateSignView(Context context, ArrayList<HashMap> signslist) {
		super(context);
		this.signslist=signslist;
		init();
	}

	public MonthDateSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		res = this.getResources();
		mDisplayMetrics = res.getDisplayMetrics();
		mDayColor = res.getColor(R.color.ruler_normal_color);
		mSelectDayColor = res.getColor(R.color.white);
		mSelectBGColor = res.getColor(R.color.ruler_checked_color);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH) + 1; // 必须加1
		mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);

		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		initSize();
		daysString = new int[NUM_ROWS][NUM_COLUMNS];
		mPaint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);// 日期字体大小
		int monthDay = DateUtils.getMonthDays(mSelYear, mSelMonth - 1); // 该月的天数
		int firstDay = DateUtils.getFirstDayWeek(mSelYear, mSelMonth - 1); // 每个月一号对应的是星期几
		for (int i = 0; i < monthDay; i++) {
			String date = "" + (i + 1);// 日
			// The linear index i + firstDay - 1 fills the grid row by row: with firstDay 3, day 10
			// (i = 9) gets index 11, which is column 4, row 1; with firstDay 1, day 1 sits in
			// column 0.
			int x = (i + firstDay - 1) % 7;// i+firstDay-1) 是下标，为了直观找到，就减一，本来应该是现在这个月的第一天
			int y = (i + firstDay - 1) / 7;
			
			daysString[y][x] = i + 1;

			int startX = (int) (x * mColumnSize + (mColumnSize - mPaint
					.measureText(date)) / 2);
			// ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down until the glyphs sit centred in the row.
			int startY = (int) (mRowSize * y + mRowSize / 2 - (mPaint.ascent() + mPaint
					.descent()) / 2);

			// Today takes precedence: a signed day that is also today gets only the filled circle,
			// never the ring.
			if ((mSelYear == mCurrYear && mSelMonth == mCurrMonth && date
					.equals(String.valueOf(mCurrDay)))) {// 如果是今天的日期,标记出来
				
				int startRecX=x*mColumnSize;
				int startRecY=y*mRowSize;
				
				int cx=startRecX+mColumnSize/2;
				int cy=startRecY+mRowSize/2;
				
				mPaint.setColor(mSelectBGColor);
				
				// A shadow blurred by 20 px and shifted 20 px down sits under today's circle; it
				// is cleared straight after so later text and dots have none.
				mPaint.setShadowLayer(20, 0, 20, mSelectBGColor);
				canvas.drawCircle(cx, cy, mColumnSize/3, mPaint);
				
				weekRow=y+1;
				
				mPaint.setShadowLayer(0, 0, 0, mSelectBGColor);
			}else if(signslist!=null&&signslist.size()>0){
				int size=signslist.size();
				for (int j = 0; j < size; j++) {
					HashMap map=signslist.get(j);
					
					int mYear=(Integer) map.get("year");
					int mMonth=(Integer) map.get("month");
					int mDay=(Integer) map.get("day");
					
					if ((mSelYear == mYear && mSelMonth == mMonth && date
							.equals(String.valueOf(mDay)))) {// 如果是签到日期标记出来

						int startRecX=x*mColumnSize;
						int startRecY=y*mRowSize;
						
						int cx=startRecX+mColumnSize/2;
						int cy=startRecY+mRowSize/2;
						// 绘制背景
						//画空心圆
						mPaint.setColor(mSelectBGColor);
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setStrokeWidth(this.getResources().getDisplayMetrics().density);
						canvas.drawCircle(cx, cy, mColumnSize/3, mPaint);
						//恢复填充样式
						mPaint.setStyle(Paint.Style.FILL);
					}
				}
			}
			
			// The dot comes after the circle or ring so it sits on top, and before the text colour
			// is set because drawCircle changes the shared paint colour.
			drawCircle(y, x, i + 1, canvas);// 绘制小圆圈

			if (mSelYear == mCurrYear && mSelMonth == mCurrMonth
					&& date.equals(String.valueOf(mCurrDay))) {
				mPaint.setColor(mSelectDayColor);// 今天的日期
			} else {
				mPaint.setColor(mDayColor);
			}
			
			
			canvas.drawText(date, startX, startY, mPaint);
		}
	}

	/**
	 * 绘制那个有事项的小圆圈
	 */
	private void drawCircle(int i, int j, int k, Canvas canvas) {
		// k is the day number, i the row and j the column; the dot sits 80% across and 20% down
		// the cell, with a radius in raw pixels.
		if (daysHasThingList != null && daysHasThingList.size() > 0
				&& daysHasThingList.contains(k)) {
			mPaint.setColor(mCircleColor);
			float circleX = (float) (j * mColumnSize+mColumnSize*0.8);
			float circley = (float) (i * mRowSize+mRowSize*0.2);
			canvas.drawCircle(circleX, circley, mCircleRadius, mPaint);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	};

	/*
	 * 初始化行列大小
	 */
	private void initSize() {
		mColumnSize = getWidth() / NUM_COLUMNS;
		mRowSize = getHeight() / NUM_ROWS;
	}

	/*
	 * 设置选中的日期
	 */
	private void setSelectYearMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
	}

	/*
	 * 点击左边的按钮
	 */
	public void onLeftClick() {
		int month = mSelMonth;
		int year = mSelYear;
		int day = mSelDay;
		// January wraps to December of the previous year with the day kept, as December has 31
		// days; otherwise a last day stays a last day (April 30 becomes March 31) and any other
		// day is clamped (March 30 becomes February 28 or 29).
		if (month == 1) {
			month = 12;
			year = mSelYear - 1;
		} else {
			if (DateUtils.getMonthDays(year, month - 1) == day) {
				month--;
				day = DateUtils.getMonthDays(year, month - 1);
			} else {
				month--;
				day = Math.min(day, DateUtils.getMonthDays(year, month - 1));
			}
		}
		setSelectYearMonth(year, month, day);
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate(new int[] { mSelYear, mSelMonth, mSelDay });
		}
	}

	/*
	 * 点击右边的按钮
	 */
	public void onRightClick() {
		int month = mSelMonth;
		int year = mSelYear;
		int day = mSelDay;
		// December wraps to January of the next year with the day kept; otherwise January 31
		// becomes the last day of February, February 28 in a common year becomes March 31, and
		// April 15 becomes May 15.
		if (mSelMonth == 12) {
			month = 1;
			year = mSelYear + 1;
		} else {
			if (DateUtils.getMonthDays(year, month - 1) == day) {
				month++;
				day = DateUtils.getMonthDays(year, month - 1);
			} else {
				month++;
				day = Math.min(day, DateUtils.getMonthDays(year, month - 1));
			}
		}
		setSelectYearMonth(year, month, day);
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate(new int[] { mSelYear, mSelMonth, mSelDay });
		}
	}

	/**
	 * 设置新的时间
	 */
	public void setNewDate(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
		invalidate();
	}

	public ArrayList<HashMap> getSignslist() {
		return signslist;
	}

	public void setSignslist(ArrayList<HashMap> signslist) {
		this.signslist = signslist;
		invalidate();
	}

	public int getmSelYear() {
		return mSelYear;
	}

	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	/**
	 * These setters request no redraw; the new colours, sizes and dot list show at the next draw.
	 */
	public void setmDayColor(int mDayColor) {
		this.mDayColor = mDayColor;
	}

	public void setmSelectDayColor(int mSelectDayColor) {
		this.mSelectDayColor = mSelectDayColor;
	}

	public void setmSelectBGColor(int mSelectBGColor) {
		this.mSelectBGColor = mSelectBGColor;
	}

	public void setmDaySize(int mDaySize) {
		this.mDaySize = mDaySize;
	}

	public void setDaysHasThingList(List<Integer> daysHasThingList) {
		this.daysHasThingList = daysHasThingList;
	}

	public void setmCircleRadius(int mCircleRadius) {
		this.mCircleRadius = mCircleRadius;
	}

	public void setmCircleColor(int mCircleColor) {
		this.mCircleColor = mCircleColor;
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}
	
	public void setTodayToView(){
		// Goes back to the date captured in init and fires no callback.
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
		invalidate();
	}
}
