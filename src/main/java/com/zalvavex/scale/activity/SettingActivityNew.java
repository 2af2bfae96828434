/*
 * Settings screen that shows the image cache size, checks for an app update, clears local caches
 * and logs the user out. On opening, initView runs a silent update check that only shows or hides
 * the new-version badge. Tapping the update row runs the same check loudly, with either a dialog
 * or a toast. Clearing the cache runs on a worker thread and posts the label reset and toast back
 * to the UI thread. Logout waits for a confirm dialog whose listener starts the data wipe on a
 * worker thread, then at once closes the main screen by broadcast and opens WelcomeActivity.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.Articlesconcern;
import com.zalvavex.scale.bean.Indexuser;
import com.zalvavex.scale.bean.Jsonresutlstring;
import com.zalvavex.scale.bean.MyInfo;
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.AlertDialog;
import com.zalvavex.scale.dialog.ListViewAlertDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.UpdateCilent;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.ImageCatchUtil;
import com.zalvavex.scale.util.PhoneInfo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置页面
 */
public class SettingActivityNew extends Activity implements OnClickListener {

	/**
	 * Used both as the log tag and as the Umeng page name in onResume and onPause, so renaming the
	 * class changes the reported page name.
	 */
	private final String TAG = getClass().getSimpleName();

	private Resources res;

	/**
	 * flag_new_app is the update badge toggled by the silent check in checkUpdate, and cache_label
	 * shows the cache size and is blanked after a clear.
	 */
	private TextView flag_new_app, cache_label;

	// 选择体重单位
	private ArrayList<String> weightUnitList;
	private ListViewAlertDialog.AlertListener weight_alertListener = new ListViewAlertDialog.AlertListener() {
		@Override
		public void alert(int which) {
			// 设置体重单位
			String unit = weightUnitList.get(which);
			Log.v(TAG, "unit=" + unit);
			PreferenceUtil.setString(SettingActivityNew.this, "key_unit", unit);
		}
	};

