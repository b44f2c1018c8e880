/*
 * Tests the micro-task screens. post sends a task straight to the server as the logged-in user,
 * and tid and newest read the server's "tasks" table. hall opens the task hall from the main
 * screen's left menu, and shown waits for its list to load. rows turns each row into a
 * "title|reward|time" string, with "|state" added for rows of the other layout; titles, open and
 * scrollToEnd build on that list. The expected newest order is computed from the table itself, so
 * the tests compare the hall against it rather than against fixed titles.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.SentWrwActivity;

/**
 * Micro-tasks: posting one, the task hall in its three orders with paging, and my tasks and the
 * tasks I accepted with their state.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** A task posted by the logged-in user as the posting screen sends it. */
	private static void post(String title, int gold) throws Exception {
		// Sends the form fields the posting screen sends to address index 127. The reply's status
		// must be "1".
		String reply = PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 127),
				"&titile=" + title + "&phone=13900000000&gold=" + gold + "&type=0&qq=&content=" + title + "的内容");
		assertEquals("1", new JSONObject(reply).getString("status"));
	}

	/** Twenty-one tasks posted by the logged-in user, one more than a page. */
	private static void tasks(String prefix) throws Exception {
		for (int i = 1; i <= 21; i++) {
			// Titles are padded to two digits, so the third is prefix plus "03". Because % binds
			// before +, rewards are 10 plus i*37 modulo 50: i = 1 gives 47, i = 2 gives 34, and
			// every value lies between 10 and 59.
			post(prefix + (i < 10 ? "0" : "") + i, 10 + i * 37 % 50);
		}
	}

	private static String tid(String title) throws Exception {
		JSONArray tasks = Harness.table("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			if (title.equals(tasks.getJSONObject(i).getString("title"))) {
				return tasks.getJSONObject(i).getString("tid");
			}
		}
		// Fails the test instead of returning null when no task has the title.
		throw new AssertionError("no task " + title);
	}

	/** The titles of all tasks the server holds, the newest first. */
	private static List<String> newest() throws Exception {
		JSONArray table = Harness.table("tasks");
		List<JSONObject> tasks = new ArrayList<JSONObject>();
		for (int i = 0; i < table.length(); i++) {
			tasks.add(table.getJSONObject(i));
		}
		// Orders by task_time, newest first, and for equal times by higher tid first. This gives
		// tasks posted at the same time a fixed order.
		tasks.sort((a, b) -> a.optLong("task_time") != b.optLong("task_time") ? Long.compare(b.optLong("task_time"), a.optLong("task_time"))
				: Integer.compare(b.optInt("tid"), a.optInt("tid")));
		List<String> titles = new ArrayList<String>();
		for (JSONObject t : tasks) {
			titles.add(t.optString("title"));
		}
		return titles;
	}

	/** The task hall as the main screen's left menu opens it, with its first page shown. */
	private static WeiRenWuActivity hall() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_weirenwu).performClick();
		return shown(Harness.next(main, WeiRenWuActivity.class));
	}

	/** Waits until the screen's list is loaded. */
	private static WeiRenWuActivity shown(WeiRenWuActivity hall) throws Exception {
		// Both conditions must hold: the loading bar is gone and the list has an adapter.
		Harness.waitFor("the tasks", () -> hall.findViewById(R.id.huodong_bar_loading).getVisibility() == View.GONE
				&& ((ListView) hall.findViewById(R.id.rewnu_listView)).getAdapter() != null);
		return hall;
	}

	/** Picks one of the lists from the title's menu. */
	private static void menu(WeiRenWuActivity hall, int item, String title) throws Exception {
		// The menu opens under the title and closes after a pick, and the title then names the
		// chosen list.
		hall.findViewById(R.id.renwu_textView1).performClick();
		assertEquals(View.VISIBLE, hall.findViewById(R.id.weirenwu_linermian).getVisibility());
		hall.findViewById(item).performClick();
		assertEquals(View.GONE, hall.findViewById(R.id.weirenwu_linermian).getVisibility());
		assertEquals(title, text(hall, R.id.renwu_textView1));
		shown(hall);
	}

	private static ListView list(WeiRenWuActivity hall) {
		return (ListView) hall.findViewById(R.id.rewnu_listView);
	}

	/** Each row laid out as "title|reward|time|state" (the hall's rows have no state). */
	private static List<String> rows(WeiRenWuActivity hall) {
		ListView list = list(hall);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Hall rows have the name view. The other lists' rows use another layout that also has
			// a state view.
			if (row.findViewById(R.id.huodong_natme_textView) != null) {
				rows.add(text(row, R.id.huodong_natme_textView) + "|" + text(row, R.id.huodng_gold_textView) + "|"
						+ text(row, R.id.huodong_time_textView));
			} else {
				rows.add(text(row, R.id.huodong_mess_textView1) + "|" + text(row, R.id.huodong_mess_textView3) + "|"
						+ text(row, R.id.huodong_mees_teimetextView4) + "|" + text(row, R.id.duoong_zhuangtai_imageView2));
			}
		}
		return rows;
	}

	private static List<String> titles(WeiRenWuActivity hall) {
		List<String> titles = new ArrayList<String>();
		for (String row : rows(hall)) {
			// The title is the text before the first bar.
			titles.add(row.substring(0, row.indexOf('|')));
		}
		return titles;
	}

	/** Drags the list to its end and lets go there, as a finger does; the next page comes in. */
	private static void scrollToEnd(WeiRenWuActivity hall) throws Exception {
		ListView list = list(hall);
		int count = list.getAdapter().getCount();
		// Selects the last row and waits until it is actually visible. It then drags upward 100
		// pixels, from y 300 to 200, over 1.2 seconds and releases there, which triggers the next
		// page.
		list.setSelection(count - 1);
		Harness.waitFor("the end of the list", () -> list.getLastVisiblePosition() == count - 1);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 100, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, 200, 0));
		// The new page counts as loaded only once there are more rows and the loading bar has gone
		// again.
		Harness.waitFor("the next page", () -> list.getAdapter().getCount() > count
				&& hall.findViewById(R.id.huodong_bar_loading).getVisibility() == View.GONE);
	}

	/** Opens the row's task as a tap on it does. */
	private static Welcome open(WeiRenWuActivity hall, String title) throws Exception {
		int at = titles(hall).indexOf(title);
		assertTrue(title + " listed", at >= 0);
		ListView list = list(hall);
		list.setSelection(at);
		shadowOf(list).populateItems();
		// Only visible rows have child views. The row is first brought on screen and populated,
		// then its child is taken at its index minus the first visible position.
		list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, at);
		Welcome task = Harness.next(hall, Welcome.class);
		Harness.waitFor("the task " + title, () -> title.equals(text(task, R.id.huodongmess_title)));
		return task;
	}

	/** Puts the input focus into the content, as a tap on it does. */
	private static void write(SentWrwActivity send, EditText content) {
		content.requestFocus();
		// Requesting focus and setting it on the shadow window together make the screen treat the
		// content field as focused.
		shadowOf(send).setCurrentFocus(content);
	}

	/** Taps publish and expects the check's toast. */
	private static void refused(SentWrwActivity send, String toast) {
		send.findViewById(R.id.sent_weirenwu_bt2).performClick();
		// The toast is read at once, with no wait, because each check refuses before anything is
		// sent.
		assertEquals(toast, Harness.toast());
	}

	/** Fills the posting form with all it needs and publishes; the new hall comes up. */
	private static WeiRenWuActivity publish(SentWrwActivity send, String title) throws Exception {
		((EditText) send.findViewById(R.id.title_for_renwu)).setText(title);
		((EditText) send.findViewById(R.id.y_for_renwu)).setText("8");
		((EditText) send.findViewById(R.id.phone_for_renwu)).setText("13800001403");
		send.findViewById(R.id.choose_renwu).performClick();
		// Picks the type at index 1 from the type dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		send.findViewById(R.id.send_renwu_content).requestFocus();
		((EditText) send.findViewById(R.id.send_renwu_content)).setText(title + "，谢谢");
		send.findViewById(R.id.sent_weirenwu_bt2).performClick();
		Harness.waitForToast("发布成功");
		// Publishing opens a new hall, and the helper waits for its list.
		return shown(Harness.next(send, WeiRenWuActivity.class));
	}

	@Test
	public void taskIsPostedAfterItsChecksAndListedInTheHall() throws Exception {
		Harness.login("13800001403", "jing2024");
		WeiRenWuActivity hall = hall();
		hall.findViewById(R.id.sent_weirenwu_bt).performClick();
		SentWrwActivity send = Harness.next(hall, SentWrwActivity.class);
		// Opening the posting screen closes the hall.
		assertTrue(hall.isFinishing());
		// the emoticon button opens the panel with no view focused
		send.findViewById(R.id.issuweibo_image_face).performClick();
		assertEquals(View.VISIBLE, send.findViewById(R.id.viewpager).getVisibility());

		// Each refusal names the first empty field, checked in this order: title, coins, phone,
		// type, then content.
		refused(send, "任务标题不能为空");
		((EditText) send.findViewById(R.id.title_for_renwu)).setText("求借一把雨伞");
		refused(send, "小Y币不能为空");
		((EditText) send.findViewById(R.id.y_for_renwu)).setText("3");
		refused(send, "手机号不能为空");
		((EditText) send.findViewById(R.id.phone_for_renwu)).setText("13800001403");
		((EditText) send.findViewById(R.id.qq_for_renwu)).setText("12345678");
		refused(send, "请选择任务类型");
		send.findViewById(R.id.choose_renwu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Item 2 of the dialog is shown with this label and stored as type 2.
		assertEquals("其他", text(send, R.id.choose_renwu));
		refused(send, "任务内容不能为空");

		EditText content = (EditText) send.findViewById(R.id.send_renwu_content);
		write(send, content);
		// The panel is hidden while the content has focus, and saving the content brings it back.
		assertEquals(View.GONE, send.findViewById(R.id.linearlayout_p).getVisibility());
		content.setText("下午两点图书馆门口");
		send.findViewById(R.id.save_weirenwu_content).performClick();
		assertEquals(View.VISIBLE, send.findViewById(R.id.linearlayout_p).getVisibility());
		send.findViewById(R.id.sent_weirenwu_bt2).performClick();
		Harness.waitForToast("发布成功");
		WeiRenWuActivity listed = shown(Harness.next(send, WeiRenWuActivity.class));
		assertTrue(send.isFinishing());

		// The last row of the table is the new task. Its uid is the poster's and its status is
		// "1".
		JSONObject task = Harness.table("tasks").getJSONObject(Harness.table("tasks").length() - 1);
		assertEquals("1403|求借一把雨伞|3|13800001403|2|12345678|下午两点图书馆门口|1", task.getString("uid") + "|" + task.getString("title") + "|"
				+ task.getString("gold") + "|" + task.getString("phone") + "|" + task.getString("type") + "|" + task.getString("qq") + "|"
				+ task.getString("content") + "|" + task.getString("status"));
		// A task just posted shows its reward with the currency word and its time as just now.
		assertTrue(rows(listed).contains("求借一把雨伞|3最币|发布时间:刚刚"));
	}

	@Test
	public void hallListsTheNewestTheMostAcceptedAndTheHighestRewardAndPages() throws Exception {
		Harness.login("13800001404", "tao2024");
		tasks("大厅任务");
		post("大厅高悬赏", 99999);
		String hot = tid("大厅任务03");
		// Two other users accept task 03 through address index 74, making it the most accepted.
		for (String[] user : new String[][] { { "13800001405", "dong2024" }, { "13800001406", "fang2024" } }) {
			Harness.login(user[0], user[1]);
			PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 74), "tid=" + hot);
		}

		WeiRenWuActivity hall = hall();
		assertTrue(((RadioButton) hall.findViewById(R.id.radio_zuixin)).isChecked());
		List<String> newest = newest();
		// The first page is the 20 newest. One scroll adds up to 20 more, capped by how many tasks
		// the server holds.
		assertEquals(newest.subList(0, 20), titles(hall));
		scrollToEnd(hall);
		assertEquals(newest.subList(0, Math.min(40, newest.size())), titles(hall));

		hall.findViewById(R.id.radio_remen).performClick();
		shown(hall);
		Harness.waitFor("the most accepted", () -> "大厅任务03".equals(titles(hall).get(0)));
		// The most-accepted order also shows a page of 20.
		assertEquals(20, titles(hall).size());

		hall.findViewById(R.id.radio_zuigao).performClick();
		Harness.waitFor("the highest reward", () -> "大厅高悬赏".equals(titles(hall).get(0)));
		// The 99999 reward tops the highest-reward order.
		assertTrue(rows(hall).get(0).startsWith("大厅高悬赏|99999最币|发布时间:"));
	}

	@Test
	public void hallFromTheMenuPagesOnInTheNewestOrder() throws Exception {
		Harness.login("13800001404", "tao2024");
		tasks("回到大厅");
		WeiRenWuActivity hall = hall();
		// Switching to the accepted list and back to the hall must restore the newest order and
		// its paging.
		menu(hall, R.id.more_layout2, "已接任务");
		menu(hall, R.id.more_layout1, "任务大厅");
		assertTrue(((RadioButton) hall.findViewById(R.id.radio_zuixin)).isChecked());
		List<String> newest = newest();
		Harness.waitFor("the hall", () -> newest.subList(0, 20).equals(titles(hall)));
		scrollToEnd(hall);
		assertEquals(newest.subList(0, Math.min(40, newest.size())), titles(hall));
	}

	@Test
	public void myTasksAndAcceptedTasksShowTheirState() throws Exception {
		Harness.login("13800001401", "xue2024");
		post("帮忙打印论文", 12);

		Harness.login("13800001402", "chao2024");
		Welcome task = open(hall(), "帮忙打印论文");
		task.findViewById(R.id.huodng_button_jieshou).performClick();
		Harness.waitForToast("接受任务成功");

		WeiRenWuActivity accepted = hall();
		menu(accepted, R.id.more_layout2, "已接任务");
		// The accepted list hides the order buttons.
		assertEquals(View.GONE, accepted.findViewById(R.id.radio_zuixin).getVisibility());
		List<String> rows = rows(accepted);
		// The list holds two rows: the new, unfinished task, and a finished task this user held
		// before the test began.
		assertEquals(2, rows.size());
		assertEquals("帮忙打印论文|12最币|接受时间刚刚|未完成", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("帮忙搬宿舍|15最币|接受时间") && rows.get(1).endsWith("|已完成"));
		// A finished task still opens.
		open(accepted, "帮忙搬宿舍");

		Harness.login("13800001401", "xue2024");
		WeiRenWuActivity mine = hall();
		menu(mine, R.id.more_layout3, "我的任务");
		rows = rows(mine);
		assertEquals(2, rows.size());
		// The poster sees the same two tasks under my tasks, with the same states.
		assertTrue(rows.get(0), rows.get(0).startsWith("帮忙打印论文|12最币|") && rows.get(0).endsWith("|未完成"));
		assertTrue(rows.get(1), rows.get(1).startsWith("帮忙搬宿舍|15最币|") && rows.get(1).endsWith("|已完成"));
	}

	@Test
	public void myTasksWithNoneClearTheHallsRows() throws Exception {
		Harness.login("13800001407", "zhe2024");
		WeiRenWuActivity hall = hall();
		assertTrue(list(hall).getAdapter().getCount() > 0);
		menu(hall, R.id.more_layout3, "我的任务");
		Harness.waitForToast("您还没有接受任何任务");
		// With no tasks, the toast appears and the rows left over from the hall are cleared.
		assertEquals(0, list(hall).getAdapter().getCount());
	}

	@Test
	public void hallOpenedAfterPostingFromMyTasksOpensItsRows() throws Exception {
		Harness.login("13800001403", "jing2024");
		WeiRenWuActivity hall = hall();
		menu(hall, R.id.more_layout3, "我的任务");
		hall.findViewById(R.id.sent_weirenwu_bt).performClick();
		WeiRenWuActivity listed = publish(Harness.next(hall, SentWrwActivity.class), "帮忙带份早饭");
		Welcome task = open(listed, "帮忙带份早饭");
		// The task opened from the new hall carries its tid in the "tage" extra.
		assertEquals(tid("帮忙带份早饭"), task.getIntent().getStringExtra("tage"));
	}

	@Test
	public void aSuperSmileyOnTheThirdPageShowsAsItsPicture() throws Exception {
		Harness.login("13800001403", "jing2024");
		WeiRenWuActivity hall = hall();
		hall.findViewById(R.id.sent_weirenwu_bt).performClick();
		SentWrwActivity send = Harness.next(hall, SentWrwActivity.class);
		EditText content = (EditText) send.findViewById(R.id.send_renwu_content);
		write(send, content);
		send.findViewById(R.id.issuweibo_image_face).performClick();
		send.findViewById(R.id.super_face).performClick();
		ViewPager pager = (ViewPager) send.findViewById(R.id.viewpager);
		// Moves to the third page, then waits until the pager holds a page whose first code is
		// number 49.
		pager.setCurrentItem(2);
		Harness.waitFor("the third page", () -> grid(pager, "[超级表情49]") != null);
		GridView grid = grid(pager, "[超级表情49]");
		grid.performItemClick(null, 0, 0);
		assertEquals("[超级表情49]", content.getText().toString());
		// The code is inserted into the content as text, with one image span over it.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
	}

	/** The page of the smiley panel whose first smiley has the code. */
	private static GridView grid(ViewPager pager, String first) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			// Each page's adapter items are maps whose "text" entry holds the smiley's code. null
			// is returned when no page matches.
			if (grid.getAdapter() != null && first.equals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("text"))) {
				return grid;
			}
		}
		return null;
	}
}
