/*
 * Shows a calendar pager of three MonthDateSignView pages above two strips of year labels (2015 to
 * 2100) and month labels (1 to 12), and keeps all three in step through the shared selectDate
 * array of year, month and day. Swiping the calendar compares the new page index with
 * mCurrentIndex to pick a direction, then steps all three month views the same way. A swipe made
 * by touch on the year or month strip posts a delayed message; its handler writes the chosen label
 * into selectDate and resets the three views to that date. A date tapped in a month view arrives
 * through onClickOnDate, and calendarHandler moves both strips to match; the strip listeners post
 * only while their touch flag is set. onCreateView must set res, density and selectDate before
 * initView, because addYears and addMonths read them.
 */
package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.adapter.CalendarViewAdapter;
import com.zalvavex.scale.adapter.ScaleAlphaPageTransformer;
import com.zalvavex.scale.adapter.ViewPagerAdapter;
import com.zalvavex.scale.util.TimeUtil;
import com.zalvavex.scale.view.MonthDateSignView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarFragment extends Fragment implements View.OnClickListener, MonthDateSignView.DateClick {
	/**
	 * Frame that the cancel and done buttons hide; it stays null with the no-argument constructor,
	 * and then both buttons do nothing.
	 */
	private FrameLayout calendar_framelayout;
	public CalendarFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public CalendarFragment(FrameLayout calendar_framelayout) {
		this.calendar_framelayout = calendar_framelayout;
	}
	/** ViewPager组件 */
	private ViewPager vp_calendar;
	private CalendarViewAdapter<MonthDateSignView> adapterCalendar;
	/** 当前的位置 */
	private int mCurrentIndex = 498;
	/** 滚动方向 */
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private ScaleAlphaPageTransformer mScaleAlphaPageTransformer;
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;

	}

	private DisplayMetrics mDisplayMetrics;
	private Resources res;
	private int density;
	private MonthDateSignView[] mShowViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.calendar_layout, container, false);
		res = getResources();
		mDisplayMetrics = res.getDisplayMetrics();
		// Truncated to an int, so a density of 2.75 becomes 2 and a margin of 10 * density is 20
		// px.
		density = (int) mDisplayMetrics.density;
		mScaleAlphaPageTransformer = new ScaleAlphaPageTransformer();
		mScaleAlphaPageTransformer.setType(true, true);
		Calendar calendar = Calendar.getInstance();
		// Holds year, month 1 to 12, and day. Calendar.MONTH counts from zero, so March gives 2 +
		// 1 = 3.
		selectDate = new int[3];
		selectDate[0] = calendar.get(Calendar.YEAR);
		selectDate[1] = calendar.get(Calendar.MONTH) + 1;
		selectDate[2] = calendar.get(Calendar.DATE);
		initView(view);
		return view;
	}
	private View cancel_btn;
	private LinearLayout years_layout;
	private LinearLayout months_layout;
	private ImageView calendar_done_btn;
	private void initView(View view) {
		// 关闭按钮
		cancel_btn = view.findViewById(R.id.cancel_btn);

		years_layout = (LinearLayout) view.findViewById(R.id.years_layout);
		months_layout = (LinearLayout) view.findViewById(R.id.months_layout);
		// Calendar下摆放年份和月份的ViewPager
		years_viewpager = (ViewPager) view.findViewById(R.id.years_viewpager);
		months_viewpager = (ViewPager) view.findViewById(R.id.months_viewpager);
		vp_calendar = (ViewPager) view.findViewById(R.id.vp_calendar);
		// 右边按钮
		calendar_done_btn = (ImageView) view.findViewById(R.id.calendar_done_btn);

		// Both buttons go to onClick, which tells them apart by view id.
		cancel_btn.setOnClickListener(this);
		calendar_done_btn.setOnClickListener(this);
		setViewPager();

	}

	/**
	 * 设置日历ViewPager,并且添加年份滚动条和月份滚动条
	 */
	private void setViewPager() {
		// The strips are built before the calendar pager, and both read res and density set in
		// onCreateView.
		addYears();
		addMonths();
		MonthDateSignView monthDateViews[] = new MonthDateSignView[3];
		for (int i = 0; i < 3; i++) {
			// If the fragment has no activity, it returns before creating the adapter and the
			// calendar listener.
			if (getActivity() == null) {
				return;
			}
			// Opens on today, which is what selectDate holds here.
			MonthDateSignView monthDateView = new MonthDateSignView(getActivity());
			monthDateView.setDateClick(this);
			monthDateViews[i] = monthDateView;
		}
		adapterCalendar = new CalendarViewAdapter<MonthDateSignView>(monthDateViews);
		vp_calendar.setAdapter(adapterCalendar);
		// The same value as the starting mCurrentIndex, so index and direction stay consistent.
		vp_calendar.setCurrentItem(498, false);
		// Registered after setCurrentItem, so the initial positioning does not call
		// updateCalendarView.
		vp_calendar.setOnPageChangeListener(calendarPageListener);

	}

	/**
	 * Gives all three month views the same date from selectDate; called after a year or month is
	 * picked on the strips.
	 */
	private void resetViewPager() {
		mShowViews = adapterCalendar.getAllItems();
		mShowViews[0].setNewDate(selectDate[0], selectDate[1], selectDate[2]);
		mShowViews[1].setNewDate(selectDate[0], selectDate[1], selectDate[2]);
		mShowViews[2].setNewDate(selectDate[0], selectDate[1], selectDate[2]);
	}

	/**
	 * 日历的监听器
	 */
	private ViewPager.OnPageChangeListener calendarPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			// Direction must be worked out first, because updateCalendarView reads it and then
			// clears it.
			measureDirection(arg0);
			updateCalendarView(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 计算方向
	 * 
	 * @param arg0
	 */
	private void measureDirection(int arg0) {
		// For example, 498 to 499 gives RIGHT and 498 to 497 gives LEFT. An equal index leaves
		// mDirection unchanged.
		if (arg0 > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;
		} else if (arg0 < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}

	/**
	 * 更新日历视图的某一个月的
	 * 
	 * @param position
	 *            对应的当前的位置
	 */
	private void updateCalendarView(int position) {
		mShowViews = adapterCalendar.getAllItems();
		// All three views take the same step, so they move together rather than only the visible
		// page.
		if (mDirection == SildeDirection.RIGHT) {
			mShowViews[0].onRightClick();
			mShowViews[1].onRightClick();
			mShowViews[2].onRightClick();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[0].onLeftClick();
			mShowViews[1].onLeftClick();
			mShowViews[2].onLeftClick();
		}
		mDirection = SildeDirection.NO_SILDE;

	}

	/** 年份滚动条的ViewPager */
	private ViewPager years_viewpager;
	/** 用来存放年份的集合 */
	private ArrayList<View> yearsList;

	/**
	 * 加载年份的ViewPager,并且初始化集合数据
	 */
	private void addYears() {

		if (getActivity() != null) {
			int fontSize = 8;
			int fontColor = res.getColor(R.color.circle_bg_color);
			int bgColor = res.getColor(R.color.transparent);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setMargins(10 * density, 0, 10 * density, 0);
			yearsList = new ArrayList<View>();
			// If the current year is outside 2015 to 2100, no label matches and the strip opens at
			// position 0.
			int currentYear = TimeUtil.getCurrentYear();
			int currentPosition = 0;
			for (int i = 2015; i <= 2100; i++) {
				TextView lab = new TextView(getActivity());
				lab.setText(String.valueOf(i));
				lab.setTextColor(fontColor);
				lab.setTextSize(fontSize);
				lab.setGravity(Gravity.CENTER);
				lab.setBackgroundColor(bgColor);
				yearsList.add(lab);
				if (currentYear == i) {
					// For example, 2024 gives position 9.
					currentPosition = i - 2015;
				}
			}
			int years = 85;
			ViewPagerAdapter yearsAdapter = new ViewPagerAdapter(yearsList);
			years_viewpager.setAdapter(yearsAdapter);
			years_viewpager.setOffscreenPageLimit(years);
			// The true argument draws pages in reverse order; the same transformer object is
			// shared with the month strip.
			years_viewpager.setPageTransformer(true, mScaleAlphaPageTransformer);
			years_viewpager.setCurrentItem(currentPosition, false);
			// Recorded so that calendarHandler skips setCurrentItem when a tapped date is already
			// in this year.
			lastYearPosition = currentPosition;
			years_viewpager.setOnPageChangeListener(yearspageChangeListener);
			// Touches anywhere on the strip's layout are sent to the pager, and the flag is set
			// first.
			years_layout.setOnTouchListener(yearsTouchListener);
		}

	}

	/**
	 * 标识用户是触摸滚动，还是其他方式滚动
	 */
	private boolean yearsTouch = false;
	private View.OnTouchListener yearsTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Marks the next page selection as made by the user, so onPageSelected will post a
			// message.
			yearsTouch = true;
			v.performClick();
			return years_viewpager.dispatchTouchEvent(event);
		}

	};
	private int lastYearPosition = -1;
	/**
	 * 年份的监听器
	 */
	private ViewPager.OnPageChangeListener yearspageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Pending messages are not removed, so each page selected during a touch scroll is
			// applied in turn after 500 ms, with the last one applied last.
			if (yearsTouch) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 0;
				yearsHandler.sendMessageDelayed(msg, 500);
			}
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// Redraws the strip on every scroll step while the pages move.
			if (years_layout != null)
				years_layout.invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	/** 标识当前用户选择的日期 */
	private int[] selectDate;
	/**
	 * 当用户选择年份时，使用Handler延时，用户可以在年之间来回切换视图
	 */
	private Handler yearsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			// The year is read back from the label text. For example, position 9 gives "2024".
			selectDate[0] = Integer.parseInt(((TextView) yearsList.get(position)).getText().toString());
			resetViewPager();
			lastYearPosition = position;
			// Cleared only after the message is handled, so moves made by code after this do not
			// post.
			yearsTouch = false;
		}
	};

	/** 月份滚动条的ViewPager */

	private ViewPager months_viewpager;
	/** 用来存放月份数据的集合 */
	private ArrayList<View> monthsList;

	/**
	 * 加载月份的ViewPager,并且初始化集合的数据
	 */
	private void addMonths() {
		if (getActivity() != null) {
			int fontSize2 = 8;
			int fontColor2 = res.getColor(R.color.circle_bg_color);
			int bgColor = res.getColor(R.color.transparent);
			LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout2.setMargins(10 * density, 0, 10 * density, 0);
			monthsList = new ArrayList<View>();
			// Label i sits at position i - 1, which the -1 below and in calendarHandler both rely
			// on.
			for (int i = 1; i <= 12; i++) {
				TextView lab2 = new TextView(getActivity());
				lab2.setText(String.valueOf(i));
				lab2.setTextColor(fontColor2);
				lab2.setTextSize(fontSize2);
				lab2.setGravity(Gravity.CENTER);
				lab2.setBackgroundColor(bgColor);
				monthsList.add(lab2);
			}

			ViewPagerAdapter monthsAdapter = new ViewPagerAdapter(monthsList);
			months_viewpager.setAdapter(monthsAdapter);
			months_viewpager.setOffscreenPageLimit(12);
			months_viewpager.setPageTransformer(true, mScaleAlphaPageTransformer);
			int currentPosition = TimeUtil.getCurrentMonth() - 1;
			lastMonthPosition = currentPosition;
			months_viewpager.setCurrentItem(lastMonthPosition, false);
			months_viewpager.setOnPageChangeListener(monthspageChangeListener);
			months_layout.setOnTouchListener(monthsTouchListener);
		}

	}

	/**
	 * 标识用户是触摸滚动，还是其他方式滚动
	 */
	private boolean monthsTouch = false;
	private View.OnTouchListener monthsTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			monthsTouch = true;
			v.performClick();
			return months_viewpager.dispatchTouchEvent(event);
		}

	};
	private int lastMonthPosition = -1;
	/**
	 * 月份的监听器
	 */
	private ViewPager.OnPageChangeListener monthspageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (monthsTouch) {// 是否触摸滚动
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 0;
				monthsHandler.sendMessageDelayed(msg, 500);
			}
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (months_layout != null)
				months_layout.invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 当用户选择月份时，使用Handler延时，用户可以在月之间来回切换视图
	 */
	private Handler monthsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int position = msg.arg1;
			// For example, position 2 gives the label "3", which is stored as March.
			selectDate[1] = Integer.parseInt(((TextView) monthsList.get(position)).getText().toString());
			resetViewPager();
			lastMonthPosition = position;
			monthsTouch = false;
		}
	};

	/**
	 * 监听器，用于接收日(MonthDateSignView)发送选中的日期
	 */
	@Override
	public void onClickOnDate(int[] dateSelect) {

		// Drops a pending sync, so quick repeated taps sync only the latest date.
		calendarHandler.removeMessages(0);
		// Keeps the view's array itself rather than copying its values.
		selectDate = dateSelect;
		calendarHandler.sendEmptyMessage(0);
	}

	/**
	 * 当点击日期后月和年视图与当前日期同步
	 */
	private Handler calendarHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// For example, 2024-03 gives yearsPosition 9 and monthsPosition 2.
			int selectYear = selectDate[0];
			int selectMonth = selectDate[1];
			// 设置年份的视图
			int yearsPosition = selectYear - 2015;
			// Each strip moves without animation, and only when it is not already on that
			// position.
			if (lastYearPosition != yearsPosition) {

				years_viewpager.setCurrentItem(yearsPosition, false);
				lastYearPosition = yearsPosition;

			}
			// 设定月份的视图
			int monthsPosition = selectMonth - 1;
			if (lastMonthPosition != monthsPosition) {
				months_viewpager.setCurrentItem(selectMonth - 1, false);
				lastMonthPosition = monthsPosition;

			}

		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the host frame only if it is currently visible.
		case R.id.cancel_btn:
			if(calendar_framelayout != null && calendar_framelayout.getVisibility() == View.VISIBLE)
				calendar_framelayout.setVisibility(View.GONE);
			break;
		case R.id.calendar_done_btn:
			calendarSelectDone();
			break;

		}
	}
	
	/**
	 * Only hides the host frame; selectDate is not passed anywhere from here.
	 */
	private void calendarSelectDone() {
		if(calendar_framelayout != null && calendar_framelayout.getVisibility() == View.VISIBLE)
		calendar_framelayout.setVisibility(View.GONE);

	}

}
