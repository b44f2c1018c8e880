/*
 * Robolectric tests for the main screen's first tab: the two feeds, the profile header, check-in,
 * my posts, my favourites, my visitors and the skin. Each test seeds data by logging in as one
 * user through Harness and posting with say, then logs in as the viewer and builds MainActivity.
 * The order of logins matters because requests go out as whoever logged in last. Helpers find list
 * rows by their visible text_count content, find the "more" footer and read the next started
 * activity. Harness.table reads back what the server stored.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.say;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.widget.ViewFlow;
import zqc.zju.zuiyoung.R;

/**
 * The micro-blog tab, the main screen's first: the all-site and friends feeds, my profile header,
 * check-in, my posts, my favourites, my visitors and the skin.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboTabTest {

	@Before
	public void start() throws Exception {
		// Runs before every test method, so each test begins from whatever state Harness.start
		// sets up.
		Harness.start();
	}

	/** Logs in and opens the main screen, which shows the micro-blog tab first. */
	private static MainActivity main(String name, String password) {
		// The login comes first so that the activity's setup loads its data as this user.
		Harness.login(name, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs the tasks queued during setup, so the first loads have been
		// handed to the screen before the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static ListView feed(MainActivity main) {
		// Rows, header and footer are children of the ListView inside PullDownView, not of the
		// pull-down wrapper itself.
		return ((PullDownView) main.findViewById(R.id.weibo_lazylist)).getListView();
	}

	/** The logged-in user keeps the post, as the detail screen's favourite button does. */
	private static void keep(String feedId) {
		// Checking that the raw reply is "1" makes a failed favourite stop the test here, not
		// later as a wrong count.
		assertEquals("1", PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 19), "source_table_name=feed&source_app=public&source_id=" + feedId));
	}

	/** The post row of a list showing this content, or null. */
	private static View row(ListView list, String content) {
		// populateItems makes the list create a child view for every adapter item, so the loop
		// also sees rows beyond the visible ones.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.text_count);
			// The header and footer have no text_count and give null, and hidden text views are
			// skipped, so only real post rows can match.
			if (t != null && t.getVisibility() == View.VISIBLE && content.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View waitRow(ListView list, String content) throws Exception {
		// A one-element array lets the lambda hand the found row out, because a lambda may capture
		// only effectively final locals; waitFor keeps retrying until row returns non-null.
		View[] row = new View[1];
		Harness.waitFor("the row " + content, () -> (row[0] = row(list, content)) != null);
		return row[0];
	}

	/** Scrolls a phone-sized list to its last row. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last index alone does not move the list; the exact 320×400 measure and
		// layout pass positions the children around that selection. myPostsPageOnAtTheEnd relies
		// on this to reach the end and load the next page.
		list.setSelection(list.getCount() - 1);
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
	}

	/** The feed's "more" footer. */
	private static View footer(ListView list) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The footer is the one child holding pulldown_footer_text; null is returned when it
			// has not been populated.
			if (list.getChildAt(i).findViewById(R.id.pulldown_footer_text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The activity the screen started next: its class must be the expected one. */
	private static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// the started screens in order, as the header test does after each click.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The resource id a drawable was made from. */
	private static int resource(android.graphics.drawable.Drawable d) {
		// Compares by the resource id the drawable was inflated from, so assertions can name an
		// R.drawable constant, not compare bitmaps.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void theAllSiteFeedPagesOnWithTheFooterAndAPullShowsTheNewestPage() throws Exception {
		Harness.login("13800001103", "lei2024");
		// 21 posts by another user: one more than a page, so the first page shows posts 21 down to
		// 2 and post 1 is left for the footer.
		for (int i = 1; i <= 21; i++) {
			say("全站第" + i + "条");
		}
		MainActivity main = main("13800001101", "chen2024");
		assertEquals("全站动态", text(main, R.id.textView1));
		ListView feed = feed(main);
		waitRow(feed, "全站第21条");
		assertNotNull(row(feed, "全站第2条"));
		assertNull(row(feed, "全站第1条"));

		// The footer click appends the next page, which holds only post 1, while post 21 stays at
		// the top.
		footer(feed).performClick();
		waitRow(feed, "全站第1条");
		assertNotNull(row(feed, "全站第21条"));

		Harness.login("13800001103", "lei2024");
		say("全站第22条");
		Harness.login("13800001101", "chen2024");
		// After post 22 a pull reloads the newest page rather than appending: 22 down to 3 fills
		// the 20 rows, so posts 1 and 2 are gone.
		Harness.pull((PullDownView) main.findViewById(R.id.weibo_lazylist));
		waitRow(feed, "全站第22条");
		assertNull(row(feed, "全站第1条"));
		assertNull(row(feed, "全站第2条"));
		assertNotNull(row(feed, "全站第3条"));
	}

	@Test
	public void theTitleMenuSwitchesToTheFriendsFeedAndBackAndARowOpensItsPost() throws Exception {
		// One post by a friend of the viewer and one by a user the viewer does not follow, so the
		// two feeds can be told apart.
		Harness.login("13800001102", "yue2024");
		String friends = say("好友唐悦的动态");
		Harness.login("13800001103", "lei2024");
		say("陌生人韩磊的动态");
		MainActivity main = main("13800001101", "chen2024");
		ListView feed = feed(main);
		waitRow(feed, "陌生人韩磊的动态");

		// Tapping the title opens the feed menu; dot1 showing and dot2 hidden marks the all-site
		// feed as current.
		main.findViewById(R.id.weibo_myname).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.dot1).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.dot2).getVisibility());
		menu.findViewById(R.id.alert_button_mess).performClick();
		assertFalse(menu.isShowing());
		assertEquals("好友动态", text(main, R.id.textView1));
		// The switch reloads in the background, so the test waits for the stranger's row to leave
		// before looking for the friend's.
		Harness.waitFor("only the friends' posts", () -> row(feed, "陌生人韩磊的动态") == null);
		View row = waitRow(feed, "好友唐悦的动态");
		assertEquals("唐悦", text(row, R.id.txt_uname));

		// The friends feed holds a single post, so asking for more brings back nothing and only
		// the toast.
		footer(feed).performClick();
		Harness.waitForToast("没有更多内容");

		feed.performItemClick(row, feed.getPositionForView(row), 0);
		// A post row opens the detail screen with the post's feed id in the "uids" extra.
		assertEquals(friends, started(main, WeiboParticularActivity.class).getStringExtra("uids"));

		main.findViewById(R.id.weibo_myname).performClick();
		menu = ShadowDialog.getLatestDialog();
		// The menu now marks the friends feed with dot2, and alert_button_genduo switches back to
		// the all-site feed.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.dot2).getVisibility());
		menu.findViewById(R.id.alert_button_genduo).performClick();
		assertEquals("全站动态", text(main, R.id.textView1));
		waitRow(feed, "陌生人韩磊的动态");
	}

	@Test
	public void tapsOnTheProfileHeaderAndOnTheAdsOpenNoPost() throws Exception {
		MainActivity main = main("13800001101", "chen2024");
		ListView feed = feed(main);
		shadowOf(feed).populateItems();
		// Child 0 is the profile header; clicking list position 0 must not open a post, which the
		// final null check covers.
		View header = feed.getChildAt(0);
		assertNotNull(header.findViewById(R.id.me_main_uname));
		feed.performItemClick(header, 0, 0);

		ViewFlow ads = (ViewFlow) main.findViewById(R.id.viewflow);
		assertEquals(0, ads.getSelectedItemPosition());
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and an up at the centre with the same timestamp make a tap on the current ad.
			MotionEvent e = MotionEvent.obtain(t, t, action, ads.getWidth() / 2, ads.getHeight() / 2, 0);
			ads.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Null here covers both the header click and the ad tap, since every start would still be
		// queued.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theMenuButtonOpensTheLeftMenu() throws Exception {
		MainActivity main = main("13800001101", "chen2024");
		DrawerLayout menu = (DrawerLayout) main.findViewById(R.id.slidingMenu);
		main.findViewById(R.id.weibo_mian_imageopen).performClick();
		// the drawer slides as frames are drawn
		for (int frame = 0; frame < 60; frame++) {
			// 60 frames of 16 ms is about one second of looper time; computeScroll advances the
			// drawer's slide on each frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			menu.computeScroll();
		}
		assertTrue(menu.isDrawerOpen(main.findViewById(R.id.left_frame)));
	}

	@Test
	public void theProfileHeaderShowsMeAndEachCountOpensItsList() throws Exception {
		Harness.login("13800001104", "jie2024");
		// Posting and keeping that same post makes the post count and the favourite count each 1;
		// the fan and follow counts come from data this test does not create.
		keep(say("宋杰的第一条微博"));
		MainActivity main = main("13800001104", "jie2024");
		// The header fills in after a background load, so the test waits for the name before
		// reading the other fields.
		Harness.waitFor("my name", () -> "宋杰".equals(text(main, R.id.me_main_uname)));
		assertEquals("每天进步一点点", text(main, R.id.me_main_location));
		assertEquals(R.drawable.icon_male, resource(main.findViewById(R.id.me_main_sex).getBackground()));
		assertEquals("1", text(main, R.id.me_main_weiboocount));
		assertEquals("3", text(main, R.id.me_main_fanscount));
		assertEquals("2", text(main, R.id.me_main_focuscount));
		assertEquals("1", text(main, R.id.me_main_shoucang));

		main.findViewById(R.id.lin_me_main_weiboocount).performClick();
		started(main, My_weiboactivity.class);
		main.findViewById(R.id.lin_me_main_fanscount).performClick();
		// Fans and follows open the same screen, told apart only by the "from" extra.
		assertEquals("myfans", started(main, MyFends_Activity.class).getStringExtra("from"));
		main.findViewById(R.id.lin_me_main_focuscount).performClick();
		assertEquals("myfocus", started(main, MyFends_Activity.class).getStringExtra("from"));
		main.findViewById(R.id.lin_me_main_shoucang).performClick();
		started(main, My_shoucang_activity.class);
		main.findViewById(R.id.weibo_mian_read).performClick();
		// The pen opens the compose screen with KEY "1", the value compose() in WeiboTest also
		// passes.
		assertEquals("1", started(main, IssueWeiboActivity.class).getStringExtra("KEY"));

		// the fans' list also clears my count of new fans
		Harness.waitFor("my new fans count cleared", () -> {
			try {
				JSONArray counts = Harness.table("user_counts");
				for (int i = 0; i < counts.length(); i++) {
					JSONObject c = counts.getJSONObject(i);
					// Looks for this user's row with the key new_folower_count; returns false
					// while no such row exists, and the lambda turns checked exceptions into
					// AssertionError because it cannot throw them.
					if ("1104".equals(c.getString("uid")) && "new_folower_count".equals(c.getString("key"))) {
						return "0".equals(c.getString("count"));
					}
				}
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void withoutASignatureTheHeaderAsksForOne() throws Exception {
		MainActivity main = main("13800001101", "chen2024");
		Harness.waitFor("my name", () -> "许晨".equals(text(main, R.id.me_main_uname)));
		// With no signature stored, the location field shows the prompt text instead.
		assertEquals("未填写青春宣言", text(main, R.id.me_main_location));
	}

	@Test
	public void checkingInCountsTheRunAndTheTotalAndASecondTapSaysItIsDone() throws Exception {
		MainActivity main = main("13800001105", "yao2024");
		// Waits until the check-in state has loaded, so the tap is not made before the screen
		// knows it.
		Harness.waitFor("the check-in state", () -> AppData.glob.getCheckin() != 0);
		main.findViewById(R.id.me_mian_imagecheckin).performClick();
		// A total of 2 after one tap means one earlier check-in already exists, and a run of 1
		// means that earlier one does not continue into today.
		Harness.waitForToast("签到成功,连续签到1次,累计签到2次");
		assertEquals(R.drawable.checkin_selected2x, resource(main.findViewById(R.id.me_mian_imagecheckin).getBackground()));

		main.findViewById(R.id.me_mian_imagecheckin).performClick();
		// The second tap only reports, and the counts stay at 1 and 2.
		Harness.waitForToast("您已签到,连续签到1次,累计签到2次");
		int today = 0;
		JSONArray checkins = Harness.table("checkins");
		for (int i = 0; i < checkins.length(); i++) {
			if ("1105".equals(checkins.getJSONObject(i).getString("uid"))
					&& LocalDate.now().toString().equals(checkins.getJSONObject(i).getString("date"))) {
				today++;
			}
		}
		// Exactly one row for this user dated today (LocalDate gives the ISO yyyy-MM-dd form)
		// proves the second tap stored nothing.
		assertEquals(1, today);
	}

	@Test
	public void myPostsPageOnAtTheEnd() throws Exception {
		Harness.login("13800001106", "fei2024");
		for (int i = 1; i <= 21; i++) {
			say("邵飞的第" + i + "条");
		}
		MainActivity main = main("13800001106", "fei2024");
		main.findViewById(R.id.lin_me_main_weiboocount).performClick();
		My_weiboactivity mine = Harness.next(main, My_weiboactivity.class);
		ListView list = ((PullDownView) mine.findViewById(R.id.myweibo_lazylist)).getListView();
		waitRow(list, "邵飞的第21条");
		// The first page holds exactly 20 of the 21 posts; this list's count includes no extra
		// header or footer item.
		assertEquals(20, list.getCount());
		assertNull(row(list, "邵飞的第1条"));

		scrollToEnd(list);
		// Scrolling to the end loads the next page, which adds the single remaining post.
		waitRow(list, "邵飞的第1条");
		assertEquals(21, list.getCount());
		scrollToEnd(list);
		// A second scroll to the end finds nothing more, shows the toast and leaves the count at
		// 21.
		Harness.waitForToast("没有更多内容");
		assertEquals(21, list.getCount());
	}

	@Test
	public void myFavouritesShowTheLastKeptFirstAndOpenTheirPost() throws Exception {
		Harness.login("13800001102", "yue2024");
		String books = say("唐悦分享的书单");
		String sunset = say("唐悦拍的晚霞");
		Harness.login("13800001107", "lin2024");
		// The list is ordered by keeping time, newest first: the sunset post, kept second, must
		// sit at position 0.
		keep(books);
		keep(sunset);
		MainActivity main = main("13800001107", "lin2024");
		main.findViewById(R.id.lin_me_main_shoucang).performClick();
		My_shoucang_activity kept = Harness.next(main, My_shoucang_activity.class);
		// The favourites list is a plain ListView, not wrapped in a PullDownView.
		ListView list = (ListView) kept.findViewById(R.id.myshoucang_lazylist);
		View first = waitRow(list, "唐悦拍的晚霞");
		assertEquals(0, list.getPositionForView(first));
		View row = row(list, "唐悦分享的书单");
		assertEquals(1, list.getPositionForView(row));

		list.performItemClick(row, 1, 0);
		assertEquals(books, started(kept, WeiboParticularActivity.class).getStringExtra("uids"));
	}

	/** The visitor opens the host's home page, as a tap on the host's avatar does. */
	private static void visit(String name, String password, String host) throws Exception {
		// Counts the visits rows before the visit, so the wait below detects the new row even when
		// visits already exist.
		int before = Harness.table("visits").length();
		Harness.login(name, password);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Homepage_activity.class).putExtra("uid", host);
		// Building the home page with the host's uid, logged in as the visitor, is what records
		// the visit; the record is stored in the background, hence the wait.
		Robolectric.buildActivity(Homepage_activity.class, i).setup();
		Harness.waitFor("the visit kept", () -> {
			try {
				return Harness.table("visits").length() > before;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void myVisitorsAreCountedAndListedAndOpenTheirHomePage() throws Exception {
		// Three visits by two distinct users: the total counts every visit (3) and today's
		// visitors counts each user once (2).
		visit("13800001110", "song2024", "1108");
		visit("13800001109", "fei2025", "1108");
		visit("13800001109", "fei2025", "1108");
		MainActivity main = main("13800001108", "hao2024");
		// right_bt swaps the header's counts: the visitor totals show and the post count hides.
		main.findViewById(R.id.right_bt).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_me_main_totalnum).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lin_me_main_weiboocount).getVisibility());
		Harness.waitFor("the visitor counts", () -> "总浏览量3".equals(text(main, R.id.me_main_totalnum_count)));
		assertEquals("今日访客2", text(main, R.id.me_main_todaynum_count));

		main.findViewById(R.id.lin_me_main_totalnum).performClick();
		CurrentVisitActivity visitors = Harness.next(main, CurrentVisitActivity.class);
		ListView list = (ListView) visitors.findViewById(R.id.myfend_listview);
		// The visitor list holds one entry per user, so it settles at 2 and not 3.
		Harness.waitFor("the visitors", () -> list.getCount() == 2);
		shadowOf(list).populateItems();
		// The user who visited most recently is listed first.
		assertEquals("孟菲", text(list.getChildAt(0), R.id.visit_item_uname));
		assertEquals("严松", text(list.getChildAt(1), R.id.visit_item_uname));
		assertTrue(text(list.getChildAt(0), R.id.visit_item_time).startsWith("今天"));

		list.getChildAt(1).findViewById(R.id.visit_item_headicon).performClick();
		// Tapping a visitor's avatar opens that visitor's home page, keyed by uid.
		assertEquals("1110", started(visitors, Homepage_activity.class).getStringExtra("uid"));
	}

	/** A picture of the given size in the phone's storage, where the picker finds pictures. */
	private static File picture(String name, int width, int height) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		// Writes a blank RGB PNG of the given size, so the size can be checked after it becomes
		// the background.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	@Test
	public void aPresetSkinIsKeptForTheNextStartAndAPickedPictureBecomesTheBackground() throws Exception {
		MainActivity main = main("13800001101", "chen2024");
		ImageView background = (ImageView) main.findViewById(R.id.imageView1);
		// The default skin is skin1; after the pick the same ImageView shows skin3.
		assertEquals(R.drawable.skin1, resource(background.getDrawable()));
		Harness.changeSkin(main, skin -> skin.findViewById(R.id.img_skin3).performClick());
		assertEquals(R.drawable.skin3, resource(background.getDrawable()));

		// A second MainActivity built afresh still shows skin3, so the chosen preset is stored and
		// not only held by the first screen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView kept = (ImageView) again.findViewById(R.id.imageView1);
		assertEquals(R.drawable.skin3, resource(kept.getDrawable()));

		File picture = picture("skin_lake.png", 40, 30);
		Harness.changeSkin(again, skin -> {
			skin.findViewById(R.id.me_main_bg_photo).performClick();
			try {
				Harness.pickPictures(skin, picture);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Bitmap shown = ((BitmapDrawable) kept.getDrawable()).getBitmap();
		// The background bitmap keeps the picked file's 40×30 size, showing it was decoded from
		// that picture.
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
	}
}
