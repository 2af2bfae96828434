/*
 * Shows another user's profile screen. On creation it reads the user id from the launching intent
 * and first paints the profile from a cached reply stored in Jsonresutlstring rows keyed by
 * method. Only when no cached reply can be read does it fetch listOtherUserInfo from the server;
 * intent extras are applied afterwards. Each reply is parsed on the UI thread by analysisData,
 * which fills the labels, up to five article thumbnails and the follow button, and the network
 * path then replaces the cached row. The follow button calls addAttentionUser or
 * removeAttentionUser depending on its current label, pull-to-refresh refetches page 1, and a
 * broadcast on UPDATE closes the screen.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.Jsonresutlstring;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.RefreshLayout;
import com.zalvavex.scale.view.TrapezoidView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现的个人信息界面
 */
public class DiscoveryPersonalActivity extends Activity implements OnClickListener,SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Used both as the log tag and as the page name reported to the analytics agent in onResume
	 * and onPause.
	 */
	private final String TAG = getClass().getSimpleName();
	private TextView title;
	private Resources res;
	private ImageView head_icon;
	private TextView sex_lab;
	private TextView address;
	private TextView age_lab;
	private TextView height_lab;
	private TextView weight_lab;
	private LinearLayout concern_btn;
	private TextView concern_icon;
	private TextView concern_text;
	private TextView nickname;
	private TextView personalized_signature_lab;
	private String userid;
	private TrapezoidView head_bg;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;
	private ImageView imageview5;
	private LinearLayout d_image_layout;
	/**
	 * One map per article that has at least one picture, with keys "id" and "imgPath"; the list
	 * index is also the thumbnail slot and the position passed to clickImageView.
	 */
	private ArrayList<HashMap> imageList = new ArrayList<HashMap>();
	private TextView his_dynamic_lab;
	private TextView his_concern_lab;
	private TextView his_fans_lab;
	private String msgToken;
	/**
	 * Sent as the "page" parameter of listOtherUserInfo; onRefresh resets it to 1 before each
	 * refetch.
	 */
	private int page = 1;
	private ScrollView scrollview;
	/**
	 * Cache key for the stored reply. initView appends userid to it once, so userid "42" gives
	 * "listOtherUserInfo42", which keeps each user's cached profile in a separate row.
	 */
	private String method = "listOtherUserInfo";
	/**
	 * Bound to this activity through Glide.with, so image loads started here are tied to the
	 * activity's lifecycle.
	 */
	private RequestManager glideRequest;
	private RefreshLayout swipeRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts the push agent's app-start statistics before any content is set up.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart(); // 统计应用启动数据

		res = getResources();
		glideRequest = Glide.with(this);

		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_discovery_personal);
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		IntentFilter filter = new IntentFilter(UPDATE);			
		this.registerReceiver(updateReceiver, filter);
		
		// May be null when the extra is missing; every network call and profile link first checks
		// it with TextUtils.isEmpty.
		userid = getIntent().getStringExtra("id");
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(updateReceiver);
	}

	private void initView(){
		swipeRefreshLayout = (RefreshLayout)findViewById(R.id.swipeRefreshLayout);
		// The colour is read from res, so getResources must already have been called in onCreate
		// before initView runs.
		swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
		swipeRefreshLayout.setOnRefreshListener(this);	
		
		head_bg = (TrapezoidView)findViewById(R.id.head_bg);
		imageview1 = (ImageView)findViewById(R.id.imageview1);
		imageview2 = (ImageView)findViewById(R.id.imageview2);
		imageview3 = (ImageView)findViewById(R.id.imageview3);
		imageview4 = (ImageView)findViewById(R.id.imageview4);
		imageview5 = (ImageView)findViewById(R.id.imageview5);
		imageview1.setOnClickListener(this);
		imageview2.setOnClickListener(this);
		imageview3.setOnClickListener(this);
		imageview4.setOnClickListener(this);
		imageview5.setOnClickListener(this);
		
		d_image_layout = (LinearLayout)findViewById(R.id.d_image_layout);
		his_dynamic_lab = (TextView)findViewById(R.id.his_dynamic_lab);
		his_concern_lab = (TextView)findViewById(R.id.his_concern_lab);
		his_fans_lab = (TextView)findViewById(R.id.his_fans_lab);
		
		RelativeLayout his_dynamic_layout = (RelativeLayout)findViewById(R.id.his_dynamic_layout);
		his_dynamic_layout.setOnClickListener(this);
		RelativeLayout his_concern_layout = (RelativeLayout)findViewById(R.id.his_concern_layout);
		his_concern_layout.setOnClickListener(this);
		RelativeLayout his_fans_layout = (RelativeLayout)findViewById(R.id.his_fans_layout);
		his_fans_layout.setOnClickListener(this);
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);	
		TextView his_dynamic_left_arrow = (TextView) findViewById(R.id.his_dynamic_left_arrow);
		AliIconUtil.initIcon(this, his_dynamic_left_arrow);	
		TextView his_concern_left_arrow = (TextView) findViewById(R.id.his_concern_left_arrow);
		AliIconUtil.initIcon(this, his_concern_left_arrow);	
		TextView his_fans_left_arrow = (TextView) findViewById(R.id.his_fans_left_arrow);
		AliIconUtil.initIcon(this, his_fans_left_arrow);
		
		left_btn.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title);
		
		head_icon = (ImageView)findViewById(R.id.head_icon);
		sex_lab = (TextView)findViewById(R.id.sex_lab);
		address = (TextView)findViewById(R.id.address);
		age_lab = (TextView)findViewById(R.id.age_lab);
		height_lab = (TextView)findViewById(R.id.height_lab);
		weight_lab = (TextView)findViewById(R.id.weight_lab);
		concern_btn = (LinearLayout)findViewById(R.id.concern_btn);
		concern_icon = (TextView)findViewById(R.id.concern_icon);
		concern_text = (TextView)findViewById(R.id.concern_text);
		nickname = (TextView)findViewById(R.id.nickname);
		address = (TextView)findViewById(R.id.address);
		personalized_signature_lab = (TextView)findViewById(R.id.personalized_signature_lab);
		
		
		AliIconUtil.initIcon(this, concern_icon);
		
		concern_btn.setOnClickListener(this);		
		
		// This must run exactly once per activity and before analysisFromDB, because the cache
		// lookup and the later save in listOtherUserInfo both use the suffixed key.
		method = method + userid;
		// A readable cached reply suppresses the network request, so in that case fresh data
		// arrives only on pull-to-refresh.
		boolean result = analysisFromDB();
		if(!result){
			listOtherUserInfo();
		}
		// Runs after the cache has been applied, so a non-empty nickname or picture from the
		// intent overwrites the cached one, and an empty signature extra clears the cached
		// signature.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the header from the extras of the launching screen so that something is visible before
	 * or without a server reply.
	 */
	private void initData(){
		Intent intent =this.getIntent();
		String nickName = intent.getStringExtra("nickName");
		final String userImg = intent.getStringExtra("userImg");
		String userSignature = intent.getStringExtra("userSignature");
		
		if(!TextUtils.isEmpty(nickName)){
			nickname.setText(nickName);
			title.setText(nickName+res.getString(R.string.s_dynamics));
		}
		
		if(!TextUtils.isEmpty(userSignature)){
			personalized_signature_lab.setText(userSignature);
		}else{
			personalized_signature_lab.setText("");
		}
		
		if(!TextUtils.isEmpty(userImg)){
			try {
				// The same URL is loaded twice: once cropped to a circle into head_icon with the
				// default-user placeholder, and once uncropped into the head_bg background.
				glideRequest
		        .load(userImg)
		        .dontAnimate()
		        .diskCacheStrategy( DiskCacheStrategy.ALL )
		        .placeholder(R.drawable.user_default)
		        .error(R.drawable.user_default)
		        .transform(new GlideCircleTransform(this))
		        .into(head_icon);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
					
			try {
				glideRequest
		        .load(userImg)
		        .dontAnimate()
		        .diskCacheStrategy( DiskCacheStrategy.ALL )
		        .placeholder(R.drawable.site)
		        .error(R.drawable.site)
		        .into(head_bg);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			// Tapping the avatar opens ShowImageActivity with the URL plus the view's on-screen
			// position and size; overridePendingTransition(0, 0) removes the default window
			// animation.
			OnClickListener imageClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DiscoveryPersonalActivity.this,ShowImageActivity.class);
					intent.putExtra("url", userImg);
					
					// getLocationOnScreen writes x into index 0 and y into index 1, in screen
					// pixels.
					final int[] location = new int[2];
			        v.getLocationOnScreen(location);
			        intent.putExtra("locationX", location[0]);
			        intent.putExtra("locationY", location[1]);
			        intent.putExtra("width", v.getWidth());
			        intent.putExtra("height", v.getHeight());
			        
					startActivity(intent);
					DiscoveryPersonalActivity.this.overridePendingTransition(0, 0);
				}
			};
			head_icon.setOnClickListener(imageClickListener);	
			
		}
		
	}
	@Override
	public void onClick(View v) {
		// Dispatches every click this activity registered as a listener; the five image slots map
		// to imageList positions 0 to 4.
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.concern_btn:
			concern();
			break;
		case R.id.fans_lab_click:
			checkFans();
			break;
		case R.id.his_dynamic_layout://他的动态
			if(!TextUtils.isEmpty(userid)){
				Intent intent = new Intent();
				intent.setClass(this, MyDiscoveryActivity.class);
				intent.putExtra("fromMine", false);
				intent.putExtra("id", userid);
				startActivity(intent);
			}
			break;
		case R.id.imageview1:
			clickImageView(imageview1,0);
			break;
		case R.id.imageview2:
			clickImageView(imageview2,1);
			break;
		case R.id.imageview3:
			clickImageView(imageview3,2);
			break;
		case R.id.imageview4:
			clickImageView(imageview4,3);
			break;
		case R.id.imageview5:
			clickImageView(imageview5,4);
			break;
		case R.id.his_concern_layout://他的关注
			if(!TextUtils.isEmpty(userid)){
				Intent intent = new Intent();
				intent.setClass(this, DiscoveryConcernActivity.class);
				intent.putExtra("fromMine", false);
				intent.putExtra("id", userid);
				try {	
					// The title is built from whatever nickname is currently displayed at tap
					// time, followed by the sconcern string.
					intent.putExtra("title", nickname.getText().toString()+res.getString(R.string.sconcern));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
			break;
		case R.id.his_fans_layout://他的粉丝
			if(!TextUtils.isEmpty(userid)){
				Intent intent = new Intent();
				intent.setClass(this, DiscoveryFansListActivity.class);
				intent.putExtra("fromMine", false);
				intent.putExtra("id", userid);
				try {
					// The same pattern as the follow list: the displayed nickname followed by the
					// sfans string.
					intent.putExtra("title", nickname.getText().toString()+res.getString(R.string.sfans));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Opens the fans list with only the id, without the fromMine flag or title that the
	 * his_fans_layout branch adds.
	 */
	private void checkFans()
	{
		Intent intent = new Intent(DiscoveryPersonalActivity.this,DiscoveryFansListActivity.class);
		intent.putExtra("id", userid);
		startActivity(intent);
	}
	
	/**
	 * Guests (isTourist true) get a toast. Otherwise the button's current label decides: text
	 * equal to R.string.concern means not yet followed, so a follow request is sent, and any other
	 * label sends an unfollow. This relies on analysisData and both request callbacks keeping that
	 * label in sync.
	 */
	private void concern(){
		if(PreferenceUtil.getBoolean(DiscoveryPersonalActivity.this, "isTourist", false)){
			HLog.showToast(DiscoveryPersonalActivity.this, R.string.you_can_not_user_before_login, 1);	
		}else{
			if(concern_text.getText().toString().equals(res.getString(R.string.concern))){
				addAttentionUser();
			}else{
				removeAttentionUser();
			}
		}		
	}
	
	private void addAttentionUser(){
		// Repeats the guest check from concern, so a direct call gets the same guard.
		if(PreferenceUtil.getBoolean(DiscoveryPersonalActivity.this, "isTourist", false)){
			HLog.showToast(DiscoveryPersonalActivity.this, R.string.you_can_not_user_before_login, 1);	
		}else{
			if(!TextUtils.isEmpty(userid)){
				// A local that shadows the msgToken field; with no stored token the user sees the
				// login-invalid toast and no request is sent.
				String msgToken = PreferenceUtil.getString(DiscoveryPersonalActivity.this, "main_token", null);
				if (TextUtils.isEmpty(msgToken)) {
					HLog.showToast(DiscoveryPersonalActivity.this, R.string.login_invalid, 1);
			    	return;
				}
				FormEncodingBuilder builder = new FormEncodingBuilder();
				
				String requestId = HkApplication.application.getAppId();
			    
			    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
			    String IMEI = HkApplication.getIMEI(DiscoveryPersonalActivity.this);
			    
				// The same device and platform fields are sent with removeAttentionUser and
				// listOtherUserInfo; only method and id identify the action.
				builder.add("requestId", requestId);
				builder.add("msgToken", msgToken);
				builder.add("deviceId", IMEI);
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());			
				builder.add("method", "addAttentionUser");
				builder.add("id", userid);
				
				Request request = new Request.Builder()
				  .url(Urls.address)
				  .post(builder.build())
				  .build();
				
				HLog.v(TAG, "request", request.urlString());
				
				// OkHttp runs these callbacks off the main thread, so every view change is posted
				// through runOnUiThread.
				Callback callback = new Callback(){

					@Override
					public void onFailure(Request request, IOException e) {
						HLog.v(TAG, "request", request.urlString());
						e.printStackTrace();
						DiscoveryPersonalActivity.this.runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					        	try {
					        		HLog.showToast(DiscoveryPersonalActivity.this, R.string.getinfo_failed_check_network, 0);	
								} catch (Exception e) {
									e.printStackTrace();
							}
							}
					      });				
					}

					@Override
					public void onResponse(Response response)
							throws IOException {
						try {
							// The body is read and parsed on the callback thread; a non-JSON body
							// throws here, is only printed, and leaves the button unchanged.
							final JSONObject jsonObject = new JSONObject(response.body().string());
							DiscoveryPersonalActivity.this.runOnUiThread(new Runnable() {
								@Override
						        public void run() {
									JSONObject result = jsonObject.optJSONObject("result");
									String error = jsonObject.optString("error");
									// Only an error text containing "500" counts as a failure; any
									// other reply, including one with no error field, switches the
									// button to the followed look.
									if(!TextUtils.isEmpty(error) && error.contains("500")){
										HLog.i(TAG, "addAttentionUser/setRequestURI", error);
									}else{		
										concern_icon.setText(res.getString(R.string.al_queding));
										AliIconUtil.initIcon(DiscoveryPersonalActivity.this, concern_icon);
										concern_text.setText(res.getString(R.string.concerned));
										concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
										concern_icon.setTextColor(res.getColor(R.color.white));
										concern_text.setTextColor(res.getColor(R.color.white));	
										// Tells the discovery fragment to reload so its follow
										// state matches this screen.
										sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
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
	 * Reads the token with an empty-string default and sends it as stored, without the guest or
	 * empty-token checks of addAttentionUser; concern has already filtered out guests on the click
	 * path.
	 */
	private void removeAttentionUser(){
		if(!TextUtils.isEmpty(userid)){
			FormEncodingBuilder builder = new FormEncodingBuilder();
			
			String requestId = HkApplication.application.getAppId();
		    
		    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		    String IMEI = HkApplication.getIMEI(DiscoveryPersonalActivity.this);
		    String mymsgToken = PreferenceUtil.getString(DiscoveryPersonalActivity.this, "main_token", "");
		    
			builder.add("requestId", requestId);
			builder.add("msgToken", mymsgToken);
			builder.add("deviceId", IMEI);
			builder.add("platType", "Android");
			builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());			
			builder.add("method", "removeAttentionUser");
			builder.add("id", userid);
			
			Request request = new Request.Builder()
			  .url(Urls.address)
			  .post(builder.build())
			  .build();
			
			HLog.v(TAG, "request", request.urlString());
			
			Callback callback = new Callback(){

				@Override
				public void onFailure(Request request, IOException e) {
					HLog.v(TAG, "request", request.urlString());
					e.printStackTrace();
					DiscoveryPersonalActivity.this.runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	try {
				        		HLog.showToast(DiscoveryPersonalActivity.this, R.string.getinfo_failed_check_network, 0);	
							} catch (Exception e) {
								e.printStackTrace();
						}
						}
				      });				
				}
	
				@Override
				public void onResponse(Response response)
						throws IOException {					
					try {
						final JSONObject jsonObject = new JSONObject(response.body().string());
						DiscoveryPersonalActivity.this.runOnUiThread(new Runnable() {
							@Override
					        public void run() {
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");
								// The same "500" rule as addAttentionUser decides between logging
								// and restoring the not-followed look.
								if(!TextUtils.isEmpty(error) && error.contains("500")){
									HLog.i(TAG, "removeAttentionUser/setRequestURI", error);
								}else{			
									// These values mirror the not-followed branch of analysisData,
									// so the label compared in concern returns to
									// R.string.concern.
									concern_icon.setText(res.getString(R.string.al_add));
									AliIconUtil.initIcon(DiscoveryPersonalActivity.this, concern_icon);
									concern_text.setText(res.getString(R.string.concern));
									concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
									concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
									concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));
									sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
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
	 * Sends a GET request whose parameters go into the query string through attachHttpGetParams;
	 * the LinkedHashMap keeps the parameters in the order they are put.
	 */
	private void listOtherUserInfo() {
		if(!TextUtils.isEmpty(userid)){
			String msgToken = PreferenceUtil.getString(DiscoveryPersonalActivity.this, "main_token", null);
			if (TextUtils.isEmpty(msgToken)) {
				HLog.showToast(DiscoveryPersonalActivity.this, R.string.login_invalid, 1);
				// Clears the spinner even though it was never started, which also ends a
				// pull-to-refresh gesture begun by the user.
				swipeRefreshLayout.setRefreshing(false);
				return;
			}
			// This is first reached from onCreate, before any layout pass, so the layout is
			// measured before the spinner is started.
			swipeRefreshLayout.measure(0, 0);
			swipeRefreshLayout.setRefreshing(true);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

			String requestId = HkApplication.application.getAppId();

			String iMEI = HkApplication.getIMEI(DiscoveryPersonalActivity.this);

			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", iMEI);
			params.put("platType", "Android");
			params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
			params.put("method", "listOtherUserInfo");
			params.put("id", userid);
			params.put("page", String.valueOf(page));
			
	
			String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address,
					params);
			Request request = new Request.Builder().url(requestUrl).build();
			// the full URL carries the login token, so only the base address is logged
			HLog.v(TAG, "listOtherUserInfo requestUrl", Urls.address);
			Callback callback = new Callback() {
	
				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					DiscoveryPersonalActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HLog.showToast(DiscoveryPersonalActivity.this, R.string.getinfo_failed_check_network, 0);	
							if(swipeRefreshLayout != null){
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
						// A JSONException from a non-JSON body skips the UI runnable entirely and
						// goes to the catch below.
						final JSONObject jsonObject = new JSONObject(response.body().string());
								DiscoveryPersonalActivity.this.runOnUiThread(new Runnable() {
		
									@Override
									public void run() {
										if(swipeRefreshLayout != null){
											try {
												// The spinner is stopped before the error check, so
												// it stops for error replies and successful replies
												// alike.
												swipeRefreshLayout.setRefreshing(false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
										JSONObject resultJ = jsonObject.optJSONObject("result");
										String error = jsonObject.optString("error");
										if(!TextUtils.isEmpty(error) && error.contains("500")){
											HLog.i(TAG, "listOtherUserInfo/setRequestURI", error);
									    }else{
									    	// A reply without a "result" object is ignored, which
									    	// leaves both the screen and the cached row unchanged.
									    	if (resultJ != null) {
												analysisData(resultJ);
												
												//将数据保存到数据库，下次没有url请求时使用
												try {
													// Delete then save keeps one row per method key;
													// each step has its own catch, so a failed delete
													// still lets the new row be saved.
													Jsonresutlstring.deleteAll(
															Jsonresutlstring.class,
															"methodname=?",
															method);
										    	} catch (Exception e) {
										    		e.printStackTrace();
										    	}
												try {
													Jsonresutlstring stringDB = new Jsonresutlstring();
													stringDB.setMethodname(method);
													stringDB.setJsonobject(resultJ.toString());
													stringDB.save();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
									    }
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
						// Routes a parse failure through onFailure, so the user gets the same
						// network toast and the spinner stops.
						onFailure(response.request(), new IOException(e));
					}
				}
			};
			OkHttpUtil.get(request, callback);
		}else{
			// With no user id there is nothing to fetch, so only the spinner is stopped.
			swipeRefreshLayout.setRefreshing(false);
		}
}
	
	/**
	 * Shared by the cache path and the network path and always called on the UI thread. Empty
	 * fields leave most labels as they were, while signature and address are cleared.
	 */
	private void analysisData(JSONObject resultJ){
		if(resultJ != null){
			// optString returns "" for a missing key, never null, so every != null check below
			// passes; an empty height, weight or age is skipped instead. A reply
			// without "id" leaves userid empty, which turns the follow and profile links into
			// no-ops.
			if(resultJ.optString("id") != null){
				userid = resultJ.optString("id");
			}
			
			// These three fields repeat the header logic of initData, so a reply replaces the
			// values taken from the intent.
			String nickName = resultJ.optString("nickName");
			final String userImg = resultJ.optString("userImg");
			String userSignature = resultJ.optString("userSignature");
			
			if(!TextUtils.isEmpty(nickName)){
				nickname.setText(nickName);
				title.setText(nickName+res.getString(R.string.s_dynamics));
			}
			
			if(!TextUtils.isEmpty(userSignature)){
				personalized_signature_lab.setText(userSignature);
			}else{
				personalized_signature_lab.setText("");
			}
			
			// An empty picture URL keeps the current images and the current avatar click listener.
			if(!TextUtils.isEmpty(userImg)){
				try {
					glideRequest
			        .load(userImg)
			        .dontAnimate()
			        .diskCacheStrategy( DiskCacheStrategy.ALL )
			        .placeholder(R.drawable.user_default)
			        .error(R.drawable.user_default)
			        .transform(new GlideCircleTransform(this))
			        .into(head_icon);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
						
				try {
					glideRequest
			        .load(userImg)
			        .dontAnimate()
			        .diskCacheStrategy( DiskCacheStrategy.ALL )
			        .placeholder(R.drawable.site)
			        .error(R.drawable.site)
			        .into(head_bg);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				OnClickListener imageClickListener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiscoveryPersonalActivity.this,ShowImageActivity.class);
						intent.putExtra("url", userImg);
						
						final int[] location = new int[2];
				        v.getLocationOnScreen(location);
				        intent.putExtra("locationX", location[0]);
				        intent.putExtra("locationY", location[1]);
				        intent.putExtra("width", v.getWidth());
				        intent.putExtra("height", v.getHeight());
				        
						startActivity(intent);
						DiscoveryPersonalActivity.this.overridePendingTransition(0, 0);
					}
				};
				head_icon.setOnClickListener(imageClickListener);	
				
				
			}
			// The gender text is shown as is; only a value equal to R.string.man selects the "his"
			// labels, and any other value, including an empty one, selects the "her" labels.
			if(resultJ.optString("gender") != null){
				sex_lab.setText(resultJ.optString("gender"));
				if(resultJ.optString("gender").equals(res.getString(R.string.man))){
					his_dynamic_lab.setText(res.getString(R.string.hisdynamic));
					his_concern_lab.setText(res.getString(R.string.hisconcern));
					his_fans_lab.setText(res.getString(R.string.hisfans));
				}else{
					his_dynamic_lab.setText(res.getString(R.string.herdynamic));
					his_concern_lab.setText(res.getString(R.string.herconcern));
					his_fans_lab.setText(res.getString(R.string.herfans));
				}
			}
			// For a JSON null, optString returns the text "null", so that case is treated like a
			// missing value and clears the address.
			if(resultJ.optString("comeFrom") != null && !resultJ.optString("comeFrom").equals("null")){
				address.setText(resultJ.optString("comeFrom"));
			}else{
				address.setText("");
			}
			
			// For example, height "170" shows as "170" followed by the cm string.
			if(!TextUtils.isEmpty(resultJ.optString("height"))){
				height_lab.setText(resultJ.optString("height")+res.getString(R.string.cm));
			}
			if(!TextUtils.isEmpty(resultJ.optString("weight"))){
				// Shown as the weight string, a colon, the value, and then the kg string.
				weight_lab.setText(res.getString(R.string.weight)+":"+resultJ.optString("weight")+res.getString(R.string.kg));
			}
			if(!TextUtils.isEmpty(resultJ.optString("age"))){
				age_lab.setText(resultJ.optString("age")+res.getString(R.string.age_year));
			}
			
			// The slots are cleared only when the array is present, so a reply without listArticle
			// keeps the previous thumbnails.
			JSONArray listArticle = resultJ.optJSONArray("listArticle");
			if(listArticle != null){
				int listArticleLen = listArticle.length();
				// The view slot follows the article's index in imageList, which holds only this
				// reply's articles with pictures. Those past the fifth are added to imageList but get
				// no view. Only the first picture of each article is loaded.
				imageList.clear();
				// Glide.clear cancels any pending load for the slot, so an older request cannot
				// fill it after the new data has been applied.
				Glide.clear(imageview1);
				imageview1.setImageDrawable(null);
				Glide.clear(imageview2);
				imageview2.setImageDrawable(null);
				Glide.clear(imageview3);
				imageview3.setImageDrawable(null);
				Glide.clear(imageview4);
				imageview4.setImageDrawable(null);
				Glide.clear(imageview5);
				imageview5.setImageDrawable(null);
				for(int i = 0;i<listArticleLen;i++){
					JSONObject jObject = (JSONObject)listArticle.opt(i);
					
					JSONArray contentPicturesJ = jObject.optJSONArray("contentPictures");
					if(contentPicturesJ != null && contentPicturesJ.length()>0){
						// Shown as soon as one article has a picture; nothing in this method hides
						// the layout again.
						d_image_layout.setVisibility(View.VISIBLE);
						HashMap map = new HashMap();
						map.put("id",jObject.optString("id"));
						
						JSONObject jObjectJ = (JSONObject)contentPicturesJ.opt(0);
						String imgPath = jObjectJ.optString("imgPath");
						map.put("imgPath",imgPath);
						imageList.add(map);
						// size minus one is the index of the map just added. For example, articles
						// without pictures, with pictures, and with pictures give indices 0 and 1,
						// which fill imageview1 and imageview2.
						switch(imageList.size()-1){
						case 0:
							try {
								glideRequest
						        .load(imgPath)
						        .dontAnimate()
						        .diskCacheStrategy( DiskCacheStrategy.ALL )
						        .placeholder(R.drawable.site)
						        .error(R.drawable.site)
						        .into(imageview1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Clicking was registered in initView; this marks the filled slot as
							// clickable again.
							imageview1.setClickable(true);
							break;
						case 1:
							try {
								glideRequest
						        .load(imgPath)
						        .dontAnimate()
						        .diskCacheStrategy( DiskCacheStrategy.ALL )
						        .placeholder(R.drawable.site)
						        .error(R.drawable.site)
						        .into(imageview2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							imageview2.setClickable(true);
							break;
						case 2:
							try {
								glideRequest
						        .load(imgPath)
						        .dontAnimate()
						        .diskCacheStrategy( DiskCacheStrategy.ALL )
						        .placeholder(R.drawable.site)
						        .error(R.drawable.site)
						        .into(imageview3);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							imageview3.setClickable(true);
							break;
						case 3:
							try {
								glideRequest
						        .load(imgPath)
						        .dontAnimate()
						        .diskCacheStrategy( DiskCacheStrategy.ALL )
						        .placeholder(R.drawable.site)
						        .error(R.drawable.site)
						        .into(imageview4);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							imageview4.setClickable(true);
							break;
						case 4:
							try {
								glideRequest
						        .load(imgPath)
						        .dontAnimate()
						        .diskCacheStrategy( DiskCacheStrategy.ALL )
						        .placeholder(R.drawable.site)
						        .error(R.drawable.site)
						        .into(imageview5);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							imageview5.setClickable(true);
							break;
						}
					}
				}
			}
			
			if(resultJ.optString("isFollower") != null){
				// Boolean.parseBoolean gives true only for "true", ignoring case, so a missing or
				// empty field shows the not-followed look.
				boolean isFollower = Boolean.parseBoolean(resultJ.optString("isFollower"));
				if(isFollower){
					concern_icon.setText(res.getString(R.string.al_queding));
					AliIconUtil.initIcon(this, concern_icon);
					concern_text.setText(res.getString(R.string.concerned));
					concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
					concern_icon.setTextColor(res.getColor(R.color.white));
					concern_text.setTextColor(res.getColor(R.color.white));	
				}else{
					concern_icon.setText(res.getString(R.string.al_add));
					AliIconUtil.initIcon(this, concern_icon);
					concern_text.setText(res.getString(R.string.concern));
					concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
					concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
					concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));	
				}
			}
		}
	}
	
	/**
	 * Opens the article stored at the given position with its id and first picture path. A
	 * position with no entry throws inside the outer try and is only printed, so tapping an empty
	 * slot opens nothing.
	 */
	private void clickImageView(ImageView imageview,int position){
		if(imageList != null && imageList.size()>=position){
			try {
				HashMap map = imageList.get(position);
				String idS = map.get("id").toString();
				
				Intent intent = new Intent(DiscoveryPersonalActivity.this,DiscoveryDynamicInfoActivity.class);
				intent.putExtra("id", idS);
				
				try {
					// A missing imgPath is caught on its own, so the detail screen still opens
					// with just the id.
					intent.putExtra("imgPath", map.get("imgPath").toString());
				} catch (Exception e2) {
					e2.printStackTrace();
				}
												
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause calls, using TAG as the page name, so page time is measured
		// while the screen is in the foreground.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onRefresh() {
		// Always restarts from the first page; the spinner is cleared by the request's callbacks.
		page = 1;
		listOtherUserInfo();
		
	}
	
	/**
	 * Action string of the broadcast that closes this screen; any sender that broadcasts it
	 * finishes every open instance whose receiver is registered.
	 */
	public static final String UPDATE = "com.zalvavex.scale.activity.DiscoveryPersonalActivity";			
	/**
	 * Registered in onCreate and unregistered in onDestroy; it finishes the activity without
	 * checking the intent's extras.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {		
	     @Override
	     public void onReceive(Context context, Intent intent) {	    
	     DiscoveryPersonalActivity.this.finish();
	     
	     }		
	 };	

	 
	/**
	 * Returns true only when a cached row for method exists and its text parses as a JSON object.
	 * With no rows, get(0) throws, the exception is caught, and false makes initView fall back to
	 * the network.
	 */
	public boolean analysisFromDB(){
		boolean result = true;
		try {
			List<Jsonresutlstring> listDB = Jsonresutlstring.find(
					Jsonresutlstring.class, "methodname=?", method);
			Jsonresutlstring jsonstringDB = listDB.get(0);

			JSONObject resultJ = new JSONObject(jsonstringDB.getJsonobject());
			if (resultJ != null) {
				analysisData(resultJ);
			}else{
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result=false;
		}	
		return result;
	}
}
