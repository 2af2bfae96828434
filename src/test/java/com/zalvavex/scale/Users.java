package com.zalvavex.scale;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.zalvavex.scale.activity.LoginActivity;
import com.zalvavex.scale.activity.LoginEnActivity;
import com.zalvavex.scale.activity.WritePersonInfoActivity;
import com.zalvavex.scale.db.PreferenceUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import stubs.host.Host;

/**
 * New users, each logged in the way the app's own login screen lets them: a mobile number and its SMS code;
 * and what users do elsewhere (another phone, the web): calls to the server's API.
 */
public final class Users {

	private static long next = System.currentTimeMillis() % 100000000L;
	private static final OkHttpClient http = new OkHttpClient();

	private Users() {
	}

	/** A mobile number no user has yet. */
	public static synchronized String newPhone() {
		return "139" + String.format("%08d", next++ % 100000000L);
	}

	/** Asks for the SMS code on the login screen and returns the code the phone receives, once the app has its reply. */
	public static String requestCode(Activity login, String phone) {
		String before = token();
		((EditText) login.findViewById(R.id.phone_editview)).setText(phone);
		login.findViewById(R.id.notice_captcha_lab).performClick();
		Host.until(() -> Host.server().smsCode(phone) != null && !token().isEmpty() && !token().equals(before), 10000);
		return Host.server().smsCode(phone);
	}

	/** Types the code into the login screen and taps login. */
	public static void logIn(Activity login, String code) {
		((EditText) login.findViewById(R.id.captcha_edittext)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** A new user, logged in from a first start on the login screen of the phone's language: the first-fill screen. */
	public static WritePersonInfoActivity newUser() {
		Host.startServer(0);
		Class<? extends Activity> loginType = HkApplication.isZh(RuntimeEnvironment.getApplication())
				? LoginActivity.class : LoginEnActivity.class;
		Activity login = Host.reach(Host.launch(), loginType, 10000);
		logIn(login, requestCode(login, newPhone()));
		return Host.reach(login, WritePersonInfoActivity.class, 10000);
	}

	/** The session token the app keeps. */
	public static String token() {
		return PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "main_token", "");
	}

	/** Another user of the app, signed up by number on another phone, with a nickname. */
	public static final class Other {
		public final String token, id;

		public Other(String nick) {
			String phone = newPhone();
			JSONObject sms = api("method", "sendSms", "mobile", phone);
			JSONObject user = api("method", "register", "platForm", "SMS", "mobile", phone, "msgToken", sms.optString("msgToken"));
			token = user.optString("msgToken");
			id = user.optString("id");
			api("method", "editUserInfo", "msgToken", token, "nickName", nick, "age", "30", "height", "175", "weight", "70",
					"gender", RuntimeEnvironment.getApplication().getString(R.string.man));
		}

		/** Publishes a post; returns its id. */
		public String post(String text, boolean picture) {
			return publish(token, text, picture).optString("id");
		}

		/** Calls a method of the server's API as this user. */
		public JSONObject call(String method, String... pairs) {
			String[] all = new String[pairs.length + 4];
			all[0] = "method";
			all[1] = method;
			all[2] = "msgToken";
			all[3] = token;
			System.arraycopy(pairs, 0, all, 4, pairs.length);
			return api(all);
		}
	}

	/** One call to the server's API with the given names and values; returns the reply's result. */
	public static JSONObject api(String... pairs) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(pairs[i], pairs[i + 1]);
		}
		return api(form.build());
	}

	/** Publishes a post for the user of the token, with a picture or not; returns the post. */
	public static JSONObject publish(String token, String text, boolean picture) {
		MultipartBuilder form = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addFormDataPart("method", "addDiscover").addFormDataPart("msgToken", token)
				.addFormDataPart("content", text);
		if (picture) {
			Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xff3366cc);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			form.addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
		}
		return api(form.build());
	}

	private static JSONObject api(RequestBody body) {
		JSONObject reply;
		try {
			Request request = new Request.Builder().url(Host.startServer(0)).post(body).build();
			reply = new JSONObject(http.newCall(request).execute().body().string());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (!reply.optString("error").isEmpty()) {
			throw new AssertionError(reply.toString());
		}
		return reply.optJSONObject("result");
	}
}
