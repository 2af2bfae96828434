/*
 * Drives the app's mine tab, feedback thread, settings screens, update prompt and crash report
 * under Robolectric, calling the server both through the app and directly with the api helper.
 * Each test creates its user with mainUser from AccountJobsTest and then waits on the UI with
 * Host's until, reach and shows, each of which takes a timeout in milliseconds. The server is
 * started before every test, and its version is reset after every test, so a version raised by one
 * test never reaches the next.
 */
package com.zalvavex.scale.activity;

import static com.zalvavex.scale.Users.api;
import static com.zalvavex.scale.Users.token;
import static com.zalvavex.scale.activity.AccountJobsTest.click;
import static com.zalvavex.scale.activity.AccountJobsTest.mainUser;
import static com.zalvavex.scale.activity.AccountJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Host.reach;
import static stubs.host.Host.text;
import static stubs.host.Host.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

/**
 * The mine tab in both languages, feedback, settings and the crash report, each for a new user
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsJobsTest {

	@Before
	public void setUp() {
		Host.startServer(0);
	}

	@After
	public void tearDown() {
		// Two tests raise the version, to 2 and to 3. The forced-update test shows that a newer
		// version prompts as soon as a main screen starts, so without this reset the next test
		// would meet that dialog.
		Host.server().setVersion(1, 0, "");
	}

	@Test
	public void mineTabShowsTheServerProfileTheFeedbackBadgeAndTheManual() {
		Activity main = mainUser("Ann");
		// Another phone changes the profile and the operator answers a question.
		api("method", "editUserInfo", "msgToken", token(), "nickName", "Annie", "height", "169");
		// The guestbook call returns the new question's id. replyGuestbook then answers it by that
		// id alone, with no msgToken, as the operator's side does.
		String id = api("method", "guestbook", "msgToken", token(), "content", "Hello").optString("id");
		api("method", "replyGuestbook", "id", id, "reply", "Hi there");

		// The tab is opened only after the server-side edits, so the values it loads are the
		// changed ones, such as height 169 shown as "169cm".
		main.findViewById(R.id.mine_menu_btn).performClick();
		shows(main, "Annie", 5000);
		shows(main, "169cm", 1000);
		View badge = main.findViewById(R.id.flag_new_app);
		until(() -> badge.getVisibility() == View.VISIBLE, 5000); // the operator's answer, from its own request
		main.findViewById(R.id.suggestions_left_arrow_layout).performClick();
		Activity feedback = reach(main, SuggestionsListNewActivity.class, 3000);
		shows(feedback, "Hi there", 5000);
		// Opening the feedback screen hides the badge as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		main.findViewById(R.id.instructions_left_arrow_layout).performClick();
		Activity manual = reach(main, WebViewActivity.class, 3000);
		String url = manual.getString(R.string.instructions_url);
		assertEquals(url, shadowOf((WebView) manual.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseMineTabCountsOpenFansFollowsAndPosts() {
		Activity main = mainUser("Ann");
		// Under the zh qualifier the new user lands on MainActivity.
		assertTrue(main instanceof MainActivity);
		// The user's own id is the id of the first entry in index's appUserInfoResults.
		String me = api("method", "index", "msgToken", token()).optJSONArray("appUserInfoResults")
				.optJSONObject(0).optString("id");
		Users.Other ben = new Users.Other("Ben");
		// One fan (the other user follows this one), one follow back, and one post below give the
		// expected "1 1 1".
		ben.call("addAttentionUser", "id", me);
		api("method", "addAttentionUser", "msgToken", token(), "id", ben.id);
		api("method", "addDiscover", "msgToken", token(), "content", "Morning run");

		main.findViewById(R.id.mine_menu_btn).performClick();
		// The three counters are joined with spaces into one string, and the wait lasts until all
		// three have loaded.
		until(() -> "1 1 1".equals(text(main, R.id.fans_lab) + " " + text(main, R.id.concern_lab) + " " + text(main, R.id.dynamic_lab)), 5000);
		main.findViewById(R.id.fans_lab_click).performClick();
		shows(reach(main, DiscoveryFansListActivity.class, 3000), "Ben", 5000);
		main.findViewById(R.id.concern_layout).performClick();
		shows(reach(main, DiscoveryConcernActivity.class, 3000), "Ben", 5000);
		main.findViewById(R.id.dynamic_layout).performClick();
		shows(reach(main, MyDiscoveryActivity.class, 3000), "Morning run", 5000);
	}

	@Test
	public void feedbackThreadIsReadSentAndCopied() {
		Activity main = mainUser("Ann");
		main.findViewById(R.id.mine_menu_btn).performClick();
		main.findViewById(R.id.suggestions_left_arrow_layout).performClick();
		SuggestionsListNewActivity feedback = reach(main, SuggestionsListNewActivity.class, 3000);
		ListView list = (ListView) feedback.findViewById(R.id.listview);
		until(() -> list.getCount() == 0, 3000); // the server's (empty) thread replaces the greeting
		// Sending with an empty box only shows the please_enter_your_suggestion toast and adds
		// nothing to the list.
		feedback.findViewById(R.id.send_btn).performClick();
		assertEquals(feedback.getString(R.string.please_enter_your_suggestion), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edit_problem)).setText("The scale is slow");
		feedback.findViewById(R.id.send_btn).performClick();
		// A successful send adds one item and empties the input, as the next assertion checks.
		until(() -> list.getCount() == 1, 5000);
		assertEquals("", text(feedback, R.id.edit_problem));
		assertTrue(list.getAdapter().getItem(0).toString().contains("The scale is slow"));
		// A question with no reply yet answers a click with a toast instead of opening a dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(feedback.getString(R.string.not_reply_your_question_sorry), ShadowToast.getTextOfLatestToast());

		// The id of the question just sent is read back from myguestbook so the operator can reply
		// to it.
		String id = api("method", "myguestbook", "msgToken", token()).optJSONArray("listGuestBook")
				.optJSONObject(0).optString("id");
		api("method", "replyGuestbook", "id", id, "reply", "We are on it");
		// onRefresh is called directly, which stands for the pull-to-refresh gesture.
		feedback.onRefresh();
		shows(feedback, "We are on it", 5000);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Once answered, a click opens a dialog whose content_lab holds the reply.
		TextView reply = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_lab);
		assertEquals("We are on it", reply.getText().toString());

		// The long-click listener is invoked directly, and it copies the question rather than the
		// reply.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("The scale is slow", clipboard.getText().toString());
	}

	@Test
	public void settingsCheckForUpdatesClearTheCacheShowAboutUsAndLogOut() {
		Activity main = mainUser("Ann");
		main.findViewById(R.id.mine_menu_btn).performClick();
		main.findViewById(R.id.right_btn).performClick();
		Activity settings = reach(main, SettingActivityNew.class, 3000);
		settings.findViewById(R.id.check_update_left_arrow_layout).performClick();
		// At version 1 the check only toasts already_the_new, which may arrive asynchronously,
		// hence the wait.
		toast(settings.getString(R.string.already_the_new));
		Host.server().setVersion(2, 0, "Faster sync");
		settings.findViewById(R.id.check_update_left_arrow_layout).performClick();
		AlertDialog prompt = updatePrompt();
		// Title and message are joined with one space, so the assertion checks both at once.
		assertEquals(settings.getString(R.string.update_app) + " Faster sync",
				shadowOf(prompt).getTitle() + " " + shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal finish before the next click.
		shadowOf(Looper.getMainLooper()).idle();

		settings.findViewById(R.id.clear_cache_left_arrow_layout).performClick();
		toast(settings.getString(R.string.clear_cache_done));
		assertEquals("", text(settings, R.id.cache_label));

		settings.findViewById(R.id.about_us_left_arrow_layout).performClick();
		Activity about = reach(settings, AboutUsActivity.class, 3000);
		about.findViewById(R.id.user_agreement_left_arrow_layout).performClick();
		Activity agreement = reach(about, WebViewActivity.class, 3000);
		assertEquals(about.getString(R.string.user_agreement), text(agreement, R.id.title_label));
		assertEquals(about.getString(R.string.instructions_url),
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
		about.findViewById(R.id.company_website_left_arrow_layout).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + about.getString(R.string.com_web_url), site.getAction() + " " + site.getDataString());
		about.findViewById(R.id.company_email_left_arrow_layout).performClick();
		// The mail action goes through a chooser, so the SENDTO intent is read from EXTRA_INTENT
		// of the started intent.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO + " mailto:" + about.getString(R.string.company_mailbox), mail.getAction() + " " + mail.getDataString());
		about.findViewById(R.id.server_qq_left_arrow_layout).performClick();
		// The service link opens in WebViewActivity, with the address passed in its "url" extra.
		assertTrue(reach(about, WebViewActivity.class, 3000).getIntent().getStringExtra("url").startsWith("http://wpa.qq.com/"));

		settings.findViewById(R.id.logout_btn).performClick();
		// Logging out needs confirmation through btn_ok in the custom dialog.
		click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		// Logout first reaches WelcomeActivity, which goes on to LoginEnActivity, so the second
		// wait allows up to 10 s.
		reach(reach(settings, WelcomeActivity.class, 3000), LoginEnActivity.class, 10000);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aForcedUpdateOnTheMainScreenCanOnlyBeDownloaded() {
		// The version is set before the main screen starts, so its start-up check finds the newer
		// version.
		Host.server().setVersion(3, 3, "Security fix");
		Activity main = mainUser("Ann");
		AlertDialog prompt = updatePrompt();
		assertEquals(main.getString(R.string.update_app) + " Security fix",
				shadowOf(prompt).getTitle() + " " + shadowOf(prompt).getMessage());
		// The dialog cannot be cancelled and its negative button is hidden, which leaves download
		// as the only way out.
		assertFalse(shadowOf(prompt).isCancelable());
		assertFalse(prompt.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download URL names the apk of version 3, and the main screen finishes after starting
		// it.
		assertTrue(download.getDataString(), download.getDataString().endsWith("/files/app-3.apk"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void anUncaughtExceptionOpensTheBugReportWhichSendsIt() throws Exception {
		Host.launch();
		// The exception is thrown on its own thread and joined, so the uncaught-exception path
		// runs without failing the test thread.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("scale link lost");
			}
		});
		worker.start();
		worker.join();
		Host.run(100);
		Intent next;
		// Started activities are skipped until BugReportActivity. If none matches, next ends null
		// and assertNotNull fails.
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && !BugReportActivity.class.getName().equals(next.getComponent().getClassName()));
		assertNotNull(next);
		final Activity report = Host.start(next);
		shows(report, "scale link lost", 1000);
		report.findViewById(R.id.btn_submit).performClick();
		until(() -> report.isFinishing(), 5000); // closed once the server took it
		assertEquals(report.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
	}

	/** The update prompt, once it shows. */
	private static AlertDialog updatePrompt() {
		// The latest alert dialog may be an earlier one, or not yet exist, so the wait also
		// requires it to be showing.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void toast(String text) {
		// Waits up to 5 s for the latest toast to match, since some toasts follow a server round
		// trip.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}
}
