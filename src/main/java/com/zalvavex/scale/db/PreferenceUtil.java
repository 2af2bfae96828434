/*
 * Reads and writes single typed values in the app's default SharedPreferences, looking the store
 * up again from the context on every call. Each getter returns defValue when the key is absent.
 * Each setter commits with apply, which updates memory at once and writes to disk in the
 * background. Reading a key with a getter of a different type than it was stored with throws
 * ClassCastException.
 */
package com.zalvavex.scale.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and session values (tokens, user, unit, flags) in the default
 * SharedPreferences.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
