/*
 * Shows a crash text, received in the error extra, under an apology message and lets the user
 * either close the screen or upload the report. Submitting builds a form with app, device and
 * platform details and posts it to Urls.address through OkHttpUtil. The reply is handled in a
 * callback that moves every toast and the finish call onto the UI thread with runOnUiThread.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.HLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;

import org.json.JSONObject;

/**
 * @ClassName: BugReportActivity
 * @Description: android端反馈bug
 */
public class BugReportActivity extends Activity implements View.OnClickListener{

	protected static final String TAG = "BugReportActivity";
	private String errorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_bug_report);
		// errorInfo is both displayed and uploaded as it is; if the extra is absent it is null,
		// and string concatenation shows it as the word null.
		errorInfo = getIntent().getStringExtra("error");
		TextView btn_submit = (TextView) findViewById(R.id.btn_submit);
		TextView btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		TextView text_bug = (TextView) findViewById(R.id.text_bug);
		String sorry = getResources().getString(R.string.bug_explain);
		text_bug.setText(sorry + "\n" + errorInfo);
		btn_submit.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:	//暂不上传
			finish();
			break;

		case R.id.btn_submit:	//提交到服务器
			submitBug();
			break;
		}
	}

	/**
	 * 获得版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private int getVersion() {
		// Returns 0 when the package lookup fails, so the report is still sent with some version
		// value.
		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * @Title: submitBug 
	 * @Description: 把bug信息提交到服务器
	 */
	private void submitBug() {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		
		String requestId = HkApplication.application.getAppId();
		
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		builder.add("requestId", requestId);
		// The IMEI can be missing (no phone, or refused on newer systems); getIMEI falls back.
		builder.add("deviceId", HkApplication.getIMEI(this));
		builder.add("method", "recordError");
		builder.add("appVersion",
				"" + getVersion());
		builder.add("deviceModel", android.os.Build.MODEL);
		builder.add("platType", "A");
		builder.add("platDesc", Build.VERSION.RELEASE);
		builder.add("error", errorInfo);

		// FormEncodingBuilder appends rather than replaces, so an English locale sends two
		// platType entries, A and then en.
		if (HkApplication.isEn(this)) {
			builder.add("platType", "en");
		}
		final Request request = new Request.Builder().url(Urls.address)
				.post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback  = new Callback() {
			
			@Override
			public void onFailure(Request request, IOException error) {
				HLog.v(TAG, "request", request.urlString());
				error.printStackTrace();
				// Toasts must be shown on the UI thread, so the failure message is posted through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							HLog.showToast(BugReportActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onResponse(Response response) throws IOException {
				// An unreadable or non-JSON reply is logged, and the user sees a failure message.
				try {
					final JSONObject jsonObject = new JSONObject(
							response.body().string());
					runOnUiThread(new Runnable() {
						public void run() {
							JSONObject result = jsonObject
									.optJSONObject("result");
							// Only a reply that contains a result object produces feedback. An
							// empty error field means success, which shows a toast and closes the
							// screen; otherwise the server's error text is shown. Without a result
							// object nothing is shown and the screen stays open.
							if (null != result) {
								String error = jsonObject.optString("error");
								if (TextUtils.isEmpty(error)) {
									Toast.makeText(
											BugReportActivity.this,
											BugReportActivity.this
													.getResources()
													.getString(
															R.string.upload_success),
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									Toast.makeText(BugReportActivity.this,
											error, Toast.LENGTH_LONG).show();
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
	@Override
	public void onResume() {
		super.onResume();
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
