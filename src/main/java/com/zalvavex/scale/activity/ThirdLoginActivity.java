/*
 * Shows a sign-in screen with WeChat, QQ and Sina Weibo buttons and two links to LoginActivity,
 * and skips itself when a token is already stored. A platform button asks UMSocial for the user's
 * profile, and its callback passes the MemberInfo and a platform tag to thirdLogin, which sends a
 * register request through HttpUtil. A non-empty msgToken in the reply is saved under key_token,
 * the same preference onCreate checks. The activity then either returns RESULT_OK to its caller or
 * opens MainActivity, and finishes. It stays in GVariable.activityList from onCreate until
 * onDestroy removes it.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.MemberInfo;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.HttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.UMSocial;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.net.URI;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdLoginActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "ThirdLoginActivity";
	private UMSocial mUMSocial;// 友盟第三方登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_login_activity);
		GVariable.activityList.add(this);

		final LinearLayout weixin_login_button = (LinearLayout) findViewById(R.id.weixin_login_button);
		final LinearLayout qq_login_button = (LinearLayout) findViewById(R.id.qq_login_button);
		final LinearLayout sina_login_button = (LinearLayout) findViewById(R.id.sina_login_button);
		final LinearLayout layout_register_button = (LinearLayout) findViewById(R.id.layout_register_button);
		final TextView text_login_button = (TextView) findViewById(R.id.text_login_button);
		weixin_login_button.setOnClickListener(this);
		qq_login_button.setOnClickListener(this);
		sina_login_button.setOnClickListener(this);
		layout_register_button.setOnClickListener(this);
		text_login_button.setOnClickListener(this);
		// Created once per activity, and every platform button below goes through this instance.
		mUMSocial = new UMSocial(this, mSnsPostListener);
		// A token stored by an earlier thirdLogin means the user is already signed in, so the
		// screen hands over to MainActivity at once. The views and listeners above are still set
		// up before finish() is called.
		String msgToken = PreferenceUtil.getString(this, "key_token", "");
		if (!TextUtils.isEmpty(msgToken)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		GVariable.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_login_button:// 微信登录
			// The listener runs later, once UMSocial has fetched the profile. The string tag
			// becomes the platForm parameter of the register request.
			mUMSocial.weixinLogin(new UMSocial.ThirdLoginListener() {
				@Override
				public void platformInfo(MemberInfo info) {
					thirdLogin(info, "WEIXIN");
				}
			});

			break;
		case R.id.qq_login_button:// QQ登录
			mUMSocial.qqLogin(new UMSocial.ThirdLoginListener() {

				@Override
				public void platformInfo(MemberInfo info) {
					thirdLogin(info, "QQ");
				}
			});
			break;
		case R.id.sina_login_button:// 新浪微博登录
			mUMSocial.sinaLogin(new UMSocial.ThirdLoginListener() {

				@Override
				public void platformInfo(MemberInfo info) {
					thirdLogin(info, "SINA");
				}
			});
			break;
		case R.id.layout_register_button:// 注册
			// Register opens LoginActivity but leaves this screen on the back stack, unlike the
			// login link below, which finishes it.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.text_login_button:// 登录
			// Reuses the intent variable declared in the register case, since all cases share one
			// switch scope.
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the platform profile to Urls.address as method=register, with the app id as requestId.
	 * The reply is handled asynchronously by the handler below.
	 */
	private void thirdLogin(final MemberInfo info, final String platform) {
		RequestParams params = new RequestParams();
		String requestId = HkApplication.application.getAppId();
		params.put("requestId", requestId);
		params.put("method", "register");
		params.put("username", info.getId());
		params.put("nickName", info.getNick());
		params.put("gender", info.getSex());
		params.put("userImg", info.getAvatar().replace("：", ":"));
		params.put("platForm", platform);
		HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {

			@Override
			public void setRequestURI(final URI requestURI) {
				HLog.i(TAG, "thirdLogin/setRequestURI", requestURI.toString());
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
				HLog.i(TAG, "thirdLogin/onSuccess", response.toString());
				final JSONObject result = response.optJSONObject("result");
				final String error = response.optString("error");
				// An error counts only when it is non-empty and not the literal text "null", so a
				// JSON null error field is not shown as a message.
				if (!TextUtils.isEmpty(error) && !error.equals("null")) {
					Toast.makeText(ThirdLoginActivity.this, error, Toast.LENGTH_LONG).show();
				} else {
					// A missing result object is treated like an empty token. With no error and no
					// token, nothing is shown and the screen stays open.
					final String msgToken = result == null ? "" : result.optString("msgToken");
					if (!TextUtils.isEmpty(msgToken)) {
						PreferenceUtil.setString(ThirdLoginActivity.this, "key_token", msgToken);
						// Callers that set isResult get RESULT_OK back instead of a new
						// MainActivity, and in both branches this screen then closes.
						if (getIntent().getBooleanExtra("isResult", false)) {
							setResult(RESULT_OK);
							HLog.i(TAG, "thirdLogin", "RESULT_OK");
						} else {
							Intent intent = new Intent(ThirdLoginActivity.this, MainActivity.class);
							startActivity(intent);
						}
						finish();
					}
				}
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable,
					final JSONObject errorResponse) {
				// Both failure overloads show the same network message. The handler calls one or
				// the other depending on whether the error body parsed as a JSON object or a JSON
				// array.
				Toast.makeText(ThirdLoginActivity.this, "登录失败，请检查网络是否可用", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable,
					final JSONArray errorResponse) {
				Toast.makeText(ThirdLoginActivity.this, "登录失败，请检查网络是否可用", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 分享回调
	 */
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(final SHARE_MEDIA platform, final int stCode, final SocializeEntity entity) {

		}
	};
}
