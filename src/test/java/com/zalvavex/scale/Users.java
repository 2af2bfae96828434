package com.zalvavex.scale;

import android.app.Activity;
import android.widget.EditText;

import stubs.host.Host;

/** New users, each logged in the way the app's own login screen lets them: a mobile number and its SMS code. */
public final class Users {

	private static long next = System.currentTimeMillis() % 100000000L;

	private Users() {
	}

	/** A mobile number no user has yet. */
	public static synchronized String newPhone() {
		return "139" + String.format("%08d", next++ % 100000000L);
	}

	/** Launches the app and goes through the splash to the login screen. */
	public static Activity loginScreen() {
		Host.startServer(0);
		return Host.follow(Host.launch(), 4000);
	}

	/** Asks for the SMS code on the login screen and returns the code the phone receives. */
	public static String requestCode(Activity login, String phone) {
		((EditText) login.findViewById(R.id.phone_editview)).setText(phone);
		login.findViewById(R.id.notice_captcha_lab).performClick();
		long end = System.currentTimeMillis() + 5000;
		String code = null;
		while (code == null && System.currentTimeMillis() < end) {
			Host.run(100);
			code = Host.server().smsCode(phone);
		}
		Host.run(300);
		return code;
	}

	/** Logs in with the phone number and the given code, and returns the screen the app lands on. */
	public static Activity logIn(Activity login, String code) {
		((EditText) login.findViewById(R.id.captcha_edittext)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
		return Host.follow(login, 5000);
	}

	/** A new user logged in from a first start: the app lands on its first-fill screen. */
	public static Activity newUser() {
		Activity login = loginScreen();
		return logIn(login, requestCode(login, newPhone()));
	}
}
