/*
 * Drives the group screens end to end under Robolectric, against the server that Harness starts
 * before each test. Every test logs a user in and reaches the groups list through the main
 * screen's left menu and My groups. From there it clicks through search, applying, creating and a
 * group's page. Robolectric only records the screens an activity starts, so each step takes the
 * recorded intent and builds the next screen from it with Harness.next. Results are checked both
 * in the views and in the server's tables, read back with Harness.last, so the assertions depend
 * on the server's seeded rows and on what earlier steps wrote.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import zqc.zju.newview.PullDownView;
import zqc.zju.zuiyoung.GroupOrgActivity;
import zqc.zju.zuiyoung.MyGrounp;
import zqc.zju.zuiyoung.R;

/**
 * The groups of one's school: the list with one's join state, searching, applying, creating one, and
 * a group's page with its members, applicants, albums and posts.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	@Before
	public void start() throws Exception {
		// Runs before every test, so the server is up and the emoticon animation threads of
		// earlier tests' screens are stopped before this test's screens draw.
		Harness.start();
	}

	/** The groups list as the main screen's left menu reaches it, through My groups. */
	private static GroupOrgActivity groups() throws Exception {
		// setup() takes the main screen through create, start and resume, so the left menu's views
		// exist before showLeft opens it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		// The click only records an intent; Harness.next waits for it and creates MyGrounp from
		// it, as the next line does for the groups list.
		main.findViewById(R.id.actity_shetuan).performClick();
		MyGrounp mine = Harness.next(main, MyGrounp.class);
		mine.findViewById(R.id.me_main_xiangce).performClick();
		// Each call builds a new main screen and a new list, so a test that calls groups() twice
		// gets a freshly loaded list rather than a filtered one.
		return Harness.next(mine, GroupOrgActivity.class);
	}

	/** The row of the group with this title, or null. */
	private static View group(ListView list, String title) {
		// Matches the exact name text among the list's populated rows, so it stays null until the
		// adapter holds that group.
		return row(list, R.id.shetuan_name, title);
	}

	/**
	 * The label on the row's join button, which the tests read as the join state; it throws
	 * NullPointerException if no row has the title, so callers wait for the row first.
	 */
	private static String button(ListView list, String title) {
		return ((TextView) group(list, title).findViewById(R.id.qunzu_add_bt)).getText().toString();
	}

	@Test
	public void groupsShowJoinStatesFindByWordAndTakeAnApplication() throws Exception {
		// This user's seeded state gives the three labels below: an outsider to one group, a
		// member of another and an applicant to the third.
		Harness.login("13800001305", "mu2024");
		GroupOrgActivity groups = groups();
		ListView list = (ListView) groups.findViewById(R.id.group_listview_1);
		// The list loads from the server, so rows are polled for while the main looper idles
		// rather than read right after creation.
		Harness.waitFor("the groups", () -> group(list, "青年志愿者协会") != null);
		assertEquals("申请加入", button(list, "青年志愿者协会"));
		assertEquals("已加入", button(list, "校园骑行群"));
		assertEquals("申请中...", button(list, "考研互助群"));
		assertEquals("公益", ((TextView) group(list, "青年志愿者协会").findViewById(R.id.shetuan_gonggao)).getText().toString());

		((EditText) groups.findViewById(R.id.group_searchedit)).setText("骑行");
		// The search button shows once the field holds text, and clicking it replaces the list
		// with the matches, here exactly one row.
		assertEquals(View.VISIBLE, groups.findViewById(R.id.group_btn_search).getVisibility());
		groups.findViewById(R.id.group_btn_search).performClick();
		Harness.waitFor("the groups found", () -> list.getCount() == 1 && group(list, "校园骑行群") != null);
		((EditText) groups.findViewById(R.id.group_searchedit)).setText("合唱");
		groups.findViewById(R.id.group_btn_search).performClick();
		// A search with no match must both toast and empty the list, not keep the earlier one-row
		// result.
		Harness.waitForToast("没有找到相关群组");
		Harness.waitFor("the list cleared", () -> list.getCount() == 0);

		// A fresh groups screen is opened because the searched list now holds no rows.
		GroupOrgActivity again = groups();
		ListView all = (ListView) again.findViewById(R.id.group_listview_1);
		Harness.waitFor("the groups", () -> group(all, "青年志愿者协会") != null);
		group(all, "青年志愿者协会").findViewById(R.id.qunzu_add_bt).performClick();
		// The join button starts the apply screen for a result, so the request is taken from the
		// for-result queue, and its request code must be 7.
		IntentForResult request = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(7, request.requestCode);
		// The apply screen is built from the very intent the list sent, so it applies to the group
		// it was opened for.
		Qunzu_Add_Activity apply = Robolectric.buildActivity(Qunzu_Add_Activity.class, request.intent).setup().get();
		apply.findViewById(R.id.apply_submit_bt).performClick();
		// An empty reason is refused with a toast at once, before any request, so no wait is
		// needed.
		assertEquals("请输入申请说明", Harness.toast());
		((EditText) apply.findViewById(R.id.qunzu_reason_edit)).setText("想参加周末的志愿服务");
		apply.findViewById(R.id.apply_submit_bt).performClick();
		Harness.waitForToast("申请已提交，请等待审核");
		assertTrue(apply.isFinishing());
		// The server's membership row for this user in group 1303 must carry the typed reason,
		// showing that the application reached the server.
		assertEquals("想参加周末的志愿服务", Harness.last("assn_members", "assn_id", "1303", "uid", "1305").getString("reason"));
		// the list reloads on the join screen's result
		shadowOf(again).receiveResult(request.intent, shadowOf(apply).getResultCode(), null);
		// After the reload, the row's button must show the pending label.
		Harness.waitFor("the row applied", () -> "申请中...".equals(button(all, "青年志愿者协会")));
		// The button is disabled while the application waits, so the row can't start a second one.
		assertTrue(!group(all, "青年志愿者协会").findViewById(R.id.qunzu_add_bt).isEnabled());
	}

	@Test
	public void creatingAGroupChecksItsFieldsInOrder() throws Exception {
		Harness.login("13800001306", "yu2024s");
		GroupOrgActivity groups = groups();
		groups.findViewById(R.id.create_group).performClick();
		Qunzu_Create_Activity create = Harness.next(groups, Qunzu_Create_Activity.class);
		// While the form is incomplete, each submit must toast the message for the first empty
		// field; the loop fills that field only after its toast, so checks and fills must stay in
		// the order the form validates them.
		String[] checks = { "请输入群组名", "请输入群组标签", "申请内容不能为空", "请选择群组性质", "请选择群组浏览权限" };
		// fills[i] answers checks[i]; the two radio groups are set by child position: the third
		// kind of group and the first viewing permission.
		Runnable[] fills = { () -> ((EditText) create.findViewById(R.id.qunzu_add_title)).setText("摄影爱好者"),
				() -> ((EditText) create.findViewById(R.id.qunzu_add_tag)).setText("摄影"),
				() -> ((EditText) create.findViewById(R.id.qunzu_reason_edit)).setText("交流拍照技巧"),
				() -> check(create, R.id.qunzu_add_pro_gp, 2), () -> check(create, R.id.qunzu_add_private_gp, 0) };
		for (int i = 0; i < checks.length; i++) {
			create.findViewById(R.id.apply_submit_bt).performClick();
			assertEquals(checks[i], Harness.toast());
			fills[i].run();
		}
		// With all five fields filled, this sixth click is the one that submits.
		create.findViewById(R.id.apply_submit_bt).performClick();
		Harness.waitForToast("群组创建成功");
		assertTrue(create.isFinishing());
		// The newest row with the title is the one just created; its fields show how the form's
		// choices are sent, e.g. the third kind as type 3 and the first permission as outward 1.
		JSONObject made = Harness.last("assns", "title", "摄影爱好者");
		assertEquals("1", made.getString("org"));
		assertEquals("摄影", made.getString("tag"));
		assertEquals("3", made.getString("type"));
		assertEquals("1", made.getString("outward"));
		assertEquals("交流拍照技巧", made.getString("content"));
		assertEquals("1301", made.getString("school_id"));
		// The creator is stored as a member of the new group with role 2, which is why the fresh
		// list below shows it as joined.
		assertEquals("2", Harness.last("assn_members", "assn_id", made.getString("assn_id"), "uid", "1306").getString("role"));

		ListView list = (ListView) groups().findViewById(R.id.group_listview_1);
		Harness.waitFor("the new group", () -> group(list, "摄影爱好者") != null);
		assertEquals("已加入", button(list, "摄影爱好者"));
	}

	/**
	 * Selects a radio button by its position, because RadioGroup.check takes the child's view id;
	 * the index must be within the child count and the child must have an id.
	 */
	private static void check(Activity a, int group, int index) {
		RadioGroup g = (RadioGroup) a.findViewById(group);
		g.check(g.getChildAt(index).getId());
	}

	/** A group's page, as a row of the groups list opens it. */
	private static Qunzu_Info_activity page(String title) throws Exception {
		GroupOrgActivity groups = groups();
		ListView list = (ListView) groups.findViewById(R.id.group_listview_1);
		Harness.waitFor("the groups", () -> group(list, title) != null);
		View row = group(list, title);
		// The row is clicked through the ListView, so the list's item-click listener runs and
		// starts the group page.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Qunzu_Info_activity page = Harness.next(groups, Qunzu_Info_activity.class);
		// The page loads its details from the server, so it counts as ready only once its name
		// field shows the title.
		Harness.waitFor("the group", () -> title.equals(text(page, R.id.bantuanxueyuan_name)));
		return page;
	}

	@Test
	public void managerSeesTheGroupTakesAnApplicantInAndOpensItsAlbums() throws Exception {
		// Logs in as a manager of the group, so the member screen offers the applicants and lets
		// this user take one in.
		Harness.login("13800001301", "fan2024y");
		Qunzu_Info_activity page = page("青年志愿者协会");
		assertEquals("组织校内外志愿服务", text(page, R.id.bantuanbanji_name));

		page.findViewById(R.id.bantuan_friends).performClick();
		Qunzu_Member_Activity members = Harness.next(page, Qunzu_Member_Activity.class);
		ListView list = (ListView) members.findViewById(R.id.member_listView1);
		// The adapter is checked first because it exists only once the members have arrived; both
		// members must show before the test goes on.
		Harness.waitFor("the members", () -> list.getAdapter() != null && row(list, R.id.contactitem_nick, "杨帆") != null
				&& row(list, R.id.contactitem_nick, "程橙") != null);
		// the applicants are asked for once the members have come
		Harness.waitFor("the applicants", () -> ReflectionHelpers.getField(members, "listshengq") != null);
		// Tapping the top bar and then the more button switches the list to the applicants, which
		// were waited for above.
		members.findViewById(R.id.topbar_).performClick();
		members.findViewById(R.id.phones_button_genduo).performClick();
		assertTrue(row(list, R.id.shengqing_item_name, "周敏") != null);
		row(list, R.id.shengqing_item_name, "周敏").findViewById(R.id.shengiqng_item_add).performClick();
		// Taking the applicant in removes their row, and the server then holds their membership
		// with state 1.
		Harness.waitFor("周敏 taken in", () -> row(list, R.id.shengqing_item_name, "周敏") == null);
		assertEquals("1", Harness.last("assn_members", "assn_id", "1303", "uid", "1302").getString("state"));

		page.findViewById(R.id.bantuan_picture).performClick();
		QunZuPhotoActivity albums = Harness.next(page, QunZuPhotoActivity.class);
		// The albums screen's header repeats the group's name and description from the page that
		// opened it.
		assertEquals("青年志愿者协会", text(albums, R.id.class_top_xyname));
		assertEquals("组织校内外志愿服务", text(albums, R.id.class_top_bjname));
		ListView albumList = (ListView) albums.findViewById(R.id.listView1);
		Harness.waitFor("the album", () -> albumList.getAdapter() != null && albumList.getCount() == 1);
		// populateItems turns the adapter's rows into child views, so getChildAt(0) is the single
		// album's row.
		shadowOf(albumList).populateItems();
		assertEquals("志愿活动", ((TextView) albumList.getChildAt(0).findViewById(R.id.phone_list_name)).getText().toString());
	}

	@Test
	public void aMemberPostsToTheGroupEvenAfterOpeningAClub() throws Exception {
		Harness.login("13800001304", "cheng2024");
		// a club page opened before keeps its club in the shared fields
		Intent club = new Intent(RuntimeEnvironment.getApplication(), Shetuan_main_activity.class).putExtra("uis", "1301");
		// The club page is built directly from an intent that names club 1301, not through the
		// menus, and it stays alive while the group page opens.
		Shetuan_main_activity clubPage = Robolectric.buildActivity(Shetuan_main_activity.class, club).setup().get();
		// Waiting for the club's name ensures its data has loaded before the group page opens
		// after it.
		Harness.waitFor("the club", () -> "围棋社".equals(text(clubPage, R.id.bantuanxueyuan_name)));

		Qunzu_Info_activity page = page("青年志愿者协会");
		page.findViewById(R.id.bantuan_weibosend).performClick();
		IssueWeiboActivity compose = Harness.next(page, IssueWeiboActivity.class);
		((EditText) compose.findViewById(R.id.issuweribo_editText)).setText("周六去敬老院");
		// The compose screen was opened from the group page, so the post should go to that group
		// and not to the club opened earlier.
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		Harness.waitForToast("发送成功");
		// The stored post must be addressed to the group (send_obj 1303).
		assertEquals("1303", Harness.last("feeds", "uid", "1304", "feed_content", "周六去敬老院").getString("send_obj"));

		// A newly opened group page loads its posts again, so the list should now include the new
		// post.
		ListView posts = ((PullDownView) page("青年志愿者协会").findViewById(R.id.bantuan_weibolistview)).getListView();
		Harness.waitFor("the post on the group page", () -> {
			// Rows are repopulated on each poll, because each idle of the main looper may change
			// the adapter's contents.
			shadowOf(posts).populateItems();
			return posts.getChildCount() > 0
					&& "周六去敬老院".equals(((TextView) posts.getChildAt(0).findViewById(R.id.text_count)).getText().toString());
		});
		// No post at all may be addressed to the club, so the club page's fields did not redirect
		// the post.
		assertNull(Harness.last("feeds", "send_obj", "1301"));
	}
}
