/*
 * Splash screen that animates the app name and icon, prepares Bluetooth and then hands off to the
 * next screen. On Android 6 and later it requests coarse location first. If a "main_token" is
 * saved, it also fetches the user's online-day count. After 2500 ms, mhandler opens the login or
 * main screen in Chinese or English form, depending on the "first_login" preference and
 * HkApplication.isZh. onDestroy drops that pending message, so an activity already finished by
 * initBlueTooth does not navigate.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WelcomeActivity extends Activity {
	private final String TAG=getClass().getSimpleName();
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	private ImageView launcher_icon;
	private TextView launcher_text;
	private Resources res;
	private Handler textHandler;
	private int app_nameinterval;
	private LinearLayout days_layout;
	private TextView days_lab;
	private BluetoothAdapter mBluetoothAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		res=getResources();
		initlauncherAnim();
		// On Android 6 and later, BLE scanning needs location permission, so it is requested here
		// when it has not been granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this
					.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(
						new String[] { "android.permission.ACCESS_COARSE_LOCATION" },
						PERMISSION_REQUEST_COARSE_LOCATION);
			}
		}
		// finish() inside initBlueTooth does not end onCreate. The days request and the delayed
		// navigation are still set up, and onDestroy cancels the navigation.
		initBlueTooth();
		days_layout = (LinearLayout)findViewById(R.id.days_layout);
		days_lab = (TextView)findViewById(R.id.days_lab);
		getDays();
		// Message 0 is the only message mhandler receives; 2500 ms leaves time for the roughly
		// 2000 ms text reveal.
		mhandler.sendEmptyMessageDelayed(0, 2500);
	}

	private void initlauncherAnim() {
		String app_name=getResources().getString(R.string.app_name);
		launcher_text = (TextView)findViewById(R.id.launcher_text);
		launcher_icon = (ImageView)findViewById(R.id.launcher_icon);
		int app_nameLen=app_name.length();
		// The reveal is spread over about 2000 ms. For example, an 8-character name gives 250 ms
		// per step.
		app_nameinterval=2000/app_nameLen;
		textHandler=new Handler(){
			// msg.what is how many leading characters are drawn gray; the rest are transparent.
			// Each step schedules what+1 while that does not exceed the text length, so a
			// 4-character text gets messages 0 through 4, and the last one shows it fully. The
			// step count follows launcher_text's text, while the interval follows app_name's
			// length.
			public void handleMessage(android.os.Message msg) {
				try {
				SpannableStringBuilder builder = new SpannableStringBuilder(launcher_text.getText().toString());
				// ForegroundColorSpan为字体前景色，我们需要将其设置为灰色
				ForegroundColorSpan Gray = new ForegroundColorSpan(res.getColor(R.color.gray_more_3));
				ForegroundColorSpan transparent = new ForegroundColorSpan(res.getColor(R.color.transparent));
				builder.setSpan(Gray, 0,msg.what, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				builder.setSpan(transparent, msg.what,launcher_text.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				launcher_text.setText(builder);
				if ((msg.what + 1) <= launcher_text.getText().toString().length()) {
					this.sendEmptyMessageDelayed(msg.what + 1,app_nameinterval);
				}
				}catch(Exception e) {
					e.printStackTrace();
				}
		    }
			
		};
		textHandler.sendEmptyMessage(0);
		Animation animSet = AnimationUtils.loadAnimation(this,R.anim.fade_in_anim);
		launcher_text.setAnimation(animSet);//字体慢慢加深
		
		Animation animSet2 = AnimationUtils.loadAnimation(this,R.anim.scale_from_big_to_small);
        launcher_icon.startAnimation(animSet2);//由大变小
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_COARSE_LOCATION: {
			// Both branches are empty, so the splash continues the same way whether or not the
			// permission is granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
			}
			return;
		}
		}
	}
	private void getDays() {
		// Without a saved token no request is sent, and days_layout keeps the visibility set in
		// the layout.
		String msgtoken = PreferenceUtil.getString(WelcomeActivity.this,"main_token",null);
		if (!TextUtils.isEmpty(msgtoken)) {
			String requestId = HkApplication.application.getAppId();
			String imei = HkApplication.getIMEI(WelcomeActivity.this);
			// LinkedHashMap keeps the query parameters in insertion order in the built URL.
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgtoken);
			params.put("deviceId", imei);											
			params.put("platType", "Android");
			params.put("platDesc",PhoneInfo.getBrand()+" "+PhoneInfo.getModel());
			params.put("method", "listUserInfo");
			String requestUrl=OkHttpUtil.attachHttpGetParams(Urls.address, params);
			
	        Request request = new Request.Builder()
	                .url(requestUrl)
	                .build();
	        Callback callback = new Callback() {
	            @Override
	            public void onFailure(Request request, IOException e) {
	                // On a network failure the error is only printed; the UI is left unchanged.
	                e.printStackTrace();
	                
	            }
	            @Override
	            public void onResponse(Response response) throws IOException {
	                try {
	                    // The body is read and parsed on OkHttp's callback thread, and only the
	                    // view updates are posted to the UI thread.
	                    JSONObject jsonObject = new JSONObject(response.body().string());
	                        runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                            	JSONObject result = jsonObject.optJSONObject("result");
	                            	String error = jsonObject.optString("error");
	                            	// A response whose "error" contains "500" is only logged.
	                            	// Otherwise a present "result" object puts its "onlineDays"
	                            	// into days_lab and shows days_layout.
	                            	if (!TextUtils.isEmpty(error)&&error.contains("500")) {
										HLog.i(TAG, "listUserInfo/setRequestURI", error);
									} else {
										if (result != null) {
											JSONObject sumRecord = result.optJSONObject("sumRecord");
											String calorie = sumRecord.optString("calorie");
											String distance = sumRecord.optString("distance");
											String onlineDays=result.optString("onlineDays");// 在线天数
											String userImg = result.optString("userImg");
											try {
												days_layout.setVisibility(View.VISIBLE);
												days_lab.setText(onlineDays);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
	                            }
	                        });
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        };
	        OkHttpUtil.get(request, callback);
		}
	}
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// "first_login" defaults to true, so a fresh install goes to a login screen, with
			// LoginActivity or LoginEnActivity chosen by isZh.
			boolean is_first_login = PreferenceUtil.getBoolean(WelcomeActivity.this, "first_login", true);
			Intent intent = new Intent();
			if (is_first_login) {
				if (HkApplication.isZh(WelcomeActivity.this)) {
					intent.setClass(WelcomeActivity.this, LoginActivity.class);		
				} else {
					intent.setClass(WelcomeActivity.this, LoginEnActivity.class);
				}
			} else {
				if (HkApplication.isZh(WelcomeActivity.this)) {
					intent.setClass(WelcomeActivity.this, MainActivity.class);
				} else {
					intent.setClass(WelcomeActivity.this, MainEnActivity.class);
				}
			}
			startActivity(intent);
			// overridePendingTransition is called right after startActivity/finish, which is when
			// it must be called to replace the default transition.
			WelcomeActivity.this.finish();
			// 第一个参数是即将进入的Activity的进入方式，第二个是当前Activity的退出方式
			overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
		};
	};

	private void initBlueTooth() {
		BluetoothManager bluetoothManager ;
		// Without BLE support or an adapter, a toast is shown and the activity finishes.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble4_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}else{
			if (!mBluetoothAdapter.isEnabled()) {
				   // enable() turns Bluetooth on directly, without a system prompt to the user.
				   mBluetoothAdapter.enable();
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
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		// Removing all messages stops the delayed navigation from starting an activity after this
		// one is destroyed; textHandler's messages are not cleared here.
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
