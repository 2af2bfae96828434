/*
 * Implements a horizontally scrolling ruler whose single LinearLayout child holds RelativeLayout
 * tick items, each with long and short lines and a number label. currentPosition is a scroll
 * index; the highlighted tick is always the item 10 places after it. onMeasure caches each item's
 * left x in itemXList, which smoothScrollToCurrent uses as the scroll target. Touch moves change
 * currentPosition by whole ticks, scroll to it and call setSelect, which restores the previous
 * item's look, styles the new one and reports its index through HorizontalRulerCallBack. The
 * callback must be set and the view measured before any touch or selection.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavex.scale.R;

import java.util.ArrayList;

/**
 * 水平标尺自定义控件
 */
@SuppressLint(
{ "DrawAllocation", "ClickableViewAccessibility" })
public class HorizontalRulerScrollView extends HorizontalScrollView
{

	// Found again in onMeasure and setLine_normal_color; setSelect relies on it already being set.
	private LinearLayout firstChild;

	private int subChildCount;

	/** 上一个选中的刻度项 */
	private RelativeLayout last_layout;

	private float dm_density;

	/** 当前分度位置 */
	private int currentPosition;

	private Resources res;

	private int line_normal_color;

	// Left x of each laid-out item, indexed by scroll position.
	private ArrayList<Integer> itemXList = new ArrayList<Integer>();

	private float downX = 0;

	// Finger travel, in pixels, that counts as one tick.
	private int pastX = 0;

	public HorizontalRulerScrollView(Context context)
	{
		super(context);
		currentPosition = 0;
		init();
	}