	// 退出登录
	private AlertDialog.AlertListener2 logout_alertListener = new AlertDialog.AlertListener2() {

		// Runs only after the user confirms the dialog opened by logout(). The wipe runs on its
		// own thread, and the broadcast, navigation and finish below do not wait for it.
		@Override
		public void alert() {
			// 重置所有偏好
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 重置所有偏好
					PreferenceUtil.setBoolean(SettingActivityNew.this, "first_login", true);
					// Keys are overwritten with new values rather than removed from the
					// preferences.
					PreferenceUtil.setString(SettingActivityNew.this, "main_token", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_id", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_main_id", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_image", "");
					PreferenceUtil.setString(SettingActivityNew.this, "relationship", "");
					PreferenceUtil.setString(SettingActivityNew.this, "key_token", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_image", "");
					PreferenceUtil.setString(SettingActivityNew.this, "username", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_sex", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_age", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_height", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_waist", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_hipline", "");
					PreferenceUtil.setString(SettingActivityNew.this, "target_weight", "");
					PreferenceUtil.setString(SettingActivityNew.this, "relationship", "");
					PreferenceUtil.setString(SettingActivityNew.this, "user_birthday", "");
					PreferenceUtil.setString(SettingActivityNew.this, "record_weight_user_token", "");

					// 清空缓存
					try {
						// Each store is cleared in its own try block, so a failure in one does not
						// stop the deletions that follow.
						ACache.get(SettingActivityNew.this).clear();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 清空index用户数据表
					try {
						// deleteAll on each bean class empties that class's local table.
						Indexuser.deleteAll(Indexuser.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 清空个人信息表
					try {
						MyInfo.deleteAll(MyInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 清空关注文章表
					try {
						Articlesconcern.deleteAll(Articlesconcern.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 清空报表
					try {
						Jsonresutlstring.deleteAll(Jsonresutlstring.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			// 发送finish广播
			Intent intentFinish = new Intent("com.zalvavex.scale.activity.MainActivity.finish");
			// Sent before WelcomeActivity starts so that a receiver listening for this exact
			// action string can close the main screen, which means the string must match on both
			// sides.
			sendBroadcast(intentFinish);
			Intent intent = new Intent(SettingActivityNew.this, WelcomeActivity.class);
			startActivity(intent);
			SettingActivityNew.this.finish();
			// Called right after finish so the fade replaces the default exit animation.
			overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动友盟发送接收服务
		PushAgent mPushAgent = PushAgent.getInstance(SettingActivityNew.this);
		mPushAgent.onAppStart();
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.res = getResources();
		setContentView(R.layout.activity_setting_new);
		initView();
	}

	private void initView() {
		flag_new_app = (TextView) this.findViewById(R.id.flag_new_app);
		AliIconUtil.initIcon(SettingActivityNew.this, flag_new_app);

		TextView left_btn = (TextView) this.findViewById(R.id.left_btn);
		TextView clear_cache_left_arrow = (TextView) this.findViewById(R.id.clear_cache_left_arrow);
		TextView check_update_left_arrow = (TextView) this.findViewById(R.id.check_update_left_arrow);
		TextView about_us_left_arrow = (TextView) this.findViewById(R.id.about_us_left_arrow);

		cache_label = (TextView) this.findViewById(R.id.cache_label);
		// The cache size is worked out on the UI thread while the screen opens.
		cache_label.setText(ImageCatchUtil.getInstance().getCacheSize(SettingActivityNew.this));

		Button logout_btn = (Button) this.findViewById(R.id.logout_btn);

		RelativeLayout clear_cache_left_arrow_layout = (RelativeLayout) this.findViewById(R.id.clear_cache_left_arrow_layout);
		RelativeLayout check_update_left_arrow_layout = (RelativeLayout) this.findViewById(R.id.check_update_left_arrow_layout);
		RelativeLayout about_us_left_arrow_layout = (RelativeLayout) this.findViewById(R.id.about_us_left_arrow_layout);

		AliIconUtil.initIcon(SettingActivityNew.this, left_btn);
		AliIconUtil.initIcon(SettingActivityNew.this, clear_cache_left_arrow);
		AliIconUtil.initIcon(SettingActivityNew.this, check_update_left_arrow);
		AliIconUtil.initIcon(SettingActivityNew.this, about_us_left_arrow);

		clear_cache_left_arrow_layout.setOnClickListener(this);
		check_update_left_arrow_layout.setOnClickListener(this);
		about_us_left_arrow_layout.setOnClickListener(this);
		logout_btn.setOnClickListener(this);
		left_btn.setOnClickListener(this);

		// The order is relied on: kg sits at index 0 and lb at index 1, and weight_alertListener
		// maps the chosen index back through this list to the stored unit.
		weightUnitList = new ArrayList<String>();
		weightUnitList.add(res.getString(R.string.kg));
		weightUnitList.add(res.getString(R.string.lb));

		// Passing true selects the silent branch, which only shows or hides flag_new_app, although
		// a network or parse failure still shows the failure toast.
		checkUpdate(true);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.left_btn:
			this.finish();
			overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
			break;
			//清除缓存
		case R.id.clear_cache_left_arrow_layout:
			// Files are deleted off the UI thread, and only the label and toast are posted back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ImageCatchUtil.getInstance().clearImageAllCache();
						ACache.get(SettingActivityNew.this).clear();
						// 删除图片
						File deleteFile = new File(Environment.getExternalStorageDirectory() + "/com.zalvavex.scale");
						if (deleteFile.exists()) {
							deleteRecursively(deleteFile);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This sits outside the try, so the label is blanked and the done toast shown
					// even when clearing threw part-way.
					SettingActivityNew.this.runOnUiThread(new Runnable() {
						public void run() {
							cache_label.setText("");
							HLog.showToast(SettingActivityNew.this, R.string.clear_cache_done, Toast.LENGTH_SHORT);
						}
					});
				}
			}).start();
			break;
			//检查更新
		case R.id.check_update_left_arrow_layout:
			checkUpdate(false);
			break;
			//关于我们
		case R.id.about_us_left_arrow_layout:
			intent.setClass(SettingActivityNew.this, AboutUsActivity.class);
			startActivity(intent);
			break;

		case R.id.logout_btn:
			logout();
			break;
		default:
			break;
		}
	}

	// 删除文件或目录及其内容
	private static void deleteRecursively(File file) {
		// listFiles returns null for a plain file or when listing fails, so the recursion stops
		// there. Children go first because a directory can be deleted only once it is empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	// 选择单位
	private void selectWeightUnit() {
		ListViewAlertDialog dialog;
		String unit = PreferenceUtil.getString(SettingActivityNew.this, "key_unit", res.getString(R.string.kg));
		if (res.getString(R.string.lb).equals(unit)) {
			// 磅
			dialog = new ListViewAlertDialog(this, weight_alertListener, res.getString(R.string.choose_the_weight_unit), weightUnitList, 1);
		} else {
			// 公斤
			dialog = new ListViewAlertDialog(this, weight_alertListener, res.getString(R.string.choose_the_weight_unit), weightUnitList, 0);
		}
		dialog.show();
	}

	// 退出登录
	private void logout() {
		AlertDialog alert = new AlertDialog(SettingActivityNew.this, logout_alertListener, res.getString(R.string.are_you_sure_to_logout), res.getString(R.string.sure));
		alert.show();
	}

	// 监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back consumes the event by returning true and leaves with the same fade as the title-bar
		// back button, while other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 获取当前版本号
	private int getVersion() {
		// Stays 0 if the package lookup fails, and that 0 is then sent as appVersion.
		int versioncode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versioncode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}

	/**
	 * 检查版本
	 *
	 * @param isCheckFlag
	 */
	private void checkUpdate(final boolean isCheckFlag) {
		TelephonyManager tm = (TelephonyManager) SettingActivityNew.this.getSystemService(Context.TELEPHONY_SERVICE);
		String requestId = HkApplication.application.getAppId();
		String deviceId = HkApplication.getIMEI(this);
		// LinkedHashMap keeps insertion order, so the query parameters are appended to the url in
		// this order.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("requestId", requestId);
		params.put("deviceId", deviceId);
		params.put("method", "start");
		params.put("appVersion", ""+getVersion());
		params.put("deviceModel", Build.MODEL);
		params.put("platType", "Android");
		params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());

		//url拼接
		String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address,params);
		Request request = new Request.Builder().url(requestUrl).build();
		Callback callback = new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				SettingActivityNew.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HLog.showToast(SettingActivityNew.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
					}
				});
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// The body is parsed on the OkHttp callback thread, and only the view work is
					// posted to the UI thread. A body that is not JSON is caught below, and the
					// network-failure toast is shown.
					final JSONObject jsonObject = new JSONObject(response.body().string());
					SettingActivityNew.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// If result or versionCheck is missing, nothing changes on screen and
							// no toast is shown.
							JSONObject result = jsonObject.optJSONObject("result");
							if (result != null) {
								JSONObject versionCheck = result.optJSONObject("versionCheck");
								if (versionCheck != null) {
									String needUpdate = versionCheck.optString("needUpdate");
									String allowSkip = versionCheck.optString("allowSkip");
									String verDesc = versionCheck.optString("verDesc");
									String httpurl = versionCheck.optString("downloadUrl");
									// Only the exact value Y triggers the update branch. For
									// example, with Y, allowSkip N and isCheckFlag false, the
									// dialog gets status force, and any other allowSkip value
									// gives recommend.
									if (needUpdate != null && needUpdate.equals("Y")) {
										if (isCheckFlag) {
											flag_new_app.setVisibility(View.VISIBLE);
										} else {
											Map<String, String> map = new HashMap<String, String>();
											if (allowSkip != null && allowSkip.equals("N")) {
												map.put("status", "force");
											} else {
												map.put("status", "recommend");
											}
											map.put("url", httpurl);
											map.put("info", verDesc);
											UpdateCilent.getUpdateClient().showDialog(SettingActivityNew.this, map, true);
										}
									} else {
										if (isCheckFlag) {
											flag_new_app.setVisibility(View.GONE);
										} else {
											HLog.showToast(SettingActivityNew.this, R.string.already_the_new, Toast.LENGTH_SHORT);
										}
									}
									// Logged after either branch, with the download url as the
									// message.
									HLog.i(TAG, "checkUpdate/onSuccess", httpurl);
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is sent down the same path as a network failure.
					onFailure(response.request(), new IOException(e));
				}
			}
		};
		OkHttpUtil.get(request, callback);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session and page tracking, where onPageStart pairs with onPageEnd in onPause under
		// the same TAG.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
