/*
 * Drives the other-user home page, the follow lists, the user detail card with its full-size
 * picture, and the map reached from a post's place, all against the test server that Harness sets
 * up, then checks both what the views show and the rows the server stored. Each test logs in
 * through Harness, builds an activity from an Intent or takes the one a click started, and polls
 * with Harness.waitFor until asynchronous loads have filled the views. Helpers read a drawable's
 * resource id, count post rows between a list's headers and footers, query the follows table for
 * user 910, and send posts the way the compose screen does. Tests that need posts first log in as
 * the poster and then log in again as the viewer.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.text;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.Search_nearby_Map;

/**
 * Another user's home page with its counts, posts, following and lists; my own follow lists; a
 * user's detail card and head picture; the place of a post on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

	/**
	 * Harness.start is called before each test; the tests then log in, load screens and read
	 * server tables through Harness.
	 */
	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** The resource id an ImageView shows. */
	private static int icon(View v) {
		// Reads the resource id Robolectric recorded when the drawable was created from a
		// resource, so comparing it with R.drawable ids tells which icon is showing; the cast
		// fails if the view is not an ImageView.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Whether user 910 follows this user, as the server has it. */
	private static boolean follows(String fid) {
		// Checked exceptions are rethrown as AssertionError, so the helper declares none and a
		// failed query fails the test.
		try {
			// Any row in the follows table with uid 910 and this fid means the follow is stored.
			return !Harness.rows("follows", "uid", "910", "fid", fid).isEmpty();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A post sent as the compose screen sends one, by the logged-in user, with the extra parameters. */
	private static void say(String content, String extra) {
		// The URL comes from GetRealURL for index 10 and mid is the logged-in uid from
		// AppData.glob; content and extra are joined in without encoding, so extra must begin with
		// '&', as the map test's latitude, longitude and place show.
		PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 10), "&mid=" + AppData.glob.getUid() + "&from=2&content=" + content
				+ "&app_name=public&app_id=0&type=post" + extra);
	}

	/** A user's home page as a tap on an avatar opens it, with the profile loaded. */
	private static Homepage_activity home(String uid, String uname) throws Exception {
		// The Intent carries only a uid extra, the same key the tests later read from intents that
		// open a home page.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Homepage_activity.class).putExtra("uid", uid);
		// setup() takes the activity through create, start and resume before it is returned.
		Homepage_activity home = Robolectric.buildActivity(Homepage_activity.class, i).setup().get();
		// The profile arrives later, so the helper waits until the name view shows the expected
		// name; callers then assert counts and buttons without waiting again.
		Harness.waitFor("the profile of " + uname, () -> uname.equals(text(home, R.id.guanliyuan_name)));
		return home;
	}

	/** The post rows a list shows, after laying them out. */
	private static int rows(ListView list) {
		// populateItems makes Robolectric lay the list out, so getChildAt has row views to return.
		shadowOf(list).populateItems();
		// getCount includes header and footer views, so both are subtracted: with one header, one
		// footer and 20 posts, getCount is 22 and the result is 20.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int row) {
		// Row numbers start at the first post, so the header count is added before getChildAt; the
		// list must already be laid out, as rows(list) does.
		return ((TextView) list.getChildAt(list.getHeaderViewsCount() + row).findViewById(R.id.text_count)).getText().toString();
	}

	/** Whether a table holds a row with all these key/value pairs. */
	/** The list's user rows, by name. */
	private static View userRow(ListView list, String uname) {
		// Looks up the row whose uname view holds this name through Harness.row; the tests compare
		// the result with null while waiting for a name to appear.
		return row(list, R.id.sousou_item_text_uname, uname);
	}

	@Test
	public void homePageShowsTheProfileAndCountsAndPagesThroughThePosts() throws Exception {
		// User 903 writes 21 posts so the home page needs a second page; the last one written is
		// expected first.
		Harness.login("13800000903", "ming2024z");
		for (int i = 1; i <= 21; i++) {
			say("周记" + i, "&location=0");
		}
		// Logging in as 901 makes the viewer 901, so the visit checked below runs from 901 to 903.
		Harness.login("13800000901", "chen2024");
		Homepage_activity home = home("903", "赵一鸣");
		ListView list = (ListView) home.findViewById(R.id.listView1ss_home);
		// The first load shows 20 rows, with the newest post, number 21, at row 0.
		Harness.waitFor("the first page", () -> rows(list) == 20);
		assertEquals("周记21", rowText(list, 0));
		assertEquals("0", text(home, R.id.textView_fensi));
		assertEquals("1", text(home, R.id.textView_guanzhu));
		assertEquals("21", text(home, R.id.textView_weibo));
		assertEquals("他还没写青春宣言", text(home, R.id.my_friends_location));
		// Opening another user's home page stores a visits row keyed by the page owner (uid) and
		// the visitor (vuid).
		assertFalse(Harness.rows("visits", "uid", "903", "vuid", "901").isEmpty());

		// scrolled to the end, the list asks for the next page
		list.setSelection(list.getCount() - 1);
		// The list is laid out again after setSelection, then its scroll listener is told
		// scrolling went idle, which is what makes the screen ask for the next page.
		shadowOf(list).populateItems();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 21 rows mean the second page added the one remaining post, the oldest, at index 20.
		Harness.waitFor("the second page", () -> rows(list) == 21);
		assertEquals("周记1", rowText(list, 20));

		// the post count reloads the posts from the first page
		home.findViewById(R.id.layout_weibo).performClick();
		// Tapping the post count resets paging, so the list falls back to 20 rows with the newest
		// first instead of keeping 21.
		Harness.waitFor("the first page again", () -> rows(list) == 20 && "周记21".equals(rowText(list, 0)));
	}

	@Test
	public void followAndUnfollowFromTheHomePageChangeTheIconAndTheCounts() throws Exception {
		Harness.login("13800000901", "chen2024");
		Homepage_activity home = home("902", "王璐");
		// Before the follow, uid 902 has one fan and the follow button shows the home_select
		// drawable.
		assertEquals("1", text(home, R.id.textView_fensi));
		assertEquals("青春正好", text(home, R.id.my_friends_location));
		assertEquals(R.drawable.home_select, icon(home.findViewById(R.id.button_guanzhu)));
		home.findViewById(R.id.button_guanzhu).performClick();
		// The icon switches to home_select_on after the click, and the follows row for 901 and 902
		// is then checked on the server.
		Harness.waitFor("the followed icon", () -> icon(home.findViewById(R.id.button_guanzhu)) == R.drawable.home_select_on);
		assertFalse(Harness.rows("follows", "uid", "901", "fid", "902").isEmpty());

		// A freshly built home page shows the server's count raised from 1 to 2 and loads the
		// followed icon itself, not from the first activity.
		Homepage_activity again = home("902", "王璐");
		assertEquals("2", text(again, R.id.textView_fensi));
		assertEquals(R.drawable.home_select_on, icon(again.findViewById(R.id.button_guanzhu)));
		again.findViewById(R.id.button_guanzhu).performClick();
		// Unfollowing switches the icon back, removes the stored row, and a third fresh page shows
		// the count at 1 again.
		Harness.waitFor("the unfollowed icon", () -> icon(again.findViewById(R.id.button_guanzhu)) == R.drawable.home_select);
		assertTrue(Harness.rows("follows", "uid", "901", "fid", "902").isEmpty());
		assertEquals("1", text(home("902", "王璐"), R.id.textView_fensi));
	}

	@Test
	public void homePageOpensTheChatAndTheUsersFollowLists() throws Exception {
		Harness.login("13800000901", "chen2024");
		Homepage_activity home = home("902", "王璐");
		home.findViewById(R.id.button_sent_msg).performClick();
		// The message button starts ChatActivity with user_id and mem_name taken from the loaded
		// profile.
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("902", chat.getStringExtra("user_id"));
		assertEquals("王璐", chat.getStringExtra("mem_name"));

		home.findViewById(R.id.layout_guanzhu).performClick();
		MyFends_Activity focus = Harness.next(home, MyFends_Activity.class);
		// The list screen's title joins the user's name with the kind of list.
		assertEquals("王璐的关注", text(focus, R.id.myfends_text));
		ListView focused = (ListView) focus.findViewById(R.id.myfend_listview);
		Harness.waitFor("陈晨 listed", () -> userRow(focused, "陈晨") != null);
		// Only one user is listed in uid 902's following.
		assertEquals(1, focused.getCount());

		home.findViewById(R.id.layout_fensi).performClick();
		MyFends_Activity fans = Harness.next(home, MyFends_Activity.class);
		assertEquals("王璐的粉丝", text(fans, R.id.myfends_text));
		ListView following = (ListView) fans.findViewById(R.id.myfend_listview);
		Harness.waitFor("赵一鸣 listed", () -> userRow(following, "赵一鸣") != null);
		// The fan row shows that user's own fan count, here 0.
		assertEquals("粉丝：0", ((TextView) userRow(following, "赵一鸣").findViewById(R.id.sousou_item_text_fensi)).getText().toString());
		// Tapping the avatar in a user row opens that user's home page, here for uid 903.
		userRow(following, "赵一鸣").findViewById(R.id.sousou_item_image_iacon).performClick();
		assertEquals("903", Harness.started(fans, Homepage_activity.class).getStringExtra("uid"));
	}

	@Test
	public void myFollowListsUnfollowAndFollowBack() throws Exception {
		Harness.login("13800000910", "feng2024");
		// The from extra picks the list: myfocus shows the logged-in user's following and myfans
		// their fans, each with its own title.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyFends_Activity.class).putExtra("from", "myfocus");
		MyFends_Activity focus = Robolectric.buildActivity(MyFends_Activity.class, i).setup().get();
		assertEquals("我的关注", text(focus, R.id.myfends_text));
		ListView focused = (ListView) focus.findViewById(R.id.myfend_listview);
		Harness.waitFor("钱程 and 郭佳", () -> userRow(focused, "钱程") != null && userRow(focused, "郭佳") != null);
		ImageView unfollow = (ImageView) userRow(focused, "钱程").findViewById(R.id.sousou_item_iamge_guanzhu);
		// ico_47 marks a user who is followed and ico_46 one who is not; a tap switches between
		// them.
		assertEquals(R.drawable.ico_47, icon(unfollow));
		unfollow.performClick();
		Harness.waitFor("the unfollowed icon", () -> icon(unfollow) == R.drawable.ico_46);
		// a row bound again shows the new icon before the server has answered
		Harness.waitFor("the unfollow stored", () -> !follows("911"));

		i = new Intent(RuntimeEnvironment.getApplication(), MyFends_Activity.class).putExtra("from", "myfans");
		MyFends_Activity fans = Robolectric.buildActivity(MyFends_Activity.class, i).setup().get();
		assertEquals("我的粉丝", text(fans, R.id.myfends_text));
		ListView list = (ListView) fans.findViewById(R.id.myfend_listview);
		Harness.waitFor("马瑞 and 郭佳", () -> userRow(list, "马瑞") != null && userRow(list, "郭佳") != null);
		// Among the fans, one already followed back shows ico_47 and one not followed back shows
		// ico_46.
		assertEquals(R.drawable.ico_47, icon(userRow(list, "郭佳").findViewById(R.id.sousou_item_iamge_guanzhu)));
		ImageView followBack = (ImageView) userRow(list, "马瑞").findViewById(R.id.sousou_item_iamge_guanzhu);
		assertEquals(R.drawable.ico_46, icon(followBack));
		followBack.performClick();
		Harness.waitFor("the followed icon", () -> icon(followBack) == R.drawable.ico_47);
		// The stored follow is for fid 913, the fan just followed back.
		Harness.waitFor("the follow stored", () -> follows("913"));
	}

	@Test
	public void detailCardShowsTheProfileAndItsHeadOpensFullSize() throws Exception {
		Harness.login("13800000901", "chen2024");
		Homepage_activity home = home("902", "王璐");
		// Tapping the avatar opens the detail card, which fills in asynchronously, so its name is
		// waited for before the other fields are read.
		home.findViewById(R.id.imageView_icon).performClick();
		UserInfoActivity card = Harness.next(home, UserInfoActivity.class);
		Harness.waitFor("the card", () -> "王璐".equals(text(card, R.id.user_info_name)));
		assertEquals("女", text(card, R.id.user_info_sex));
		assertEquals("青春正好", text(card, R.id.user_info_xuanyan));
		assertEquals("浙江省 杭州市 下城区", text(card, R.id.user_info_location));
		assertEquals("19", text(card, R.id.user_info_age));
		assertEquals("2005-06-01", text(card, R.id.user_info_birthday));
		assertEquals("温州", text(card, R.id.user_info_home));
		assertEquals("O", text(card, R.id.user_info_xuexing));
		assertEquals("双子座", text(card, R.id.user_info_xingzuo));
		assertEquals("喜欢摄影和跑步", text(card, R.id.user_info_intro));

		card.findViewById(R.id.user_head_icon).performClick();
		UserHeadIconActivity head = Harness.next(card, UserHeadIconActivity.class);
		// The card passes the full-size picture address to the picture screen in the user_icon
		// extra.
		assertEquals("http://www.campusnet.example/data/files/avatar_902_big.png", head.getIntent().getStringExtra("user_icon"));
		ImageView big = (ImageView) head.findViewById(R.id.user_head_icon);
		// Waits until the view holds a BitmapDrawable, the sign that the picture has been set.
		Harness.waitFor("the big picture", () -> big.getDrawable() instanceof BitmapDrawable);
		big.performClick();
		// A tap on the full-size picture finishes its screen.
		assertTrue(head.isFinishing());

		card.findViewById(R.id.user_info_back).performClick();
		// The card's back button starts a home page for the same uid.
		assertEquals("902", Harness.started(card, Homepage_activity.class).getStringExtra("uid"));
	}

	/**
	 * Sends a down event and, 50 ms later, an up event at one point, which views handle as a tap;
	 * both events share one downTime, as MotionEvent expects of one gesture.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void placeOfAPostShowsOnTheMapAndItsPopupOpensThePostersHomePage() throws Exception {
		Harness.login("13800000914", "xin2024");
		// The extra parameters give the post coordinates and a place name, which the row shows and
		// the map uses.
		say("西湖边晨跑", "&location=1&latitude=30.2592&longitude=120.1487&place=杭州西湖");
		Harness.login("13800000901", "chen2024");
		Homepage_activity home = home("914", "邓欣");
		ListView list = (ListView) home.findViewById(R.id.listView1ss_home);
		Harness.waitFor("the post", () -> rows(list) == 1);
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("杭州西湖", ((TextView) row.findViewById(R.id.weibo_local_text_on)).getText().toString());
		// Tapping the place line of the post opens the nearby map.
		row.findViewById(R.id.weibo_local_layout).performClick();
		Search_nearby_Map map = Harness.next(home, Search_nearby_Map.class);

		// the map stands centred on its one marker
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// The map needs a size before taps can land on anything; at 480 by 640 its centre is (240,
		// 320), where the one marker stands.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 640);
		// The marker sits above its point, so a tap half its intrinsic height above the centre
		// lands on the marker and opens the popup.
		float marker = map.getResources().getDrawable(R.drawable.sns_shoot_location_pressed).getIntrinsicHeight();
		tap(view, 240, 320 - marker / 2);
		// the popup with the name stands 32 pixels above the point
		tap(view, 240, 320 - 34);
		// Tapping the popup starts the poster's home page for uid 914 and finishes the map.
		assertEquals("914", Harness.started(map, Homepage_activity.class).getStringExtra("uid"));
		assertTrue(map.isFinishing());
	}
}
