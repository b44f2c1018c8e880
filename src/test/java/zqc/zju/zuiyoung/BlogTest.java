/*
 * Drives the blog screens under Robolectric: each test logs in, opens My_blog_main with blogs(),
 * writes a blog on the second page of its ViewPager, then checks the row stored in the blogs table
 * and the list after a pull-down refresh. Login must come before blogs(), and write() returns the
 * pager to its first page, where pull() and row() look for the list. row() gives null rather than
 * failing, so tests poll it with Harness.waitFor until a refresh brings the blog.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.newview.PullDownView;

/**
 * Blogs: writing one with who may read it, finding it in my list and reading it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** My blogs, as the Me tab's blog button opens it from the main screen, with both pages in place. */
	private static My_blog_main blogs() throws Exception {
		// The main screen is set up first and only serves as the context of the Intent that starts
		// My_blog_main.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		My_blog_main blogs = Robolectric.buildActivity(My_blog_main.class, new Intent(main, My_blog_main.class)).setup().get();
		// Both pager pages must be inflated before write() and row() look up their views;
		// findViewById gives null until then.
		Harness.waitFor("the pages", () -> blogs.findViewById(R.id.myblodadd_submit) != null && blogs.findViewById(R.id.myblog_listview) != null);
		return blogs;
	}

	/** Writes a blog on the writing page, read by those the radio button names. */
	private static void write(My_blog_main blogs, String title, String content, int visibility) throws Exception {
		((ViewPager) blogs.findViewById(R.id.view_pager)).setCurrentItem(1);
		((EditText) blogs.findViewById(R.id.myblodadd_title)).setText(title);
		((EditText) blogs.findViewById(R.id.myblodadd_content)).setText(content);
		// visibility is a view id such as R.id.blog_protect or R.id.blog_public, and clicking it
		// selects who may read the blog.
		blogs.findViewById(visibility).performClick();
		// the toast of an earlier blog must not stand for this one's
		ShadowToast.reset();
		blogs.findViewById(R.id.myblodadd_submit).performClick();
		// Blocks until a toast with this text shows, so the blog is stored before a caller reads
		// the table.
		Harness.waitForToast("发表成功");
		((ViewPager) blogs.findViewById(R.id.view_pager)).setCurrentItem(0);
	}

	/** Pulls my list down far enough to refresh it. */
	private static void pull(Activity a) {
		Harness.pull((PullDownView) a.findViewById(R.id.myblog_listview));
	}

	/** The row of my list showing the title, or null. */
	private static View row(Activity a, String title) {
		ListView list = ((PullDownView) a.findViewById(R.id.myblog_listview)).getListView();
		// Robolectric does not lay out the ListView by itself, so populateItems builds its child
		// views from the adapter; without it getChildCount stays 0 and no row is ever found.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			// A child with no title view gives null here and is skipped.
			View row = list.getChildAt(i).findViewById(R.id.myblog_title);
			if (row != null && title.equals(((TextView) row).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The stored blog with the title. */
	private static JSONObject stored(String title) throws Exception {
		// A linear scan where the first row with the title wins; null comes back when no row has
		// it.
		JSONArray blogs = Harness.table("blogs");
		for (int i = 0; i < blogs.length(); i++) {
			if (title.equals(blogs.getJSONObject(i).getString("title"))) {
				return blogs.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void aBlogWrittenForFansShowsInMyListAndOpens() throws Exception {
		Harness.login("13800001004", "xue2024");
		My_blog_main blogs = blogs();
		// R.id.blog_protect is stored below as pritave "2", while the second test shows
		// R.id.blog_private stored as "4".
		write(blogs, "春天的校园", "樱花开了，图书馆前的草坪也绿了", R.id.blog_protect);
		JSONObject blog = stored("春天的校园");
		assertEquals("1004", blog.getString("uid"));
		assertEquals("樱花开了，图书馆前的草坪也绿了", blog.getString("content"));
		assertEquals("2", blog.getString("pritave"));

		pull(blogs);
		Harness.waitFor("the blog in my list", () -> row(blogs, "春天的校园") != null);
		View row = row(blogs, "春天的校园");
		assertEquals("冯雪", text(row, R.id.my_txt_uname));
		assertEquals("樱花开了，图书馆前的草坪也绿了", text(row, R.id.myblog_content));
		ListView list = ((PullDownView) blogs.findViewById(R.id.myblog_listview)).getListView();
		// An item click at the row's own position, with item id 0; Harness.next then gives the
		// detail activity the click started.
		list.performItemClick(row, list.getPositionForView(row), 0);
		MyBlog_Detail detail = Harness.next(blogs, MyBlog_Detail.class);
		View page = detail.getWindow().getDecorView();
		Harness.waitFor("the blog", () -> "春天的校园".equals(text(page, R.id.blogdetail_title)));
		assertEquals("冯雪", text(page, R.id.myblog_detail_author));
		assertEquals("樱花开了，图书馆前的草坪也绿了", text(page, R.id.blogdetail_content));
		// The visit count reads 1 after this first opening of the detail.
		assertEquals("浏览数(1)", text(page, R.id.myblog_detail_visit));
	}

	@Test
	public void aSecondPullAfterAnotherBlogShowsThatOneToo() throws Exception {
		Harness.login("13800001008", "junjie2024");
		My_blog_main blogs = blogs();
		// Two rounds of write and pull check that a later refresh also brings a blog written after
		// the first one.
		write(blogs, "第一篇", "开学第一天", R.id.blog_public);
		pull(blogs);
		Harness.waitFor("the first blog", () -> row(blogs, "第一篇") != null);
		write(blogs, "第二篇", "选课很顺利", R.id.blog_private);
		assertEquals("4", stored("第二篇").getString("pritave"));
		pull(blogs);
		Harness.waitFor("the second blog", () -> row(blogs, "第二篇") != null);
	}
}
