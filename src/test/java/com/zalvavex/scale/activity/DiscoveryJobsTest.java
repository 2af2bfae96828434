package com.zalvavex.scale.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.Users;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.fragment.DiscoveryCollectionFragment;
import com.zalvavex.scale.fragment.DiscoveryConcernFragment;
import com.zalvavex.scale.fragment.DiscoveryRecommendationFragment;
import com.zalvavex.scale.fragment.MenuDiscoveryFragment;
import com.zalvavex.scale.view.RefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/**
 * The discovery jobs, each run by a new user of a Chinese phone (whose app opens the main screen
 * with its discovery tab) against the stand-in server, through the app's own screens; then the
 * rules they rest on. Other users' posts, likes, comments and follows are made through the
 * server's API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DiscoveryJobsTest {

	@BeforeClass
	public static void server() {
		Host.startServer(0);
	}

	// ---- the app's screens ----

	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/** The screen the given one opens next. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not opened", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Opens a post. The screen loads it twice (onCreate and onResume): both replies land before a tap, or a late one would undo it. */
	static DiscoveryDynamicInfoActivity openPost(Activity from) {
		DiscoveryDynamicInfoActivity post = opened(from, DiscoveryDynamicInfoActivity.class);
		Host.run(1000);
		return post;
	}

	/** Runs the main looper until the condition holds; finished screens are destroyed, as Android does. */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Host.run(50);
			for (ActivityController<? extends Activity> screen : screens) {
				if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
					screen.pause().stop().destroy();
				}
			}
		}
	}

	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> screen : screens) {
			if (!screen.get().isDestroyed()) {
				screen.get().finish();
				screen.pause().stop().destroy();
			}
		}
		screens.clear();
	}

	/** A new user: logs in with a new number, closes the first fill and starts the app again. */
	static MainActivity newUser() {
		Users.newUser().findViewById(R.id.right_btn).performClick();
		return Host.reach(Host.launch(), MainActivity.class, 10000);
	}

	/** Opens the discovery tab of the main screen. */
	static MainActivity discovery(MainActivity main) {
		main.findViewById(R.id.discovery_menu_btn).performClick();
		Host.run(100);
		return main;
	}

	/** The texts a part of the screen shows, in layout order. */
	static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				all.append(((TextView) view).getText()).append('|');
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** A pull up on a feed scrolled to its end: the gesture that loads its next page. */
	static void pullUp(View feed) {
		long t = SystemClock.uptimeMillis();
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	// ---- the jobs ----

	/** The hot feed shows carousels, recommended users and posts, pages on, and likes a post. */
	@Test
	public void hotFeed() throws Exception {
		Users.Other bella = new Users.Other("Bella");
		int others = 0; // the posts on the server before hers, which take hers to an odd number in all
		for (int n = 10, p = 1; n == 10; p++, others += n) {
			n = bella.call("listDiscover", "page", String.valueOf(p)).getJSONArray("articles").length();
		}
		for (int i = others % 2; i <= 12; i++) {
			bella.post("bella post " + i, i > 7);
		}
		MainActivity main = discovery(newUser());
		DiscoveryRecommendationFragment hot = fragment(main, DiscoveryRecommendationFragment.class);
		final View page = hot.getView();
		await("the newest posts on top", () -> text(page, R.id.content_left).equals("bella post 12")
				&& text(page, R.id.content_right).equals("bella post 11"));
		assertEquals("Bella", text(page, R.id.nickname_left));

		// the carousel: one page and one dot per picture post (five at most), turning every few seconds
		ViewPager carousel = (ViewPager) page.findViewById(R.id.top_viewpager);
		RadioGroup dots = (RadioGroup) page.findViewById(R.id.circle_radiogroup);
		assertEquals(5, carousel.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
			assertEquals(i % 5, carousel.getCurrentItem());
			assertTrue(((RadioButton) dots.getChildAt(i % 5)).isChecked());
		}

		// recommended users: each opens the user's page
		ViewGroup users = (ViewGroup) page.findViewById(R.id.recommendation_user_layout);
		assertTrue(users.getChildCount() > 0);
		String first = texts(users.getChildAt(0)).replace("|", "");
		assertFalse(first.isEmpty());
		users.getChildAt(0).performClick();
		DiscoveryPersonalActivity usersPage = opened(main, DiscoveryPersonalActivity.class);
		await("the user's page", () -> text(usersPage, R.id.nickname).equals(first));

		// the next page: scrolled to the end, a pull up loads the two oldest posts below
		ListView list = hot.getListview();
		assertEquals(1 + 4, list.getAdapter().getCount());
		list.setSelection(4);
		Host.run(100);
		View feed = page.findViewById(R.id.swipeRefreshLayout);
		pullUp(feed);
		await("the next page", () -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() > 5);
		View row = list.getAdapter().getView(5, null, list);
		assertEquals("bella post 2", text(row, R.id.content_left));
		assertEquals("bella post 1", text(row, R.id.content_right));

		// like the newest post from the feed: the count goes up, and the post's page shows the like
		page.findViewById(R.id.like_icon_left_click_view).performClick();
		assertEquals("1", text(page, R.id.likes_num_left));
		page.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity post = openPost(main);
		await("the like on the post", () -> text(post, R.id.likes).endsWith(" 1"));

		// to the feed's end: all the posts but the two on top, the odd last one alone in its row
		for (int rows = 0; rows < list.getAdapter().getCount(); ) {
			rows = list.getAdapter().getCount();
			list.setSelection(rows - 1);
			Host.run(100);
			pullUp(feed);
			await("a page", () -> list.getFooterViewsCount() == 0);
		}
		assertEquals(1 + (others + 12 - others % 2) / 2, list.getAdapter().getCount());
		row = list.getAdapter().getView(list.getAdapter().getCount() - 1, row, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.item_right).getVisibility());
	}

	/** The following feed shows the posts of the people followed, the collected feed the posts collected. */
	@Test
	public void followingAndCollectedFeeds() throws Exception {
		Users.Other carla = new Users.Other("Carla");
		carla.post("carla's walk", true);
		Users.Other dora = new Users.Other("Dora");
		String salad = dora.post("dora's salad", false);
		MainActivity main = newUser();
		Users.api("method", "addAttentionUser", "msgToken", Users.token(), "id", carla.id);
		Users.api("method", "addDiscoverCollection", "msgToken", Users.token(), "id", salad);
		discovery(main);

		main.findViewById(R.id.discovery_concern_btn).performClick();
		View following = fragment(main, DiscoveryConcernFragment.class).getView();
		await("the following feed", () -> texts(following).contains("carla's walk"));
		assertFalse(texts(following).contains("dora's salad"));
		assertTrue(texts(following).contains("Carla"));

		main.findViewById(R.id.discovery_collection_btn).performClick();
		View collected = fragment(main, DiscoveryCollectionFragment.class).getView();
		await("the collected feed", () -> texts(collected).contains("dora's salad"));
		assertFalse(texts(collected).contains("carla's walk"));
	}

	/**
	 * A post, opened from the feed: like it, see who liked it, comment and delete the comment,
	 * collect it, follow its author, view its picture full screen and save it; delete an own post.
	 */
	@Test
	public void aPost() throws Exception {
		Users.Other eva = new Users.Other("Eva");
		String smoothie = eva.post("eva's smoothie", true);
		for (int i = 0; i < 6; i++) {
			new Users.Other("fan " + i).call("praiseDiscover", "id", smoothie);
		}
		MainActivity main = newUser();
		Users.publish(Users.token(), "my own note", false);
		discovery(main);
		View hot = fragment(main, DiscoveryRecommendationFragment.class).getView();
		await("the feed", () -> text(hot, R.id.content_right).equals("eva's smoothie"));
		hot.findViewById(R.id.item_right).performClick();
		DiscoveryDynamicInfoActivity post = openPost(main);
		await("the post", () -> text(post, R.id.nickname).equals("Eva") && text(post, R.id.likes).endsWith(" 6"));
		assertEquals("eva's smoothie", text(post, R.id.content));

		// like: the seventh like brings the button to the list of all who liked it, newest first; the
		// earliest opens his page
		post.findViewById(R.id.likes_click_btn).performClick();
		await("the like", () -> text(post, R.id.likes).endsWith(" 7"));
		await("the likers", () -> post.findViewById(R.id.more_likes_btn).getVisibility() == View.VISIBLE);
		post.findViewById(R.id.more_likes_btn).performClick();
		DiscoveryLikesListActivity likers = opened(post, DiscoveryLikesListActivity.class);
		ListView likersList = (ListView) likers.findViewById(R.id.listview);
		await("the likers list", () -> likersList.getAdapter().getCount() == 7);
		shadowOf(likersList).performItemClick(6);
		DiscoveryPersonalActivity firstFan = opened(likers, DiscoveryPersonalActivity.class);
		await("the first fan's page", () -> text(firstFan, R.id.nickname).equals("fan 0"));

		// comment, then delete the own comment from its menu
		((EditText) post.findViewById(R.id.edit_comment)).setText("looks great");
		post.findViewById(R.id.send_btn).performClick();
		ListView comments = (ListView) post.findViewById(R.id.listview);
		await("the comment", () -> comments.getAdapter().getCount() == 1 && texts(comments).contains("looks great"));
		shadowOf(comments).performItemClick(0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		shadowOf(menu).performItemClick(1);
		await("the comment gone", () -> comments.getAdapter().getCount() == 0);

		// follow the author and collect the post: both show, and the feeds follow
		post.findViewById(R.id.concern_btn).performClick();
		await("following Eva", () -> text(post, R.id.concern_text).equals(post.getString(R.string.concerned)));
		post.findViewById(R.id.collect_layout).performClick();
		View following = fragment(main, DiscoveryConcernFragment.class).getView();
		View collected = fragment(main, DiscoveryCollectionFragment.class).getView();
		await("the post in the following and collected feeds",
				() -> texts(following).contains("eva's smoothie") && texts(collected).contains("eva's smoothie"));

		// the picture full screen, saved to the phone
		post.findViewById(R.id.content_image).performClick();
		ShowImageActivity picture = opened(post, ShowImageActivity.class);
		await("the picture", () -> picture.findViewById(R.id.show_layout).getVisibility() == View.GONE);
		picture.findViewById(R.id.save_btn).performClick();
		await("the saved picture", () -> picture.getString(R.string.saved_image_can_be_see_in_sys_brower)
				.equals(ShadowToast.getTextOfLatestToast()));

		// the own post: delete instead of follow; deleted, it leaves the feed
		await("the own post on top", () -> text(hot, R.id.content_left).equals("my own note"));
		hot.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity own = openPost(main);
		await("the delete button", () -> own.findViewById(R.id.delete_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, own.findViewById(R.id.concern_btn).getVisibility());
		own.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await("the post deleted", () -> own.isFinishing() && text(hot, R.id.content_left).equals("eva's smoothie"));
	}

	/** A user's page, opened from a post: profile, follow and unfollow, the user's posts, follows and fans. */
	@Test
	public void aUsersPage() throws Exception {
		Users.Other flora = new Users.Other("Flora");
		Users.Other gina = new Users.Other("Gina");
		Users.Other hana = new Users.Other("Hana");
		flora.call("addAttentionUser", "id", gina.id);
		hana.call("addAttentionUser", "id", flora.id);
		flora.post("flora's walk", true);
		flora.post("flora's first run", false);
		flora.post("flora's second run", true);
		MainActivity main = discovery(newUser());
		View hot = fragment(main, DiscoveryRecommendationFragment.class).getView();
		await("the feed", () -> text(hot, R.id.content_left).equals("flora's second run"));
		hot.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity post = openPost(main);
		await("the post", () -> text(post, R.id.nickname).equals("Flora") && text(post, R.id.likes).endsWith(" 0"));
		post.findViewById(R.id.head_icon).performClick();
		DiscoveryPersonalActivity page = opened(post, DiscoveryPersonalActivity.class);

		// the profile
		await("the profile", () -> text(page, R.id.height_lab).equals("175cm"));
		assertEquals("Flora", text(page, R.id.nickname));
		assertEquals("30" + page.getString(R.string.age_year), text(page, R.id.age_lab));
		assertTrue(text(page, R.id.weight_lab).contains("70"));
		assertEquals(page.getString(R.string.hisdynamic), text(page, R.id.his_dynamic_lab));
		assertEquals(page.getString(R.string.concern), text(page, R.id.concern_text));

		// the photo strip, a text-only post between her two picture posts: the second photo opens the walk
		assertNotNull(((ImageView) page.findViewById(R.id.imageview2)).getDrawable());
		assertNull(((ImageView) page.findViewById(R.id.imageview3)).getDrawable());
		page.findViewById(R.id.imageview2).performClick();
		DiscoveryDynamicInfoActivity walk = openPost(page);
		await("the walk", () -> text(walk, R.id.content).equals("flora's walk"));

		// a pull-down shows each photo once, in the same slots
		RefreshLayout pull = (RefreshLayout) page.findViewById(R.id.swipeRefreshLayout);
		page.onRefresh();
		await("the pull-down", () -> !pull.isRefreshing());
		assertNotNull(((ImageView) page.findViewById(R.id.imageview1)).getDrawable());
		assertNotNull(((ImageView) page.findViewById(R.id.imageview2)).getDrawable());
		assertNull(((ImageView) page.findViewById(R.id.imageview3)).getDrawable());

		// follow, and the fans list holds the viewer too; unfollow
		page.findViewById(R.id.concern_btn).performClick();
		await("following Flora", () -> text(page, R.id.concern_text).equals(page.getString(R.string.concerned)));
		page.findViewById(R.id.his_fans_layout).performClick();
		DiscoveryFansListActivity fans = opened(page, DiscoveryFansListActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.listview);
		await("her fans", () -> fansList.getAdapter().getCount() == 2 && texts(fansList).contains("Hana"));
		page.findViewById(R.id.concern_btn).performClick();
		await("not following Flora", () -> text(page, R.id.concern_text).equals(page.getString(R.string.concern)));

		// her posts, the one picture among her photos
		page.findViewById(R.id.his_dynamic_layout).performClick();
		MyDiscoveryActivity posts = opened(page, MyDiscoveryActivity.class);
		ListView postList = (ListView) posts.findViewById(R.id.listview);
		GridView photos = (GridView) posts.findViewById(R.id.photo_gridview);
		await("her posts", () -> postList.getAdapter().getCount() == 3 && photos.getAdapter().getCount() == 2);
		assertTrue(texts(postList).contains("flora's second run"));

		// whom she follows
		page.findViewById(R.id.his_concern_layout).performClick();
		DiscoveryConcernActivity follows = opened(page, DiscoveryConcernActivity.class);
		ListView followsList = (ListView) follows.findViewById(R.id.listview);
		await("her follows", () -> followsList.getAdapter().getCount() == 1 && texts(followsList).contains("Gina"));
	}

	/** My posts and my photos, opened from the mine tab; the photo pager; a deleted post leaves both. */
	@Test
	public void myPostsAndPhotos() throws Exception {
		MainActivity main = newUser();
		for (int i = 0; i < 8; i++) {
			Users.publish(Users.token(), "photo " + i, true); // with the three below, more than a page
		}
		Users.publish(Users.token(), "sunrise", true);
		Users.publish(Users.token(), "just words", false);
		String sunset = Users.publish(Users.token(), "sunset", true).getJSONArray("contentPictures").getJSONObject(0).getString("highImgPath");
		main.findViewById(R.id.mine_menu_btn).performClick();
		Host.run(100);
		main.findViewById(R.id.dynamic_layout).performClick();
		MyDiscoveryActivity mine = opened(main, MyDiscoveryActivity.class);
		ListView posts = (ListView) mine.findViewById(R.id.listview);
		GridView photos = (GridView) mine.findViewById(R.id.photo_gridview);
		await("my posts and photos", () -> posts.getAdapter().getCount() == 10 && photos.getAdapter().getCount() == 9);
		assertEquals(mine.getString(R.string.discovery_my_posts), text(mine, R.id.title));
		assertTrue(texts(posts.getAdapter().getView(1, null, posts)).contains("just words"));
		shadowOf(posts).performItemClick(1);
		DiscoveryDynamicInfoActivity words = openPost(mine);
		await("the post's text", () -> text(words, R.id.content).equals("just words"));
		// a post without a picture is shared with its text alone
		posts.getAdapter().getView(1, null, posts).findViewById(R.id.share_click).performClick();
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

		// the photos page: at the grid's end, a pull up loads the next page; the pager from the second photo
		mine.findViewById(R.id.mydiscovery_photo_btn).performClick();
		photos.setSelection(8);
		Host.run(100);
		pullUp((View) photos.getParent());
		await("the next page of photos", () -> photos.getAdapter().getCount() == 10);
		shadowOf(photos).performItemClick(1);
		ImagePagerActivity pager = opened(mine, ImagePagerActivity.class);
		assertEquals("2/10", text(pager, R.id.indicator));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals("1/10", text(pager, R.id.indicator));
		await("the first photo shown", () -> {
			for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
				if (f != null && f.getView() != null && f.getView().findViewById(R.id.show_progess).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		});

		// deleted, a post leaves my posts, and its picture, if any, my photos
		posts.getAdapter().getView(1, null, posts).findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await("the post without a picture deleted", () -> posts.getAdapter().getCount() == 9);
		assertFalse(texts(posts.getAdapter().getView(1, null, posts)).contains("just words"));
		assertEquals(10, photos.getAdapter().getCount());
		posts.getAdapter().getView(1, null, posts).findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await("the sunrise deleted", () -> posts.getAdapter().getCount() == 8);
		assertEquals(9, photos.getAdapter().getCount());
		assertEquals(sunset, photos.getAdapter().getItem(0));
	}

	/** Notifications of new likes, new comments (one deleted) and new fans, from the discovery tab. */
	@Test
	public void notifications() throws Exception {
		MainActivity main = newUser();
		String mine = Users.publish(Users.token(), "my breakfast", false).getString("id");
		Users.Other ivy = new Users.Other("Ivy");
		ivy.call("praiseDiscover", "id", mine);
		ivy.call("comment", "id", mine, "txt", "yummy");
		ivy.call("comment", "id", mine, "txt", "recipe please");
		await("my id", () -> PreferenceUtil.getString(main, "user_id", null) != null); // from the main screen's reply
		ivy.call("addAttentionUser", "id", PreferenceUtil.getString(main, "user_id", null));
		discovery(main);
		View tab = fragment(main, MenuDiscoveryFragment.class).getView();
		await("the badge", () -> text(tab, R.id.msg_num).equals("4") && tab.findViewById(R.id.msg_num).isShown());
		tab.findViewById(R.id.left_btn).performClick();
		DiscoveryNotificationActivity news = opened(main, DiscoveryNotificationActivity.class);
		await("the counts", () -> text(news, R.id.likes_num_lab).equals("1") && text(news, R.id.comments_num_lab).equals("2")
				&& text(news, R.id.fans_num_lab).equals("1"));

		news.findViewById(R.id.likes_left_arrow_layout).performClick();
		DiscoveryNotiLikesListActivity likes = opened(news, DiscoveryNotiLikesListActivity.class);
		ListView likesList = (ListView) likes.findViewById(R.id.listview);
		await("the new like", () -> likesList.getAdapter().getCount() == 1 && texts(likesList).contains("Ivy"));

		news.findViewById(R.id.comments_left_arrow_layout).performClick();
		DiscoveryNotiCommentListActivity comments = opened(news, DiscoveryNotiCommentListActivity.class);
		ListView commentList = (ListView) comments.findViewById(R.id.listview);
		await("the new comments", () -> commentList.getAdapter().getCount() == 2 && texts(commentList).contains("yummy"));
		commentList.getOnItemLongClickListener().onItemLongClick(commentList, commentList.getChildAt(0), 0, 0);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(0);
		await("a comment deleted", () -> commentList.getAdapter().getCount() == 1);
		assertTrue(texts(commentList).contains("yummy"));
		assertFalse(texts(commentList).contains("recipe please"));
		shadowOf(commentList).performItemClick(0);
		DiscoveryDynamicInfoActivity commented = openPost(comments);
		await("the commented post's text", () -> text(commented, R.id.content).equals("my breakfast"));

		news.findViewById(R.id.fans_left_arrow_layout).performClick();
		DiscoveryFansListActivity fans = opened(news, DiscoveryFansListActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.listview);
		await("the new fan", () -> fansList.getAdapter().getCount() == 1 && texts(fansList).contains("Ivy"));
	}

	/** More recommended users, from the hot feed; follow one. */
	@Test
	public void moreRecommendedUsers() throws Exception {
		Users.Other jade = new Users.Other("Jade 1");
		jade.post("jade's tip 1", true);
		jade.call("editUserInfo", "userSignature", "a tip a day");
		for (int i = 2; i <= 5; i++) {
			Users.Other fan = new Users.Other("Jade " + i);
			fan.post("jade's tip " + i, false);
			fan.call("addAttentionUser", "id", jade.id); // the most fans: first
		}
		MainActivity main = discovery(newUser());
		View hot = fragment(main, DiscoveryRecommendationFragment.class).getView();
		ViewGroup users = (ViewGroup) hot.findViewById(R.id.recommendation_user_layout);
		await("five users and more", () -> users.getChildCount() == 6);
		String first = texts(users.getChildAt(0)).replace("|", "");
		users.getChildAt(5).performClick();
		DiscoveryRecommendationUsersActivity more = opened(main, DiscoveryRecommendationUsersActivity.class);
		ListView list = (ListView) more.findViewById(R.id.listview);
		assertTrue(list.getAdapter().getCount() >= 5);
		View row = list.getChildAt(0);
		assertEquals(first, text(row, R.id.nickname));
		assertEquals("a tip a day", text(row, R.id.personalized_signature));

		assertEquals(more.getString(R.string.concern), text(row, R.id.concern_text));
		row.findViewById(R.id.concern_btn).performClick();
		assertEquals(more.getString(R.string.concerned), text(row, R.id.concern_text));
		await("the follow sent", () -> Users.api("method", "listAttentionUser", "msgToken", Users.token())
				.getJSONArray("appUserInfoResults").length() == 1);
		shadowOf(list).performItemClick(0);
		DiscoveryPersonalActivity page = opened(more, DiscoveryPersonalActivity.class);
		await("following the user", () -> text(page, R.id.concern_text).equals(page.getString(R.string.concerned)));
		assertEquals(first, text(page, R.id.nickname));
	}

	/** Publish a post from the discovery tab, and one with a picture from sharing a post; both show in the feed. */
	@Test
	public void publish() throws Exception {
		new Users.Other("Kim").post("kim's garden", true);
		MainActivity main = discovery(newUser());
		View hot = fragment(main, DiscoveryRecommendationFragment.class).getView();
		fragment(main, MenuDiscoveryFragment.class).getView().findViewById(R.id.share_btn).performClick();
		DiscoveryPublishActivity words = opened(main, DiscoveryPublishActivity.class);
		((EditText) words.findViewById(R.id.content_edit)).setText("first words");
		words.findViewById(R.id.send_btn).performClick();
		await("published", () -> words.isFinishing());
		assertEquals(words.getString(R.string.discovery_publish_success), ShadowToast.getTextOfLatestToast());
		await("the post in the feed", () -> text(hot, R.id.content_left).equals("first words"));

		// share the post to discovery: the screen goes with it as the picture
		hot.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity post = openPost(main);
		await("the post", () -> text(post, R.id.content).equals("first words") && text(post, R.id.likes).endsWith(" 0"));
		post.findViewById(R.id.share_click_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		DiscoveryPublishActivity shared = opened(post, DiscoveryPublishActivity.class);
		assertEquals(1, ((ViewGroup) shared.findViewById(R.id.picture_layout)).getChildCount());
		((EditText) shared.findViewById(R.id.content_edit)).setText("my screen");
		shared.findViewById(R.id.send_btn).performClick();
		await("published with the picture", () -> shared.isFinishing());
		await("the post in the feed", () -> text(hot, R.id.content_left).equals("my screen")
				&& text(hot, R.id.content_right).equals("first words"));
		hot.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity withPicture = openPost(main);
		await("its picture", () -> withPicture.findViewById(R.id.content_image).hasOnClickListeners());
		withPicture.findViewById(R.id.content_image).performClick();
		opened(withPicture, ShowImageActivity.class);
	}

	// ---- the rules the jobs rest on ----

	/** A visitor reads the feeds, but is refused where the app refuses one: like, publish, notifications, comment, follow. */
	@Test
	public void aVisitorIsRefused() throws Exception {
		Users.Other lena = new Users.Other("Lena");
		String cake = lena.post("lena's cake", true);
		Activity login = Host.reach(Host.launch(), LoginActivity.class, 10000);
		login.findViewById(R.id.visitor_login).performClick();
		MainActivity main = discovery(Host.reach(login, MainActivity.class, 10000));
		View tab = fragment(main, MenuDiscoveryFragment.class).getView();
		View hot = fragment(main, DiscoveryRecommendationFragment.class).getView();
		await("the feed", () -> text(hot, R.id.content_left).equals("lena's cake"));
		String refused = main.getString(R.string.you_can_not_user_before_login);

		hot.findViewById(R.id.like_icon_left_click_view).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(hot, R.id.likes_num_left));
		ShadowToast.reset();
		tab.findViewById(R.id.share_btn).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tab.findViewById(R.id.left_btn).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		hot.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity post = openPost(main);
		await("the post", () -> text(post, R.id.nickname).equals("Lena") && text(post, R.id.likes).endsWith(" 0"));
		assertEquals(View.GONE, post.findViewById(R.id.write_comment_layout).getVisibility());
		ShadowToast.reset();
		post.findViewById(R.id.likes_click_btn).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		post.findViewById(R.id.concern_btn).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.head_icon).performClick();
		DiscoveryPersonalActivity page = opened(post, DiscoveryPersonalActivity.class);
		ShadowToast.reset();
		page.findViewById(R.id.concern_btn).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());

		Host.run(300);
		assertEquals(0, lena.call("detailDiscover", "id", cake).getJSONObject("article").getInt("ups"));
		assertEquals(0, lena.call("listFollower").getJSONArray("appUserInfoResults").length());
	}

	/** A second tap takes back a like (from the feed), a collect and a follow (on the post). */
	@Test
	public void secondTapsTakeBack() throws Exception {
		Users.Other mia = new Users.Other("Mia");
		String bread = mia.post("mia's bread", true);
		MainActivity main = discovery(newUser());
		View hot = fragment(main, DiscoveryRecommendationFragment.class).getView();
		View collected = fragment(main, DiscoveryCollectionFragment.class).getView();
		await("the feed", () -> text(hot, R.id.content_left).equals("mia's bread"));

		hot.findViewById(R.id.like_icon_left_click_view).performClick();
		assertEquals("1", text(hot, R.id.likes_num_left));
		await("liked", () -> mia.call("detailDiscover", "id", bread).getJSONObject("article").getInt("ups") == 1);
		hot.findViewById(R.id.like_icon_left_click_view).performClick();
		assertEquals("0", text(hot, R.id.likes_num_left));
		await("the like taken back", () -> mia.call("detailDiscover", "id", bread).getJSONObject("article").getInt("ups") == 0);

		hot.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity post = openPost(main);
		await("the post", () -> text(post, R.id.nickname).equals("Mia") && text(post, R.id.likes).endsWith(" 0"));
		post.findViewById(R.id.collect_layout).performClick();
		await("collected", () -> texts(collected).contains("mia's bread"));
		post.findViewById(R.id.collect_layout).performClick();
		await("no longer collected", () -> !texts(collected).contains("mia's bread"));
		post.findViewById(R.id.concern_btn).performClick();
		await("following", () -> text(post, R.id.concern_text).equals(post.getString(R.string.concerned)));
		assertEquals(1, mia.call("listFollower").getJSONArray("appUserInfoResults").length());
		post.findViewById(R.id.concern_btn).performClick();
		await("no longer following", () -> text(post, R.id.concern_text).equals(post.getString(R.string.add_concern)));
		assertEquals(0, mia.call("listFollower").getJSONArray("appUserInfoResults").length());
	}

	/** Refused before anything is sent: an empty comment, a comment within five seconds of the last, the same comment again, an empty post. */
	@Test
	public void refusedBeforeSending() throws Exception {
		new Users.Other("Nora").post("nora's soup", true);
		MainActivity main = discovery(newUser());
		View hot = fragment(main, DiscoveryRecommendationFragment.class).getView();
		await("the feed", () -> text(hot, R.id.content_left).equals("nora's soup"));
		hot.findViewById(R.id.item_left).performClick();
		DiscoveryDynamicInfoActivity post = openPost(main);
		await("the post", () -> text(post, R.id.nickname).equals("Nora") && text(post, R.id.likes).endsWith(" 0"));
		EditText box = (EditText) post.findViewById(R.id.edit_comment);
		View send = post.findViewById(R.id.send_btn);
		ListView comments = (ListView) post.findViewById(R.id.listview);

		send.performClick();
		assertEquals(post.getString(R.string.comment_not_null), ShadowToast.getTextOfLatestToast());
		box.setText("hot!");
		send.performClick();
		await("the comment", () -> comments.getAdapter().getCount() == 1);
		box.setText("very hot!");
		send.performClick();
		assertEquals(post.getString(R.string.you_can_comment_after_5_seconds), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		box.setText("hot!");
		send.performClick();
		assertEquals(post.getString(R.string.you_can_not_send_the_same_comment), ShadowToast.getTextOfLatestToast());
		box.setText("very hot!");
		send.performClick();
		await("the second comment", () -> comments.getAdapter().getCount() == 2);

		fragment(main, MenuDiscoveryFragment.class).getView().findViewById(R.id.share_btn).performClick();
		DiscoveryPublishActivity empty = opened(main, DiscoveryPublishActivity.class);
		((EditText) empty.findViewById(R.id.content_edit)).setText("   ");
		empty.findViewById(R.id.send_btn).performClick();
		assertEquals(post.getString(R.string.discovery_content_not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
	}
}
