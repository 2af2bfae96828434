/*
 * Shows a discovery feed: a header with a rotating banner carousel and its indicator dots, a row
 * of recommended users and two featured articles, followed by a list that lays out two articles
 * per row. On start, initView shows rows cached in the database through analysisFromDB, or calls
 * onRefresh when there are none. discoverList then fetches the current page with a GET request and
 * hands the parsed result to analysisData on the main thread. analysisData rewrites the cached
 * tables on page 1, replaces the carousel, user and featured lists, merges articles into the
 * adapter's list and calls initTopData, which builds the header once until isLoaded is cleared.
 * The page field is shared: onRefresh resets it to 1, onLoad increments it before fetching, and
 * failed fetches step it back, while like taps change the count on screen at once and send
 * praiseDiscover without reading its response.
 */
package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.DiscoveryDynamicInfoActivity;
import com.zalvavex.scale.activity.DiscoveryPersonalActivity;
import com.zalvavex.scale.activity.DiscoveryRecommendationUsersActivity;
import com.zalvavex.scale.activity.WebViewActivity;
import com.zalvavex.scale.bean.Articles;
import com.zalvavex.scale.bean.Carousels;
import com.zalvavex.scale.bean.RecommendUsers;
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.BitmapUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.StringUtil;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.RefreshLayout;
import com.zalvavex.scale.view.RoundImageView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initView as both the refresh listener and the load listener of the RefreshLayout,
 * so onRefresh and onLoad are the two paths by which pull and scroll gestures reach discoverList.
 */
