/*
 * Feeds a ListView with member rows, turning each MemberInfo in the constructor's list into one
 * row with an avatar, a nickname, a sex and a height. The adapter keeps a reference to the
 * caller's list, not a copy, so clear() and any outside change to that list alter what getCount
 * and getView report, and the list view must then be told to refresh. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.zalvavex.scale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.MemberInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	/**
	 * Shared with the caller; every count and row is read from it live.
	 */
	private ArrayList<MemberInfo> mItemList;

	public void clear() {
		mItemList.clear();
	}

	public MemberListAdapter(Context context, ArrayList<MemberInfo> itemList) {
		mItemList = itemList;
		mInflator = LayoutInflater.from(context);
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
		// The row position serves as the id, so after a removal the same member can get a
		// different id.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberInfo item = mItemList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.member_list_item, null);
			holder = new ViewHolder();
			holder.member_photo = (ImageView) convertView
					.findViewById(R.id.member_photo);
			holder.member_nick = (TextView) convertView
					.findViewById(R.id.member_nick);
			holder.member_sex = (TextView) convertView
					.findViewById(R.id.member_sex);
			holder.member_height = (TextView) convertView
					.findViewById(R.id.member_height);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the four lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		// The image loader is a process-wide singleton, and the display options come from
		// HkApplication with the default photo resource passed in.
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(item.getAvatar(), holder.member_photo,
				HkApplication.options(R.drawable.user_defult_photo));

		// Each value gets a fixed label prefix, and string concatenation turns a null value into
		// the text "null".
		holder.member_nick.setText("昵称：" + item.getNick());
		holder.member_sex.setText("性别：" + item.getSex());
		holder.member_height.setText("身高：" + item.getHeight());
		return convertView;
	}// getView

	/**
	 * Caches the four child views found when a row is inflated.
	 */
	static class ViewHolder {
		ImageView member_photo;
		TextView member_nick;
		TextView member_sex;
		TextView member_height;
	}

}
