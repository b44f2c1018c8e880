/*
 * Covers the topic screens: HuatiMainActivity's hot list, HuatiDetailActivity with its posts and
 * red and blue vote buttons, and HuatiCreateActivity's proposal form, whose fields are edited in
 * EditHuatiCreate. Topic titles show wrapped in # marks, so open() looks for "#name#", taps that
 * row and waits until the detail shows the same title. fill() plays a whole start-for-result round
 * trip by hand: it takes the Intent the create screen started, builds the edit screen from it,
 * submits, and hands the edit screen's result code and Intent back. Outcomes are checked on screen
 * and in the tables read with Harness.table.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.text;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.WeiboParticularActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

/**
 * Topics: the hot list, a topic with its posts and its red/blue vote, and proposing a topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The topics, as the feed tab's topic button opens them from the main screen. */
	private static HuatiMainActivity topics() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity is set up only to be the context of the Intent for HuatiMainActivity.
		return Robolectric.buildActivity(HuatiMainActivity.class, new Intent(main, HuatiMainActivity.class)).setup().get();
	}

	/** A topic's detail, opened by a tap on its row in the hot list. */
	private static HuatiDetailActivity open(HuatiMainActivity topics, String name) throws Exception {
		ListView list = (ListView) topics.findViewById(R.id.huati_listview);
		// The list fills asynchronously, so the row is polled for, then looked up again to be
		// tapped.
		Harness.waitFor("the topic " + name, () -> row(list, R.id.huati_main_titile, "#" + name + "#") != null);
		View row = row(list, R.id.huati_main_titile, "#" + name + "#");
		list.performItemClick(row, list.getPositionForView(row), 0);
		HuatiDetailActivity detail = Harness.next(topics, HuatiDetailActivity.class);
		// Waiting for the title keeps callers from reading a detail that has not loaded yet.
		Harness.waitFor("the topic's title", () -> ("#" + name + "#").equals(text(detail, R.id.huati_des_title)));
		return detail;
	}

	/** Fills a field of the proposal through its editing screen. */
	private static void fill(HuatiCreateActivity create, int row, String content) {
		create.findViewById(row).performClick();
		// The click must start EditHuatiCreate for a result; its request is taken from the shadow
		// so the edit screen can be built from the same Intent.
		IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
		EditHuatiCreate edit = Robolectric.buildActivity(EditHuatiCreate.class, request.intent).setup().get();
		((EditText) edit.findViewById(R.id.edit_huati_content)).setText(content);
		edit.findViewById(R.id.edit_huati_submit).performClick();
		// receiveResult hands the edit screen's result to the create screen's onActivityResult;
		// without it the field would stay empty.
		shadowOf(create).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void aHotTopicShowsItsHostDebateAndPostsAndTakesARedVote() throws Exception {
		Harness.login("13800001005", "kexin2024");
		// The post goes out directly through PostUtil with the topic in #...# at the start of its
		// content, and the reply text is kept as the feed id to compare with the opened post.
		String feed = PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 10), "&mid=1005&from=2&content=#期末复习#每天背五十个单词"
				+ "&app_name=public&app_id=0&type=post&location=0");
		HuatiMainActivity topics = topics();
		ListView list = (ListView) topics.findViewById(R.id.huati_listview);
		Harness.waitFor("the topic", () -> row(list, R.id.huati_main_titile, "#期末复习#") != null);
		View row = row(list, R.id.huati_main_titile, "#期末复习#");
		assertEquals("分享你的复习方法", text(row, R.id.huati_main_des));
		// The count reads 1 after the one post just sent.
		assertEquals("评论数: 1", text(row, R.id.huati_read_num));

		HuatiDetailActivity detail = open(topics, "期末复习");
		Harness.waitFor("the host", () -> "主持人:王志远".equals(text(detail, R.id.huati_des_user)));
		assertEquals("期末将至，说说你怎么复习", text(detail, R.id.huati_des_note));
		// Both sides read (0) before any vote.
		assertEquals("红方 :熬夜效率高 (0)", text(detail, R.id.huati_des_des1));
		assertEquals("蓝方 :早睡更重要 (0)", text(detail, R.id.huati_des_des2));
		ListView posts = (ListView) detail.findViewById(R.id.huati_des_listview);
		Harness.waitFor("the topic's post", () -> row(posts, R.id.text_count, "#期末复习#每天背五十个单词") != null);
		View post = row(posts, R.id.text_count, "#期末复习#每天背五十个单词");
		posts.performItemClick(post, posts.getPositionForView(post), 0);
		// The Intent is read from the detail's shadow, so the post screen is checked without being
		// built.
		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(WeiboParticularActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(feed, opened.getStringExtra("uids"));

		detail.findViewById(R.id.huati_des_bt1).performClick();
		Harness.waitForToast("投票成功");
		// The newest vote is the table's last row: this user, topic 1, and debate "1" for the red
		// button.
		JSONArray votes = Harness.table("topic_votes");
		JSONObject vote = votes.getJSONObject(votes.length() - 1);
		assertEquals("1005", vote.getString("uid"));
		assertEquals("1", vote.getString("tid"));
		assertEquals("1", vote.getString("debate"));
		assertEquals("1", vote.getString("aid"));
		// A fresh list and detail are opened so the count is read after a reload, not from the
		// screen that sent the vote.
		HuatiDetailActivity again = open(topics(), "期末复习");
		Harness.waitFor("the count", () -> "红方 :熬夜效率高 (1)".equals(text(again, R.id.huati_des_des1)));
	}

	@Test
	public void aTopicWithoutHostOrDebateTakesNoVote() throws Exception {
		Harness.login("13800001006", "zhiyuan2024");
		HuatiDetailActivity detail = open(topics(), "社团招新");
		Harness.waitFor("the description", () -> "新学期社团招新汇总".equals(text(detail, R.id.huati_des_note)));
		detail.findViewById(R.id.huati_des_bt2).performClick();
		// The refusal toast is checked right after the click, with no waiting.
		assertEquals("没有话题观点，不能投票", Harness.toast());
	}

	@Test
	public void topicListClosesItsDialogWhenTheRequestFails() throws Exception {
		// Requests made in this block run with Harness.unreachable in effect, and
		// try-with-resources closes it on exit even when the wait fails.
		try (AutoCloseable off = Harness.unreachable()) {
			topics();
			// The latest dialog is the loading one the list showed on start; the test passes once
			// it is dismissed after the failed request.
			Dialog loading = ShadowDialog.getLatestDialog();
			Harness.waitFor("the dialog closed", () -> !loading.isShowing());
		}
	}

	@Test
	public void aListThatFitsOnScreenOnlyRefreshesWhenItStopsScrollingAndShowsNoTopicTwice() throws Exception {
		HuatiMainActivity topics = topics();
		ListView list = (ListView) topics.findViewById(R.id.huati_listview);
		// The topics table's row count is what the list must show, no more.
		int all = Harness.table("topics").length();
		Dialog loading = ShadowDialog.getLatestDialog();
		Harness.waitFor("the topics", () -> !loading.isShowing() && row(list, R.id.huati_main_titile, "#社团招新#") != null);
		assertEquals(all, list.getCount());

		// every change of the rows is seen, even one that a later reply replaces
		int[] most = { 0 };
		// most is a one-slot array so the anonymous observer can raise it; each notify records the
		// row count at that moment.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				most[0] = Math.max(most[0], list.getAdapter().getCount());
			}
		});
		// Calls the list's own scroll listener with the idle state, as when scrolling stops on a
		// list that already fits; this starts a reload.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After the dialog closes, the half-second sleep and the main looper idle let any late
		// reply and the tasks it posts run before the counts are read.
		Harness.waitFor("the list reloaded", () -> !loading.isShowing());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Had the reload added its rows to those already shown, most would exceed all.
		assertEquals("the most rows the list showed", all, most[0]);
		// Nor may the idle scroll report that there is no more content.
		assertNotEquals("没有更多内容", Harness.toast());
		assertEquals(all, list.getCount());
	}

	@Test
	public void aTopicIsProposedWithItsFourFields() throws Exception {
		Harness.login("13800001007", "siyu2024");
		HuatiMainActivity topics = topics();
		topics.findViewById(R.id.huati_send_bt).performClick();
		HuatiCreateActivity create = Harness.next(topics, HuatiCreateActivity.class);
		create.findViewById(R.id.huati_create_submit).performClick();
		// A submit with every field empty is refused with this toast.
		assertEquals("请输入话题名称", Harness.toast());

		// The four fields are the name, the title, the red side and the blue side, stored as
		// topic_name, title, square and opposition.
		fill(create, R.id.huati_edit_item1, "食堂新菜");
		fill(create, R.id.huati_edit_item2, "麻辣香锅值不值");
		fill(create, R.id.huati_edit_item3, "分量足味道好");
		fill(create, R.id.huati_edit_item4, "太贵太油腻");
		assertEquals("食堂新菜", text(create, R.id.huati_edit_content1));
		assertEquals("太贵太油腻", text(create, R.id.huati_edit_content4));
		create.findViewById(R.id.huati_create_submit).performClick();
		Harness.waitForToast("申请已提交，请等待审核");
		JSONObject apply = null;
		JSONArray applies = Harness.table("topic_applies");
		// The loop keeps the last row with this name.
		for (int i = 0; i < applies.length(); i++) {
			if ("食堂新菜".equals(applies.getJSONObject(i).getString("topic_name"))) {
				apply = applies.getJSONObject(i);
			}
		}
		assertNotNull(apply);
		assertEquals("1007", apply.getString("uid"));
		assertEquals("麻辣香锅值不值", apply.getString("title"));
		assertEquals("分量足味道好", apply.getString("square"));
		assertEquals("太贵太油腻", apply.getString("opposition"));
		// A new proposal is stored with status "0".
		assertEquals("0", apply.getString("status"));
	}
}
