/*
 * Scroll view that tells a listener when a finger lifts near the bottom of the content, and that
 * dims an optional share button while the finger drags. ACTION_DOWN records the start Y,
 * ACTION_MOVE dims the button after a move of more than 20 pixels, and ACTION_UP restores it and
 * checks for the bottom. Exceptions from touch handling are printed and the event is reported as
 * not handled.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 能监听到是否滚动到底部的自定义ScrollView
 * 
 */
@SuppressLint("NewApi")
public class MyScrollView extends ScrollView {

	//监听器
	private MyScrollViewListener listener;

	//分享按钮
	private LinearLayout share_btn;

	/**
	 * It is truncated to a whole pixel when stored, so drag distance is measured from the integer
	 * start position.
	 */
	private float downY = 0;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: //手指按下
				downY = (int) ev.getY();//在该View中的Y坐标
				break;
			case MotionEvent.ACTION_UP: //手指抬起
				if (share_btn != null) {
					if (share_btn.getAlpha() != 1.0f) {
						share_btn.setAlpha(1.0f);
					}
				}
				if (listener != null) {
					//滚动的距离与高度>=整个View的高度-底部留出的距离
					if (getScrollY() + getHeight() >= computeVerticalScrollRange() - 200) { 
						listener.scrollToBottom();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE://移动
				int past = 20;
				// Moves of 20 pixels or less leave the button untouched, so taps and small jitter
				// do not dim it.
				if (downY == ev.getY() || Math.abs(ev.getY() - downY) <= past) {
					break;
				}
				if (share_btn != null) {
					if (share_btn.getAlpha() == 1.0f) {
						share_btn.setAlpha(0.2f);
					}
				}
				break;
			default:
				break;
			}
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 滚动监听器，若要实现监听滚动至底部，则实现这个接口，并添加监听
	 */
	public interface MyScrollViewListener {

		void scrollToBottom();
	}

	public LinearLayout getShare_btn() {
		return share_btn;
	}

	public void setShare_btn(LinearLayout share_btn) {
		this.share_btn = share_btn;
	}

	public MyScrollViewListener getListener() {
		return listener;
	}

	public void setListener(MyScrollViewListener listener) {
		this.listener = listener;
	}

}
