/*
 * Drives new users through the app's account screens with Robolectric. It checks three things:
 * what the screens show, what the server's index call returns for the account, and what the app
 * keeps in preferences. setUp starts the server and resets two static globals before each test.
 * mainUser builds a filled-in user on the main screen, completeEdit walks the edit pages to the
 * end, pickDate confirms dates on the dialog picker, and profile lines up the server's values
 * against the preferences. Most steps wait with a timeout for a condition or a text, and do not
 * assume the screen changed at once.
 */
package com.zalvavex.scale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Host.text;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.scale.PartsTest;
import com.zalvavex.scale.R;
import com.zalvavex.scale.Users;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import stubs.host.Host;

/**
 * The account jobs of a new user against the stand-in server: logging in, filling in and editing the
 * profile, the family, and the mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		// The server must be running before any screen or Users.api call reaches it.
		Host.startServer(0);
		// A fresh process: no member chosen, the report's edit notice not yet shown.
		GVariable.currentFBPosition = 0;
		GVariable.isShowedNoticeToEdit = false;
	}

	@Test
	public void thirdPartyLoginRegistersAndReachesTheMainScreen() {
		// The two arrays pair by index: button i logs in through platform i.
		int[] buttons = { R.id.weixin_login_btn, R.id.qq_login_btn, R.id.weibo_login_btn };
		String[] platforms = { "Wechat", "QQ", "SinaWeibo" };
		for (int i = 0; i < buttons.length; i++) {
			// Each round begins on a fresh English login screen.
			Activity login = Host.start(new Intent(app(), LoginEnActivity.class));
			login.findViewById(buttons[i]).performClick();
			// a new account goes on to the first fill, a known one to the main screen
			Activity landed = Host.reach(login, Activity.class, 5000);
			// Either landing is accepted, since the platform account may already exist on the
			// server from an earlier round or run.
			assertTrue(platforms[i] + " " + landed, landed instanceof WritePersonInfoActivity || landed instanceof MainEnActivity);
			// Wherever the login landed, the app is started again and must reach the main screen,
			// which shows the session is kept.
			Activity main = Host.reach(Host.launch(), MainEnActivity.class, 10000);
			main.findViewById(R.id.mine_menu_btn).performClick();
			shows(main, platforms[i] + " user", 5000); // the platform's nickname, registered on the server
		}
	}

	@Test
	public void firstFillIsSavedAndShownOnTheMineTab() {
		Activity main = mainUser("Ann");
		// The first entry of appUserInfoResults is the account owner. All fields are joined into
		// one string so a failure shows every mismatch together.
		JSONObject me = Users.api("method", "index", "msgToken", Users.token()).optJSONArray("appUserInfoResults").optJSONObject(0);
		// The weight typed as 58 comes back as 58.0, while height, waist, hip and target keep the
		// typed form.
		assertEquals("Ann Female 1990-05-06 168 58.0 68 90 55 Walk daily", me.optString("nickName") + " " + me.optString("gender") + " "
				+ me.optString("birthday") + " " + me.optString("height") + " " + me.optString("weight") + " "
				+ me.optString("waistline") + " " + me.optString("hipline") + " " + me.optString("targetWeight") + " "
				+ me.optString("userSignature"));
		main.findViewById(R.id.mine_menu_btn).performClick();
		// The age is worked out from today, so the expected text follows the run date. A birthday
		// not yet reached this year counts one year fewer.
		int age = Period.between(LocalDate.of(1990, 5, 6), LocalDate.now()).getYears();
		// Waiting for the weight line first means the tab has its data before the visible texts
		// are read once.
		shows(main, "Weight:58.0kg", 5000);
		String shown = Host.visibleTexts(main).toString();
		for (String text : new String[] { "Ann", "Female", age + " yrs", "168cm", "Walk daily" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	@Test
	public void profileIsEditedFromTheMineTabAndFromTheReportNotice() {
		MainEnActivity main = (MainEnActivity) mainUser("Ann");
		main.findViewById(R.id.mine_menu_btn).performClick();
		main.findViewById(R.id.edit_btn).performClick();
		Activity edit = Host.reach(main, WritePersonInfoActivity.class, 3000);
		EditText nickname = (EditText) edit.findViewById(R.id.nickname);
		assertEquals("Ann", nickname.getText().toString());
		nickname.setText("Bea"); // only the nickname: the drawn rulers keep the rest
		completeEdit(edit);
		shows(main, "Bea", 5000);
		assertTrue(Host.visibleTexts(main).containsAll(Arrays.asList("168cm", "Weight:58.0kg")));
		main.findViewById(R.id.main_menu_btn).performClick();
		// The home fragment shows the nickname on its own, so the test waits for it before reading
		// the server and the preferences.
		Host.until(() -> "Bea".equals(text(main.fragmentList.get(0).getView(), R.id.nickname)), 5000);
		// The part before the slash is the server, the part after is the preferences; both must
		// hold the edit.
		assertEquals("Bea 168 58.0 68 90 55 / Bea 168 58.0 68 90 55", profile());

		main.findViewById(R.id.report_left_arrow_layout).performClick();
		Activity report = Host.reach(main, HealthyReportActivity.class, 3000);
		// The notice dialog shows because setUp reset isShowedNoticeToEdit; its OK opens the edit
		// screen and finishes the report.
		click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		edit = Host.reach(report, WritePersonInfoActivity.class, 3000);
		assertTrue(report.isFinishing());
		assertEquals("Bea", text(edit, R.id.nickname));
		// The next button moves to the height and weight page; the short run lets the page change
		// settle before the editors are set.
		edit.findViewById(R.id.next_step_btn).performClick();
		Host.run(200);
		((TextView) edit.findViewById(R.id.height_edit)).setText("172");
		((TextView) edit.findViewById(R.id.weight_edit)).setText("58.5"); // under 1 kg off: kept as it was
		completeEdit(edit);
		shows(main, "172cm", 5000);
		// The weight still shows 58.0, so the 58.5 entry was not saved.
		assertTrue(Host.visibleTexts(main).contains("Weight:58.0kg"));
		assertEquals("Bea 172 58.0 68 90 55 / Bea 172 58.0 68 90 55", profile());

		// in pounds the weight rulers count in lb, from the stored weights, and the weights are stored in kg
		PreferenceUtil.setString(main, "key_unit", main.getString(R.string.lb));
		main.findViewById(R.id.edit_btn).performClick();
		// Saving with nothing touched still changes the target, because the pound ruler holds it
		// in whole pounds.
		completeEdit(Host.reach(main, WritePersonInfoActivity.class, 3000));
		// the target ruler counts whole pounds: 55 kg starts it at 121 lb, sent as 54.9 kg
		assertEquals("Bea 172 58.0 68 90 54.9 / Bea 172 58.0 68 90 54.9", profile());
		main.findViewById(R.id.edit_btn).performClick();
		Activity pounds = Host.reach(main, WritePersonInfoActivity.class, 3000);
		pounds.findViewById(R.id.next_step_btn).performClick();
		Host.run(200);
		((TextView) pounds.findViewById(R.id.weight_edit)).setText("130");
		completeEdit(pounds);
		// 130 lb is stored as 59.0 kg, a full kilogram above 58.0, so unlike the 58.5 entry it is
		// saved. The target stays at 54.9.
		assertEquals("Bea 172 59.0 68 90 54.9 / Bea 172 59.0 68 90 54.9", profile());
	}

	@Test
	public void firstFillSendsTheUserBackToAMissingField() {
		// The nickname and birthday are set, but the height is never entered.
		WritePersonInfoActivity fill = Users.newUser();
		((EditText) fill.findViewById(R.id.nickname)).setText("Ann");
		fill.findViewById(R.id.age_layout).performClick();
		pickDate(1990, 5, 6);
		fill.findViewById(R.id.next_step_btn).performClick();
		Host.run(100);
		((TextView) fill.findViewById(R.id.weight_edit)).setText("60"); // no height
		fill.findViewById(R.id.next_step_btn).performClick();
		Host.run(100);
		((TextView) fill.findViewById(R.id.waist_edit)).setText("70");
		((TextView) fill.findViewById(R.id.hipline_edit)).setText("90");
		fill.findViewById(R.id.next_step_btn).performClick();
		Host.run(500);
		// Saving is refused with the height toast.
		assertEquals(fill.getString(R.string.height_not_null), ShadowToast.getTextOfLatestToast());
		// Pager index 1 is the height and weight page, where the user is sent back.
		assertEquals(1, ((ViewPager) fill.findViewById(R.id.container)).getCurrentItem());
		assertFalse(fill.isFinishing());
		// The nickname is still empty on the server, so nothing was sent.
		assertEquals("", Users.api("method", "index", "msgToken", Users.token()).optJSONArray("appUserInfoResults")
				.optJSONObject(0).optString("nickName"));
	}

	@Test
	public void familyMembersAreListedSwitchedAddedAndDeleted() {
		MainEnActivity main = (MainEnActivity) mainUser("Ann");
		main.findViewById(R.id.mine_menu_btn).performClick();
		main.findViewById(R.id.fb_left_arrow_layout).performClick();
		Activity family = Host.reach(main, FamliyMemberActivity.class, 3000);
		// Before any member is added, the list shows the owner.
		shows(family, "Ann", 3000);

		family.findViewById(R.id.add_fb_btn).performClick();
		Activity add = Host.reach(family, AddFamilyMemberActivity.class, 3000);
		// The son button sets the membership that is compared with R.string.son below.
		add.findViewById(R.id.son_btn).performClick();
		((EditText) add.findViewById(R.id.nickname)).setText("Tom");
		add.findViewById(R.id.age_layout).performClick();
		pickDate(2015, 2, 1);
		add.findViewById(R.id.nextstep_btn).performClick();
		Activity write = Host.reach(add, WritePersonInfoActivity.class, 3000);
		((TextView) write.findViewById(R.id.height_edit)).setText("120");
		((TextView) write.findViewById(R.id.weight_edit)).setText("25");
		// The first next goes from the height and weight page to the following page; the second
		// one saves.
		write.findViewById(R.id.next_step_btn).performClick();
		Host.run(200);
		write.findViewById(R.id.next_step_btn).performClick();
		shows(family, "Tom", 5000);
		assertTrue(write.isFinishing());
		// Index 1 is the new member, listed after the owner.
		JSONObject tom = Users.api("method", "index", "msgToken", Users.token()).optJSONArray("appUserInfoResults").optJSONObject(1);
		assertEquals(add.getString(R.string.son) + " Tom 2015-02-01 120 25.0", tom.optString("membership") + " "
				+ tom.optString("nickName") + " " + tom.optString("birthday") + " " + tom.optString("height") + " " + tom.optString("weight"));

		ListView list = (ListView) family.findViewById(R.id.listview);
		// Row 1 is the new member.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.run(200);
		// Choosing a member changes the username kept in preferences.
		assertEquals("Tom", pref("username"));
		family.findViewById(R.id.left_btn).performClick();
		main.findViewById(R.id.main_menu_btn).performClick();
		Host.until(() -> "Tom".equals(text(main.fragmentList.get(0).getView(), R.id.nickname)), 5000);
		main.findViewById(R.id.weight_diary_menu_btn).performClick();
		shows(main, "31.7kg", 5000);

		main.findViewById(R.id.mine_menu_btn).performClick();
		main.findViewById(R.id.fb_left_arrow_layout).performClick();
		family = Host.reach(main, FamliyMemberActivity.class, 3000);
		// right_btn is pressed before the row's delete button is used.
		family.findViewById(R.id.right_btn).performClick();
		list = (ListView) family.findViewById(R.id.listview);
		list.getChildAt(1).findViewById(R.id.del_btn).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		// family is reassigned above, so the lambda needs this final copy.
		final Activity shown = family;
		Host.until(() -> !Host.visibleTexts(shown).contains("Tom"), 5000);
		// Only the owner is left on the server.
		assertEquals(1, Users.api("method", "index", "msgToken", Users.token()).optJSONArray("appUserInfoResults").length());
		// Deleting the chosen member sets the kept username back to the owner.
		assertEquals("Ann", pref("username"));
	}

	@Test
	public void aVisitorIsRefusedTheFamily() {
		Activity login = Host.reach(Host.launch(), LoginEnActivity.class, 10000);
		// A visitor enters without an account.
		login.findViewById(R.id.visitor_login).performClick();
		Activity main = Host.reach(login, MainEnActivity.class, 5000);
		main.findViewById(R.id.mine_menu_btn).performClick();
		main.findViewById(R.id.fb_left_arrow_layout).performClick();
		Host.run(300);
		assertEquals(main.getString(R.string.you_can_not_user_before_login), ShadowToast.getTextOfLatestToast());
		// No activity was started, so the family screen never opened.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- helpers: a new user through the app's own screens ----

	/** A new user who filled in every first-fill field, on the main screen. */
	static Activity mainUser(String nickname) {
		// Uses the login screen for the phone's language, then the first-fill screen.
		Activity fill = Users.newUser();
		((EditText) fill.findViewById(R.id.nickname)).setText(nickname);
		fill.findViewById(R.id.female_radiobtn).performClick();
		fill.findViewById(R.id.age_layout).performClick();
		pickDate(1990, 5, 6);
		fill.findViewById(R.id.signature_layout).performClick();
		// Robolectric does not run an activity started for a result. The test takes the recorded
		// intent, starts the signature screen itself, and hands its result back through
		// receiveResult.
		Intent ask = shadowOf(fill).getNextStartedActivity();
		Activity signature = Host.start(ask);
		((EditText) signature.findViewById(R.id.usersignature)).setText("Walk daily");
		signature.findViewById(R.id.right_btn).performClick();
		shadowOf(fill).receiveResult(ask, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
		fill.findViewById(R.id.next_step_btn).performClick();
		Host.run(100);
		((TextView) fill.findViewById(R.id.height_edit)).setText("168");
		((TextView) fill.findViewById(R.id.weight_edit)).setText("58");
		fill.findViewById(R.id.next_step_btn).performClick();
		Host.run(100);
		((TextView) fill.findViewById(R.id.waist_edit)).setText("68");
		((TextView) fill.findViewById(R.id.hipline_edit)).setText("90");
		((TextView) fill.findViewById(R.id.target_edit)).setText("55");
		// The third next saves the fill, which leads to the main screen.
		fill.findViewById(R.id.next_step_btn).performClick();
		return Host.reach(fill, MainEnActivity.class, 5000);
	}

	/** Goes through the edit screens from the current page to the end, each drawn as it shows, and saves; the update broadcast follows 1.5 s later. */
	private static void completeEdit(final Activity edit) {
		// There are at most three pages, and the loop stops early once saving finishes the
		// activity. Each page is drawn because Robolectric draws nothing by itself, and the rulers
		// take part only when drawn.
		for (int page = 0; page < 3 && !edit.isFinishing(); page++) {
			edit.findViewById(R.id.next_step_btn).performClick();
			Host.run(100);
			PartsTest.frames(edit);
		}
		Host.until(() -> edit.isFinishing(), 3000);
	}

	/** Nickname, height, weight, waist, hip and target as the server holds them / as the app keeps them. */
	private static String profile() {
		// The owner's entry, as the server returns it.
		JSONObject me = Users.api("method", "index", "msgToken", Users.token()).optJSONArray("appUserInfoResults").optJSONObject(0);
		return me.optString("nickName") + " " + me.optString("height") + " " + me.optString("weight") + " " + me.optString("waistline") + " "
				+ me.optString("hipline") + " " + me.optString("targetWeight") + " / " + pref("username") + " " + pref("user_height") + " "
				+ pref("user_weight") + " " + pref("user_waist") + " " + pref("user_hipline") + " " + pref("target_weight");
	}

	/** Sets the date on the picker dialog that is showing and confirms it (month 1-12). */
	private static void pickDate(int year, int month, int day) {
		Host.run(100);
		// The latest dialog is taken to be the date picker's AlertDialog; the cast fails if
		// another dialog opened last.
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so May (5) is passed as 4.
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
	}

	static void click(Dialog dialog, int id) {
		assertNotNull(dialog);
		dialog.findViewById(id).performClick();
		// Idling runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches depth first, in child order, returning the first view of the type, or null if none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits until the screen shows the text. */
	static void shows(Activity activity, String text, long millis) {
		// On failure, the message lists every visible text.
		assertTrue(text + " not in " + Host.visibleTexts(activity), Host.waitFor(activity, text, millis));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String pref(String key) {
		// The null default keeps an absent key apart from an empty one; in profile() it shows as
		// "null".
		return PreferenceUtil.getString(app(), key, null);
	}
}
