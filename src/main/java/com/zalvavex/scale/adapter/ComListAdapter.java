/*
 * Each row is a plain TextView built in code, with no layout inflated. convertView is reused when
 * the list offers one. The text and colour are set again on every bind.
 */
package com.zalvavex.scale.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvavex.scale.R;

import java.util.ArrayList;

/**
 * Rows of a ComSelectDialog: each item followed by the unit, the item at the selected index in
 * the checked colour. getItem gives the item text alone.
 */
public class ComListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mItemList;
	private int mSelectedIndex;
	private String mUnit;

	public ComListAdapter(Context context, ArrayList<String> itemList, int selectedIndex, String unit) {
		mContext = context;
		mItemList = itemList;
		mSelectedIndex = selectedIndex;
		// A null unit becomes empty, so the rows never end in "null". For example, "60" with a
		// null unit would otherwise show "60null".
		mUnit = unit == null ? "" : unit;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position is its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled row coming from this adapter, which only ever creates
		// TextViews.
		TextView row = (TextView) convertView;
		if (row == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			row = new TextView(mContext);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (48 * density)));
			row.setGravity(Gravity.CENTER);
			row.setTextSize(16);
		}
		// For example, item "60" with unit "kg" shows as "60kg".
		row.setText(mItemList.get(position) + mUnit);
		// The colour is set on every bind, not only on creation, because a recycled row may last
		// have shown the selected item.
		row.setTextColor(mContext.getResources().getColor(
				position == mSelectedIndex ? R.color.ruler_checked_color : R.color.ruler_normal_color));
		return row;
	}
}
