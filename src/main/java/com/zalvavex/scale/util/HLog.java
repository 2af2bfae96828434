/*
 * Thin static wrappers over android.util.Log plus one shared Toast field. Both toast helpers
 * funnel into the String overload of showToast, which works only on the main thread and goes
 * through cancel() before showing anything.
 */
package com.zalvavex.scale.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's logger ("method: message" under the caller's tag) and its one toast: a new toast
 * replaces the one still showing, and cancel() hides it.
 */
public class HLog {

	/**
	 * showToast touches this only on the main thread, reposting itself there first.
	 */
	private static Toast toast;

	public static void v(String tag, String method, String msg) {
		Log.v(tag, method + ": " + msg);
	}

	public static void d(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public static void i(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}

	public static void e(String tag, String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getString(resId), duration);
	}

	public static void showToast(final Context context, final String text, final int duration) {
		// Toasts need a thread with a Looper, so a call from any other thread is reposted to the
		// main looper and returns at once; the toast appears a little later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(context, text, duration);
				}
			});
			return;
		}
		cancel();
		// The application context keeps the toast from holding on to a short-lived activity.
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.show();
	}

	public static void toast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
