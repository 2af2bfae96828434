/*
 * These Robolectric tests drive the app's start flow through Host. Each test points the app at a
 * server started once per JVM, then launches either the launcher activity or a named screen. It
 * follows the activities the app starts until one of the expected class is on top. Tests share
 * state through preferences (first_login, main_token, isTourist) and through the SMS codes the
 * server hands out via Users. The qualifiers select the Chinese or the English screens, and the
 * private helpers pump the main looper before they assert.
 */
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
import android.os.Looper;
import android.view.View;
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

import java.time.Duration;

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
		// Port 0 asks for a free port; only the first call in the JVM starts a server, since it
		// sets the scale.server property that later calls return.
		Host.startServer(0);
		// Turns on the Bluetooth LE feature before any activity is launched.
		app = Host.device();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void firstStartOpensTheChineseLogin() {
		Activity splash = Host.launch();
		assertSame(WelcomeActivity.class, splash.getClass());
		// Activity.class matches any screen, so this returns the first app screen the splash
		// starts; intents without a component are skipped by reach.
		Activity login = Host.reach(splash, Activity.class, 10000);
		assertSame(LoginActivity.class, login.getClass());
		assertTrue(splash.isFinishing());
		// no saved login: no online days
		assertFalse(splash.findViewById(R.id.days_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	@Config(qualifiers = "en")
	public void firstStartOpensTheEnglishLoginThenASavedLoginShowsTheOnlineDaysAndOpensMain() {
		Activity login = Host.reach(Host.launch(), Activity.class, 10000);
		assertSame(LoginEnActivity.class, login.getClass());
		// Logging in a fresh number creates an account and saves its login, so the launch below
		// starts with a saved login.
		Users.logIn(login, Users.requestCode(login, Users.newPhone()));
		assertSame(WritePersonInfoActivity.class, Host.reach(login, Activity.class, 10000).getClass());

		Activity splash = Host.launch();
		View days = splash.findViewById(R.id.days_layout);
		// Only visible, non-blank TextViews under days_layout count; this waits up to 3 s for the
		// day count of a one-day-old account.
		Host.until(() -> Host.visibleTexts(days).contains("1"), 3000);
		assertSame(MainEnActivity.class, Host.reach(splash, Activity.class, 10000).getClass());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aSavedLoginTheServerNoLongerKnowsShowsNoDaysAndStillOpensMain() {
		PreferenceUtil.setBoolean(app, "first_login", false);
		// A token the server never issued; nanoTime keeps it unique across runs.
		PreferenceUtil.setString(app, "main_token", "expired" + System.nanoTime());
		Activity splash = Host.launch();
		assertSame(MainActivity.class, Host.reach(splash, Activity.class, 10000).getClass());
		assertFalse(splash.findViewById(R.id.days_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void smsLoginRefusesAWrongCodeOpensFirstFillForANewAccountAndMainForAKnownOne() {
		String phone = Users.newPhone();
		Activity login = loginScreen(LoginActivity.class);
		String code = Users.requestCode(login, phone);
		assertNotNull(code);
		// Changes only the last digit, adding one mod 10: a last digit '9' gives 9+1=10, 10%10=0,
		// so "…9" becomes "…0".
		Users.logIn(login, code.substring(0, code.length() - 1) + (char) ('0' + (code.charAt(code.length() - 1) - '0' + 1) % 10));
		assertEquals(app.getString(R.string.captcha_wrong), ShadowToast.getTextOfLatestToast());
		// Pumps the looper for 500 ms, then fails if the login screen started any app screen.
		opensNothing(login, 500);
		assertFalse(login.isFinishing());

		Users.logIn(login, code);
		assertSame(WritePersonInfoActivity.class, Host.reach(login, Activity.class, 10000).getClass());
		// The default is true, so false proves the login wrote the flag.
		assertFalse(PreferenceUtil.getBoolean(app, "first_login", true));

		Activity again = loginScreen(LoginActivity.class);
		// The same number now has an account, so a new code leads to the main screen instead of
		// the first-fill screen.
		Users.logIn(again, Users.requestCode(again, phone));
		assertSame(MainActivity.class, Host.reach(again, Activity.class, 10000).getClass());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void visitorLoginOpensMainAsAVisitor() {
		Activity login = loginScreen(LoginActivity.class);
		login.findViewById(R.id.visitor_login).performClick();
		Activity landed = Host.reach(login, Activity.class, 10000);
		assertSame(MainActivity.class, landed.getClass());
		MainActivity main = (MainActivity) landed;
		assertTrue(PreferenceUtil.getBoolean(app, "isTourist", false));
		// A visitor still gets a non-empty token stored.
		assertFalse(PreferenceUtil.getString(app, "main_token", "").isEmpty());
		// a visitor may not open the social parts
		tab(main, R.id.mine_menu_btn, 3);
		// Page 3 is the mine tab; fans_lab_click is one of its social entries.
		main.fragmentList.get(3).getView().findViewById(R.id.fans_lab_click).performClick();
		assertEquals(app.getString(R.string.you_can_not_user_before_login), ShadowToast.getTextOfLatestToast());
		// Null means the tap queued no activity at all.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseMainScreenShowsItsFourTabs() {
		Users.newUser();
		// The modulo keeps the suffix below 1,000,000, so the name is at most ten characters.
		String name = "Tabs" + System.nanoTime() % 1000000;
		// The data is stored on the server before MainActivity opens, so every tab can load it on
		// creation.
		Users.api("method", "editUserInfo", "msgToken", Users.token(), "nickName", name);
		Users.api("method", "recordWeight", "msgToken", Users.token(), "weight", "70.5");
		Users.publish(Users.token(), "post of " + name, true);
		MainActivity main = (MainActivity) Host.start(new Intent(app, MainActivity.class));
		assertEquals(4, main.main_container.getAdapter().getCount());
		// The parent of main_menu_btn holds the tab buttons; each shows one non-blank label, so
		// the count equals the tab count.
		assertEquals(4, Host.visibleTexts((View) main.findViewById(R.id.main_menu_btn).getParent()).size());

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
		// dynamic_lab counts this account's published posts; one post was made above.
		assertEquals("1", ((TextView) mine.findViewById(R.id.dynamic_lab)).getText().toString());
		tab(main, R.id.main_menu_btn, 0);
		assertShows(main.fragmentList.get(0).getView(), name);
	}

	@Test
	@Config(qualifiers = "en")
	public void englishMainScreenShowsItsThreeTabs() {
		Users.newUser();
		String name = "Tabs" + System.nanoTime() % 1000000;
		Users.api("method", "editUserInfo", "msgToken", Users.token(), "nickName", name);
		Users.api("method", "recordWeight", "msgToken", Users.token(), "weight", "70.5");
		MainEnActivity main = (MainEnActivity) Host.start(new Intent(app, MainEnActivity.class));
		assertEquals(3, main.main_container.getAdapter().getCount());
		assertEquals(3, Host.visibleTexts((View) main.findViewById(R.id.main_menu_btn).getParent()).size());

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
		// Gives any request time to reach the server; a null code proves the invalid number sent
		// none.
		Host.run(300);
		assertNull(Host.server().smsCode("12345"));

		// a number but no code typed, then a code typed but none asked for
		phone.setText(Users.newPhone());
		// An empty code means nothing was typed.
		Users.logIn(login, "");
		assertEquals(app.getString(R.string.captcha_not_null), ShadowToast.getTextOfLatestToast());
		// No code was requested for this number yet.
		Users.logIn(login, "123456");
		assertEquals(app.getString(R.string.captcha_invalid), ShadowToast.getTextOfLatestToast());

		// the code sent to one number does not log in another; the code is good for its minute only
		String sentTo = Users.newPhone();
		String code = Users.requestCode(login, sentTo);
		// Requesting a code disables the button while the countdown runs.
		assertFalse(getCode.isEnabled());
		phone.setText(Users.newPhone());
		Users.logIn(login, code);
		// String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
		// throwing.
		Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("verification"), 5000);
		opensNothing(login, 300);
		// The refused login stores no usable token.
		assertEquals("", PreferenceUtil.getString(app, "main_token", null));
		// Advances the looper clock by 61 s without real waiting, so the one-minute countdown
		// ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(app.getString(R.string.re_acquisition_captcha), getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		// After the countdown the login button stays off until a new code is asked for.
		assertFalse(login.findViewById(R.id.login_btn).isEnabled());
		phone.setText(sentTo);
		Users.logIn(login, code);
		// The right number with its own code is still refused once the minute has passed.
		assertEquals(app.getString(R.string.captcha_invalid), ShadowToast.getTextOfLatestToast());
		opensNothing(login, 300);
	}

	/** Taps a tab button: it is checked and the pager shows its page. */
	private static void tab(MainEnActivity main, int button, int page) {
		RadioButton b = (RadioButton) main.findViewById(button);
		b.performClick();
		// Lets the click and the pager's page change run on the main looper.
		Host.run(100);
		assertTrue(b.isChecked());
		// Index 1 of the compound drawables is the top one.
		assertNotNull(b.getCompoundDrawables()[1]); // its icon above the label
		assertEquals(page, main.main_container.getCurrentItem());
	}

	/** The screen opens no other screen within the wait (a system screen aside). */
	private static void opensNothing(Activity activity, long waitMillis) {
		Host.run(waitMillis);
		// Drains every queued start; an intent with a component is an app screen and fails the
		// assertion.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			assertNull(next.getComponent());
		}
	}

	private static void assertShows(View root, String text) {
		// Polls every 50 ms and throws AssertionError if the text is not shown within 5 s.
		Host.until(() -> Host.visibleTexts(root).contains(text), 5000);
	}

	private Activity loginScreen(Class<? extends Activity> type) {
		// Creates, starts and resumes the screen directly, bypassing the splash.
		return Host.start(new Intent(app, type));
	}
}
