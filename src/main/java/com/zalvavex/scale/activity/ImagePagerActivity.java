package com.zalvavex.scale.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.fragment.ImageDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages full-screen ImageDetailFragments over the pictures of a photo grid. Extras: "image_urls"
 * (the pictures), "image_index" (the one tapped) and "imgLocList" (each grid cell's on-screen
 * position and size, so a page can grow out of its thumbnail and shrink back into it).
 */
public class ImagePagerActivity extends FragmentActivity {

	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;
	private ArrayList<HashMap<String, Object>> imgLocList;
	private int index;
	/** Only the picture that was tapped opens with the grow-in animation, and only once. */
	private boolean firstOpen = true;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_detail_pager);
		urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		imgLocList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("imgLocList");
		index = getIntent().getIntExtra("image_index", 0);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// For example "2/5" on the second of five pictures.
		indicator.setText((position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putString("url", urls.get(position));
			args.putBoolean("open", firstOpen && position == index);
			if (position == index) {
				firstOpen = false;
			}
			if (imgLocList != null && position < imgLocList.size()) {
				HashMap<String, Object> locMap = imgLocList.get(position);
				args.putInt("locationX", (Integer) locMap.get("locationX"));
				args.putInt("locationY", (Integer) locMap.get("locationY"));
				args.putInt("width", (Integer) locMap.get("width"));
				args.putInt("height", (Integer) locMap.get("height"));
			}
			ImageDetailFragment fragment = new ImageDetailFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return urls.size();
		}
	}
}