	public HorizontalRulerScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		currentPosition = 0;
		init();
	}

	public HorizontalRulerScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		currentPosition = 0;
		init();
	}

	/**获取刻度常规颜色*/
	public int getLine_normal_color()
	{
		return line_normal_color;
	}

	/**设置刻度常规颜色*/
	public void setLine_normal_color(int line_normal_color)
	{
		this.line_normal_color = line_normal_color;
		// 得到HorizontalScrollView下面的LinearLayout
		firstChild = (LinearLayout) this.getChildAt(0);
		// 下面有多少子项。
		int count = firstChild.getChildCount();
		// The selected item is offset 10 from the scroll index, matching setSelect; every child
		// must be a RelativeLayout holding all three ids.
		int select = currentPosition + 10;
		for (int i = 0; i < count; i++)
		{
			RelativeLayout item_weight = (RelativeLayout) firstChild.getChildAt(i);
			View middle_line_long = item_weight.findViewById(R.id.middle_line_long);
			View middle_line_short = item_weight.findViewById(R.id.middle_line_short);
			TextView weight_lab = (TextView) item_weight.findViewById(R.id.weight_lab);
			if (select == i)
			{
				middle_line_long.setBackgroundColor(res.getColor(R.color.ruler_checked_color));
				middle_line_short.setBackgroundColor(res.getColor(R.color.ruler_checked_color));
				weight_lab.setTextColor(res.getColor(R.color.ruler_checked_color));
			}
			else
			{
				middle_line_long.setBackgroundColor(line_normal_color);
				middle_line_short.setBackgroundColor(line_normal_color);
				weight_lab.setTextColor(line_normal_color);
			}
		}
	}

	private HorizontalRulerCallBack callBack;

	public HorizontalRulerCallBack getCallBack()
	{
		return callBack;
	}

	/**设置选中状态回调方法*/
	public void setCallBack(HorizontalRulerCallBack callBack)
	{
		this.callBack = callBack;
	}

	/**获取当前选中位置*/
	public int getCurrentPosition()
	{
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
	}

	private void init()
	{
		this.setHorizontalScrollBarEnabled(false);
		res = getResources();
		DisplayMetrics dm = new DisplayMetrics();
		dm_density = this.getResources().getDisplayMetrics().density;
		// Integer density times 10: a density of 2.75 truncates to 2, giving 20 px per tick;
		// densities below 1 still give 10 px.
		pastX = Math.max(1, (int) dm_density) * 10;
		line_normal_color = res.getColor(R.color.ruler_normal_color);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 得到HorizontalScrollView下面的LinearLayout
		firstChild = (LinearLayout) this.getChildAt(0);
		if (firstChild == null)
			return;

		// Child widths are 0 before the first layout, so the list fills on a later measure pass.
		// Once it has entries it is never rebuilt.
		if (itemXList == null || itemXList.size() == 0)
		{
			// 下面有多少子项，横向就有多少子项。
			subChildCount = firstChild.getChildCount();
			for (int i = 0; i < subChildCount; i++)
			{
				if (firstChild.getChildAt(i).getWidth() > 0)
				{
					itemXList.add(firstChild.getChildAt(i).getLeft());
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// DOWN records the start x. MOVE steps one tick per pastX of travel. UP jumps by the
		// remaining distance. UP and CANCEL then fall through to the snap-back below.
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				return super.onTouchEvent(ev);
			case MotionEvent.ACTION_UP:
				// 抬起时按剩余滑动距离跳过若干刻度
				if (downX != ev.getX() && Math.abs(ev.getX() - downX) > pastX)
				{
					if ((ev.getX() - downX) < 0)
					{
						if (currentPosition < subChildCount - 19)
						{
							// Jump size is the distance divided by pastX, truncated toward zero.
							// Example: down at 300, up at 240, pastX 30 gives +2 ticks, capped so
							// the selected item, 10 further on, stays within the items.
							currentPosition = Math.min(subChildCount - 19, (int) (currentPosition + (downX - ev.getX()) / pastX));
							downX = ev.getX();
							smoothScrollToCurrent();
							setSelect();// 设置选中状态
						}
					}
					else if ((ev.getX() - downX) > 0 && currentPosition > 0)
					{
						currentPosition = Math.max(0, (int) (currentPosition - (ev.getX() - downX) / pastX));
						downX = ev.getX();
						smoothScrollToCurrent();
						setSelect();// 设置选中状态
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 滑动时每次移动一个刻度
				if (downX != ev.getX() && Math.abs(ev.getX() - downX) > pastX)
				{
					// Each step resets downX to the current x, so one tick is taken per further
					// pastX of travel; dragging left moves toward higher indices.
					if ((ev.getX() - downX) < 0)
					{
						if (currentPosition < subChildCount - 19)
						{
							currentPosition++;
							downX = ev.getX();
							smoothScrollToCurrent();
							setSelect();// 设置选中状态
						}
					}
					else if ((ev.getX() - downX) > 0 && currentPosition > 0)
					{
						currentPosition--;
						downX = ev.getX();
						smoothScrollToCurrent();
						setSelect();// 设置选中状态
					}
				}
				return super.onTouchEvent(ev);
			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				return super.onTouchEvent(ev);
		}
		// 当手指抬起全是停靠在有效坐标轴附近
		if (downX != ev.getX())
		{
			// Runs only when no jump reset downX, so a short drag or cancel re-snaps the scroll to
			// the current tick.
			smoothScrollToCurrent();
			setSelect();
		}
		return super.onTouchEvent(ev);
	}

	/**设置当前选中项的样式*/
	public void setSelect()
	{
		if (last_layout != null)
		{
			setRestore();
		}
		// callBack is used without a null check and receives the item index, not the scroll index.
		callBack.setSelect(currentPosition + 10);

		RelativeLayout item_weight = (RelativeLayout) firstChild.getChildAt(currentPosition + 10);
		View middle_line_long = item_weight.findViewById(R.id.middle_line_long);
		View middle_line_short = item_weight.findViewById(R.id.middle_line_short);
		TextView weight_lab = (TextView) item_weight.findViewById(R.id.weight_lab);

		middle_line_long.setVisibility(View.VISIBLE);
		middle_line_short.setVisibility(View.GONE);
		weight_lab.setVisibility(View.VISIBLE);

		TextPaint tp = weight_lab.getPaint();
		tp.setFakeBoldText(true);
		weight_lab.setTextColor(res.getColor(R.color.ruler_checked_color));

		middle_line_long.setBackgroundColor(res.getColor(R.color.ruler_checked_color));
		last_layout = item_weight;
	}

	/**恢复上一个选中项的样式*/
	private void setRestore()
	{

		View middle_line_long = last_layout.findViewById(R.id.middle_line_long);
		View middle_line_short = last_layout.findViewById(R.id.middle_line_short);
		TextView weight_lab = (TextView) last_layout.findViewById(R.id.weight_lab);
		// The label text must parse as an integer. Multiples of 5 keep their long line and label
		// and only lose the highlight; other ticks go back to a short line with a hidden label.
		int weight = Integer.parseInt(weight_lab.getText().toString());
		middle_line_long.setBackgroundColor(line_normal_color);
		if (weight % 5 == 0)
		{
			TextPaint tp = weight_lab.getPaint();
			tp.setFakeBoldText(false);
			weight_lab.setTextColor(line_normal_color);
		}
		else
		{
			middle_line_long.setVisibility(View.GONE);
			middle_line_short.setVisibility(View.VISIBLE);
			weight_lab.setVisibility(View.GONE);
		}
	}

	/**重写fling，减慢惯性滑动速度*/
	@Override
	public void fling(int velocityX)
	{
		// Dividing the velocity by 200 makes a fling carry on only slightly.
		super.fling(velocityX / 200);
	}

	/**滚动到指定位置
	 * 
	 * @param position 位置
	 */
	public void smoothScrollToPosition(int position)
	{
		// Takes an item index and converts it to a scroll index, so position must be at least 10;
		// the size check only bounds the upper side.
		currentPosition = position - 10;
		if (itemXList.size() > currentPosition)
		{
			smoothScrollToCurrent();
			setSelect();
		}
	}

	/**平滑滚动到当前位置*/
	public void smoothScrollToCurrent()
	{
		// The scroll index is used directly as an index into itemXList.
		smoothScrollTo(itemXList.get(currentPosition), 0);
	}

	/**水平标尺回调函数*/
	public interface HorizontalRulerCallBack
	{
		public void setSelect(int position);
	}

}
