/*
 * Robolectric tests cover one club's page: posting to it, its albums and paged photos, its member
 * list with the letter bar, and how managers and ordinary members handle applicants. Every test
 * opens the same club through club() after a login, and the login decides what the page and the
 * server allow. Results are checked both on screen and in the stored rows read through
 * Harness.last. Some tests also post straight to the server through PostUtil, to show it refuses
 * what the screens hide. The setup clears the club page's static fields, so a club left over from
 * an earlier test cannot satisfy the title wait.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.contacts;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

/**
 * A club's page, its posts and albums, and its members and applicants.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

	@Before
	public void start() throws Exception {
		// Each test begins from the state Harness.start() prepares.
		Harness.start();
		// the club page keeps the last club shown in static fields: as a fresh start has them
		Shetuan_main_activity.name = "";
		Shetuan_main_activity.shenfen = "";
	}

	/** The club page as a row of the club lists opens it, with the club loaded. */
	private static Shetuan_main_activity club() throws Exception {
		// The page is opened by club id through the "uis" extra, as a row of the club lists opens
		// it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Shetuan_main_activity.class).putExtra("uis", "901");
		Shetuan_main_activity club = Robolectric.buildActivity(Shetuan_main_activity.class, i).setup().get();
		// The club arrives asynchronously; the title wait ensures later taps act on the loaded
		// club.
		Harness.waitFor("the club", () -> "摄影社".equals(text(club, R.id.bantuanxueyuan_name)));
		return club;
	}

	private static String rowText(ListView list, int row) {
		// Rows exist as children only after populateItems, so getChildAt cannot be called before
		// it.
		shadowOf(list).populateItems();
		// In a post row, text_count holds the post's text, which is what the post test matches on.
		return ((TextView) list.getChildAt(row).findViewById(R.id.text_count)).getText().toString();
	}

	@Test
	public void clubPageShowsTheClubAndAMemberPostsToIt() throws Exception {
		// This user is a member, so the compose button opens the compose screen instead of showing
		// a toast.
		Harness.login("13800000906", "qi2024");
		Shetuan_main_activity club = club();
		assertEquals("每周六外拍，欢迎加入", text(club, R.id.bantuanbanji_name));
		club.findViewById(R.id.bantuan_weibosend).performClick();
		IssueWeiboActivity compose = Harness.next(club, IssueWeiboActivity.class);
		// The compose screen's heading shows that it was opened for a club post.
		assertEquals("发布社团微博", text(compose, R.id.textView11));
		((EditText) compose.findViewById(R.id.issuweribo_editText)).setText("周六去太子湾拍郁金香");
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		Harness.waitForToast("发送成功");
		JSONObject feed = Harness.last("feeds", "uid", "906", "feed_content", "周六去太子湾拍郁金香");
		// app_name "assn" and send_obj set to the club id are what tie the stored post to this
		// club.
		assertEquals("assn", feed.getString("app_name"));
		assertEquals("901", feed.getString("send_obj"));

		// A fresh club page is built so its list is fetched again and includes the new post;
		// PullDownView wraps the ListView that holds the rows.
		ListView posts = ((PullDownView) club().findViewById(R.id.bantuan_weibolistview)).getListView();
		// The new post is expected at the top, position 0.
		Harness.waitFor("the post on the club page", () -> posts.getCount() > 0 && "周六去太子湾拍郁金香".equals(rowText(posts, 0)));
	}

	@Test
	public void nonMemberCanNeitherPostNorMakeAnAlbum() throws Exception {
		Harness.login("13800000909", "mei2024");
		Shetuan_main_activity club = club();
		club.findViewById(R.id.bantuan_weibosend).performClick();
		// A non-member gets an immediate toast, and the next check shows no compose screen was
		// started.
		assertEquals("您还不是社团成员,不能发布微博", Harness.toast());
		assertNull(shadowOf(club).getNextStartedActivity());
		club.findViewById(R.id.bantuan_picture).performClick();
		// The albums screen still opens for non-members; only creating an album is refused.
		SheTuanPhoneActivity albums = Harness.next(club, SheTuanPhoneActivity.class);
		albums.findViewById(R.id.create_iamges).performClick();
		assertEquals("您还不是社团成员。不能创建相册", Harness.toast());

		// nor does the server take a club post from them
		assertEquals("0", PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 10),
				"&mid=909&app_name=assn&comment=commenttest&content=我也想发&from=2&sid=null&type=feed&send_obj=901"));
		// Nothing is stored for the refused post.
		assertNull(Harness.last("feeds", "uid", "909"));
	}

	/** Whether the photo viewer shows the picture at this address. */
	private static boolean showing(iamge_show viewer, String url) {
		// The photo viewer is showing this address only when its drawable holds the very Bitmap
		// instance cached for it, compared with == and not by its pixels.
		Bitmap loaded = new BitmapManager().showCacheBitmap(url, null);
		ImageView image = (ImageView) viewer.findViewById(R.id.textphonetimage);
		return loaded != null && image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == loaded;
	}

	/** The album row with this name. */
	private static View album(ListView list, String name) {
		return row(list, R.id.phone_list_name, name);
	}

	private static PhoneImageview open(SheTuanPhoneActivity albums, String name) throws Exception {
		ListView list = (ListView) albums.findViewById(R.id.listView1);
		// Albums load asynchronously, so the helper waits for the named row before clicking it.
		Harness.waitFor("the album " + name, () -> list.getAdapter() != null && album(list, name) != null);
		View row = album(list, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
		return Harness.next(albums, PhoneImageview.class);
	}

	@Test
	public void clubAlbumsShowTheirPhotosAndAMemberMakesOne() throws Exception {
		Harness.login("13800000906", "qi2024");
		Shetuan_main_activity club = club();
		club.findViewById(R.id.bantuan_picture).performClick();
		SheTuanPhoneActivity albums = Harness.next(club, SheTuanPhoneActivity.class);
		assertEquals("摄影社", text(albums, R.id.class_top_xyname));
		ListView list = (ListView) albums.findViewById(R.id.listView1);
		Harness.waitFor("the albums", () -> list.getAdapter() != null && album(list, "西湖外拍") != null);
		// Each album row shows its own photo count, here two and twenty-one.
		assertEquals("共有: 2张照片", ((TextView) album(list, "西湖外拍").findViewById(R.id.phone_list_count)).getText().toString());
		assertEquals("共有: 21张照片", ((TextView) album(list, "社员照").findViewById(R.id.phone_list_count)).getText().toString());

		albums.findViewById(R.id.create_iamges).performClick();
		CreatePhoneImagea create = Harness.next(albums, CreatePhoneImagea.class);
		((EditText) create.findViewById(R.id.setbanji_editname)).setText("春季采风");
		create.findViewById(R.id.setbanjinabe_post).performClick();
		Harness.waitForToast("创建成功");
		// The new album is stored with the club's id as its assn_id.
		assertEquals("901", Harness.last("albums", "name", "春季采风").getString("assn_id"));

		PhoneImageview grid = open(albums, "西湖外拍");
		assertEquals("摄影社", text(grid, R.id.class_top_xyname));
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		// The grid fills asynchronously, so the test waits for the album's two photos.
		Harness.waitFor("the photos", () -> photos.getAdapter().getCount() == 2);
		shadowOf(photos).populateItems();
		// The tap goes to the first photo at position 0, which is the one the viewer should show
		// first.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		iamge_show viewer = Harness.next(grid, iamge_show.class);
		Harness.waitFor("the first photo", () -> showing(viewer, "http://www.campusnet.example/data/files/photo_904.png"));
		long t = SystemClock.uptimeMillis();
		// A down at x 400 followed 100 ms later by an up at x 100 is a leftward swipe, which moves
		// the viewer to the next photo.
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		Harness.waitFor("the next photo", () -> showing(viewer, "http://www.campusnet.example/data/files/photo_905.png"));
	}

	@Test
	public void clubAlbumLoadsItsNextPageOfPhotos() throws Exception {
		Harness.login("13800000906", "qi2024");
		Shetuan_main_activity club = club();
		club.findViewById(R.id.bantuan_picture).performClick();
		PhoneImageview grid = open(Harness.next(club, SheTuanPhoneActivity.class), "社员照");
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		// The first page holds 20 of the album's 21 photos.
		Harness.waitFor("the first page", () -> photos.getAdapter().getCount() == 20);
		// scrolled to the end of the grid and pulled up there
		photos.setSelection(19);
		Harness.waitFor("the end of the grid", () -> !photos.canScrollVertically(1));
		View pull = grid.findViewById(R.id.main_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400 and moves up to y 200, a 200 px upward pull made over the
		// grid's end.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		// Idling the main looper for a second lets delayed work posted by the pull view run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 21 = the 20 already shown plus the album's last photo.
		Harness.waitFor("the second page", () -> photos.getAdapter().getCount() == 21);
	}

	/**
	 * The helper logs in, opens the club's member list and waits for a known member's row, so the
	 * list has arrived before it returns.
	 */
	private static Shetuan_coutnActivity members(String mobile, String password) throws Exception {
		Harness.login(mobile, password);
		Shetuan_main_activity club = club();
		club.findViewById(R.id.bantuan_friends).performClick();
		Shetuan_coutnActivity members = Harness.next(club, Shetuan_coutnActivity.class);
		ListView list = (ListView) members.findViewById(R.id.member_listView1);
		Harness.waitFor("the members", () -> list.getAdapter() != null && row(list, R.id.contactitem_nick, "周楠") != null);
		return members;
	}

	/** Shows the applicants, through the title's menu. */
	private static ListView applicants(Shetuan_coutnActivity members) throws Exception {
		// Tapping the title shows member_include, the menu that switches lists.
		members.findViewById(R.id.topbar_).performClick();
		assertEquals(View.VISIBLE, members.findViewById(R.id.member_include).getVisibility());
		ListView list = (ListView) members.findViewById(R.id.member_listView1);
		// the applicants are asked for once the members have come
		Harness.waitFor("the applicants", () -> ReflectionHelpers.getField(members, "listshengq") != null);
		// Switching to applicants hides the letter bar, which only indexes members.
		members.findViewById(R.id.phones_button_genduo).performClick();
		assertEquals(View.GONE, members.findViewById(R.id.sidebar).getVisibility());
		return list;
	}

	@Test
	public void managerApprovesAndRejectsApplicants() throws Exception {
		Shetuan_coutnActivity members = members("13800000905", "nan2024");
		// The marked title tells the user that the title opens a menu.
		assertEquals("成员列表 ▽", text(members, R.id.topbar_));
		ListView list = applicants(members);
		View white = row(list, R.id.shengqing_item_name, "白雪");
		assertEquals(View.VISIBLE, white.findViewById(R.id.shengiqng_item_add).getVisibility());
		// Approving removes the row from the applicants list.
		white.findViewById(R.id.shengiqng_item_add).performClick();
		Harness.waitFor("白雪 taken in", () -> row(list, R.id.shengqing_item_name, "白雪") == null);
		// State "1" replaces the stored application, which makes the applicant a member.
		assertEquals("1", Harness.last("assn_members", "assn_id", "901", "uid", "907").getString("state"));

		// Rejecting uses the other button on the same row.
		row(list, R.id.shengqing_item_name, "丁浩").findViewById(R.id.shengiqng_item_closs).performClick();
		Harness.waitFor("丁浩 turned down", () -> row(list, R.id.shengqing_item_name, "丁浩") == null);
		// A rejection deletes the stored application outright, so no row is left for this
		// applicant.
		assertNull(Harness.last("assn_members", "assn_id", "901", "uid", "908"));
		// Handling two applicants leaves the remaining ones untouched.
		assertTrue(row(list, R.id.shengqing_item_name, "姜雨") != null);
	}

	@Test
	public void membersAreSortedByPinyinAndEachRowOpensItsOwnMember() throws Exception {
		Shetuan_coutnActivity members = members("13800000918", "hao2024c");
		ListView list = (ListView) members.findViewById(R.id.member_listView1);
		// Harness.contacts writes each letter group as "[X] name"; the assertion prints the whole
		// string on failure.
		String shown = contacts(list);
		assertTrue(shown, shown.startsWith("[A] 安琪 ") && shown.contains("[C] 程浩 ") && shown.endsWith("[Z] 周楠"));
		// the letter bar's Z jumps to the last group
		View bar = members.findViewById(R.id.sidebar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		long t = SystemClock.uptimeMillis();
		// Touching the bottom pixel row of the letter bar picks its last letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
		int last = list.getPositionForView(row(list, R.id.contactitem_nick, "周楠"));
		// The jump is expected to select the position of the last member's row, which is the start
		// of the last group.
		Harness.waitFor("the jump to Z", () -> list.getSelectedItemPosition() == last);
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
		// Each pair maps a member to their uid, so opening a row after the sort must still give
		// that row's own member.
		for (String[] m : new String[][] { { "安琪", "906" }, { "程浩", "918" }, { "周楠", "905" } }) {
			View row = row(list, R.id.contactitem_nick, m[0]);
			list.performItemClick(row, list.getPositionForView(row), 0);
			// On failure, the message names the member whose row opened the wrong homepage.
			assertEquals(m[0], m[1], Harness.started(members, Homepage_activity.class).getStringExtra("uid"));
		}
	}

	@Test
	public void ordinaryMemberSeesApplicantsButCannotTakeThemIn() throws Exception {
		Shetuan_coutnActivity members = members("13800000918", "hao2024c");
		ListView list = applicants(members);
		View applicant = row(list, R.id.shengqing_item_name, "姜雨");
		// An ordinary member sees the applicants with neither the approve nor the reject button.
		assertEquals(View.GONE, applicant.findViewById(R.id.shengiqng_item_add).getVisibility());
		assertEquals(View.GONE, applicant.findViewById(R.id.shengiqng_item_closs).getVisibility());
		// The approval posted directly is answered "0", and the application keeps state "2".
		assertEquals("0", PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 65), "&assn_id=901&user_id=919"));
		assertEquals("2", Harness.last("assn_members", "assn_id", "901", "uid", "919").getString("state"));
	}
}
