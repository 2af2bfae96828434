package com.zalvavex.scale;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orm.SugarContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvavex.scale.activity.BugReportActivity;
import com.zalvavex.scale.activity.WebViewActivity;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.util.HLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.UUID;

/**
 * The application: sets up Sugar ORM and Universal Image Loader, and opens BugReportActivity
 * (extra "error": the stack trace) when a thread dies of an uncaught exception.
 */
public class HkApplication extends Application {

	private static final String TAG = "HkApplication";
	public static HkApplication application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		SugarContext.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				reportCrash(thread, ex);
			}
		});
	}

	@Override
	public void onTerminate() {
		SugarContext.terminate();
		super.onTerminate();
	}

	/**
	 * Opens the bug report with the stack trace. A dead main thread leaves nothing to run the
	 * app, so the process then ends and the report comes up in a new one; a dead worker thread
	 * only opens the report.
	 */
	private void reportCrash(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		HLog.e(TAG, "uncaughtException", trace.toString());
		final Intent intent = new Intent(this, BugReportActivity.class);
		intent.putExtra("error", trace.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (thread == Looper.getMainLooper().getThread()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			Process.killProcess(Process.myPid());
			System.exit(10);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					startActivity(intent);
				}
			});
		}
	}

	/** The id of this application, sent as "requestId" with every request. */
	public String getAppId() {
		return getPackageName();
	}

	/**
	 * The device id sent as "deviceId" (and used as the visitor's user name): the IMEI where the
	 * system gives it, else ANDROID_ID, else an id made once and kept in the preferences.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// Newer systems refuse the IMEI to ordinary apps.
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			id = PreferenceUtil.getString(context, "device_id", null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				PreferenceUtil.setString(context, "device_id", id);
			}
		}
		return id;
	}

	public static boolean isZh(Context context) {
		return "zh".equals(getLanguage(context));
	}

	public static boolean isEn(Context context) {
		return "en".equals(getLanguage(context));
	}

	private static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale == null ? "" : locale.getLanguage();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Shows the page at url in WebViewActivity. */
	public static void toWebView(String url, Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Image Loader options that show the given drawable while loading, for no URL and on failure. */
	public static DisplayImageOptions options(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
