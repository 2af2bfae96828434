/*
 * Shows a grid of photos, one per article, for either the signed-in user or another user whose id
 * comes in the activity intent. On start it draws the cached first page from a local table keyed
 * by `method`, then asks the server again 500 ms later without a spinner. With no usable cache it
 * asks at once with the spinner on. Pull-to-refresh goes back to page 1, and load-more advances
 * `page` and appends. Server replies are handed to the UI thread, where analysisData fills `list`;
 * the grid adapter reads that list, and a tap passes it to the image pager.
 */
package com.zalvavex.scale.fragment;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.ImagePagerActivity;
import com.zalvavex.scale.bean.Jsonresutlstring;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.RefreshLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the pull-to-refresh and the load-more listener of its own RefreshLayout, so both
 * gestures come back to onRefresh and onLoad here.
 */
public class MydiscoveryPhotosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private final String TAG = getClass().getSimpleName();

	private RequestManager glideRequest;
	private Resources res;
	/**
	 * method is the cache key: "my" for the signed-in user, or "listOtherUserInfo" joined with the
	 * id. So id 42 gives "listOtherUserInfo42", and each user shown gets a row of its own.
	 */
	private String userid, method;

	private TextView no_lab;
	private RefreshLayout swipeRefreshLayout;
	private LinearLayout no_lab_layout;

	private GridView photo_gridview;
	/**
	 * Image URLs in grid order. The adapter reads this list directly, so any change needs
	 * notifyDataSetChanged, and a tap sends the whole list to the pager.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private BaseAdapter gridAdapter;

	/**
	 * 1-based page of the current or next request; page 1 replaces the grid and is cached, while
	 * higher pages append.
	 */
	private int page = 1;
	/**
	 * Read from the intent extra "fromMine"; every load path uses it to choose between my() and
	 * listOtherUserInfo().
	 */
	private boolean fromMine = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These fields are set only while attached; initView makes the same check before it uses
		// res.
		if (getActivity() != null) {
			glideRequest = Glide.with(getActivity());
			res = getResources();
			fromMine = getActivity().getIntent().getBooleanExtra("fromMine", false);
			userid = getActivity().getIntent().getStringExtra("id");
		}
		View view = inflater.inflate(R.layout.fragment_mydiscovery_photo, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View view) {
		if (getActivity() != null) {
			swipeRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setOnLoadListener(this);

			no_lab = (TextView) view.findViewById(R.id.no_lab);
			no_lab_layout = (LinearLayout) view.findViewById(R.id.no_lab_layout);

			photo_gridview = (GridView) view.findViewById(R.id.photo_gridview);
			gridAdapter = new GridAdapter();
			photo_gridview.setAdapter(gridAdapter);

			AdapterView.OnItemClickListener gridItemListener = new AdapterView.OnItemClickListener() {

				// For every item, records its on-screen position and size, so the pager gets one
				// entry per URL, index for index. getChildAt takes an index among the visible
				// children, so position i maps to i minus the first visible position: with item 6
				// first on screen, item 8 is child 2. Items off screen have no child and get
				// zeros.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (getActivity() != null) {
						int itemCount = parent.getCount();
						ArrayList<HashMap<String, Object>> imgLocList = new ArrayList<HashMap<String, Object>>();  //图片的数值

						for (int i = 0; i < itemCount; i++) {
							HashMap<String, Object> locMap = new HashMap<String, Object>();
							int[] location = new int[2];
							View childView = parent.getChildAt(i - parent.getFirstVisiblePosition());
							if (childView != null) {
								childView.getLocationOnScreen(location);
							}
							locMap.put("locationX", location[0]);
							locMap.put("locationY", location[1]);
							locMap.put("width", childView != null ? childView.getWidth() : 0);
							locMap.put("height", childView != null ? childView.getHeight() : 0);
							imgLocList.add(locMap);
						}

						Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
						intent.putExtra("image_urls", list);
						intent.putExtra("image_index", position);
						if (imgLocList != null) {
							intent.putExtra("imgLocList", imgLocList);
						}
						startActivity(intent);
						// Turns off the default window animation for starting the pager.
						getActivity().overridePendingTransition(0, 0);
					}
				}
			};
			photo_gridview.setOnItemClickListener(gridItemListener);

			// A cache hit draws at once, and the refresh runs later without a spinner (flag
			// false). A miss fetches right away with the spinner (flag true).
			page = 1;
			if (fromMine) {
				method = "my";
				boolean result = analysisFromDB();
				if (!result) {
					my(true);
				} else {
					new Handler().postDelayed(new Runnable(){
						public void run() {
							my(false);
						}
					}, 500);
				}
			} else {
				method = "listOtherUserInfo" + userid;
				boolean result = analysisFromDB();
				if (!result) {
					listOtherUserInfo(true);
				} else {
					new Handler().postDelayed(new Runnable(){
						public void run() {
							listOtherUserInfo(false);
						}
					}, 500);
				}
			}
		}
	}

	/**
	 * Fetches one page of the signed-in user's articles with an HTTP GET built from `page` and
	 * device details. flag true turns the spinner on, and only when page is 1. OkHttp calls the
	 * callback off the UI thread, so every view change is posted through runOnUiThread and skipped
	 * once the fragment is detached.
	 */
	private void my(final boolean flag) {
		if (getActivity() != null) {
			try {
				String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
				// Without a stored token, no request is sent and a running spinner is stopped.
				if (TextUtils.isEmpty(msgToken)) {
					HLog.showToast(getActivity(), R.string.login_invalid, 1);
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setLoading(false);
				} else {
					if (1 == page && flag) {
						// On the first load this runs from initView, so the layout is measured
						// before the spinner is turned on.
						swipeRefreshLayout.measure(0, 0);
						swipeRefreshLayout.setRefreshing(true);
					}

					String requestId = HkApplication.application.getAppId();
					String imei = HkApplication.getIMEI(getActivity());

					// A LinkedHashMap keeps the query parameters in the order they are put.
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("requestId", requestId);
					params.put("msgToken", msgToken);
					params.put("deviceId", imei);
					params.put("method", "my");
					params.put("platType", "Android");
					params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
					params.put("page", String.valueOf(page));

					String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
					HLog.v(TAG, "discoverList", requestUrl);

					Request request = new Request.Builder().url(requestUrl).build();

					Callback callback = new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							e.printStackTrace();

							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Only load-more pages are rolled back. A failed page 3
										// puts page back to 2, so the next onLoad asks for 3
										// again, while page 1 stays 1.
										if (page > 1) {
											page--;
										}
										if (getActivity() != null) {
											HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, 0);
										}

										// Each stop call has its own try, so a failure in one
										// still lets the other run.
										if (swipeRefreshLayout != null) {
											try {
												swipeRefreshLayout.setRefreshing(false);
											} catch (Exception e) {
												e.printStackTrace();
											}
											try {
												swipeRefreshLayout.setLoading(false);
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
							try {
								// The body is parsed off the UI thread. If it isn't JSON, the
								// spinners are stopped and a toast is shown.
								final JSONObject jsonObject = new JSONObject(response.body().string());
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (swipeRefreshLayout != null) {
												try {
													swipeRefreshLayout.setRefreshing(false);
												} catch (Exception e) {
													e.printStackTrace();
												}
												try {
													swipeRefreshLayout.setLoading(false);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											final JSONObject result = jsonObject.optJSONObject("result");
											String error = jsonObject.optString("error");

											// An error that contains "500" means there is nothing
											// to show: the list is emptied and the empty label is
											// shown. Any other error, or none, hides the label and
											// uses result.
											if (!TextUtils.isEmpty(error) && error.contains("500")) {
												HLog.i(TAG, "my/setRequestURI", error);
												no_lab_layout.setVisibility(View.VISIBLE);
												no_lab.setText(res.getString(R.string.this_one_has_no_news));
												list.clear();
												gridAdapter.notifyDataSetChanged();
											} else {
												no_lab_layout.setVisibility(View.GONE);

												// The cache row is deleted and then saved again, so
												// each key has at most one row. Only page 1 is
												// written.
												if (result != null) {
													analysisData(result);
													// This return leaves only the Runnable, so pages
													// past 1 are shown but never cached.
													if (1 != page) {
														return;
													}

													try {
														Jsonresutlstring.deleteAll(Jsonresutlstring.class,
																"methodname=?", method);
													} catch (Exception e) {
														e.printStackTrace();
													}

													try {
														Jsonresutlstring jsonresutlstring = new Jsonresutlstring();
														jsonresutlstring.setMethodname(method);
														jsonresutlstring.setJsonobject(result.toString());
														jsonresutlstring.save();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onParseFailed();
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
	 * Used by both requests when the body is not JSON. It gives the same toast and spinner stop as
	 * a network failure, but leaves page as it is.
	 */
	private void onParseFailed() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, 0);
					}
					if (swipeRefreshLayout != null) {
						try {
							swipeRefreshLayout.setRefreshing(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							swipeRefreshLayout.setLoading(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Same flow as my() but for another user: it adds the user id to the query and caches under
	 * that user's key. On an error with "500" it shows the server's error text and leaves the grid
	 * as it is.
	 */
	private void listOtherUserInfo(final boolean flag) {
		if (getActivity() != null) {
			try {
				String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
				if (TextUtils.isEmpty(msgToken)) {
					HLog.showToast(getActivity(), R.string.login_invalid, 1);
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setLoading(false);
				} else {
					if (1 == page && flag) {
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
					params.put("method", "listOtherUserInfo");
					params.put("id", userid);
					params.put("page", String.valueOf(page));

					String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
					HLog.v(TAG, "discoverList", requestUrl);

					Request request = new Request.Builder().url(requestUrl).build();

					Callback callback = new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							e.printStackTrace();

							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (page > 1) {
											page--;
										}
										if (getActivity() != null) {
											HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, 0);
										}

										if (swipeRefreshLayout != null) {
											try {
												swipeRefreshLayout.setLoading(false);
											} catch (Exception e) {
												e.printStackTrace();
											}
											try {
												swipeRefreshLayout.setRefreshing(false);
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
							try {
								final JSONObject jsonObject = new JSONObject(response.body().string());
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (swipeRefreshLayout != null) {
												try {
													swipeRefreshLayout.setLoading(false);
												} catch (Exception e) {
													e.printStackTrace();
												}
												try {
													swipeRefreshLayout.setRefreshing(false);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											final JSONObject result = jsonObject.optJSONObject("result");
											String error = jsonObject.optString("error");

											if (!TextUtils.isEmpty(error) && error.contains("500")) {
												HLog.i(TAG, "listOtherUserInfo/setRequestURI", error);
												no_lab_layout.setVisibility(View.VISIBLE);
												no_lab.setText(error);
											} else {
												no_lab_layout.setVisibility(View.GONE);
												if (result != null) {
													analysisData(result);
													if (1 != page) {
														return;
													}

													try {
														Jsonresutlstring.deleteAll(Jsonresutlstring.class,
																"methodname=?", method);
													} catch (Exception e) {
														e.printStackTrace();
													}

													try {
														Jsonresutlstring jsonresutlstring = new Jsonresutlstring();
														jsonresutlstring.setMethodname(method);
														jsonresutlstring.setJsonobject(result.toString());
														jsonresutlstring.save();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onParseFailed();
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
	 * Fills `list` from a reply, whether it came from the server or the cache. A missing
	 * listArticle empties the grid and shows the empty label. On page 1 the list is replaced, and
	 * an empty array shows the label. Each article gives at most one URL, the highImgPath of its
	 * first picture, and articles without pictures are skipped: 10 articles of which 3 have no
	 * pictures give 7 cells.
	 */
	private void analysisData(final JSONObject result) {
		if (result != null) {
			JSONArray jsonArray = result.optJSONArray("listArticle");
			if (jsonArray == null) {
				no_lab_layout.setVisibility(View.VISIBLE);
				no_lab.setText(res.getString(R.string.this_one_has_no_news));
				list.clear();
				gridAdapter.notifyDataSetChanged();
			} else {
				no_lab_layout.setVisibility(View.GONE);

				int jsonArrayLen = jsonArray.length();

				if (1 == page) {
					list.clear();
					gridAdapter.notifyDataSetChanged();

					if (jsonArrayLen == 0) {
						no_lab_layout.setVisibility(View.VISIBLE);
						no_lab.setText(res.getString(R.string.this_one_has_no_news));
						return;
					} else {
						no_lab_layout.setVisibility(View.GONE);
					}
				}

				for (int i = 0; i < jsonArrayLen; i++) {
					JSONArray contentPictures = ((JSONObject) jsonArray.opt(i)).optJSONArray("contentPictures");
					if (contentPictures != null && contentPictures.length() > 0) {
						String imgPath = ((JSONObject) contentPictures.opt(0)).optString("highImgPath");
						try {
							list.add(imgPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// One notify after the loop refreshes the grid for all appended URLs.
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes one cell by index; an index out of range is caught and printed. Removing the last
	 * cell shows the empty label. The cached row is not changed.
	 */
	public void deleteItem(int position) {
		try {
			list.remove(position);
			gridAdapter.notifyDataSetChanged();

			if (list.size() == 0) {
				no_lab_layout.setVisibility(View.VISIBLE);
				no_lab.setText(res.getString(R.string.this_one_has_no_news));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoad() {
		// page is advanced before the request and is rolled back if the request fails.
		page++;
		if (fromMine) {
			my(false);
		} else {
			listOtherUserInfo(false);
		}
	}

	@Override
	public void onRefresh() {
		// Goes back to page 1 and fetches with the spinner on; the reply then replaces the list in
		// analysisData.
		if (list != null && list.size() > 0) {
			list.clear();
		}
		page = 1;
		if (fromMine) {
			my(true);
		} else {
			listOtherUserInfo(true);
		}
	}

	/**
	 * Draws the cached page 1 for the current `method`. An empty lookup makes get(0) throw, and
	 * that, like bad JSON, is caught and returns false. true means a cached reply was drawn.
	 */
	public boolean analysisFromDB() {
		boolean flag = true;
		try {
			List<Jsonresutlstring> jsonresutlstring = Jsonresutlstring.find(Jsonresutlstring.class,
					"methodname=?", method);

			JSONObject jsonObject = new JSONObject(jsonresutlstring.get(0).getJsonobject());
			if (jsonObject != null) {
				analysisData(jsonObject);
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	/**
	 * Adapter over `list`; an item is its URL, and the item id is its position.
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public String getItem(int position) {
			String image = null;
			if (list != null) {
				image = list.get(position);
			}
			return image;
		}

		private class ViewHolder {
			public ImageView image;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated and its ImageView is kept in the tag; a recycled cell reuses
			// the holder from its tag.
			if (convertView == null && getActivity() != null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery_person_image_grid, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = getItem(position);
			if (url != null) {
				try {
					// Glide caches both the source and the resized image on disk, skips the
					// fade-in, and shows R.drawable.site if the load fails.
					glideRequest.load(url)
							.dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.error(R.drawable.site)
							.into(holder.image);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}
	}
}
