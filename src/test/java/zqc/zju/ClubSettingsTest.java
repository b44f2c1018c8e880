/*
 * Robolectric tests drive the club page's "more" menu and the class page's settings against the
 * Harness backend, then check both the screens and the stored rows that Harness.last reads back.
 * The helpers build on each other: club() opens a club page and waits for its title, more() taps
 * one menu entry, and navigation() opens the club list from that menu. rename() and logo() drive
 * the shared settings screen, which is why the club and class tests can both use them. Each test
 * logs in first, because what the server accepts depends on who is logged in.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import zqc.zju.util.shetuan_Alert_more;
import zqc.zju.zuiyoung.MyGrounp;
import zqc.zju.zuiyoung.R;

/**
 * The club page's "more" menu: club navigation with one's join state and applying to a club, my
 * clubs, and a club's settings (notice, name, logo); and the class page's settings (name, logo).
 */
@RunWith(RobolectricTestRunner.class)
public class ClubSettingsTest {

	@Before
	public void start() throws Exception {
		// Every test starts from whatever Harness.start() prepares, so no test relies on rows
		// another test has written.
		Harness.start();
	}

	/** The club page as a row of the club lists opens it, with the club loaded. */
	private static ActivityController<Shetuan_main_activity> club(String id, String title) throws Exception {
		// The club id travels in the "uis" extra, the same key the navigation test later reads
		// back from a club page that a row starts.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Shetuan_main_activity.class).putExtra("uis", id);
		// setup() runs create, start and resume, so the page has already begun fetching the club
		// when the wait below starts.
		ActivityController<Shetuan_main_activity> club = Robolectric.buildActivity(Shetuan_main_activity.class, i).setup();
		// The club arrives asynchronously, so the helper polls until the header shows the expected
		// title; a tap made before that would act on a page with no club loaded.
		Harness.waitFor("the club", () -> title.equals(text(club.get(), R.id.bantuanxueyuan_name)));
		return club;
	}

	/** Taps an entry of the club page's "more" menu. */
	private static void more(Activity club, int entry) {
		club.findViewById(R.id.button1).performClick();
		// button1 shows the menu as a dialog, and ShadowDialog records it as the latest one shown.
		Dialog menu = ShadowDialog.getLatestDialog();
		// The type check catches the case where some other dialog was shown last, so the entry
		// lookup below does not run on the wrong dialog.
		assertTrue(menu instanceof shetuan_Alert_more);
		menu.findViewById(entry).performClick();
		// Each entry is expected to close the menu as part of its own click.
		assertTrue(!menu.isShowing());
	}

	/** The club row with this name, or null. */
	private static View clubRow(ListView list, String name) {
		// Harness.row gives null when no row shows the name, and callers poll on that as their
		// "not loaded yet" signal.
		return row(list, R.id.item_shetuan_name, name);
	}

	private static TextView join(ListView list, String name) {
		// This throws NullPointerException when the club is not listed, so call it only after
		// navigation() has seen the list.
		return (TextView) clubRow(list, name).findViewById(R.id.item_shetuan_add);
	}

	private static Shetuan_daohanActivity navigation(Activity club) throws Exception {
		more(club, R.id.shetuan_alert_button_daohang);
		Shetuan_daohanActivity nav = Harness.next(club, Shetuan_daohanActivity.class);
		assertEquals("社团导航", text(nav, R.id.topbar_));
		ListView list = (ListView) nav.findViewById(R.id.shetuandaohang_list);
		// The wait is on a row rather than only on the adapter, so the list is known to hold the
		// school's clubs and not just an empty first adapter.
		Harness.waitFor("the school's clubs", () -> list.getAdapter() != null && clubRow(list, "篮球社") != null);
		return nav;
	}

