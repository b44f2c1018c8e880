/*
 * Checks the screens that the main screen's left menu opens. Each screen is reached through open,
 * which builds MainActivity, shows the left menu, clicks a row and takes the screen that starts.
 * Some tests first log a user in and send data to the server with PostUtil, then wait for the
 * opened screen to show it. rowText populates a list's row views before reading one, because a
 * Robolectric list has no children until it is populated.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.SchoolCenterActivity;

/**
 * The screens the main screen's left menu opens that show what they hold: a user's posts, the
 * profile and class pages, the school centre, followed activities, the featured activities with
 * their cover flow and my youth-league activities.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** The screen a row of the main screen's left menu opens. */
	private static <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		// Each call builds a fresh main screen, so screens opened one after another in a test do
		// not share a main screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(row).performClick();
		// Harness.next gets the main screen and the expected class, and its result is used as the
		// opened screen.
		return Harness.next(main, screen);
	}

	private static String rowText(ListView list, int row, int id) {
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void userPostsListTheirPostsAndOpenOne() throws Exception {
		Harness.login("13800002101", "fan2024");
		// Posts through address index 10 as user 2101. The reply is kept so the detail screen's id
		// can be checked against it later.
		String feed = PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 10), "&mid=2101&from=2&content=海边的日落"
				+ "&app_name=public&app_id=0&type=post&location=0");
		User_weiboactivity posts = open(R.id.actity_userweibo, User_weiboactivity.class);
		ListView list = ((PullDownView) posts.findViewById(R.id.myweibo_lazylist)).getListView();
		Harness.waitFor("my posts", () -> list.getAdapter().getCount() > 0);
		assertEquals("海边的日落", rowText(list, 0, R.id.text_count));

		// Tapping the first row must start the detail screen with a "uids" extra that appears in
		// the posting reply.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = Harness.started(posts, WeiboParticularActivity.class);
		assertTrue(feed.contains(detail.getStringExtra("uids")));
	}

	@Test
	public void userPostsScrolledToTheEndWithoutNetworkLoadTheSecondPageOnceTheNetworkIsBack() throws Exception {
		Harness.login("13800001303", "ran2024");
		// Twenty-one posts are one more than the first page of 20, so the second page holds
		// exactly one.
		for (int i = 1; i <= 21; i++) {
			PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 10), "&mid=1303&from=2&content=随笔" + i + "&app_name=public&app_id=0&type=post&location=0");
		}
		User_weiboactivity posts = open(R.id.actity_userweibo, User_weiboactivity.class);
		ListView list = ((PullDownView) posts.findViewById(R.id.myweibo_lazylist)).getListView();
		Harness.waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		// While offline, selecting the last row only shows the network toast. Closing the resource
		// brings the network back.
		try (AutoCloseable off = Harness.offline()) {
			list.setSelection(list.getCount() - 1);
			Harness.waitForToast("网络连接有误。请检查网络");
		}
		list.setSelection(list.getCount() - 1);
		Harness.waitFor("the second page", () -> list.getAdapter().getCount() == 21);
		// Row 20 is the 21st row and holds the first post made, because the list shows the newest
		// first.
		assertEquals("随笔1", rowText(list, 20, R.id.text_count));
	}

	@Test
	public void profileClassInfoSchoolCentreAndFollowedActivities() throws Exception {
		MydataActivity data = open(R.id.actity_mydata, MydataActivity.class);
		assertEquals("我的资料", text(data, R.id.layout_title_text));
		// The profile's title bar hides its right icon, and its left icon closes the screen.
		assertEquals(View.GONE, data.findViewById(R.id.imageView2).getVisibility());
		data.findViewById(R.id.imageView1).performClick();
		assertTrue(data.isFinishing());

		// the class info shows the class of the class page last open
		Harness.login("13800000901", "chen2024");
		// The class page is opened first and waited on, because the class info screen shows the
		// class of that page.
		Myhome home = Robolectric.buildActivity(Myhome.class).setup().get();
		Harness.waitFor("the class", () -> "通信工程2401班".equals(text(home, R.id.bantuanbanji_name)));
		Bantuan_mess info = open(R.id.actity_bantuan_mess, Bantuan_mess.class);
		assertEquals("班团信息", text(info, R.id.topbar_));
		assertEquals("浙江工业大学", text(info, R.id.bantuan_xuexiao));
		assertEquals("信息工程学院", text(info, R.id.bantuan_xueyuan));
		assertEquals("2024", text(info, R.id.bantuan_year));
		assertEquals("通信工程2401班", text(info, R.id.bantuan_time));

		SchoolCenterActivity centre = open(R.id.actity_school_center, SchoolCenterActivity.class);
		centre.findViewById(R.id.school_center_image_back).performClick();
		assertTrue(centre.isFinishing());

		// This only checks that the row opens its screen.
		open(R.id.actity_myningbo_data, myningbo_data.class);

		FocusAttentionAC followed = open(R.id.actity_focus, FocusAttentionAC.class);
		View more = followed.findViewById(R.id.huodong_mess);
		// Each tap on the header toggles the detail view between gone and visible.
		assertEquals(View.GONE, more.getVisibility());
		followed.findViewById(R.id.huodong_textView1).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		followed.findViewById(R.id.huodong_textView1).performClick();
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void featuredActivitiesAndMyYouthLeagueActivities() throws Exception {
		SiftActivity sift = open(R.id.actity_sift, SiftActivity.class);
		assertEquals("精选活动", text(sift, R.id.layout_title_text));
		Gallery flow = (Gallery) sift.findViewById(R.id.gallery_flow);
		// The flow holds eight covers, and the first one is tested for its picture.
		assertEquals(8, flow.getAdapter().getCount());
		// each cover, first the app's own picture, becomes the activity's picture with its reflection
		ImageView cover = (ImageView) flow.getAdapter().getView(0, null, flow);
		// Waits until the cover's bitmap is 184 pixels high, the sum 120 + 4 + 60.
		Harness.waitFor("the activity's picture", () -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 120 + 4 + 60);
		flow.setSelection(3);
		// Selecting index 3 fills the header fields with that activity's name, owner and time.
		Harness.waitFor("the selected activity", () -> "10300".equals(text(sift, R.id.sift_txt_HDname)));
		assertEquals("___0300__", text(sift, R.id.sift_txt_name));
		assertEquals("2010-303", text(sift, R.id.sift_txt_HDtime));

		// the title bar's icon opens and closes the menu
		ListView menu = (ListView) sift.findViewById(R.id.sift_layout_list);
		sift.findViewById(R.id.imageView2).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The menu row at index 2 carries the same title as the youth-league screen.
		assertEquals("我的团学", rowText(menu, 2, R.id.dialog_text));
		sift.findViewById(R.id.imageView2).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		flow.performItemClick(flow.getSelectedView(), 3, 3);
		// Tapping the cover at index 3 opens that activity with uid "3".
		assertEquals("3", Harness.started(sift, MyTuanXuehuoDong.class).getStringExtra("uid"));

		MyTuanxueActivity mine = open(R.id.actity_mytuanxue, MyTuanxueActivity.class);
		assertEquals("我的团学", text(mine, R.id.layout_title_text));
		ListView list = ((PullDownView) mine.findViewById(R.id.mytuanxue_listView1)).getListView();
		// The youth-league list shows a page of 20 right away, with no wait.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("100", rowText(list, 1, R.id.mytuanxue_txt_HDname));
		list.performItemClick(list.getChildAt(1), 1, 1);
		MyTuanXuehuoDong one = Harness.next(mine, MyTuanXuehuoDong.class);
		assertEquals("活动详情", text(one, R.id.layout_title_text));
		one.findViewById(R.id.mytuanxuecnajia_imge).performClick();
		// Each action button on the detail screen gives its own toast, and the left title icon
		// closes the screen.
		Harness.waitForToast("参加活动");
		one.findViewById(R.id.mytuanxueguanzhu_imge).performClick();
		Harness.waitForToast("关注活动");
		one.findViewById(R.id.imageView1).performClick();
		assertTrue(one.isFinishing());
	}
}
