/*
 * Turns a ListView of ruler rows into a picker that highlights whichever row sits at the top of
 * the list. While the list scrolls, onScroll gives the new top child a highlight style each time
 * the first visible position changes. When a finger starts dragging, the old highlight's top line
 * is reset. When scrolling stops, the list is asked to smooth-scroll to the first visible
 * position, the top child gets its final style, and that position goes to the RulerSelect
 * listener. Each restyle first restores the row held in last_select_layout, so the previous
 * highlight is cleared before a new one is drawn.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 
 *标尺滚动View 
 */
public class RulerListView extends ListView implements OnScrollListener {
	/**
	 * Receives the settled position. It must be set before scrolling first stops, because the idle
	 * branch calls it directly.
	 */
	private RulerSelect rulerselect;
	/**
	 * Row view that carries the current highlight. It is a child view, not a position, so
	 * setRestore works on whatever value that view now shows.
	 */
	private RelativeLayout last_select_layout;
	/**
	 * Starts at -1 so the first onScroll with items always restyles, because firstVisibleItem is
	 * never negative.
	 */
	private int last_select_position = -1;
    private Resources res = getResources();
	public RulerListView(Context context) {
		super(context);
		// Registers the view as its own scroll listener. ListView keeps a single listener, so a
		// later outside setOnScrollListener call would replace this one and stop the snapping and
		// restyling.
		super.setOnScrollListener(this);
	}

	public RulerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public RulerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	/**
	 * 标尺选中接口类
	 * 
	 */
	public static interface RulerSelect {
		/**
		 * Called with the adapter position of the top row once scrolling has stopped.
		 */
		void rulerSelectPosition(int position);

	}

	/**
	 * @return the rulerselect
	 */
	public RulerSelect getRulerselect() {
		return rulerselect;
	}

	/**
	 * @param rulerselect
	 *            the rulerselect to set
	 */
	public void setRulerselect(RulerSelect rulerselect) {
		this.rulerselect = rulerselect;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		// Flinging changes nothing here; restyling during a fling comes from onScroll.
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			// The top row is the selection: its adapter position is both scrolled to and reported.
			int position = getFirstVisiblePosition();
			smoothScrollToPosition(position);
			// Styles whichever child is at index 0 right after the scroll request is issued.
			changeStyle();
			rulerselect.rulerSelectPosition(position);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Only the top line of the last highlighted row goes back to the normal color; the
			// rest of its highlight stays until the next restyle.
			if (last_select_layout != null) {
				View left_top_line = last_select_layout
						.findViewById(R.id.left_top_line);
				left_top_line.setBackgroundColor(res.getColor(R.color.ruler_normal_color));
			}
			break;
		}
	}

	// 改变对应标尺条目View样式
	private void changeStyle() {
		if (last_select_layout != null) {
			setRestore();
		}
		// Child index 0 is the topmost visible row view. The cast needs every row to be a
		// RelativeLayout holding the four ids looked up below.
		RelativeLayout item_layout = (RelativeLayout) getChildAt(0);
		last_select_layout = item_layout;
		View left_top_line = item_layout.findViewById(R.id.left_top_line);
		View middle_line_long = item_layout.findViewById(R.id.middle_line_long);
		View middle_line_short = item_layout
				.findViewById(R.id.middle_line_short);
		TextView height_lab = (TextView) item_layout
				.findViewById(R.id.height_lab);

		// A transparent top line is the only difference from changingStyle, which paints it in the
		// normal color.
		left_top_line.setBackgroundColor(res.getColor(R.color.transparent));
		middle_line_long.setVisibility(View.VISIBLE);
		middle_line_long.setBackgroundColor(res.getColor(R.color.ruler_checked_color));
		middle_line_short.setVisibility(View.GONE);
		height_lab.setVisibility(View.VISIBLE);
		height_lab.setTextColor(res.getColor(R.color.ruler_checked_color));
		height_lab.getPaint().setFakeBoldText(true);
	}

	// 改变对应标尺条目View样式
	private void changingStyle() {
		// Highlight shown while scrolling, applied from onScroll each time a new row reaches the
		// top.
		if (last_select_layout != null) {
			setRestore();
		}
		RelativeLayout item_layout = (RelativeLayout) getChildAt(0);
		last_select_layout = item_layout;
		View left_top_line = item_layout.findViewById(R.id.left_top_line);
		View middle_line_long = item_layout.findViewById(R.id.middle_line_long);
		View middle_line_short = item_layout
				.findViewById(R.id.middle_line_short);
		TextView height_lab = (TextView) item_layout
				.findViewById(R.id.height_lab);

		left_top_line.setBackgroundColor(res.getColor(R.color.ruler_normal_color));
		middle_line_long.setVisibility(View.VISIBLE);
		middle_line_long.setBackgroundColor(res.getColor(R.color.ruler_checked_color));
		middle_line_short.setVisibility(View.GONE);
		height_lab.setVisibility(View.VISIBLE);
		height_lab.setTextColor(res.getColor(R.color.ruler_checked_color));
		height_lab.getPaint().setFakeBoldText(true);

	}

	// 恢复上次选中的标尺条目View样式
	private void setRestore() {
		// Returns the old row to its plain tick look, chosen from the value in its own label.
		View left_top_line = last_select_layout
				.findViewById(R.id.left_top_line);
		View middle_line_long = last_select_layout
				.findViewById(R.id.middle_line_long);
		View middle_line_short = last_select_layout
				.findViewById(R.id.middle_line_short);
		TextView height_lab = (TextView) last_select_layout
				.findViewById(R.id.height_lab);
		left_top_line.setBackgroundColor(res.getColor(R.color.ruler_normal_color));
		height_lab.setTextColor(res.getColor(R.color.ruler_normal_color));
		TextPaint tp = height_lab.getPaint();
		tp.setFakeBoldText(false);
		middle_line_long.setBackgroundColor(res.getColor(R.color.ruler_normal_color));
		String str = height_lab.getText().toString();
		// The label text must be a whole number, or parseInt throws NumberFormatException.
		int height = Integer.parseInt(str);
		// Every fifth value keeps a long tick and its label. For example, 170 shows the long tick
		// and number, while 171 shows only a short tick.
		if (height % 5 == 0) {
			middle_line_long.setVisibility(View.VISIBLE);
			middle_line_short.setVisibility(View.GONE);
			height_lab.setVisibility(View.VISIBLE);
		} else {
			middle_line_long.setVisibility(View.GONE);
			middle_line_short.setVisibility(View.VISIBLE);
			height_lab.setVisibility(View.GONE);
		}

	}

	//滚动状态  当totalItemCount>0的时候
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The position check limits restyling to the moment a different row becomes the top one.
		// The count guard skips an empty list, where there is no row to style.
		if (totalItemCount > 0) {
			if (last_select_position != firstVisibleItem) {
				changingStyle();
				last_select_position = firstVisibleItem;
			}
			
		}
	}

}