	@Test
	public void clubNavigationShowsJoinStatesAndTakesAnApplication() throws Exception {
		// This user is already in one club, so the list can show both a joined row and a row that
		// accepts an application.
		Harness.login("13800001307", "mei2024h");
		Shetuan_main_activity club = club("1301", "围棋社").get();
		Shetuan_daohanActivity nav = navigation(club);
		ListView list = (ListView) nav.findViewById(R.id.shetuandaohang_list);
		assertEquals("已经加入", join(list, "围棋社").getText().toString());
		// A joined club's label is disabled, so tapping it cannot start a second application.
		assertTrue(!join(list, "围棋社").isEnabled());
		assertEquals("可以申请", join(list, "篮球社").getText().toString());

		join(list, "篮球社").performClick();
		// Applying reuses SetBanjiName, the same one-field screen that edits names and notices.
		SetBanjiName apply = Harness.next(nav, SetBanjiName.class);
		apply.findViewById(R.id.setbanjinabe_post).performClick();
		// An empty reason is refused by an immediate toast, and no request is sent.
		assertEquals("名字不能為空", Harness.toast());
		((EditText) apply.findViewById(R.id.setbanji_editname)).setText("高中校队打过后卫");
		apply.findViewById(R.id.setbanjinabe_post).performClick();
		// The screen finishes only after the server has taken the application, so finishing serves
		// as the success signal.
		Harness.waitFor("the application sent", () -> apply.isFinishing());
		JSONObject applied = Harness.last("assn_members", "assn_id", "1302", "uid", "1307");
		// State "2" is the stored form of the in-progress application that the reopened list
		// labels below.
		assertEquals("2", applied.getString("state"));
		assertEquals("高中校队打过后卫", applied.getString("reason"));
		// Opening navigation again fetches the list anew, so the label reflects the stored
		// application rather than a label changed only on screen.
		ListView again = (ListView) navigation(club).findViewById(R.id.shetuandaohang_list);
		assertEquals("申请中", join(again, "篮球社").getText().toString());

		// a row opens its club
		View row = clubRow(list, "篮球社");
		// The first navigation screen's list is still live here; getPositionForView turns the row
		// into the position that performItemClick needs.
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals("1302", Harness.started(nav, Shetuan_main_activity.class).getStringExtra("uis"));

		// my clubs: only those I am in, without a join label
		more(club, R.id.shetuan_alert_button_genduo);
		// My clubs reuses the navigation screen; only the title and the rows differ.
		Shetuan_daohanActivity mine = Harness.next(club, Shetuan_daohanActivity.class);
		assertEquals("我的社图", text(mine, R.id.topbar_));
		ListView my = (ListView) mine.findViewById(R.id.shetuandaohang_list);
		Harness.waitFor("my clubs", () -> my.getAdapter() != null && clubRow(my, "围棋社") != null);
		// The count is 1 because the pending application does not count as membership.
		assertEquals(1, my.getCount());
		assertEquals(View.GONE, join(my, "围棋社").getVisibility());

		// the club's manager sees the applicant
		Harness.login("13800001308", "hao2024z");
		Shetuan_main_activity basketball = club("1302", "篮球社").get();
		basketball.findViewById(R.id.bantuan_friends).performClick();
		Shetuan_coutnActivity members = Harness.next(basketball, Shetuan_coutnActivity.class);
		// listshengq is read by reflection; it becomes non-null once the applicants have arrived,
		// and switching lists earlier would show nothing.
		Harness.waitFor("the applicants", () -> ReflectionHelpers.getField(members, "listshengq") != null);
		members.findViewById(R.id.topbar_).performClick();
		members.findViewById(R.id.phones_button_genduo).performClick();
		ListView people = (ListView) members.findViewById(R.id.member_listView1);
		// populateItems lays out the rows, so getChildAt(0) returns a row instead of null.
		shadowOf(people).populateItems();
		assertEquals("韩梅", ((TextView) people.getChildAt(0).findViewById(R.id.shengqing_item_name)).getText().toString());
		// The add button is visible because this user manages the club.
		assertEquals(View.VISIBLE, people.getChildAt(0).findViewById(R.id.shengiqng_item_add).getVisibility());
	}

