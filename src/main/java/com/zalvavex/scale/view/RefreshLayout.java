/*
 * Tracks each gesture's vertical movement in dispatchTouchEvent. Loading starts when the list's
 * last item is visible after an upward drag, or when a ScrollView is released near its bottom: the
 * view marks itself loading, attaches a footer and calls the load listener. The child is found
 * lazily in onLayout, and this layout registers as the list's scroll listener, so scrolling also
 * checks the load condition. Loading stays on until the caller calls setLoading(false), which
 * detaches the footer and clears the stored touch positions. noMore and clearNoMore switch the
 * footer between a finished state and a ready state, and an optional button is dimmed during touch
 * scrolling.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvavex.scale.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SwipeRefreshLayout that adds load-more at the bottom when its first child is a ListView, a
 * GridView or a ScrollView. While loading it shows a footer (none under a GridView) and calls
 * OnLoadListener.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener{

    private View mListViewFooter;
    private View mScrollViewFooter;
    private AbsListView mListView;
    private ScrollView mScrollView;
    
    /**
     * Raw screen Y of the last ACTION_DOWN and the last ACTION_MOVE; their difference is the
     * upward drag that isPullUp tests. Both are zeroed when loading ends.
     */
    private int mYDown;
    private int mLastY;
    private int mTouchSlop;

    /**
     * Keeps the ListView path from triggering again until setLoading(false) is called.
     */
    private boolean isLoading = false;
    private OnLoadListener mOnLoadListener;
  
    @SuppressLint("InflateParams") 
    public RefreshLayout(Context context, AttributeSet attrs) {
        // The one-argument constructor routes here, so all setup lives in this constructor.
        super(context, attrs);
        res = context.getResources();
        // The platform's minimum drag distance, used as the threshold in isPullUp.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        mScrollViewFooter = LayoutInflater.from(context).inflate(R.layout.scrollview_footer, null, false);
    }
    
    public RefreshLayout(Context context) {
        this(context, null);
    }
    private Context context;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass retries until a matching first child is found. After that the lookup is
        // skipped, so a child swapped in later is not picked up.
        if (mListView == null) getListView();
        if (mScrollView == null) getScrollView();
    }

    private void getListView() {
        int childs = getChildCount();
        if (childs > 0) {
            View childView = getChildAt(0);
            if (childView instanceof AbsListView) {
                mListView = (AbsListView) childView;
                // Registering here makes onScroll and onScrollStateChanged run for the list, and
                // it replaces any scroll listener the list already had.
                mListView.setOnScrollListener(this);
                Log.d("View", "### 找到listview");
            }
        }
    }
    
    private void getScrollView() {
        int childs = getChildCount();
        if (childs > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ScrollView) {
                mScrollView = (ScrollView) childView;
                Log.d("View", "### 找到listview");
            }
        }
    }
    
    private LinearLayout share_btn;

    public LinearLayout getShare_btn() {
        return share_btn;
    }

    public void setShare_btn(LinearLayout share_btn) {
        this.share_btn = share_btn;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates keep the values from shifting as the content under the finger
                // scrolls.
                mYDown = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Overwritten on each move, so on release it holds the last move position.
                mLastY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at 900 and a last move at 850 give a 50-pixel upward drag; with at
                // least five items and the last one visible, loading starts.
                if (canLoad()) {
                    loadData();
                }
                if (mScrollView != null) {
                    // The ScrollView path triggers within 200 px of the bottom, using the
                    // ScrollView's scroll values. It does not consult isLoading, so each
                    // qualifying release calls loadData.
                    if (mScrollView.getChildCount() > 0 && mScrollView.getScrollY()+mScrollView.getHeight()>=mScrollView.getChildAt(0).getHeight()-200) {
                        loadData();
                    }
                }
                break;
            default:
                break;
        }
        // Passed on afterward, so SwipeRefreshLayout still sees every event for its own pull-down
        // refresh.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否可以加载更多, 条件是到了最底部, listview不在加载中, 且为上拉操作.
     */
    private boolean canLoad() {
        return isBottom() && !isLoading && isPullUp();
    }

    /**
     * 判断是否到了最底部
     */
    private boolean isBottom() {
        // Needs at least five items, with the last adapter position visible; with four items this
        // never reports the bottom.
        return mListView != null && mListView.getAdapter() != null && (mListView.getAdapter().getCount()>=5)
                && mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1);
    }
    
    /**
     * 判断是否是上拉操作
     */
    private boolean isPullUp() {
        // Positive when the finger moved up. For example, 900 down and 880 last with a slop of 24
        // gives 20, which is not a pull-up.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /**
     * 如果到了最底部,而且是上拉操作.监听器会执行onLoad()方法
     */
    private void loadData() {
        // Without a listener nothing happens and isLoading stays false. The flag is set before
        // onLoad, so the listener may end loading synchronously with setLoading(false).
        if (mOnLoadListener != null) {
            // 设置状态
            setLoading(true);

            mOnLoadListener.onLoad();
        }
    }
    private Resources res;
    /**
     * @param loading 
     *          设置正在加载
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (isLoading) {
            try {
                // 显示加载中
                if(mListView instanceof ListView){
                    ((ListView) mListView).addFooterView(mListViewFooter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 显示加载中
                if(mScrollView != null){
                    try {
                        // The ScrollView's child must be a LinearLayout; any other type throws
                        // ClassCastException, which is printed and leaves no footer. Removing the
                        // footer first keeps it at the end and avoids adding a view that already
                        // has this parent, which would throw.
                        final LinearLayout mLinearLayout = (LinearLayout) mScrollView.getChildAt(0);
                        mLinearLayout.removeView(mScrollViewFooter);
                        mLinearLayout.addView(mScrollViewFooter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Removal is attempted only when the list has at least one footer.
            try {
                // 隐藏加载中
                if(mListView instanceof ListView && ((ListView) mListView).getFooterViewsCount() > 0){
                    ((ListView) mListView).removeFooterView(mListViewFooter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 隐藏加载中
                if(mScrollView != null){
                    try {
                        final LinearLayout mLinearLayout = (LinearLayout) mScrollView.getChildAt(0);
                        mLinearLayout.removeView(mScrollViewFooter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With a positive slop, zeroing both positions makes isPullUp false until a new
            // gesture, so a trailing onScroll cannot restart loading at once.
            mYDown = 0;
            mLastY = 0;
        }
    }
    /*
     * 获取加载状态
     * */
    public boolean getLoading(){
        return isLoading;
    }

    /**
     * 设置加载更多的监听
     * @param loadListener 
     *          OnLoadListener
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }
    
    /**
     * 加载更多的监听器
     */
    public interface OnLoadListener {
        public void onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only for the list found in onLayout; a ScrollView child sends no such callbacks,
        // so the button's alpha is left alone there.
        switch(scrollState){ 
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL : 
                if(share_btn != null){
                    if(share_btn.getAlpha() == 1.0f){
                        share_btn.setAlpha(0.2f);
                    }
                }
                break ;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE : 
                if(share_btn != null){
                    if(share_btn.getAlpha() != 1.0f){
                        share_btn.setAlpha(1.0f);
                    }
                }
                break ;
        }
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // onScroll fires repeatedly while the list moves, including a fling after the finger
        // lifts, so the bottom can be reached and loading can start without a new release.
        // isLoading limits this to one call.
        if (canLoad()) {
            loadData();
        }
        
    }
    /*
     * 强制刷新
     */
    public static void setRefreshing(SwipeRefreshLayout refreshLayout, boolean refreshing, boolean notify) {
        // getDeclaredMethod searches only the given class itself, so SwipeRefreshLayout is used
        // directly. A failed lookup or call is printed and otherwise ignored.
        Class<? extends SwipeRefreshLayout> refreshLayoutClass = SwipeRefreshLayout.class;// 反射得到SwipeRefreshLayout类
        if (refreshLayoutClass != null) {
            try {
                Method method = refreshLayoutClass.getDeclaredMethod("setRefreshing", boolean.class, boolean.class);// 获取私有方法
                method.setAccessible(true);// 允许访问
                // Works on any SwipeRefreshLayout passed in. Both booleans are boxed for invoke,
                // and an exception thrown inside setRefreshing arrives as
                // InvocationTargetException.
                method.invoke(refreshLayout, refreshing, notify);// 调用私有方法
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    } 
    /*
     * 无更多的处理
     */
    public void noMore(){
        // Hides the progress bar with INVISIBLE, which keeps its space, and shows the no_more text
        // in both footers. The footers exist from construction, so this works whether or not one
        // is attached, and the state lasts until clearNoMore.
        try {
            if(mListViewFooter != null){
                ProgressBar pull_to_refresh_load_progress = (ProgressBar) mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
                pull_to_refresh_load_progress.setVisibility(View.INVISIBLE);
                
                TextView pull_to_refresh_loadmore_text = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
                pull_to_refresh_loadmore_text.setText(res.getString(R.string.no_more));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        try {
            if(mScrollViewFooter != null){
                ProgressBar pull_to_refresh_load_progress = (ProgressBar) mScrollViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
                pull_to_refresh_load_progress.setVisibility(View.INVISIBLE);
                
                TextView pull_to_refresh_loadmore_text = (TextView) mScrollViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
                pull_to_refresh_loadmore_text.setText(res.getString(R.string.no_more));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /*
     * 重置成完成状态
     */
    public void clearNoMore(){
        // Undoes noMore: both footers get the visible bar and the ready text again. Only
        // Resources.NotFoundException is caught here.
        try {
            if(mListViewFooter != null){
                ProgressBar pull_to_refresh_load_progress = (ProgressBar) mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
                pull_to_refresh_load_progress.setVisibility(View.VISIBLE);
                
                TextView pull_to_refresh_loadmore_text = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
                pull_to_refresh_loadmore_text.setText(res.getString(R.string.xlistview_footer_hint_ready));

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        try {
            if(mScrollViewFooter != null){
                ProgressBar pull_to_refresh_load_progress = (ProgressBar) mScrollViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
                pull_to_refresh_load_progress.setVisibility(View.VISIBLE);
                
                TextView pull_to_refresh_loadmore_text = (TextView) mScrollViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
                pull_to_refresh_loadmore_text.setText(res.getString(R.string.xlistview_footer_hint_ready));

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
