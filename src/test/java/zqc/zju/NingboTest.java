/*
 * Drives the My Ningbo screens end to end against the server that Harness starts. The left menu of
 * the main screen opens the group screen, a tag chip opens that tag's item list, and an item row
 * opens its detail. The helpers build each screen from the one before it through Harness.next, so
 * the test calls them in that order: ningbo, then tag, then toBottom on the list that tag
 * returned. visit reads the server's ningbo_items table directly, so the visit count on screen can
 * be checked against the stored count before and after an item is opened.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zqc.zju.Harness.text;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.util.FixGridLayout;
import zqc.zju.util.MyScrollView;
import zqc.zju.zuiyoung.R;

/**
 * My Ningbo: the groups of tags, a tag's items page by page, and an item's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NingboTest {

	@Before
	public void start() throws Exception {
		Harness.start();
		// Runs before every test, so each test begins with Harness started and this account logged
		// in.
		Harness.login("13800002101", "fan2024");
	}

	/** The text view under root that shows the text, or null. */
	private static TextView find(View root, String text) {
		// Depth-first in child order: a view is checked before its children, and the first exact
		// text match wins, so a text that appears twice finds only its earliest view.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// A leaf that is neither a match nor a group also gives null, which lets callers use find
		// both to locate a view and to assert that a text is absent.
		return null;
	}

	/** My Ningbo as the main screen's left menu opens it, with its groups loaded. */
	private static My_ningboActivity ningbo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_myningbo).performClick();
		My_ningboActivity ningbo = Harness.next(main, My_ningboActivity.class);
		// The fourth group title showing is the sign that the group data has arrived; checking the
		// other groups before it would race the load.
		Harness.waitFor("the groups", () -> "行在宁波".equals(text(ningbo, R.id.textView_four)));
		return ningbo;
	}

	/** The items of a tag, as a tap on its chip opens them. */
	private static Myningbo_message tag(My_ningboActivity ningbo, int grid, String name) throws Exception {
		// find returns null when no chip under the grid shows the name, so an unknown tag fails
		// here with a NullPointerException rather than an assertion.
		find(ningbo.findViewById(grid), name).performClick();
		return Harness.next(ningbo, Myningbo_message.class);
	}

	/** Scrolls the list to its end, as a finger does. */
	private static void toBottom(MyScrollView list) throws Exception {
		// A scroll only reaches a new end once the content is taller than the viewport; before
		// layout both heights can be zero and scrollTo would move nothing.
		Harness.waitFor("the items laid out", () -> list.getChildAt(0).getHeight() > list.getHeight());
		// Scrolling by the whole content height puts the list at or past its end, the point from
		// which the test expects the next page to load.
		list.scrollTo(0, list.getChildAt(0).getHeight());
	}

	@Test
	public void groupsTagsPagedItemsAndAnItemsDetail() throws Exception {
		My_ningboActivity ningbo = ningbo();
		assertEquals("吃在宁波", text(ningbo, R.id.textView_one));
		assertEquals("玩在宁波", text(ningbo, R.id.textView_tow));
		assertEquals("住在宁波", text(ningbo, R.id.textView_three));
		FixGridLayout eat = (FixGridLayout) ningbo.findViewById(R.id.layout_one);
		// The first group has three chips, and the second of them is the snack tag; the fourth
		// group has two.
		assertEquals(3, eat.getChildCount());
		assertEquals("小吃", ((TextView) eat.getChildAt(1)).getText().toString());
		assertEquals(2, ((ViewGroup) ningbo.findViewById(R.id.layout_four)).getChildCount());

		Myningbo_message items = tag(ningbo, R.id.layout_one, "美食");
		assertEquals("吃在宁波", text(items, R.id.list_ningbo_class));
		assertEquals("美食", text(items, R.id.list_ningbo_cname));
		MyScrollView list = (MyScrollView) items.findViewById(R.id.my_scroll_view);
		// The first page holds eight items; the item asserted absent below belongs to the second
		// page.
		Harness.waitFor("the first page", () -> list.listModel.size() == 8);
		assertTrue(find(list, "宁波汤圆") != null);
		assertTrue(find(list, "宁式鳝丝") != null);
		assertNull(find(list, "奉化芋艿头"));

		// at the end of the list the next page comes
		toBottom(list);
		Harness.waitFor("the second page", () -> find(list, "奉化芋艿头") != null);
		// The second page adds one item, so the total goes from 8 to 9.
		assertEquals(9, list.listModel.size());

		// an item opens its detail, which counts the visit
		int visits = Integer.parseInt(visit("2"));
		// visits is read from the server before the tap, and the row must already show that same
		// count.
		assertTrue(find(list, "访问 " + visits) != null);
		((View) find(list, "红膏炝蟹").getParent()).performClick();
		// The tap is on the parent of the title text, which is the whole row; the detail is only
		// recorded as started here, then built below from the same intent so its loading can be
		// awaited.
		Intent open = Harness.started(items, My_ningbo_count.class);
		assertEquals("2", open.getStringExtra("counid"));
		My_ningbo_count detail = Robolectric.buildActivity(My_ningbo_count.class, open).setup().get();
		Harness.waitFor("the item", () -> "红膏炝蟹".equals(text(detail, R.id.myningbo_txt_title)));
		// Opening the detail counts one visit: if the row showed 5, the detail shows 访问次数:6 and
		// the table then holds 6.
		assertEquals("访问次数:" + (visits + 1), text(detail, R.id.myningbo_txt_coun));
		assertEquals("用新鲜梭子蟹腌制，蟹膏红亮，咸鲜可口。", text(detail, R.id.my_ningbo_item_neirong));
		assertTrue(text(detail, R.id.myningbo_txt_time).startsWith("发布时间:"));
		assertEquals(String.valueOf(visits + 1), visit("2"));
	}

	/**
	 * Scans the stored items linearly by id and returns the visit field as text, or null when no
	 * row has the id, in which case the parseInt in the test throws.
	 */
	private static String visit(String id) throws Exception {
		for (int i = 0; i < Harness.table("ningbo_items").length(); i++) {
			JSONObject item = Harness.table("ningbo_items").getJSONObject(i);
			if (id.equals(item.getString("id"))) {
				return item.getString("visit");
			}
		}
		return null;
	}
}
