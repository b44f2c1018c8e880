/*
 * Drives the summer-practice screens: the search screen for blogs and albums, the album list with
 * album creation, and the user's own blogs. home logs in and opens the summer home from the left
 * menu, and searchScreen goes on to the search screen. pick opens a chooser for a result, taps a
 * name in it and hands the chooser's result back, so each filter is set before search runs. rows
 * and tap read and click the laid-out children of a list.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import zqc.zju.Harness;
import zqc.zju.MainActivity;

/**
 * Summer practice: searching blogs and albums by school, college and team, a blog's detail, the
 * summer albums with a new one, and my summer blogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SummerPracticeTest {

	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The summer practice home, from the main screen's left menu. */
	private static ShuqiShijianActivity home(String name, String password) throws Exception {
		Harness.login(name, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_shuqi).performClick();
		return Harness.next(main, ShuqiShijianActivity.class);
	}

	/** The texts a list shows under the view id, row by row. */
	private static List<String> rows(ListView list, int id) {
		// Only laid-out children are read, so the texts are those of the rows populateItems
		// creates, in list order.
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	private static void tap(ListView list, int id, String text) throws Exception {
		Harness.waitFor(text, () -> rows(list, id).contains(text));
		// The child index is used as the item position, which matches only while the list starts
		// at its first row.
		int at = rows(list, id).indexOf(text);
		list.performItemClick(list.getChildAt(at), at, 0);
	}

	/** Picks the name in the chooser the search screen opens for the request. */
	private static void pick(ShijianMainActivity s, int layout, int request, String name) throws Exception {
		// The search panel is opened only when hidden, because the button may toggle it closed
		// again.
		if (s.findViewById(R.id.shijian_search_layout).getVisibility() != View.VISIBLE) {
			s.findViewById(R.id.shijian_search_button).performClick();
		}
		s.findViewById(layout).performClick();
		IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		// School, college and team each open the chooser with their own request code, and the code
		// is checked before the chooser is built from the same intent.
		assertEquals(request, started.requestCode);
		ShijianChooseActivity choose = Robolectric.buildActivity(ShijianChooseActivity.class, started.intent).setup().get();
		tap((ListView) choose.findViewById(R.id.choose_list1), R.id.area_list_item, name);
		assertTrue(choose.isFinishing());
		// The chooser finished when tapped, and its result code and intent are passed back to the
		// search screen by hand.
		shadowOf(s).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private static void search(ShijianMainActivity s) {
		// Search runs only from the open panel; a hidden panel fails here instead of silently
		// doing nothing.
		assertEquals(View.VISIBLE, s.findViewById(R.id.shijian_search_layout).getVisibility());
		s.findViewById(R.id.shijian_sousou).performClick();
	}

	private static ShijianMainActivity searchScreen(ShuqiShijianActivity home) throws Exception {
		home.findViewById(R.id.shuqishijian_search).performClick();
		return Harness.next(home, ShijianMainActivity.class);
	}

	@Test
	public void summerBlogsAreFoundBySchoolAndCollegeAndOneOpens() throws Exception {
		ShijianMainActivity s = searchScreen(home("13800001903", "yutong2024"));
		ListView blogs = (ListView) s.findViewById(R.id.shijian_blog_list);
		s.findViewById(R.id.contacts_list_view).performClick();
		search(s);
		// With no filters set, all four summer blogs are listed.
		Harness.waitFor("every summer blog", () -> rows(blogs, R.id.blog_title).size() == 4);
		assertEquals("支教结营", rows(blogs, R.id.blog_title).get(0));

		pick(s, R.id.shijian_school_layout, 11, "浙江工业大学");
		search(s);
		Harness.waitForToast("没有符合条件的日志");
		// A search that matches nothing shows the toast and also empties the adapter, so no
		// earlier results remain in the list.
		assertEquals(0, blogs.getAdapter().getCount());

		pick(s, R.id.shijian_school_layout, 11, "宁波大学");
		pick(s, R.id.shijian_college_layout, 12, "信息科学与工程学院");
		// The college and the team are chosen after the school, and both names then show on the
		// search screen before the search runs.
		pick(s, R.id.shijian_tuanti_layout, 13, "乡村调研团");
		assertEquals("信息科学与工程学院", text(s.getWindow().getDecorView(), R.id.shijian_college));
		assertEquals("乡村调研团", text(s.getWindow().getDecorView(), R.id.shijian_tuanti));
		search(s);
		Harness.waitFor("the blog of that college", () -> rows(blogs, R.id.blog_title).equals(List.of("乡村调研第一周")));

		tap(blogs, R.id.blog_title, "乡村调研第一周");
		ShijianBlog_Detail detail = Harness.next(s, ShijianBlog_Detail.class);
		View page = detail.getWindow().getDecorView();
		Harness.waitFor("the blog", () -> "乡村调研第一周".equals(text(page, R.id.blogdeatil_title)));
		assertTrue(text(page, R.id.blogdeatil_content).startsWith("走访了村里的二十户人家"));
		assertEquals("发布时间:2024年07月10日", text(page, R.id.blogdeatil_time));
		assertEquals("浏览次数:9", text(page, R.id.blogdeatil_count));
	}

	@Test
	public void aSummerAlbumCreatedThereIsListedAndFoundByItsOwnersSchoolAndName() throws Exception {
		ShuqiShijianActivity home = home("13800001902", "haifeng2024");
		home.findViewById(R.id.shuqishijian_bt1).performClick();
		ShiJian_gallery albums = Harness.next(home, ShiJian_gallery.class);
		albums.findViewById(R.id.mygallery_more).performClick();
		Create_Newgallery create = Harness.next(albums, Create_Newgallery.class);
		((EditText) create.findViewById(R.id.edit_new_photo_name)).setText("支教相册");
		create.findViewById(R.id.privacy_layout1).performClick();
		create.findViewById(R.id.create_new_photo).performClick();
		Harness.waitForToast("创建成功");
		// After creating an album, the create screen starts a fresh album list, which must then
		// show the new album.
		ShiJian_gallery listed = Harness.next(create, ShiJian_gallery.class);
		Harness.waitFor("the new album", () -> rows((ListView) listed.findViewById(R.id.mygallery_list), R.id.mygallery_name).contains("支教相册"));
		JSONArray stored = Harness.table("albums");
		// The newest album is the last row of the albums table, and it belongs to the host and is
		// marked as a summer album.
		JSONObject album = stored.getJSONObject(stored.length() - 1);
		assertEquals("1902", album.getString("uid"));
		assertEquals("1", album.getString("is_summer"));

		ShijianMainActivity s = searchScreen(home);
		pick(s, R.id.shijian_school_layout, 11, "宁波大学");
		((EditText) s.findViewById(R.id.shijian_textedit)).setText("海峰");
		search(s);
		ListView found = (ListView) s.findViewById(R.id.shijian_gallery_list);
		tap(found, R.id.mygallery_name, "支教相册");
		My_Gallery_Detail detail = Harness.next(s, My_Gallery_Detail.class);
		assertEquals("支教相册", text(detail.getWindow().getDecorView(), R.id.mygallery_de_name));
		// The album detail opened from the search screen hides its upload button.
		assertEquals(View.GONE, detail.findViewById(R.id.gallery_det_upload).getVisibility());
	}

	@Test
	public void mySummerBlogsListOnlyMineAndOneOpens() throws Exception {
		ShuqiShijianActivity home = home("13800001901", "xia2024");
		home.findViewById(R.id.shuqishijian_bt2).performClick();
		ShiJian_My_blog mine = Harness.next(home, ShiJian_My_blog.class);
		ListView list = (ListView) mine.findViewById(R.id.shijian_blog_list);
		// The list holds only the host's two blogs, in the order shown.
		Harness.waitFor("my two blogs", () -> rows(list, R.id.blog_title).equals(List.of("支教结营", "西部支教日记")));
		assertEquals("发布时间:2024年07月03日", text(list.getChildAt(1), R.id.blog_time));

		tap(list, R.id.blog_title, "西部支教日记");
		ShijianBlog_Detail detail = Harness.next(mine, ShijianBlog_Detail.class);
		View page = detail.getWindow().getDecorView();
		Harness.waitFor("the blog", () -> "西部支教日记".equals(text(page, R.id.blogdeatil_title)));
		assertTrue(text(page, R.id.blogdeatil_content).startsWith("今天给孩子们上了第一堂英语课"));
	}
}
