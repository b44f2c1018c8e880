/*
 * Drives the gift screens under Robolectric against the server that Harness starts before each
 * test. Each test logs in first, because centre() and send() act as whichever user logged in last.
 * centre() reaches PresentsActivity through the main screen's left menu, and shows() and mine()
 * poll the grid or list until the asynchronous loads settle. The send test walks the send screen's
 * checks in order and then reads the stored gift log and the user's coins back through
 * Harness.last. The last test posts gifts directly and then reads them in each user's received and
 * sent lists.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

/**
 * Gifts: the gift centre's three kinds, sending one to a user found by name, and the gifts
 * received and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	/**
	 * Runs before every test, so login, send and the table reads all talk to the server that
	 * Harness.start provides.
	 */
	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The gift centre as the main screen's left menu opens it, its first gifts shown. */
	private static PresentsActivity centre() throws Exception {
		// The gift centre is never built directly: the left menu's click starts it, and
		// Harness.next returns the activity that click started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_presents).performClick();
		PresentsActivity centre = Harness.next(main, PresentsActivity.class);
		GridView grid = (GridView) centre.findViewById(R.id.gifts_grid);
		// Gifts arrive asynchronously, so the helper only returns once the grid has at least one
		// child.
		Harness.waitFor("the gifts", () -> grid.getChildCount() > 0);
		return centre;
	}

	/** Taps a kind of gift and waits for the grid to show the gifts named. */
	private static void shows(PresentsActivity centre, int kind, String names) throws Exception {
		centre.findViewById(kind).performClick();
		GridView grid = (GridView) centre.findViewById(R.id.gifts_grid);
		// The names must match exactly and in grid order, so a missing or extra gift fails. For
		// example, two children give "A B " and then, after trim, "A B".
		Harness.waitFor("the gifts " + names, () -> {
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < grid.getChildCount(); i++) {
				shown.append(text(grid.getChildAt(i), R.id.gift_name)).append(' ');
			}
			return names.equals(shown.toString().trim());
		});
	}

	/** The row of my gifts carrying the message, once it shows. */
	private static View mine(PresentsActivity centre, String message) throws Exception {
		ListView list = (ListView) centre.findViewById(R.id.gifts_list);
		// A one-element array lets the polling lambda hand the row back. It is reset on each poll
		// so that a row from an earlier layout cannot count, and if several rows match, the last
		// one wins.
		View[] row = new View[1];
		Harness.waitFor("the gift with " + message, () -> {
			// populateItems makes Robolectric lay out the adapter's rows, so getChildCount
			// reflects the current data.
			shadowOf(list).populateItems();
			row[0] = null;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (message.equals(text(list.getChildAt(i), R.id.mygift_liuyan_content))) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** The logged-in user sends a gift as the send screen does. */
	private static void send(String gift, String to, String message) throws Exception {
		// Bypasses the UI and posts as the last logged-in user with sendWay fixed at 1. The
		// message goes into the query string as it is, so it should hold no '&'.
		PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 167), "&sendInfo=" + message + "&sendWay=1&giftid=" + gift + "&uid=" + to);
	}

	@Test
	public void theGiftCentreShowsItsThreeKinds() throws Exception {
		Harness.login("13800001803", "yuan2024");
		PresentsActivity centre = centre();
		shows(centre, R.id.gifts_zuixin, "毛绒熊 音乐盒");
		shows(centre, R.id.gifts_mianfei, "棒棒糖 笑脸");
		shows(centre, R.id.gifts_remen, "玫瑰花 巧克力");
		// The last kind tapped stays in the grid, so this child is the first gift of the
		// gifts_remen kind.
		View rose = ((GridView) centre.findViewById(R.id.gifts_grid)).getChildAt(0);
		assertEquals("10个小Y币", text(rose, R.id.gift_price));
		assertTrue(text(rose, R.id.gift_num).startsWith("限量:"));
	}

	@Test
	public void aGiftGoesToAUserFoundByNameAfterTheChecksInOrder() throws Exception {
		Harness.login("13800001801", "fan2024");
		PresentsActivity centre = centre();
		GridView grid = (GridView) centre.findViewById(R.id.gifts_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PresentsSentActivity sent = Harness.next(centre, PresentsSentActivity.class);
		// The coins are read from the users table before sending, and the screen must show the
		// same value, so later arithmetic starts from it.
		String before = Harness.last("users", "uid", "1801").getString("score");
		Harness.waitFor("my coins", () -> before.equals(text(sent.getWindow().getDecorView(), R.id.my_score)));
		assertEquals("玫瑰花", text(sent.getWindow().getDecorView(), R.id.gitf_name));

		// Each send tap reports only the first unmet check: receiver, then message, then privacy.
		sent.findViewById(R.id.gifts_send).performClick();
		assertEquals("请选择接收人", Harness.toast());
		sent.findViewById(R.id.gift_receiver).performClick();
		// The receiver tap starts the search for a result. Robolectric records this instead of
		// launching it, so the test builds SouSou_main from the recorded intent.
		IntentForResult pick = shadowOf(sent).getNextStartedActivityForResult();
		assertEquals(17, pick.requestCode);
		SouSou_main search = Robolectric.buildActivity(SouSou_main.class, pick.intent).setup().get();
		ListView users = (ListView) search.findViewById(R.id.sousou_listview_1);
		// Waiting for the initial suggestions first means the next wait sees the search's single
		// result and not the earlier list.
		Harness.waitFor("people one may know", () -> users.getAdapter().getCount() > 0);
		((EditText) search.findViewById(R.id.sousou_textvoew)).setText("苏晴岚");
		search.findViewById(R.id.sousou_btn_search).performClick();
		Harness.waitFor("the user found", () -> {
			shadowOf(users).populateItems();
			return users.getChildCount() == 1 && users.getChildAt(0).findViewById(R.id.sousou_item_text_uname) != null;
		});
		assertEquals("粉丝：1", text(users.getChildAt(0), R.id.sousou_item_text_fensi));
		users.performItemClick(users.getChildAt(0), 0, 0);
		assertTrue(search.isFinishing());
		// Returns the picked user to the send screen by hand, as the platform would.
		shadowOf(sent).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("苏晴岚", text(sent.getWindow().getDecorView(), R.id.gift_receiver));

		sent.findViewById(R.id.gifts_send).performClick();
		assertEquals("写点留言吧", Harness.toast());
		((EditText) sent.findViewById(R.id.gift_content)).setText("生日快乐");
		sent.findViewById(R.id.gifts_send).performClick();
		assertEquals("请选择发送隐私", Harness.toast());
		sent.findViewById(R.id.gift_way_private).performClick();
		sent.findViewById(R.id.gifts_send).performClick();
		Harness.waitForToast("赠送成功");
		assertTrue(sent.isFinishing());

		JSONObject log = Harness.last("gift_logs", "sendInfo", "生日快乐");
		assertNotNull(log);
		assertEquals("1801", log.getString("fromUserId"));
		assertEquals("1802", log.getString("toUserId"));
		assertEquals("2", log.getString("sendWay"));
		// The coins drop by the price shown earlier, so a before value of "100" is expected to
		// become "90".
		assertEquals(String.valueOf(Integer.parseInt(before) - 10), Harness.last("users", "uid", "1801").getString("score"));
	}

	@Test
	public void theReceiverSeesAGiftAmongReceivedGiftsAndTheSenderAmongSentOnes() throws Exception {
		Harness.login("13800001801", "fan2024");
		// Each send goes out as the user logged in just before it, so the two gifts travel in
		// opposite directions.
		send("2", "1802", "期末加油");
		Harness.login("13800001802", "lan2024");
		send("6", "1801", "谢谢你的巧克力");

		// present_list2_view switches the centre to my gifts, which starts with the received list.
		PresentsActivity received = centre();
		received.findViewById(R.id.present_list2_view).performClick();
		View gift = mine(received, "期末加油");
		assertTrue(text(gift, R.id.mygift_name).matches("高远帆在.*花费了20个小Y币 赠送给 我的礼物"));
		assertEquals("高远帆 还给您留言：", text(gift, R.id.mygift_liuyan));

		Harness.login("13800001801", "fan2024");
		PresentsActivity sender = centre();
		sender.findViewById(R.id.present_list2_view).performClick();
		mine(sender, "谢谢你的巧克力");
		// In my-gifts mode the gifts_zuixin tap switches to the sent list, whose rows are worded
		// from the sender's side.
		sender.findViewById(R.id.gifts_zuixin).performClick();
		gift = mine(sender, "期末加油");
		assertTrue(text(gift, R.id.mygift_name).matches("我 在 .*花费了20个小Y币 赠送给 苏晴岚 的礼物"));

		// back to the gift centre and into my gifts again: the received list, worded as received
		sender.findViewById(R.id.present_list1_view).performClick();
		sender.findViewById(R.id.present_list2_view).performClick();
		gift = mine(sender, "谢谢你的巧克力");
		assertEquals("苏晴岚 还给您留言：", text(gift, R.id.mygift_liuyan));
	}
}
