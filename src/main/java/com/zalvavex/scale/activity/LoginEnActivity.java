/*
 * Runs the phone-number login screen: it asks the server for an SMS code, counts down how long
 * that code stays valid, compares the typed code with the one the server returned, and then
 * registers or signs in the user. It also offers guest entry and QQ, WeChat and Weibo sign-in
 * through ShareSDK. On creation it wipes the stored account preferences and the Indexuser and
 * MyInfo tables on a background thread. Each server call posts a form with a method field to
 * Urls.address through OkHttpUtil and handles the JSON reply on the UI thread via runOnUiThread.
 * Successful replies store msgToken under main_token, copy the first entry of appUserInfoResults
 * into preferences, cache the array in ACache and open either WritePersonInfoActivity or
 * MainEnActivity.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.Indexuser;
import com.zalvavex.scale.bean.MyInfo;
import com.zalvavex.scale.bean.ThreadLogin;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.LoginDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.CheckUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles every tap, dispatching on the view id; captcha, vc_time and vcHandler hold
 * the code state that sendSms, login and the countdown all read and write.
 */
public class LoginEnActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Uses the runtime class's simple name, so a subclass would log under its own name.
	 */
	private String TAG = getClass().getSimpleName();
	
	/**
	 * Code returned in the sendSms reply under result.info; login compares the typed code with it.
	 * It is set to null when the countdown ends or the request fails, which makes login report the
	 * code as invalid.
	 */
	private String captcha;
	private EditText phone_editview;
	private EditText captcha_edittext;
	private TextView notice_captcha_lab;
	private Button login_btn;
	private LinearLayout weibo_login_btn;
	private LinearLayout qq_login_btn;
	private LinearLayout weixin_login_btn;
	private LinearLayout captcha_layout;
	private ACache acache;
	private Resources res;
	
	/**
	 * Treats the keyboard Go action or an Enter key event as a tap on login; it returns true in
	 * every case, so the editor action is consumed even when nothing is done.
	 */
	private TextView.OnEditorActionListener oneditorActionListener = new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    if(actionId == EditorInfo.IME_ACTION_GO 
		        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){  
				login();
		    }  
		    return true;
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_en);
		// Has to be set before any countdown tick or sign-in callback, since vcHandler and the
		// platform listener read strings through it.
		res = getResources();
		acache = ACache.get(this);
		// ShareSDK is initialised here, before onClick can call getPlatform for any of the three
		// sign-in buttons.
		ShareSDK.initSDK(LoginEnActivity.this);
		initView();
		// Clears the stored session and profile keys and the local tables on a worker thread, so
		// the disk writes and table deletes stay off the main thread while the screen is already
		// usable.
		new Thread(new Runnable(){

			@Override
			public void run() {
				PreferenceUtil.setBoolean(LoginEnActivity.this, "first_login", true); //进入登录页面，清空本地登录信息
				PreferenceUtil.setString(LoginEnActivity.this, "main_token", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_id", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_main_id", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_image", "");
				PreferenceUtil.setString(LoginEnActivity.this, "relationship", "");
				PreferenceUtil.setString(LoginEnActivity.this, "key_token", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_image", "");
				PreferenceUtil.setString(LoginEnActivity.this, "username", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_sex", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_age", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_height", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_waist", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_hipline", "");
				PreferenceUtil.setString(LoginEnActivity.this, "target_weight", "");
				PreferenceUtil.setString(LoginEnActivity.this, "relationship", "");
				PreferenceUtil.setString(LoginEnActivity.this, "user_birthday", "");
				PreferenceUtil.setString(LoginEnActivity.this, "record_weight_user_token", "");
				
				// Each delete sits in its own try, so a failure on Indexuser still lets MyInfo be
				// cleared.
				try {
					Indexuser.deleteAll(Indexuser.class);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					MyInfo.deleteAll(MyInfo.class);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		}).start();
	}
	@Override
	protected void onDestroy() {
		GVariable.activityList.remove(this);
		// Dropping the pending countdown messages stops vcHandler from touching the label and
		// button of a destroyed screen.
		vcHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Looks up the widgets and routes taps on the code label, login button, guest link and the
	 * three platform buttons to onClick; the captcha field itself gets no listener here.
	 */
	private void initView() {
		TextView visitor_login = (TextView) findViewById(R.id.visitor_login);
		visitor_login.setOnClickListener(this);
		phone_editview = (EditText) findViewById(R.id.phone_editview);
		captcha_edittext = (EditText) findViewById(R.id.captcha_edittext);
		notice_captcha_lab = (TextView) findViewById(R.id.notice_captcha_lab);
		login_btn = (Button) findViewById(R.id.login_btn);
		qq_login_btn = (LinearLayout) findViewById(R.id.qq_login_btn);
		weibo_login_btn = (LinearLayout)findViewById(R.id.weibo_login_btn);
		weixin_login_btn = (LinearLayout)findViewById(R.id.weixin_login_btn);
		
		notice_captcha_lab.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		qq_login_btn.setOnClickListener(this);
		weibo_login_btn.setOnClickListener(this);
		weixin_login_btn.setOnClickListener(this);
	}
	
	
	/**
	 * Set once the focus listener has sent a code, so later focus changes do not send another;
	 * nothing in this class sets it back to false.
	 */
	private boolean sendCaptcha = false;
	/**
	 * When a view gains focus and no code was sent yet, validates the phone field and, if the
	 * number is valid, sends a code, clears the captcha field's hint and starts the countdown; an
	 * empty or invalid number shows a toast and moves focus back to the phone field.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(!sendCaptcha){
				    // 直接验证手机号并下发验证码
					if(phone_editview.getText()!=null && !"".equals(phone_editview.getText().toString())){
						String phone = phone_editview.getText().toString();
						if(!CheckUtil.isMobile(phone)){//如果手机号不正确
							
							HLog.showToast(LoginEnActivity.this, R.string.please_enter_right_phone_number, Toast.LENGTH_SHORT);
							phone_editview.setFocusable(true);
							phone_editview.setFocusableInTouchMode(true);
							phone_editview.requestFocus();
						    phone_editview.requestFocusFromTouch();
						}else{
							sendSms();
							captcha_edittext.setHint("");
							vcHandler.sendEmptyMessage(0);
							sendCaptcha = true;
						}
					}else{
						HLog.showToast(LoginEnActivity.this, R.string.tel_not_null, Toast.LENGTH_SHORT);
						phone_editview.setFocusable(true);
						phone_editview.setFocusableInTouchMode(true);
						phone_editview.requestFocus();
					    phone_editview.requestFocusFromTouch();
					}
				}
			}
		}
	};
	/**
	 * Seconds left for the current code; sendSms resets it to 60 before each request.
	 */
	private int vc_time = 60;
	/**
	 * Countdown driven by message 0: each message lowers vc_time by one and, unless it reached
	 * zero, reschedules itself a second later. Starting from 60, the first message shows 59s at
	 * once and the 60th message, about 59 seconds later, reaches zero.
	 */
	private Handler vcHandler = new Handler(){
		public void handleMessage(Message msg) {
			vc_time--;
			// At zero the code expires: login reports captcha_invalid until a new code arrives,
			// and the label can be tapped again to request one.
			if(vc_time==0){
				captcha = null;
				notice_captcha_lab.setEnabled(true);//点击按钮
				notice_captcha_lab.setText(res.getString(R.string.re_acquisition_captcha));
				login_btn.setEnabled(false);
			}else{
				notice_captcha_lab.setText(vc_time+"s");
				vcHandler.sendEmptyMessageDelayed(0, 1000);
				// While counting, login is enabled and the label is disabled, so a second code
				// cannot be requested mid-countdown.
				login_btn.setEnabled(true);
				notice_captcha_lab.setEnabled(false);//不点击事件
			}
		};
	};
	
	/**
	 * Guards the three platform buttons against repeated taps while an authorization is in
	 * progress. onError and onCancel leave it set, so only onResume clears it when the user comes
	 * back to this screen.
	 */
	private boolean isClicking = false;
	@Override
	protected void onResume() {
		super.onResume();
		isClicking = false;
	}
	@Override
	public void onClick(View v) {
		
		// Any exception from a handler is caught and logged, so a failing tap leaves the screen as
		// it was.
		try {
			switch (v.getId()) {
			case R.id.notice_captcha_lab:
				checkPhoneNumber();
				break;
				
			case R.id.login_btn:
				login();
				break;
				
			case R.id.visitor_login://以游客身份登录
				skip();
				break;
				
			case R.id.weixin_login_btn://微信登录
				if(!isClicking){
					isClicking = true;
					Platform weixin = ShareSDK.getPlatform (Wechat.NAME);
					weixin.setPlatformActionListener(platform);
					// Clears the platform's stored account before showUser, so each tap starts a
					// new sign-in; the outcome arrives in the platform listener.
					weixin.removeAccount(true);
					weixin.showUser(null);
				}
				break;
				
			case R.id.qq_login_btn://qq登录
				if(!isClicking){
					isClicking = true;
					// 设置对位置平台授权或取消授权的回调
					Platform qq = ShareSDK.getPlatform (QQ.NAME);
					qq.setPlatformActionListener(platform);
					// Same sequence as WeChat, against the QQ platform.
					qq.removeAccount(true);
					qq.showUser(null);
				}
				break;
				
			case R.id.weibo_login_btn://微博登录
				if(!isClicking){
					isClicking = true;
					// 设置对位置平台授权或取消授权的回调
					Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
					weibo.setPlatformActionListener(platform);
					// Same sequence as WeChat, against the Sina Weibo platform.
					weibo.removeAccount(true);
					weibo.showUser(null);
				}
				break;
				
			default:
				
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Validates the phone field the same way the focus listener does and then sends a code. It
	 * does not touch the hint or sendCaptcha, since sendSms starts the countdown by itself.
	 */
	private void checkPhoneNumber() {
		try {
			if(phone_editview.getText()!=null && !"".equals(phone_editview.getText().toString())){
				String phone = phone_editview.getText().toString();
				if(!CheckUtil.isMobile(phone)){//如果手机号不正确
					HLog.showToast(LoginEnActivity.this, R.string.please_enter_right_phone_number, Toast.LENGTH_SHORT);
					phone_editview.setFocusable(true);
					phone_editview.setFocusableInTouchMode(true);
					phone_editview.requestFocus();
				    phone_editview.requestFocusFromTouch();
				}else{
					sendSms();
				}
			}else{
				HLog.showToast(LoginEnActivity.this, R.string.tel_not_null, Toast.LENGTH_SHORT);
				phone_editview.setFocusable(true);
				phone_editview.setFocusableInTouchMode(true);
				phone_editview.requestFocus();
			    phone_editview.requestFocusFromTouch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the ShareSDK sign-in result, builds a ThreadLogin from the platform's user data and
	 * passes it to handler.
	 */
	private PlatformActionListener platform = new PlatformActionListener() {

		@Override
		public void onError(Platform plat, int action, Throwable throwable) {
			// Errors are only logged; no toast is shown and isClicking stays set.
			Log.i(TAG, "onError"+plat.getName() + "," + action);
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> userInfo) {
			try {
				Log.v(TAG, "arg0=" + plat + ",arg1=" + action); 
				ThreadLogin threadlogin = new ThreadLogin();
				String platformName = null;
				// The name checks run one after another, so if several matched, the last one would
				// win. A name matching none leaves platformName null, and that case is rejected
				// below.
				if(plat.getName().contains("SinaWeibo")){//微博登录
					platformName = "SINA";
				}
				if(plat.getName().contains("QQ")){//QQ登录
					platformName = "QQ";
					// A QQ gender containing m maps to man; anything else, an empty value
					// included, maps to female.
					if(!TextUtils.isEmpty(plat.getDb().getUserGender()) && plat.getDb().getUserGender().contains("m")){
						threadlogin.setSex(res.getString(R.string.man));
					}else{
						threadlogin.setSex(res.getString(R.string.female));
					}
				}
				if(plat.getName().contains("Wechat")){//微信登录
					platformName = "WEIXIN";
					Log.i(TAG, "arg0.getDb().getUserGender()"+plat.getDb().getUserGender());
					Log.i(TAG, "arg0.getDb().getUserGender()"+TextUtils.isEmpty(plat.getDb().getUserGender()));
					// WeChat uses the same mapping as QQ: an empty gender also falls to female.
					if(!TextUtils.isEmpty(plat.getDb().getUserGender())){
						if(plat.getDb().getUserGender().contains("m")){
							threadlogin.setSex(res.getString(R.string.man));
						}else{
							threadlogin.setSex(res.getString(R.string.female));
						}
					}else{
						threadlogin.setSex(res.getString(R.string.female));
					}
				}
				
				// Any platform other than the three handled ones gets a service-error toast, and
				// isClicking is left set.
				if(TextUtils.isEmpty(platformName)){
					HLog.showToast(LoginEnActivity.this, R.string.third_service_error, Toast.LENGTH_SHORT);
					return;
				}
				threadlogin.setPlatformName(platformName);
				threadlogin.setId(plat.getDb().getUserId());					//登录平台用户id
				threadlogin.setName(plat.getDb().getUserName());				//登录平台用户名
				threadlogin.setAvter(plat.getDb().getUserIcon());				//用户头像
				// Posts to handler instead of calling ThreadLoginMode directly, so the dialog and
				// request start on the thread that created handler; as a field, it is built with
				// the activity.
				Message message=handler.obtainMessage();
				message.obj=threadlogin;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(Platform plat, int action) {
			Log.i(TAG, action+"onComplete"+plat.getName());
			Log.i(TAG, "onCancel" + plat.getName() + "," + action);
		}
	};
	
	/**
	 * Unwraps the ThreadLogin from msg.obj; only onComplete sends messages to this handler.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "handler");
			ThreadLogin threadLogin = (ThreadLogin) msg.obj;
			
			ThreadLoginMode(threadLogin);
			
		};
	};
	
	/**
	 * Posts method sendSms with the phone number and the stored main_token. A network failure
	 * stops the countdown and resets the label. A reply carrying error clears main_token and shows
	 * the message. Otherwise the code in result.info becomes captcha and result.msgToken replaces
	 * main_token.
	 */
	private void sendSms(){
		String phone = phone_editview.getText().toString();
		// Only emptiness is checked here; callers validate the number format before calling.
		if(TextUtils.isEmpty(phone)){
			HLog.showToast(LoginEnActivity.this, R.string.tel_not_null, Toast.LENGTH_LONG);
		}else{//请求接口，下发验证码
			FormEncodingBuilder builder = new FormEncodingBuilder();
			String requestId = HkApplication.application.getAppId();
			TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = HkApplication.getIMEI(this);
			msgToken = PreferenceUtil.getString(this, "main_token", "");
			builder.add("requestId", requestId);
			builder.add("msgToken", msgToken);
			builder.add("deviceId", deviceId);
			builder.add("method", "sendSms");
			builder.add("mobile", phone);
			
			// Resets the countdown to 60 and fires the first tick before the request goes out, so
			// the label is locked while the reply is pending.
			vc_time = 60;
			vcHandler.sendEmptyMessage(0);
			Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
			HLog.v(TAG, "request", request.urlString());
			Callback callback = new Callback(){
				@Override
				public void onFailure(final Request request, final IOException exception) {
					HLog.v(TAG, "request", request.urlString());
					exception.printStackTrace();
					//当网络不可用时候执行此方法
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Setting vc_time to 0 and removing the pending ticks stops the
								// countdown at once, and the label can be tapped again.
								vc_time = 0;
								vcHandler.removeMessages(0);
								captcha = null;
								notice_captcha_lab.setEnabled(true);//点击按钮
								notice_captcha_lab.setText(res.getString(R.string.re_acquisition_captcha));
								login_btn.setEnabled(false);
								HLog.showToast(LoginEnActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						// The body is read on the callback thread; only the UI and preference work
						// is moved to the main thread.
						final JSONObject jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							public void run() {
								JSONObject jsonObject1 = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");
								// optString gives an empty string when error is absent and the
								// text null when it is JSON null, so both count as no error.
								if(!TextUtils.isEmpty(error) && !error.equals("null")){
									HLog.i(TAG, "sendSms/setRequestURI error=",error);
									PreferenceUtil.setString(LoginEnActivity.this, "main_token", "");
									Toast.makeText(LoginEnActivity.this, error, Toast.LENGTH_LONG).show();
								}else if(jsonObject1!=null){
									PreferenceUtil.setString(LoginEnActivity.this, "main_token", jsonObject1.optString("msgToken"));
									// This is the value login compares against the typed code.
									captcha = jsonObject1.optString("info");
									HLog.v(TAG, "captcha", "received");
									String msgToken = jsonObject1.optString("msgToken");
									if(!TextUtils.isEmpty(msgToken)){
										PreferenceUtil.setString(LoginEnActivity.this, "main_token", msgToken);
									}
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
	 * Copy of main_token read just before sendSms and register build their forms.
	 */
	String msgToken;
	/**
	 * Checks, in order, that the phone is filled, a code is typed, a live code is held and the
	 * typed code equals it; the first failing check shows its toast and stops. A correct code
	 * typed after the countdown ended fails the third check, because captcha is null by then. Only
	 * when all four pass does it call register.
	 */
	private void login() {
		if(phone_editview.getText() ==null || "".equals(phone_editview.getText().toString())){
			HLog.showToast(LoginEnActivity.this, R.string.tel_not_null, Toast.LENGTH_SHORT);
			phone_editview.setFocusable(true);
			phone_editview.setFocusableInTouchMode(true);
			phone_editview.requestFocus();
		    phone_editview.requestFocusFromTouch();
		}else if(captcha_edittext.getText() ==null || "".equals(captcha_edittext.getText().toString())){
			HLog.showToast(LoginEnActivity.this, R.string.captcha_not_null, Toast.LENGTH_SHORT);
		}else if(captcha==null||"".equals(captcha)){
			HLog.showToast(LoginEnActivity.this, R.string.captcha_invalid, Toast.LENGTH_SHORT);
		}else if(!captcha.equals(captcha_edittext.getText().toString())){//验证码不正确
			HLog.showToast(LoginEnActivity.this, R.string.captcha_wrong, Toast.LENGTH_SHORT);
		}else{
			register();
		}
	}
	
	/**
	 * Opens WritePersonInfoActivity for a first registration and MainEnActivity otherwise. It then
	 * finishes this screen so back does not return to login, and applies the fade transition.
	 */
	private void nextPage(boolean isFirstRegisterB){
		Intent intent = new Intent();
		if(isFirstRegisterB){
			intent.setClass(this, WritePersonInfoActivity.class);
		}else{
			intent.setClass(this,MainEnActivity.class);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
	}
	
	/**
	 * Guest entry: registers with the device id as username under platForm SMS, without a phone
	 * number or msgToken. When the reply has a result, it stores the token, marks the user as a
	 * tourist and opens MainEnActivity regardless of isFirstRegister.
	 */
	private void skip() {
		
		// The dialog is final so the callbacks can close it; setCanceledOnTouchOutside(false)
		// keeps it up until the reply or the failure arrives.
		final LoginDialog wLoginDialog = new LoginDialog(this,res.getString(R.string.visitor_login_));
		wLoginDialog.setCanceledOnTouchOutside(false);
		wLoginDialog.show();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = HkApplication.getIMEI(this);
		builder.add("requestId", requestId);
		builder.add("deviceId", deviceId);
		builder.add("username", deviceId);
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand()+" "+PhoneInfo.getModel());
		builder.add("method", "register");
		builder.add("platForm", "SMS");
		
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback = new Callback(){
			@Override
			public void onFailure(final Request request, final IOException exception) {
				HLog.v(TAG, "request", request.urlString());
				exception.printStackTrace();
				//当网络不可用时候执行此方法
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							HLog.showToast(LoginEnActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(wLoginDialog!=null && wLoginDialog.isShowing()){
							wLoginDialog.cancel();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {
						public void run() {
							if(wLoginDialog!=null && wLoginDialog.isShowing()){
								wLoginDialog.cancel();
							}
							String error = jsonObject.optString("error");
							if(!TextUtils.isEmpty(error) && !error.equals("null")){
								HLog.i(TAG, "skip/setRequestURI error", error);
								PreferenceUtil.setString(LoginEnActivity.this, "main_token", "");
								HLog.showToast(LoginEnActivity.this, error, Toast.LENGTH_LONG);
							}else{
								JSONObject jsonObject1 = null;
								try {
									jsonObject1 = jsonObject.optJSONObject("result");
									// A missing result returns after the dialog was closed,
									// leaving the user on this screen with no message.
									if(jsonObject1==null) return;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								try {
									String msgToken = jsonObject1.optString("msgToken");
									if(!TextUtils.isEmpty(msgToken)){
										PreferenceUtil.setString(LoginEnActivity.this, "main_token", msgToken);
										// analysisData runs after this, so if appUserInfoResults
										// has an entry, key_token ends up holding that first
										// profile's msgToken instead.
										PreferenceUtil.setString(LoginEnActivity.this, "key_token", msgToken);
										//此处为游客模式，尚未录入信息
										try {
											MobclickAgent.onProfileSignIn(msgToken);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// These flags are written even when msgToken was empty.
								PreferenceUtil.setBoolean(LoginEnActivity.this, "first_login", false);
								PreferenceUtil.setBoolean(LoginEnActivity.this, "isTourist", true);
								
								try {
									// If appUserInfoResults is missing, analysisData throws on the
									// null array and the catch skips the cache write, but
									// navigation still goes ahead.
									final JSONArray jsonArr = jsonObject1.optJSONArray("appUserInfoResults");
									analysisData(jsonArr);
									acache.put("appUserInfoResults", jsonArr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								//登录完成后直接到主页面，在主页面进行录入
								Intent intent = new Intent(LoginEnActivity.this, MainEnActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that cannot be parsed as JSON is routed through onFailure, so the
					// dialog closes and the network toast shows.
					onFailure(response.request(), new IOException(e));
				} 
			}
			
		};
		OkHttpUtil.post(request, callback);
	}
	
	/**
	 * Phone login after a matched code: sends method register with the mobile number, the stored
	 * main_token and the device description. On success it saves the new main_token, marks the
	 * user as not a tourist, fills preferences from appUserInfoResults and moves on through
	 * nextPage.
	 */
	private void register() {
		
		final LoginDialog wLoginDialog = new LoginDialog(this);
		wLoginDialog.setCanceledOnTouchOutside(false);
		wLoginDialog.show();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = HkApplication.getIMEI(this);
		msgToken = PreferenceUtil.getString(this, "main_token", "");
		String phone = phone_editview.getText().toString();
		builder.add("requestId", requestId);
		builder.add("deviceId", deviceId);
		builder.add("msgToken", msgToken);
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand()+" "+PhoneInfo.getModel());
		builder.add("method", "register");
		builder.add("mobile", phone);
		builder.add("platForm", "SMS");
		
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback = new Callback(){
			@Override
			public void onFailure(final Request request, final IOException exception) {
				HLog.v(TAG, "request", request.urlString());
				exception.printStackTrace();
				//当网络不可用时候执行此方法
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							HLog.showToast(LoginEnActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(wLoginDialog!=null && wLoginDialog.isShowing()){
							wLoginDialog.cancel();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					HLog.e(TAG, "register()/result", "response="+jsonObject.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							if(wLoginDialog!=null && wLoginDialog.isShowing()){
								wLoginDialog.cancel();
							}
							String error = jsonObject.optString("error");
							if(!TextUtils.isEmpty(error) && !error.equals("null")){
								HLog.i(TAG, "register/setRequestURI error", error);
								// An error reply clears main_token, so the next sendSms or
								// register reads the cleared value instead of the old token.
								PreferenceUtil.setString(LoginEnActivity.this, "main_token", "");
								HLog.showToast(LoginEnActivity.this, error, Toast.LENGTH_LONG);
							}else{
								JSONObject jsonObject1 = null;
								try {
									jsonObject1 = jsonObject.optJSONObject("result");
									if(jsonObject1==null) return;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								try {
									String msgToken = jsonObject1.optString("msgToken");
									HLog.e(TAG, "register()/result", "msgToken received="+!TextUtils.isEmpty(msgToken));
									if(!TextUtils.isEmpty(msgToken)){
										PreferenceUtil.setString(LoginEnActivity.this, "main_token", msgToken);
										try {
											MobclickAgent.onProfileSignIn(msgToken);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								PreferenceUtil.setBoolean(LoginEnActivity.this, "first_login", false);
								PreferenceUtil.setBoolean(LoginEnActivity.this, "isTourist", false);
								
								// The true default survives only if reading the field throws.
								// optString returns an empty string for a missing field, and
								// Boolean.parseBoolean gives false for anything other than true in
								// any letter case, so a reply without the field leads to
								// MainEnActivity.
								boolean isFirstRegisterB = true;
								try {
									String isFirstRegister = jsonObject1.optString("isFirstRegister");
									isFirstRegisterB = Boolean.parseBoolean(isFirstRegister);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								try {
									final JSONArray jsonArr = jsonObject1.optJSONArray("appUserInfoResults");
									analysisData(jsonArr);
									acache.put("appUserInfoResults", jsonArr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								try {
									HLog.e(TAG, "register()/result", "response="+jsonObject.toString());
									nextPage(isFirstRegisterB);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				} 
			}
			
		};
		
		OkHttpUtil.post(request, callback);
	}
	
	/**
	 * Reads each entry of the profile array into a map, and copies the entry at index 0 into the
	 * key_token, name and body-measurement preferences. A null array throws NullPointerException
	 * at length(), and an entry that is not a JSONObject throws ClassCastException at the cast.
	 * Neither is caught here, so every caller wraps the call.
	 */
	private void analysisData(JSONArray jsonArr){
		int jsonArrLength = jsonArr.length();
		for(int i=0;i<jsonArrLength;i++){
			JSONObject jsonObject = (JSONObject)jsonArr.opt(i);
			
			HashMap<String, Object> map = new HashMap<>();
			try {
				map.put("id", jsonObject.optString("id"));
				map.put("height", jsonObject.optString("height"));
				map.put("hipline", jsonObject.optString("hipline"));
				map.put("nickName", jsonObject.optString("nickName"));
				map.put("msgToken", jsonObject.optString("msgToken"));
				map.put("weight", jsonObject.optString("weight"));
				map.put("waistline", jsonObject.optString("waistline"));
				map.put("age", jsonObject.optString("age"));
				map.put("gender", jsonObject.optString("gender"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only index 0 reaches preferences; an empty array writes nothing and leaves the
			// earlier values in place.
			if(i==0){//用户基本信息写入流水
				try {
					PreferenceUtil.setString(this, "key_token", jsonObject.optString("msgToken"));
					PreferenceUtil.setString(this, "username", jsonObject.optString("nickName"));
					PreferenceUtil.setString(this, "user_sex", jsonObject.optString("gender"));
					PreferenceUtil.setString(this, "user_age", jsonObject.optString("age"));
					PreferenceUtil.setString(this, "user_height", jsonObject.optString("height"));
					PreferenceUtil.setString(this, "user_weight", jsonObject.optString("weight"));
					PreferenceUtil.setString(this, "user_waist", jsonObject.optString("waistline"));
					PreferenceUtil.setString(this, "user_hipline", jsonObject.optString("hipline"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Registers a third-party account: username is the platform's user id, sent with the
	 * platform's nickname, avatar and platform name. Unlike register and skip, it adds no deviceId
	 * to the form, and an error reply only shows the message without clearing main_token.
	 */
	public void ThreadLoginMode(final ThreadLogin threadLogin) {
		final LoginDialog wLoginDialog = new LoginDialog(this);
		wLoginDialog.setCanceledOnTouchOutside(false);
		wLoginDialog.show();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		HkApplication.getIMEI(this);
		builder.add("requestId", requestId);
		builder.add("method", "register");
		builder.add("username", threadLogin.getId());//唯一id,重要
		builder.add("nickName", threadLogin.getName());
		builder.add("userImg", threadLogin.getAvter());
		// Weibo gives no sex (only QQ and WeChat set it), and the builder refuses a null value.
		if (threadLogin.getSex() != null) builder.add("gender", threadLogin.getSex());
		builder.add("platForm", threadLogin.getPlatformName());
		
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback = new Callback(){
			@Override
			public void onFailure(final Request request, final IOException exception) {
				HLog.v(TAG, "request", request.urlString());
				exception.printStackTrace();
				//当网络不可用时候执行此方法
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							HLog.showToast(LoginEnActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(wLoginDialog!=null && wLoginDialog.isShowing()){
							wLoginDialog.cancel();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {
						public void run() {
							if(wLoginDialog!=null && wLoginDialog.isShowing()){
								wLoginDialog.cancel();
							}
							String error = jsonObject.optString("error");
							if(!TextUtils.isEmpty(error) && !error.equals("null")){
								HLog.showToast(LoginEnActivity.this, error, Toast.LENGTH_SHORT);
							}else{
								JSONObject jsonObject1 = null;
								try {
									jsonObject1 = jsonObject.optJSONObject("result");
									if(jsonObject1==null) return;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								try {
									jsonObject1.optString("msgToken");
									String msgToken = jsonObject1.optString("msgToken");
									// main_token is written here even when msgToken is empty, and
									// the sign-in is reported to Umeng with the platform name as
									// the provider.
									PreferenceUtil.setString(LoginEnActivity.this, "main_token", msgToken);
									try {
										MobclickAgent.onProfileSignIn(threadLogin.getPlatformName(), msgToken);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									final JSONArray jsonArr = jsonObject1.optJSONArray("appUserInfoResults");
									analysisData(jsonArr);
									acache.put("appUserInfoResults", jsonArr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// These flags are set after the profile array is handled, and they
								// are set even when that array was missing.
								PreferenceUtil.setBoolean(LoginEnActivity.this, "first_login", false);
								PreferenceUtil.setBoolean(LoginEnActivity.this, "isTourist", false);
								
								boolean isFirstRegisterB = true;
								try {
									String isFirstRegister = jsonObject1.optString("isFirstRegister");
									isFirstRegisterB = Boolean.parseBoolean(isFirstRegister);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									nextPage(isFirstRegisterB);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				} 
			}
		};
		OkHttpUtil.post(request, callback);
	}
	
	//隐藏软键盘
	@Override
    public boolean dispatchTouchEvent( MotionEvent ev) {
        // On each finger-down, hides the soft keyboard when an EditText has focus and the touch
        // lands outside it; the event is still passed on, so the tap also reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Compares the touch point with the focused field's box in window coordinates. The strict
     * comparisons treat a touch exactly on an edge as outside: with a field at left 20 and width
     * 300, right is 320, so x equal to 320 hides the keyboard. A null view or a view that is not
     * an EditText returns false.
     */
    private  boolean isShouldHideKeyboard( View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int [] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[ 0],top = l[ 1],bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return  false;
            } else {
                return  true;
            }
        }
        return  false;
    }
    private  void hideKeyboard(IBinder token) {
        if (token != null) {
             // HIDE_NOT_ALWAYS leaves in place a keyboard that was shown with SHOW_FORCED.
             InputMethodManager im = (InputMethodManager) getSystemService(Context. INPUT_METHOD_SERVICE);
             im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
