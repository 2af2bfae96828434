/*
 * Shows a paged feed of posts from followed users, fetched from the server and cached locally as
 * type-2 Articlesconcern rows. On view creation, cached rows are shown first, and a page-1 request
 * then replaces them; pull-down and load-more gestures move the shared `page` counter and call
 * listDiscover. Responses are parsed on the UI thread by analysisData, which merges them into a
 * copy of the adapter list. Like and collect taps on a row update the row at once and post a
 * request whose success updates the database or broadcasts to other screens. An update broadcast
 * received between onStart and onStop also reloads page 1.
 */
package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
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
 * Acts as both the pull-to-refresh and the load-more listener of the RefreshLayout, so both
 * gestures funnel into listDiscover with a different `page` value.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DiscoveryConcernFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener ,RefreshLayout.OnLoadListener{
	/**
	 * Any broadcast with this action, sent while the fragment is started, resets paging and
	 * reloads page 1 without the progress spinner.
	 */
	public static final String UPDATE_ACTION13 = "com.zalvavex.scale.UPDATE_ACTION13.DiscoveryConcernFragment";
	
	/**
	 * Cached in onCreateView before initView runs, because initView and the later network
	 * callbacks read colors and strings from it.
	 */
	private Resources res;
	private RefreshLayout swipeRefreshLayout;
	private TextView no_lab;
	/**
	 * Holds the rows on screen; analysisData and analysisFromDB replace its list as a whole
	 * through setList.
	 */
	private ListAdapter listAdapter;
	private ListView listview;
	/**
	 * Bound to the host activity in onCreateView and used by getView for every image load.
	 */
	private RequestManager glideRequest;
	private LinearLayout no_lab_layout;
	/**
	 * One-based page index sent as the "page" parameter. onLoad adds one before requesting,
	 * refresh paths reset it to 1, and a failed later page subtracts one. Response callbacks read
	 * its value when they run, not the value it had when the request was built.
	 */
	private int page = 1;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Only set by the second constructor and handed to the RefreshLayout in initView; with the
	 * no-argument constructor it stays null.
	 */
	private LinearLayout share_btn;
	
	/**
	 * Empty constructor the framework uses when it re-creates the fragment; no share button is
	 * attached in that case.
	 */
	public DiscoveryConcernFragment() {
		
	}
	
	/**
	 * Lets the host pass in the share button that the RefreshLayout receives in initView.
	 */
	@SuppressLint("ValidFragment")
	public DiscoveryConcernFragment(LinearLayout _share_btn) {
		this.share_btn = _share_btn;
	}

	/**
	 * res and glideRequest must be set before initView, because initView may fill the adapter from
	 * the database, and rendering those rows reads both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(this.getActivity() != null) {
			glideRequest = Glide.with(this.getActivity());
		}
		res = getResources();
		View view = inflater.inflate(R.layout.fragment_discovery_concern,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * onStop
	 */
	@Override
	public void onStop() {
		// Undoes the registration made in onStart. The exception guard covers a stop without a
		// matching registration, since unregistering an unknown receiver throws.
		if(this.getActivity() != null) {
			try {
				this.getActivity().unregisterReceiver(updateReceiver);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onStop();
	}

	/**
	 * onStart
	 */
	@Override
	public void onStart() {
		// Registered on every start and removed on every stop, so update broadcasts sent while the
		// fragment is stopped are not received.
		if(this.getActivity() != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(UPDATE_ACTION13);
			this.getActivity().registerReceiver(updateReceiver, intentFilter);
		}
		super.onStart();
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * updateReceiver 接收界面更新的广播
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same effect as onRefreshFromOut: back to the first page, reloaded without the
			// spinner.
			page = 1;
			listDiscover(false);
		}
	};

	/**
	 * initView
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void initView(View view) {
		// Wires the refresh layout and the list, then decides how the first load happens. Nothing
		// is set up when the fragment has no activity.
		if(this.getActivity() != null) {
			swipeRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
			// getColor(int) is the older form, hence the deprecation suppression on this method.
			swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
			swipeRefreshLayout.setOnRefreshListener(this);//刷新监听
			swipeRefreshLayout.setOnLoadListener(this);//加载更多监听
			no_lab = (TextView)view.findViewById(R.id.no_lab);
			no_lab_layout = (LinearLayout)view.findViewById(R.id.no_lab_layout);
			listview = (ListView)view.findViewById(R.id.listview);
			// Hands the share button to the refresh layout.
			swipeRefreshLayout.setShare_btn(share_btn);
			
			listAdapter = new ListAdapter();
			listview.setAdapter(listAdapter);
			
			// Opens the post detail screen for the tapped row. The size check guards against the
			// list having been replaced since the row was drawn.
			AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						if(listAdapter != null) {
							ArrayList<Articlesconcern> list = listAdapter.getList();
							if(list != null && position < list.size()) {
								Articlesconcern map = list.get(position);
								// Rows without an info id are ignored, since the detail screen is
								// keyed by that id.
								if(getActivity() != null && !TextUtils.isEmpty(map.getInfoid())) {
									Intent intent = new Intent(getActivity(), DiscoveryDynamicInfoActivity.class);
									intent.putExtra("id", map.getInfoid());
									// Besides the id, the row's image, avatar, text, author, date
									// and signature travel as extras; a failure here only drops
									// those extras, and the activity still starts.
									try {
										intent.putExtra("imgPath", map.getImgPath());
										intent.putExtra("userImg", map.getUserImg());
										intent.putExtra("txt", map.getTxt());
										intent.putExtra("nickName", map.getNickName());
										intent.putExtra("createDate", map.getCreateDate());
										intent.putExtra("userSignature", map.getUserSignature());
									} catch(Exception ex) {
										ex.printStackTrace();
									}
									startActivity(intent);
								}
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			listview.setOnItemClickListener(itemListener);
			
			//从数据库中读取数据，并解析
			boolean result = analysisFromDB();
			// With no cached rows, onRefresh shows the spinner and fetches page 1. With cached
			// rows, they are already on screen, and a silent fetch with the current page (1 on
			// first creation) follows after one second.
			if(!result) {
				onRefresh();//刷新监听
			} else {
				// The Handler is created on the main thread in onCreateView, so the delayed fetch
				// also runs there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listDiscover(false);
					}
				}, 1000);
			}
		}
	};
	
	/**
	 * praiseAnim 点赞动画
	 * @param view
	 * @param praise
	 */
	private void praiseAnim(final View view, boolean praise) {
		try {
			boolean isTourist = PreferenceUtil.getBoolean(getActivity(), "isTourist", false);
			if(isTourist) {
				HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
			} else {
				view.setVisibility(View.VISIBLE);
				//动画
				int toY = -200;
				if(!praise) {
					toY = 200;
				}
				TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, toY);
				animation.setDuration(1000);
				animation.setRepeatMode(TranslateAnimation.INFINITE);
				Animation.AnimationListener animListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hiding at the end keeps the floating icon from staying visible after its
						// movement.
						if(view.getVisibility() == View.VISIBLE) {
							view.setVisibility(View.GONE);
						}
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
				};
				animation.setAnimationListener(animListener);
				view.startAnimation(animation);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * praiseDiscover 点赞
	 * @param id
	 */
	private void praiseDiscover(final String id) {
		if(getActivity() != null) {
			try {
				boolean isTourist = PreferenceUtil.getBoolean(getActivity(), "isTourist", false);
				if(isTourist) {
					HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
				} else {
					// A stored session token is required; without it the user sees the
					// login-invalid toast and no request is sent.
					String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
					if(TextUtils.isEmpty(msgToken)) {
						HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
					} else if(!TextUtils.isEmpty(id)) {
						FormEncodingBuilder builder = new FormEncodingBuilder();
						String requestId = HkApplication.application.getAppId();
						TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
						String imei = HkApplication.getIMEI(getActivity());
						builder.add("requestId", requestId);
						builder.add("msgToken", msgToken);
						builder.add("deviceId", imei);
						builder.add("platType", "Android");
						builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
						builder.add("method", "praiseDiscover");
						builder.add("id", id);
						// Form-encoded POST to the shared endpoint; the "method" field selects the
						// server operation.
						final Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
						HLog.v(TAG, "request", request.urlString());
						Callback callback = new Callback() {
							@Override
							public void onFailure(Request request, IOException e) {
								// Network failure only logs and shows the check-network toast; the
								// optimistic change the click handler made on screen stays as it
								// is.
								HLog.v(TAG, "request", request.urlString());
								e.printStackTrace();
								if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								});
							}
							@Override
							public void onResponse(Response response) throws IOException {
								try {
									// The body is read and parsed off the UI thread. A parse
									// failure is only printed, with no toast.
									final JSONObject jsonObject = new JSONObject(response.body().string());
									if(getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												jsonObject.optJSONObject("result");
												String error = jsonObject.optString("error");
												// Only an error string containing "500" counts as
												// failure. An empty error, or any other error text,
												// goes down the success path.
												if(!TextUtils.isEmpty(error) && error.contains("500")) {
													HLog.i(TAG, "praiseDiscover/setRequestURI", error);
												} else {
													//更新数据库
													try {
														// Flips every cached row with this id, not just the
														// first.
														ArrayList<Articlesconcern> mArticlesconcernList = (ArrayList<Articlesconcern>)Articlesconcern.findWithQuery(Articlesconcern.class, "select * from Articlesconcern where infoid=?", id);
														for(int i=0; i<mArticlesconcernList.size(); i++) {
															Articlesconcern mArticlesconcern = mArticlesconcernList.get(i);
															boolean isPraise = mArticlesconcern.isPraise();
															int likesnum = mArticlesconcern.getUps();
															// Example: a cached row with ups=5 and isPraise=true
															// becomes ups=4 and isPraise=false; with
															// isPraise=false it would become ups=6 and
															// isPraise=true.
															if(isPraise) {
																likesnum--;
															} else {
																likesnum++;
															}
															isPraise = !isPraise;
															
															mArticlesconcern.setPraise(isPraise);
															mArticlesconcern.setUps(likesnum);
															try {
																mArticlesconcern.save();
															} catch(Exception e) {
																e.printStackTrace();
															}
															
															try {
																// Copies the new flag and count into the first
																// Articles row with the same id. If there is no such
																// row, get(0) throws, the exception is caught, and
																// that table stays unchanged.
																ArrayList<Articles> articlesList = (ArrayList<Articles>)Articles.findWithQuery(Articles.class, "select * from Articles where infoid=?", id);
																Articles mArticles = articlesList.get(0);
																mArticles.setPraise(isPraise);
																mArticles.setUps(likesnum);
																try {
																	mArticles.save();
																} catch(Exception e) {
																	e.printStackTrace();
																}
															} catch(Exception e) {
																e.printStackTrace();
															}
														}
													} catch(Exception e) {
														e.printStackTrace();
													}
													//增加界面更新的广播消息
													if(getActivity() != null) {
														// Sent after the database writes, so the receiving
														// screen reads the updated rows.
														getActivity().sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION_TO_DB.MenuDiscoveryFragment"));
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
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * addDiscoverCollection 收藏
	 * @param id
	 */
	private void addDiscoverCollection(String id) {
		if(getActivity() != null) {
			try {
				boolean isTourist = PreferenceUtil.getBoolean(getActivity(), "isTourist", false);
				if(isTourist) {
					HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
				} else {
					String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
					if(TextUtils.isEmpty(msgToken)) {
						HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
					} else {
						FormEncodingBuilder builder = new FormEncodingBuilder();
						String requestId = HkApplication.application.getAppId();
						TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
						String imei = HkApplication.getIMEI(getActivity());
						builder.add("requestId", requestId);
						builder.add("msgToken", msgToken);
						builder.add("deviceId", imei);
						builder.add("platType", "Android");
						builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
						builder.add("method", "addDiscoverCollection");
						builder.add("id", id);
						final Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
						HLog.v(TAG, "request", request.urlString());
						Callback callback = new Callback() {
							@Override
							public void onFailure(Request request, IOException e) {
								HLog.v(TAG, "request", request.urlString());
								e.printStackTrace();
								if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								});
							}
							@Override
							public void onResponse(Response response) throws IOException {
								try {
									final JSONObject jsonObject = new JSONObject(response.body().string());
									if(getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												jsonObject.optJSONObject("result");
												String error = jsonObject.optString("error");
												if(!TextUtils.isEmpty(error) && error.contains("500")) {
													// A "500" error is only logged, and the icon
													// switched by the caller stays as it is.
													HLog.i(TAG, "addDiscoverCollection/setRequestURI", error);
												} else if(getActivity() != null) {
													getActivity().sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION23.MenuDiscoveryFragment"));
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
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * removeDiscoverCollection 取消收藏
	 * @param id
	 */
	private void removeDiscoverCollection(String id) {
		if(getActivity() != null) {
			try {
				boolean isTourist = PreferenceUtil.getBoolean(getActivity(), "isTourist", false);
				if(isTourist) {
					HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
				} else {
					String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
					if(TextUtils.isEmpty(msgToken)) {
						HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
					} else {
						FormEncodingBuilder builder = new FormEncodingBuilder();
						String requestId = HkApplication.application.getAppId();
						TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
						String imei = HkApplication.getIMEI(getActivity());
						builder.add("requestId", requestId);
						builder.add("msgToken", msgToken);
						builder.add("deviceId", imei);
						builder.add("platType", "Android");
						builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
						builder.add("method", "removeDiscoverCollection");
						builder.add("id", id);
						final Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
						HLog.v(TAG, "request", request.urlString());
						Callback callback = new Callback() {
							@Override
							public void onFailure(Request request, IOException e) {
								HLog.v(TAG, "request", request.urlString());
								e.printStackTrace();
								if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								});
							}
							@Override
							public void onResponse(Response response) throws IOException {
								try {
									final JSONObject jsonObject = new JSONObject(response.body().string());
									if(getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												jsonObject.optJSONObject("result");
												String error = jsonObject.optString("error");
												if(!TextUtils.isEmpty(error) && error.contains("500")) {
													// As in the add path, a "500" error is only logged,
													// and the icon keeps its new state.
													HLog.i(TAG, "removeDiscoverCollection/setRequestURI", error);
												} else if(getActivity() != null) {
													//增加界面更新的广播消息
													getActivity().sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION23.MenuDiscoveryFragment"));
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
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * listDiscover 加载数据
	 * @param showProgress 是否显示进度条
	 */
	private void listDiscover(final boolean showProgress) {
		if(getActivity() != null) {
			try {
				String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
				if(TextUtils.isEmpty(msgToken)) {
					HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setLoading(false);
				} else {
					// The spinner is only forced for an explicit pull or an initial refresh of
					// page 1. measure(0, 0) comes first so that setRefreshing(true) can show the
					// indicator even when called before the layout has been laid out, as happens
					// from initView.
					if(1 == page && showProgress) {
						//触发onMeasure()
						swipeRefreshLayout.measure(0, 0);
						swipeRefreshLayout.setRefreshing(true);
					}
					String requestId = HkApplication.application.getAppId();
					String imei = HkApplication.getIMEI(getActivity());
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("requestId", requestId);
					params.put("msgToken", msgToken);
					params.put("deviceId", imei);
					params.put("platType", "Android");
					params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
					params.put("method", "listDiscover");
					params.put("page", String.valueOf(page));
					params.put("isHot", String.valueOf(false));
					params.put("isAttention", String.valueOf(true));
					params.put("isCollection", String.valueOf(false));
					// LinkedHashMap keeps the parameters in insertion order when they are appended
					// to the URL.
					String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
					Request request = new Request.Builder().url(requestUrl).build();
					Callback callback = new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							e.printStackTrace();
							if(getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(getActivity() != null) {
											HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
											if(1 == page) {
												analysisFromDB();
											} else {
												page -= 1;
											}
										}
										if(swipeRefreshLayout != null) {
											try {
												swipeRefreshLayout.setLoading(false);
											} catch(Exception ex) {
												ex.printStackTrace();
											}
											try {
												swipeRefreshLayout.setRefreshing(false);
											} catch(Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								});
							}
						}
						@Override
						public void onResponse(Response response) throws IOException {
							try {
								final JSONObject jsonObject = new JSONObject(response.body().string());
								if(getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Both indicators are stopped before parsing, so an
											// error result or any other outcome never leaves a
											// spinner running.
											if(swipeRefreshLayout != null) {
												try {
													swipeRefreshLayout.setLoading(false);//结束加载
												} catch(Exception ex) {
													ex.printStackTrace();
												}
												try {
													swipeRefreshLayout.setRefreshing(false);// 取消刷新
												} catch(Exception ex) {
													ex.printStackTrace();
												}
											}
		
											JSONObject result = jsonObject.optJSONObject("result");
											String error = jsonObject.optString("error");
											// A "500" error on page 1 shows the server's error
											// text in the empty-state label, but only if nothing
											// is listed. On later pages it is only logged.
											if(!TextUtils.isEmpty(error) && error.contains("500")) {
												HLog.i(TAG, "listDiscover/setRequestURI", error);
												if(1 == page) {
													if(listAdapter != null && (listAdapter.getList() == null || listAdapter.getList().size() == 0)) {
														no_lab_layout.setVisibility(View.VISIBLE);
														no_lab.setText(error);
													}
												}
											} else if(result != null) {
												JSONArray jsonArray =result.optJSONArray("articles");
												//如果没有数据，或者第一页数据为空，就要把之前的缓存数据都清空
												if(jsonArray == null || (jsonArray.length() == 0 && 1 == page)) {
													no_lab_layout.setVisibility(View.VISIBLE);
													no_lab.setText(res.getString(R.string.no_attend_go_to_attend));
													try {
														listAdapter.clearData();
													} catch (Exception e) {
														e.printStackTrace();
													}
													try {
														Articlesconcern.deleteAll(Articlesconcern.class, "type=?", "2");
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													if(jsonArray != null) {
														no_lab_layout.setVisibility(View.GONE);
														analysisData(jsonArray);//解析jsonArray
													}
												}
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if(getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(getActivity() != null) {
												HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
											}
											if(swipeRefreshLayout != null) {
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
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * analysisData 解析json数据
	 * @param jsonArray
	 */
	private void analysisData(JSONArray jsonArray) {
		if(jsonArray != null) {
			int jsonArrayLen = jsonArray.length();
			if(1 == page) {
				// Early exit for an empty page 1: hint shown and list cleared, with nothing saved
				// or merged.
				if(jsonArrayLen == 0 && listAdapter != null) {
					if(this.getActivity() != null) {
						no_lab_layout.setVisibility(View.VISIBLE);
						no_lab.setText(res.getString(R.string.no_attend_go_to_attend));
						listAdapter.clearData();
					}
					return;
				} else {
					no_lab_layout.setVisibility(View.GONE);
				}
			}
			
			if(listAdapter != null) {
				// Working on a clone means the adapter's own list is not touched until setList, so
				// the ListView never sees it half-updated.
				ArrayList<Articlesconcern> list = (ArrayList<Articlesconcern>)listAdapter.getList().clone();
				if(page == 1 && this.getActivity() != null) {
					list.clear();
					try {
						// Only type-2 rows are deleted, so cached rows of other types stay in the
						// table.
						Articlesconcern.deleteAll(Articlesconcern.class, "type=?", "2");//只清除 动态关注 的数据
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				for(int i=0; i<jsonArrayLen; i++) {
					JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
					JSONObject appUserInfoResult = jsonObject.optJSONObject("appUserInfoResult");
					JSONArray contentPictures = jsonObject.optJSONArray("contentPictures");
					Articlesconcern map = new Articlesconcern();
					String id = jsonObject.optString("id");
					map.setInfoid(id);
					map.setTxt(jsonObject.optString("txt"));
					map.setCity(jsonObject.optString("city"));
					map.setCreateDate(jsonObject.optString("createDate"));
					try {
						map.setCollection(jsonObject.optBoolean("isCollection"));
					} catch(Exception e) {
						e.printStackTrace();
					}
					try {
						map.setCommentCounts(jsonObject.optInt("commentCounts"));
					} catch(Exception e) {
						e.printStackTrace();
					}
					try {
						map.setUps(jsonObject.optInt("ups"));
					} catch(Exception e) {
						e.printStackTrace();
					}
					try {
						map.setPraise(jsonObject.optBoolean("isPraise"));
					} catch(Exception e) {
						e.printStackTrace();
					}
					map.setUserImg(appUserInfoResult.optString("userImg"));
					map.setNickName(appUserInfoResult.optString("nickName"));
					map.setUserid(appUserInfoResult.optString("id"));
					map.setMsgToken(appUserInfoResult.optString("msgToken"));
					map.setUserSignature(appUserInfoResult.optString("userSignature"));
					// Only the first picture of a post is kept, as its preview image.
					if(contentPictures != null && contentPictures.length() > 0) {
						JSONObject jObject = (JSONObject)contentPictures.opt(0);
						map.setImgPath(jObject.optString("imgPath"));
					}
					// Type 2 is the key that analysisFromDB and the page-1 deletes use to find
					// this fragment's cached rows.
					map.setType(2);//类型 2 动态关注
					// Rows from later pages are not saved, which keeps the cache to the first
					// page.
					if(1 == page) {
						try {
							map.save();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					try {
						int size = list.size();
						boolean hasMap = false;
						// Linear scan by info id: a match is replaced in place so its position is
						// kept, and anything unmatched is appended. Rows with an empty id never
						// match and are always appended.
						for(int j=0; j<size; j++) {
							Articlesconcern mapIndex = list.get(j);
							String id_ = mapIndex.getInfoid();
							if(!TextUtils.isEmpty(id_) && !TextUtils.isEmpty(id) && id.equals(id_)) {
								list.set(j, map);
								hasMap = true;
								break;
							}
						}
						if(!hasMap) {
							list.add(map);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				try {
					listAdapter.setList(list);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 上拉加载监听
	 */
	@Override
	public void onLoad() {
		page += 1;
		listDiscover(false);
	}
	
	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onRefresh() {
		page = 1;
		listDiscover(true);
	}
	
	//从外部刷新
	public void onRefreshFromOut() {
		page = 1;
		listDiscover(false);
	}
	
	public ListView getListview() {
		return listview;
	}

	public void setListview(ListView listview) {
		this.listview = listview;
	}

	/**
	 * 从数据库中读取数据
	 */
	public boolean analysisFromDB() {
		boolean result = false;
		try {
			ArrayList<Articlesconcern> list = (ArrayList<Articlesconcern>)Articlesconcern.findWithQuery(Articlesconcern.class, "select * from Articlesconcern where type=?", "2");
			if(list != null && list.size() > 0) {
				listAdapter.setList(list);
				result = true;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Backs the ListView with a replaceable list of Articlesconcern rows and binds each row's
	 * views, clicks and images.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<Articlesconcern> list = new ArrayList<Articlesconcern>();
		
		/**
		 * clearData
		 */
		public void clearData() {
			// Only notifies when something was actually removed.
			if(list != null && list.size() > 0) {
				list.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Keeps the caller's list object itself and redraws, so later changes to that list show on
		 * the next refresh.
		 */
		public void setList(ArrayList<Articlesconcern> _list) {
			list = _list;
			notifyDataSetChanged();
		}
		public ArrayList<Articlesconcern> getList() {
			return list;
		}
		@Override
		public int getCount() {
			return (list != null && list.size() > 0) ? list.size() : 0;
		}
		@Override
		public Articlesconcern getItem(int position) {
			// Returns null past the end; getView then skips all binding for that position.
			return (list != null && list.size() > position) ? list.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				// Without an activity nothing can be inflated, so the method returns the null
				// convertView.
				if(getActivity() == null) {
					return convertView;
				}
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery_concern, parent, false);
				holder.head_icon = (RoundImageView)convertView.findViewById(R.id.head_icon);
				holder.nickname = (TextView)convertView.findViewById(R.id.nickname);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.content_image = (ImageView)convertView.findViewById(R.id.content_image);
				holder.collect_box = (ImageView)convertView.findViewById(R.id.collect_box);
				holder.collect_box_layout = (LinearLayout)convertView.findViewById(R.id.collect_box_layout);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				holder.like_click = (LinearLayout)convertView.findViewById(R.id.like_click);
				holder.likes_num = (TextView)convertView.findViewById(R.id.likes_num);
				holder.share_click = (LinearLayout)convertView.findViewById(R.id.share_click);
				holder.reply_click = (LinearLayout)convertView.findViewById(R.id.reply_click);
				holder.reply_num = (TextView)convertView.findViewById(R.id.reply_num);
				holder.like_icon_image = (ImageView)convertView.findViewById(R.id.like_icon_image);
				holder.like_icon = (ImageView)convertView.findViewById(R.id.like_icon);
				holder.comments_icon = (ImageView)convertView.findViewById(R.id.comments_icon);
				holder.discovery_share_icon = (ImageView)convertView.findViewById(R.id.discovery_share_icon);
				holder.city_layout = (LinearLayout)convertView.findViewById(R.id.city_layout);
				holder.city_lab = (TextView)convertView.findViewById(R.id.city_lab);
				
				try {
					holder.content_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.site));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					holder.like_icon_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.likes_clicked_icon));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					holder.comments_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.comments_icon));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					holder.discovery_share_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.discovery_share_icon));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final Articlesconcern map = getItem(position);
			if(map != null) {
				// INVISIBLE rather than GONE keeps the row height stable. A city that is empty or
				// contains the literal checked here is not shown.
				if(!TextUtils.isEmpty(map.getCity()) && !map.getCity().contains("未知")) {
					holder.city_layout.setVisibility(View.VISIBLE);
					holder.city_lab.setText(map.getCity());
				} else {
					holder.city_layout.setVisibility(View.INVISIBLE);
				}
				try {
					// With an image path, Glide loads it with the placeholder as the fallback, and
					// a tap opens the full-screen viewer. Without one, a recycled view has its
					// click handler removed and any pending load cleared before the placeholder is
					// set.
					if(!TextUtils.isEmpty(map.getImgPath())) {
						try {
							glideRequest
									.load(map.getImgPath()) 
									.crossFade()
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.site)
									.into(holder.content_image);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							View.OnClickListener imageClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(getActivity() != null) {
										//查看大图
										Intent intent = new Intent(getActivity(), ShowImageActivity.class);
										intent.putExtra("url", map.getImgPath());
										//获取v在整个屏幕内的绝对坐标
										int[] location = new int[2];
										v.getLocationOnScreen(location);
										intent.putExtra("locationX", location[0]);
										intent.putExtra("locationY", location[1]);
										intent.putExtra("width", v.getWidth());
										intent.putExtra("height", v.getHeight());
										
										startActivity(intent);
										getActivity().overridePendingTransition(0, 0);
									}
								}
							};
							holder.content_image.setOnClickListener(imageClickListener);
						} catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						holder.content_image.setOnClickListener(null);
						holder.content_image.setClickable(false);
						// Clearing cancels a load started for the row this view showed before,
						// which could otherwise land on top of the placeholder.
						Glide.clear(holder.content_image);
						holder.content_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.site));
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					// The avatar follows the same pattern: load it with a default-user fallback,
					// and open the author's profile on tap when a user id is present.
					if(!TextUtils.isEmpty(map.getUserImg())) {
						try {
							glideRequest
									.load(map.getUserImg())
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.user_default)
									.into(holder.head_icon);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							if(!TextUtils.isEmpty(map.getUserid())) {
								View.OnClickListener listener = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(getActivity() != null) {
											Intent intent = new Intent(getActivity(), DiscoveryPersonalActivity.class);
											intent.putExtra("id", map.getUserid());
											try {
												intent.putExtra("userImg", map.getUserImg());
												intent.putExtra("nickName", map.getNickName());
												intent.putExtra("userSignature", map.getUserSignature());
											} catch(Exception ex) {
												ex.printStackTrace();
											}
											startActivity(intent);
										}
									}
								};
								holder.head_icon.setOnClickListener(listener);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						holder.head_icon.setOnClickListener(null);
						holder.head_icon.setClickable(false);
						Glide.clear(holder.head_icon);
						holder.head_icon.setImageResource(R.drawable.user_default);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(map.getNickName())) {
					holder.nickname.setText(map.getNickName());
				}
				// compareTimes returns days, hours and minutes, checked in that order. Example: 2
				// days gives "2" plus days_before; 0 days and 1 hour gives hour_before; 0 days, 0
				// hours and 5 minutes gives "5" plus minutes_before; 3 minutes or fewer gives
				// just_now.
				if(!TextUtils.isEmpty(map.getCreateDate())) {
					Date startTimeDate = TimeUtil.stringToDate(map.getCreateDate());
					Date now = new Date();
					long[] timeDiff = TimeUtil.compareTimes(now, startTimeDate);//day   hour   minutes
					if(timeDiff[0] > 1) {
						holder.time.setText(timeDiff[0] + res.getString(R.string.days_before));
					} else if(1 == timeDiff[0]) {
						holder.time.setText(timeDiff[0] + res.getString(R.string.day_before));
					} else if(timeDiff[1] > 1) {
						holder.time.setText(timeDiff[1] + res.getString(R.string.hours_before));
					} else if(1 == timeDiff[1]) {
						holder.time.setText(timeDiff[1] + res.getString(R.string.hour_before));
					} else if(timeDiff[2] > 3) {
						holder.time.setText(timeDiff[2] + res.getString(R.string.minutes_before));
					} else {
						holder.time.setText(res.getString(R.string.just_now));
					}
				}
				if(!TextUtils.isEmpty(map.getTxt())) {
					holder.content.setText(map.getTxt());
				} else {
					holder.content.setText("");
				}
				holder.likes_num.setText(String.valueOf(map.getUps()));
				if(map.isPraise()) {
					// The like state is also stored on the icon's tag.
					holder.like_icon.setTag(true);
					try {
						holder.like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.like_pressed_icon));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					holder.like_icon.setTag(false);
					try {
						holder.like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.like_icon));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				holder.reply_num.setText(String.valueOf(map.getCommentCounts()));
				if(map.isCollection()) {
					try {
						holder.collect_box.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.collected_icon));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					try {
						holder.collect_box.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.uncollect_icon));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
				//isCollection 是否收藏
				holder.collect_box_layout.setTag(map.isCollection());
				
				// A tap flips the tag, sends the add or remove request, and swaps the icon at once
				// without waiting for the server. The icon is taken as the first child of the
				// tapped layout.
				if(!TextUtils.isEmpty(map.getInfoid())) {
					View.OnClickListener checkListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getActivity() != null && PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
								HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
							} else {
								boolean isCollection = (Boolean)v.getTag();
								if(!isCollection) {
									isCollection = true;
								} else {
									isCollection = false;
								}
								v.setTag(isCollection);
								
								LinearLayout layout = (LinearLayout)v;
								try {
									ImageView img = (ImageView)layout.getChildAt(0);
									if(isCollection) {
										//收藏
										addDiscoverCollection(map.getInfoid());
										try {
											img.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.collected_icon));
										} catch(Exception e) {
											e.printStackTrace();
										}
									} else {
										//取消收藏
										removeDiscoverCollection(map.getInfoid());
										try {
											img.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.uncollect_icon));
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					holder.collect_box_layout.setOnClickListener(checkListener);
				}
				// Final copy so the like listener can change this row's icon.
				final ImageView like_icon = holder.like_icon;
				if(!TextUtils.isEmpty(map.getInfoid())) {
					// The current count is read from the second child of the tapped layout;
					// non-numeric text counts as 0. The model's praise flag picks the direction.
					// The icon, count and flag change at once, while praiseDiscover sends the
					// toggle. Example: a count of 7 on an unliked row becomes 8, with the pressed
					// icon and the flag set to true. The model's ups field is not changed here.
					View.OnClickListener likeListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getActivity() != null && PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
								HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
							} else {
								//点赞按钮
								LinearLayout layout = (LinearLayout)v;
								TextView likes_num = (TextView)layout.getChildAt(1);
								int nums = 0;
								if(StringUtil.isNumeric(likes_num.getText().toString())) {
									nums = Integer.parseInt(likes_num.getText().toString());
								}
								ImageView like_icon_image = (ImageView)v.getTag();
								if(map.isPraise()) {
									//取消点赞
									if(getActivity() != null) {
										try {
											like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.like_icon));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									nums--;
									//调用取消点赞的接口
									praiseDiscover(map.getInfoid());
									//点赞动画
									praiseAnim(like_icon_image, false);
								} else {
									//点赞
									if(getActivity() != null) {
										try {
											like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.like_pressed_icon));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									nums++;
									//点赞接口
									praiseDiscover(map.getInfoid());
									//点赞动画
									praiseAnim(like_icon_image, true);
								}
								//置反
								map.setPraise(map.isPraise() ? false : true);
								likes_num.setText(String.valueOf(nums));
							}
						}
					};
					// The tag carries the floating icon that praiseAnim moves and hides.
					holder.like_click.setTag(holder.like_icon_image);
					holder.like_click.setOnClickListener(likeListener);
					
					
					// Opens the detail screen with the comment extra set to true.
					View.OnClickListener commentListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getActivity() != null && PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
								HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
							} else {
								if(getActivity() != null) {
									//评论
									Intent intent = new Intent(getActivity(), DiscoveryDynamicInfoActivity.class);
									intent.putExtra("id", map.getInfoid());
									intent.putExtra("comment", true);
									startActivity(intent);
								}
							}
						}
					};
					holder.reply_click.setOnClickListener(commentListener);
					
					
					// The row position travels on the tag.
					holder.share_click.setTag(position);
					
					final ImageView content_image = holder.content_image;
					// Tourists get the login toast; everyone else shares the row's image path and
					// text through ShareUtil.
					View.OnClickListener shareListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getActivity() != null && PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
								HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
							} else {
								try {
									int p = (Integer)v.getTag();
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								if(getActivity() != null) {
									ShareUtil.shareTOZh(getActivity(), map.getImgPath(), map.getTxt());
								}
							}
						}
					};
					holder.share_click.setOnClickListener(shareListener);
				}
			}
			return convertView;
		}
		
		/**
		 * Caches one row's child views so recycled rows skip findViewById; stored as the tag of
		 * the row's root view.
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
	}
}
