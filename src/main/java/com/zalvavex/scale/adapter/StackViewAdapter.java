/*
 * Supplies image views for an adapter view from a list of photo path strings. Each item reuses its
 * inflated layout through a ViewHolder, loads its path with Glide using full disk caching, and
 * shows the placeholder image if loading fails. An empty or null path shows the same placeholder.
 * A null list reports zero items.
 */
package com.zalvavex.scale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.R;

import java.util.List;

/**************************************************************************************
 *
 *	StackViewAdapter 描述: 图片列表
 **************************************************************************************/
public class StackViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Created once from the constructor's context and shared by every item load.
	 */
	private RequestManager glideRequest;
	/**
	 * May be null; getCount turns that into an empty adapter.
	 */
	private List<String> mPhotos;
	
	public StackViewAdapter(Context context, List<String> paths) {
		mContext = context;
		glideRequest  = Glide.with(context);
		mPhotos = paths;
	}
	
	@Override
	public int getCount() {
		// Returning 0 for a null list means the adapter view never asks getView or getItem for a
		// position.
		return mPhotos == null ? 0 : mPhotos.size();
	}

	@Override
	public String getItem(int position) {
		// No bounds check; getView calls it only for positions below getCount.
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder viewHolder;
		if (view == null) {
			// Inflated with a null root and attachToRoot false, so the adapter view attaches and
			// sizes the item itself.
			view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_stack_view, null, false);

			viewHolder = new ViewHolder();
			viewHolder.mPhotoView = (ImageView) view.findViewById(R.id.slider_item_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		String path = getItem(position);
		// A null or empty path skips loading the photo and clears the view, so a recycled view
		// does not keep the image it showed before.
		if(!TextUtils.isEmpty(path)){
			// The try only catches exceptions thrown while building the request; a load that fails
			// later falls back to the error drawable instead.
			try {
				glideRequest
				.load(path)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.ALL) 
				.error(R.drawable.site)
				.into(viewHolder.mPhotoView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Clearing also cancels any request still pending on this view, so a late load for an
			// earlier path cannot replace the placeholder.
			Glide.clear(viewHolder.mPhotoView);
			viewHolder.mPhotoView.setImageResource(R.drawable.site);
		}
		return view;
	}

	/**
	 * Static, so the holder keeps no reference to the adapter; it only caches the image view
	 * lookup.
	 */
	private static final class ViewHolder {
		private ImageView mPhotoView;
	}
}
