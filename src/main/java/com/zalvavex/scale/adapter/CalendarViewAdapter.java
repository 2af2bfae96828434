package com.zalvavex.scale.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Endless month pager over a few reused views: page n shows views[n % views.length]. With three
 * views and the default offscreen limit of one, the pages on screen and beside it always hold
 * three different views, and turning a page moves the views along instead of making new ones.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is shared with page position +/- views.length, which may already have taken
		// it; instantiateItem moves it, so nothing is removed here.
	}

	public V[] getAllItems() {
		return views;
	}
}
