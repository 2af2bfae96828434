/*
 * Turns the two bytes of a scale weight reading into a float value.
 */
package com.zalvavex.scale.ble;

/**
 * 使用的基本方法
 * 
 */
public class BleUtil {
	/** 由高低两个字节计算体重：低字节按无符号处理，取半（四舍五入）后除以 10 */
	public static float getWeight(int high, int low) {
		int total = 0;
		if (low < 0) {
			total = high * 256 + (low + 256);
		} else {
			total = high * 256 + low;
		}

		// For example, high 1 and low -12 give total 500, halved 250, result 25.0.
		int halved = (total + 1) / 2;
		return halved / 10f;
	}
}
