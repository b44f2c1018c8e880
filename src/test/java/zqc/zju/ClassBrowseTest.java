/*
 * Walks the class browser end to end under Robolectric, with Harness preparing the app and signing
 * a test account in. It starts from the main screen's side menu, opens the school list, expands a
 * school to pick a college, and expands a year to pick a class. It then checks the class page's
 * member list and album list. Each step reads the Intent that the previous screen started and
 * builds the next activity from it, so the extras passed between screens are checked along the
 * way. Harness.waitFor keeps polling until background loads have filled each list.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.contacts;
import static zqc.zju.Harness.row;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.zuiyoung.R;

/**
 * Browsing the classes: schools with their colleges, a college's classes by year, and a class's
 * members and albums.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassBrowseTest {

	@Before
	public void start() throws Exception {
		Harness.start();
		Harness.login("13800001305", "mu2024");
	}

	/** The flat position of the row with this text, after expanding the group that holds it when asked. */
	private static int position(ExpandableListView list, String text) {
		// Robolectric does not lay out lists by itself. populateItems creates the child views so
		// that getChildAt can read them.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
				// The child index counts from the first visible row, so adding
				// getFirstVisiblePosition gives the flat list position.
				return list.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	/** Expands the group with this title and taps its child with this title. */
	private static void open(ExpandableListView list, String group, String child) {
		int g = position(list, group);
		// Turns the flat position into the group index that expandGroup expects.
		list.expandGroup(ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(g)));
		// Looked up after expanding, because the child rows exist only then.
		int c = position(list, child);
		// performItemClick needs the child view, so the flat position is turned back into a child
		// index.
		list.performItemClick(list.getChildAt(c - list.getFirstVisiblePosition()), c, 0);
	}

	@Test
	public void browsingReachesAClassWhoseMembersAndAlbumsShow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		// The side menu must be showing before its button is tapped.
		main.findViewById(R.id.actity_mian_bt).performClick();
		SelectBantuan schools = Harness.next(main, SelectBantuan.class);
		ExpandableListView schoolList = (ExpandableListView) schools.findViewById(R.id.ExpandableListView01);
		Harness.waitFor("the schools", () -> schoolList.getExpandableListAdapter() != null && position(schoolList, "杭州电子科技大学") >= 0);
		open(schoolList, "杭州电子科技大学", "计算机学院");
		Intent college = Harness.started(schools, SelectXueyuan.class);
		// The chosen college's id travels to the year screen as xyuid.
		assertEquals("1301", college.getStringExtra("xyuid"));
		SelectXueyuan years = Robolectric.buildActivity(SelectXueyuan.class, college).setup().get();
		ExpandableListView yearList = (ExpandableListView) years.findViewById(R.id.ExpandableListView_setlect);
		Harness.waitFor("the years", () -> yearList.getExpandableListAdapter() != null && position(yearList, "2023") >= 0);
		// The 2024 group sits at position 0, above 2023, so years are listed newest first.
		assertEquals(0, position(yearList, "2024"));
		open(yearList, "2024", "计科2401班");
		Intent cls = Harness.started(years, Rests_bantuana.class);
		assertEquals("1302", cls.getStringExtra("bjuid"));
		Rests_bantuana page = Robolectric.buildActivity(Rests_bantuana.class, cls).setup().get();

		// the members, sorted by pinyin, each row opening its own member
		ListView members = (ListView) page.findViewById(R.id.restaes_phone_fends);
		Harness.waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
		// The contacts helper shows letter header rows as [X], so this expects three letter groups
		// with one member each.
		assertEquals("[A] 安然 [C] 程橙 [Z] 周敏", contacts(members));
		// Each pair is a member's shown name and the uid that member's row must pass to the home
		// page.
		for (String[] m : new String[][] { { "安然", "1303" }, { "程橙", "1304" }, { "周敏", "1302" } }) {
			View person = row(members, R.id.contactitem_nick, m[0]);
			members.performItemClick(person, members.getPositionForView(person), 0);
			// The member name serves as the failure message, so a mismatch says which row failed.
			assertEquals(m[0], m[1], Harness.started(page, Homepage_activity.class).getStringExtra("uid"));
		}

		// the albums
		page.findViewById(R.id.resters_images).performClick();
		ListView albums = (ListView) page.findViewById(R.id.restaes_phone_lsit);
		// Switching to albums must hide the member list and show the album list.
		assertEquals(View.VISIBLE, albums.getVisibility());
		assertEquals(View.GONE, members.getVisibility());
		Harness.waitFor("the albums", () -> albums.getAdapter() != null && row(albums, R.id.phone_list_name, "班级春游") != null);
		View album = row(albums, R.id.phone_list_name, "班级春游");
		assertEquals("共有: 2张照片", ((TextView) album.findViewById(R.id.phone_list_count)).getText().toString());
		albums.performItemClick(album, albums.getPositionForView(album), 0);
		Intent shown = Harness.started(page, PhoneImageview.class);
		// Checks the two extras that the photo grid screen is started with.
		assertEquals("1302", shown.getStringExtra("keyaaaa"));
		assertEquals("2", shown.getStringExtra("clss"));
	}
}
