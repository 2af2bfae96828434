/*
 * Shows a list of recommended users taken from a local cache, and lets the user open a profile or
 * follow or unfollow each user. onCreate calls initView, which attaches ListAdapter to the
 * ListView and then calls initData; initData copies the cached "recommendUsers" JSON array into
 * `list`, one map per user. A tap on a follow button flips that row's map and views at once, then
 * addAttentionUser or removeAttentionUser posts a form to Urls.address. A network failure, or an
 * error field containing "500", sends the row back through setAttentionState; other replies
 * broadcast an update action. onResume and onPause report page time to the analytics agent.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryRecommendationUsersActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Simple class name, used both as the log tag and as the analytics page name, so onPageStart
	 * and onPageEnd get the same value.
	 */
	private final String TAG =getClass().getSimpleName();

	private ListView listview;
	/**
	 * Reads `list` directly, so any change to `list` needs notifyDataSetChanged before the
	 * ListView shows it.
	 */
	private ListAdapter listAdapter;
	private TextView no_lab;
	private LinearLayout no_lab_layout;
	/**
	 * Bound to this activity through Glide.with(this), so row image loads follow the activity's
	 * lifecycle.
	 */
	private RequestManager glideRequest;

	/**
	 * Each map holds String values under msgToken, id, isAttention, nickName, userImg and
	 * userSignature; it is changed only on the UI thread.
	 */
	private ArrayList<HashMap> list = new ArrayList<HashMap>();
	/**
	 * Cached in onCreate; the adapter and the follow-button listener use it for label strings and
	 * colors.
	 */
	private Resources res;
	/**
	 * Source of the "recommendUsers" array read by initData; nothing here writes to it.
	 */
	private ACache acache;
	boolean outTime;

	/**
	 * Order matters here: resources, cache and Glide are set before initView, which uses them, and
	 * the window feature is requested before setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		res = getResources();
		acache = ACache.get(this);
		glideRequest = Glide.with(this);
		// Android requires requestWindowFeature before setContentView; called later it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_more_recommendation_users);

		// Must follow setContentView, because initView looks up views in the inflated layout.
		initView();
	}

	/**
	 * Wires the back button and the list, then fills the list from the cache as its last step.
	 */
	private void initView() {
		no_lab = (TextView) findViewById(R.id.no_lab);
		no_lab_layout = (LinearLayout) findViewById(R.id.no_lab_layout);

		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		listAdapter = new ListAdapter();
		listview.setAdapter(listAdapter);
		// The position is used directly as an index into `list`, which holds because the adapter
		// shows `list` in order with no header rows.
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap map = list.get(position);
				// The profile screen reads the user's "id" extra.
				if (map.get("id") != null) {
					String userid = map.get("id")
							.toString();
					Intent intent = new Intent(DiscoveryRecommendationUsersActivity.this,
							DiscoveryPersonalActivity.class);
					intent.putExtra("id", userid);
					startActivity(intent);
				}
			}
		};
		listview.setOnItemClickListener(itemListener);

		// Runs after the adapter is set, so the notifyDataSetChanged in initData reaches a live
		// adapter.
		initData();
	}

	/**
	 * A missing or empty cached array leaves `list` empty. Each array element is cast to
	 * JSONObject, and its fields are copied with optString, which turns a missing key into ""
	 * rather than null. As a result the null checks in getView pass for every cached row.
	 */
	private void initData() {
		JSONArray recommendUsers = acache.getAsJSONArray("recommendUsers");
		if (recommendUsers != null && recommendUsers.length() > 0) {
			int recommendUsersLen = recommendUsers.length();
			for (int i = 0; i < recommendUsersLen; i++) {
				final HashMap map = new HashMap();
				JSONObject jsonObject = (JSONObject) recommendUsers.opt(i);
				map.put("msgToken", jsonObject.optString("msgToken"));
				map.put("id", jsonObject.optString("id"));
				map.put("isAttention", jsonObject.optString("isAttention"));
				map.put("nickName", jsonObject.optString("nickName"));
				map.put("userImg", jsonObject.optString("userImg"));
				map.put("userSignature", jsonObject.optString("userSignature"));

				// initData runs on the UI thread from onCreate, and runOnUiThread then runs the
				// Runnable at once. Rows are therefore added in array order before the loop moves
				// on.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						list.add(map);
					}
				});

			}
			// One refresh after all rows are added, rather than one per row.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listAdapter.notifyDataSetChanged();
				}
			});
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

	/**
	 * Stores the state as the text "true" or "false", which getView reads back with
	 * Boolean.parseBoolean. Every map with a matching id is updated, so duplicate users change
	 * together. userID must be non-null because equals is called on it; ids from the cache are at
	 * least "".
	 */
	private void setAttentionState(String userID, boolean attention) {
		for (HashMap map : list) {
			if (userID.equals(map.get("id"))) {
				map.put("isAttention", String.valueOf(attention));
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Overwritten before each follow or unfollow request with the saved "main_token" preference,
	 * which defaults to "".
	 */
	String msgToken;

	/**
	 * A tourist gets a toast and the row goes back to not followed. An empty userID sends nothing
	 * and changes no state here.
	 */
	private void addAttentionUser(final String userID) {
		boolean isTourist = PreferenceUtil.getBoolean(this, "isTourist", false);
		if (isTourist) {// 游客登录，不允许操作
			setAttentionState(userID, false);
			HLog.showToast(DiscoveryRecommendationUsersActivity.this,
                    R.string.you_can_not_user_before_login,
                    Toast.LENGTH_LONG);
		} else {
			if (!TextUtils.isEmpty(userID)) {
				// Form fields: the app id as requestId, the saved token, the device IMEI, a fixed
				// platform name, brand and model joined by one space, the server method name, and
				// the target user's id.
				FormEncodingBuilder builder = new FormEncodingBuilder();
				String requestId = HkApplication.application.getAppId();
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = HkApplication.getIMEI(this);
				msgToken = PreferenceUtil.getString(this, "main_token",
						"");
				builder.add("requestId", requestId);
				builder.add("msgToken", msgToken);
				builder.add("deviceId", deviceId);// 设备号
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
				builder.add("method", "addAttentionUser");
				builder.add("id", userID);

				Request request = new Request.Builder()
						.url(Urls.address).post(builder.build())
						.build();

				HLog.v(TAG,"request", request.urlString());

				// OkHttp calls these methods off the UI thread, so every change to `list` or the
				// views is posted through runOnUiThread.
				Callback callback = new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
                        HLog.v(TAG,"request", request.urlString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setAttentionState(userID, false);
								try {
									HLog.showToast(
                                            DiscoveryRecommendationUsersActivity.this,
                                            R.string.getinfo_failed_check_network,
                                            Toast.LENGTH_SHORT);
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
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									JSONObject resultObject = jsonObject.optJSONObject("result");
									String error = jsonObject.optString("error");
									if(TextUtils.isEmpty(error)||!error.contains("500"))
									{
										sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
									}else{
										HLog.i(TAG,"addAttentionUser/setRequestURI", error);
										setAttentionState(userID, false);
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
	}

	/**
	 * Mirror of addAttentionUser with method "removeAttentionUser". Here the revert paths for
	 * tourist, network failure or a "500" error set the row back to followed.
	 */
	private void removeAttentionUser(final String userID) {
		boolean isTourist = PreferenceUtil.getBoolean(this, "isTourist", false);
		if (isTourist) {// 游客登录，不允许操作
			setAttentionState(userID, true);
			HLog.showToast(DiscoveryRecommendationUsersActivity.this,
                    R.string.you_can_not_user_before_login,
                    Toast.LENGTH_LONG);
		} else {
			if (!TextUtils.isEmpty(userID)) {
				FormEncodingBuilder builder = new FormEncodingBuilder();
				String requestId = HkApplication.application.getAppId();
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = HkApplication.getIMEI(this);
				msgToken = PreferenceUtil.getString(this, "main_token",
						"");
				builder.add("requestId", requestId);
				builder.add("msgToken", msgToken);
				builder.add("deviceId", deviceId);// 设备号
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
				builder.add("method", "removeAttentionUser");
				builder.add("id", userID);

				Request request = new Request.Builder()
						.url(Urls.address).post(builder.build())
						.build();
				HLog.v(TAG,"request", request.urlString());

				Callback callback = new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
                        HLog.v(TAG,"request", request.urlString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setAttentionState(userID, true);
								try {
									HLog.showToast(
                                            DiscoveryRecommendationUsersActivity.this,
                                            R.string.getinfo_failed_check_network,
                                            Toast.LENGTH_SHORT);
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
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									JSONObject resultObject = jsonObject.optJSONObject("result");
									String error = jsonObject.optString("error");
									// Same success rule as the follow request: only an error text
									// containing "500" counts as failure.
									if(TextUtils.isEmpty(error)||!error.contains("500"))
									{
										sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
									}else{
										HLog.i(TAG,"removeAttentionUser/setRequestURI", error);
										setAttentionState(userID, true);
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
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Renders `list` rows. Row views are reused through a ViewHolder kept as the view's tag.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public HashMap getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id only stays valid until `list` changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A view is inflated and its children looked up only when no recycled view is offered;
			// a recycled view keeps its holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
                        DiscoveryRecommendationUsersActivity.this).inflate(
						R.layout.item_discovery_fans_list, parent, false);
				holder.head_icon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.personalized_signature = (TextView) convertView
						.findViewById(R.id.personalized_signature);
				holder.concern_btn = (LinearLayout) convertView
						.findViewById(R.id.concern_btn);
				holder.concern_icon = (TextView) convertView
						.findViewById(R.id.concern_icon);
				holder.concern_text = (TextView) convertView
						.findViewById(R.id.concern_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HashMap map = getItem(position);
			if (map != null) {

				// A cached row always has a userImg string, even "". A load that fails shows
				// user_default, and the circle transform crops the image to a circle.
				if (map.get("userImg") != null) {
					String userImg = map.get("userImg").toString();
					try {
						 glideRequest.load(userImg).dontAnimate()
						 .diskCacheStrategy(DiskCacheStrategy.ALL)
						 .error(R.drawable.user_default)
						 .transform(new GlideCircleTransform(
                                DiscoveryRecommendationUsersActivity.this))
						 .into(holder.head_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (map.get("nickName") != null) {
					String nickName = map.get("nickName").toString();
					holder.nickname.setText(nickName);
				}
				if (map.get("userSignature") != null) {
					String userSignature = map.get("userSignature")
							.toString();
					holder.personalized_signature.setText(userSignature);
				}

				AliIconUtil.initIcon(DiscoveryRecommendationUsersActivity.this,
						holder.concern_icon);
				// Boolean.parseBoolean accepts "true" in any case and treats anything else, ""
				// included, as false, so such rows show the follow state.
				if (map.get("isAttention") != null) {
					boolean isAttention = Boolean.parseBoolean(map.get(
							"isAttention").toString());
					if (isAttention) {
						holder.concern_text.setText(res
								.getString(R.string.concerned));
						holder.concern_icon.setText(res
								.getString(R.string.al_lianjie));
						holder.concern_text.setTextColor(res
								.getColor(R.color.white));
						holder.concern_icon.setTextColor(res
								.getColor(R.color.white));
						AliIconUtil.initIcon(
                                DiscoveryRecommendationUsersActivity.this,
								holder.concern_icon);
						holder.concern_btn
								.setBackgroundResource(R.drawable.concerned_shape_bg);
					} else {
						holder.concern_text.setText(res
								.getString(R.string.concern));
						holder.concern_icon.setText(res
								.getString(R.string.al_add));
						holder.concern_text
								.setTextColor(res
										.getColor(R.color.checked_radio_font_color));
						holder.concern_icon
								.setTextColor(res
										.getColor(R.color.checked_radio_font_color));
						AliIconUtil.initIcon(
                                DiscoveryRecommendationUsersActivity.this,
								holder.concern_icon);
						holder.concern_btn
								.setBackgroundResource(R.drawable.concern_shape_bg);
					}
				}

				// The follow button gets a click listener only when the row map holds an "id" key.
				if (map.get("id") != null) {
					// A new listener is attached on each bind, so a recycled row view acts on the
					// map and id of the row now shown, not the one it showed before.
					final String id = map.get("id").toString();

					View.OnClickListener listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// `v` is concern_btn, whose tag was set to this row's holder just
							// before the listener was attached.
							ViewHolder holder = (ViewHolder) v.getTag();
							// The direction comes from the label on screen, not from the map. If
							// the label reads the "concern" string, the user is not followed yet
							// and a follow is sent; any other label sends an unfollow.
							if (holder.concern_text.getText().toString()
									.equals(res.getString(R.string.concern))) {
								// The row flips to the new state at once, without waiting for the
								// server reply; it is set back if no request is sent or it fails.
								map.put("isAttention", "true");
								addAttentionUser(id);

								holder.concern_text.setText(res
										.getString(R.string.concerned));
								holder.concern_icon.setText(res
										.getString(R.string.al_lianjie));
								holder.concern_text.setTextColor(res
										.getColor(R.color.white));
								holder.concern_icon.setTextColor(res
										.getColor(R.color.white));
								AliIconUtil
										.initIcon(
                                                DiscoveryRecommendationUsersActivity.this,
												holder.concern_icon);
								holder.concern_btn
										.setBackgroundResource(R.drawable.concerned_shape_bg);
							} else {
								// The map is updated before the request, so redraws during the
								// request show the new state until setAttentionState reverts it.
								map.put("isAttention", "false");
								removeAttentionUser(id);

								holder.concern_text.setText(res
										.getString(R.string.concern));
								holder.concern_icon.setText(res
										.getString(R.string.al_add));
								holder.concern_text
										.setTextColor(res
												.getColor(R.color.checked_radio_font_color));
								holder.concern_icon
										.setTextColor(res
												.getColor(R.color.checked_radio_font_color));
								AliIconUtil
										.initIcon(
                                                DiscoveryRecommendationUsersActivity.this,
												holder.concern_icon);
								holder.concern_btn
										.setBackgroundResource(R.drawable.concern_shape_bg);
							}

						}
					};

					// The button's tag also holds the holder, so the click listener can reach this
					// row's views from the button alone.
					holder.concern_btn.setTag(holder);
					holder.concern_btn.setOnClickListener(listener);
				}

			}

			return convertView;
		}

		/**
		 * Cached child views for one row layout, filled once when the row view is inflated.
		 */
		public class ViewHolder {
			public ImageView head_icon;
			public TextView nickname, personalized_signature, concern_icon,
					concern_text;
			public LinearLayout concern_btn;
		}
	}

}