@SuppressLint("NewApi")
public class DiscoveryRecommendationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private final String TAG = getClass().getSimpleName();
	/**
	 * These three header views stay null until initTopData copies them from mViewHolderTop;
	 * loopHandler reads top_viewpager, and initTopData assigns it before posting the first loop
	 * message.
	 */
	private RadioGroup circle_radiogroup;
	private ViewPager top_viewpager;
	private LinearLayout recommendation_user_layout;
	/**
	 * Banner items for the carousel, replaced as a whole by analysisData on page 1 when the
	 * response has carousels, or by analysisFromDB from the database; its size sets both the
	 * number of pages and the number of dots, and the touch listener indexes it by the pager's
	 * current item.
	 */
	private ArrayList<Carousels> top_viewpagerList = new ArrayList<Carousels>();
	/**
	 * Users for the header row, replaced by analysisData on page 1 when the response lists any and
	 * by analysisFromDB from the database; initTopData shows at most five of them.
	 */
	private ArrayList<RecommendUsers> recommendUsersList = new ArrayList<RecommendUsers>();
	private RefreshLayout swipeRefreshLayout;
	/**
	 * One-based page number of the last request. initView restores it from the
	 * "lastHotDiscoveryPage" preference, which discoverList writes after each response that
	 * carries a result; onRefresh sets it to 1, onLoad increments it before fetching, and failures
	 * undo that increment while it is above 1.
	 */
	private int page = 1;
	private ListView listview;
	private ListAdapter listAdapter;
	private RequestManager glideRequest;
	private Resources res;
	private int density;
	/**
	 * The two featured articles. Page-1 parsing inserts the response's first two articles at
	 * indexes 0 and 1, and analysisFromDB replaces the list with the rows saved with type 0.
	 */
	private ArrayList<Articles> topList = new ArrayList<Articles>();
	/**
	 * Created once by findTopView from the list header and passed to initTopData; analysisData and
	 * analysisFromDB skip the header when it is null.
	 */
	private ViewHolderTop mViewHolderTop;
	/**
	 * Keeps initTopData from rebuilding the header more than once; onRefresh, onRefreshFromOut and
	 * analysisFromDB clear it, and initTopData sets it only after filling both featured cells.
	 */
	private boolean isLoaded = false;
	/**
	 * Handed on to RefreshLayout.setShare_btn in initView; it is null for instances made with the
	 * no-argument constructor.
	 */
	private LinearLayout share_btn;

	/**
	 * Used when the framework recreates the fragment, which leaves share_btn null.
	 */
	public DiscoveryRecommendationFragment() {
	}

	/**
	 * Keeps share_btn for the RefreshLayout; a fragment restored by the system goes through the
	 * no-argument constructor instead, so only instances built directly with this one carry it.
	 */
	@SuppressLint("ValidFragment")
	public DiscoveryRecommendationFragment(LinearLayout share_btn) {
		this.share_btn = share_btn;
	}

	/**
	 * res must be set before initView, which reads a color from it; glideRequest is bound to the
	 * activity and left null when the fragment is detached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() != null) {
			glideRequest = Glide.with(getActivity());
		}
		res = getResources();
		// Density is truncated to an int: 1.5 becomes 1 and 2.75 becomes 2. The header sizes are
		// computed from the exact float density instead.
		density = (int) res.getDisplayMetrics().density;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_discovrey_recommendation,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * Wires the RefreshLayout and the list, then decides the first load: cached rows are shown at
	 * once and refreshed quietly a second later, while an empty cache triggers onRefresh with its
	 * spinner. Nothing is set up when the fragment is detached.
	 */
	private void initView(View view) {
		if (getActivity() != null) {
			swipeRefreshLayout = (RefreshLayout) view
					.findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setColorSchemeColors(res
					.getColor(R.color.btn_analysis_color));
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setOnLoadListener(this);
			swipeRefreshLayout.setShare_btn(share_btn);
			listview = (ListView) view.findViewById(R.id.listview);
			listAdapter = new ListAdapter();
			View top = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_recommand_top, null, false);
			findTopView(top);
			// The header is added before setAdapter; on older platform versions ListView rejects a
			// header added after an adapter has been set.
			listview.addHeaderView(top);
			listview.setAdapter(listAdapter);
			// The restored page is the one the delayed fetch asks for: with a stored page of 3 and
			// a cache present, discoverList requests page 3 and merges it into the cached rows,
			// since analysisData keeps the adapter's list for pages above 1.
			page = PreferenceUtil.getInt(getActivity(),
					"lastHotDiscoveryPage", 1);
			// True only when the database holds articles of type 1; the call also builds the
			// header from the cached carousels, users and featured articles.
			boolean result = analysisFromDB();
			if (!result) {
				onRefresh();
			} else {
				// The Handler is created on the main thread, so the delayed fetch runs there; flag
				// false keeps the spinner hidden while cached rows are already visible.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						discoverList(false);
					}
				}, 1000l);
			}

		}
	}

	/**
	 * Binds the header's views into a new ViewHolderTop and shows placeholder bitmaps until
	 * initTopData loads the real images; it runs once, from initView, before the header is added
	 * to the list.
	 */
	private void findTopView(View convertView) {
		mViewHolderTop = new ViewHolderTop();
		mViewHolderTop.circle_radiogroup = (RadioGroup) convertView
				.findViewById(R.id.circle_radiogroup);
		mViewHolderTop.top_viewpager = (ViewPager) convertView
				.findViewById(R.id.top_viewpager);
		mViewHolderTop.recommendation_user_layout = (LinearLayout) convertView
				.findViewById(R.id.recommendation_user_layout);
		// 左侧文章
		mViewHolderTop.item_left = (RelativeLayout) convertView
				.findViewById(R.id.item_left);
		mViewHolderTop.item_right = (RelativeLayout) convertView
				.findViewById(R.id.item_right);
		mViewHolderTop.content_image_left = (ImageView) convertView
				.findViewById(R.id.content_image_left);
		mViewHolderTop.content_left = (TextView) convertView
				.findViewById(R.id.content_left);
		mViewHolderTop.likes_num_left = (TextView) convertView
				.findViewById(R.id.likes_num_left);
		mViewHolderTop.replys_num_left = (TextView) convertView
				.findViewById(R.id.replys_num_left);
		mViewHolderTop.like_icon_image_left = (ImageView) convertView
				.findViewById(R.id.like_icon_image_left);
		mViewHolderTop.like_icon_left = (ImageView) convertView
				.findViewById(R.id.like_icon_left);
		mViewHolderTop.head_icon_left = (RoundImageView) convertView
				.findViewById(R.id.head_icon_left);
		mViewHolderTop.nickname_left = (TextView) convertView
				.findViewById(R.id.nickname_left);
		mViewHolderTop.replys_image_left = (ImageView) convertView
				.findViewById(R.id.replys_image_left);
		// 右侧文章
		mViewHolderTop.content_image_right = (ImageView) convertView
				.findViewById(R.id.content_image_right);
		mViewHolderTop.content_right = (TextView) convertView
				.findViewById(R.id.content_right);
		mViewHolderTop.likes_num_right = (TextView) convertView
				.findViewById(R.id.likes_num_right);
		mViewHolderTop.replys_num_right = (TextView) convertView
				.findViewById(R.id.replys_num_right);
		mViewHolderTop.like_icon_image_right = (ImageView) convertView
				.findViewById(R.id.like_icon_image_right);
		mViewHolderTop.like_icon_right = (ImageView) convertView
				.findViewById(R.id.like_icon_right);
		mViewHolderTop.head_icon_right = (RoundImageView) convertView
				.findViewById(R.id.head_icon_right);
		mViewHolderTop.nickname_right = (TextView) convertView
				.findViewById(R.id.nickname_right);
		mViewHolderTop.replys_image_right = (ImageView) convertView
				.findViewById(R.id.replys_image_right);
		// 左侧点赞和评论点击区域
		mViewHolderTop.like_icon_left_click_view = convertView
				.findViewById(R.id.like_icon_left_click_view);
		mViewHolderTop.replys_num_left_click_view = convertView
				.findViewById(R.id.replys_num_left_click_view);
		// 右侧点赞和评论点击区域
		mViewHolderTop.like_icon_right_click_view = convertView
				.findViewById(R.id.like_icon_right_click_view);
		mViewHolderTop.replys_num_right_click_view = convertView
				.findViewById(R.id.replys_num_right_click_view);
		// A failure to decode any placeholder is caught so the rest of the view setup is not lost;
		// the images after the failing one keep whatever the layout gives them.
		try {
			mViewHolderTop.content_image_left
					.setImageBitmap(BitmapUtil.readBitMap(getActivity(),
							R.drawable.site));
			mViewHolderTop.like_icon_image_left.setImageBitmap(BitmapUtil
					.readBitMap(getActivity(), R.drawable.likes_clicked_icon));
			mViewHolderTop.replys_image_left.setImageBitmap(BitmapUtil
					.readBitMap(getActivity(), R.drawable.comments_icon));
			mViewHolderTop.content_image_right
					.setImageBitmap(BitmapUtil.readBitMap(getActivity(),
							R.drawable.site));
			mViewHolderTop.like_icon_image_right.setImageBitmap(BitmapUtil
					.readBitMap(getActivity(), R.drawable.likes_clicked_icon));
			mViewHolderTop.replys_image_right.setImageBitmap(BitmapUtil
					.readBitMap(getActivity(), R.drawable.comments_icon));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 点赞
	 */
	private void praiseDiscover(String id) {
		// Sends one like toggle as a form POST to Urls.address with method praiseDiscover; the
		// request carries only the article id, with no liked or unliked flag, for both directions.
		// It returns quietly when detached or given an empty id, and shows a toast instead of
		// sending for tourists or when no login token is stored.
		if (getActivity() == null) {
			return;
		}
		if (TextUtils.isEmpty(id)) {
			return;
		}
		try {
			if (PreferenceUtil.getBoolean(getActivity(), "isTourist",
					false)) {
				HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
			}else{
				String msgToken = PreferenceUtil.getString(getActivity(),
						"main_token", null);
				if(TextUtils.isEmpty(msgToken)){
					HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
				}else{
					// The request, device and platform fields match the query parameters
					// discoverList sends.
					String requestId = HkApplication.application
							.getAppId();
					String imei = HkApplication.getIMEI(getActivity());
					FormEncodingBuilder builder = new FormEncodingBuilder();
					builder.add("requestId", requestId);// 请求id
					builder.add("msgToken", msgToken);
					builder.add("deviceId", imei);// 手机设备号
					builder.add("platType", "Android");
					builder.add("platDesc", PhoneInfo.getBrand() + " "
							+ PhoneInfo.getModel());// 手机描述
					builder.add("method", "praiseDiscover");// 点赞
					builder.add("id", id);
					Request request = new Request.Builder()
							.url(Urls.address)
							.post(builder.build())
							.build();
					HLog.v(TAG, "request", request.urlString());
					// The toast is posted through runOnUiThread so it reaches the main thread
					// whichever thread delivers the callback, and getActivity is checked first
					// because the fragment may have been detached while the request was in flight.
					Callback callback = new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							HLog.v(TAG, "request", request.urlString());
							e.printStackTrace();
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											HLog.showToast(getActivity(),
													R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}

						// The response body is only logged and closed, so the count already
						// changed on screen is not corrected by anything the server returns;
						// closing the body releases the connection.
						@Override
						public void onResponse(Response response)
								throws IOException {
							HLog.v(TAG, "response", response.toString());
							response.body().close();
						}
					};
					OkHttpUtil.post(request, callback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 点赞动画
	private void praiseViewAnim(final View view,boolean praise) {
		// Shows the given overlay icon and slides it 200 px up for a like or 200 px down for an
		// unlike over one second, then hides it; TranslateAnimation offsets are in pixels, so the
		// distance on screen does not scale with density. Tourists get a toast and no animation.
		try {
			if(PreferenceUtil.getBoolean(getActivity(), "isTourist", false)){
				HLog.showToast(getActivity(),
						R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
			}else{
				view.setVisibility(View.VISIBLE);
				int toY=-200;
				if(!praise){
					toY=200;
				}
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toY);
				animation.setDuration(1000);
				animation.setRepeatMode(Animation.INFINITE);
				Animation.AnimationListener animListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					// The view was made visible just before the slide, so hiding it here leaves
					// the overlay on screen only while it moves.
					@Override
					public void onAnimationEnd(Animation arg0) {
						if(view.getVisibility() == View.VISIBLE){
							view.setVisibility(View.GONE);
						}
					}
				};
				animation.setAnimationListener(animListener); 
				view.startAnimation(animation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 获取首页列表
	 */
	private void discoverList(final boolean flag) {
		// Requests page `page` of the feed as a GET with the token, device and filter fields in
		// the query string; flag true shows the spinner, but only for page 1. Without a stored
		// token it shows a toast, undoes the increment from onLoad and stops both indicators
		// instead of sending.
		if (getActivity() == null) {
			return;
		}
		try {
			String msgToken = PreferenceUtil.getString(getActivity(),
					"main_token", null);
			if(TextUtils.isEmpty(msgToken)){
				HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
				// Undoes the increment made by onLoad, so a failed load of page 3 returns to 2 and
				// the next scroll to the bottom asks for 3 again.
				if (page > 1) {
					page--;
				}
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setLoading(false);
			}else{
				if (1 == page && flag) {
					// The measure pass lets setRefreshing(true) display the spinner when the
					// layout has not been laid out yet, as on the first call from initView.
					swipeRefreshLayout.measure(0,  0);
					swipeRefreshLayout.setRefreshing(true);
				}
				String requestId = HkApplication.application
						.getAppId();
				String imei = HkApplication.getIMEI(getActivity());
				// A LinkedHashMap keeps insertion order, so attachHttpGetParams sees the
				// parameters in the order they are put here.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("requestId", requestId);// 请求id
				params.put("msgToken", msgToken);
				params.put("deviceId", imei);// 手机设备号
				params.put("platType", "Android");
				params.put("platDesc", PhoneInfo.getBrand() + " "
						+ PhoneInfo.getModel());// 手机描述
				String method = "listDiscover";
				params.put("method", method);
				params.put("page", String.valueOf(page));
				// The three filter flags are all sent as the string "false".
				params.put("isHot", String.valueOf(false));
				params.put("isAttention", String.valueOf(false));
				params.put("isCollection", String.valueOf(false));
				String requestUrl = OkHttpUtil.attachHttpGetParams(
						Urls.address, params);
				// Only the base address is logged, not requestUrl with its query parameters.
				HLog.v(TAG, "discoverList", Urls.address);
				Request request = new Request.Builder().url(requestUrl).build();
				Callback callback = new Callback() {
					// Also reached from onResponse when the body is not valid JSON. On the main
					// thread it shows a toast, reloads cached rows for page 1, steps the page back
					// and stops both indicators, each indicator call in its own try so one failure
					// does not skip the other.
					@Override
					public void onFailure(Request request, IOException e) {
						e.printStackTrace();
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (getActivity() != null) {
										HLog.showToast(getActivity(),
												R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
										// Falling back to the database also clears isLoaded and
										// rebuilds the header from the cached carousels, users and
										// featured articles.
										if (1 == page) {
											analysisFromDB();
										}
									}
									// The page step-back runs even when the activity has gone by
									// the time this Runnable executes.
									if (page > 1) {
										page--;
									}
									if (swipeRefreshLayout != null) {
										try {
											swipeRefreshLayout
													.setLoading(false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											swipeRefreshLayout
													.setRefreshing(false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						// The body is read and parsed on the callback thread, and only the parsed
						// object is handed to the main thread, where views and adapter data are
						// touched.
						try {
							final JSONObject jsonObject = new JSONObject(
									response.body().string());
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Indicators are stopped first, so they go away even when
										// the response turns out to be an error that returns
										// early.
										if (swipeRefreshLayout != null) {
											try {
												swipeRefreshLayout
														.setLoading(false);
											} catch (Exception e) {
												e.printStackTrace();
											}
											try {
												swipeRefreshLayout
														.setRefreshing(false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										JSONObject result = jsonObject
												.optJSONObject("result");
										String error = jsonObject
												.optString("error");
										// An error string containing "500" is only logged and
										// returns before the data is used; any other error text
										// falls through, and the result is still used when
										// present.
										if (!TextUtils.isEmpty(error)) {
											if (error.contains("500")) {
												HLog.i(TAG,
														"listDiscover/setRequestURI",
														error);
												return;
											}
										}
										// The page is stored before parsing and only when a result
										// object exists, so initView later restores the last page
										// that returned data.
										if (result != null) {
											PreferenceUtil
													.setInt(getActivity(),
															"lastHotDiscoveryPage",
															page);
											analysisData(result);
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Wrapping the JSONException in an IOException routes a malformed body
							// through the same toast, cache fallback and page step-back as a
							// network failure.
							onFailure(response.request(), new IOException(e));
						}
					}
				};
				OkHttpUtil.get(request, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the whole header from the current top_viewpagerList, recommendUsersList and topList:
	 * carousel pages with their dots, the swipe and tap handling, the auto-advance loop, the
	 * recommended-user row and the two featured cells. It returns early when the holder or
	 * activity is missing, when topList is null or empty, or when isLoaded is already set.
	 */
	private void initTopData(ViewHolderTop mViewHolderTop) {
		if (mViewHolderTop == null) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		if (topList == null) {
			return;
		}
		if (0 == topList.size()) {
			return;
		}
		if (isLoaded) {
			return;
		}
		top_viewpager = mViewHolderTop.top_viewpager;
		circle_radiogroup = mViewHolderTop.circle_radiogroup;
		recommendation_user_layout = mViewHolderTop.recommendation_user_layout;
		// One page and one dot per carousel item; an empty carousel list yields a pager with no
		// pages and no dots, while the user row and featured cells are still filled.
		int carouselsLen = top_viewpagerList.size();
		View[] views = new View[carouselsLen];
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		// Margins are 3 dp per side, computed with the exact display density.
		float scale = res.getDisplayMetrics().density;
		params.setMargins(Math.round(3 * scale), 0, Math.round(3 * scale), 0);
		// The dots are cleared first because the header is rebuilt after each refresh, and new
		// dots would otherwise be appended to the old ones.
		circle_radiogroup.removeAllViews();
		for (int i = 0; i < carouselsLen; i++) {
			View item_stack_view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_stack_view, null);
			ImageView slider_item_image = (ImageView) item_stack_view
					.findViewById(R.id.slider_item_image);
			try {
				glideRequest.load(top_viewpagerList.get(i).getTitleImg())
						.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
						.error(R.drawable.site).into(slider_item_image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			views[i] = item_stack_view;
			// The dots are RadioButtons inside one RadioGroup, so checking one unchecks the
			// others, and pageChangeListener checks the dot whose index equals the new page.
			RadioButton circle_icon = new RadioButton(getActivity());
			circle_icon.setButtonDrawable(R.drawable.check_circle_icon);
			circle_radiogroup.addView(circle_icon, params);
		}
		if (carouselsLen > 0) {
			((RadioButton) circle_radiogroup.getChildAt(0)).setChecked(true);
		}
		// The page views are built up front and kept in an array, so the adapter hands out the
		// same instances each time a page comes back into view.
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
		top_viewpager.setAdapter(pagerAdapter);
		top_viewpager.setOnPageChangeListener(pageChangeListener);
		// Records where a touch starts and decides on release: a movement under 50 px on both axes
		// counts as a tap on the current banner, and a longer horizontal drag at either end wraps
		// to the other end. Both return paths give false, so the ViewPager still receives each
		// event and handles its own paging.
		View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
			private int startX,startY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getX();
					startY=(int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					int endX = (int) event.getX();
					int endY=(int) event.getY();
					/*
					 * 偏移量小于50时视为点击，打开轮播图链接
					 */
					if(Math.abs(endX-startX)<50&&Math.abs(endY-startY)<50){
						// For a press at (100, 40) and release at (130, 60), dx is 30 and dy is
						// 20, so this branch opens the banner's URL in WebViewActivity with its
						// title.
						try {
							int itemIndex = top_viewpager.getCurrentItem();
							Carousels map = top_viewpagerList.get(itemIndex);
							String url = map.getUrl();
							if(TextUtils.isEmpty(url)){
								try {
									HLog.showToast(getActivity(),
											R.string.url_invalid, 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}else{
								String title = map.getTitle();
								try {
									Intent intent=new Intent(getActivity(), WebViewActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("title", title);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The break after a tap skips the wrap checks below.
						break;
					}
					/*
					 * 第一页，微微向右滑动，松手时把当前页设置为显示最后一页
					 */
					if (endX-startX>50&&top_viewpager.getCurrentItem()==0) {
						// On page 0 a right drag of more than 50 px jumps to the last page without
						// animation; on a five-page carousel that is index 4.
						try {
							top_viewpager.setCurrentItem(top_viewpager.getAdapter().getCount()-1,false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					/*
					 * 最后一页，微微向左滑动，松手时把当前页设置为显示第一页
					 */
					else if (endX-startX<-50&&top_viewpager.getCurrentItem()==top_viewpager.getAdapter().getCount()-1) {
						try {
							top_viewpager.setCurrentItem(0,false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				// ACTION_UP falls through to default, which only breaks.
				default:
					break;
				}
				return false;
			}
		};
		top_viewpager.setOnTouchListener(mOnTouchListener);
		// Removing pending messages first keeps repeated header builds from running loops in
		// parallel; the first advance comes after 2.5 s and later ones at the handler's own
		// interval.
		loopHandler.removeMessages(0);
		loopHandler.sendEmptyMessageDelayed(0, 2500);
		// The user row is cleared before its tiles are added, for the same reason as the dots.
		recommendation_user_layout.removeAllViews();
		if (recommendUsersList != null && recommendUsersList.size() > 0) {
			int recommendUsersLen = recommendUsersList.size();
			recommendation_user_layout.setGravity(Gravity.CENTER_VERTICAL);
			// Each user slot is 72 dp wide and each avatar 48 dp square, computed with the
			// exact density. At density 3 that is 216 px and 144 px.
			LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
					Math.round(72 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
			paramsLayout.setMargins(0, 0, 0, 0);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					Math.round(48 * scale), Math.round(48 * scale));
			// A bottom margin of one dp separates the avatar from the nickname; at density 2 that
			// is 2 px.
			params2.setMargins(0, 0, 0, Math.round(scale));
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int textColor = res.getColor(R.color.content_color);
			for (int i = 0; i < recommendUsersLen; i++) {
				RecommendUsers mRecommendUsers = recommendUsersList.get(i);
				mRecommendUsers.getMsgToken();
				String nickName = mRecommendUsers.getNickName();
				String userImg = mRecommendUsers.getUserImg();
				String id = String.valueOf(mRecommendUsers.getUserid());
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setGravity(Gravity.CENTER);
				layout.setOrientation(LinearLayout.VERTICAL);
				ImageView roundview = new ImageView(getActivity());
				roundview.setScaleType(ImageView.ScaleType.FIT_CENTER);
				glideRequest
						.load(userImg)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.error(R.drawable.user_default)
						.transform(new GlideCircleTransform(getActivity()))
						.into(roundview);
				layout.addView(roundview, params2);
				TextView nickname = new TextView(getActivity());
				nickname.setTextColor(textColor);
				nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				nickname.setGravity(Gravity.CENTER);
				nickname.setText(nickName);
				nickname.setSingleLine(true);
				// One line of at most six ems, cut with an ellipsis at the end, keeps a long
				// nickname inside its 72 dp slot.
				nickname.setMaxEms(6);
				nickname.setEllipsize(TextUtils.TruncateAt.END);
				layout.addView(nickname, params3);
				// The user id travels in the tile's tag, and the click listener reads it back from
				// the clicked view, opening DiscoveryPersonalActivity only when it is not empty.
				layout.setTag(id);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = (String) v.getTag();
						if (!TextUtils.isEmpty(id)) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									DiscoveryPersonalActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						}
					}
				};
				layout.setOnClickListener(listener);
				recommendation_user_layout.addView(layout, paramsLayout);
				// After the fifth user tile, at i == 4, a "more" tile opening
				// DiscoveryRecommendationUsersActivity is added and the loop ends: eight users
				// give five user tiles plus "more", while three users give three tiles and no
				// "more".
				if (4 == i) {
					LinearLayout layout_more = new LinearLayout(getActivity());
					layout_more.setGravity(Gravity.CENTER);
					layout_more.setOrientation(LinearLayout.VERTICAL);
					ImageView more_icon = new ImageView(getActivity());
					more_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					if (getActivity() != null) {
						more_icon.setImageBitmap(BitmapUtil.readBitMap(
								getActivity(), R.drawable.more_icon));
					}
					layout_more.addView(more_icon, params2);
					TextView lab = new TextView(getActivity());
					lab.setTextColor(res.getColor(R.color.gray_little_d));
					// setTextSize with a bare float is in sp, so the label is 4 sp per unit of
					// density: 12 sp at density 3 and 8 sp at density 2.
					lab.setTextSize(4 * scale);
					lab.setGravity(Gravity.CENTER);
					lab.setText(res.getString(R.string.more));
					layout_more.addView(lab, params3);
					View.OnClickListener listener_more = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									DiscoveryRecommendationUsersActivity.class);
							startActivity(intent);
						}
					};
					layout_more.setOnClickListener(listener_more);
					recommendation_user_layout.addView(layout_more,
							paramsLayout);
					break;
				}
			}
		}
		try {
			// The left featured cell shows topList entry 0; the listeners below capture this
			// Articles object, so a like tap changes its isPraise value in place.
			final Articles map_left = topList.get(0);
			// 海报
			if (map_left != null) {
				// 图片
				if (!TextUtils.isEmpty(map_left.getImgPath())) {
					try {
						glideRequest.load(map_left.getImgPath()).crossFade()
								.dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.error(R.drawable.site)
								.into(mViewHolderTop.content_image_left);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 昵称
				if (!TextUtils.isEmpty(map_left.getNickName())) {
					mViewHolderTop.nickname_left
							.setText(map_left.getNickName());
				}
				//头像
				if (!TextUtils.isEmpty(map_left.getUserImg())) {
						try {
							glideRequest.load(map_left.getUserImg())
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.user_default)
									.into(mViewHolderTop.head_icon_left);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				// 评论文本
				if (!TextUtils.isEmpty(map_left.getTxt())) {
					mViewHolderTop.content_left.setText(map_left.getTxt());
				} else {
					mViewHolderTop.content_left.setText("");
				}
				// 点赞数
				try {
					mViewHolderTop.likes_num_left.setText(String
							.valueOf(map_left.getUps()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 是否点赞
				try {
					// Tags on the icon and the count record whether the article is liked.
					if (map_left.isPraise()) {
						mViewHolderTop.like_icon_left.setTag(true);
						mViewHolderTop.likes_num_left.setTag(true);
						mViewHolderTop.like_icon_left
								.setImageResource(R.drawable.like_pressed_icon);
					} else {
						mViewHolderTop.like_icon_left.setTag(false);
						mViewHolderTop.likes_num_left.setTag(false);
						mViewHolderTop.like_icon_left
								.setImageResource(R.drawable.like_icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 评论数
				try {
					mViewHolderTop.replys_num_left.setText(String
							.valueOf(map_left.getCommentCounts()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 点赞
				try {
					final ImageView like_icon = mViewHolderTop.like_icon_left;
					final ImageView like_icon_image_left = mViewHolderTop.like_icon_image_left;
					final TextView likes_num_left = mViewHolderTop.likes_num_left;
					// Optimistic like toggle: reads the shown count (0 when the text is not
					// numeric), sends praiseDiscover, then swaps the icon, plays the overlay
					// animation, moves the count by one and flips isPraise. With "12" shown, a
					// like makes it 13 and an unlike 11. Tourists only get a toast.
					View.OnClickListener likeListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity()!= null&&PreferenceUtil.getBoolean(getActivity(),"isTourist", false)) {
								HLog.showToast(getActivity(),
										R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
							}else{
								int nums = 0;
								if (StringUtil.isNumeric(likes_num_left
										.getText().toString())) {
									nums = Integer.parseInt(likes_num_left
											.getText().toString());
								}
								praiseDiscover(map_left.getInfoid());
								if (map_left.isPraise()) {
									if (getActivity() != null) {
										like_icon.setImageBitmap(BitmapUtil
												.readBitMap(getActivity(),
														R.drawable.like_icon));
									}
									praiseViewAnim(like_icon_image_left, false);
									like_icon.setTag(false);
									nums--;
								} else {
									if (getActivity() != null) {
										like_icon.setImageBitmap(BitmapUtil
												.readBitMap(
														getActivity(),
														R.drawable.like_pressed_icon));
									}
									praiseViewAnim(like_icon_image_left, true);
									like_icon.setTag(true);
									nums++;
								}
								map_left.setPraise(map_left.isPraise() ? false
										: true);
								likes_num_left.setText(String.valueOf(nums));
							}
						}
					};
					mViewHolderTop.like_icon_left_click_view
							.setOnClickListener(likeListener);
					// Opens the article screen with "comment" set to true and the article id as
					// the "id" extra.
					View.OnClickListener commentListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								Intent intent = new Intent(getActivity(),
										DiscoveryDynamicInfoActivity.class);
								intent.putExtra("id", map_left.getInfoid());
								intent.putExtra("comment", true);
								startActivity(intent);
							}
						}
					};
					mViewHolderTop.replys_num_left_click_view.setOnClickListener(commentListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Opens the article screen with the id as a string and the article's image, author,
			// text, date and signature as extras; the nested try blocks keep a failure here inside
			// this handler.
			mViewHolderTop.item_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (getActivity() == null) {
							return;
						}
						try {
							String idS = String.valueOf(map_left.getInfoid());
							Intent intent = new Intent(getActivity(),
									DiscoveryDynamicInfoActivity.class);
							intent.putExtra("id", idS);
							try {
								intent.putExtra("imgPath",
										map_left.getImgPath());
								intent.putExtra("userImg",
										map_left.getUserImg());
								intent.putExtra("txt", map_left.getTxt());
								intent.putExtra("nickName",
										map_left.getNickName());
								intent.putExtra("createDate",
										map_left.getCreateDate());
								intent.putExtra("userSignature",
										map_left.getUserSignature());
							} catch (Exception e) {
								e.printStackTrace();
							}
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The right featured cell is filled only when topList holds a second article.
		if (topList.size() >= 2) {
			try {
				final Articles map_right = topList.get(1);
				// 海报
				if (map_right != null) {
					// 图片
					if (!TextUtils.isEmpty(map_right.getImgPath())) {
						try {
							glideRequest.load(map_right.getImgPath())
									.crossFade()
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.site)
									.into(mViewHolderTop.content_image_right);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 昵称
					if (!TextUtils.isEmpty(map_right.getNickName())) {
						mViewHolderTop.nickname_right.setText(map_right
								.getNickName());
					}
					//头像
					if (!TextUtils.isEmpty(map_right.getUserImg())) {
						try {
							glideRequest.load(map_right.getUserImg())
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.user_default)
									.into(mViewHolderTop.head_icon_right);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 评论文本
					if (!TextUtils.isEmpty(map_right.getTxt())) {
						mViewHolderTop.content_right
								.setText(map_right.getTxt());
					} else {
						mViewHolderTop.content_right.setText("");
					}
					// 点赞数
					try {
						mViewHolderTop.likes_num_right.setText(String
								.valueOf(map_right.getUps()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 是否点赞
					try {
						if (map_right.isPraise()) {
							mViewHolderTop.like_icon_right.setTag(true);
							mViewHolderTop.likes_num_right.setTag(true);
							mViewHolderTop.like_icon_right
									.setImageResource(R.drawable.like_pressed_icon);
						} else {
							mViewHolderTop.like_icon_right.setTag(false);
							mViewHolderTop.likes_num_right.setTag(false);
							mViewHolderTop.like_icon_right
									.setImageResource(R.drawable.like_icon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 评论数
					try {
						mViewHolderTop.replys_num_right.setText(String
								.valueOf(map_right.getCommentCounts()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 点赞
					try {
						final ImageView like_icon = mViewHolderTop.like_icon_right;
						final ImageView like_icon_image_right = mViewHolderTop.like_icon_image_right;
						final TextView likes_num_right = mViewHolderTop.likes_num_right;
						View.OnClickListener likeListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity()!= null&&PreferenceUtil.getBoolean(getActivity(),"isTourist", false)) {
									HLog.showToast(getActivity(),
											R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								}else{
									int nums = 0;
									if (StringUtil.isNumeric(likes_num_right
											.getText().toString())) {
										nums = Integer.parseInt(likes_num_right
												.getText().toString());
									}
									praiseDiscover(map_right.getInfoid());
									if (map_right.isPraise()) {
										if (getActivity() != null) {
											like_icon.setImageBitmap(BitmapUtil
													.readBitMap(getActivity(),
															R.drawable.like_icon));
										}
										praiseViewAnim(like_icon_image_right, false);
										like_icon.setTag(false);
										nums--;
									} else {
										if (getActivity() != null) {
											like_icon.setImageBitmap(BitmapUtil
													.readBitMap(
															getActivity(),
															R.drawable.like_pressed_icon));
										}
										praiseViewAnim(like_icon_image_right, true);
										like_icon.setTag(true);
										nums++;
									}
									map_right.setPraise(map_right.isPraise() ? false
											: true);
									likes_num_right.setText(String.valueOf(nums));
								}
							}
						};
						mViewHolderTop.like_icon_right_click_view
								.setOnClickListener(likeListener);
						View.OnClickListener commentListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity()!= null&&PreferenceUtil.getBoolean(getActivity(),"isTourist", false)) {
									HLog.showToast(getActivity(),
											R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								}else{
									if (getActivity() != null) {
										Intent intent = new Intent(getActivity(),
												DiscoveryDynamicInfoActivity.class);
										intent.putExtra("id", map_right.getInfoid());
										intent.putExtra("comment", true);
										startActivity(intent);
									}
								}
							}
						};
						mViewHolderTop.replys_num_right_click_view.setOnClickListener(commentListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				mViewHolderTop.item_right
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if (getActivity() == null) {
										return;
									}
									try {
										String idS = String.valueOf(map_right
												.getInfoid());
										Intent intent = new Intent(
												getActivity(),
												DiscoveryDynamicInfoActivity.class);
										intent.putExtra("id", idS);
										try {
											intent.putExtra("imgPath",
													map_right.getImgPath());
											intent.putExtra("userImg",
													map_right.getUserImg());
											intent.putExtra("txt",
													map_right.getTxt());
											intent.putExtra("nickName",
													map_right.getNickName());
											intent.putExtra("createDate",
													map_right.getCreateDate());
											intent.putExtra(
													"userSignature",
													map_right.getUserSignature());
										} catch (Exception e) {
											e.printStackTrace();
										}
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// isLoaded is set only in this branch, so with a single featured article the flag
			// stays false and the next call builds the header again.
			isLoaded = true;
		}
	}

	/*
	 * 解析数据
	 */
	@SuppressLint("NewApi")
	private void analysisData(JSONObject result) {
		// Turns a response result into screen data. On page 1 it replaces the saved and in-memory
		// carousels and recommended users when the response lists any, clears the saved articles,
		// routes the first two into topList as featured and starts a fresh list; later pages start
		// from the adapter's current list and merge into it by id. It ends by building the header
		// and handing the list to the adapter.
		if (result == null) {
			return;
		}
		// Carousels and recommended users are read only for page 1 and ignored on later pages.
		if (1 == page) {
			// 轮播图
			JSONArray carousels = result.optJSONArray("carousels");
			int carouselsLen = carousels.length();
			if (carouselsLen > 0) {
				try {
					// The table is cleared before the new items are saved, so the database holds
					// only the latest carousel set; an empty carousels array leaves both the table
					// and top_viewpagerList as they were.
					Carousels.deleteAll(Carousels.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ArrayList<Carousels> top_viewpagerListNew = new ArrayList<Carousels>();
				for (int i = 0; i < carouselsLen; i++) {
					JSONObject jsonObject = (JSONObject) carousels.opt(i);
					String titleImg = jsonObject.optString("titleImg");
					Carousels mCarousels = new Carousels();
					mCarousels.setTitle(jsonObject.optString("title"));
					mCarousels.setTitleImg(titleImg);
					mCarousels.setType(1);
					mCarousels.setUrl(jsonObject.optString("url"));
					try {
						mCarousels.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
					top_viewpagerListNew.add(mCarousels);
				}
				top_viewpagerList = top_viewpagerListNew;
			}
			// 推荐用户
			JSONArray recommendUsers = result.optJSONArray("recommendUsers");
			int recommendUsersLen = recommendUsers != null ? recommendUsers.length() : 0;
			if (recommendUsers != null && recommendUsersLen > 0) {
				ArrayList<RecommendUsers> recommendUsersListNew = new ArrayList<RecommendUsers>();
				try {
					RecommendUsers.deleteAll(RecommendUsers.class);
					// The raw JSON array is also stored in ACache under "recommendUsers", next to
					// the saved rows.
					ACache.get(getActivity()).put("recommendUsers", recommendUsers);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (int i = 0; i < recommendUsersLen; i++) {
					JSONObject jsonObject = (JSONObject) recommendUsers.opt(i);
					String msgTokenTo = jsonObject.optString("msgToken");
					String nickName = jsonObject.optString("nickName");
					String userImg = jsonObject.optString("userImg");
					String id = jsonObject.optString("id");
					RecommendUsers mRecommendUsers = new RecommendUsers();
					try {
						mRecommendUsers.setUserid(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mRecommendUsers.setUserImg(userImg);
					mRecommendUsers.setMsgToken(msgTokenTo);
					mRecommendUsers.setNickName(nickName);
					try {
						mRecommendUsers.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
					recommendUsersListNew.add(mRecommendUsers);
				}
				recommendUsersList = recommendUsersListNew;
			}
		}
		// 文章列表
		JSONArray articles = result.optJSONArray("articles");
		int articlesLength = articles.length();
		if (listAdapter != null) {
			// On page 1 a fresh list replaces the shown rows; for later pages getList returns the
			// adapter's own list object, so the merge below changes it in place before setList
			// hands the same object back.
			ArrayList<Articles> list = new ArrayList<Articles>();
			if (page != 1) {
				list = listAdapter.getList();
			}
			// Saved articles are deleted only when page 1 brings articles, so an empty first page
			// keeps the cache even though the screen list becomes empty.
			if (articlesLength > 0 && 1 == page) {
				try {
					Articles.deleteAll(Articles.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < articlesLength; i++) {
				JSONObject jsonObject = (JSONObject) articles.opt(i);
				JSONObject appUserInfoResult = jsonObject
						.optJSONObject("appUserInfoResult");
				String nickName = appUserInfoResult.optString("nickName");
				String userImg = appUserInfoResult.optString("userImg");
				String id = jsonObject.optString("id");
				Articles map = new Articles();
				try {
					map.setInfoid(id);
					map.setType(1);
					// The setters run in order inside one try: a non-numeric commentCounts, such
					// as an empty string, throws here and leaves text, date, like state, ups and
					// author unset, yet the article is still added with its id and type.
					map.setCommentCounts(Integer.parseInt(jsonObject
							.optString("commentCounts")));
					map.setTxt(jsonObject.optString("txt"));
					map.setCreateDate(jsonObject.optString("createDate"));
					map.setPraise(jsonObject.optBoolean("isPraise"));
					map.setUps(Integer.parseInt(jsonObject.optString("ups")));
					map.setNickName(nickName);
					map.setUserImg(userImg);
					map.setUserSignature(appUserInfoResult
							.optString("userSignature"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONArray contentPictures = jsonObject
						.optJSONArray("contentPictures");
				// Only the first picture's path is kept; an article with no pictures has no image
				// path, and the cells show the placeholder for it.
				if (contentPictures != null) {
					if (contentPictures.length() > 0) {
						JSONObject jObject = (JSONObject) contentPictures
								.opt(0);
						map.setImgPath(jObject.optString("imgPath"));
					}
				}
				// 推荐
				if (1 == page && (0 == i || 1 == i)) {
					// Page 1 indexes 0 and 1 become featured with type 0 and go to topList instead
					// of the list: a first page of ten articles gives two featured cells and eight
					// list entries, which is four rows.
					map.setType(0);
					try {
						map.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// add(i, ...) inserts rather than replaces, and topList is not cleared here.
					// Each page-1 response therefore pushes its two articles to the front, and
					// initTopData reads only indexes 0 and 1, which hold the newest pair.
					topList.add(i, map);
				} else {
					try {
						map.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Merge by id: a later-page article whose id already appears replaces the
					// entry at that position, and a new id is appended; an article with id "57" on
					// page 2 that is already listed keeps its row but takes the new data.
					try {
						boolean hasMap = false;
						int size = list.size();
						for (int j = 0; j < size; j++) {
							Articles mapIndex = list.get(j);
							String existingId = String.valueOf(mapIndex
									.getInfoid());
							if (!TextUtils.isEmpty(existingId)
									&& !TextUtils.isEmpty(id)) {
								if (id.equals(existingId)) {
									list.set(j, map);
									hasMap = true;
									break;
								}
							}
						}
						if (!hasMap) {
							list.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The header is built before the adapter gets the new list, and both are skipped when
			// the fragment is detached.
			if (getActivity() != null) {
				if (mViewHolderTop != null) {
					try {
						initTopData(mViewHolderTop);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					listAdapter.setList(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	// 从数据库解析初始数据
	public boolean analysisFromDB() {
		// Shows the cached type-1 articles and, when the header exists, reloads the carousels,
		// recommended users and type-0 featured articles from the database, clears isLoaded and
		// rebuilds the header. Returns true only when at least one type-1 article was found;
		// initView uses that to choose between a quiet fetch and onRefresh.
		boolean result = false;
		try {
			ArrayList<Articles> dbList = (ArrayList<Articles>) Articles.find(
					Articles.class, "type=?", "1");
			if (dbList != null && dbList.size() > 0) {
				listAdapter.setList(dbList);
				result = true;
				if (mViewHolderTop != null) {
					// 首页可滚动banner
					try {
						top_viewpagerList = (ArrayList<Carousels>) Carousels
								.listAll(Carousels.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 推荐用户列表
					try {
						recommendUsersList = (ArrayList<RecommendUsers>) RecommendUsers
								.listAll(RecommendUsers.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 顶部推荐文章
					try {
						topList = (ArrayList<Articles>) Articles
								.findWithQuery(Articles.class,
										"select * from Articles where type=?",
										"0");
						isLoaded = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						initTopData(mViewHolderTop);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Views of one list row, which holds two article cells; stored as the row's tag so a recycled
	 * row skips the view lookups.
	 */
	private class ViewHolderSelected {
		public RelativeLayout item_left;
		public ImageView content_image_left;
		public TextView content_left;
		public TextView likes_num_left;
		public TextView replys_num_left;
		public ImageView like_icon_image_left;
		public ImageView like_icon_left;
		public RoundImageView head_icon_left;
		public TextView nickname_left;
		public ImageView replys_image_left;
		public RelativeLayout item_right;
		public ImageView content_image_right;
		public TextView content_right;
		public TextView likes_num_right;
		public TextView replys_num_right;
		public ImageView like_icon_image_right;
		public ImageView like_icon_right;
		public RoundImageView head_icon_right;
		public TextView nickname_right;
		public ImageView replys_image_right;
		//左侧点赞和评论点击区域
		public View like_icon_left_click_view;
		public View replys_num_left_click_view;
		//右侧点赞和评论点击区域
		public View like_icon_right_click_view;
		public View replys_num_right_click_view;
	}

	/**
	 * Views of the list header, filled once by findTopView; besides the two featured cells it
	 * holds the carousel pager, its dots and the recommended-user row.
	 */
	class ViewHolderTop {
		public ViewPager top_viewpager;
		public RadioGroup circle_radiogroup;
		public LinearLayout recommendation_user_layout;
		public RelativeLayout item_left;
		public ImageView content_image_left;
		public TextView content_left;
		public LinearLayout click_reply_left;
		public TextView likes_num_left;
		public TextView replys_num_left;
		public ImageView like_icon_image_left;
		public ImageView like_icon_left;
		public RoundImageView head_icon_left;
		public TextView nickname_left;
		public ImageView replys_image_left;
		public RelativeLayout item_right;
		public ImageView content_image_right;
		public TextView content_right;
		public TextView likes_num_right;
		public TextView replys_num_right;
		public ImageView like_icon_image_right;
		public ImageView like_icon_right;
		public RoundImageView head_icon_right;
		public TextView nickname_right;
		public ImageView replys_image_right;
		//左侧点赞和评论点击区域
		public View like_icon_left_click_view;
		public View replys_num_left_click_view;
		//右侧点赞和评论点击区域
		public View like_icon_right_click_view;
		public View replys_num_right_click_view;
	}

	/**
	 * Pager adapter over a fixed array of page views, one per carousel item; each page's key
	 * object is the View itself, so isViewFromObject compares identities.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private View[] views;

		public ViewPagerAdapter(View[] views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		/**
		 * A View that already has a parent cannot be added again, so the page is removed from the
		 * container first; removing a view the container does not hold has no effect.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (container.getChildCount() > 0) {
				container.removeView(views[position]);
			}
			container.addView(views[position], 0);
			return views[position];
		}

	}

	// 通过Handler循环更改ViewPager页面
	@SuppressLint("HandlerLeak")
	private Handler loopHandler = new Handler() {
		// Advances one page every 3.5 s and jumps back to page 0 without animation after the last
		// page. Each tick schedules the next, so the loop runs until its messages are
		// removed.
		public void handleMessage(Message msg) {
			// With three pages, a tick on page 0 moves to 1, on 1 moves to 2, and on 2 returns to
			// 0.
			int count = top_viewpager.getAdapter().getCount();
			int current = top_viewpager.getCurrentItem();
			if (count > current + 1) {
				top_viewpager.setCurrentItem(current + 1);
			} else {
				top_viewpager.setCurrentItem(0, false);
			}
			loopHandler.sendEmptyMessageDelayed(0, 3500);
		}
	};
	/**
	 * 当页面改变时，将顶端的RadioButton设置为选中状态
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// The dot index matches the page index because initTopData adds one dot per page, in
		// order, before setting this listener.
		@Override
		public void onPageSelected(int position) {
			if (circle_radiogroup != null) {
				((RadioButton) circle_radiogroup.getChildAt(position))
						.setChecked(true);
			}
		}

		public void onPageScrollStateChanged(int arg0) {
		};

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		};
	};

	@Override
	public void onDestroyView() {
		// Pending loop messages are removed here because each tick posts the next, and the handler
		// would otherwise keep moving a pager whose view is gone.
		loopHandler.removeMessages(0);
		super.onDestroyView();
	}

	@Override
	public void onLoad() {
		// The page is raised before the fetch, so page 2 becomes 3 and page 3 is requested;
		// discoverList steps it back if the request cannot be made or fails.
		page++;
		discoverList(false);
	}

	@Override
	public void onRefresh() {
		try {
			// System.gc only requests a collection; the runtime may ignore it.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing isLoaded lets the next analysisData rebuild the header with fresh data; flag
		// true shows the spinner for this page-1 request.
		page = 1;
		isLoaded = false;
		discoverList(true);
	}

	/*
	 * 供外部调用刷新
	 */
	public void onRefreshFromOut() {
		// Same reset as onRefresh for callers outside the fragment, without forcing the spinner
		// on.
		try {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		page = 1;
		isLoaded = false;
		discoverList(false);
	}

	public ListView getListview() {
		return listview;
	}

	/**
	 * Replaces only this field; the adapter, header and RefreshLayout stay attached to the list
	 * found in initView.
	 */
	public void setListview(ListView listview) {
		this.listview = listview;
	}

	/**
	 * Holds the flat article list and shows it two per row, entries 2n and 2n+1 in row n. setList
	 * stores the caller's list itself, and analysisData relies on that by changing the object from
	 * getList in place for later pages.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<Articles> list = new ArrayList<Articles>();

		/**
		 * Notifies only when something was removed.
		 */
		public void clearData() {
			if (list != null && list.size() > 0) {
				list.clear();
				notifyDataSetChanged();
			}
		}

		public void setList(ArrayList<Articles> dataList) {
			list = dataList;
			notifyDataSetChanged();
		}

		public ArrayList<Articles> getList() {
			return list;
		}

		@Override
		public int getCount() {
			if (list != null && list.size() > 0) {
				int size = list.size();
				// Each row shows two articles, so the count is size / 2 rounded up. Six articles give
				// 3 rows, and seven give 4, the last odd article in a row of its own.
				return Math.round(size / 2f);
			}
			return 0;
		}

		@Override
		public Articles getItem(int position) {
			Articles mArticles = null;
			if (list != null && list.size() > position) {
				mArticles = list.get(position);
			}
			return mArticles;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds one row with the left article at index position * 2 and the right at position * 2
		 * + 1. A new row is inflated with placeholder images and its holder saved as the tag; a
		 * recycled row takes the holder from the tag, and its fields are overwritten with the
		 * current articles.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderSelected mViewHolderSelected = null;
			if (convertView == null) {
				// When detached and there is no row to recycle, the null convertView is returned
				// without inflating.
				if (getActivity() == null) {
					return convertView;
				}
				mViewHolderSelected = new ViewHolderSelected();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_grid_double, parent, false);
				// 左侧文章
				mViewHolderSelected.item_left = (RelativeLayout) convertView
						.findViewById(R.id.item_left);
				mViewHolderSelected.item_right = (RelativeLayout) convertView
						.findViewById(R.id.item_right);
				mViewHolderSelected.content_image_left = (ImageView) convertView
						.findViewById(R.id.content_image_left);
				mViewHolderSelected.content_left = (TextView) convertView
						.findViewById(R.id.content_left);
				mViewHolderSelected.likes_num_left = (TextView) convertView
						.findViewById(R.id.likes_num_left);
				mViewHolderSelected.replys_num_left = (TextView) convertView
						.findViewById(R.id.replys_num_left);
				mViewHolderSelected.like_icon_image_left = (ImageView) convertView
						.findViewById(R.id.like_icon_image_left);
				mViewHolderSelected.like_icon_left = (ImageView) convertView
						.findViewById(R.id.like_icon_left);
				mViewHolderSelected.head_icon_left = (RoundImageView) convertView
						.findViewById(R.id.head_icon_left);
				mViewHolderSelected.nickname_left = (TextView) convertView
						.findViewById(R.id.nickname_left);
				mViewHolderSelected.replys_image_left = (ImageView) convertView
						.findViewById(R.id.replys_image_left);
				// 右侧文章
				mViewHolderSelected.content_image_right = (ImageView) convertView
						.findViewById(R.id.content_image_right);
				mViewHolderSelected.content_right = (TextView) convertView
						.findViewById(R.id.content_right);
				mViewHolderSelected.likes_num_right = (TextView) convertView
						.findViewById(R.id.likes_num_right);
				mViewHolderSelected.replys_num_right = (TextView) convertView
						.findViewById(R.id.replys_num_right);
				mViewHolderSelected.like_icon_image_right = (ImageView) convertView
						.findViewById(R.id.like_icon_image_right);
				mViewHolderSelected.like_icon_right = (ImageView) convertView
						.findViewById(R.id.like_icon_right);
				mViewHolderSelected.head_icon_right = (RoundImageView) convertView
						.findViewById(R.id.head_icon_right);
				mViewHolderSelected.nickname_right = (TextView) convertView
						.findViewById(R.id.nickname_right);
				mViewHolderSelected.replys_image_right = (ImageView) convertView
						.findViewById(R.id.replys_image_right);
				// 左侧点赞和评论点击区域
				mViewHolderSelected.like_icon_left_click_view = convertView
						.findViewById(R.id.like_icon_left_click_view);
				mViewHolderSelected.replys_num_left_click_view = convertView
						.findViewById(R.id.replys_num_left_click_view);
				// 右侧点赞和评论点击区域
				mViewHolderSelected.like_icon_right_click_view = convertView
						.findViewById(R.id.like_icon_right_click_view);
				mViewHolderSelected.replys_num_right_click_view = convertView
						.findViewById(R.id.replys_num_right_click_view);
				try {
					mViewHolderSelected.content_image_left
							.setImageBitmap(BitmapUtil.readBitMap(
									getActivity(), R.drawable.site));
					mViewHolderSelected.like_icon_image_left
							.setImageBitmap(BitmapUtil.readBitMap(getActivity(),
									R.drawable.likes_clicked_icon));
					mViewHolderSelected.replys_image_left
							.setImageBitmap(BitmapUtil.readBitMap(getActivity(),
									R.drawable.comments_icon));
					mViewHolderSelected.content_image_right
							.setImageBitmap(BitmapUtil.readBitMap(
									getActivity(), R.drawable.site));
					mViewHolderSelected.like_icon_image_right
							.setImageBitmap(BitmapUtil.readBitMap(getActivity(),
									R.drawable.likes_clicked_icon));
					mViewHolderSelected.replys_image_right
							.setImageBitmap(BitmapUtil.readBitMap(getActivity(),
									R.drawable.comments_icon));
				} catch (Exception e) {
					e.printStackTrace();
				}
				convertView.setTag(mViewHolderSelected);
			} else {
				try {
					mViewHolderSelected = (ViewHolderSelected) convertView
							.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				final Articles map_left = list.get(position * 2);
				// 海报
				if (map_left != null) {
					// 图片
					if (!TextUtils.isEmpty(map_left.getImgPath())) {
						try {
							glideRequest.load(map_left.getImgPath()).crossFade()
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.site)
									.into(mViewHolderSelected.content_image_left);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Glide.clear cancels any load still pending for this recycled view,
							// so an earlier article's image cannot replace the placeholder.
							Glide.clear(mViewHolderSelected.content_image_left);
							mViewHolderSelected.content_image_left.setImageBitmap(BitmapUtil
									.readBitMap(getActivity(), R.drawable.site));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 昵称
					if (!TextUtils.isEmpty(map_left.getNickName())) {
						mViewHolderSelected.nickname_left.setText(map_left
								.getNickName());
					}
					//头像
					if (!TextUtils.isEmpty(map_left.getUserImg())) {
						try {
							glideRequest.load(map_left.getUserImg())
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.user_default)
									.into(mViewHolderSelected.head_icon_left);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 评论文本
					if (!TextUtils.isEmpty(map_left.getTxt())) {
						mViewHolderSelected.content_left.setText(map_left.getTxt());
					} else {
						mViewHolderSelected.content_left.setText("");
					}
					// 点赞数
					try {
						mViewHolderSelected.likes_num_left.setText(String
								.valueOf(map_left.getUps()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 是否点赞
					try {
						if (map_left.isPraise()) {
							mViewHolderSelected.like_icon_left.setTag(true);
							mViewHolderSelected.likes_num_left.setTag(true);
							mViewHolderSelected.like_icon_left
									.setImageResource(R.drawable.like_pressed_icon);
						} else {
							mViewHolderSelected.like_icon_left.setTag(false);
							mViewHolderSelected.likes_num_left.setTag(false);
							mViewHolderSelected.like_icon_left
									.setImageResource(R.drawable.like_icon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 评论数
					try {
						mViewHolderSelected.replys_num_left.setText(String
								.valueOf(map_left.getCommentCounts()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 点赞
					try {
						final ImageView like_icon = mViewHolderSelected.like_icon_left;
						final ImageView like_icon_image_left = mViewHolderSelected.like_icon_image_left;
						final TextView likes_num_left = mViewHolderSelected.likes_num_left;
						View.OnClickListener likeListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity()!= null&&PreferenceUtil.getBoolean(getActivity(),"isTourist", false)) {
									HLog.showToast(getActivity(),
											R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								}else{
									int nums = 0;
									if (StringUtil.isNumeric(likes_num_left
											.getText().toString())) {
										nums = Integer.parseInt(likes_num_left
												.getText().toString());
									}
									praiseDiscover(map_left.getInfoid());
									if (map_left.isPraise()) {
										if (getActivity() != null) {
											like_icon.setImageBitmap(BitmapUtil
													.readBitMap(getActivity(),
															R.drawable.like_icon));
										}
										praiseViewAnim(like_icon_image_left, false);
										like_icon.setTag(false);
										nums--;
									} else {
										if (getActivity() != null) {
											like_icon.setImageBitmap(BitmapUtil
													.readBitMap(
															getActivity(),
															R.drawable.like_pressed_icon));
										}
										praiseViewAnim(like_icon_image_left, true);
										like_icon.setTag(true);
										nums++;
									}
									map_left.setPraise(map_left.isPraise() ? false
											: true);
									likes_num_left.setText(String.valueOf(nums));
								}
							}
						};
						mViewHolderSelected.like_icon_left_click_view
								.setOnClickListener(likeListener);
						View.OnClickListener commentListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity()!= null&&PreferenceUtil.getBoolean(getActivity(),"isTourist", false)) {
									HLog.showToast(getActivity(),
											R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								}else{
									if (getActivity() != null) {
										Intent intent = new Intent(getActivity(),
												DiscoveryDynamicInfoActivity.class);
										intent.putExtra("id", map_left.getInfoid());
										intent.putExtra("comment", true);
										startActivity(intent);
									}
								}
							}
						};
						mViewHolderSelected.replys_num_left_click_view.setOnClickListener(commentListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mViewHolderSelected.item_left
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if (getActivity() == null) {
										return;
									}
									try {
										String idS = String.valueOf(map_left.getInfoid());
										Intent intent = new Intent(getActivity(),
												DiscoveryDynamicInfoActivity.class);
										intent.putExtra("id", idS);
										try {
											intent.putExtra("imgPath",
													map_left.getImgPath());
											intent.putExtra("userImg",
													map_left.getUserImg());
											intent.putExtra("txt",
													map_left.getTxt());
											intent.putExtra("nickName",
													map_left.getNickName());
											intent.putExtra("createDate",
													map_left.getCreateDate());
											intent.putExtra("userSignature",
													map_left.getUserSignature());
										} catch (Exception e) {
											e.printStackTrace();
										}
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For the last row of an odd count the right card is hidden but keeps its space: with
			// seven articles, row 3 checks 7 < 7 and hides it.
			mViewHolderSelected.item_right.setVisibility(position * 2 + 1 < list.size() ? View.VISIBLE : View.INVISIBLE);
			// For that hidden card list.get throws IndexOutOfBoundsException, which the catch at
			// the end absorbs, so the card's views keep what the recycled row last showed.
			try {
				// The right cell is index position * 2 + 1. getCount rounds up, so the last row of
				// an odd count has no right article, and its card is hidden above.
				final Articles map_right = list.get(position * 2 + 1);
				// 海报
				if (map_right != null) {
					// 图片
					if (!TextUtils.isEmpty(map_right.getImgPath())) {
						try {
							glideRequest.load(map_right.getImgPath())
									.crossFade()
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.site)
									.into(mViewHolderSelected.content_image_right);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Glide.clear(mViewHolderSelected.content_image_right);
							mViewHolderSelected.content_image_right.setImageBitmap(BitmapUtil
									.readBitMap(getActivity(), R.drawable.site));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 昵称
					if (!TextUtils.isEmpty(map_right.getNickName())) {
						mViewHolderSelected.nickname_right.setText(map_right
								.getNickName());
					}
					//头像
					if (!TextUtils.isEmpty(map_right.getUserImg())) {
						try {
							glideRequest.load(map_right.getUserImg())
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.user_default)
									.into(mViewHolderSelected.head_icon_right);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 评论文本
					if (!TextUtils.isEmpty(map_right.getTxt())) {
						mViewHolderSelected.content_right
								.setText(map_right.getTxt());
					} else {
						mViewHolderSelected.content_right.setText("");
					}
					// 点赞数
					try {
						mViewHolderSelected.likes_num_right.setText(String
								.valueOf(map_right.getUps()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 是否点赞
					try {
						if (map_right.isPraise()) {
							mViewHolderSelected.like_icon_right.setTag(true);
							mViewHolderSelected.likes_num_right.setTag(true);
							mViewHolderSelected.like_icon_right
									.setImageResource(R.drawable.like_pressed_icon);
						} else {
							mViewHolderSelected.like_icon_right.setTag(false);
							mViewHolderSelected.likes_num_right.setTag(false);
							mViewHolderSelected.like_icon_right
									.setImageResource(R.drawable.like_icon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 评论数
					try {
						mViewHolderSelected.replys_num_right.setText(String
								.valueOf(map_right.getCommentCounts()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 点赞
					try {
						final ImageView like_icon = mViewHolderSelected.like_icon_right;
						final ImageView like_icon_image_right = mViewHolderSelected.like_icon_image_right;
						final TextView likes_num_right = mViewHolderSelected.likes_num_right;
						// Same optimistic toggle as the left cell, applied to the right article
						// and its views.
						View.OnClickListener likeListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity()!= null&&PreferenceUtil.getBoolean(getActivity(),"isTourist", false)) {
									HLog.showToast(getActivity(),
											R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								}else{
									int nums = 0;
									if (StringUtil.isNumeric(likes_num_right
											.getText().toString())) {
										nums = Integer.parseInt(likes_num_right
												.getText().toString());
									}
									praiseDiscover(map_right.getInfoid());
									if (map_right.isPraise()) {
										if (getActivity() != null) {
											like_icon.setImageBitmap(BitmapUtil
													.readBitMap(getActivity(),
															R.drawable.like_icon));
										}
										praiseViewAnim(like_icon_image_right, false);
										like_icon.setTag(false);
										nums--;
									} else {
										if (getActivity() != null) {
											like_icon.setImageBitmap(BitmapUtil
													.readBitMap(
															getActivity(),
															R.drawable.like_pressed_icon));
										}
										praiseViewAnim(like_icon_image_right, true);
										like_icon.setTag(true);
										nums++;
									}
									map_right.setPraise(map_right.isPraise() ? false
											: true);
									likes_num_right.setText(String.valueOf(nums));
								}
							}
						};
						mViewHolderSelected.like_icon_right_click_view
								.setOnClickListener(likeListener);
						View.OnClickListener commentListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity()!= null&&PreferenceUtil.getBoolean(getActivity(),"isTourist", false)) {
									HLog.showToast(getActivity(),
											R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								}else{
									if (getActivity() != null) {
										Intent intent = new Intent(getActivity(),
												DiscoveryDynamicInfoActivity.class);
										intent.putExtra("id", map_right.getInfoid());
										intent.putExtra("comment", true);
										startActivity(intent);
									}
								}
							}
						};
						mViewHolderSelected.replys_num_right_click_view.setOnClickListener(commentListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The right card's click listener is set only when the article is not null.
					mViewHolderSelected.item_right
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if (getActivity() == null) {
											return;
										}
										try {
											String idS = String.valueOf(map_right
													.getInfoid());
											Intent intent = new Intent(getActivity(),
													DiscoveryDynamicInfoActivity.class);
											intent.putExtra("id", idS);
											try {
												intent.putExtra("imgPath",
														map_right.getImgPath());
												intent.putExtra("userImg",
														map_right.getUserImg());
												intent.putExtra("txt", map_right.getTxt());
												intent.putExtra("nickName",
														map_right.getNickName());
												intent.putExtra("createDate",
														map_right.getCreateDate());
												intent.putExtra("userSignature",
														map_right.getUserSignature());
											} catch (Exception e) {
												e.printStackTrace();
											}
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
