/*
 * Exercises the class page screen Myhome and the screens it opens. Harness signs users in, posts
 * to the server and reads back stored records. classPage builds Myhome and waits until the class
 * header is filled in. Each test starts from there and follows buttons to the compose, member,
 * album and photo viewer screens, checking what they show and what was stored. The helpers
 * populate Robolectric list views before reading rows, because child views exist only after that.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;

/**
 * My class page: the class, its posts and posting to it, its members, and its albums with their
 * photos.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassPageTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** The class page as the Me tab's "my class" row opens it, with the class loaded. */
	private static ActivityController<Myhome> classPage() throws Exception {
		ActivityController<Myhome> controller = Robolectric.buildActivity(Myhome.class).setup();
		Myhome home = controller.get();
		// The college name is filled in only after the class loads, so waiting on it means the
		// page is ready.
		Harness.waitFor("the class", () -> "信息工程学院".equals(text(home, R.id.bantuanxueyuan_name)));
		return controller;
	}

	private static ListView posts(Activity a) {
		return ((PullDownView) a.findViewById(R.id.bantuan_weibolistview)).getListView();
	}

	private static int rows(ListView list) {
		// Populating first makes the list build its child views. getCount itself reads the
		// adapter.
		shadowOf(list).populateItems();
		return list.getCount();
	}

	private static String rowText(ListView list, int row) {
		// Reads a post row's text from its text_count view, which is only valid for a row that has
		// been laid out.
		return ((TextView) list.getChildAt(row).findViewById(R.id.text_count)).getText().toString();
	}

	/** The last row of a table whose key holds the value. */
	@Test
	public void classPageShowsTheClassAndPagesThroughItsPosts() throws Exception {
		// One member posts 21 class notices through endpoint 10, and then another member opens the
		// page, so the posts need two pages.
		Harness.login("13800000902", "lu2024");
		for (int i = 1; i <= 21; i++) {
			// Posted oldest first, so notice 21 is the newest.
			PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 10), "&mid=902&from=2&content=班级通知" + i + "&app_name=squad&app_id=0&type=post");
		}
		Harness.login("13800000901", "chen2024");
		Myhome home = classPage().get();
		assertEquals("通信工程2401班", text(home, R.id.bantuanbanji_name));
		ListView list = posts(home);
		// A first page holds exactly 20 posts.
		Harness.waitFor("the first page", () -> rows(list) == 20);
		// Posts are shown newest first, so the 21st notice tops the list.
		assertEquals("班级通知21", rowText(list, 0));

		// scrolled to the end, the list asks for the next page
		list.setSelection(list.getCount() - 1);
		// Waits until the next page has added rows past the first 20.
		Harness.waitFor("the second page", () -> rows(list) > 20);
		// Row index 20 holds the oldest notice, the one left over after the first page.
		assertEquals("班级通知1", rowText(list, 20));
	}

	@Test
	public void postToTheClassGoesToTheCallersClass() throws Exception {
		Harness.login("13800000902", "lu2024");
		Myhome home = classPage().get();
		// The class page's send button opens the composer set up for posting to the class.
		home.findViewById(R.id.bantuan_weibosend).performClick();
		IssueWeiboActivity compose = Harness.next(home, IssueWeiboActivity.class);
		assertEquals("发布班团微博", text(compose, R.id.textView11));
		((EditText) compose.findViewById(R.id.issuweribo_editText)).setText("周五下午班会");
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		Harness.waitForToast("发送成功");
		// Harness.last gives the newest stored feed for this uid. The checks show the post was
		// filed under the class app name and the poster's class id.
		JSONObject feed = Harness.last("feeds", "uid", "902");
		assertEquals("周五下午班会", feed.getString("feed_content"));
		assertEquals("squad", feed.getString("app_name"));
		assertEquals("901", feed.getString("class_id"));

		// A freshly opened class page must load the new post at the top.
		Myhome again = classPage().get();
		ListView list = posts(again);
		Harness.waitFor("the post on the class page", () -> rows(list) > 0 && "周五下午班会".equals(rowText(list, 0)));
	}

	@Test
	public void userWithoutAClassIsSentToCertification() throws Exception {
		Harness.login("13800000904", "ke2024");
		Myhome home = Robolectric.buildActivity(Myhome.class).setup().get();
		// A user with no class is sent to certification with from set to shetuan, and the class
		// page finishes itself.
		assertEquals("shetuan", Harness.started(home, CertifiedInfo.class).getStringExtra("from"));
		assertTrue(home.isFinishing());
	}

	/** The member list's rows: the names, letter rows as "[X]". */
	private static String shown(ListView list) {
		shadowOf(list).populateItems();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			s.append(row(list.getChildAt(i))).append(' ');
		}
		return s.toString().trim();
	}

	private static String row(View v) {
		TextView letter = (TextView) v.findViewById(R.id.item_abc);
		// Letter header rows are told apart by having an item_abc view; any other row is a member
		// row, read from menber_item_name.
		return letter != null ? "[" + letter.getText() + "]" : ((TextView) v.findViewById(R.id.menber_item_name)).getText().toString();
	}

	@Test
	public void classMembersAreGroupedByLetterAndARowOpensTheMembersHomePage() throws Exception {
		Harness.login("13800000901", "chen2024");
		Myhome home = classPage().get();
		home.findViewById(R.id.bantuan_friends).performClick();
		MemberActivity members = Harness.next(home, MemberActivity.class);
		assertEquals("班级成员", text(members, R.id.topbar_));
		ListView list = (ListView) members.findViewById(R.id.member_listView1);
		Harness.waitFor("the members", () -> list.getAdapter() != null);
		// One letter row appears before each member, and letters are in alphabetical order.
		assertEquals("[C] 陈晨 [W] 王璐 [Z] 赵一鸣", shown(list));
		// Position 3 is the member under the second letter row, so that member's uid must reach
		// the home page.
		list.performItemClick(list.getChildAt(3), 3, 0);
		assertEquals("902", Harness.started(members, Homepage_activity.class).getStringExtra("uid"));
	}

	@Test
	public void memberRowDrawnAgainAfterLaterGroupsStaysAMemberRow() throws Exception {
		Harness.login("13800000901", "chen2024");
		Myhome home = classPage().get();
		home.findViewById(R.id.bantuan_friends).performClick();
		MemberActivity members = Harness.next(home, MemberActivity.class);
		ListView list = (ListView) members.findViewById(R.id.member_listView1);
		Harness.waitFor("the members", () -> list.getAdapter() != null);
		// Drawing every row first runs the adapter through all the groups, so the getView calls
		// below start from its state after the last group.
		shown(list);
		// scrolling back up draws the first group's rows again, after the last group's
		assertEquals("陈晨", row(list.getAdapter().getView(1, null, list)));
		// With no recycled view passed in, row 1 must still come back as a member row and row 0 as
		// its letter row.
		assertEquals("[C]", row(list.getAdapter().getView(0, null, list)));
	}

	private static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// A down event and an up event 100 ms apart at the same height, moving only sideways.
		// Going from 400 to 100 is a leftward swipe.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** Whether the photo viewer shows the picture at this address. */
	private static boolean showing(iamge_show viewer, String url) {
		// Reads the cached bitmap for the address (null while not yet loaded) and compares it by
		// identity with the bitmap the viewer shows.
		Bitmap loaded = new BitmapManager().showCacheBitmap(url, null);
		ImageView image = (ImageView) viewer.findViewById(R.id.textphonetimage);
		return loaded != null && image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == loaded;
	}

	private static String photo(int id) {
		// Photos are addressed by id, and the viewer steps from photo 902 to 903, so neighbouring
		// ids are neighbouring photos.
		return "http://www.campusnet.example/data/files/photo_" + id + ".png";
	}

	@Test
	public void classAlbumsAreCreatedAndTheirPhotosSteppedThrough() throws Exception {
		Harness.login("13800000901", "chen2024");
		ActivityController<Myhome> controller = classPage();
		Myhome home = controller.get();
		home.findViewById(R.id.bantuan_picture).performClick();
		PhoneActivity albums = Harness.next(home, PhoneActivity.class);
		assertEquals("通信工程2401班", text(albums, R.id.class_top_bjname));
		ListView list = (ListView) albums.findViewById(R.id.listView1);
		Harness.waitFor("the albums", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Lays out the album rows so getChildAt(0) can be read.
		shadowOf(list).populateItems();
		assertEquals("军训", ((TextView) list.getChildAt(0).findViewById(R.id.phone_list_name)).getText().toString());
		assertEquals("共有: 3张照片", ((TextView) list.getChildAt(0).findViewById(R.id.phone_list_count)).getText().toString());

		albums.findViewById(R.id.create_iamges).performClick();
		CreatePhoneImagea create = Harness.next(albums, CreatePhoneImagea.class);
		create.findViewById(R.id.setbanjinabe_post).performClick();
		// An empty name is refused with a toast before any request is sent.
		assertEquals("相册名字不能为空", Harness.toast());
		((EditText) create.findViewById(R.id.setbanji_editname)).setText("运动会");
		create.findViewById(R.id.setbanjinabe_post).performClick();
		Harness.waitForToast("创建成功");
		JSONObject album = Harness.last("albums", "name", "运动会");
		// The new album records the class in cg_id and the creator in uid.
		assertEquals("901", album.getString("cg_id"));
		assertEquals("901", album.getString("uid"));
		// the class page still shows the class's name
		controller.pause().resume();
		assertEquals("通信工程2401班", text(home, R.id.bantuanbanji_name));

		list.performItemClick(list.getChildAt(0), 0, 0);
		PhoneImageview grid = Harness.next(albums, PhoneImageview.class);
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		Harness.waitFor("the photos", () -> photos.getAdapter().getCount() == 3);
		shadowOf(photos).populateItems();
		// Tapping the second photo in the grid opens the viewer on that photo.
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		iamge_show viewer = Harness.next(grid, iamge_show.class);
		Harness.waitFor("the second photo", () -> showing(viewer, photo(902)));
		// A leftward swipe moves to the next photo.
		swipe(viewer, 400, 100);
		Harness.waitFor("the next photo", () -> showing(viewer, photo(903)));
		swipe(viewer, 400, 100);
		// Another leftward swipe past the last photo shows the end toast instead of moving on.
		Harness.waitForToast("没有照片了");
		// A rightward swipe steps back one photo.
		swipe(viewer, 100, 400);
		Harness.waitFor("the photo before", () -> showing(viewer, photo(902)));
	}
}
