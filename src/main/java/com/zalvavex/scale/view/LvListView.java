/*
 * A ListView styled as a five-row picker wheel. Rows are resized to an equal share of the list
 * height, children are scaled and faded by their index among the visible children, and the third
 * visible row is reported as selected when scrolling stops. The view registers itself as its own
 * scroll listener, so onScroll restyles the rows on every scroll and onScrollStateChanged snaps to
 * a whole row at rest. scrollToItem advances one row per call and wraps back to the top, using
 * step and stepCount, which onLayout sets from the adapter count.
 */
package com.zalvavex.scale.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvavex.scale.R;

/**
 * 自定义listview
 */
public class LvListView extends ListView implements AbsListView.OnScrollListener {

	private Context context;
	
	/**
	 * Set by onLayout to the list height divided by showItemCount; for example, 500px and 5 rows
	 * give 100px.
	 */
	private int itemHeight;

	/**
	 * item项显示个数
	 */
	private int showItemCount;

	/**
	 * 标记上一次被放大的view
	 */
	private int scaleFlagIndex = 0;

	/**
	 * 标记是否为头尾
	 */
	private boolean lastFlag = false;

	/**
	 * 记录当前的滚轮滚动到了第多少个item了
	 */
	private int step = 0;

	/**
	 * 总共有多少步，由item数量决定
	 */
	private int stepCount;
	
	/**
	 * 选中当前listview值改变监听器
	 */
	private LvListSelectListener mLvListSelectListener;

	/**
	 * showItemCount is 5 when the attribute is absent, the five visible rows that the scroll
	 * handling assumes. onLayout divides the list height by it.
	 */
	public LvListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LvListView);
		showItemCount = a.getInt(0, 5);
		a.recycle();

		setOnScrollListener(this);
	}

	public LvListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public LvListView(Context context) {
		this(context, null);
		this.context = context;
	}

	public LvListSelectListener getmLvListSelectListener() {
		return mLvListSelectListener;
	}

	public void setmLvListSelectListener(LvListSelectListener mLvListSelectListener) {
		this.mLvListSelectListener = mLvListSelectListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only when the bounds change. Each child must be a RelativeLayout, and an adapter
		// must already be set, because stepCount is its count minus 2 (12 rows give 10).
		if (changed) {
			// 设置动态高度，高度由本listview的高度除以item项的显示个数
			itemHeight = this.getHeight() / showItemCount;

			// 根据本listview显示的item数量设定每一项的高度
			for (int i = 0; i < this.getChildCount(); i++) {
				// 遍历设定每一个item的高度
				RelativeLayout layout = (RelativeLayout) this.getChildAt(i);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight);
				layout.setLayoutParams(params);
			}

			// 获取步长
			stepCount = this.getAdapter().getCount() - 2;
		}
	}

	/**
	 * 对view进行变大变小的动画
	 */
	public void startScaleAnimator(final View view, float start, float end) {
		// Width follows the animated value while height follows 0.4 + 0.6*factor, so height stays
		// at or above 0.4 of the row for factors from 0 up; for example, factor 0.6 gives scaleX
		// 0.6 and scaleY 0.76.
		ValueAnimator va = ValueAnimator.ofFloat(start, end);
		va.setDuration(500);
		va.start();
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 获取当前的动画因子
				float factor = Float.parseFloat(animation.getAnimatedValue()
						.toString());
				view.setScaleX(factor);
				view.setScaleY(0.4f + 0.6f * factor);
			}
		});
	}

	/**
	 * 对view进行变大变小的动画
	 */
	public void startScaleAnimator(final View view, float start, float end,
			final float alphato) {
		// Unlike the three-argument form, this animates height only and sets the same fixed alpha
		// on every frame.
		if (view != null) {
			ValueAnimator va = ValueAnimator.ofFloat(start, end);
			va.setDuration(500);
			va.start();
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// 获取当前的动画因子
					float factor = Float.parseFloat(animation
							.getAnimatedValue().toString());
				
					view.setScaleY(0.4f + 0.6f * factor);
					view.setAlpha(alphato);
				}
			});
		}
	}

	/**
	 * 滚动到步长的位置，当当前步长为默认值或达到最大值时 执行循环操作
	 */
	public void scrollToItem() {

		// step counts calls, not the actual scroll position. With stepCount 10, calls one to nine
		// scroll rows 1 to 9 to the top over 500ms, and the tenth resets step to 0, shrinks the
		// child at scaleFlagIndex and scrolls back to row 0 over 1000ms.
		step++;
		if (step == stepCount) {
			step = 0;
			lastFlag = true;
			// 滚到最后的时候，动画运行较长
			startScaleAnimator(this.getChildAt(scaleFlagIndex), 1, 0.6f);
			this.smoothScrollToPositionFromTop(step, 0, 1000);
		} else {
			this.smoothScrollToPositionFromTop(step, 0, 500);
		}
	}

	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 switch (scrollState) {
         // 当不滚动时
         case OnScrollListener.SCROLL_STATE_IDLE:
        	 // Snaps to the adapter position of the topmost visible child, so a row that is partly
        	 // scrolled off becomes the top row again.
        	 int nearlySelected = view.getPositionForView(view.getChildAt(0));
             setSelection(nearlySelected);
             
             // Child index 2 is the middle of five visible rows and is the one reported; with
             // fewer than three children nothing is reported.
             View selectView = view.getChildAt(2);
             if(selectView != null && mLvListSelectListener != null){
                 int positionSelected = view.getPositionForView(selectView);
                 mLvListSelectListener.selectedPosition(positionSelected);
             }
             setScale(view.getChildAt(0) , 0.6f , 0.4f);
             setScale(view.getChildAt(1) , 0.8f , 0.6f);
             setScale(view.getChildAt(2) , 1f , 1f);
             setScale(view.getChildAt(3) , 0.8f , 0.6f);
             setScale(view.getChildAt(4) , 0.6f , 0.4f);
             
             break;
         
       

         }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 try {
             // Styling depends only on child index: the middle row is full height and opaque, its
             // neighbours are 0.8 height at 0.6 alpha, and the outer rows are 0.6 height at 0.4
             // alpha. Only indices 0 to 4 are touched, and setScale skips missing children.
             setScale(view.getChildAt(0) , 0.6f , 0.4f);
             setScale(view.getChildAt(1) , 0.8f , 0.6f);
             setScale(view.getChildAt(2) , 1f , 1f);
             setScale(view.getChildAt(3) , 0.8f , 0.6f);
             setScale(view.getChildAt(4) , 0.6f , 0.4f); 
         } catch (Exception e) {
             e.printStackTrace();
         }
		
	}
	
	/**
	 * Changes height scale and alpha only; width scale is left as it is.
	 */
	public void setScale(View view , float scaleY , float alpha){
		if(view != null){
			view.setScaleY(scaleY);
			view.setAlpha(alpha);
			
		}
    }
	
	/**
	 * 选中当前listview值改变监听器
	 *
	 */
	public interface LvListSelectListener{		
		/**
		 * 当前选中值改变
		 * @param position	当前选中的position
		 */
		public void selectedPosition(int position);
	}

}
