/*
 * Builds two fragments in a fixed order, dynamics at index 0 and photos at index 1, and keeps the
 * radio tabs and the pager in step both ways. Checking a tab moves the pager without animation,
 * and swiping a page checks the matching tab. The photos fragment is also kept in its own field,
 * so deletePhoto can reach it directly.
 */
package com.zalvavex.scale.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.fragment.MydiscoveryDynamicsFragment;
import com.zalvavex.scale.fragment.MydiscoveryPhotosFragment;
import com.zalvavex.scale.util.AliIconUtil;

import java.util.ArrayList;

/**
 * One user's discovery posts and photos, on two pages: MydiscoveryDynamicsFragment and
 * MydiscoveryPhotosFragment. Both read this screen's extras: "fromMine" for the signed-in user's
 * own posts, otherwise "id" names the user whose posts are shown.
 */
public class MyDiscoveryActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager mydiscovery_container;
	private RadioButton mydiscovery_dynamic_btn;
	private RadioButton mydiscovery_photo_btn;
	/**
	 * Held apart from fragmentList so deletePhoto can call the photos page without an index lookup
	 * or a cast.
	 */
	private MydiscoveryPhotosFragment photosFragment;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mydiscovery_activity);
		initView();
	}

	private void initView() {
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		if (getIntent().getBooleanExtra("fromMine", false)) {
			title.setText(R.string.discovery_my_posts);
		} else {
			title.setText(R.string.discovery_posts);
		}

		photosFragment = new MydiscoveryPhotosFragment();
		// The order of insertion sets the page index, which both listeners below depend on.
		fragmentList.add(new MydiscoveryDynamicsFragment());
		fragmentList.add(photosFragment);

		mydiscovery_dynamic_btn = (RadioButton) findViewById(R.id.mydiscovery_dynamic_btn);
		mydiscovery_photo_btn = (RadioButton) findViewById(R.id.mydiscovery_photo_btn);
		RadioGroup mydiscovery_radiogroup = (RadioGroup) findViewById(R.id.mydiscovery_radiogroup);
		mydiscovery_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.mydiscovery_dynamic_btn) {
					// Passing false jumps straight to the page, so tapping a tab shows no sliding.
					mydiscovery_container.setCurrentItem(0, false);
				} else if (checkedId == R.id.mydiscovery_photo_btn) {
					mydiscovery_container.setCurrentItem(1, false);
				}
			}
		});

		mydiscovery_container = (ViewPager) findViewById(R.id.mydiscovery_container);
		mydiscovery_container.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		mydiscovery_container.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tabs in step with a swiped page.
				if (position == 0) {
					mydiscovery_dynamic_btn.setChecked(true);
				} else {
					mydiscovery_photo_btn.setChecked(true);
				}
			}
		});
	}

	/**
	 * Called by MydiscoveryDynamicsFragment after a post with a picture was deleted: the photos page
	 * drops the photo at that position of the grid.
	 */
	public void deletePhoto(int position) {
		// photosFragment stays null until initView runs; a call before then does nothing.
		if (photosFragment != null) {
			photosFragment.deleteItem(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initView instead of making new ones.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
