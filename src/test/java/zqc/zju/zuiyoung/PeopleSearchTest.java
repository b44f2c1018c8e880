/*
 * Drives the people-finding screens through Robolectric against the server that Harness runs. Each
 * test logs in and uses open to reach a screen from the main screen's left menu. It then waits for
 * the data and checks what the rows show and what the shared tables hold afterwards. Lists are
 * counted through rows, which lays them out and leaves the loading footer out of the count. They
 * are paged with scrollToEnd, which delivers the idle scroll event the lists wait for. The
 * Contacts provider serves the app's address-book queries from a static list, so Contacts.are must
 * run before the contacts screen is opened.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.Harness;
import zqc.zju.Homepage_activity;
import zqc.zju.MainActivity;
import zqc.zju.bean.UserBena;
import zqc.zju.newview.PullDownView;

/**
 * Finding people from the main screen's left menu: nearby, verified users, the advanced search,
 * the phone's contacts and SMS invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleSearchTest {

	/**
	 * Every test relies on Harness.start having run first; the logins, users and tables the tests
	 * use all come from it.
	 */
	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** A screen as its row in the main screen's left menu opens it. */
	private static <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		// setup() takes the activity through create, start and resume, so the menu views exist
		// before showLeft. The row is clicked only after the menu is shown, and Harness.next hands
		// back the screen of the requested class that the click started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(row).performClick();
		return Harness.next(main, screen);
	}

	/** The resource id an ImageView shows. */
	private static int icon(View v) {
		// The drawable's shadow reports the resource it was created from, so rows can be compared
		// against R.drawable constants; the view must be an ImageView that holds a drawable.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The rows a list holds, after laying them out. */
	private static int rows(ListView list) {
		// populateItems creates the child rows without a real layout pass. getCount also counts
		// footer views, so ten users plus a loading footer give 11, and subtracting the footer
		// yields 10.
		shadowOf(list).populateItems();
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The shown user row with this name, or null. */
	private static View userRow(ListView list, String uname) {
		return row(list, R.id.sousou_item_text_uname, uname);
	}

	/** Scrolls to the end of the list, where it comes to rest (laid out on the screen again first). */
	private static void scrollToEnd(ListView list) {
		// Selecting the last position moves the list to its end, and requestLayout plus 50 ms of
		// main-looper time let that layout happen. Nothing in the test scrolls by touch, so the
		// idle scroll state is handed to the list's own scroll listener directly. That listener
		// decides whether another page is loaded, and it must have been set, or the call fails.
		list.setSelection(list.getCount() - 1);
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Linear search of the users table for the row whose uid string equals uid; returns null when
	 * no row matches.
	 */
	private static JSONObject user(String uid) throws Exception {
		JSONArray users = Harness.table("users");
		for (int i = 0; i < users.length(); i++) {
			if (uid.equals(users.getJSONObject(i).getString("uid"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** Whether a table holds a row with all these key/value pairs. */
	/** The host's position, as its location service reports it. */
	private static void at(double latitude, double longitude) {
		// Sets the last known GPS location on the shadowed LocationManager, so a screen asking for
		// the position gets these coordinates; the fix is stamped with the current time.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Picks a row of the nearby screen's popup. */
	private static void choose(Search_nearby nearby, int position, String title) {
		// The more button opens a PopupWindow, and the application's latest popup is taken. Its
		// rows are laid out and the title at position is asserted before the click, so a reordered
		// menu fails here instead of silently applying the wrong filter.
		nearby.findViewById(R.id.search_nearby_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.main_list);
		shadowOf(rows).populateItems();
		assertEquals(title, text(rows.getChildAt(position), R.id.mobilelistitem_text));
		shadowOf(rows).performItemClick(position);
	}

	@Test
	public void peopleNearbyShowTheirDistancesPageAndAreFilteredBySexAndShownOnTheMap() throws Exception {
		Harness.login("13800001601", "yuan2024");
		// The host's position has to be set before the screen opens, because the screen reads it
		// while loading the first page.
		at(30.0, 120.0);
		Search_nearby nearby = open(R.id.actity_nearby, Search_nearby.class);
		ListView list = (ListView) nearby.findViewById(R.id.nearby_list);
		Harness.waitFor("the nearest ten", () -> rows(list) == 10);
		View first = list.getChildAt(0);
		assertEquals("高翔", text(first, R.id.sousou_item_text_uname));
		assertEquals("111.2米", text(first, R.id.sousou_item_text_distanse));
		assertEquals(R.drawable.icon_male, icon(first.findViewById(R.id.sousou_item_iamge_sex)));
		// The host's reported position is written to its own users row, stored as the strings the
		// doubles print as.
		assertEquals("30.0", user("1601").getString("last_latitude"));
		assertEquals("120.0", user("1601").getString("last_longitude"));

		choose(nearby, 0, "显示地图");
		Intent map = Harness.started(nearby, Search_nearby_Map.class);
		// The map intent carries parallel lists in list order: index 0 holds the first row's uid,
		// and index 1 holds the second row's name and latitude.
		assertEquals(10, map.getStringArrayListExtra("uid").size());
		assertEquals("1602", map.getStringArrayListExtra("uid").get(0));
		assertEquals("叶青", map.getStringArrayListExtra("name").get(1));
		assertEquals("30.002", map.getStringArrayListExtra("lat").get(1));

		choose(nearby, 1, "只显示男生");
		// Six men and four women add up to the ten rows shown before filtering, and every row left
		// after the men filter must carry the male icon.
		Harness.waitFor("the men", () -> rows(list) == 6);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(R.drawable.icon_male, icon(list.getChildAt(i).findViewById(R.id.sousou_item_iamge_sex)));
		}
		choose(nearby, 2, "只显示女生");
		Harness.waitFor("the women", () -> rows(list) == 4);
		choose(nearby, 3, "显示全部");
		Harness.waitFor("everyone again", () -> rows(list) == 10);

		// the next page comes into the list shown after 显示全部
		scrollToEnd(list);
		Harness.waitFor("the second page", () -> rows(list) == 12);
		// Position 11 is the last row; selecting it brings that row into the laid-out children,
		// where userRow can find it.
		list.setSelection(11);
		assertEquals("1.3公里", text(userRow(list, "严凯"), R.id.sousou_item_text_distanse));
		scrollToEnd(list);
		Harness.waitForToast("没有更多内容");
		assertEquals(12, rows(list));
	}

	@Test
	public void verifiedUsersAreListedWithTheirFansAndOpenTheirHomePage() throws Exception {
		Harness.login("13800001620", "jia2024s");
		Search_showvip vip = open(R.id.actity_showvip, Search_showvip.class);
		ListView list = (ListView) vip.findViewById(R.id.showvip_list);
		// The wait uses the row itself rather than a count, because the list's length is never
		// asserted here.
		Harness.waitFor("the verified users", () -> userRow(list, "邵杰") != null);
		View jie = userRow(list, "邵杰");
		assertEquals("粉丝：1", text(jie, R.id.sousou_item_text_fensi));
		// ico_47 is the follow icon for a user the host already follows; the next test shows it
		// turning into ico_46 on unfollow.
		assertEquals(R.drawable.ico_47, icon(jie.findViewById(R.id.sousou_item_iamge_guanzhu)));
		assertEquals(R.drawable.icon_male, icon(jie.findViewById(R.id.sousou_item_iamge_sex)));
		assertEquals(R.drawable.icon_female, icon(userRow(list, "唐宁").findViewById(R.id.sousou_item_iamge_sex)));
		// A logged-in user who is absent from the verified list must produce no row.
		assertNull(userRow(list, "宋佳"));
		jie.findViewById(R.id.sousou_item_image_iacon).performClick();
		assertEquals("1622", Harness.started(vip, Homepage_activity.class).getStringExtra("uid"));
	}

	@Test
	public void followAndUnfollowFromAListChangeTheIcon() throws Exception {
		Harness.login("13800001620", "jia2024s");
		Search_showvip vip = open(R.id.actity_showvip, Search_showvip.class);
		ListView list = (ListView) vip.findViewById(R.id.showvip_list);
		Harness.waitFor("the verified users", () -> userRow(list, "唐宁") != null);
		ImageView follow = (ImageView) userRow(list, "唐宁").findViewById(R.id.sousou_item_iamge_guanzhu);
		assertEquals(R.drawable.ico_46, icon(follow));
		follow.performClick();
		Harness.waitFor("the followed icon", () -> icon(follow) == R.drawable.ico_47);
		// Both the icon and the follows table (uid is the follower, fid the followed) are checked,
		// so the screen and the stored state have to agree after each toggle.
		assertFalse(Harness.rows("follows", "uid", "1620", "fid", "1621").isEmpty());
		follow.performClick();
		Harness.waitFor("the unfollowed icon", () -> icon(follow) == R.drawable.ico_46);
		assertTrue(Harness.rows("follows", "uid", "1620", "fid", "1621").isEmpty());
	}

	/** Waits, letting frames pass so that a spinner reports its selection, until the spinner lists the title first. */
	private static void shows(Spinner spinner, String title) throws Exception {
		Harness.waitFor(title, () -> {
			// Each poll lets 20 ms of frames pass, so spinners that fill their adapters on posted
			// work get the chance to do so. The check needs a non-empty adapter whose first item
			// is the title.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0 && title.equals(spinner.getAdapter().getItem(0));
		});
	}

	/** Picks an item of the list dialog with this title, once it shows. */
	private static void pick(Senior_Search search, int row, String title, String item) throws Exception {
		search.findViewById(row).performClick();
		// The dialog is matched by title as well as presence, so the previous pick's dialog cannot
		// be taken for this one.
		Harness.waitFor("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		assertTrue(items + " holds " + item, items.contains(item));
		shadowOf(dialog).clickOnItem(items.indexOf(item));
		// reset clears the latest dialog, so the next pick waits for a fresh one instead of
		// matching this one.
		ShadowAlertDialog.reset();
	}

	@Test
	public void advancedSearchFindsThePeopleMatchingEveryConditionPageByPage() throws Exception {
		Harness.login("13800001630", "ran2024");
		Senior_Search search = open(R.id.actity_senior_search, Senior_Search.class);
		pick(search, R.id.search_sex, "请选择性别", "女");

		search.findViewById(R.id.search_home).performClick();
		// The home-town field starts the place picker for a result, and the picker is built here
		// from that same intent so that it sees what the search screen sent.
		IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(15, request.requestCode);
		Search_local local = Robolectric.buildActivity(Search_local.class, request.intent).setup().get();
		Spinner province = (Spinner) local.findViewById(R.id.province_spinner);
		Spinner city = (Spinner) local.findViewById(R.id.city_spinner);
		Spinner county = (Spinner) local.findViewById(R.id.county_spinner);
		// The county spinner follows the chain: the default province shows its first county first.
		// Choosing province 2 refills the city and county spinners, and city 1 refills the county
		// spinner again, before county 1 is picked.
		shows(county, "东城区");
		// setSelection(position, false) fires the listener once, as a device does; Robolectric's setSelection(int) fires it twice
		province.setSelection(2, false);
		shows(county, "上城区");
		city.setSelection(1, false);
		shows(county, "海曙区");
		county.setSelection(1, false);
		// Lets the county's selection listener run before submit, so the chosen county is part of
		// the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		local.findViewById(R.id.editinfolocal_uname_sub).performClick();
		Harness.waitFor("the picked place", () -> local.isFinishing());
		assertEquals(22, shadowOf(local).getResultCode());
		// The picker's result code and intent are passed back by hand, and the search screen shows
		// the three place names joined by spaces.
		shadowOf(search).receiveResult(request.intent, 22, shadowOf(local).getResultIntent());
		assertEquals("浙江省 宁波市 鄞州区", text(search.getWindow().getDecorView(), R.id.search_txt_home));

		pick(search, R.id.search_daxue, "请选择学校", "浙江大学");
		pick(search, R.id.search_college, "请选择学院", "计算机科学与技术学院");
		pick(search, R.id.search_inschool, "请选择入学年份", "2012");
		search.findViewById(R.id.search_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month index 2 appears as the third month,
		// zero-padded in the text.
		date.updateDate(1994, 2, 7);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor("the birthday", () -> "1994-03-07".equals(text(search.getWindow().getDecorView(), R.id.search_txt_birthday)));
		pick(search, R.id.search_xingzuo, "请选择星座", "双鱼座");

		search.findViewById(R.id.search_buttton).performClick();
		Senior_Search2 found = Harness.next(search, Senior_Search2.class);
		ListView list = ((PullDownView) found.findViewById(R.id.search_lazylist)).getListView();
		// A first page of 20 rows and a second page of one more give 21.
		Harness.waitFor("the first page", () -> rows(list) == 20);
		scrollToEnd(list);
		Harness.waitFor("the second page", () -> rows(list) == 21);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// getItemAtPosition reads the adapter, so it reaches rows that are not laid out on
			// screen as well as those that are.
			names.add(((UserBena) list.getItemAtPosition(i)).getuNmae());
		}
		assertEquals("卢晨", names.get(20));
		// a man, another college and another birthday are left out
		assertFalse(names.contains("任杰") || names.contains("丁香") || names.contains("孟夏"));
		scrollToEnd(list);
		Harness.waitForToast("没有更多内容");

		// Returning to the top makes child 0 the first result again before it is read and clicked.
		list.setSelection(0);
		shadowOf(list).populateItems();
		assertEquals("程雨", text(list.getChildAt(0), R.id.sousou_item_text_uname));
		shadowOf(list).performItemClick(0);
		assertEquals("1631", Harness.started(found, Homepage_activity.class).getStringExtra("uid"));
	}

	/** The phone's contacts: each a name and its numbers. */
	public static class Contacts extends ContentProvider {
		/**
		 * A static list, shared by the tests and by whatever provider instance Robolectric
		 * creates. Each entry is a name followed by zero or more numbers.
		 */
		static final List<Object[]> people = new ArrayList<Object[]>();

		static void are(Object[]... contacts) {
			people.clear();
			people.addAll(Arrays.asList(contacts));
			// Registers a fresh provider under the contacts authority, so the app's resolver
			// queries for contacts URIs reach query below.
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A path starting with /contacts gets the whole list; any other query is answered as
			// the phone numbers of one contact.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (int i = 0; i < people.size(); i++) {
					// _ID is the position plus one, and HAS_PHONE_NUMBER is 1 only when the entry
					// holds something after the name. For example, an entry with only a name gives
					// 0.
					cursor.addRow(new Object[] { i + 1, people.get(i)[0], people.get(i).length > 1 ? 1 : 0 });
				}
				return cursor;
			}
			// the numbers of one contact: "contact_id = N"
			Object[] person = people.get(Integer.parseInt(selection.replaceAll("\\D", "")) - 1);
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			for (int k = 1; k < person.length; k++) {
				cursor.addRow(new Object[] { person[k] });
			}
			return cursor;
		}

		/**
		 * The app only reads contacts; these operations change nothing and report no rows
		 * affected.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The contact rows, by name. */
	private static View contactRow(ListView list, String name) {
		return row(list, R.id.search_contacts_name, name);
	}

	@Test
	public void aContactWhoIsAUserOpensTheirHomePageAndAnotherIsInvited() throws Exception {
		Contacts.are(new Object[] { "郭晴", "13800001661" }, new Object[] { "老陈", "13900001662" }, new Object[] { "无号码" });
		Harness.login("13800001660", "lan2024k");
		Search_ByContacts contacts = open(R.id.actity_contacts, Search_ByContacts.class);
		ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
		// Three contacts give only two rows, because the one without a number is not listed.
		assertEquals(2, rows(list));

		// The first contact's number belongs to a registered user, so the screen opens that user's
		// home page. The second contact is unknown, so an invite is sent and recorded against the
		// host in invites.
		contactRow(list, "郭晴").findViewById(R.id.search_contacts_yaoqing).performClick();
		Harness.waitForToast("该好友已开通最青春");
		assertEquals("1661", Harness.started(contacts, Homepage_activity.class).getStringExtra("uid"));

		contactRow(list, "老陈").findViewById(R.id.search_contacts_yaoqing).performClick();
		Harness.waitForToast("邀请短信已发送");
		assertFalse(Harness.rows("invites", "mobile", "13900001662", "uid", "1660").isEmpty());
	}

	@Test
	public void eachNumberOfAContactIsCheckedAndInvitedOnItsOwn() throws Exception {
		Contacts.are(new Object[] { "表哥", "13900001663", "13900001664" });
		Harness.login("13800001660", "lan2024k");
		Search_ByContacts contacts = open(R.id.actity_contacts, Search_ByContacts.class);
		ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
		contactRow(list, "表哥").findViewById(R.id.search_contacts_yaoqing).performClick();
		// Harness.rows throws a checked exception that the lambda cannot pass on, so it is
		// rethrown as an AssertionError to fail the wait.
		Harness.waitFor("both invitations", () -> {
			try {
				return !Harness.rows("invites", "mobile", "13900001663").isEmpty() && !Harness.rows("invites", "mobile", "13900001664").isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aTypedNumberIsInvitedBySms() throws Exception {
		// Called with no entries, the method still registers the provider, but with an empty list.
		Contacts.are();
		Harness.login("13800001660", "lan2024k");
		Search_ByContacts contacts = open(R.id.actity_contacts, Search_ByContacts.class);
		contacts.findViewById(R.id.search_contacts_mms).performClick();
		Search_ByMms mms = Harness.next(contacts, Search_ByMms.class);
		// Opening the SMS screen finishes the contacts screen.
		assertTrue(contacts.isFinishing());
		((TextView) mms.findViewById(R.id.search_phone_number)).setText("13900001665");
		mms.findViewById(R.id.search_buttton2).performClick();
		Harness.waitForToast("邀请短信已发送");
		assertFalse(Harness.rows("invites", "mobile", "13900001665", "uid", "1660").isEmpty());
	}
}
