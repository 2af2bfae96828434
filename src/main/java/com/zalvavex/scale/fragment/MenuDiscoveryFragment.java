package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.DiscoveryNotificationActivity;
import com.zalvavex.scale.activity.DiscoveryPublishActivity;
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.StringUtil;
import com.zalvavex.scale.view.TouchViewPager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页面Fragment
 * 
 * 三个子Fragment:最受欢迎 [关注] [收藏]
 */
@SuppressLint("NewApi")
public class MenuDiscoveryFragment extends Fragment implements View.OnClickListener
{

	private final String TAG= this.getClass().getSimpleName();
	public static final String UPDATE_ACTION = "com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment";
	public static final String UPDATE_ACTION13 = "com.zalvavex.scale.fragment.UPDATE_ACTION13.MenuDiscoveryFragment";
	public static final String UPDATE_ACTION12 = "com.zalvavex.scale.fragment.UPDATE_ACTION12.MenuDiscoveryFragment";
	public static final String UPDATE_ACTION23 = "com.zalvavex.scale.fragment.UPDATE_ACTION23.MenuDiscoveryFragment";
	public static final String UPDATE_ACTION_TO_DB = "com.zalvavex.scale.fragment.UPDATE_ACTION_TO_DB.MenuDiscoveryFragment";
	public static final String UPDATE_ACTION2 = "com.zalvavex.scale.fragment.UPDATE_ACTION2.MenuDiscoveryFragment";
	public static final String UPDATE_ACTION3 = "com.zalvavex.scale.fragment.UPDATE_ACTION3.MenuDiscoveryFragment";
	
	private Resources res;
	
	private float density;
	// 分享按钮
    private LinearLayout share_btn;
	// fragments
	private TouchViewPager discovery_container;
    // 消息数量
    private TextView msg_num;
    private RadioGroup menu_radiogroup;
	private RadioButton discovery_hot_btn;
	private RadioButton discovery_concern_btn;
	private RadioButton discovery_collection_btn;
	private ArrayList<Fragment> fragmentList;
	
	boolean[] fragmentsUpdateFlag = { false, false, false };
	
	private boolean initThis = false;
	private ACache acache;
	
	/**
	 * Tapping the title twice within one second scrolls the current page's list to the top. The
	 * first tap raises the counter to 1 and posts message 1, which resets it after 1000 ms. A
	 * second tap that arrives while the counter is still 1 performs the scroll.
	 */
	private Handler backTopHandler = new Handler()
	{
		// 该返回连击的点击次数
		private int ifBackToTop = 0;

		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case 0:
				
				// 处理各个Fragment向上滚动
				try
				{
					if(1 == ifBackToTop)
					{
						// The casts rely on fragmentList holding the recommendation, concern and
						// collection pages at indices 0, 1 and 2. Before setFragment has run the
						// list is null, and the catch below absorbs the resulting exception.
						switch(discovery_container.getCurrentItem())
						{
						case 0:
							DiscoveryRecommendationFragment f0 = (DiscoveryRecommendationFragment) fragmentList.get(0);
							f0.getListview().smoothScrollToPosition(0);
							break;
						case 1:
							DiscoveryConcernFragment f1 = (DiscoveryConcernFragment) fragmentList.get(1);
							f1.getListview().smoothScrollToPosition(0);
							break;
						case 2:
							DiscoveryCollectionFragment f2 = (DiscoveryCollectionFragment) fragmentList.get(2);
							f2.getListview().smoothScrollToPosition(0);
							break;
						}

						// 请空双击
						ifBackToTop = 0;
					}

					// 双击状态
					ifBackToTop++;
					// Every tap, including the one that scrolls, restarts the one-second window,
					// so a later tap inside it scrolls again.
					backTopHandler.sendEmptyMessageDelayed(1, 1000);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				break;
			case 1:
				// 清空双击
				ifBackToTop = 0;
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The receiver is registered only when the fragment is attached to an activity.
		if(getActivity() != null) {
			acache = ACache.get(getActivity());
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(UPDATE_ACTION);
			intentFilter.addAction(UPDATE_ACTION13);
			intentFilter.addAction(UPDATE_ACTION12);
			intentFilter.addAction(UPDATE_ACTION23);
			intentFilter.addAction(UPDATE_ACTION_TO_DB);
			intentFilter.addAction(UPDATE_ACTION2);
			intentFilter.addAction(UPDATE_ACTION3);
			getActivity().registerReceiver(updateReceiver, intentFilter);
			registeredReceiver = updateReceiver;
		}

		View view = inflater.inflate(R.layout.fragment_discovery_main, container,false);

		res = getResources();

		initView(view);
		
		return view;
	}

	private BroadcastReceiver registeredReceiver;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (registeredReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(registeredReceiver);
			registeredReceiver = null;
		}
	}

