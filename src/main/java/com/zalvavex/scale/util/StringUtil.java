package com.zalvavex.scale.util;

public class StringUtil {

	/** True for a non-empty string of digits only (so Integer.parseInt can read it). */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
