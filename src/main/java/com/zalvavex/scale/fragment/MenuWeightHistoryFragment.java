/*
 * Shows weight history as three pages (week, month and all) whose tab buttons and ViewPager are
 * kept in step. onCreateView only finds the views, while setFragment builds the three
 * WeightHistoryFragment pages and the adapter, so it must run after the view exists, and its body
 * runs only once. A tab click restyles the buttons, updates by and moves the pager without
 * animation. A swipe reaches onPageSelected, which applies the same styling and by update. The by
 * field records the selected tab, so selecting the current tab again changes nothing.
 */
package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavex.scale.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MenuWeightHistoryFragment extends Fragment implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Index order week, month, year matches the pager positions and the indices used by
	 * removeFragmentHandler.
	 */
	private ArrayList<Fragment> fragmentList;
	private ViewPager pager_view;
	
	private TextView this_week_btn, this_month_btn, whole_btn;
	/**
	 * Holds "week", "month" or "all"; it starts at "week" because page 0 is shown first.
	 */
	private String by = "week";
	private Resources res;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.res = getResources();
		View view = inflater.inflate(R.layout.fragment_weight_history, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		// Views are looked up only while the fragment has an activity; otherwise these fields stay
		// null.
		if(getActivity() != null){
			this.this_week_btn = (TextView) view.findViewById(R.id.this_week_btn);
			this.this_month_btn = (TextView) view.findViewById(R.id.this_month_btn);
			this.whole_btn = (TextView) view.findViewById(R.id.whole_btn);
			this.this_week_btn.setOnClickListener(this);
			this.this_month_btn.setOnClickListener(this);
			this.whole_btn.setOnClickListener(this);
			
			this.pager_view = (ViewPager) view.findViewById(R.id.pager_view);
		}
		
	}
	
	private boolean initThis = false;
	/**
	 * Guarded by initThis, so repeated calls never rebuild the pages or replace the adapter.
	 */
	public void setFragment(){
		if(!this.initThis){
			this.initFragment();
			this.initThis = true;
		}
	}
	
	private void initFragment(){
		WeightHistoryFragment fragment1 = new WeightHistoryFragment("week");
		WeightHistoryFragment fragment2 = new WeightHistoryFragment("month");
		WeightHistoryFragment fragment3 = new WeightHistoryFragment("year");
	
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(fragment3);
		// The adapter uses the activity's support FragmentManager, not this fragment's child
		// manager.
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList);
		// A limit of 3 is at least the page count minus one, so all three pages stay created while
		// the user moves between them.
		this.pager_view.setOffscreenPageLimit(3);
		this.pager_view.setAdapter(fragmentPagerAdapter);
		this.pager_view.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}
	
	/**
	 * Cancels pending what=0 messages on the chosen pages' delayHandler; it needs initFragment to
	 * have run, because it reads fragmentList by index 0 to 2.
	 */
	private void removeFragmentHandler(boolean removeFirst, boolean removeSecond, boolean removeThird){
		if(removeFirst){
			WeightHistoryFragment f1 = (WeightHistoryFragment) fragmentList.get(0);
			f1.delayHandler.removeMessages(0);
		}
		if(removeSecond){
			WeightHistoryFragment f2 = (WeightHistoryFragment) fragmentList.get(1);
			f2.delayHandler.removeMessages(0);
		}
		if(removeThird){
			WeightHistoryFragment f3 = (WeightHistoryFragment) fragmentList.get(2);
			f3.delayHandler.removeMessages(0);
		}
	}
	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		/**
		 * The same list object as fragmentList, so getItem returns the prebuilt pages.
		 */
		ArrayList<Fragment> list;
		
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.fm = fm;
			this.list = list;  
		}

		@Override
	    public Fragment getItem(int position) {
	    	return list.get(position);
	    }
	      
		@Override
	    public int getCount() {
	    	return list.size();
	    }
		
		//防止本身单例，fragment重复创建
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base call returns the fragment already registered for this position, or calls
			// getItem for a new one.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			String fragmentTag = fragment.getTag();

			// When the page's flag is set, the old fragment is removed and the list entry is added
			// under the same tag; the flag is then cleared so the swap happens once. For position
			// 1 with three flags, index 1 % 3 = 1 is used.
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				fragment = list.get(position % list.size());
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				ft.commit();

				fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
			}
			return fragment;
		}

		/**
		 * Left empty, so pages are never detached and each keeps its view after scrolling away.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// For example, swiping from week to position 1 finds by "week", which does not end
			// with "month", so month is styled as checked and by becomes "month"; selecting 1
			// again leaves everything unchanged.
			switch (position) {
			case 0:
				if(!by.endsWith("week")){
					MenuWeightHistoryFragment.this.this_week_btn.setBackgroundResource(R.drawable.this_week_checked_bg);
					MenuWeightHistoryFragment.this.this_week_btn.setTextColor(res.getColor(R.color.theme_bg_color));
					
					MenuWeightHistoryFragment.this.this_month_btn.setBackgroundResource(R.drawable.this_month_uncheck_bg);
					MenuWeightHistoryFragment.this.this_month_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
					
					MenuWeightHistoryFragment.this.whole_btn.setBackgroundResource(R.drawable.whole__uncheck_bg);
					MenuWeightHistoryFragment.this.whole_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
	
					MenuWeightHistoryFragment.this.by = "week";
				}
				break;
			case 1:
				if(!by.endsWith("month")){
					MenuWeightHistoryFragment.this.this_week_btn.setBackgroundResource(R.drawable.this_week_uncheck_bg);
					MenuWeightHistoryFragment.this.this_week_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
					
					MenuWeightHistoryFragment.this.this_month_btn.setBackgroundResource(R.drawable.this_month_checked_bg);
					MenuWeightHistoryFragment.this.this_month_btn.setTextColor(res.getColor(R.color.theme_bg_color));
					
					MenuWeightHistoryFragment.this.whole_btn.setBackgroundResource(R.drawable.whole__uncheck_bg);
					MenuWeightHistoryFragment.this.whole_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
					
					MenuWeightHistoryFragment.this.by = "month";
				}
				break;
			// Position 2 is the third page and maps to the "all" value of by.
			case 2:
				if(!by.endsWith("all")){
					MenuWeightHistoryFragment.this.this_week_btn.setBackgroundResource(R.drawable.this_week_uncheck_bg);
					MenuWeightHistoryFragment.this.this_week_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
					
					MenuWeightHistoryFragment.this.this_month_btn.setBackgroundResource(R.drawable.this_month_uncheck_bg);
					MenuWeightHistoryFragment.this.this_month_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
					
					MenuWeightHistoryFragment.this.whole_btn.setBackgroundResource(R.drawable.whole__checked_bg);
					MenuWeightHistoryFragment.this.whole_btn.setTextColor(res.getColor(R.color.theme_bg_color));
					
					MenuWeightHistoryFragment.this.by = "all";
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	

	@Override
	public void onClick(View v) {
		// Each case sets by before calling setCurrentItem, so the onPageSelected that follows
		// finds by already matching and skips the duplicate styling.
		switch (v.getId()) {
		case R.id.this_week_btn:
			// Clicking the tab that is already selected neither restyles the buttons nor moves the
			// pager.
			if(!by.endsWith("week")){
				this.this_week_btn.setBackgroundResource(R.drawable.this_week_checked_bg);
				this.this_week_btn.setTextColor(res.getColor(R.color.theme_bg_color));
				
				this.this_month_btn.setBackgroundResource(R.drawable.this_month_uncheck_bg);
				this.this_month_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
				
				this.whole_btn.setBackgroundResource(R.drawable.whole__uncheck_bg);
				this.whole_btn.setTextColor(res.getColor(R.color.btn_analysis_color));

				by = "week";
				// Passing false jumps to the page without the scroll animation.
				this.pager_view.setCurrentItem(0, false);
			}
		break;
		case R.id.this_month_btn:
			if(!by.endsWith("month")){
				this.this_week_btn.setBackgroundResource(R.drawable.this_week_uncheck_bg);
				this.this_week_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
				
				this.this_month_btn.setBackgroundResource(R.drawable.this_month_checked_bg);
				this.this_month_btn.setTextColor(res.getColor(R.color.theme_bg_color));
				
				this.whole_btn.setBackgroundResource(R.drawable.whole__uncheck_bg);
				this.whole_btn.setTextColor(res.getColor(R.color.btn_analysis_color));

				by = "month";
				this.pager_view.setCurrentItem(1, false);
			}
		break;
		case R.id.whole_btn:
			if(!by.endsWith("all")){
				this.this_week_btn.setBackgroundResource(R.drawable.this_week_uncheck_bg);
				this.this_week_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
				
				this.this_month_btn.setBackgroundResource(R.drawable.this_month_uncheck_bg);
				this.this_month_btn.setTextColor(res.getColor(R.color.btn_analysis_color));
				
				this.whole_btn.setBackgroundResource(R.drawable.whole__checked_bg);
				this.whole_btn.setTextColor(res.getColor(R.color.theme_bg_color));

				by = "all";
				this.pager_view.setCurrentItem(2, false);
			}
		break;
		}
	}
	
	/**
	 * One flag per page, read and cleared by the adapter's instantiateItem; a set flag makes that
	 * page be swapped in the next time it is instantiated.
	 */
	boolean[] fragmentsUpdateFlag = {false, false, false};
}