	private void initView(View view)
	{

        RelativeLayout left_btn=(RelativeLayout) view.findViewById(R.id.left_btn);
		msg_num=(TextView) view.findViewById(R.id.msg_num);
        left_btn.setOnClickListener(this);
        
		share_btn = (LinearLayout) view.findViewById(R.id.share_btn);
		
		menu_radiogroup = (RadioGroup) view.findViewById(R.id.menu_radiogroup);
		discovery_hot_btn = (RadioButton) view.findViewById(R.id.discovery_hot_btn);
		discovery_concern_btn = (RadioButton) view.findViewById(R.id.discovery_concern_btn);
		discovery_collection_btn = (RadioButton) view.findViewById(R.id.discovery_collection_btn);
		
		discovery_container = (TouchViewPager) view.findViewById(R.id.discovery_container);
		discovery_container.setCanScroll(false);
		
		share_btn.setOnClickListener(this);

		RelativeLayout title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
		title_layout.setOnClickListener(this);
	}
	
	public void setFragment() {
		// Fragments, adapter and listeners are built only once, however often setFragment is
		// called.
		if(!initThis) {
			initFragment();
			initThis = true;
		}
	}
	
	private void initFragment() {
		if(getActivity() != null) {
			// Every page shares the publish button, so each page can act on the same share_btn
			// view.
			DiscoveryRecommendationFragment fragment1 = new DiscoveryRecommendationFragment(share_btn);

			DiscoveryConcernFragment fragment2 = new DiscoveryConcernFragment(share_btn);

			DiscoveryCollectionFragment fragment3 = new DiscoveryCollectionFragment(share_btn);

			fragmentList = new ArrayList<>();
			fragmentList.add(fragment1);
			fragmentList.add(fragment2);
			fragmentList.add(fragment3);

			MainTabOnChangListener mainTabOnChangListener = new MainTabOnChangListener();
			menu_radiogroup.setOnCheckedChangeListener(mainTabOnChangListener);

			MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager());
			// With a limit equal to the page count (3), the pager creates every page up front and
			// never releases one.
			discovery_container.setOffscreenPageLimit(fragmentList.size());
			discovery_container.setAdapter(fragmentPagerAdapter);
			discovery_container.setOnPageChangeListener(new MyOnPageChangeListener());

			//是否有消息
			my();
		}
	}

	@Override
	public void onClick(View v) {
		if(getActivity() != null) {
			switch (v.getId()) {
				       case R.id.title_layout:
					        backTopHandler.sendEmptyMessage(0);
					        break;

				       case R.id.left_btn:
					         // Tourists get a login prompt instead of the notification or publish
					         // screens.
					         if (getActivity() != null && PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
									HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
						    	} else {
						    		Intent intent = new Intent(getActivity(), DiscoveryNotificationActivity.class);
								    startActivity(intent);
								    // The badge is hidden once the notification list has been
								    // opened.
								    if(msg_num.getVisibility()==View.VISIBLE) { msg_num.setVisibility(View.GONE); }
						    	}
						        break;
				       case R.id.share_btn:
					       HLog.v(TAG,"isTourist",""+PreferenceUtil.getBoolean(getActivity(), "isTourist", false));
					       if (getActivity() != null && PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
								HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
					    	} else {
					    		Intent intent = new Intent(getActivity(), DiscoveryPublishActivity.class);
							    startActivity(intent);
					    	}
					       break;
		       }
		}
	}
	//获取新消息数量
	private void my() {
		if(getActivity() != null) {
			String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
			// Without a stored token, no request is sent and the badge keeps its current state.
			if (TextUtils.isEmpty(msgToken)) {
				HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
			} else {
				String requestId = HkApplication.application.getAppId();
				String imei = HkApplication.getIMEI(getActivity());

				// A LinkedHashMap keeps the query parameters in insertion order.
				final LinkedHashMap<String, String> params = new LinkedHashMap<>();
				params.put("requestId", requestId);
				params.put("msgToken", msgToken);
				params.put("deviceId", imei);
				params.put("platType", "Android");
				params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
				params.put("method", "my");
				params.put("page", "1");
				String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);

				Request request = new Request.Builder().url(requestUrl).build();
				com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						e.printStackTrace();
						if (getActivity() != null) {
							// Callbacks may arrive off the main thread, so view changes are posted
							// to the UI thread. They are dropped if the fragment is no longer
							// attached.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// When the network fails, the badge is rebuilt from the last
									// cached "my" result, if there is one. A field that is not
									// numeric counts as 0.
									JSONObject jsonObject = acache.getAsJSONObject("my");
									if (jsonObject != null) {
										int newCommentCount = 0;
										int newFollowerCount = 0;
										int newPraiseCount = 0;
										if (StringUtil.isNumeric(jsonObject.optString("newCommentCount")))
											newCommentCount = Integer.parseInt(jsonObject.optString("newCommentCount"));
										if (StringUtil.isNumeric(jsonObject.optString("newFollowerCount")))
											newFollowerCount = Integer.parseInt(jsonObject.optString("newFollowerCount"));
										if (StringUtil.isNumeric(jsonObject.optString("newPraiseCount")))
											newPraiseCount = Integer.parseInt(jsonObject.optString("newPraiseCount"));
										int count = newCommentCount + newFollowerCount + newPraiseCount;
										if (count > 0) {
											msg_num.setVisibility(View.VISIBLE);
										}
										// The text is set even when the total is 0, but visibility
										// is only ever raised here, never lowered.
										msg_num.setText(String.valueOf(count));
									}
								}
							});
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						try {
							final JSONObject jsonObject = new JSONObject(response.body().string());
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										JSONObject result = jsonObject.optJSONObject("result");
										String error = jsonObject.optString("error");
										// An error containing "500" is only logged. The cache and
										// the badge stay unchanged.
										if (!TextUtils.isEmpty(error) && error.contains("500")) {
											HLog.i(TAG, "my/setRequestURI", error);
										} else if (result != null) {
											// The result is cached before counting, so a later
											// failed request can show these numbers.
											acache.put("my", result);
											int newCommentCount = 0;
											int newFollowerCount = 0;
											int newPraiseCount = 0;
											if (StringUtil.isNumeric(result.optString("newCommentCount")))
												newCommentCount = Integer.parseInt(result.optString("newCommentCount"));
											if (StringUtil.isNumeric(result.optString("newFollowerCount")))
												newFollowerCount = Integer.parseInt(result.optString("newFollowerCount"));
											if (StringUtil.isNumeric(result.optString("newPraiseCount")))
												newPraiseCount = Integer.parseInt(result.optString("newPraiseCount"));
											// Example: 2 new comments, 0 followers and 3 praises
											// give a badge of "5".
											int count = newCommentCount + newFollowerCount + newPraiseCount;

											// A total of 0 leaves both the text and the visibility
											// as they were.
											if (count > 0) {
												msg_num.setVisibility(View.VISIBLE);
												msg_num.setText(String.valueOf(count));
											}
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(response.request(), new IOException(e));
						}
					}
				};
				OkHttpUtil.get(request, callback);
			}
		}
	}

	/**
	 * Each action reloads a fixed set of pages: UPDATE_ACTION and UPDATE_ACTION_TO_DB cover all
	 * three; 12, 13 and 23 cover the two pages their digits name (1 is index 0); 2 and 3 cover one
	 * page each. Each call has its own try, so a failure on one page does not skip the others.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent){
			
			try{
				String action = intent.getAction();

				if(action.equals(UPDATE_ACTION)){
					
					try
					{
						int num = 0;
						try{
							// num++ walks indices 0, 1 and 2 in the same order as the casts.
							DiscoveryRecommendationFragment mf = (DiscoveryRecommendationFragment) fragmentList.get(num ++);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
						try{
							DiscoveryConcernFragment mf = (DiscoveryConcernFragment) fragmentList.get(num ++);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
						try{
							DiscoveryCollectionFragment mf = (DiscoveryCollectionFragment) fragmentList.get(num ++);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				} else if(action.equals(UPDATE_ACTION13)){

					try
					{
						try{
							DiscoveryRecommendationFragment mf = (DiscoveryRecommendationFragment) fragmentList.get(0);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
						try{
							DiscoveryCollectionFragment mf = (DiscoveryCollectionFragment) fragmentList.get(2);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				} else if(action.equals(UPDATE_ACTION12)){

					try
					{
						try{
							DiscoveryRecommendationFragment mf = (DiscoveryRecommendationFragment) fragmentList.get(0);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
						try{
							DiscoveryConcernFragment mf = (DiscoveryConcernFragment) fragmentList.get(1);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				}else if(action.equals(UPDATE_ACTION23)){

					try
					{
						try{
							DiscoveryConcernFragment mf = (DiscoveryConcernFragment) fragmentList.get(1);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
						try{
							DiscoveryCollectionFragment mf = (DiscoveryCollectionFragment) fragmentList.get(2);
							mf.onRefreshFromOut();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				}else if(action.equals(UPDATE_ACTION_TO_DB)){

					try
					{
						int num = 0;
						try{
							DiscoveryRecommendationFragment mf = (DiscoveryRecommendationFragment) fragmentList.get(num ++);
							mf.analysisFromDB();
						}catch (Exception e1){
							e1.printStackTrace();
						}
						try{
							DiscoveryConcernFragment mf = (DiscoveryConcernFragment) fragmentList.get(num ++);
							mf.analysisFromDB();
						}catch (Exception e1){
							e1.printStackTrace();
						}
						try{
							DiscoveryCollectionFragment mf = (DiscoveryCollectionFragment) fragmentList.get(num ++);
							mf.analysisFromDB();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				} else if(action.equals(UPDATE_ACTION2)){

					try
					{
						try{
							DiscoveryConcernFragment mf = (DiscoveryConcernFragment) fragmentList.get(1);
							mf.analysisFromDB();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				} else if(action.equals(UPDATE_ACTION3)){

					try
					{
						try{
							DiscoveryCollectionFragment mf = (DiscoveryCollectionFragment) fragmentList.get(2);
							mf.analysisFromDB();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	public BroadcastReceiver getUpdateReceiver(){
		return updateReceiver;
	}
	
	public void setUpdateReceiver(BroadcastReceiver updateReceiver){
		// The receiver is registered in onCreateView with whatever this field holds at that
		// moment. A receiver set afterwards is not the one that gets broadcasts.
		this.updateReceiver = updateReceiver;
	}
	/**
	 * Only the recommendation page is refreshed, and nothing happens before setFragment has built
	 * the list.
	 */
	public void refresh(){
		try{
			DiscoveryRecommendationFragment mf = (DiscoveryRecommendationFragment) fragmentList.get(0);
			mf.onRefresh();
		}catch (Exception e1){
			e1.printStackTrace();
		}
	}
	
	private class MainTabOnChangListener implements RadioGroup.OnCheckedChangeListener
	{
	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId)
		{

			switch(checkId)
			{
			case R.id.discovery_hot_btn:
				// Passing false switches pages without the slide animation.
				discovery_container.setCurrentItem(0, false);
				break;

			case R.id.discovery_concern_btn:
				discovery_container.setCurrentItem(1, false);
				break;

			case R.id.discovery_collection_btn:
				discovery_container.setCurrentItem(2, false);
				break;
			}	
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int position)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Keeps the radio buttons in step with the shown page; MainTabOnChangListener does the
			// reverse.
			switch (position)
			{
			case 0:
				discovery_hot_btn.setChecked(true);
				break;

			case 1:
				discovery_concern_btn.setChecked(true);
				break;

			case 2:
				discovery_collection_btn.setChecked(true);
				break;
			}
		}

	}
	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private FragmentManager fm;
		
		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
			
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns null for a position past the list. getCount keeps the pager from asking for
			// one, because it reports 0 until the list exists.
			return (fragmentList != null && fragmentList.size() > position) ? fragmentList.get(position) : null;
		}

		@Override
		public int getCount()
		{
			return fragmentList != null ? fragmentList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// 得到缓存的fragment
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// 得到tag
			String fragmentTag = fragment.getTag();
			
			// Each flag starts false, and the cached fragment is returned as is. When a flag is
			// true, that page's fragment is swapped for the current one in fragmentList, then the
			// flag is cleared so the swap happens once.
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length])
			{
				// 如果这个fragment需要更新
				FragmentTransaction ft = fm.beginTransaction();
				// 移除旧的fragment
				ft.remove(fragment);
				// 换成新的fragment
				fragment = fragmentList.get(position % fragmentList.size());
				// 添加新fragment时必须用前面获得的tag
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				ft.commit();
				
				// 复位更新标志
				fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
			}
			
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// 不销毁页面,保留已创建的fragment
		}

	}
}
