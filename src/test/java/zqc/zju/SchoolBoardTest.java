/*
 * Tests the school and college boards reached from My groups: post paging, a post's detail with
 * its replies, posting a reply, and the checks on writing a new post. board opens MyGrounp, taps
 * the school or college row and waits until the board's name shows. posts reaches the ListView
 * inside the board's PullDownView. titles reads each post's title by asking the adapter for a
 * fresh row per position, whatever is on screen. Several checks compare what the screens show with
 * rows read back from the server's tables.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.newview.PullDownView;
import zqc.zju.zuiyoung.AddSchoolComActivity;
import zqc.zju.zuiyoung.MsgSchool_Detail;
import zqc.zju.zuiyoung.MyGrounp;
import zqc.zju.zuiyoung.R;
import zqc.zju.widget.MymListView;

/**
 * The boards of one's school and college: their posts page by page, a post with its replies, a
 * reply and a new post.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolBoardTest {

	@Before
	public void start() throws Exception {
		Harness.start();
		// Each test runs as this user, whose school and college boards are the ones opened below.
		Harness.login("13800001311", "guo2024");
	}

	/** The school (row me_main_myschool) or college (me_main_mycollege) board, as My groups opens it. */
	private static MySchool board(int row, String name) throws Exception {
		MyGrounp mine = Robolectric.buildActivity(MyGrounp.class).setup().get();
		mine.findViewById(row).performClick();
		MySchool board = Harness.next(mine, MySchool.class);
		// Only the header is awaited here; the posts load separately, so each test waits again for
		// the list it needs.
		Harness.waitFor("the board", () -> name.equals(text(board, R.id.school_name_text)));
		return board;
	}

	private static ListView posts(Activity a) {
		return ((PullDownView) a.findViewById(R.id.bantuan_weibolistview)).getListView();
	}

	/** The titles of the posts listed. */
	private static String[] titles(ListView list) {
		// populateItems makes the shadow list create its child rows. The titles come from getView
		// with a null convertView, so every position gets its own row, even one off screen.
		shadowOf(list).populateItems();
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles[i] = ((TextView) row.findViewById(R.id.myblog_title)).getText().toString();
		}
		return titles;
	}

	@Test
	public void schoolBoardShowsItsPostsPageByPage() throws Exception {
		MySchool board = board(R.id.me_main_myschool, "杭州电子科技大学");
		assertEquals("学校简介:杭电师生交流的地方", text(board, R.id.bantuanbanji_name));
		// The post count in the header must equal the number of stored posts for school 1301. It
		// is counted from the table, not fixed, so the check still holds if the seeded data
		// changes.
		int all = Harness.rows("schoolcollege_posts", "schoolcollege_id", "1301").size();
		assertEquals(String.valueOf(all), text(board, R.id.school_blog_num));
		// The fan count likewise equals the number of users whose school is 1301.
		assertEquals(String.valueOf(Harness.rows("users", "school_id", "1301").size()), text(board, R.id.school_fanc_num));
		ListView list = posts(board);
		Harness.waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		// Newest first: the first page starts with the 21st topic.
		assertEquals("校园话题21", titles(list)[0]);

		// scrolled to the end, the next page comes after the first, not the first again
		list.setSelection(list.getCount() - 1);
		// setSelection takes effect on the next layout pass, so an exact 320 by 400 measure and
		// layout moves the list to its last row, where the next page is requested.
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		Harness.waitFor("the second page", () -> list.getAdapter().getCount() == all);
		String[] shown = titles(list);
		Set<String> distinct = new HashSet<String>();
		for (String t : shown) {
			distinct.add(t);
		}
		// A set of all titles has as many entries as there are stored posts only if no page was
		// repeated. For example, 21 posts give 20 titles on the first page and the last one,
		// 校园话题1, on the second.
		assertEquals(all, distinct.size());
		assertEquals("校园话题1", shown[all - 1]);
	}

	@Test
	public void collegePostOpensWithItsRepliesAndTakesOne() throws Exception {
		MySchool board = board(R.id.me_main_mycollege, "计算机学院");
		assertEquals("学院简介:计算机学院的学术与生活", text(board, R.id.bantuanbanji_name));
		ListView list = posts(board);
		Harness.waitFor("the posts", () -> list.getAdapter().getCount() > 0);
		// indexOf gives -1 if the title is missing, and the click below then fails.
		int at = Arrays.asList(titles(list)).indexOf("算法竞赛组队");
		shadowOf(list).populateItems();
		// getChildAt uses the adapter position directly, which holds while the first visible
		// position is zero.
		list.performItemClick(list.getChildAt(at), at, 0);
		MsgSchool_Detail post = Harness.next(board, MsgSchool_Detail.class);
		Harness.waitFor("the post", () -> "算法竞赛组队".equals(text(post, R.id.msgdeatil_title)));
		assertEquals("ACM校赛组队，缺一名队友", text(post, R.id.msgdeatil_content));
		assertTrue(text(post, R.id.msgdeatil_poster).startsWith("杨帆 发表于："));
		MymListView replies = (MymListView) post.findViewById(R.id.news_pull_forlistview);
		// The adapter is set only once the replies arrive, hence the null check before the count.
		Harness.waitFor("the reply", () -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);

		((EditText) post.findViewById(R.id.school_comment_txt)).setText("算我一个");
		post.findViewById(R.id.school_comment_bt).performClick();
		Harness.waitForToast("评论成功");
		// After a successful reply the reply list reloads and grows from one row to two; the new
		// row carries the logged-in user's name.
		Harness.waitFor("the new reply", () -> replies.getAdapter().getCount() == 2);
		View second = replies.getAdapter().getView(1, null, replies);
		assertEquals("唐果", ((TextView) second.findViewById(R.id.weibo_item_textname)).getText().toString());
		JSONArray stored = Harness.table("schoolcollege_replies");
		// The newest stored reply is the last row of the table.
		assertEquals("算我一个", stored.getJSONObject(stored.length() - 1).getString("content"));
	}

	@Test
	public void newPostNeedsTitleAndContent() throws Exception {
		MySchool board = board(R.id.me_main_mycollege, "计算机学院");
		board.findViewById(R.id.send_school_comment).performClick();
		AddSchoolComActivity write = Harness.next(board, AddSchoolComActivity.class);
		// Publishing with nothing filled in: the title is checked first, then the content.
		write.findViewById(R.id.send_comment_txt).performClick();
		assertEquals("请输入标题！", Harness.toast());
		((EditText) write.findViewById(R.id.school_com_title)).setText("期中复习资料共享");
		write.findViewById(R.id.send_comment_txt).performClick();
		assertEquals("请输入内容！", Harness.toast());
		((EditText) write.findViewById(R.id.school_com_content)).setText("数据结构笔记放在群文件里");
		write.findViewById(R.id.send_comment_txt).performClick();
		Harness.waitForToast("发帖成功");
		// A successful post closes the write screen.
		assertTrue(write.isFinishing());
		JSONArray rows = Harness.table("schoolcollege_posts");
		JSONObject made = rows.getJSONObject(rows.length() - 1);
		// The stored post belongs to the college board, 1302, and to the uid of the user who
		// logged in.
		assertEquals("1302", made.getString("schoolcollege_id"));
		assertEquals("1311", made.getString("uid"));
		assertEquals("数据结构笔记放在群文件里", made.getString("content"));

		// A newly opened board is used to see the new post at the head of its list.
		ListView list = posts(board(R.id.me_main_mycollege, "计算机学院"));
		Harness.waitFor("the new post first", () -> list.getAdapter().getCount() > 0 && "期中复习资料共享".equals(titles(list)[0]));
	}
}