	/** The view under root that shows this text, or null. */
	private static View withText(View root, String text) {
		// This is a depth-first search in pre-order, so when several views show the text, the
		// first one in layout order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The instanceof test in the loop condition lets leaf views skip the loop without a
		// separate branch.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Renames through the settings' name row. */
	private static void rename(StupActivity settings, String hint, String name) throws Exception {
		// The name row has no id of its own, so it is found by its label; if the label changes,
		// this line throws NullPointerException.
		withText(settings.findViewById(R.id.stup_mian), "名称").performClick();
		SetBanjiName edit = Harness.next(settings, SetBanjiName.class);
		// The hint is what tells club settings from class settings on the shared edit screen.
		assertEquals(hint, ((EditText) edit.findViewById(R.id.setbanji_editname)).getHint().toString());
		((EditText) edit.findViewById(R.id.setbanji_editname)).setText(name);
		edit.findViewById(R.id.setbanjinabe_post).performClick();
		// As with the application, the screen finishes only once the server has taken the name.
		Harness.waitFor("the new name taken", () -> edit.isFinishing());
	}

	/** Picks a picture from the gallery for the logo, crops it and waits for the upload. */
	private static void logo(StupActivity settings) throws Exception {
		((View) settings.findViewById(R.id.stup____imageView1).getParent()).performClick();
		// menuWindow is the popup that the tap on the logo row's parent opens; the test reaches it
		// through the field.
		settings.menuWindow.getContentView().findViewById(R.id.set_btn_take_photo).performClick();
		IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		// The first request must be a gallery pick over external images.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/13")));
		IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result comes back as a Bitmap in the "data" extra, filled with one colour so
		// the upload has real pixels.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload runs in the background, and its success toast marks the end.
		Harness.waitForToast("上传成功");
	}

	@Test
	public void managerChangesTheClubsNoticeNameAndLogo() throws Exception {
		// This user manages the club, so the notice change is expected to be accepted.
		Harness.login("13800001310", "chuan2024");
		ActivityController<Shetuan_main_activity> page = club("1306", "书法社");
		Shetuan_main_activity club = page.get();
		more(club, R.id.shetuan_alert_button_mess);
		SetBanjiName notice = Harness.next(club, SetBanjiName.class);
		// The notice screen opens prefilled with the current notice.
		assertEquals("欢迎爱好书法的同学", text(notice, R.id.setbanji_editname));
		((EditText) notice.findViewById(R.id.setbanji_editname)).setText("本周六下午练字");
		notice.findViewById(R.id.setbanjinabe_post).performClick();
		Harness.waitFor("the notice taken", () -> notice.isFinishing());
		assertEquals("本周六下午练字", Harness.last("assns", "assn_id", "1306").getString("affiche"));
		// Pausing and resuming makes the page fetch the club again, so the header shows the stored
		// notice and not only the text that was typed.
		page.pause().resume();
		assertEquals("本周六下午练字", text(club, R.id.bantuanbanji_name));

		more(club, R.id.shetuan_alert_button_set);
		// The settings entry opens StupActivity titled for a club.
		StupActivity settings = Harness.next(club, StupActivity.class);
		assertEquals("社团设置", text(settings, R.id.topbar_));
		rename(settings, "请输入修改的社团名字", "墨韵书法社");
		assertEquals("墨韵书法社", Harness.last("assns", "assn_id", "1306").getString("title"));
		logo(settings);
		// The stored logo becomes a server path under data/upload/.
		assertTrue(Harness.last("assns", "assn_id", "1306").getString("logo").startsWith("data/upload/"));
		page.pause().resume();
		assertEquals("墨韵书法社", text(club, R.id.bantuanxueyuan_name));
	}

	@Test
	public void anOrdinaryMemberCannotChangeTheNotice() throws Exception {
		// This user is only an ordinary member, and the server is expected to refuse the change.
		Harness.login("13800001307", "mei2024h");
		Shetuan_main_activity club = club("1301", "围棋社").get();
		more(club, R.id.shetuan_alert_button_mess);
		SetBanjiName notice = Harness.next(club, SetBanjiName.class);
		((EditText) notice.findViewById(R.id.setbanji_editname)).setText("今晚不活动");
		notice.findViewById(R.id.setbanjinabe_post).performClick();
		Harness.waitForToast("创建失败");
		// On a refusal the screen stays open, so the user can still see the text they typed.
		assertTrue(!notice.isFinishing());
		// The stored notice is unchanged after the refusal.
		assertEquals("每周四晚活动室对弈", Harness.last("assns", "assn_id", "1301").getString("affiche"));
	}

	@Test
	public void classMemberRenamesTheClassAndGivesItALogo() throws Exception {
		Harness.login("13800001309", "jing2024x");
		MyGrounp mine = Robolectric.buildActivity(MyGrounp.class).setup().get();
		mine.findViewById(R.id.me_main_myclass).performClick();
		// Harness.started returns the intent that the "my class" entry sent, and the class page is
		// built from that intent so its extras carry over.
		ActivityController<Myhome> page = Robolectric.buildActivity(Myhome.class, Harness.started(mine, Myhome.class)).setup();
		Myhome home = page.get();
		Harness.waitFor("the class", () -> "软件2401班".equals(text(home, R.id.bantuanbanji_name)));
		// Unlike the club page, the class page's button1 opens the settings directly, with no menu
		// dialog.
		home.findViewById(R.id.button1).performClick();
		StupActivity settings = Harness.next(home, StupActivity.class);
		assertEquals("班团设置", text(settings, R.id.topbar_));
		rename(settings, "请输入修改的班团名字", "软件2401班（卓越班）");
		assertEquals("软件2401班（卓越班）", Harness.last("classes", "class_id", "1303").getString("title"));
		page.pause().resume();
		// The resume reloads the class, so the header shows the stored name before the logo is
		// changed.
		assertEquals("软件2401班（卓越班）", text(home, R.id.bantuanbanji_name));
		logo(settings);
		// As with the club, the class logo is stored as a path under data/upload/.
		assertTrue(Harness.last("classes", "class_id", "1303").getString("logo").startsWith("data/upload/"));
	}
}
