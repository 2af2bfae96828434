/*
 * A ListView that acts as a snapping picker. When scrolling stops, it smooth-scrolls to the first
 * visible position and shows that row at full size and opacity. The row below it is shrunk and
 * faded to 0.7, and the position goes to the RulerSelect callback. When a drag starts, the
 * highlighted row is dimmed, and onScroll restyles each time the first visible item changes.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class FBCheckListView extends ListView implements OnScrollListener {
    
	private RelativeLayout last_select_layout;
	/**
	 * -1 matches no real position, so the first onScroll with items always restyles.
	 */
	private int last_select_position=-1;
	private RulerSelect rulerselect;

	public FBCheckListView(Context context) {
		super(context);
		init();
	}

	public FBCheckListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FBCheckListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setOnScrollListener(this);
	}
	
	public RulerSelect getRulerselect() {
		return rulerselect;
	}

	public void setRulerselect(RulerSelect rulerselect) {
		this.rulerselect = rulerselect;
	}

	/**
	 * 滚动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE:
			int position=getFirstVisiblePosition();
			smoothScrollToPosition(position);
			changeStyle();
			// The callback must be set before the first idle state, or this call throws.
			rulerselect.rulerSelectPosition(position);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if(last_select_layout!=null){
				startScaleAnimator(last_select_layout,0.7f,0.7f);		
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}
	
	private void changeStyle() {
		// getChildAt counts only the rows on screen, so index 0 is the first visible row; rows
		// must be RelativeLayouts for these casts.
		RelativeLayout item_layout=(RelativeLayout)getChildAt(0);
		startScaleAnimator(item_layout,1f,1f);
		last_select_layout=item_layout;
		if(getChildAt(1)!=null){
			item_layout=(RelativeLayout)getChildAt(1);
			startScaleAnimator(item_layout,0.7f,0.7f);
		}
	}
	
	/**
	 * Sets alpha and scale at once with no animation; the second argument is the alpha, e.g. 0.7
	 * for a dimmed row.
	 */
	public void startScaleAnimator(View view,float scale_value,float alpha){
		view.setAlpha(alpha);
		view.setScaleX(scale_value);
		view.setScaleY(scale_value);
	}

	/**
	 * 滚动后会回调该方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 // Rows are restyled only when the first visible item changes, not on every scroll pixel,
		 // and only while the adapter has items.
		 if(totalItemCount>0&&last_select_position!=firstVisibleItem){
	    	changeStyle();
	    	last_select_position=firstVisibleItem;
	    }
		
	}
	
	public interface RulerSelect{
		 public void rulerSelectPosition(int position);
	}
}
