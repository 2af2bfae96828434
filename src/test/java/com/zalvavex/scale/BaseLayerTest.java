package com.zalvavex.scale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavex.scale.util.CheckUtil;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The base layer as the screens use it: the scale's frames, the history's periods and the phone
 * number rule.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

	/** A scan record as the scale sends it: flags, its name, then the given AD structures, zero padded to 62 bytes. */
	private static byte[] scanRecord(int... tail) {
		byte[] record = new byte[62];
		byte[] head = { 0x02, 0x01, 0x06, 0x0B, 0x09, 'B', 'o', 'd', 'y', '-', 'S', 'c', 'a', 'l', 'e' };
		System.arraycopy(head, 0, record, 0, head.length);
		for (int i = 0; i < tail.length; i++) {
			record[head.length + i] = (byte) tail[i];
		}
		return record;
	}

	/** A notification frame: header 0x03 0x06, weight in 0.01 kg little-endian at 11-12, battery at 13; the rest unread. */
	private static byte[] notification(int weight100g, int battery) {
		byte[] frame = new byte[20];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (0xA0 + i);
		}
		frame[0] = 0x03;
		frame[1] = 0x06;
		frame[11] = (byte) (weight100g & 0xFF);
		frame[12] = (byte) (weight100g >> 8);
		frame[13] = (byte) battery;
		return frame;
	}

	@Test
	public void weightAndBatteryFromAdvertisement() {
		// 71.7 kg is raw 1434 (0x059A, low byte above 0x7F), battery 75 %
		byte[] broadcast = scanRecord(0x06, 0xFF, 0x03, 0x06, 0x05, 0x9A, 75);
		assertTrue(DataUtil.isBroadCastScale(broadcast));
		assertEquals(71.7f, DataUtil.getWeightNew(broadcast), 0.001f);
		assertEquals(75, DataUtil.getBatteryNew(broadcast));
		// an odd raw value rounds up to the next 0.1 kg: 1307 -> 65.4
		assertEquals(65.4f, DataUtil.getWeightNew(scanRecord(0x06, 0xFF, 0x03, 0x06, 0x05, 0x1B, 0)), 0.001f);

		// the GATT scale: name only, no weight in its advertisement
		byte[] gattScale = scanRecord();
		assertFalse(DataUtil.isBroadCastScale(gattScale));
		assertEquals(0f, DataUtil.getWeightNew(gattScale), 0f);
		assertEquals(0, DataUtil.getBatteryNew(gattScale));
		// another maker's manufacturer data
		assertFalse(DataUtil.isBroadCastScale(scanRecord(0x06, 0xFF, 0x4C, 0x00, 0x05, 0x9A, 75)));
		// a structure that runs past the end of the record
		byte[] cut = new byte[18];
		System.arraycopy(broadcast, 0, cut, 0, cut.length);
		assertFalse(DataUtil.isBroadCastScale(cut));
		assertEquals(0f, DataUtil.getWeightNew(cut), 0f);
		assertFalse(DataUtil.isBroadCastScale(null));
	}

	@Test
	public void weightAndBatteryFromNotification() {
		// 65.30 kg = 6530 = 0x1982: byte 11 = 0x82 (above 0x7F), byte 12 = 0x19
		byte[] frame = notification(6530, 90);
		assertEquals(65.3f, DataUtil.getWeight(frame), 0.001f);
		assertEquals(90, DataUtil.getBattery(frame));
		assertEquals(150.25f, DataUtil.getWeight(notification(15025, 0)), 0.001f);

		byte[] shortFrame = new byte[19];
		System.arraycopy(frame, 0, shortFrame, 0, 19);
		assertEquals(0f, DataUtil.getWeight(shortFrame), 0f);
		assertEquals(0, DataUtil.getBattery(shortFrame));
		byte[] otherHeader = notification(6530, 90);
		otherHeader[1] = 0x07;
		assertEquals(0f, DataUtil.getWeight(otherHeader), 0f);
		assertEquals(0, DataUtil.getBattery(otherHeader));
		assertEquals(0f, DataUtil.getWeight(null), 0f);
	}

	@Test
	public void poundsAndBmi() {
		assertEquals(144.0f, DataUtil.getPound(65.3f), 0.001f);
		assertEquals(0f, DataUtil.getPound(0f), 0f);
		// what the user types in pounds goes to the server in kg
		assertEquals(65.3f, DataUtil.getkgByBound("144.0"), 0.001f);

		assertEquals(23, DataUtil.getBMI("170", "65.3"));
		assertEquals(31, DataUtil.getBMI("180", "100"));
		// no reading yet, no height
		assertEquals(0, DataUtil.getBMI("170", null));
		assertEquals(0, DataUtil.getBMI("0", "65.3"));
		assertEquals(0, DataUtil.getBMI("", "65.3"));
	}

	@Test
	public void historyPeriodsAsTheWeightHistoryAsksForThem() {
		// week: the fragment starts from today's "y-M-d" and shows Monday to Sunday
		String[] week = TimeUtil.getMonSunBydate("2016-1-1"); // a Friday
		assertArrayEquals(new String[] { "2015-12-28", "2016-1-3" }, week);
		assertArrayEquals(new String[] { "2016-1-4", "2016-1-10" }, TimeUtil.getMonSunBydate("2016-1-4")); // Monday
		assertArrayEquals(new String[] { "2015-12-28", "2016-1-3" }, TimeUtil.getMonSunBydate("2016-1-3")); // Sunday
		// the label splits each end into three fields
		assertEquals(3, week[0].split("-").length);
		assertEquals(3, week[1].split("-").length);
		// the left arrow: a week back, then that week's Monday and Sunday
		String selDate = TimeUtil.getDateByWeekop("2016-1-1", -1);
		assertEquals("2015-12-25", selDate);
		assertArrayEquals(new String[] { "2015-12-21", "2015-12-27" }, TimeUtil.getMonSunBydate(selDate));
		// the right arrow brings it back
		selDate = TimeUtil.getDateByWeekop(selDate, 1);
		assertArrayEquals(week, TimeUtil.getMonSunBydate(selDate));
		// a leap year's end of February
		assertArrayEquals(new String[] { "2016-2-29", "2016-3-6" }, TimeUtil.getMonSunBydate("2016-3-2"));

		// month and year: the fragment writes the ends itself; the request goes only when both are dates
		assertTrue(TimeUtil.isDateString("2016-12-1"));
		assertTrue(TimeUtil.isDateString("2017-1-1"));
		assertFalse(TimeUtil.isDateString("2016-13-1"));
		assertFalse(TimeUtil.isDateString("2016-2-30"));
		assertFalse(TimeUtil.isDateString(""));
		assertFalse(TimeUtil.isDateString(null));

		// the week chart puts each server record ("yyyy-MM-dd") in its weekday's slot, Sunday = 1
		assertEquals(2, TimeUtil.getWeekByDate("2015-12-28"));
		assertEquals(6, TimeUtil.getWeekByDate("2016-01-01"));
		assertEquals(1, TimeUtil.getWeekByDate("2016-01-03"));
		assertEquals(0, TimeUtil.getWeekByDate("not a date"));
	}

	@Test
	public void mobileNumberRule() {
		assertTrue(CheckUtil.isMobile("13812345678"));
		assertTrue(CheckUtil.isMobile("19900001111"));
		assertFalse(CheckUtil.isMobile("12812345678")); // no such prefix
		assertFalse(CheckUtil.isMobile("1381234567")); // 10 digits
		assertFalse(CheckUtil.isMobile("138123456789")); // 12 digits
		assertFalse(CheckUtil.isMobile("1381234567a"));
		assertFalse(CheckUtil.isMobile(" 13812345678"));
		assertFalse(CheckUtil.isMobile(""));
		assertFalse(CheckUtil.isMobile(null));
	}
}
