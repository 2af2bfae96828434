/*
 * Shows the message center, where badges count new likes, new comments and new followers, and each
 * row opens its matching list. Every onResume calls my(), which fetches the user's info with the
 * stored token. The response reaches initData on the UI thread, which shows each badge with a
 * positive count and hides it at zero. Tapping a row starts that row's list screen and hides its
 * badge at once. The next resume then fetches the counts from the server again.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.StringUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现列表-消息中心
 * 
 */
public class DiscoveryNotificationActivity extends Activity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private Resources res;
	
	/**
	 * Count badges, shown only when the server reports a positive number.
	 */
	private TextView likes_num_lab; //赞的消息
	private TextView comments_num_lab; //评论区的消息
	private TextView fans_num_lab; //新粉丝
	private TextView sys_num_lab; //系统通知
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		
		res = getResources();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_notification_center);
		initView();
	}

	/**
	 * Each row layout is made clickable and routed to onClick. The arrow text views are passed to
	 * AliIconUtil.initIcon.
	 */
	private void initView() {
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		
		RelativeLayout likes_left_arrow_layout = (RelativeLayout) findViewById(R.id.likes_left_arrow_layout);
		likes_left_arrow_layout.setOnClickListener(this);
		TextView likes_left_arrow = (TextView) findViewById(R.id.likes_left_arrow);
		AliIconUtil.initIcon(this, likes_left_arrow);
		likes_num_lab = (TextView) findViewById(R.id.likes_num_lab);
		
	    RelativeLayout comments_left_arrow_layout = (RelativeLayout) findViewById(R.id.comments_left_arrow_layout);
	    comments_left_arrow_layout.setOnClickListener(this);
	    TextView comments_left_arrow = (TextView) findViewById(R.id.comments_left_arrow);
	    AliIconUtil.initIcon(this, comments_left_arrow);
	    comments_num_lab = (TextView) findViewById(R.id.comments_num_lab);
		
	    RelativeLayout fans_left_arrow_layout = (RelativeLayout) findViewById(R.id.fans_left_arrow_layout);
	    fans_left_arrow_layout.setOnClickListener(this);
	    TextView fans_left_arrow = (TextView) findViewById(R.id.fans_left_arrow);
	    AliIconUtil.initIcon(this, fans_left_arrow);
	    fans_num_lab = (TextView) findViewById(R.id.fans_num_lab);
	    
	    RelativeLayout sys_noti_left_arrow_layout = (RelativeLayout) findViewById(R.id.sys_noti_left_arrow_layout);
	    sys_noti_left_arrow_layout.setOnClickListener(this);
	    TextView sys_left_arrow = (TextView) findViewById(R.id.sys_left_arrow);
	    AliIconUtil.initIcon(this, sys_left_arrow);
	    sys_num_lab = (TextView) findViewById(R.id.sys_num_lab);
	}

	/**
	 * 个人主页-获取“我”的信息
	 */
	private void my() {
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		// Without a token, only a toast is shown and no request is made.
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
		} else {
			String requestId = HkApplication.application.getAppId();
			String imei = HkApplication.getIMEI(this);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", imei);
			// Selects the server action at the shared address. The other parameters identify the
			// app, the user token and the device.
			params.put("method", "my");
			params.put("platType", "Android");
			params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
			String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);

			Request request = new Request.Builder().url(requestUrl).build();
			Callback callback = new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							HLog.showToast(DiscoveryNotificationActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						}
					});
				}
				
				@Override
				public void onResponse(Response response) throws IOException {
					try {
						// Parsing happens on the network thread. Reading fields and touching views
						// happen on the UI thread.
						final JSONObject jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							public void run() {
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");
								// A server error containing "500" is only logged, so the badges
								// keep their previous state.
								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									HLog.i(TAG, "my/setRequestURI", error);
								} else if (result != null) {
									initData(result);
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSON parse failure goes through onFailure and shows the same network
						// toast. Calling onFailure from the network thread works because it posts
						// its own UI work.
						onFailure(response.request(), new IOException(e));
					}
				}
			};
			OkHttpUtil.get(request, callback);
		}
	}

	/**
	 * 填充数据
	 */
	private void initData(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Each count is applied only when its string passes StringUtil.isNumeric. For example,
			// "3" shows a badge reading 3 and "0" hides it.
			if (StringUtil.isNumeric(jsonObject.optString("newCommentCount"))) {
				int newCommentCount = Integer.parseInt(jsonObject.optString("newCommentCount"));
				if (newCommentCount > 0) {
					comments_num_lab.setVisibility(View.VISIBLE);
					comments_num_lab.setText(String.valueOf(newCommentCount));
				} else {
					comments_num_lab.setVisibility(View.GONE);
				}
			}
			if (StringUtil.isNumeric(jsonObject.optString("newFollowerCount"))) {
				int newFollowerCount = Integer.parseInt(jsonObject.optString("newFollowerCount"));
				if (newFollowerCount > 0) {
					fans_num_lab.setVisibility(View.VISIBLE);
					fans_num_lab.setText(String.valueOf(newFollowerCount));
				} else {
					fans_num_lab.setVisibility(View.GONE);
				}
			}
			if (StringUtil.isNumeric(jsonObject.optString("newPraiseCount"))) {
				int newPraiseCount = Integer.parseInt(jsonObject.optString("newPraiseCount"));
				if (newPraiseCount > 0) {
					likes_num_lab.setVisibility(View.VISIBLE);
					likes_num_lab.setText(String.valueOf(newPraiseCount));
				} else {
					likes_num_lab.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			// The badge is hidden locally as soon as the list opens. The next onResume may show it
			// again if the server still reports new likes.
			case R.id.likes_left_arrow_layout: //谁赞了
				Intent intent1 = new Intent(this, DiscoveryNotiLikesListActivity.class);
				startActivity(intent1);
				if (likes_num_lab.getVisibility() == View.VISIBLE) {
					likes_num_lab.setVisibility(View.GONE);
				}
				break;
			case R.id.comments_left_arrow_layout: //评论区
				Intent intent2 = new Intent(this, DiscoveryNotiCommentListActivity.class);
				startActivity(intent2);
				if (comments_num_lab.getVisibility() == View.VISIBLE) {
					comments_num_lab.setVisibility(View.GONE);
				}
				break;
			case R.id.fans_left_arrow_layout: //新粉丝
				Intent intent3 = new Intent(this, DiscoveryFansListActivity.class);
				// Marks the fans list as opened from the user's own page. Its title joins the "me"
				// and "fans" strings.
				intent3.putExtra("fromMine", true); //是否从个人主页点击过来
				intent3.putExtra("title", res.getString(R.string.me) + res.getString(R.string.sfans));
				startActivity(intent3);
				if (fans_num_lab.getVisibility() == View.VISIBLE) {
					fans_num_lab.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
    	MobclickAgent.onPageStart(TAG);
		// Runs on every resume, so the counts refresh after returning from any of the lists.
		my(); //获取“我”的信息，新粉丝、新赞、新评论的条数
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    	MobclickAgent.onPageEnd(TAG);
	}

}
