package com.zalvavex.scale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Host.text;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalvavex.scale.R;
import com.zalvavex.scale.Users;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.service.BluetoothLeService;
import com.zalvavex.scale.service.StepDetector;
import com.zalvavex.scale.view.MonthDateSignView;
import com.zalvavex.scale.view.MyProgressBar;
import com.zalvavex.scale.view.RefreshLayout;
import com.zalvavex.scale.view.TrapezoidProgressView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;
import stubs.host.Scale;

/**
 * Weighing on the scale, the analysis and health report, the weight history, the daily sign-in and
 * the step counter, each run from the main screen by a new user against the stand-in server and
 * the scale stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {

	@BeforeClass
	public static void server() {
		Host.startServer(0);
	}

	/** A process starts with these (static) values. */
	@Before
	public void freshProcess() {
		GVariable.bleConnected = false;
		GVariable.currentFBPosition = 0;
		GVariable.isShowedNoticeToEdit = false;
		StepDetector.CURRENT_SETP = 0;
	}

	@Test
	public void weighOnABroadcastScale() {
		member();
		Activity main = main(MainEnActivity.class);
		View dial = main.findViewById(R.id.circle_layout);
		assertTrue(Host.visibleTexts(main).contains(main.getString(R.string.searching_device)));

		Scale.broadcast(65.3f, 90);
		idle(3000); // the app waits 3 s after the first advertisement
		Scale.broadcast(64.0f, 90);
		Scale.broadcast(65.3f, 90);
		Scale.broadcast(65.3f, 90);
		idle(1600);
		assertEquals("65.3kg", text(main, R.id.kg_lab));
		assertEquals(0f, dial.getRotation(), 0f); // not settled yet
		Scale.broadcast(65.3f, 90);
		idle(1600);
		// settled: the dial turns to 65 (2 degrees a kg), BMI at 170 cm, the battery icon
		assertEquals(130.6f, dial.getRotation(), 0.01f);
		assertEquals("23", text(main, R.id.bmi_lab));
		assertEquals(View.VISIBLE, main.findViewById(R.id.battery_image).getVisibility());
		assertTrue(main.findViewById(R.id.analysis_btn).isShown());

		// 178 kg turns the dial almost a whole turn, and the first label lights again
		weigh(178f, 90);
		assertEquals(356f, dial.getRotation(), 0.01f);
	}

	@Test
	public void weighOnAConnectingScale() {
		member();
		Host.bindable(BluetoothLeService.class);
		Activity main = main(MainEnActivity.class);
		View dial = main.findViewById(R.id.circle_layout);

		Scale.connectAndNotify(72.5f, 30);
		Scale.connectAndNotify(72.5f, 30);
		Scale.connectAndNotify(72.5f, 30);
		idle(1600);
		assertEquals("72.5kg", text(main, R.id.kg_lab));
		assertEquals(145f, dial.getRotation(), 0.01f);
		assertEquals("25", text(main, R.id.bmi_lab));
		assertEquals(View.VISIBLE, main.findViewById(R.id.battery_image).getVisibility());
		assertTrue(main.findViewById(R.id.analysis_btn).isShown());
		assertEquals(Scale.CONNECTING_ADDRESS, PreferenceUtil.getString(main, "last_device_address", null));

		// out of reach: the search state again
		Scale.disconnect();
		assertFalse(main.findViewById(R.id.analysis_btn).isShown());
		assertEquals(main.getString(R.string.searching_device), text(main, R.id.state_lab));
		assertTrue(main.findViewById(R.id.state_lab).isShown());

		// back in reach: the app links up again and the next reading shows
		Scale.connectAndNotify(71.0f, 30);
		assertEquals("71.0kg", text(main, R.id.kg_lab));
		assertTrue(main.findViewById(R.id.analysis_btn).isShown());
	}

	@Test
	public void analyseUploadsTheWeightAndOpensTheReport() {
		member();
		Activity main = main(MainEnActivity.class);
		weigh(65.3f, 90);
		main.findViewById(R.id.analysis_btn).performClick();
		Activity report = Host.reach(main, Activity.class, 5000);
		assertTrue(report instanceof HealthyReportActivity);
		assertTrue(Host.waitFor(report, "65.3", 3000));
		// the server has it: 5.3 kg more than the 60 kg of the first-fill form
		assertEquals("5.3", text(report, R.id.trend_weight_lab));

		// back on the home screen the reading is cleared for the next weighing
		report.findViewById(R.id.left_btn).performClick();
		assertTrue(report.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(report).getResultCode(), null);
		idle(1600);
		assertEquals("0.0kg", text(main, R.id.kg_lab));
		assertEquals("0", text(main, R.id.bmi_lab));
	}

	@Test
	public void analyseOfflineKeepsTheWeightAndSendsItWhenTheNetworkReturns() {
		member();
		Activity main = main(MainEnActivity.class);
		weigh(65.3f, 90);
		String server = Urls.address;
		try {
			Urls.address = "http://127.0.0.1:" + freePort() + "/api"; // the server is out of reach
			main.findViewById(R.id.analysis_btn).performClick();
			Host.until(() -> "65.3".equals(PreferenceUtil.getString(main, "record_weight", "0")), 5000);
			Host.until(() -> main.getString(R.string.getinfo_failed_check_network).equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertNull(shadowOf(main).getNextStartedActivity());

			// the network goes: the banner shows
			network(false);
			assertTrue(main.findViewById(R.id.network_notice_lab).isShown());
		} finally {
			Urls.address = server;
		}
		// it returns: the kept weight goes up
		network(true);
		assertFalse(main.findViewById(R.id.network_notice_lab).isShown());
		Host.until(() -> "0".equals(PreferenceUtil.getString(main, "record_weight", "0")), 5000);

		// analyse now opens the report with the weight sent once (5.3 kg up from 60, not 0.0 from 65.3)
		main.findViewById(R.id.analysis_btn).performClick();
		Activity report = Host.reach(main, Activity.class, 3000);
		assertTrue(Host.waitFor(report, "65.3", 3000));
		assertEquals("5.3", text(report, R.id.trend_weight_lab));
	}

	@Test
	public void healthReportOfTheCurrentMemberAndShareIt() {
		String token = member();
		Users.api("method", "recordWeight", "msgToken", token, "weight", "72.5");
		Activity main = main(MainEnActivity.class);
		main.findViewById(R.id.mine_menu_btn).performClick();
		Host.run(200);
		main.findViewById(R.id.report_left_arrow_layout).performClick();
		Activity report = Host.reach(main, Activity.class, 3000);

		// a new user is asked once to check the details the report rests on
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(Host.visibleTexts(notice.getWindow().getDecorView())
				.contains(report.getString(R.string.please_write_right_info_to_get_right_health_report)));
		notice.findViewById(R.id.btn_cancel).performClick();
		assertFalse(notice.isShowing());

		assertTrue(Host.waitFor(report, "72.5", 3000));
		List<String> shown = Host.visibleTexts(report);
		assertTrue(shown.toString(), shown.contains("Ann"));
		assertEquals("25.1", text(report, R.id.current_bmi_text));
		assertEquals("12.5", text(report, R.id.trend_weight_lab));
		assertEquals("80cm", text(report, R.id.waist_lab));
		assertEquals("95cm", text(report, R.id.hipline_lab));
		assertEquals("170cm", text(report, R.id.height_lab));
		for (int id : new int[] { R.id.bmi_progress, R.id.bfr_progress, R.id.whr_progress, R.id.bmr_progress }) {
			String comment = ((MyProgressBar) report.findViewById(id)).getTipText();
			assertTrue("comment of " + report.getResources().getResourceEntryName(id), comment != null && comment.length() > 0);
		}
		// the trend chart: today's point with its weight and BMI
		List<String> chart = drawnTexts(report.findViewById(R.id.chart_weight_trend));
		String today = LocalDate.now().toString().substring(5);
		assertTrue(chart.toString(), chart.contains(today));
		assertTrue(chart.toString(), chart.toString().contains("72.5KG"));

		// share it: the share panel lists the platforms, one takes it
		report.findViewById(R.id.right_btn).performClick();
		ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Wechat", panel.getItems()[0].toString());
		panel.clickOnItem(0);
		assertEquals("Shared to Wechat", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weightHistoryByWeekMonthAndYear() {
		String token = member();
		LocalDate today = LocalDate.now();
		LocalDate weekAgo = today.minusDays(7);
		weighOn(token, weekAgo, "66.0");
		Users.api("method", "recordWeight", "msgToken", token, "weight", "65.2");
		Activity main = main(MainEnActivity.class);
		main.findViewById(R.id.weight_diary_menu_btn).performClick();
		Host.run(200);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_view);
		View week = page(pager, 0), month = page(pager, 1), year = page(pager, 2);
		loaded(week);
		loaded(month);
		loaded(year);

		// this week: today's weighing
		assertEquals(weekLabel(today), text(week, R.id.date_lab));
		assertTrue(drawnTexts(week.findViewById(R.id.chart_weight_trend_)).contains("65.2KG"));
		assertTrue(drawnTexts(week.findViewById(R.id.chart_bmi_trend_)).contains("22.6"));
		assertFalse(week.findViewById(R.id.right_btn).isShown());
		// the week before, then back
		week.findViewById(R.id.left_btn).performClick();
		loaded(week);
		assertEquals(weekLabel(weekAgo), text(week, R.id.date_lab));
		assertTrue(drawnTexts(week.findViewById(R.id.chart_weight_trend_)).contains("66.0KG"));
		week.findViewById(R.id.right_btn).performClick();
		loaded(week);
		assertEquals(weekLabel(today), text(week, R.id.date_lab));
		assertTrue(drawnTexts(week.findViewById(R.id.chart_weight_trend_)).contains("65.2KG"));
		assertFalse(week.findViewById(R.id.right_btn).isShown());

		// this month: its last weighing is today's
		main.findViewById(R.id.this_month_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		LocalDate next = today.plusMonths(1);
		assertEquals(today.getYear() + "." + today.getMonthValue() + ".-" + next.getYear() + "." + next.getMonthValue() + ".",
				text(month, R.id.date_lab));
		assertTrue(drawnTexts(month.findViewById(R.id.chart_weight_trend_)).contains("65.2KG"));

		// this year: a month's point is the mean of its weighings
		main.findViewById(R.id.whole_btn).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(today.getYear() + ".-" + (today.getYear() + 1) + ".", text(year, R.id.date_lab));
		boolean sameMonth = weekAgo.getMonthValue() == today.getMonthValue();
		assertTrue(drawnTexts(year.findViewById(R.id.chart_weight_trend_)).contains(sameMonth ? "65.6KG" : "65.2KG"));

		// what BMI is
		year.findViewById(R.id.bmi_about).performClick();
		List<String> about = Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(about.contains(main.getString(R.string.what_is_bmi)));
		assertTrue(about.contains(main.getString(R.string.bmi_about)));
	}

	@Test
	public void historyPagesKeepTheirPeriodWhenTheProcessIsRestored() {
		member();
		ActivityController<MainEnActivity> before = Robolectric.buildActivity(MainEnActivity.class).setup();
		Host.run(400);
		before.get().findViewById(R.id.weight_diary_menu_btn).performClick();
		Host.run(200);
		Bundle saved = new Bundle();
		before.pause().saveInstanceState(saved).stop();
		MainEnActivity after = Robolectric.buildActivity(MainEnActivity.class).setup(saved).get();
		Host.run(400);
		View month = after.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_view + ":1").getView();
		loaded(month);
		LocalDate today = LocalDate.now(), next = today.plusMonths(1);
		assertEquals(today.getYear() + "." + today.getMonthValue() + ".-" + next.getYear() + "." + next.getMonthValue() + ".",
				text(month, R.id.date_lab));
	}

	@Test
	public void monthsStepAcrossTheYearEnd() {
		String token = member();
		LocalDate today = LocalDate.now(), yearAgo = today.minusMonths(12).withDayOfMonth(15);
		weighOn(token, yearAgo, "64.0");
		Activity main = main(MainEnActivity.class);
		main.findViewById(R.id.weight_diary_menu_btn).performClick();
		main.findViewById(R.id.this_month_btn).performClick();
		Host.run(200);
		View month = page((ViewPager) main.findViewById(R.id.pager_view), 1);
		loaded(month);
		String now = text(month, R.id.date_lab);
		for (int i = 0; i < 12; i++) {
			month.findViewById(R.id.left_btn).performClick();
			loaded(month);
		}
		LocalDate after = yearAgo.plusMonths(1);
		assertEquals(yearAgo.getYear() + "." + yearAgo.getMonthValue() + ".-" + after.getYear() + "." + after.getMonthValue() + ".",
				text(month, R.id.date_lab));
		assertTrue(drawnTexts(month.findViewById(R.id.chart_weight_trend_)).contains("64.0KG"));
		for (int i = 0; i < 12; i++) {
			assertTrue(month.findViewById(R.id.right_btn).isShown());
			month.findViewById(R.id.right_btn).performClick();
			loaded(month);
		}
		assertEquals(now, text(month, R.id.date_lab));
		assertFalse(month.findViewById(R.id.right_btn).isShown());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void dailySignInThenTheSignInCalendar() {
		String token = member();
		LocalDate today = LocalDate.now();
		// an earlier sign-in this month (or, on the 1st, a later one)
		LocalDate other = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1);
		try {
			Host.server().setClock(clockOn(other));
			Users.api("method", "signIn", "msgToken", token);
		} finally {
			Host.server().setClock(Clock.systemDefaultZone());
		}
		Activity main = main(MainActivity.class);
		assertEquals(main.getString(R.string.sign_in), text(main, R.id.sign_in_text));
		main.findViewById(R.id.sign_in_btn).performClick();
		assertTrue(Host.waitFor(main, main.getString(R.string.signed_in), 3000));

		// signed in: the same button opens the calendar
		main.findViewById(R.id.sign_in_btn).performClick();
		Activity sign = Host.reach(main, Activity.class, 3000);
		assertTrue(sign instanceof SignActivity);
		Host.until(() -> "2".equals(text(sign, R.id.days_lab)), 5000);
		assertEquals(String.valueOf(today.getMonthValue()), text(sign, R.id.current_month_lab));
		// the month on show (its three pages move together) marks today and rings the other signed day
		MonthDateSignView shown = (MonthDateSignView) ((ViewPager) sign.findViewById(R.id.vp_calendar)).getChildAt(0);
		assertEquals(2, bigCircles(shown));
	}

	@Test
	public void stepsCountedShowInTheReport() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		member();
		Activity main = main(MainEnActivity.class);
		Host.runStartedServices(); // the step counter the main screen starts

		// a minute of walking: two steps a second
		long ns = 1000000000000L;
		for (int i = 0; i < 3000; i++) {
			ns += 20000000L;
			float g = (float) (SensorManager.GRAVITY_EARTH + 3 * Math.sin(2 * Math.PI * 2 * i / 50.0));
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(ns).setValues(new float[] { 0.3f, g, 0.4f }).build());
		}
		main.findViewById(R.id.mine_menu_btn).performClick();
		Host.run(200);
		main.findViewById(R.id.report_left_arrow_layout).performClick();
		Activity report = Host.reach(main, Activity.class, 3000);
		idle(1100);
		assertEquals("120" + report.getString(R.string.step), text(report, R.id.step_lab));
		// their calories at 60 kg, one kcal a unit on the bar
		assertEquals(120 * 60 / 2000, ((TrapezoidProgressView) report.findViewById(R.id.calorie_progress)).getProgress());
	}

	// ---- the device and the user ----

	/** The broadcast scale: its first advertisement arms the app's 3 s wait, then the reading settles. */
	private static void weigh(float kg, int battery) {
		Scale.broadcast(kg, battery);
		idle(3000);
		for (int i = 0; i < 3; i++) {
			Scale.broadcast(kg, battery);
		}
		idle(1600);
	}

	/**
	 * A new user, logged in on the login screen with the SMS code, whose first-fill form sent a
	 * 170 cm, 60 kg woman of 30; returns the user's token.
	 */
	private static String member() {
		Activity fill = Users.newUser();
		String token = Users.token();
		Users.api("method", "editUserInfo", "msgToken", token, "nickName", "Ann", "gender", fill.getString(R.string.female),
				"age", "30", "height", "170", "weight", "60", "waistline", "80", "hipline", "95");
		fill.finish();
		return token;
	}

	/** The main screen, as the first-fill form opens it. */
	private static Activity main(Class<? extends Activity> type) {
		Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), type));
		Host.run(400);
		return main;
	}

	/** Wi-Fi up or down, as the system announces it, on a device with no mobile network. */
	private static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, up, state);
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
	}

	/** A weighing the user made on another day (the server dates it). */
	private static void weighOn(String token, LocalDate day, String kg) {
		try {
			Host.server().setClock(clockOn(day));
			Users.api("method", "recordWeight", "msgToken", token, "weight", kg);
		} finally {
			Host.server().setClock(Clock.systemDefaultZone());
		}
	}

	private static Clock clockOn(LocalDate day) {
		return Clock.fixed(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	private static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	// ---- what the screen shows ----

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until a history page has its period's records (its refresh spinner stops). */
	private static void loaded(View page) {
		RefreshLayout spinner = (RefreshLayout) page.findViewById(R.id.swipeRefreshLayout);
		Host.run(20);
		Host.until(() -> !spinner.isRefreshing(), 5000);
	}

	private static View page(ViewPager pager, int position) {
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** The week label: Monday to Sunday as "M.d.-M.d.". */
	private static String weekLabel(LocalDate day) {
		LocalDate monday = day.minusDays(day.getDayOfWeek().getValue() - 1), sunday = monday.plusDays(6);
		return String.format("%d.%d.-%d.%d.", monday.getMonthValue(), monday.getDayOfMonth(),
				sunday.getMonthValue(), sunday.getDayOfMonth());
	}

	/** The texts a drawn view (a chart) puts on the canvas. */
	private static List<String> drawnTexts(View view) {
		ShadowCanvas canvas = draw(view);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** The day circles of a calendar month: today's disc and a ring for each signed day. */
	private static int bigCircles(MonthDateSignView month) {
		ShadowCanvas canvas = draw(month);
		float radius = (month.getWidth() / 7) / 3;
		int n = 0;
		for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
			n += canvas.getDrawnCircle(i).radius == radius ? 1 : 0;
		}
		return n;
	}

	private static ShadowCanvas draw(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return Shadow.extract(canvas);
	}
}
