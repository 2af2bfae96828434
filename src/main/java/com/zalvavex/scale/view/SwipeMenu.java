package com.zalvavex.scale.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a list item is swiped; a SwipeMenuCreator fills it.
 */
public class SwipeMenu {

	private final Context mContext;
	private final List<View> mMenuItems = new ArrayList<View>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(View item) {
		mMenuItems.add(item);
	}

	public List<View> getMenuItems() {
		return mMenuItems;
	}
}
