package com.zalvavex.scale.util;

import android.os.Build;

/**
 * The phone's description as the requests send it ("platDesc" = brand + " " + model).
 */
public class PhoneInfo {

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** The Android release, e.g. "6.0". */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
