/*
 * Fills a list view from a list of maps whose entries are read by the keys "userImg" and
 * "nickName". Rows reuse their inflated layout through a ViewHolder kept in the view's tag. On
 * each bind the row is set to 0.7 scale and 0.7 alpha, the avatar is loaded through Glide with
 * full disk caching, a circle transform and a default user image on error, and the nickname fills
 * the label. A null entry blanks the row instead.
 */
package com.zalvavex.scale.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zalvavex.scale.R;
import com.zalvavex.scale.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class FBListAdapter extends BaseAdapter{
	private Context mcontext;
	/**
	 * Kept by reference and must be non-null, because getCount calls size on it directly.
	 */
	private ArrayList<HashMap> list;
	private RequestManager glideRequest;
	
	public FBListAdapter(Context mcontext, ArrayList<HashMap> list) {
		super();
		this.mcontext = mcontext;
		// A single Glide request manager is created from the context and reused for every row's
		// avatar load.
		glideRequest  = Glide.with(mcontext);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap getItem(int position) {
		// Returns null for an out-of-range position instead of throwing; getView treats that null,
		// or a null entry stored in the list, as a blank row.
		HashMap item = null;
		try {
			item = list.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder vh;
		if(view == null){
			vh = new ViewHolder();  
			view = LayoutInflater.from(mcontext).inflate(R.layout.fb_item, null);
			vh.head_icon = (ImageView) view.findViewById(R.id.head_icon);
			vh.name_lab = (TextView) view.findViewById(R.id.name_lab);
			view.setTag(vh); 
		}else{
			vh = (ViewHolder) view.getTag();
		}
		
		// Applied on every bind, not only at inflation, so a recycled row always returns to 0.7
		// scale and 0.7 alpha.
		startScaleAnimator(view,0.7f,0.7f);
		
		HashMap map = getItem(position);
		if(map != null){
			try {
				// If "userImg" or "nickName" is absent, toString throws and the outer catch skips
				// the rest, so a recycled row keeps the image or name it showed before.
				String userImg = map.get("userImg").toString();
				try {
					// The inner try keeps a failure inside the Glide call from stopping the
					// nickname from being set.
					glideRequest
						.load(userImg)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL) 
						.error(R.drawable.user_default)
						.transform(new BitmapTransformation[]{new GlideCircleTransform(mcontext)})
						.into(vh.head_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String nickName = map.get("nickName").toString();
				vh.name_lab.setText(nickName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// A null entry gets a transparent image and empty text so a recycled row shows nothing
			// from its earlier item.
			vh.head_icon.setImageResource(R.drawable.transparent_image);
			vh.name_lab.setText("");
		}
		
		return view;
	}
	
	private class ViewHolder{
		ImageView head_icon;
		TextView name_lab;
	}

	/**
	 * 设置视图的缩放比例和透明度
	 * @param scale
	 * @param alpha
	 */
	public void startScaleAnimator(View view,float scale, float alpha) {
		view.setAlpha(alpha);
		view.setScaleX(scale);
		view.setScaleY(scale);
	}
}
