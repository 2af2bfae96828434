/*
 * Shows a list of followers, either of the signed-in user or of another user whose id arrives in
 * the launch intent, and lets each row follow or unfollow that person. Loading starts from
 * initView, onResume and pull-to-refresh, each picking listFollower or listOtherFollower by the
 * fromMine extra; both send a GET with the saved main_token and pass the result array to
 * analysisData. analysisData builds the row maps on a worker thread and merges them into the
 * adapter's list through posts to the UI thread, ending with setList. Row buttons change their
 * look at once and call addAttentionUser or removeAttentionUser, which POST to the same address
 * and broadcast an update action when no "500" error comes back.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注者列表(粉丝列表)
 * 
 */
public class DiscoveryFansListActivity extends Activity implements OnClickListener, OnRefreshListener {
	/**
	 * Simple class name, used as the log tag and as the page name reported to the analytics SDK in
	 * onResume and onPause.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private ListView listview;
	/**
	 * Created with the activity and never reassigned, so it is never null; its list is replaced by
	 * setList and read back by getList and by the item click listener.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	/**
	 * Page number sent with each list request; it starts at 1 and onRefresh sets it back to 1. On
	 * page 1 a result replaces the rows, on other pages it merges into them.
	 */
	private int page = 1;
	private Resources res;
	private RefreshLayout swipeRefreshLayout;
	private TextView no_lab;
	private LinearLayout no_lab_layout;
	private RequestManager glideRequest;
	/**
	 * Id of the user whose followers are listed; read from the "id" extra and sent only by
	 * listOtherFollower.
	 */
	private String userid;
	/**
	 * From the "fromMine" extra, default false; true loads the signed-in user's followers through
	 * listFollower, false loads those of userid through listOtherFollower.
	 */
	private boolean fromMine = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the app start to the Umeng push SDK.
		PushAgent.getInstance(this).onAppStart();
		res = getResources();
		// One Glide request manager tied to this activity, reused by every row's avatar load.
		this.glideRequest = Glide.with(this);
		this.fromMine = getIntent().getBooleanExtra("fromMine", false);
		this.userid = getIntent().getStringExtra("id");
		// requestWindowFeature must run before setContentView; once content is set, Android throws
		// instead of removing the title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_fans_list);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Binds the views, wires refresh, the back button and row taps, then starts the first load
	 * with the spinner shown.
	 */
	private void initView() {
		TextView title = (TextView) this.findViewById(R.id.title);
		try{
			// A missing title extra gives null, which TextView shows as empty text.
			title.setText(getIntent().getStringExtra("title"));
		}catch(Exception e){
			e.printStackTrace();
		}
		this.swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		this.swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
		this.swipeRefreshLayout.setOnRefreshListener(this);
		this.no_lab = (TextView) this.findViewById(R.id.no_lab);
		this.no_lab_layout = (LinearLayout) this.findViewById(R.id.no_lab_layout);
		TextView left_btn = (TextView) this.findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		this.listview = (ListView) this.findViewById(R.id.listview);
		this.listview.setAdapter(listAdapter);
		OnItemClickListener itemListener = new OnItemClickListener() {
			@SuppressWarnings({ "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes straight into the adapter's current list, so the
				// profile opened is the row as drawn; an out-of-range position is caught and
				// ignored, and a map without an id opens nothing.
				if (listAdapter != null) {
					try {
						HashMap map;
						ArrayList<HashMap> list = listAdapter.getList();
						map = list.get(position);
						
						if (map.get("id") != null) {
							String userid = map.get("id").toString();
							Intent intent = new Intent(DiscoveryFansListActivity.this, DiscoveryPersonalActivity.class);
							intent.putExtra("id", userid);
							DiscoveryFansListActivity.this.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		this.listview.setOnItemClickListener(itemListener);
		// This first load shows the spinner; onResume, which runs right after onCreate, asks again
		// without it.
		if(fromMine)
			this.listFollower(true);
		else
			this.listOtherFollower(true);
	}
	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes this screen.
		switch(v.getId()){
		case R.id.left_btn:
			DiscoveryFansListActivity.this.finish();
			break;
		}
	}
	/**添加关注用户*/
	private void addAttentionUser(String userID) {
		// An empty id or a missing login token ends the call before any request is built; without
		// a token the user sees the login-invalid toast.
		if(TextUtils.isEmpty(userID)){
			return;
		}
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if(TextUtils.isEmpty(msgToken)){
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			return;
		}
		// "method" names the action and "id" the target user; the other fields identify the app,
		// the session token and the device, as in every request here.
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = HkApplication.getIMEI(this);
		builder.add("requestId", requestId);
		builder.add("msgToken", msgToken);
		builder.add("deviceId", imei);
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		builder.add("method", "addAttentionUser");
		builder.add("id", userID);
		// Follow actions are sent as a form POST to the single Urls.address endpoint.
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback = new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				HLog.v(TAG, "request", request.urlString());
				e.printStackTrace();
				// The toast is posted with runOnUiThread so it runs on the UI thread whatever
				// thread delivers the callback.
				DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							HLog.showToast(DiscoveryFansListActivity.this, R.string.getinfo_failed_check_network,
									Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// A body that cannot be read or parsed is only printed, so the row keeps the
					// follow state the click already drew.
					final JSONObject jsonObject = new JSONObject(response.body().string());
					DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject result = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							// Only an error text containing "500" counts as failure; any other
							// reply, even with a different error, sends the broadcast that asks
							// receivers of this action to refresh.
							if (!TextUtils.isEmpty(error) && error.contains("500")) {
								HLog.i(TAG, "addAttentionUser/setRequestURI", error);
							} else {
								DiscoveryFansListActivity.this.sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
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
	/**移除关注用户*/
	private void removeAttentionUser(String userID) {
		// Same steps as addAttentionUser with method removeAttentionUser: the same token check,
		// form fields, error test and broadcast.
		if(TextUtils.isEmpty(userID)){
			return;
		}
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if(TextUtils.isEmpty(msgToken)){
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			return;
		}
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = HkApplication.getIMEI(this);
		builder.add("requestId", requestId);
		builder.add("msgToken", msgToken);
		builder.add("deviceId", imei);
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		builder.add("method", "removeAttentionUser");
		builder.add("id", userID);
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback = new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				HLog.v(TAG, "request", request.urlString());
				e.printStackTrace();
				DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							HLog.showToast(DiscoveryFansListActivity.this, R.string.getinfo_failed_check_network,
									Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject result = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							if (!TextUtils.isEmpty(error) && error.contains("500")) {
								HLog.i(TAG, "removeAttentionUser/setRequestURI", error);
							} else {
								DiscoveryFansListActivity.this.sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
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
	/**
	 *我的粉丝列表*/
	private void listFollower(boolean isshowloading) {
		// Without a token the spinner is also stopped, since a pull-to-refresh may already have
		// started it.
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if(TextUtils.isEmpty(msgToken)){
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			this.swipeRefreshLayout.setRefreshing(false);
			return;
		}
		// The spinner is forced on only for page 1 and only when the caller asks; onResume passes
		// false, so coming back to the screen reloads without it.
		if(1 == this.page && isshowloading) {
			// Measuring first lets setRefreshing(true) show the spinner even before the layout has
			// been laid out.
			this.swipeRefreshLayout.measure(0, 0);
			this.swipeRefreshLayout.setRefreshing(true);
		}
		String requestId = HkApplication.application.getAppId();
		String imei = HkApplication.getIMEI(this);
		// LinkedHashMap keeps insertion order, so the fields reach attachHttpGetParams in the
		// order they are put here.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestId", requestId);
		params.put("msgToken", msgToken);
		params.put("deviceId", imei);
		params.put("platType", "Android");
		params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		params.put("method", "listFollower");
		params.put("page", String.valueOf(page));
		// Unlike the follow actions, lists are fetched by GET with every field in the query
		// string.
		String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
		Request request = new Request.Builder().url(requestUrl).build();
		Callback callback = new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (DiscoveryFansListActivity.this != null) {
							HLog.showToast(DiscoveryFansListActivity.this, R.string.getinfo_failed_check_network,
									Toast.LENGTH_SHORT);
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

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The spinner stops first, whatever the reply holds.
							if (swipeRefreshLayout != null) {
								try {
									swipeRefreshLayout.setRefreshing(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							JSONObject result = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							//服务异常(500)时显示错误信息
							if (!TextUtils.isEmpty(error) && error.contains("500")) {
								HLog.i(TAG, "listFollower/setRequestURI", error);
								if(1 == DiscoveryFansListActivity.this.page){//仅限更新时响应
									DiscoveryFansListActivity.this.no_lab_layout.setVisibility(View.VISIBLE);
									DiscoveryFansListActivity.this.no_lab.setText(error);
								}
							} else if (result == null) {
								// No result object means no followers: the empty label shows the
								// no-fans text and the rows are cleared on any page.
								no_lab_layout.setVisibility(View.VISIBLE);
								DiscoveryFansListActivity.this.no_lab.setText(res.getString(R.string.no_fans));
								if (listAdapter != null) {
									listAdapter.clearData();
								}
							} else {
								// Hidden before parsing; analysisData shows it again when page 1
								// comes back empty.
								no_lab_layout.setVisibility(View.GONE);
								// A missing appUserInfoResults array gives null, and analysisData
								// then leaves the rows as they are.
								JSONArray jsonArr = result.optJSONArray("appUserInfoResults");
								DiscoveryFansListActivity.this.analysisData(jsonArr);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON goes to onFailure, giving the same toast and spinner
					// stop as a network error.
					onFailure(response.request(), new IOException(e));
				}
			}
		};
		OkHttpUtil.get(request, callback);
	}
	/**
	 *他人的粉丝列表*/
	private void listOtherFollower(boolean isshowloading) {
		// Same flow as listFollower, but with method listOtherFollower and the target user's id;
		// the empty label is not hidden before parsing, so on page 1 analysisData does that.
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if(TextUtils.isEmpty(msgToken)){
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			this.swipeRefreshLayout.setRefreshing(false);
			return;
		}
		// As in listFollower, the spinner shows only on page 1 and only when asked.
		if(1 == this.page && isshowloading) {
			this.swipeRefreshLayout.measure(0, 0);
			this.swipeRefreshLayout.setRefreshing(true);
		}
		String requestId = HkApplication.application.getAppId();
		String imei = HkApplication.getIMEI(this);
		msgToken = PreferenceUtil.getString(this, "main_token", "");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestId", requestId);
		params.put("msgToken", msgToken);
		params.put("deviceId", imei);
		params.put("platType", "Android");
		params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		params.put("method", "listOtherFollower");
		params.put("page", String.valueOf(page));
		// userid is put in as read from the intent, null included.
		params.put("id", this.userid);
		String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
		Request request = new Request.Builder().url(requestUrl).build();
		Callback callback = new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (DiscoveryFansListActivity.this != null) {
							HLog.showToast(DiscoveryFansListActivity.this, R.string.getinfo_failed_check_network,
									Toast.LENGTH_SHORT);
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

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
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
							//服务异常(500)时显示错误信息
							if (!TextUtils.isEmpty(error) && error.contains("500")) {
								HLog.i(TAG, "listFollower/setRequestURI", error);
								if(1 == DiscoveryFansListActivity.this.page){//仅限更新时响应
									DiscoveryFansListActivity.this.no_lab_layout.setVisibility(View.VISIBLE);
									DiscoveryFansListActivity.this.no_lab.setText(error);
								}
							} else if (result == null) {
								no_lab_layout.setVisibility(View.VISIBLE);
								DiscoveryFansListActivity.this.no_lab.setText(res.getString(R.string.no_fans));
								if (listAdapter != null) {
									listAdapter.clearData();
								}
							} else {
								JSONArray jsonArr = result.optJSONArray("appUserInfoResults");
								DiscoveryFansListActivity.this.analysisData(jsonArr);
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
	private void analysisData(final JSONArray jsonArr) {
		// A null array does nothing; the caller has already stopped the spinner.
		if (jsonArr != null) {
			// Row maps are built on a worker thread, but every change to the list the adapter
			// shows, and every view change, is posted to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int jsonArrLength = jsonArr.length();
					// On page 1 an empty array shows the no-fans label, clears the rows and stops
					// here; a non-empty one hides the label and goes on.
					if(1 == DiscoveryFansListActivity.this.page){
						if(jsonArrLength == 0){
							DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DiscoveryFansListActivity.this.no_lab_layout.setVisibility(View.VISIBLE);
									DiscoveryFansListActivity.this.no_lab.setText(res.getString(R.string.no_fans));
									if (listAdapter != null) {
										listAdapter.clearData();
									}
								}
							});
							return;
						}else{
							DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DiscoveryFansListActivity.this.no_lab_layout.setVisibility(View.GONE);
								}
							});
						}
					}
					if (listAdapter != null) {
						// A first page is built in a new list, so the rows on screen are not
						// emptied off the UI thread before setList hands the new ones over.
						final ArrayList<HashMap> list = page == 1 ? new ArrayList<HashMap>() : listAdapter.getList();
						JSONObject jsonObject;
						for (int i = 0; i < jsonArrLength; i++) {
							jsonObject = (JSONObject) jsonArr.opt(i);
							final Map<String, Object> map = new HashMap<String, Object>();
							// optString gives an empty string for a missing field, so every key is
							// present in each row map.
							final String id = jsonObject.optString("id");
							
							map.put("id", id);
							map.put("msgToken", jsonObject.optString("msgToken"));
							map.put("nickName", jsonObject.optString("nickName"));
							map.put("userImg", jsonObject.optString("userImg"));
							map.put("isFollower", jsonObject.optString("isFollower"));
							map.put("userSignature", jsonObject.optString("userSignature"));
							// Each row is merged on the UI thread: an entry with the same
							// non-empty id is replaced in place, otherwise the row is appended.
							// Example: on page 1 an array with ids 7, 9, 7 yields two rows, 7 then
							// 9, with the second 7 overwriting the first.
							DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									boolean hasMap = false;
									int size = list.size();
									for(int i = 0; i < size; i++){
										Object object = list.get(i).get("id");
										String id_ = object.toString();
										
										// An empty id on either side never matches, so rows with
										// an empty id are always appended.
										if(TextUtils.isEmpty(id_) || TextUtils.isEmpty(id))
											continue;
										if(id.equals(id_)){
											list.set(i, (HashMap) map);
											hasMap = true;
											break;
										}
									}
									if(!hasMap)
										list.add((HashMap) map);
								}
							});
						}
						// This is posted after every per-row runnable, so it runs after them and
						// refreshes the ListView once.
						DiscoveryFansListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// For page 1 this swaps in the newly built list; for other
									// pages it is the same list already changed in place, and the
									// call only redraws.
									listAdapter.setList(list);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}).start();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
		// Reloads the current page without the spinner each time the activity returns to the
		// front, which after onCreate means a second request following the one initView started.
		if(this.fromMine)
			this.listFollower(false);
		else
			this.listOtherFollower(false);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics SDK records the time spent on this page.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads from page 1, so its result replaces the rows instead of
		// merging into them.
		this.page = 1;
		if(this.fromMine)
			this.listFollower(true);
		else
			this.listOtherFollower(true);
	}
	
	/**
	 * Holds the rows as maps keyed by field name and binds them to the item layout, including the
	 * follow button.
	 */
	private class ListAdapter extends BaseAdapter {
		/**
		 * Starts empty; setList swaps the reference, so the list passed in is the one analysisData
		 * keeps changing for pages after the first.
		 */
		@SuppressWarnings("rawtypes")
		private ArrayList<HashMap> list = new ArrayList<HashMap>();
		public void clearData() {
			// Notifies only when something was removed, so clearing an empty list causes no
			// redraw.
			if (list != null && list.size() > 0) {
				list.clear();
				notifyDataSetChanged();
			}
		}
		@SuppressWarnings("rawtypes")
		public void setList(ArrayList<HashMap> dataList) {
			this.list = dataList;
			this.notifyDataSetChanged();
		}
		@SuppressWarnings("rawtypes")
		public ArrayList<HashMap> getList() {
			return list;
		}
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
		@SuppressWarnings("rawtypes")
		@Override
		public HashMap getItem(int position) {
			HashMap map = null;
			if (list != null)
				map = list.get(position);
			return map;
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row inflates the layout and stores its child views in a
			// ViewHolder tag, a recycled row takes them back from that tag.
			ViewHolder holder;
			if(null == convertView){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DiscoveryFansListActivity.this).inflate(R.layout.item_discovery_fans_list, parent,false);
				holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.nickname = (TextView)convertView.findViewById(R.id.nickname);
				holder.concern_btn = (LinearLayout)convertView.findViewById(R.id.concern_btn);
				holder.concern_icon = (TextView) convertView.findViewById(R.id.concern_icon);
				holder.concern_text = (TextView) convertView.findViewById(R.id.concern_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// getItem returns null only when the list is null, and then nothing is bound.
			final HashMap map = this.getItem(position);
			if(map != null){
				//用户头像
				if(map.get("userImg") != null){
					String userImg = map.get("userImg").toString();
					try{
						// Glide loads the avatar with full disk caching and no fade, shows the
						// default picture on error, and crops the image to a circle.
						DiscoveryFansListActivity.this.glideRequest.load(userImg).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.user_default).transform(new GlideCircleTransform(DiscoveryFansListActivity.this)).into(holder.head_icon);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				//昵称
				if(map.get("nickName") != null){
					String nickName = map.get("nickName").toString();
					holder.nickname.setText(nickName);
				}
				//关注状态
				AliIconUtil.initIcon(DiscoveryFansListActivity.this, holder.concern_icon);
				if(map.get("isFollower") != null){
					// parseBoolean is true only for "true" in any letter case, so any other value
					// draws the not-followed button.
					boolean isFollower = Boolean.parseBoolean(map.get("isFollower").toString());
					if(isFollower){
						holder.concern_text.setText(res.getString(R.string.concerned));
						holder.concern_icon.setText(res.getString(R.string.al_queding));
						holder.concern_text.setTextColor(res.getColor(R.color.white));
						holder.concern_icon.setTextColor(res.getColor(R.color.white));
						AliIconUtil.initIcon(DiscoveryFansListActivity.this, holder.concern_icon);
						holder.concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
					}else{
						holder.concern_text.setText(res.getString(R.string.concern));
						holder.concern_icon.setText(res.getString(R.string.al_add));
						holder.concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));
						holder.concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
						AliIconUtil.initIcon(DiscoveryFansListActivity.this, holder.concern_icon);
						holder.concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
					}
				}
				if(map.get("id") != null){
					final String id = map.get("id").toString();
					// The button toggles on its current label: if it reads the follow text it
					// switches to followed, calls addAttentionUser and marks the map, otherwise it
					// unfollows. The look changes at once, before any reply, and the map update
					// keeps that state when the row is redrawn.
					OnClickListener listener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The holder comes from the button's own tag, set just below, so the
							// click changes the views of the row that owns this button.
							ViewHolder holder = (ViewHolder)v.getTag();
							if(holder.concern_text.getText().toString().equals(res.getString(R.string.concern))){
								holder.concern_text.setText(res.getString(R.string.concerned));
								holder.concern_icon.setText(res.getString(R.string.al_queding));
								holder.concern_text.setTextColor(res.getColor(R.color.white));
								holder.concern_icon.setTextColor(res.getColor(R.color.white));
								AliIconUtil.initIcon(DiscoveryFansListActivity.this, holder.concern_icon);
								holder.concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
								DiscoveryFansListActivity.this.addAttentionUser(id);
								// Stored as the text "true" to match what parseBoolean reads in
								// getView.
								map.put("isFollower", "true");
							}else{
								DiscoveryFansListActivity.this.removeAttentionUser(id);
								map.put("isFollower", "false");
								holder.concern_text.setText(res.getString(R.string.concern));
								holder.concern_icon.setText(res.getString(R.string.al_add));
								holder.concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));
								holder.concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
								AliIconUtil.initIcon(DiscoveryFansListActivity.this, holder.concern_icon);
								holder.concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
							}
						}
					};
					holder.concern_btn.setTag(holder);
					holder.concern_btn.setOnClickListener(listener);
				}
			}
			return convertView;
		}
		/**
		 * Caches the row's child views so a reused row needs no findViewById calls.
		 */
		public class ViewHolder {
			public ImageView head_icon;
			public TextView nickname;
			public LinearLayout concern_btn;
			public TextView concern_text;
			public TextView concern_icon;
		}
	}
}
