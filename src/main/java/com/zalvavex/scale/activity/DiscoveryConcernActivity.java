/*
 * Shows a pull-to-refresh list of the users someone follows and lets each row be followed or
 * unfollowed. The person is either the signed-in user (extra fromMine) or the user whose id
 * arrives in the extra "id". onCreate reads the extras and calls initView, which wires the views
 * and starts the first load; onResume and onRefresh reload using the same fromMine switch. Each
 * load sends the stored token and device fields, returns to the UI thread, stops the spinner and
 * passes the appUserInfoResults array to analysisData, which fills ListAdapter with one map per
 * user. Row buttons flip their row at once and call addAttentionUser or removeAttentionUser, which
 * broadcast an update when the server reports success.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.RefreshLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(11)
public class DiscoveryConcernActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Used both as the log tag and as the page name reported to the analytics agent in onResume
	 * and onPause.
	 */
	private final String TAG = "DiscoveryConcernFragment";
	
	private Resources res;
	
	private LinearLayout share_btn;
	private LinearLayout no_lab_layout;
	
	private ACache acache;
	
	/**
	 * Pull-down spinner for the list; this activity is its refresh listener, so a pull calls
	 * onRefresh.
	 */
	private RefreshLayout swipeRefreshLayout;
	
	private ListView listview;
	private TextView no_lab;
	
	/**
	 * Created with the activity, so it is never null even though later code checks it; its backing
	 * list starts empty.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	
	/**
	 * Chooses which list is loaded: true loads the signed-in user's follows, false loads the
	 * follows of the user in userid.
	 */
	private boolean fromMine = false;
	
	/**
	 * Id of the user whose follows are shown when fromMine is false; it is sent as the "id"
	 * parameter of listOtherAttentionUser.
	 */
	private String userid;
	/**
	 * One Glide request manager bound to this activity, reused by every row so image loads follow
	 * the activity's lifecycle.
	 */
	private RequestManager glideRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//推送统计
		PushAgent.getInstance(this).onAppStart();
		
		acache = ACache.get(this);
		res = this.getResources();
		
		glideRequest = Glide.with(this);
		
		fromMine = getIntent().getBooleanExtra("fromMine", false);
		userid = getIntent().getStringExtra("id");
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_concern);
		
		// initView also starts the first load, so the extras read above must already be set.
		initView();
	}
	private void initView() {
		
		//标题
		TextView title = (TextView) findViewById(R.id.title);
		// The title comes from the caller's "title" extra; a missing extra sets null text rather
		// than throwing.
		try {
			title.setText(getIntent().getStringExtra("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//返回按钮
		final TextView left_btn = (TextView) findViewById(R.id.left_btn);
		no_lab_layout = (LinearLayout) findViewById(R.id.no_lab_layout);
		
		AliIconUtil.initIcon(this, left_btn);
		
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscoveryConcernActivity.this.finish();
			}
		});
		
		//下拉和加载更多控件
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
		
		no_lab = (TextView) findViewById(R.id.no_lab);
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(listAdapter);
		// Opens the profile of the tapped user. The map is looked up by position in the adapter's
		// current list, so a row is skipped only when its map or its "id" is null.
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View reviewView, int position, long arg3) {
				try {
					if (listAdapter != null) {
						ArrayList<HashMap> list = listAdapter.getList();
						HashMap map = list.get(position);
						if (map != null) {
							if (map.get("id") != null) {
								String userid = map.get("id").toString();
								Intent intent = new Intent(DiscoveryConcernActivity.this, DiscoveryPersonalActivity.class);
								intent.putExtra("id", userid);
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
		
		// First load shows the spinner (true). onResume also runs right after onCreate, so first
		// display sends a second load without the spinner.
		if(fromMine){
			listAttentionUser(true);
		}else{
			listOtherAttentionUser(true);
		}
		
	}
	
	/**
	 * 关注好友
	 * @param userID
	 */
	private void addAttentionUser(String userID){
		if (TextUtils.isEmpty(userID)) {
			HLog.showToast(DiscoveryConcernActivity.this, R.string.login_invalid, Toast.LENGTH_LONG);
			return;
		}
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			//未登录
			HLog.showToast(DiscoveryConcernActivity.this, R.string.login_invalid, Toast.LENGTH_LONG);
		} else {
			String requestId = HkApplication.application.getAppId();
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = HkApplication.getIMEI(this);

			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", deviceId);
			params.put("method", "addAttentionUser");
			params.put("platType", "Android");
			params.put("id", userID);
			String deviceName = PhoneInfo.getBrand() + " " + PhoneInfo.getModel();
			params.put("platDesc", deviceName);
			// attachHttpGetParams writes the LinkedHashMap into the URL, and the map keeps
			// insertion order, so the parameters appear in the order they were put.
			String url = OkHttpUtil.attachHttpGetParams(Urls.address, params);

			Request request = new Request.Builder().url(url).build();
			HLog.e(TAG, "addAttentionUser", Urls.address);

			Callback callback = new Callback() {
				public void onFailure(final Request request, final IOException e) {
					HLog.v(TAG, "request", Urls.address);
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								HLog.showToast(DiscoveryConcernActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				// The body is read on the callback thread, and only the parsed object is handed to
				// the UI thread. A body that is not JSON is caught below and only printed, so the
				// user gets no message.
				public void onResponse(Response response) throws IOException {
					// 请求结果为json格式
					try {
						final JSONObject jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");

								// Only an error text containing "500" counts as failure here. Any
								// other error text, or none at all, takes the success branch and
								// sends the update broadcast.
								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									
									HLog.i(TAG, "addAttentionUser/setRequestURI", error);
									return;
									
								} else {
									
									// The action string is the fixed prefix plus
									// "MenuDiscoveryFragment", so it reaches only receivers
									// registered for exactly that action.
									sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION." + "MenuDiscoveryFragment"));
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			OkHttpUtil.post(request, callback);
		}
	}
	
	/**
	 * 取消关注好友
	 * @param userID
	 */
	private void removeAttentionUser(String userID){
		if (TextUtils.isEmpty(userID)) {
			HLog.showToast(DiscoveryConcernActivity.this, R.string.login_invalid, Toast.LENGTH_LONG);
			return;
		}
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			//未登录
			HLog.showToast(DiscoveryConcernActivity.this, R.string.login_invalid, Toast.LENGTH_LONG);
		} else {
			FormEncodingBuilder postBuilder = new FormEncodingBuilder();
			String requestId = HkApplication.application.getAppId();
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = HkApplication.getIMEI(this);
			postBuilder.add("requestId", requestId);
			postBuilder.add("msgToken", msgToken);
			postBuilder.add("deviceId", deviceId);
			postBuilder.add("platType", "Android");
			String deviceName = PhoneInfo.getBrand() + " " + PhoneInfo.getModel();
			postBuilder.add("platDesc", deviceName);
			postBuilder.add("method", "removeAttentionUser");
			postBuilder.add("id", userID);

			// Urls.address is both the URL and the endpoint. The method field in the body tells
			// the server which operation to run.
			Request request = new Request.Builder().url(Urls.address).post(postBuilder.build()).build();
			HLog.v(TAG, "request", request.urlString());

			Callback callback = new Callback() {
				public void onFailure(final Request request, final IOException e) {
					HLog.v(TAG, "request", request.urlString());
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								HLog.showToast(DiscoveryConcernActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				public void onResponse(Response response) throws IOException {
					// 请求结果为json格式
					try {
						final JSONObject jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");

								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									
									HLog.i(TAG, "removeAttentionUser/setRequestURI", error);
									return;
									
								} else {
									
									sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION." + "MenuDiscoveryFragment"));
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			OkHttpUtil.post(request, callback);
		}
	}
	
	/** 获取当前用户已经关注的好友列表*/
	private void listAttentionUser(final boolean showRefresh){
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			//未登录
			HLog.showToast(DiscoveryConcernActivity.this, R.string.login_invalid, Toast.LENGTH_LONG);
			// Ends any pull gesture in progress, so the spinner does not keep turning when no
			// request is sent.
			swipeRefreshLayout.setRefreshing(false);
		} else {
			if (showRefresh) {
				// Measuring first gives the layout a size, so setRefreshing(true) can show the
				// spinner even before the first layout pass has run.
				swipeRefreshLayout.measure(0, 0);
				swipeRefreshLayout.setRefreshing(true);
			}
			String requestId = HkApplication.application.getAppId();
			String deviceId = HkApplication.getIMEI(this);
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", deviceId);
			params.put("platType", "Android");
			String deviceName = PhoneInfo.getBrand() + " " + PhoneInfo.getModel();
			params.put("platDesc", deviceName);
			params.put("method", "listAttentionUser");
			String url = OkHttpUtil.attachHttpGetParams(Urls.address, params);
			Request request = new Request.Builder().url(url).build();
			HLog.e(TAG, "listAttentionUser", Urls.address);
			
			Callback callback = new Callback() {
				public void onFailure(final Request request, final IOException e) {
					e.printStackTrace();
					// Network failure: show the retry toast and stop the spinner, leaving the
					// current rows on screen.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (DiscoveryConcernActivity.this != null) {
								HLog.showToast(DiscoveryConcernActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
							}
							if (swipeRefreshLayout != null) {
								try {
									swipeRefreshLayout.setRefreshing(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				public void onResponse(Response response) throws IOException {
					// 请求结果为json格式
					try {
						final JSONObject jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The spinner is stopped first, so it ends on every parsed reply,
								// including error replies and empty ones.
								if (swipeRefreshLayout != null) {
									try {
										swipeRefreshLayout.setRefreshing(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");
								
								// A "500" error shows the server's error text in the empty label
								// instead of the list. The old rows stay in the adapter and are
								// not cleared.
								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									
									HLog.i(TAG, "listDiscover/setRequestURI", error);
									no_lab_layout.setVisibility(View.VISIBLE);
									no_lab.setText(error);
									return;
									
								}else{
									// A reply with no "result" object and no "500" error changes
									// nothing beyond stopping the spinner.
									if (result != null) {
										HLog.e(TAG, "listAttentionUser/result", result.toString());
										JSONArray appUserInfoResults = result.optJSONArray("appUserInfoResults");
										if(appUserInfoResults != null){
											analysisData(appUserInfoResults);
										}else{
											no_lab_layout.setVisibility(View.VISIBLE);
											no_lab.setText(res.getString(R.string.no_attend_go_to_attend));
											if (listAdapter != null) {
												listAdapter.clearData();
											}
										}
									}
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(response.request(), new IOException(e));
					}
				}
			};
			OkHttpUtil.get(request, callback);
		}
	}
	
	/** 获取其他用户已经关注的好友列表*/
	private void listOtherAttentionUser(final boolean showRefresh){
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			//未登录
			HLog.showToast(DiscoveryConcernActivity.this, R.string.login_invalid, Toast.LENGTH_LONG);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			if (showRefresh) {
				swipeRefreshLayout.measure(0, 0);
				swipeRefreshLayout.setRefreshing(true);
			}
			String requestId = HkApplication.application.getAppId();
			String deviceId = HkApplication.getIMEI(this);
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", deviceId);
			params.put("platType", "Android");
			String deviceName = PhoneInfo.getBrand() + " " + PhoneInfo.getModel();
			params.put("platDesc", deviceName);
			params.put("method", "listOtherAttentionUser");
			// If the activity was started without an "id" extra, userid is null and is passed to
			// attachHttpGetParams as is.
			params.put("id", userid);
			
			String url = OkHttpUtil.attachHttpGetParams(Urls.address, params);
			Request request = new Request.Builder().url(url).build();
			
			Callback callback = new Callback() {
				public void onFailure(final Request request, final IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (DiscoveryConcernActivity.this != null) {
								HLog.showToast(DiscoveryConcernActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
							}
							if (swipeRefreshLayout != null) {
								try {
									swipeRefreshLayout.setRefreshing(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				public void onResponse(Response response) throws IOException {
					// 请求结果为json格式
					try {
						final JSONObject jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (swipeRefreshLayout != null) {
									try {
										swipeRefreshLayout.setRefreshing(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");
								
								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									
									HLog.i(TAG, "listDiscover/setRequestURI", error);
									no_lab_layout.setVisibility(View.VISIBLE);
									no_lab.setText(error);
									return;
									
								}else{
									if (result != null) {
										JSONArray appUserInfoResults = result.optJSONArray("appUserInfoResults");
										if(appUserInfoResults != null){
											analysisData(appUserInfoResults);
										}else{
											no_lab_layout.setVisibility(View.VISIBLE);
											no_lab.setText(res.getString(R.string.no_attend_go_to_attend));
											if (listAdapter != null) {
												listAdapter.clearData();
											}
										}
									}
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(response.request(), new IOException(e));
					}
				}
			};
			OkHttpUtil.get(request, callback);
		}
	}
	
	/** 解析当前用户或其他用户关注的好友列表数据 */
	private void analysisData(JSONArray array){
		if (array == null) {
			no_lab_layout.setVisibility(View.VISIBLE);
			no_lab.setText(res.getString(R.string.no_attend_go_to_attend));
			if (listAdapter != null) {
				listAdapter.clearData();
			}
			return;
		} else {
			int length = array.length();			
			if(length==0){
				no_lab_layout.setVisibility(View.VISIBLE);
				no_lab.setText(res.getString(R.string.no_attend_go_to_attend));
				if (listAdapter != null) {
					listAdapter.clearData();
				}
				return;
			}else{
				no_lab_layout.setVisibility(View.GONE);
				if (listAdapter != null) {
					ArrayList<HashMap> list = new ArrayList<HashMap>();
					for (int i = 0; i < length; i++) {
						// optString returns an empty string for a missing key, so every map has
						// all four keys and none maps to null.
						JSONObject object = (JSONObject) array.opt(i);
						HashMap map = new HashMap();
						String id = object.optString("id");
						map.put("id", id);			//用户ID
						String nickname = object.optString("nickName");
						map.put("nickName", nickname);			//用户昵称
						String userimageurl = object.optString("userImg");
						map.put("userImg", userimageurl);	//用户头像URL
						String isfollower = object.optString("isFollower");
						map.put("isFollower", isfollower);	//用户是否关注
						list.add(map);
					}
					try {
						// setList swaps in the new list rather than appending, so a reload
						// replaces all rows instead of adding duplicates.
						listAdapter.setList(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
		// Reloads on every return to the screen, without forcing the spinner. This picks up follow
		// changes made on the profile screen opened from a row.
		if(fromMine){
			listAttentionUser(false);
		}else{
			listOtherAttentionUser(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	
	/**
	 * Called by the pull gesture, which already shows the spinner; passing true sets it again
	 * without harm.
	 */
	@Override
	public void onRefresh() {
		if(fromMine){
			listAttentionUser(true);
		}else{
			listOtherAttentionUser(true);
		}
	}
	
	//-----------------------------ListView----Adapter----------------------
	private class ListAdapter extends BaseAdapter {

		/**
		 * Notifies the list view only when rows were actually removed, so clearing an already
		 * empty list causes no redraw.
		 */
		public void clearData() {
			if (list == null)
				return;
			if (list.size() > 0) {
				list.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * The caller's list becomes the backing list, and later changes made by row clicks are
		 * written into these same maps.
		 */
		public void setList(ArrayList<HashMap> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public ArrayList<HashMap> getList() {
			return list;
		}

		private ArrayList<HashMap> list = new ArrayList<HashMap>();

		public int getCount() {
			return list != null ? list.size() : 0;
		}

		/**
		 * Returns null instead of throwing when position is past the end; for example, position 5
		 * in a 3-item list gives null, which getView then skips.
		 */
		public HashMap getItem(int position) {
			HashMap hashMap = null;
			if (list != null) {
				if (list.size() > position) {
					hashMap = list.get(position);
				}
			}
			return hashMap;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DiscoveryConcernActivity.this).inflate(R.layout.item_discovery_fans_list, parent, false);
				holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				holder.concern_btn = (LinearLayout) convertView.findViewById(R.id.concern_btn);
				holder.concern_icon = (TextView) convertView.findViewById(R.id.concern_icon);
				holder.concern_text = (TextView) convertView.findViewById(R.id.concern_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HashMap hashMap = getItem(position);
			if (hashMap != null) {
				//获取用户头像URL
				if (hashMap.get("userImg") != null) {
					String userimageurl = hashMap.get("userImg").toString();
					try {
						// The avatar is cropped to a circle and cached on disk in both original
						// and transformed form. A failed load shows the default user image.
						glideRequest.load(userimageurl)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.error(R.drawable.user_default)
						.transform(new GlideCircleTransform(DiscoveryConcernActivity.this))
						.into(holder.head_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//获取用户的昵称
				if (hashMap.get("nickName") != null) {
					String nickname = hashMap.get("nickName").toString();
					holder.nickname.setText(nickname);
				}
				
				AliIconUtil.initIcon(DiscoveryConcernActivity.this, holder.concern_icon);
				//获取用户是否关注
				if (hashMap.get("isFollower") != null) {
					String isfollower = hashMap.get("isFollower").toString();
					boolean isFollower = Boolean.parseBoolean(isfollower);
					if (isFollower) {
						holder.concern_text.setText(res.getString(R.string.concerned));
						holder.concern_icon.setText(res.getString(R.string.al_queding));
						holder.concern_text.setTextColor(res.getColor(R.color.white));
						holder.concern_icon.setTextColor(res.getColor(R.color.white));
						AliIconUtil.initIcon(DiscoveryConcernActivity.this, holder.concern_icon);
						holder.concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
					}else{
						holder.concern_text.setText(res.getString(R.string.concern));
						holder.concern_icon.setText(res.getString(R.string.al_add));
						holder.concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));
						holder.concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
						AliIconUtil.initIcon(DiscoveryConcernActivity.this, holder.concern_icon);
						holder.concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
					}
				}

				// The listener captures this row's map and id. It is replaced on every bind, so a
				// recycled row never acts on the user it showed before.
				if(hashMap.get("id")!=null){
					final String id = hashMap.get("id").toString();
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewHolder viewHolder = (ViewHolder) v.getTag();
							// The current state is read from the label text, not from the map. A
							// label equal to the concern string means not followed yet, so the tap
							// follows; any other label unfollows.
							if (viewHolder.concern_text.getText().toString().equals(res.getString(R.string.concern))) {
								viewHolder.concern_text.setText(res.getString(R.string.concerned));
								viewHolder.concern_icon.setText(res.getString(R.string.al_queding));
								viewHolder.concern_text.setTextColor(res.getColor(R.color.white));
								viewHolder.concern_icon.setTextColor(res.getColor(R.color.white));
								AliIconUtil.initIcon(DiscoveryConcernActivity.this, viewHolder.concern_icon);
								viewHolder.concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
								
								addAttentionUser(id);
								// The row is switched before the server replies, and the map is
								// updated so rebinding this position after scrolling shows the new
								// state. The row is not reverted if the request later fails.
								hashMap.put("isFollower", "true");
								
							} else {
								removeAttentionUser(id);
								hashMap.put("isFollower", "false");
								
								viewHolder.concern_text.setText(res.getString(R.string.concern));
								viewHolder.concern_icon.setText(res.getString(R.string.al_add));
								viewHolder.concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));
								viewHolder.concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
								AliIconUtil.initIcon(DiscoveryConcernActivity.this, viewHolder.concern_icon);
								viewHolder.concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
							}
						}
					};
					// The holder is stored on the button, so the listener can reach this row's
					// views through v.getTag().
					holder.concern_btn.setTag(holder);
					holder.concern_btn.setOnClickListener(listener);
				}
			}
			
			return convertView;
		}

		/**
		 * Holds the child views of one row so getView avoids repeated findViewById calls on
		 * recycled rows.
		 */
		public class ViewHolder {
			public TextView nickname;
			public ImageView head_icon;
			public LinearLayout concern_btn;
			public TextView concern_text;
			public TextView concern_icon;
		}
	}
}
