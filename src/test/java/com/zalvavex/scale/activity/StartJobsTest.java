package com.zalvavex.scale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.Users;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.fragment.MenuDiscoveryFragment;
import com.zalvavex.scale.fragment.MenuMainFragment;
import com.zalvavex.scale.fragment.MenuMineEnFragment;
import com.zalvavex.scale.fragment.MenuMineFragment;
import com.zalvavex.scale.fragment.MenuWeightHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Host;

/**
 * The start: the splash routes a first start to the login screen of the language and a saved login to
 * the main screen; the SMS-code and visitor logins; the two main screens with their tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private Application app;

	@Before
	public void setUp() {
		Host.startServer(0);
		app = Host.device();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void firstStartOpensTheChineseLogin() {
		Activity splash = Host.launch();
		assertSame(WelcomeActivity.class, splash.getClass());
		Activity login = next(splash, 4000);
		assertNotNull(login);
		assertSame(LoginActivity.class, login.getClass());
		assertTrue(splash.isFinishing());
		// no saved login: no online days
		assertFalse(splash.findViewById(R.id.days_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	@Config(qualifiers = "en")
	public void firstStartOpensTheEnglishLoginThenASavedLoginShowsTheOnlineDaysAndOpensMain() {
		Activity login = next(Host.launch(), 4000);
		assertNotNull(login);
		assertSame(LoginEnActivity.class, login.getClass());
		enterCode(login, Users.requestCode(login, Users.newPhone()));
		Activity firstFill = next(login, 5000);
		assertNotNull(firstFill);
		assertSame(WritePersonInfoActivity.class, firstFill.getClass());

		Activity splash = Host.launch();
		View days = splash.findViewById(R.id.days_layout);
		assertTrue(texts(days).toString(), shows(days, "1", 2000));
		Activity main = next(splash, 4000);
		assertNotNull(main);
		assertSame(MainEnActivity.class, main.getClass());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aSavedLoginTheServerNoLongerKnowsShowsNoDaysAndStillOpensMain() {
		PreferenceUtil.setBoolean(app, "first_login", false);
		PreferenceUtil.setString(app, "main_token", "expired" + System.nanoTime());
		Activity splash = Host.launch();
		Activity main = next(splash, 4000);
		assertNotNull(main);
		assertSame(MainActivity.class, main.getClass());
		assertFalse(splash.findViewById(R.id.days_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void smsLoginRefusesAWrongCodeOpensFirstFillForANewAccountAndMainForAKnownOne() {
		String phone = Users.newPhone();
		Activity login = loginScreen(LoginActivity.class);
		String code = Users.requestCode(login, phone);
		assertNotNull(code);
		enterCode(login, code.substring(0, code.length() - 1) + (char) ('0' + (code.charAt(code.length() - 1) - '0' + 1) % 10));
		assertEquals(app.getString(R.string.captcha_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(next(login, 500));
		assertFalse(login.isFinishing());

		enterCode(login, code);
		Activity firstFill = next(login, 5000);
		assertNotNull(firstFill);
		assertSame(WritePersonInfoActivity.class, firstFill.getClass());
		assertFalse(PreferenceUtil.getBoolean(app, "first_login", true));

		Activity again = loginScreen(LoginActivity.class);
		enterCode(again, Users.requestCode(again, phone));
		Activity main = next(again, 5000);
		assertNotNull(main);
		assertSame(MainActivity.class, main.getClass());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void visitorLoginOpensMainAsAVisitor() {
		Activity login = loginScreen(LoginActivity.class);
		login.findViewById(R.id.visitor_login).performClick();
		Activity landed = next(login, 5000);
		assertNotNull(landed);
		assertSame(MainActivity.class, landed.getClass());
		MainActivity main = (MainActivity) landed;
		assertTrue(PreferenceUtil.getBoolean(app, "isTourist", false));
		assertFalse(PreferenceUtil.getString(app, "main_token", "").isEmpty());
		// a visitor may not open the social parts
		tab(main, R.id.mine_menu_btn, 3);
		main.fragmentList.get(3).getView().findViewById(R.id.fans_lab_click).performClick();
		assertEquals(app.getString(R.string.you_can_not_user_before_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseMainScreenShowsItsFourTabs() throws IOException {
		newAccount(LoginActivity.class);
		String name = "Tabs" + System.nanoTime() % 1000000;
		serverCall(null, "method", "editUserInfo", "nickName", name);
		serverCall(null, "method", "recordWeight", "weight", "70.5");
		serverCall(picture(), "method", "addDiscover", "content", "post of " + name);
		MainActivity main = (MainActivity) Host.start(new Intent(app, MainActivity.class));
		assertEquals(4, main.main_container.getAdapter().getCount());
		assertEquals(4, texts((View) main.findViewById(R.id.main_menu_btn).getParent()).size());

		assertEquals(0, main.main_container.getCurrentItem());
		assertTrue(main.fragmentList.get(0) instanceof MenuMainFragment);
		assertShows(main.fragmentList.get(0).getView(), name);
		tab(main, R.id.weight_diary_menu_btn, 1);
		assertTrue(main.fragmentList.get(1) instanceof MenuWeightHistoryFragment);
		assertShows(main.fragmentList.get(1).getView(), "70.5kg");
		tab(main, R.id.discovery_menu_btn, 2);
		assertTrue(main.fragmentList.get(2) instanceof MenuDiscoveryFragment);
		assertShows(main.fragmentList.get(2).getView(), "post of " + name);
		tab(main, R.id.mine_menu_btn, 3);
		assertTrue(main.fragmentList.get(3) instanceof MenuMineFragment);
		View mine = main.fragmentList.get(3).getView();
		assertShows(mine, name);
		assertEquals("1", ((TextView) mine.findViewById(R.id.dynamic_lab)).getText().toString());
		tab(main, R.id.main_menu_btn, 0);
		assertShows(main.fragmentList.get(0).getView(), name);
	}

	@Test
	@Config(qualifiers = "en")
	public void englishMainScreenShowsItsThreeTabs() throws IOException {
		newAccount(LoginEnActivity.class);
		String name = "Tabs" + System.nanoTime() % 1000000;
		serverCall(null, "method", "editUserInfo", "nickName", name);
		serverCall(null, "method", "recordWeight", "weight", "70.5");
		MainEnActivity main = (MainEnActivity) Host.start(new Intent(app, MainEnActivity.class));
		assertEquals(3, main.main_container.getAdapter().getCount());
		assertEquals(3, texts((View) main.findViewById(R.id.main_menu_btn).getParent()).size());

		assertEquals(0, main.main_container.getCurrentItem());
		assertShows(main.fragmentList.get(0).getView(), name);
		tab(main, R.id.weight_diary_menu_btn, 1);
		assertShows(main.fragmentList.get(1).getView(), "70.5kg");
		tab(main, R.id.mine_menu_btn, 2);
		assertTrue(main.fragmentList.get(2) instanceof MenuMineEnFragment);
		assertShows(main.fragmentList.get(2).getView(), name);
		tab(main, R.id.main_menu_btn, 0);
		assertShows(main.fragmentList.get(0).getView(), name);
	}

	@Test
	@Config(qualifiers = "en")
	public void loginRefusesMissingNumbersAndCodesAndCodesOfOtherNumbersOrPastTheirMinute() {
		Activity login = loginScreen(LoginEnActivity.class);
		EditText phone = (EditText) login.findViewById(R.id.phone_editview);
		TextView getCode = (TextView) login.findViewById(R.id.notice_captcha_lab);
		getCode.performClick();
		assertEquals(app.getString(R.string.tel_not_null), ShadowToast.getTextOfLatestToast());
		phone.setText("12345");
		getCode.performClick();
		assertEquals(app.getString(R.string.please_enter_right_phone_number), ShadowToast.getTextOfLatestToast());
		Host.run(300);
		assertNull(Host.server().smsCode("12345"));

		// a number but no code typed, then a code typed but none asked for
		phone.setText(Users.newPhone());
		enterCode(login, "");
		assertEquals(app.getString(R.string.captcha_not_null), ShadowToast.getTextOfLatestToast());
		enterCode(login, "123456");
		assertEquals(app.getString(R.string.captcha_invalid), ShadowToast.getTextOfLatestToast());

		// the code sent to one number does not log in another; the code is good for its minute only
		String sentTo = Users.newPhone();
		String code = Users.requestCode(login, sentTo);
		assertFalse(getCode.isEnabled());
		phone.setText(Users.newPhone());
		enterCode(login, code);
		Host.run(500);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("verification"));
		assertNull(next(login, 300));
		assertEquals("", PreferenceUtil.getString(app, "main_token", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(app.getString(R.string.re_acquisition_captcha), getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		assertFalse(login.findViewById(R.id.login_btn).isEnabled());
		phone.setText(sentTo);
		enterCode(login, code);
		assertEquals(app.getString(R.string.captcha_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(next(login, 300));
	}

	/** Taps a tab button: it is checked and the pager shows its page. */
	private static void tab(MainEnActivity main, int button, int page) {
		RadioButton b = (RadioButton) main.findViewById(button);
		b.performClick();
		Host.run(100);
		assertTrue(b.isChecked());
		assertEquals(page, main.main_container.getCurrentItem());
	}

	/** Waits for the activity the given one starts, starts it and returns it; null if none starts in time. */
	private static Activity next(Activity activity, long waitMillis) {
		long end = System.currentTimeMillis() + waitMillis;
		while (System.currentTimeMillis() < end) {
			Host.run(100);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return Host.start(intent);
			}
		}
		return null;
	}

	/** Runs the looper until the view's subtree shows the text, or the deadline passes. */
	private static boolean shows(View root, String text, long waitMillis) {
		long end = System.currentTimeMillis() + waitMillis;
		while (!texts(root).contains(text) && System.currentTimeMillis() < end) {
			Host.run(100);
		}
		return texts(root).contains(text);
	}

	private static void assertShows(View root, String text) {
		assertTrue(text + " not in " + texts(root), shows(root, text, 3000));
	}

	/** The texts the shown TextViews under the view hold (a tab button is one). */
	private static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private Activity loginScreen(Class<? extends Activity> type) {
		return Host.start(new Intent(app, type));
	}

	/** Types the code into the login screen and taps login. */
	private static void enterCode(Activity login, String code) {
		((EditText) login.findViewById(R.id.captcha_edittext)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** A new account logged in with its SMS code on the login screen; returns the first-fill screen. */
	private Activity newAccount(Class<? extends Activity> loginType) {
		Activity login = loginScreen(loginType);
		enterCode(login, Users.requestCode(login, Users.newPhone()));
		Activity firstFill = next(login, 5000);
		assertTrue(String.valueOf(firstFill), firstFill instanceof WritePersonInfoActivity);
		return firstFill;
	}

	/**
	 * What the user did elsewhere (another phone, the web): one call to the server with the user's
	 * token, as a multipart form with the given fields and, if given, a picture.
	 */
	private void serverCall(byte[] picture, String... nameValues) throws IOException {
		String boundary = "----part" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		List<String> fields = new ArrayList<String>(Arrays.asList(nameValues));
		fields.add("msgToken");
		fields.add(PreferenceUtil.getString(app, "main_token", ""));
		for (int i = 0; i < fields.size(); i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields.get(i) + "\"\r\n\r\n"
					+ fields.get(i + 1) + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		if (picture != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(picture);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("scale.server")).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = http.getOutputStream()) {
			body.writeTo(out);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
		}
		String text = reply.toString("UTF-8");
		assertTrue(text, text.contains("\"error\":\"\""));
	}

	/** A small picture, as the camera would give one. */
	private static byte[] picture() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
