/*
 * Shows the family member profiles (a main account at row 0 plus child accounts) and lets the user
 * pick the active member, delete one or open the add screen. initView fills the list from the
 * local Indexuser table and calls the server through index() only when that table is empty;
 * analysisData then replaces the stored rows and the adapter list. Picking a row copies its fields
 * into preferences, marks it in GVariable.currentFBPosition and broadcasts the change. Deleting
 * goes through an AlertDialog listener into deleteRelation, whose success reloads the list through
 * updateHandler and onRefresh. The receiver registered in onCreate must be unregistered in
 * onDestroy.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.Indexuser;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.AlertDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.NoScrollListView;
import com.zalvavex.scale.view.RefreshLayout;
import com.loopj.android.http.RequestParams;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FamliyMemberActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Action this screen listens for; each broadcast of it schedules a reload from the server one
	 * second later, through updateReceiver, updateHandler and onRefresh.
	 */
	public static final String UPDATE_ACTION = "com.zalvavex.bodyscale.UPDATE_ACTION.FamliyMemberActivity";
	private NoScrollListView listview;
	private FBAdapter adapter;
	private RefreshLayout swipeRefreshLayout;
	/**
	 * Used both as the log tag and as the analytics page name in onResume and onPause.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private Resources res;
	/**
	 * Bound to this activity in onCreate and used by the adapter to load avatars.
	 */
	private RequestManager glideRequest;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, which always runs first, so the receiver is
		// registered when this is called.
		unregisterReceiver(updateReceiver);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		glideRequest = Glide.with(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_ACTION);
		// A receiver registered this way runs on the main thread, so a broadcast cannot be handled
		// before onCreate has finished building the views.
		registerReceiver(updateReceiver, intentFilter);
		res = getResources();
		setContentView(R.layout.activity_family_member);
		// Runs after res is set, because initView reads a colour from it.
		initView();
	}

	private void initView() {
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
		// Pull-to-refresh calls onRefresh, which always fetches from the server rather than the
		// local table.
		swipeRefreshLayout.setOnRefreshListener(this);
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);

		RelativeLayout add_fb_btn = (RelativeLayout) findViewById(R.id.add_fb_btn);
		add_fb_btn.setOnClickListener(this);
		listview = (NoScrollListView) findViewById(R.id.listview);
		adapter = new FBAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onitemClickListener);

		TextView right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(this);
		// Runs last because it needs the adapter, and through index() the refresh layout, already
		// created.
		analysisDataFromDB();
	}

	/**
	 * Makes the tapped row the current member. Tapping the row that is already current does
	 * nothing.
	 */
	private AdapterView.OnItemClickListener onitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (GVariable.currentFBPosition != position) {
				try {
					View viewlast = parent.getChildAt(GVariable.currentFBPosition);
					// If there is no child view at the old position, nothing changes, neither the
					// check marks nor the preferences.
					if (viewlast != null) {
						TextView check_lablast = (TextView) viewlast.findViewById(R.id.check_lab);
						TextView check_lab = (TextView) view.findViewById(R.id.check_lab);
						// The check marks are flipped directly on the two row views; sendUpdate
						// later rebinds every row from currentFBPosition, which keeps them the
						// same.
						if (check_lablast.getVisibility() == View.VISIBLE) {
							check_lablast.setVisibility(View.INVISIBLE);
						}
						if (check_lab.getVisibility() == View.INVISIBLE) {
							check_lab.setVisibility(View.VISIBLE);
						}
						GVariable.currentFBPosition = position;
						Indexuser map = adapter.getList().get(position);
						// The chosen member's fields are written to preferences. user_id is stored
						// as text, and analysisData later compares server ids with it to restore
						// the selection after a reload.
						PreferenceUtil.setString(FamliyMemberActivity.this,"key_token",map.getMsgToken()); 
						PreferenceUtil.setString(FamliyMemberActivity.this,"username",map.getNickName()); 
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_sex",map.getGender()); 
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_image",map.getUserImg());  
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_age",map.getAge());  
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_height",map.getHeight());  
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_weight",map.getWeight());  
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_waist",map.getWaistline());   
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_hipline",map.getHipline());  
						PreferenceUtil.setString(FamliyMemberActivity.this,"key_token",map.getMsgToken());  
						PreferenceUtil.setString(FamliyMemberActivity.this,"target_weight",map.getTargetWeight());  
						PreferenceUtil.setString(FamliyMemberActivity.this,"user_id",String.valueOf(map.getUserid())); 
						// Runs only after the preferences are written, so the screens notified
						// here see the new member.
						sendUpdate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Uses cached rows when there are any and asks the server only when the table is empty. An
	 * exception here is printed and leaves the list empty without a server fetch.
	 */
	private void analysisDataFromDB() {
		try {
			ArrayList<Indexuser> list = (ArrayList<Indexuser>)Indexuser.listAll(Indexuser.class);
			if (list != null && list.size()>0) {
				adapter.setList(list);
			} else {
				index();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发送更新完家庭成员广播
	private void sendUpdate() {
		try {
			Intent intent = new Intent();
			// Two separate broadcasts, one for each action, with no extras; receivers are told
			// only that the member changed.
			intent.setAction("com.zalvavex.scale.UPDATE_ACTION.MenuMineFragment");
			sendBroadcast(intent);
			Intent intentHistory = new Intent();
			intentHistory.setAction("com.zalvavex.bodyscale.UPDATE_ACTION.WeightHistoryFragment");
			sendBroadcast(intentHistory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try block, so the rows are redrawn even if a broadcast throws.
		adapter.notifyDataSetChanged();
		MainActivity.ifChangeFB = true;//主页套装信息需要刷新
	}

	// 向服务器异步请求获取家庭成员列表信息
	private void index() {
		// Without the stored main_token no request is built: a login-invalid toast is shown and
		// the spinner is stopped.
		String msgToken= PreferenceUtil.getString(this,"main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		// Measures the layout before turning the spinner on, since index can run from onCreate
		// before the first layout pass.
		swipeRefreshLayout.measure(0, 0);
		swipeRefreshLayout.setRefreshing(true);
		String requestId = HkApplication.application.getAppId();
		String imei = HkApplication.getIMEI(FamliyMemberActivity.this);
		
		// A LinkedHashMap keeps the parameters in insertion order when they are appended to the
		// query string.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		RequestParams parms = new RequestParams();
		params.put("requestId", requestId);
		params.put("msgToken", msgToken);
		params.put("deviceId", imei);
		params.put("method", "index");
		params.put("platType", "Android");
		params.put("platDesc",PhoneInfo.getBrand()+" "+PhoneInfo.getModel());
		String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
		Request request = new Request.Builder().url(requestUrl).build();
		com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						HLog.showToast(FamliyMemberActivity.this, R.string.getinfo_failed_check_network,Toast.LENGTH_SHORT);
						if (swipeRefreshLayout != null) {
							try {
								swipeRefreshLayout.setRefreshing(false);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// The body is read and parsed before switching to the UI thread. A parse
					// failure is passed to onFailure, so the user sees the network toast and the
					// spinner stops.
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {
						public void run() {
							if (swipeRefreshLayout != null) {
								try {
									swipeRefreshLayout.setRefreshing(false);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							final JSONObject result = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							// An error text containing "500" is shown as a toast. Otherwise the
							// appUserInfoResults array inside result is parsed. If neither is
							// present, only the spinner is stopped.
							if (!TextUtils.isEmpty(error) && error.contains("500")){
								HLog.i(TAG, "index/setRequestURI", error);
								HLog.showToast(FamliyMemberActivity.this, error, Toast.LENGTH_SHORT);
							} else if (result != null) {
								JSONArray jsonArr = result.optJSONArray("appUserInfoResults");
								analysisData(jsonArr);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// Wraps the JSON error in an IOException so that the existing failure path can
					// be reused with the original request.
					onFailure(response.request(), new IOException(e));
				}
			}
		};
		OkHttpUtil.get(request, callback);
	}

	/**
	 * Used when the member being deleted is not the current one; i is the row position that the
	 * adapter passed to the dialog.
	 */
	private AlertDialog.AlertListener alertListener = new AlertDialog.AlertListener() {

		@Override
		public void alert(int i) {
			Indexuser map = adapter.getList().get(i);
			String token = map.getMsgToken();
			deleteRelation(token);
		}
	};

	/**
	 * Sends the member's msgToken as childToken in a form POST, authorised by the main account's
	 * main_token, and stops with a toast if that token is missing.
	 */
	private void deleteRelation(String token) {
		String msgToken = PreferenceUtil.getString(this,"main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			return;
		}
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = HkApplication.getIMEI(FamliyMemberActivity.this);
		builder.add("requestId", requestId);
		builder.add("deviceId", imei);
		builder.add("msgToken", msgToken);
		builder.add("platType", "Android");
		builder.add("platDesc",PhoneInfo.getBrand()+" "+PhoneInfo.getModel());
		builder.add("childToken", token);
		builder.add("method", "deleteRelation");
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				HLog.v(TAG, "request", request.urlString());
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							HLog.showToast(FamliyMemberActivity.this,R.string.getinfo_failed_check_network,Toast.LENGTH_SHORT);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {
						public void run() {
							final JSONObject result = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							// Same error rule as index(). On success the delete buttons are
							// toggled back, a reload is queued at once, and other screens are
							// notified.
							if (!TextUtils.isEmpty(error) && error.contains("500")){
								HLog.i(TAG, "deleteRelation/setRequestURI", error);
								Toast.makeText(FamliyMemberActivity.this, error, Toast.LENGTH_LONG).show();
							} else if (result != null) {
								showdelbtn();
								updateHandler.sendEmptyMessage(0);
								sendUpdate();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, not only a JSON one, is reported as a network failure.
					onFailure(response.request(), new IOException(e));
				}
			}
		};
		OkHttpUtil.post(request, callback);
	}

	/**
	 * Used when the member being deleted is the current one. The preferences are first switched to
	 * row 0, the main account, and then the deletion is requested. The switch stays even if the
	 * request fails.
	 */
	private AlertDialog.AlertListener alertCurrentListener = new AlertDialog.AlertListener() {

		@Override
		public void alert(int i) {
			GVariable.currentFBPosition = 0;
			Indexuser map = adapter.getList().get(0);
			PreferenceUtil.setString(FamliyMemberActivity.this,"key_token",map.getMsgToken()); 
			PreferenceUtil.setString(FamliyMemberActivity.this,"username",map.getNickName()); 
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_sex",map.getGender()); 
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_image",map.getUserImg());  
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_age",map.getAge());  
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_height",map.getHeight());  
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_weight",map.getWeight());  
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_waist",map.getWaistline());   
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_hipline",map.getHipline());  
			PreferenceUtil.setString(FamliyMemberActivity.this,"key_token",map.getMsgToken());  
			PreferenceUtil.setString(FamliyMemberActivity.this,"target_weight",map.getTargetWeight());  
			PreferenceUtil.setString(FamliyMemberActivity.this,"user_id",String.valueOf(map.getUserid())); 
			Indexuser mapDel = adapter.getList().get(i);
			String token = mapDel.getMsgToken();
			deleteRelation(token);
		}
	};

	// 解析数据保存到本地，更新listview
	private void analysisData(JSONArray jsonArr) {
		if (jsonArr != null) {
			int jsonArrLength = jsonArr.length();
			if (jsonArrLength > 0) {
				try {
					Indexuser.deleteAll(Indexuser.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				// Each element is saved as its own row, in server order, so the row order and the
				// list positions match.
				ArrayList<Indexuser> list = new ArrayList<>();
				for (int i = 0; i < jsonArrLength; i++) {
					JSONObject jsonObject=(JSONObject) jsonArr.opt(i);
					String id=jsonObject.optString("id");
					Indexuser map = new Indexuser();
					// The row whose id equals the stored user_id becomes current. For example,
					// with user_id "42" and ids ["7","42"], currentFBPosition becomes 1. If no id
					// matches, the previous value stays.
					if (id.equals(PreferenceUtil.getString(FamliyMemberActivity.this, "user_id", null))) {
						GVariable.currentFBPosition = i;
					}
					// If a setter throws, the partly filled entry is still saved and shown.
					try {
						map.setUserid(id);
						map.setUsername(jsonObject.optString("username"));
						map.setUserImg(jsonObject.optString("userImg"));
						map.setBmi(jsonObject.optString("bmi"));
						map.setHeight(jsonObject.optString("height"));
						map.setHipline(jsonObject.optString("hipline"));
						map.setNickName(jsonObject.optString("nickName"));
						map.setMsgToken(jsonObject.optString("msgToken"));
						map.setWeight(jsonObject.optString("weight"));
						map.setWaistline(jsonObject.optString("waistline"));
						map.setAge(jsonObject.optString("age"));
						map.setGender(jsonObject.optString("gender"));
						map.setLastWeight(jsonObject.optString("lastWeight"));
						map.setTargetWeight(jsonObject.optString("targetWeight"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					map.save();
					list.add(map);
				}
				adapter.setList(list);
			// Set whenever an array arrived, even an empty one.
			MainActivity.ifChangeFB=true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
			break;
		case R.id.right_btn:
			showdelbtn();
			break;
		case R.id.add_fb_btn:
			Intent intent = new Intent(FamliyMemberActivity.this, AddFamilyMemberActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Flips each visible row's delete button between VISIBLE and INVISIBLE, starting at child 1 so
	 * that the first row never gets one. For example, with three rows, only children 1 and 2
	 * change. Calling it twice restores the previous state.
	 */
	private void showdelbtn() {
		if (listview != null) {
			if (listview.getChildCount() == 0) {
				return;
			}
			int size = listview.getChildCount();
			for (int i = 1; i < size; i++) {
				View view = listview.getChildAt(i);
				LinearLayout del_btn = (LinearLayout) view.findViewById(R.id.del_btn);
				if (del_btn.getVisibility() == View.INVISIBLE) {
					del_btn.setVisibility(View.VISIBLE);
				} else {
					del_btn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same animation as the left button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Created with the no-argument constructor on the main thread, so it handles messages on the
	 * main looper. Every message, whatever its contents, triggers a full reload from the server.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FamliyMemberActivity.this.onRefresh();
		}
	};

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Delays the reload by 1000 ms instead of running it inside onReceive.
			updateHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Resume and page start pair with pause and page end below, both under TAG.
		MobclickAgent.onResume(FamliyMemberActivity.this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(FamliyMemberActivity.this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	/**
	 * Adapter over the member list. The list starts empty and never becomes null, because setList
	 * ignores null or empty input, so it always holds the last non-empty list. getList returns
	 * that same list, which the dialog listeners index into.
	 */
	private class FBAdapter extends BaseAdapter {
		private ArrayList<Indexuser> list = new ArrayList<Indexuser>();

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Indexuser getItem(int position) {
			Indexuser map = null;
			// A position beyond the end gives null instead of throwing, and getView then leaves
			// the recycled row unbound.
			if (list != null && list.size() > position) {
				map = list.get(position);
			}
			return map;
		}

		/**
		 * Empties the list in place and redraws the rows.
		 */
		public void clearData() {
			if (list != null) {
				list.clear();
				notifyDataSetChanged();
			}
		}
		public ArrayList<Indexuser> getList() {
			return list;
		}

		public void setList(ArrayList<Indexuser> list) {
			if (list != null && list.size()>0) {
				this.list = list;
				notifyDataSetChanged();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FamliyMemberActivity.this).inflate(R.layout.fb_list_item_layout, null);
				holder = new ViewHolder();
				holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				holder.del_btn = (LinearLayout) convertView.findViewById(R.id.del_btn);
				holder.check_lab = (TextView) convertView.findViewById(R.id.check_lab);
				holder.meb_type = (TextView) convertView.findViewById(R.id.meb_type);
				// The icon setup runs only when a row view is first inflated; recycled views keep
				// it through the holder.
				AliIconUtil.initIcon(FamliyMemberActivity.this, holder.check_lab);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Indexuser map = getItem(position);
			if (map != null) {
				if (!TextUtils.isEmpty(map.getUserImg())) {
					try{
						glideRequest.load(map.getUserImg()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.user_default).transform(new GlideCircleTransform(FamliyMemberActivity.this)).into(holder.head_icon);
					}catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Clearing cancels any pending avatar load on a recycled view, so an older
					// image cannot replace the default one later.
					Glide.clear(holder.head_icon);
					holder.head_icon.setImageResource(R.drawable.user_default);
				}
				if (!TextUtils.isEmpty(map.getNickName())) {
					holder.nickname.setText(map.getNickName());
				} else {
					holder.nickname.setText("");
				}
				// The check mark follows currentFBPosition, so rebinding after a selection change
				// moves it.
				if (GVariable.currentFBPosition == position) {
					holder.check_lab.setVisibility(View.VISIBLE);
				} else {
					holder.check_lab.setVisibility(View.INVISIBLE);
				}
				// Row 0 is labelled as the main account and every other row as a child account.
				if (position == 0) {
					holder.meb_type.setText(res.getString(R.string.main_account));
				} else {
					holder.meb_type.setText(res.getString(R.string.child_account));
				}
				// The position is captured here, but the member is looked up again when the button
				// is clicked, so the click uses the list as it is then.
				final int delPosition = position;
				holder.del_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog alert;
						Indexuser map = list.get(delPosition);
						String nickName = map.getNickName();
						String token = map.getMsgToken();
						// The member counts as current if its token equals the stored key_token or
						// its row is the selected one. In that case the dialog uses
						// alertCurrentListener, which moves the selection to row 0 before
						// deleting. For example, deleting the current row 2 first makes row 0
						// current.
						if (PreferenceUtil.getString(FamliyMemberActivity.this,"key_token","").equals(token) || delPosition == GVariable.currentFBPosition) {
							alert = new AlertDialog(FamliyMemberActivity.this, alertCurrentListener, res.getString(R.string.are_you_sure_to_delete) + "\""
									+ nickName + "\"?" + res.getString(R.string.after_del_info_all_del), res.getString(R.string.delete),
									delPosition);
						} else {
							alert = new AlertDialog(FamliyMemberActivity.this, alertListener, res.getString(R.string.are_you_sure_to_delete) + "\""
									+ nickName + "\"?" + res.getString(R.string.after_del_info_all_del), res.getString(R.string.delete),
									delPosition);
						}
						alert.show();
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Holds the row's views so that recycled rows skip findViewById, and is stored on the row
		 * with setTag.
		 */
		private class ViewHolder {
			public ImageView head_icon;
			public TextView nickname;
			public LinearLayout del_btn;
			public TextView meb_type;
			public TextView check_lab;
		}
	}
	@Override
	public void onRefresh() {
		index();
	}
}
