/*
 * Lists people as rows of a photo and a name, where each item is a String array whose element 0 is
 * the shown name and element 1 is handed to PhotoUtil to load the photo. Like the other adapters,
 * it wraps the caller's list directly and recycles rows through a ViewHolder tag. The photo bitmap
 * is fetched again on every getView call, on the thread that builds the rows.
 */
package com.zalvavex.scale.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.util.PhotoUtil;

import java.util.ArrayList;

public class PeopleListAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	/**
	 * Each array needs at least two elements, or getView throws ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<String[]> mItemList;

	public void clear() {
		mItemList.clear();
	}

	public PeopleListAdapter(Context context, ArrayList<String[]> itemList) {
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
		// The id is just the position, with no tie to the person.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] item = mItemList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.people_list_item, null);
			holder = new ViewHolder();
			holder.people_photo = (ImageView) convertView.findViewById(R.id.people_photo);
			holder.people_name = (TextView) convertView.findViewById(R.id.people_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is a synchronous load, repeated each time a row scrolls back into view.
		Bitmap bitmap = PhotoUtil.getPhotoBitmap(item[1]);
		// With no bitmap the image view shows the default picture, so a recycled row does not keep the photo of
		// the person shown there before.
		if (bitmap != null) {
			holder.people_photo.setImageBitmap(bitmap);
		} else {
			holder.people_photo.setImageResource(R.drawable.user_default);
		}
		// Element 0 is the display name.
		holder.people_name.setText(item[0]);
		return convertView;
	}// getView

	static class ViewHolder {
		ImageView people_photo;
		TextView people_name;
	}

}
