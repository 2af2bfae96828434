package com.zalvavex.scale.util;

import com.zalvavex.scale.ble.BleUtil;

/**
 * The scale's frames and the unit sums.
 *
 * <p>Notification frame (GATT notification of a connected scale, what
 * MenuMainFragment.parseALiWeight reads), exactly 20 bytes:
 * <pre>
 *  byte  0     0x03   header
 *  byte  1     0x06   header
 *  bytes 2-10         not read
 *  bytes 11-12        weight, unsigned little-endian, 0.01 kg (65.30 kg = 0x1982: [11]=0x82, [12]=0x19)
 *  byte  13           battery, percent 0-100 (0 = unknown)
 *  bytes 14-19        not read
 * </pre>
 *
 * <p>Advertisement frame (the scanRecord of a scale that sends its weight without a
 * connection): the scan record is a run of AD structures [length][type][data...] (length
 * counts type + data), zero padded. The scale's weight rides in a Manufacturer Specific Data
 * structure (type 0xFF) whose data starts with the notification frame's header:
 * <pre>
 *  0x06 0xFF 0x03 0x06 WH WL BAT
 *  WH WL  weight, unsigned big-endian, 0.05 kg steps; kg = BleUtil.getWeight(WH, WL)
 *         ((raw + 1) / 2 / 10, i.e. rounded to 0.1 kg: 65.3 kg = raw 1306 = 0x05 0x1A)
 *  BAT    battery, percent 0-100 (0 = unknown)
 * </pre>
 * A scale named "Body-Scale" whose scan record has no such structure is connected over GATT.
 */
public class DataUtil {

	private static final float LB_PER_KG = 2.2046226f;

	/** Offset of the 0x03 0x06 manufacturer data in a scan record, or -1 if it has none. */
	private static int scaleDataOffset(byte[] scanRecord) {
		if (scanRecord == null) {
			return -1;
		}
		int i = 0;
		while (i < scanRecord.length) {
			int len = scanRecord[i] & 0xFF;
			if (len == 0 || i + len >= scanRecord.length) {
				return -1;
			}
			if ((scanRecord[i + 1] & 0xFF) == 0xFF && len >= 6
					&& scanRecord[i + 2] == 0x03 && scanRecord[i + 3] == 0x06) {
				return i + 2;
			}
			i += len + 1;
		}
		return -1;
	}

	/** True when the scan record carries the scale's weight (see the class comment). */
	public static boolean isBroadCastScale(byte[] scanRecord) {
		return scaleDataOffset(scanRecord) >= 0;
	}

	/** Weight in kg from an advertisement; 0 if it carries none. */
	public static float getWeightNew(byte[] scanRecord) {
		int at = scaleDataOffset(scanRecord);
		if (at < 0) {
			return 0.0f;
		}
		return BleUtil.getWeight(scanRecord[at + 2] & 0xFF, scanRecord[at + 3] & 0xFF);
	}

	/** Battery percent from an advertisement; 0 if it carries none. */
	public static int getBatteryNew(byte[] scanRecord) {
		int at = scaleDataOffset(scanRecord);
		return at < 0 ? 0 : scanRecord[at + 4] & 0xFF;
	}

	private static boolean isNotification(byte[] data) {
		return data != null && data.length == 20 && data[0] == 0x03 && data[1] == 0x06;
	}

	/** Weight in kg from a notification frame; 0 for any other frame. */
	public static float getWeight(byte[] data) {
		if (!isNotification(data)) {
			return 0.0f;
		}
		return (((data[12] & 0xFF) << 8) | (data[11] & 0xFF)) / 100.0f;
	}

	/** Battery percent from a notification frame; 0 for any other frame. */
	public static int getBattery(byte[] data) {
		return isNotification(data) ? data[13] & 0xFF : 0;
	}

	/** BMI = kg / m², rounded; 0 when height (cm) or weight (kg) is missing or not a number. */
	public static int getBMI(String height, String weight) {
		try {
			float m = Float.parseFloat(height) / 100f;
			float kg = Float.parseFloat(weight);
			if (m <= 0) {
				return 0;
			}
			return Math.round(kg / (m * m));
		} catch (Exception e) {
			return 0;
		}
	}

	/** kg to lb, to one decimal. */
	public static float getPound(float kg) {
		return getAccurateToFloatOne(kg * LB_PER_KG);
	}

	/** lb (as typed) to kg, to one decimal. */
	public static float getkgByBound(String pound) {
		return getAccurateToFloatOne(Float.parseFloat(pound) / LB_PER_KG);
	}

	/** Rounded half up to one decimal: 65.25 gives 65.3. */
	public static float getAccurateToFloatOne(float value) {
		return new java.math.BigDecimal(Float.toString(value))
				.setScale(1, java.math.BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
