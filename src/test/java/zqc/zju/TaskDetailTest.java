/*
 * Tests the task detail screen, Welcome, built from an intent that carries the task id under
 * "tage" as the task hall passes it. task builds the screen and waits for the title. comments
 * flattens the comment rows into "name|content" lines in screen order. ordered and lastComment
 * read the server's task_orders and task_comments tables to check what accepting and commenting
 * stored. Comments are written in IssueWeiboActivity, and sending there opens a new detail screen,
 * so later checks use the returned Welcome rather than the first one.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zqc.zju.Harness.text;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zqc.zju.util.LinearLayoutForListView;
import zqc.zju.zuiyoung.R;

/**
 * A task's detail: the task, its comments with their replies, accepting it, commenting and
 * answering a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

	@Before
	public void start() throws Exception {
		// No log-in here: each test logs in as the user it needs, and switches user mid-test where
		// the task's owner must act.
		Harness.start();
	}

	/** The task detail as a row of the task hall opens it, with the task loaded. */
	private static Welcome task(String tid, String title) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Welcome.class).putExtra("tage", tid);
		Welcome task = Robolectric.buildActivity(Welcome.class, i).setup().get();
		// The title showing marks the task as loaded; the comments load separately and are awaited
		// through their count label.
		Harness.waitFor("the task " + title, () -> title.equals(text(task, R.id.huodongmess_title)));
		return task;
	}

	/** The comment rows, each as "name|content". */
	private static String comments(Welcome task) {
		LinearLayoutForListView list = (LinearLayoutForListView) task.findViewById(R.id.ssssrenwu_pull_forlistview);
		StringBuilder s = new StringBuilder();
		// Rows are read in the order the detail lays them out. For example, a comment with one
		// reply gives two lines, the comment first.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(((TextView) row.findViewById(R.id.weibo_item_textname)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.weibo_item_textconten)).getText()).append('\n');
		}
		return s.toString();
	}

	private static boolean ordered(String tid, String uid) throws Exception {
		JSONArray rows = Harness.table("task_orders");
		for (int i = 0; i < rows.length(); i++) {
			// Only a row that matches both the task and the user counts, so another user's
			// acceptance of the same task does not satisfy the check.
			if (tid.equals(rows.getJSONObject(i).getString("tid")) && uid.equals(rows.getJSONObject(i).getString("uid"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void detailShowsTheTaskAndItsCommentsWithRepliesAndIsAccepted() throws Exception {
		// This user is not the task's owner, so the accept button is offered.
		Harness.login("13800000916", "yang2024c");
		Welcome task = task("902", "求高数辅导");
		assertEquals("最高悬赏20最币", text(task, R.id.huodongmess_gold));
		assertEquals("期中前每周两次，每次一小时", text(task, R.id.huodongmess_conten));
		assertEquals("电话:13800000915", text(task, R.id.huodongmess_phone));
		assertEquals("未完成", text(task, R.id.huodng_button_zt));
		// The count label includes replies: one comment and one reply read as 2评论.
		Harness.waitFor("the comments", () -> "2评论".equals(text(task, R.id.huodng_button_pinglun)));
		// each comment comes before its replies
		assertEquals("彭丽|我数学还不错，可以帮忙\n许文: @彭丽|好的，周三晚上可以吗\n", comments(task));

		assertEquals(View.VISIBLE, task.findViewById(R.id.huodng_button_jieshou).getVisibility());
		task.findViewById(R.id.huodng_button_jieshou).performClick();
		Harness.waitForToast("接受任务成功");
		// After a successful accept the button's text changes, and a task_orders row for this task
		// and user exists.
		assertEquals("已接受", text(task, R.id.huodng_button_jieshou));
		assertTrue(ordered("902", "916"));
	}

	/** Types the text into the compose screen and sends it; the detail comes up again. */
	private static Welcome send(IssueWeiboActivity compose, String content) throws Exception {
		((EditText) compose.findViewById(R.id.issuweribo_editText)).setText(content);
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		// After sending, the compose screen opens a new detail for the task, and callers use that
		// returned screen.
		return Harness.next(compose, Welcome.class);
	}

	private static JSONObject lastComment() throws Exception {
		JSONArray rows = Harness.table("task_comments");
		// The newest comment or reply is the last row of the table.
		return rows.getJSONObject(rows.length() - 1);
	}

	@Test
	public void taskIsCommentedAndTheCommentAnswered() throws Exception {
		Harness.login("13800000917", "li2024");
		Welcome task = task("901", "帮忙取快递");
		task.findViewById(R.id.huodongmess_pinglun).performClick();
		IssueWeiboActivity compose = Harness.next(task, IssueWeiboActivity.class);
		assertEquals("评论活动", text(compose, R.id.textView11));
		((EditText) compose.findViewById(R.id.issuweribo_editText)).setText("好");
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		// A one-character comment is refused with the empty-content toast.
		assertEquals("微博信息不能为空", Harness.toast());
		Welcome commented = send(compose, "我顺路，可以帮你带");
		// The old detail closes when the new one opens.
		assertTrue(task.isFinishing());
		JSONObject comment = lastComment();
		assertEquals("901", comment.getString("tid"));
		assertEquals("917", comment.getString("uid"));
		Harness.waitFor("the comment", () -> "1评论".equals(text(commented, R.id.huodng_button_pinglun)));
		// The comment row shows its author's name and text; there is no reply yet.
		assertEquals("彭丽|我顺路，可以帮你带\n", comments(commented));

		// The task's owner logs in to answer, because the reply button below is tapped as that
		// user.
		Harness.login("13800000915", "wen2024");
		LinearLayoutForListView list = (LinearLayoutForListView) commented.findViewById(R.id.ssssrenwu_pull_forlistview);
		list.getChildAt(0).findViewById(R.id.weibo_pinglun_btn).performClick();
		IssueWeiboActivity reply = Harness.next(commented, IssueWeiboActivity.class);
		assertEquals("回复评论", text(reply, R.id.textView11));
		Welcome answered = send(reply, "谢谢，放门口就行");
		JSONObject stored = lastComment();
		// A reply is stored as a comment whose fid is the answered comment's id and whose touid is
		// that comment's author.
		assertEquals(comment.getString("id"), stored.getString("fid"));
		assertEquals("917", stored.getString("touid"));
		Harness.waitFor("the reply", () -> "2评论".equals(text(answered, R.id.huodng_button_pinglun)));
		// The reply row is labelled with the replier followed by "@" and the comment's author, and
		// it comes directly after the comment it answers.
		assertEquals("彭丽|我顺路，可以帮你带\n许文: @彭丽|谢谢，放门口就行\n", comments(answered));
	}

	@Test
	public void acceptIsOfferedToOthersOnlyAndTakenOnlyWhileTheTaskIsOpen() throws Exception {
		Harness.login("13800000915", "wen2024");
		Welcome own = task("902", "求高数辅导");
		// On the user's own task the accept button is hidden altogether.
		assertEquals(View.GONE, own.findViewById(R.id.huodng_button_jieshou).getVisibility());

		Harness.login("13800000917", "li2024");
		Welcome done = task("903", "借一台计算器");
		assertEquals("已完成", text(done, R.id.huodng_button_zt));
		done.findViewById(R.id.huodng_button_jieshou).performClick();
		// A finished task still shows the button, but a tap only brings the ended toast and stores
		// no order.
		Harness.waitForToast("任务已结束");
		assertTrue(!ordered("903", "917"));
	}
}
