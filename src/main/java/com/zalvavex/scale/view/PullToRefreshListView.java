/*
 * Dims an optional floating button while the list is dragged or scrolled and restores it when the
 * finger lifts or scrolling stops. When a touch ends with the list scrolled to its end, it asks a
 * listener to load more. The touch handler and the scroll-state callback both drive the same
 * alpha, so either path can restore it.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

@SuppressLint("NewApi")
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	private LinearLayout share_btn;

	public LinearLayout getShare_btn() {
		return share_btn;
	}

	public void setShare_btn(LinearLayout share_btn) {
		this.share_btn = share_btn;
	}

	private float downY = 0;

	public PullToRefreshListView(Context context) {
		super(context);
		// Every constructor registers the view as its own scroll listener, so a listener set later
		// through setOnScrollListener replaces these callbacks.
		setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stored truncated to whole pixels; ACTION_MOVE measures later positions against it.
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY != event.getX()) {
				int pastY = 20;

				// Example: down at y=100 and a move to y=125 give 25 > 20, so the button dims. The
				// alpha check avoids repeated setAlpha calls.
				if (Math.abs(event.getY() - downY) > pastY) {
					if (share_btn != null && share_btn.getAlpha() == 1.0f) {
						share_btn.setAlpha(0.2f);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (share_btn != null) {
				if (share_btn.getAlpha() != 1.0f) {
					share_btn.setAlpha(1.0f);
				}
			}
			if (listener != null) {
				// Fires when the scroll offset plus the visible extent reaches the vertical scroll
				// range, all three counted in the list's item-based units.
				if (computeVerticalScrollOffset() + computeVerticalScrollExtent() >= this
						.computeVerticalScrollRange()) {
					listener.loadmore();
				}
			}
			break;
		default:
			break;
		}
		// Always passes the event on, so the list's own scrolling is unaffected.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// FLING leaves the alpha as the drag set it, and IDLE restores it.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (share_btn != null) {
				if (share_btn.getAlpha() != 1.0f) {
					share_btn.setAlpha(1.0f);
				}
			}
			Log.v("onScrollStateChanged", "SCROLL_STATE_IDLE");
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Log.v("onScrollStateChanged", "SCROLL_STATE_TOUCH_SCROLL");
			if (share_btn != null) {
				if (share_btn.getAlpha() == 1.0f) {
					share_btn.setAlpha(0.2f);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
		Log.v("onScrollStateChanged", "onScrollStateChanged");
	}

	private PullDownListener listener;

	public PullDownListener getListener() {
		return listener;
	}

	public void setListener(PullDownListener listener) {
		this.listener = listener;
	}

	public interface PullDownListener {
		void loadmore();
	}
}
