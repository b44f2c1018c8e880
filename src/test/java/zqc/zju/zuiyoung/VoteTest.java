/*
 * Robolectric tests of the vote feature: starting a vote through the add screen, the list of votes
 * with its countdowns and option bars, voting on the detail screen, and paging the list by pull
 * gestures. Votes reach the list in one of two ways. Either start() sends them straight to the
 * server, or the add screen sends them and its result is then fed back to the list by hand. The
 * helpers votes, row, paged and drag reach the list, wait for a row, page down until a row shows,
 * and produce the pull gestures. Checks read the screens and then the harness's vote and option
 * tables.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

/**
 * Votes: starting one with its options and deadline, the list with countdowns and bars, and voting.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The vote list as the main screen's left menu opens it. */
	private static ActivityController<VoteMainActivity> votes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The vote entry sits in the left menu, so the menu is shown before its item is clicked.
		// The list is built from the intent that the click started.
		main.showLeft();
		main.findViewById(R.id.actity_vote).performClick();
		// The controller is returned rather than the activity, because one test later delivers an
		// activity result to it and reads it again through get().
		return Robolectric.buildActivity(VoteMainActivity.class, Harness.started(main, VoteMainActivity.class)).setup();
	}

	/** The row of the list showing the vote's title, if laid out. */
	private static View shown(ListView list, String title) {
		// Gives null when the row is not laid out, for example when it is off screen or not loaded
		// yet; row() waits until it is there.
		return Harness.row(list, R.id.text_find_info_content, title);
	}

	/** The row of the list showing the vote's title, once it shows. */
	private static View row(ListView list, String title) throws Exception {
		Harness.waitFor("the vote " + title, () -> shown(list, title) != null);
		return shown(list, title);
	}

	/** Drags a finger over the view from height from to height to, and lets its delayed load start. */
	private static void drag(View pull, int from, int to) {
		// All four events share the down time t and are 20 ms apart, with one move at the
		// midpoint. For example, drag(pull, 500, 100) goes down at 500, moves through 300 to 100
		// and lifts at 100: a pull up. drag(pull, 100, 500) is a pull down.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, to, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
		// Advancing the main looper by one second runs work the release posts with a delay of up
		// to a second, which is where the load starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The row of the vote, pulling the list up for its next pages until it shows. */
	private static View paged(VoteMainActivity votes, String title) throws Exception {
		ListView list = (ListView) votes.findViewById(R.id.vote_list);
		// The loop below reads the adapter's count, so it only begins once a first page is there.
		Harness.waitFor("the first page", () -> list.getAdapter().getCount() > 0);
		// Each pass scrolls to the last row, waits until the list cannot scroll further down,
		// pulls up, and waits for more rows than before. If the pages run out before the title
		// shows, the loop can only leave through that wait for the next page.
		while (shown(list, title) == null) {
			int count = list.getAdapter().getCount();
			list.setSelection(count - 1);
			Harness.waitFor("the end of the list", () -> !list.canScrollVertically(1));
			drag(votes.findViewById(R.id.pulltofresh_view), 500, 100);
			Harness.waitFor("the next page", () -> list.getAdapter().getCount() > count);
		}
		return shown(list, title);
	}

	/** A vote started by the logged-in user as the add screen sends it, ending in a week. */
	private static void start(String title, String... opts) {
		// The deadline is in Unix seconds, one week (604800 s) ahead. For example, 1700000000000
		// ms gives 1700000000 + 604800 = 1700604800. Each option becomes one more &opt= parameter,
		// and no value is URL-encoded.
		StringBuilder params = new StringBuilder("&title=" + title + "&deadline=" + (System.currentTimeMillis() / 1000 + 7 * 86400));
		for (String opt : opts) {
			params.append("&opt=").append(opt);
		}
		PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 204), params.toString());
	}

	private static VoteInfoAddActivity add(ActivityController<VoteMainActivity> votes) throws Exception {
		// The add button must start VoteInfoAddActivity for a result with request code 1; the two
		// assertions below pin both of these.
		votes.get().findViewById(R.id.vote_mian_add).performClick();
		IntentForResult request = shadowOf(votes.get()).getNextStartedActivityForResult();
		assertEquals(VoteInfoAddActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		return Robolectric.buildActivity(VoteInfoAddActivity.class, request.intent).setup().get();
	}

	@Test
	public void aVoteStartedWithOptionsAndADeadlineShowsInTheReloadedList() throws Exception {
		Harness.login("13800001803", "yuan2024");
		ActivityController<VoteMainActivity> votes = votes();
		VoteInfoAddActivity add = add(votes);
		((EditText) add.findViewById(R.id.vote_add_content)).setText("班级春游去哪里");
		((EditText) add.findViewById(R.id.vote_add_opt1)).setText("西湖");
		((EditText) add.findViewById(R.id.vote_add_opt2)).setText("灵隐寺");
		// A third option field only appears after add_option_bt is clicked, so opt3 is filled only
		// after it.
		add.findViewById(R.id.add_option_bt).performClick();
		((EditText) add.findViewById(R.id.vote_add_opt3)).setText("千岛湖");
		add.findViewById(R.id.vote_add_time).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The deadline button opens a date picker. Tomorrow is set and confirmed, and idling the
		// looper runs the dialog's callback before submit.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.vote_add_submit).performClick();
		Harness.waitForToast("发起投票成功");
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Hands RESULT_OK back to the list by hand, in place of Robolectric. The list must reload
		// because of it, or the new vote would not appear.
		shadowOf(votes.get()).receiveResult(new Intent(votes.get(), VoteInfoAddActivity.class), Activity.RESULT_OK, null);
		View row = row((ListView) votes.get().findViewById(R.id.vote_list), "班级春游去哪里");
		assertEquals("陶明远", text(row, R.id.text_find_info_name));
		// A deadline chosen for tomorrow must read as one day left.
		assertTrue(text(row, R.id.text_find_info_time).startsWith("距离结束还有1天"));
		ListView bars = (ListView) row.findViewById(R.id.listview_vote);
		assertEquals(3, bars.getAdapter().getCount());
		// The bar is built from the nested adapter instead of being read as a child, since the
		// inner list need not have laid out its items.
		View bar = bars.getAdapter().getView(2, null, bars);
		assertEquals("千岛湖", text(bar, R.id.tv_title));
		assertEquals("0人", text(bar, R.id.tv_rate));
	}

	@Test
	public void startingAVoteChecksTitleOptionsAndDeadlineInTurn() throws Exception {
		Harness.login("13800001803", "yuan2024");
		VoteInfoAddActivity add = add(votes());
		add.findViewById(R.id.vote_add_submit).performClick();
		assertEquals("请输入投票标题", Harness.toast());
		((EditText) add.findViewById(R.id.vote_add_content)).setText("午饭吃什么");
		((EditText) add.findViewById(R.id.vote_add_opt1)).setText("面条");
		((EditText) add.findViewById(R.id.vote_add_opt2)).setText("米饭");
		add.findViewById(R.id.vote_opt_close2).performClick();
		assertEquals(View.GONE, ((View) add.findViewById(R.id.vote_add_opt2).getParent()).getVisibility());
		add.findViewById(R.id.vote_add_submit).performClick();
		assertEquals("请至少填写两个选项", Harness.toast());
		add.findViewById(R.id.add_option_bt).performClick();
		((EditText) add.findViewById(R.id.vote_add_opt2)).setText("饺子");
		add.findViewById(R.id.vote_add_submit).performClick();
		assertEquals("请选择截止时间", Harness.toast());
		// None of the refused submits may have stored the vote.
		assertFalse(Harness.table("votes").toString().contains("午饭吃什么"));
	}

	@Test
	public void votingNeedsAnOptionAndCountsOnce() throws Exception {
		Harness.login("13800001803", "yuan2024");
		start("周五看什么电影", "科幻片", "喜剧片");
		ActivityController<VoteMainActivity> votes = votes();
		// The row opens the detail through its ll_above_shadow_bg area, not through an item click
		// on the list.
		row((ListView) votes.get().findViewById(R.id.vote_list), "周五看什么电影").findViewById(R.id.ll_above_shadow_bg).performClick();
		VoteInfoDetailActivity detail = Harness.next(votes.get(), VoteInfoDetailActivity.class);
		Harness.waitFor("the vote's title", () -> "周五看什么电影".equals(text(detail.getWindow().getDecorView(), R.id.text_find_info_content)));
		// Voting with no option chosen is turned down at once.
		detail.findViewById(R.id.btn_vote).performClick();
		assertEquals("请选择支持的选项", Harness.toast());

		ListView opts = (ListView) detail.findViewById(R.id.listview_vote);
		// The options are laid out so that getChildAt works. Child 1 is the second option, 喜剧片.
		shadowOf(opts).populateItems();
		View comedy = opts.getChildAt(1);
		assertEquals("喜剧片", text(comedy, R.id.tv_title));
		opts.performItemClick(comedy, 1, 1);
		detail.findViewById(R.id.btn_vote).performClick();
		Harness.waitForToast("投票成功");
		JSONObject voted = null;
		// The option is found by name. A count of 1 shows that the server counted this one vote.
		JSONArray all = Harness.table("vote_opts");
		for (int i = 0; i < all.length(); i++) {
			if ("喜剧片".equals(all.getJSONObject(i).getString("name"))) {
				voted = all.getJSONObject(i);
			}
		}
		assertEquals("1", voted.getString("num"));

		// A second vote is turned down. The toast comes only after a wait, so the refusal is not
		// made on the screen alone.
		detail.findViewById(R.id.btn_vote).performClick();
		Harness.waitForToast("您已经投过票了");
		// A new detail is built from the same intent so that the counts shown come from a fresh
		// load: the voted option 1, the other 0.
		VoteInfoDetailActivity again = Robolectric.buildActivity(VoteInfoDetailActivity.class, detail.getIntent()).setup().get();
		ListView counted = (ListView) again.findViewById(R.id.listview_vote);
		Harness.waitFor("the options", () -> counted.getAdapter() != null);
		assertEquals("1人", text(counted.getAdapter().getView(1, null, counted), R.id.tv_rate));
		assertEquals("0人", text(counted.getAdapter().getView(0, null, counted), R.id.tv_rate));
	}

	@Test
	public void anEndedVoteSaysSoAndALiveVoteDrawnInItsRowDoesNot() throws Exception {
		Harness.login("13800001803", "yuan2024");
		// The vote started here is expected first in the list, while the ended fixture vote
		// 毕业旅行去哪里 has to be paged to.
		start("社团招新海报用哪张", "蓝色", "红色");
		VoteMainActivity votes = votes().get();
		ListView list = (ListView) votes.findViewById(R.id.vote_list);
		View ended = paged(votes, "毕业旅行去哪里");
		assertEquals("投票已结束", text(ended, R.id.text_find_info_time));
		assertEquals("投票已结束", text(ended, R.id.btn_add_vote));
		int live = 0;
		assertEquals("社团招新海报用哪张", ((HashMap<?, ?>) list.getAdapter().getItem(live)).get("title"));
		// The live vote's row is drawn into the view of the ended vote. This checks that the
		// adapter resets the countdown and the button label rather than keeping 投票已结束.
		View reused = list.getAdapter().getView(live, ended, list);
		assertTrue(text(reused, R.id.text_find_info_time).startsWith("距离结束还有"));
		assertEquals("投票", text(reused, R.id.btn_add_vote));
	}

	@Test
	public void theListReloadsWhenPulledDownAndLoadsTheNextPageWhenPulledUp() throws Exception {
		Harness.login("13800001803", "yuan2024");
		// Ten new votes fill the first page, which holds 10 rows (see the count after the reload).
		// The last check needs 翻页投票1 to move off that page once 翻页投票11 is added.
		for (int i = 1; i <= 10; i++) {
			start("翻页投票" + i, "是", "否");
		}
		ActivityController<VoteMainActivity> votes = votes();
		ListView list = (ListView) votes.get().findViewById(R.id.vote_list);
		View pull = votes.get().findViewById(R.id.pulltofresh_view);
		row(list, "翻页投票1");
		start("翻页投票11", "是", "否");
		// A pull down reloads the list. 翻页投票11 shows, and the count stays at 10, so a reload
		// replaces the page instead of adding to it.
		drag(pull, 100, 500);
		row(list, "翻页投票11");
		assertEquals(10, list.getAdapter().getCount());

		// Row 9 is the last of the 10 rows; only at the end of the list does a pull up load the
		// next page, which brings back 翻页投票1.
		list.setSelection(9);
		Harness.waitFor("the end of the list", () -> !list.canScrollVertically(1));
		drag(pull, 500, 100);
		row(list, "翻页投票1");
		assertTrue(list.getAdapter().getCount() > 10);
	}
}
