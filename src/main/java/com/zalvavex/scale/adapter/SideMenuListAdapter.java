/*
 * Builds side-menu rows from maps, each row showing an icon glyph, a name and a right arrow. The
 * icon and the arrow are TextViews drawing characters from an icon font in the app assets, so the
 * "flag" value is text in that font, not an image. Rows are recycled through a ViewHolder tag, and
 * the list is the caller's own.
 */
package com.zalvavex.scale.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvavex.scale.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SideMenuListAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	/**
	 * Each map is read through the keys "flag" (the glyph text) and "name", and a missing key
	 * gives null, which a TextView shows as empty text.
	 */
	private ArrayList<HashMap<String, String>> mItemList;
	/**
	 * Kept only to reach the assets that hold the icon font.
	 */
	private Context mContext;

	public void clear() {
		mItemList.clear();
	}

	public SideMenuListAdapter(Context context, ArrayList<HashMap<String, String>> itemList) {
		mItemList = itemList;
		mInflator = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int location) {
		return mItemList.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = mItemList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.side_menu_item, null);
			holder = new ViewHolder();
			holder.item_icon = (TextView) convertView.findViewById(R.id.item_icon);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.right_arrow = (TextView) convertView.findViewById(R.id.right_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The font is loaded from assets again on every getView call and set on both views, so
		// recycled rows get it as well.
		Typeface font = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
		holder.right_arrow.setTypeface(font);
		holder.item_icon.setTypeface(font);
		// The glyph only shows as an icon because the icon font was set on this view first.
		holder.item_icon.setText(item.get("flag"));
		holder.item_name.setText(item.get("name"));
		return convertView;
	}// getView

	static class ViewHolder {
		TextView item_icon;
		TextView item_name;
		TextView right_arrow;
	}

}
