/*
 * Shows the user's collected discovery posts as a paged list. Rows come first from a local cache
 * and then from the server. On first display, cached rows stored with type 3 are loaded through
 * analysisFromDB. If any exist they are shown and a silent page-1 fetch follows one second later;
 * otherwise onRefresh fetches page 1 with the spinner. listDiscover sends a GET request, and its
 * response is merged by analysisData into the adapter list. Only page-1 results replace the type-3
 * cache. The shared page field is reset by the refresh methods, advanced by onLoad and stepped
 * back on a failed later page. Row buttons call the praise and collection methods, which POST to
 * the same address and send broadcasts on success.
 */
package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.DiscoveryDynamicInfoActivity;
import com.zalvavex.scale.activity.DiscoveryPersonalActivity;
import com.zalvavex.scale.activity.ShowImageActivity;
import com.zalvavex.scale.bean.Articles;
import com.zalvavex.scale.bean.Articlesconcern;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.BitmapUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.ShareUtil;
import com.zalvavex.scale.util.StringUtil;
import com.zalvavex.scale.util.TimeUtil;
import com.zalvavex.scale.view.RefreshLayout;
import com.zalvavex.scale.view.RoundImageView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现收藏
 */
@SuppressLint("NewApi")
public class DiscoveryCollectionFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	/**
	 * Current page sent to the server. The value 1 decides whether results replace the list and
	 * the cache, whether the empty-state label may appear, and whether a network failure falls
	 * back to cached rows.
	 */
	private int page = 1;
	/**
	 * Container for the empty-state message. It is shown when page 1 has no rows or the server
	 * returns an error while the list is empty.
	 */
	private LinearLayout no_lab_layout;
	private TextView no_lab;
	private ListView listview;
	/**
	 * Set in onCreateView before initView runs. The network callbacks and getView read strings and
	 * colors through it.
	 */
	private Resources res;
	/**
	 * Assigned only when an activity is attached at view creation. getView uses it for every post
	 * and avatar image load.
	 */
	private RequestManager glideRequest;
	/**
	 * The custom layout provides both the pull-to-refresh callback (onRefresh) and the load-more
	 * callback (onLoad), so both listeners are this fragment.
	 */
	private RefreshLayout swipeRefreshLayout;
	private final String TAG = getClass().getSimpleName();

	/**
	 * Created with the fragment, so callbacks can reach it before and after the view exists. Its
	 * list reference is replaced wholesale through setList.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	/**
	 * Supplied only by the argument constructor and handed to the refresh layout in initView. It
	 * stays null when the no-argument constructor is used.
	 */
	private LinearLayout share_btn;

	/**
	 * No-argument constructor used when the framework recreates the fragment; share_btn is then
	 * null.
	 */
	public DiscoveryCollectionFragment() {
	}

	@SuppressLint("ValidFragment")
	public DiscoveryCollectionFragment(LinearLayout share_btn) {
		this.share_btn = share_btn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Glide requests are tied to the host activity; without one, glideRequest remains null.
		if (getActivity() != null) {
			glideRequest = Glide.with(getActivity());
		}
		res = getResources();
		View view = inflater.inflate(R.layout.fragment_discovery_collection,
				container, false);
		// initView reads a color from res, so res must be assigned first.
		initView(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds views and listeners, then chooses the first data load. Everything is skipped when no
	 * activity is attached, leaving the fields null.
	 */
	private void initView(View view) {
		if (getActivity() != null) {
			swipeRefreshLayout = (RefreshLayout) view
					.findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setColorSchemeColors(res
					.getColor(R.color.btn_analysis_color));
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setOnLoadListener(this);
			no_lab = (TextView) view.findViewById(R.id.no_lab);
			no_lab_layout = (LinearLayout) view
					.findViewById(R.id.no_lab_layout);
			listview = (ListView) view.findViewById(R.id.listview);
			// The refresh layout receives the share button; what it does with it is defined in
			// RefreshLayout.
			swipeRefreshLayout.setShare_btn(share_btn);

			// The adapter is attached before any data arrives, so analysisFromDB's setList call
			// below is drawn at once.
			listview.setAdapter(listAdapter);
			// 列表选择事件
			AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(
						android.widget.AdapterView<?> adapterView, View view,
						int position, long id) {
					try {
						if (listAdapter != null) {
							ArrayList<Articlesconcern> list = listAdapter
									.getList();
							// Checks the position against the current list, because setList may
							// have swapped the list since the row was drawn.
							if (list != null && position < list.size()) {
								final Articlesconcern map = list.get(position);
								if (getActivity() != null
										&& !TextUtils.isEmpty(map.getInfoid())) {
									Intent intent = new Intent(getActivity(),
											DiscoveryDynamicInfoActivity.class);
									intent.putExtra("id", map.getInfoid());
									// The extras sit in their own try, so a failure while copying
									// the row's fields still opens the detail screen with the id.
									try {
										intent.putExtra("imgPath",
												map.getImgPath());
										intent.putExtra("userImg",
												map.getUserImg());
										intent.putExtra("txt", map.getTxt());
										intent.putExtra("nickName",
												map.getNickName());
										intent.putExtra("createDate",
												map.getCreateDate());
										intent.putExtra("userSignature",
												map.getUserSignature());
									} catch (Exception e) {
										e.printStackTrace();
									}
									startActivity(intent);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			listview.setOnItemClickListener(itemListener);

			// With cached rows, those are shown and page 1 is fetched quietly after 1000 ms (flag
			// false, no spinner). With none, onRefresh resets page to 1 and shows the spinner
			// while fetching.
			boolean result = analysisFromDB();
			if (!result) {
				onRefresh();
			} else {
				// The Handler is created on the UI thread inside onCreateView, so the delayed
				// fetch also starts on that thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listDiscover(false);
					}
				}, 1000);
			}
		}
	}

	/**
	 * 点赞动画
	 */
	private void praiseAnim(final View view, boolean praise) {
		// Guests (isTourist true) only get a toast, and the overlay view is not shown.
		try {
			if (PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
				HLog.showToast(getActivity(),
						R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
			} else {
				view.setVisibility(View.VISIBLE);
				// A negative offset moves the view up for a praise; +200 moves it down for an
				// unpraise. The animation runs for one second from its current place.
				int toY = -200;
				if (!praise) {
					toY = 200;
				}
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						toY);
				animation.setDuration(1000);
				animation.setRepeatMode(Animation.INFINITE);

				Animation.AnimationListener animListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The overlay was made visible just before the animation, so hiding it
						// here leaves it shown only while it moves.
						if (view.getVisibility() == View.VISIBLE) {
							view.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				};
				animation.setAnimationListener(animListener);
				view.startAnimation(animation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 赞
	 */
	private void praiseDiscover(final String id) {
		// Same guard order as the other actions: attached activity, then not a guest, then a
		// non-empty id, then a stored main_token.
		if (getActivity() != null) {
			if (PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
				HLog.showToast(getActivity(),
						R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
			} else {
				try {
					if (!TextUtils.isEmpty(id)) {
						String msgToken = PreferenceUtil.getString(
								getActivity(), "main_token", null);
						if (TextUtils.isEmpty(msgToken)) {
							HLog.showToast(getActivity(),
									R.string.login_invalid, Toast.LENGTH_LONG);
						} else {
							String requestId = HkApplication.application
									.getAppId();
							String imei = HkApplication.getIMEI(getActivity());
							// The requestId, msgToken, deviceId, platType, platDesc, method and id
							// form fields are built the same way in addDiscoverCollection and
							// removeDiscoverCollection; only the method value differs.
							FormEncodingBuilder builder = new FormEncodingBuilder();
							builder.add("requestId", requestId);
							builder.add("msgToken", msgToken);
							builder.add("deviceId", imei);
							builder.add("platType", "Android");
							builder.add("platDesc", PhoneInfo.getBrand() + " "
									+ PhoneInfo.getModel());
							builder.add("method", "praiseDiscover");
							builder.add("id", id);
							Request request = new Request.Builder()
									.url(Urls.address).post(builder.build())
									.build();
							HLog.v(TAG, "request", request.urlString());

							Callback callback = new Callback() {
								@Override
								public void onFailure(Request request,
										IOException e) {
									HLog.v(TAG, "request", request.urlString());
									e.printStackTrace();
									// The failure toast is posted to the UI thread, and only while
									// the fragment still has an activity.
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														try {
															HLog.showToast(
																	getActivity(),
																	R.string.getinfo_failed_check_network,
																	Toast.LENGTH_SHORT);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
									}
								}

								@Override
								public void onResponse(Response response)
										throws IOException {
									try {
										JSONObject jsonObject = new JSONObject(
												response.body().string());
										jsonObject.optJSONObject("result");
										String error = jsonObject
												.optString("error");
										// Any error text containing "500" counts as a failed call:
										// it is logged and returns before any cached row is
										// touched.
										if (!TextUtils.isEmpty(error)
												&& error.contains("500")) {
											HLog.i(TAG,
													"praiseDiscover/setRequestURI",
													error);
											return;
										}
										// 更新sqlite
										try {
											// On success, every cached Articlesconcern row with
											// this infoid gets its praise flag flipped and its
											// count adjusted. For example, isPraise true with ups
											// 5 becomes false with 4, and false with 5 becomes
											// true with 6.
											ArrayList<Articlesconcern> mArticlesconcernList = (ArrayList<Articlesconcern>) Articlesconcern
													.findWithQuery(
															Articlesconcern.class,
															"select * from Articlesconcern where infoid=?",
															id);
											for (int i = 0, size = mArticlesconcernList
													.size(); i < size; i++) {
												Articlesconcern mArticlesconcern = mArticlesconcernList
														.get(i);
												boolean isPraise = mArticlesconcern
														.isPraise();
												int likesnum = mArticlesconcern
														.getUps();
												if (isPraise) {
													likesnum -= 1;
												} else {
													likesnum += 1;
												}
												isPraise = !isPraise ? true
														: false;
												mArticlesconcern
														.setPraise(isPraise);
												mArticlesconcern
														.setUps(likesnum);
												try {
													mArticlesconcern.save();
												} catch (Exception e) {
													e.printStackTrace();
												}
												// 更新Articles的表
												try {
													// The first Articles row with the same infoid gets
													// the same flag and count. If none matches, get(0)
													// throws, and the catch below skips only that copy.
													ArrayList<Articles> articlesList = (ArrayList<Articles>) Articles
															.findWithQuery(
																	Articles.class,
																	"select * from Articles where infoid=?",
																	id);
													Articles mArticles = articlesList
															.get(0);
													mArticles.setPraise(isPraise);
													mArticles.setUps(likesnum);
													try {
														mArticles.save();
													} catch (Exception e) {
														e.printStackTrace();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// The broadcast goes out after the database writes, so
										// receivers of this action read the updated rows. The
										// on-screen row was already changed by likeListener before
										// the request.
										if (getActivity() != null) {
											getActivity()
													.sendBroadcast(
															new Intent(
																	"com.zalvavex.scale.fragment.UPDATE_ACTION_TO_DB.MenuDiscoveryFragment"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							OkHttpUtil.post(request, callback);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 添加收藏集合
	 */
	private void addDiscoverCollection(final String id) {
		// Asks the server to add the post to the collection. Unlike praiseDiscover, it writes
		// nothing locally; success is reported only as a broadcast.
		if (getActivity() != null) {
			try {
				if (PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
					HLog.showToast(getActivity(),
							R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
				} else {

					String msgToken = PreferenceUtil.getString(getActivity(),
							"main_token", null);
					if (TextUtils.isEmpty(msgToken)) {
						HLog.showToast(getActivity(),
								R.string.login_invalid, Toast.LENGTH_LONG);
					} else {
						String requestId = HkApplication.application
								.getAppId();
						String imei = HkApplication.getIMEI(getActivity());
						FormEncodingBuilder builder = new FormEncodingBuilder();
						builder.add("requestId", requestId);
						builder.add("msgToken", msgToken);
						builder.add("deviceId", imei);
						builder.add("platType", "Android");
						builder.add("platDesc", PhoneInfo.getBrand() + " "
								+ PhoneInfo.getModel());
						builder.add("method", "addDiscoverCollection");
						builder.add("id", id);
						Request request = new Request.Builder()
								.url(Urls.address).post(builder.build())
								.build();
						HLog.v(TAG, "request", request.urlString());

						Callback callback = new Callback() {
							@Override
							public void onFailure(Request request, IOException e) {
								HLog.v(TAG, "request", request.urlString());
								e.printStackTrace();
								if (getActivity() != null) {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													try {
														HLog.showToast(
																getActivity(),
																R.string.getinfo_failed_check_network,
																Toast.LENGTH_SHORT);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
								}
							}

							@Override
							public void onResponse(Response response)
									throws IOException {
								try {
									// The body is read and parsed on the callback thread; the
									// error check and broadcast run afterwards on the UI thread.
									final JSONObject jsonObject = new JSONObject(
											response.body().string());
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														jsonObject
																.optJSONObject("result");
														String error = jsonObject
																.optString("error");
														if (!TextUtils
																.isEmpty(error)
																&& error.contains("500")) {
															HLog.i(TAG,
																	"addDiscoverCollection/setRequestURI",
																	error);
														} else {
															if (getActivity() != null) {
																getActivity()
																		.sendBroadcast(
																				new Intent(
																						"com.zalvavex.scale.fragment.UPDATE_ACTION23.MenuDiscoveryFragment"));
															}
														}
													}
												});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						OkHttpUtil.post(request, callback);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 移除收藏集合
	 */
	private void removeDiscoverCollection(final String id) {
		// Mirrors addDiscoverCollection with the method value removeDiscoverCollection, and sends
		// the same broadcast action on success.
		if (getActivity() != null) {
			try {
				if (PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
					HLog.showToast(getActivity(),
							R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
				} else {
					String msgToken = PreferenceUtil.getString(getActivity(),
							"main_token", null);
					if (TextUtils.isEmpty(msgToken)) {
						HLog.showToast(getActivity(),
								R.string.login_invalid, Toast.LENGTH_LONG);
					} else {
						String requestId = HkApplication.application
								.getAppId();
						String imei = HkApplication.getIMEI(getActivity());
						FormEncodingBuilder builder = new FormEncodingBuilder();
						builder.add("requestId", requestId);
						builder.add("msgToken", msgToken);
						builder.add("deviceId", imei);
						builder.add("platType", "Android");
						builder.add("platDesc", PhoneInfo.getBrand() + " "
								+ PhoneInfo.getModel());
						builder.add("method", "removeDiscoverCollection");
						builder.add("id", id);
						Request request = new Request.Builder()
								.url(Urls.address).post(builder.build())
								.build();
						HLog.v(TAG, "request", request.urlString());

						Callback callback = new Callback() {
							@Override
							public void onFailure(Request request, IOException e) {
								HLog.v(TAG, "request", request.urlString());
								e.printStackTrace();
								if (getActivity() != null) {
									HLog.showToast(getActivity(),
											R.string.getinfo_failed_check_network,
											Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onResponse(Response response)
									throws IOException {
								try {
									final JSONObject jsonObject = new JSONObject(
											response.body().string());
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														jsonObject
																.optJSONObject("result");
														String error = jsonObject
																.optString("error");
														if (!TextUtils
																.isEmpty(error)
																&& error.contains("500")) {
															HLog.i(TAG,
																	"removeDiscoverCollection/setRequestURI",
																	error);
														} else {
															if (getActivity() != null) {
																getActivity()
																		.sendBroadcast(
																				new Intent(
																						"com.zalvavex.scale.fragment.UPDATE_ACTION23.MenuDiscoveryFragment"));
															}
														}
													}
												});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						OkHttpUtil.post(request, callback);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取收藏的动态信息
	 */
	private void listDiscover(final boolean flag) {
		// Fetches one page of collected posts by GET, using the current page value. The result is
		// handled on the UI thread, both for the list and for the refresh and load indicators.
		if (getActivity() != null) {
			try {
				String msgToken = PreferenceUtil.getString(getActivity(),
						"main_token", null);
				if (TextUtils.isEmpty(msgToken)) {
					HLog.showToast(getActivity(), R.string.login_invalid,
							Toast.LENGTH_LONG);
					// Without a token no request is made, so both indicators are stopped here or
					// they would stay on.
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setLoading(false);
				} else {
					// Only a user refresh of page 1 shows the spinner. measure(0, 0) runs first so
					// the layout has a measured size when refreshing is switched on.
					if (1 == page && flag) {
						swipeRefreshLayout.measure(0, 0);
						swipeRefreshLayout.setRefreshing(true);
					}
					String requestId = HkApplication.application.getAppId();
					String imei = HkApplication.getIMEI(getActivity());
					// 添加页面请求参数
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("requestId", requestId);
					params.put("msgToken", msgToken);
					params.put("deviceId", imei);
					params.put("platType", "Android");
					params.put("platDesc", PhoneInfo.getBrand() + " "
							+ PhoneInfo.getModel());
					params.put("method", "listDiscover");
					params.put("page", String.valueOf(page));
					// These three flags select the collection list: isHot and isAttention false,
					// isCollection true.
					params.put("isHot", String.valueOf(false));
					params.put("isAttention", String.valueOf(false));
					params.put("isCollection", String.valueOf(true));
					// The parameters are appended to the URL for a GET request, while the three
					// action methods send theirs as a POST form body.
					String requestUrl = OkHttpUtil.attachHttpGetParams(
							Urls.address, params);
					Request request = new Request.Builder().url(requestUrl)
							.build();

					Callback callback = new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							e.printStackTrace();
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (getActivity() != null) {
											HLog.showToast(
													getActivity(),
													R.string.getinfo_failed_check_network,
													Toast.LENGTH_SHORT);

											// On a network failure only page 1 falls back to the
											// cached rows. For later pages the rows already shown
											// stay as they are and the page number steps back.
											if (1 == page) {
												// 展示本地数据
												analysisFromDB();
											} else {
												page -= 1;
											}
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
						public void onResponse(Response response)
								throws IOException {
							try {
								final JSONObject jsonObject = new JSONObject(
										response.body().string());
								if (getActivity() != null) {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													// Both indicators stop before the body is examined,
													// so every parsed reply ends the loading state,
													// whatever its content.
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
													if (!TextUtils
															.isEmpty(error)
															&& error.contains("500")) {
														HLog.i(TAG,
																"listDiscover/setRequestURI",
																error);

														// A "500" error replaces the empty-state text with
														// the server's message, but only on page 1 with
														// nothing listed; otherwise the rows on screen stay.
														if (1 == page
																&& listAdapter != null
																&& (listAdapter
																		.getList() == null
																|| listAdapter
																		.getList()
																		.size() == 0)) {
															no_lab_layout
																	.setVisibility(View.VISIBLE);
															no_lab.setText(error);
														}
													} else {
														if (result != null) {
															JSONArray jsonArray = result
																	.optJSONArray("articles");
															// A missing array, or an empty array on page 1,
															// empties both the adapter and the type-3 cache. An
															// empty array on a later page goes to analysisData,
															// which adds nothing and leaves page unchanged.
															if (jsonArray == null
																	|| (jsonArray
																			.length() == 0 && page == 1)) {
																no_lab_layout
																		.setVisibility(View.VISIBLE);
																no_lab.setText(res
																		.getString(R.string.no_collect_go_to_collect));
																// 置空
																try {
																	listAdapter
																			.clearData();
																} catch (Exception e) {
																	e.printStackTrace();
																}
																try {
																	Articlesconcern
																			.deleteAll(
																					Articlesconcern.class,
																					"type=?",
																					"3");
																} catch (Exception e) {
																	e.printStackTrace();
																}
															} else {
																if (jsonArray != null) {
																	analysisData(jsonArray);
																	no_lab_layout
																			.setVisibility(View.GONE);
																}
															}
														}
													}
												}
											});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (getActivity() != null) {
												HLog.showToast(
														getActivity(),
														R.string.getinfo_failed_check_network,
														Toast.LENGTH_SHORT);
											}
											if (swipeRefreshLayout != null) {
												swipeRefreshLayout.setLoading(false);
												swipeRefreshLayout.setRefreshing(false);
											}
										}
									});
								}
							}
						}
					};
					OkHttpUtil.get(request, callback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析json数组
	 */
	private void analysisData(JSONArray jsonArray) {
		// Merges one page of posts into the adapter's list. Page 1 starts from an empty list and
		// rewrites the cache; later pages update or append to the rows already shown.
		if (jsonArray != null) {
			int jsonArrayLen = jsonArray.length();
			if (1 == page) {
				// With page 1 and no items, the list and the type-3 cache are cleared and parsing
				// stops.
				if (0 == jsonArrayLen && listAdapter != null) {
					no_lab_layout.setVisibility(View.VISIBLE);
					no_lab.setText(res.getString(R.string.no_attend_go_to_attend));
					listAdapter.clearData();
					try {
						Articlesconcern.deleteAll(Articlesconcern.class, "type=?", "3");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				no_lab_layout.setVisibility(View.GONE);
			}
			if (listAdapter != null) {
				// The adapter's list is cloned (a shallow copy), so the merge below builds a new
				// list and setList swaps it in at the end.
				ArrayList<Articlesconcern> list = (ArrayList<Articlesconcern>) listAdapter
						.getList().clone();
				// On page 1 the copy and the type-3 cache are emptied, so the page-1 result
				// replaces everything. Rows from later pages are never saved, so the cache holds
				// page 1 only.
				if (1 == page) {
					if (getActivity() != null) {
						list.clear();
						try {
							Articlesconcern.deleteAll(Articlesconcern.class,
									"type=?", "3");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				for (int i = 0; i < jsonArrayLen; i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					JSONObject appUserInfoResult = jsonObject
							.optJSONObject("appUserInfoResult");
					JSONArray contentPictures = jsonObject
							.optJSONArray("contentPictures");

					// Each row takes the post fields from the item itself and the author fields
					// from its appUserInfoResult object.
					Articlesconcern map = new Articlesconcern();
					String id = jsonObject.optString("id");
					map.setInfoid(id);
					map.setTxt(jsonObject.optString("txt"));
					map.setCity(jsonObject.optString("city"));
					map.setCreateDate(jsonObject.optString("createDate"));
					try {
						map.setCollection(jsonObject.optBoolean("isCollection"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						map.setCommentCounts(jsonObject.optInt("commentCounts"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						map.setUps(jsonObject.optInt("ups"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						map.setPraise(jsonObject.optBoolean("isPraise"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					map.setUserImg(appUserInfoResult.optString("userImg"));
					map.setNickName(appUserInfoResult.optString("nickName"));
					map.setUserid(appUserInfoResult.optString("id"));
					map.setMsgToken(appUserInfoResult.optString("msgToken"));
					map.setUserSignature(appUserInfoResult
							.optString("userSignature"));
					// Only the first entry of contentPictures is kept as the row's image.
					if (contentPictures != null && contentPictures.length() > 0) {
						JSONObject jObject = (JSONObject) contentPictures
								.opt(0);
						map.setImgPath(jObject.optString("imgPath"));
					}
					// Type 3 marks collection rows in the shared Articlesconcern table;
					// analysisFromDB and every deleteAll here filter on this value.
					map.setType(3);
					// 第一页的网络数据写入本地缓存
					if (1 == page) {
						try {
							map.save();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						// Rows are matched by infoid: a match is replaced in place, and anything
						// else is appended. For example, [A, B] plus incoming B' and C gives [A,
						// B', C]. A row with an empty id never matches and is always appended.
						boolean hasMap = false;
						for (int j = 0, size = list.size(); j < size; j++) {
							Articlesconcern mapIndex = list.get(j);
							String id_ = mapIndex.getInfoid();
							if (TextUtils.isEmpty(id_) || TextUtils.isEmpty(id)) {
								continue;
							} else {
								if (id.equals(id_)) {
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
				try {
					// setList replaces the adapter's list and calls notifyDataSetChanged.
					listAdapter.setList(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLoad() {
		// The page is advanced before the request; if the request fails on the network, the
		// failure handler subtracts 1 again, so the next load retries the same page.
		page += 1;
		listDiscover(false);
	}

	/**
	 * Public entry for other classes: reloads page 1 like onRefresh, but without showing the
	 * spinner.
	 */
	public void onRefreshFromOut() {
		page = 1;
		listDiscover(false);
	}

	@Override
	public void onRefresh() {
		page = 1;
		listDiscover(true);
	}

	public ListView getListview() {
		return listview;
	}

	public void setListview(ListView listview) {
		this.listview = listview;
	}

	/**
	 * 解析本地数据库，并展示列表数据
	 * 
	 * @return whether cached data was found
	 */
	public boolean analysisFromDB() {
		boolean hasData = true;
		try {
			ArrayList<Articlesconcern> dbList = (ArrayList<Articlesconcern>) Articlesconcern
					.findWithQuery(Articlesconcern.class,
							"select * from Articlesconcern where type=?", "3");
			if (dbList != null && dbList.size() > 0) {
				listAdapter.setList(dbList);
			} else {
				hasData = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasData = false;
		}
		return hasData;
	}

	/**
	 * Holds the rows for the list view. setList keeps the caller's list itself, with no copy, so
	 * later changes to that list show up in the adapter.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<Articlesconcern> list = new ArrayList<Articlesconcern>();

		/**
		 * Notifies the view only when there was something to remove.
		 */
		public void clearData() {
			if (list != null) {
				if (list.size() > 0) {
					list.clear();
					notifyDataSetChanged();
				}
			}
		}

		public void setList(ArrayList<Articlesconcern> dataList) {
			list = dataList;
			notifyDataSetChanged();
		}

		public ArrayList<Articlesconcern> getList() {
			return list;
		}

		@Override
		public int getCount() {
			// A null or empty list both give a count of 0.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Articlesconcern getItem(int position) {
			// Returns null for a position past the end of the list; getView then leaves the row
			// unbound.
			Articlesconcern map = null;
			if (list != null) {
				if (list.size() > position) {
					map = list.get(position);
				}
			}
			return map;
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the item id; ids are not stable across setList calls.
			return position;
		}

		/**
		 * Child views of one row are found once at inflation and kept in the row's tag, so
		 * recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public RoundImageView head_icon;
			public TextView nickname;
			public TextView time;
			public ImageView content_image;
			public ImageView collect_box;
			public LinearLayout collect_box_layout;
			public TextView content;
			public LinearLayout like_click;
			public TextView likes_num;
			public LinearLayout share_click;
			public LinearLayout reply_click;
			public TextView reply_num;
			public ImageView like_icon_image;
			public ImageView like_icon;
			public ImageView comments_icon;
			public ImageView discovery_share_icon;

			public LinearLayout city_layout;
			public TextView city_lab;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated and given its holder. A recycled row reuses the holder stored
			// in its tag, so every bind below must reset any state an earlier row may have set.
			if (convertView == null) {
				if (getActivity() != null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_discovery_concern, parent, false);

					holder.head_icon = (RoundImageView) convertView
							.findViewById(R.id.head_icon);
					holder.nickname = (TextView) convertView
							.findViewById(R.id.nickname);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.content_image = (ImageView) convertView
							.findViewById(R.id.content_image);
					holder.collect_box = (ImageView) convertView
							.findViewById(R.id.collect_box);
					holder.collect_box_layout = (LinearLayout) convertView
							.findViewById(R.id.collect_box_layout);
					holder.content = (TextView) convertView
							.findViewById(R.id.content);
					holder.like_click = (LinearLayout) convertView
							.findViewById(R.id.like_click);
					holder.likes_num = (TextView) convertView
							.findViewById(R.id.likes_num);
					holder.share_click = (LinearLayout) convertView
							.findViewById(R.id.share_click);
					holder.reply_click = (LinearLayout) convertView
							.findViewById(R.id.reply_click);
					holder.reply_num = (TextView) convertView
							.findViewById(R.id.reply_num);
					holder.like_icon_image = (ImageView) convertView
							.findViewById(R.id.like_icon_image);
					holder.like_icon = (ImageView) convertView
							.findViewById(R.id.like_icon);
					holder.comments_icon = (ImageView) convertView
							.findViewById(R.id.comments_icon);
					holder.discovery_share_icon = (ImageView) convertView
							.findViewById(R.id.discovery_share_icon);

					holder.city_layout = (LinearLayout) convertView.findViewById(R.id.city_layout);
					holder.city_lab = (TextView) convertView.findViewById(R.id.city_lab);

					// Default bitmaps are set once per inflated row. Later binds replace
					// content_image only for rows that have an image path.
					try {
						holder.content_image.setImageBitmap(BitmapUtil
								.readBitMap(getActivity(), R.drawable.site));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						holder.like_icon_image.setImageBitmap(BitmapUtil
								.readBitMap(getActivity(),
										R.drawable.likes_clicked_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						holder.comments_icon.setImageBitmap(BitmapUtil
								.readBitMap(getActivity(),
										R.drawable.comments_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						holder.discovery_share_icon.setImageBitmap(BitmapUtil
								.readBitMap(getActivity(),
										R.drawable.discovery_share_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
					convertView.setTag(holder);
				} else {
					return convertView;
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Articlesconcern map = getItem(position);

			if (map != null) {

				// INVISIBLE rather than GONE keeps the city slot's space. An empty city, or one
				// containing "未知", hides it.
				if(TextUtils.isEmpty(map.getCity()) || map.getCity().contains("未知")){
					holder.city_layout.setVisibility(View.INVISIBLE);
				}else{
					holder.city_layout.setVisibility(View.VISIBLE);
					holder.city_lab.setText(map.getCity());
				}

				try {
					// With an image path, Glide loads it into the view (error fallback
					// R.drawable.site) and a tap opens the full-size viewer. Without one, the
					// pending Glide request on the recycled view is cleared first, so an earlier
					// row's load cannot land here; then the placeholder is restored and the click
					// is removed.
					if (!TextUtils.isEmpty(map.getImgPath())) {
						try {
							glideRequest.load(map.getImgPath())
									.crossFade()
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.site)
									.into(holder.content_image);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							View.OnClickListener imageClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (getActivity() != null) {
										Intent intent = new Intent(
												getActivity(),
												ShowImageActivity.class);
										intent.putExtra("url", map.getImgPath());
										// The tapped view's screen position and size go to
										// ShowImageActivity, and overridePendingTransition(0, 0)
										// turns off the default window transition.
										int[] location = new int[2];
										v.getLocationOnScreen(location);
										intent.putExtra("locationX",
												location[0]);
										intent.putExtra("locationY",
												location[1]);
										intent.putExtra("width", v.getWidth());
										intent.putExtra("height", v.getHeight());
										startActivity(intent);
										getActivity()
												.overridePendingTransition(0, 0);
									}
								}
							};
							holder.content_image
									.setOnClickListener(imageClickListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Glide.clear(holder.content_image);
							holder.content_image.setImageBitmap(BitmapUtil
									.readBitMap(getActivity(), R.drawable.site));
						} catch (Exception e) {
							e.printStackTrace();
						}
						holder.content_image.setOnClickListener(null);
						holder.content_image.setClickable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The avatar follows the same pattern as the post image. A tap opens the
					// author's profile, but only when a user id is present.
					if (!TextUtils.isEmpty(map.getUserImg())) {
						try {
							glideRequest.load(map.getUserImg())
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.user_default)
									.into(holder.head_icon);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (!TextUtils.isEmpty(map.getUserid())) {
								View.OnClickListener listener = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (getActivity() != null) {
											Intent intent = new Intent(
													getActivity(),
													DiscoveryPersonalActivity.class);
											intent.putExtra("id",
													map.getUserid());
											try {
												intent.putExtra("userImg",
														map.getUserImg());
												intent.putExtra("nickName",
														map.getNickName());
												intent.putExtra(
														"userSignature",
														map.getUserSignature());
											} catch (Exception e) {
												e.printStackTrace();
											}
											startActivity(intent);
										}
									}
								};
								holder.head_icon.setOnClickListener(listener);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Glide.clear(holder.head_icon);
						holder.head_icon.setImageResource(R.drawable.user_default);
						holder.head_icon.setOnClickListener(null);
						holder.head_icon.setClickable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(map.getNickName())) {
					holder.nickname.setText(map.getNickName());
				}
				if (!TextUtils.isEmpty(map.getCreateDate())) {
					Date startTimeDate = TimeUtil.stringToDate(map
							.getCreateDate());
					Date now = new Date();

					// 时差换算
					long[] timeDiff = TimeUtil.compareTimes(now, startTimeDate);
					if (timeDiff[0] > 1) {
						holder.time.setText(timeDiff[0]
								+ res.getString(R.string.days_before));
					} else if (1 == timeDiff[0]) {
						holder.time.setText(timeDiff[0]
								+ res.getString(R.string.day_before));
					} else {
						if (timeDiff[1] > 1) {
							holder.time.setText(timeDiff[1]
									+ res.getString(R.string.hours_before));
						} else if (1 == timeDiff[1]) {
							holder.time.setText(timeDiff[1]
									+ res.getString(R.string.hour_before));
						} else {
							if (timeDiff[2] > 3) {
								holder.time.setText(timeDiff[2]
										+ res.getString(R.string.minutes_before));
							} else {
								holder.time
										.setText(res.getString(R.string.just_now));
							}
						}
					}
				}

				if (!TextUtils.isEmpty(map.getTxt())) {
					holder.content.setText(map.getTxt());
				} else {
					holder.content.setText("");
				}
				// The count and icon come from the row data on each bind, so an earlier row's
				// optimistic changes on a recycled view are overwritten.
				holder.likes_num.setText(String.valueOf(map.getUps()));
				if (map.isPraise()) {
					holder.like_icon.setTag(true);
					try {
						holder.like_icon.setImageBitmap(BitmapUtil.readBitMap(
								getActivity(), R.drawable.like_pressed_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					holder.like_icon.setTag(false);
					try {
						holder.like_icon.setImageBitmap(BitmapUtil.readBitMap(
								getActivity(), R.drawable.like_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				holder.reply_num
						.setText(String.valueOf(map.getCommentCounts()));
				if (map.isCollection()) {
					try {
						holder.collect_box.setImageBitmap(BitmapUtil
								.readBitMap(getActivity(),
										R.drawable.collected_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						holder.collect_box.setImageBitmap(BitmapUtil
								.readBitMap(getActivity(),
										R.drawable.uncollect_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The tag stores the collection state the click handler toggles. The tapped layout
				// must have the icon ImageView as child 0.
				holder.collect_box_layout.setTag(map.isCollection());
				if (!TextUtils.isEmpty(map.getInfoid())) {
					final View.OnClickListener checkListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null
									&& PreferenceUtil.getBoolean(getActivity(),
											"isTourist", false)) {
								HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
							} else {

								// The state is flipped from the view tag, not from map. The new
								// state picks between the add and remove requests and the matching
								// icon, and both are applied before any reply arrives.
								boolean isCollection = (Boolean) v.getTag();
								isCollection = !isCollection ? true : false;
								v.setTag(isCollection);
								LinearLayout layout = (LinearLayout) v;
								try {
									ImageView img = (ImageView) layout
											.getChildAt(0);
									if (isCollection) {
										addDiscoverCollection(map
												.getInfoid());
										try {
											img.setImageBitmap(BitmapUtil
													.readBitMap(
															getActivity(),
															R.drawable.collected_icon));
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										removeDiscoverCollection(map
												.getInfoid());
										try {
											img.setImageBitmap(BitmapUtil
													.readBitMap(
															getActivity(),
															R.drawable.uncollect_icon));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					holder.collect_box_layout.setOnClickListener(checkListener);
				}

				// Captured as final so the click handler can change this row's icon.
				final ImageView like_icon = holder.like_icon;
				if (!TextUtils.isEmpty(map.getInfoid())) {
					View.OnClickListener likeListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null
									&& PreferenceUtil.getBoolean(getActivity(),
											"isTourist", false)) {
								HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
							} else {

								// The tapped layout must hold the count TextView at child 1.
								// Non-numeric text counts as 0. For example, a shown 7 on an
								// unpraised post becomes 8 with the pressed icon, and the request
								// and upward animation start.
								LinearLayout layout = (LinearLayout) v;
								TextView likes_num = (TextView) layout
										.getChildAt(1);
								int nums = 0;
								if (StringUtil.isNumeric(likes_num.getText()
										.toString())) {
									nums = Integer.parseInt(likes_num
											.getText().toString());
								}
								// The overlay image comes from the tag set on like_click below. It
								// is what praiseAnim moves and then hides.
								ImageView like_icon_image = (ImageView) v
										.getTag();
								if (map.isPraise()) {
									if (getActivity() != null) {
										try {
											like_icon
													.setImageBitmap(BitmapUtil
															.readBitMap(
																	getActivity(),
																	R.drawable.like_icon));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									nums--;
									praiseDiscover(map.getInfoid());
									praiseAnim(like_icon_image, false);
								} else {
									if (getActivity() != null) {
										try {
											like_icon
													.setImageBitmap(BitmapUtil
															.readBitMap(
																	getActivity(),
																	R.drawable.like_pressed_icon));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									nums++;
									praiseDiscover(map.getInfoid());
									praiseAnim(like_icon_image, true);
								}
								// map's flag is flipped after the request starts, so the next tap
								// on this row sends the opposite change.
								map.setPraise(map.isPraise() ? false : true);
								likes_num.setText(String.valueOf(nums));
							}
						}
					};
					holder.like_click.setTag(holder.like_icon_image);
					holder.like_click.setOnClickListener(likeListener);

					// Opens the same detail screen as a row tap, with only the id and comment set
					// to true.
					View.OnClickListener commentListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								if (PreferenceUtil.getBoolean(getActivity(),
										"isTourist", false)) {
									HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								} else {
									if (getActivity() != null) {
										Intent intent = new Intent(
												getActivity(),
												DiscoveryDynamicInfoActivity.class);
										intent.putExtra("id", map.getInfoid());
										intent.putExtra("comment", true);
										startActivity(intent);
									}
								}
							}
						}
					};
					holder.reply_click.setOnClickListener(commentListener);

					// The share button's tag holds the row position; the share itself passes the
					// row's image path and text to ShareUtil.shareTOZh.
					holder.share_click.setTag(position);
					final ImageView content_image = holder.content_image;
					View.OnClickListener shareListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								if (PreferenceUtil.getBoolean(getActivity(),
										"isTourist", false)) {
									HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
								} else {
									try {
										((Integer) v.getTag()).intValue();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (getActivity() != null) {
										ShareUtil.shareTOZh(getActivity(),
												map.getImgPath(), map.getTxt());
									}
								}
							}
						}
					};
					holder.share_click.setOnClickListener(shareListener);
				}
			}
			// A row whose item is null is returned with whatever the recycled view last showed.
			return convertView;
		}
	}
}
