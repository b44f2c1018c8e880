/*
 * Robolectric tests drive the apps tab of the main screen and the screens it opens against the
 * server that Harness starts: tiles that only toast, the drawer menu, the timetable's add, edit
 * and delete flow across odd and even weeks, and the disk's upload, download and delete. Each test
 * logs in a test account through Harness, then opens activities either by tapping tiles or by
 * building them directly. Each test follows the intent an activity started with Harness.next and
 * must keep using the activity it returns. Server replies arrive asynchronously, so results are
 * polled with Harness.waitFor and waitForToast, and stored records are read back with
 * Harness.last, which yields null once a record is gone.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

	/**
	 * Runs before every test method, so each test's logins and posts have the Harness server to
	 * reach.
	 */
	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The main screen with the apps tab chosen. */
	private static MainActivity appsTab() {
		// The radio button only switches the tab, and idling the main looper runs the work that
		// click posted, so the tab's views exist before callers look them up.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_myningbo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Sets text directly, with no key events; the id must name an EditText or the cast fails.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void otherTilesAreToComeAndTheTopButtonOpensTheMenu() throws Exception {
		Harness.login("13800000001", "qing2024");
		MainActivity main = appsTab();
		// Four tiles must each show the same toast; the count of four below proves exactly one
		// toast per tap, and the null intent proves none of them navigates.
		for (int tile : new int[] { R.id.syngenetic_lot, R.id.feed_use, R.id.good_gift, R.id.sameage_circle }) {
			main.findViewById(tile).performClick();
			assertEquals("敬请期待", Harness.toast());
		}
		assertEquals(4, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());

		DrawerLayout menu = (DrawerLayout) main.findViewById(R.id.slidingMenu);
		assertFalse(menu.isDrawerVisible(main.findViewById(R.id.left_frame)));
		main.findViewById(R.id.application_mian_imageopen).performClick();
		// the drawer slides as frames are drawn
		for (int frame = 0; frame < 60; frame++) {
			// Sixty 16 ms steps advance the looper clock by 960 ms; computeScroll is called by
			// hand after each one because nothing draws here, and it moves the drawer's scroller
			// until it is fully open.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			menu.computeScroll();
		}
		assertTrue(menu.isDrawerOpen(main.findViewById(R.id.left_frame)));
	}

	/** Adds a course in the given cell of the timetable; the week item is 0 all, 1 odd, 2 even. */
	private static TimeTableActivity addCourse(TimeTableActivity tt, int cell, String name, String place, String teacher, int week)
			throws Exception {
		// Tapping a cell opens the info screen in add mode, where the save button is visible; week
		// picks a dialog row, and the returned timetable is the fresh activity started after
		// saving, not the one passed in.
		tt.findViewById(cell).performClick();
		TimeTableInfoActivity info = Harness.next(tt, TimeTableInfoActivity.class);
		assertEquals(View.VISIBLE, info.findViewById(R.id.save_time_table).getVisibility());
		type(info, R.id.kcb_name, name);
		type(info, R.id.kcb_place, place);
		type(info, R.id.kcb_teacher, teacher);
		info.findViewById(R.id.time_table_week).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(week);
		info.findViewById(R.id.save_time_table).performClick();
		Harness.waitForToast("添加成功");
		return Harness.next(info, TimeTableActivity.class);
	}

	@Test
	public void timetableAddsShowsSwitchesWeeksEditsAndDeletesCourses() throws Exception {
		Harness.login("13800000001", "qing2024");
		MainActivity main = appsTab();
		main.findViewById(R.id.nearby_mama_lay).performClick();
		TimeTableActivity tt = Harness.next(main, TimeTableActivity.class);

		// Saturday, 9th period: a name is required
		tt.findViewById(R.id.c9_r6_layout).performClick();
		TimeTableInfoActivity info = Harness.next(tt, TimeTableInfoActivity.class);
		// Cell c9_r6 is Saturday's ninth period, matching the stored kc_day 6 and kc_order 9
		// checked later.
		assertEquals("周六  第九节课", text(info, R.id.kcb_number));
		info.findViewById(R.id.save_time_table).performClick();
		assertEquals("请填写课程名称", Harness.toast());
		assertNull(shadowOf(info).getNextStartedActivity());
		info.findViewById(R.id.kcb_modify_back).performClick();
		tt = Harness.next(info, TimeTableActivity.class);

		tt = addCourse(tt, R.id.c9_r6_layout, "高等数学", "东一教室", "王老师", 1);
		tt = addCourse(tt, R.id.c10_r7_layout, "大学英语", "西二教室", "陈老师", 2);
		// The lambdas need effectively final locals and tt is reassigned, so the current activity
		// is copied; edited and left serve the same purpose below.
		TimeTableActivity odd = tt;
		// The timetable loads from the server after creation, so the cell is polled; the even-week
		// course at c10_r7 must stay blank while odd weeks are shown.
		Harness.waitFor("the odd-week course", () -> "高等数学".equals(text(odd, R.id.c9_r6_1_text)));
		assertEquals("东一教室", text(odd, R.id.c9_r6_2_text));
		assertEquals("王老师", text(odd, R.id.c9_r6_3_text));
		assertEquals("", text(odd, R.id.c10_r7_1_text));

		// Toggling the week switch relabels it to even weeks and swaps which courses fill the
		// grid, so the odd course's cell clears.
		odd.findViewById(R.id.dan_or_shuang).performClick();
		assertEquals("双周", text(odd, R.id.dan_or_shuang));
		Harness.waitFor("the even-week course", () -> "大学英语".equals(text(odd, R.id.c10_r7_1_text)));
		assertEquals("", text(odd, R.id.c9_r6_1_text));

		// edit the odd-week course
		odd.findViewById(R.id.dan_or_shuang).performClick();
		Harness.waitFor("the odd-week course again", () -> "高等数学".equals(text(odd, R.id.c9_r6_1_text)));
		odd.findViewById(R.id.c9_r6_layout).performClick();
		info = Harness.next(odd, TimeTableInfoActivity.class);
		// Tapping a filled cell opens edit mode, prefilled with the course and its week label.
		assertEquals("修改课程", text(info, R.id.modify_kc_titile));
		assertEquals("单  周 ", text(info, R.id.time_table_week));
		assertEquals("高等数学", text(info, R.id.kcb_name));
		type(info, R.id.kcb_name, "线性代数");
		type(info, R.id.kcb_place, "东三教室");
		type(info, R.id.kcb_teacher, "赵老师");
		info.findViewById(R.id.time_table_week).performClick();
		// Dialog row 0 chooses all weeks, which the server stores as kc_week "3", as asserted
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		info.findViewById(R.id.modify_kc_bt).performClick();
		Harness.waitForToast("修改成功");
		TimeTableActivity edited = Harness.next(info, TimeTableActivity.class);
		Harness.waitFor("the edited course", () -> "线性代数".equals(text(edited, R.id.c9_r6_1_text)));
		assertEquals("东三教室", text(edited, R.id.c9_r6_2_text));
		assertEquals("赵老师", text(edited, R.id.c9_r6_3_text));
		JSONObject kc = Harness.last("kcb", "kc_name", "线性代数");
		assertEquals("3", kc.getString("kc_week"));
		assertEquals("6", kc.getString("kc_day"));
		assertEquals("9", kc.getString("kc_order"));

		// delete it
		edited.findViewById(R.id.c9_r6_layout).performClick();
		info = Harness.next(edited, TimeTableInfoActivity.class);
		info.findViewById(R.id.delete_kc_bt).performClick();
		Harness.waitForToast("删除成功");
		TimeTableActivity left = Harness.next(info, TimeTableActivity.class);
		// Switching to even weeks confirms the other course survived the deletion, both on screen
		// and in storage.
		left.findViewById(R.id.dan_or_shuang).performClick();
		Harness.waitFor("the even-week course", () -> "大学英语".equals(text(left, R.id.c10_r7_1_text)));
		assertNull(Harness.last("kcb", "kc_name", "线性代数"));
		assertTrue(Harness.last("kcb", "kc_name", "大学英语") != null);
	}

	@Test
	public void aCellLeftBlankAfterSwitchingWeeksAddsANewCourse() throws Exception {
		Harness.login("13800000002", "ming2024");
		// Posts a course straight to the server, bypassing the form; the wait below confirms it
		// lands in cell c8_r1 in odd weeks.
		PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 132),
				"&kc_week=1&kc_location=1,8,1&kc_name=体育&kc_teacher=孙老师&kc_place=操场");
		TimeTableActivity tt = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
		Harness.waitFor("the odd-week course", () -> "体育".equals(text(tt, R.id.c8_r1_1_text)));
		tt.findViewById(R.id.dan_or_shuang).performClick();
		Harness.waitFor("the cell cleared", () -> "".equals(text(tt, R.id.c8_r1_1_text)));
		// The cell still holds the odd-week course's data, yet after switching weeks it must open
		// the add form: empty kc_id and kc_week, not an edit of that course.
		tt.findViewById(R.id.c8_r1_layout).performClick();
		Intent open = shadowOf(tt).getNextStartedActivity();
		assertEquals("", open.getStringExtra("kc_id"));
		assertEquals("", open.getStringExtra("kc_week"));
	}

	/**
	 * Linear search of the adapter's items by equals; folders are listed with a trailing slash,
	 * and a missing name fails the test.
	 */
	private static int itemNamed(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	@Test
	public void diskUploadsThroughThePickerListsDownloadsAndDeletes() throws Exception {
		Harness.login("13800000002", "ming2024");
		MainActivity main = appsTab();
		main.findViewById(R.id.samehospital_circle).performClick();
		MyDiskActivity disk = Harness.next(main, MyDiskActivity.class);
		Harness.waitForToast("您还没有上传任何文件");

		byte[] content = "第一章 绪论\n".getBytes("UTF-8");
		// The file goes to Robolectric's external storage so the picker can list it.
		File folder = new File(Environment.getExternalStorageDirectory(), "资料");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "课堂笔记.txt"));
		out.write(content);
		out.close();

		disk.findViewById(R.id.my_disk_push).performClick();
		Intent pick = shadowOf(disk).getNextStartedActivity();
		// The picker is built from the intent the disk screen started; its result is handed back
		// by hand with receiveResult because built activities don't deliver results to each other.
		MyDiskDialog picker = Robolectric.buildActivity(MyDiskDialog.class, pick).setup().get();
		assertEquals("上传文件", text(picker, R.id.title));
		ListView files = (ListView) picker.findViewById(R.id.file_list);
		files.performItemClick(null, itemNamed(files, "资料/"), 0);
		files.performItemClick(null, itemNamed(files, "课堂笔记.txt"), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals("file", chosen.getData().getScheme());
		shadowOf(disk).receiveResult(pick, Activity.RESULT_OK, chosen);

		ListView list = (ListView) disk.findViewById(R.id.mydisk_list);
		Harness.waitFor("the uploaded file", () -> list.getAdapter().getCount() == 1);
		assertTrue(ShadowToast.showedToast("上传成功"));
		// Rows exist only after layout, so they are populated before getChildAt(0) is read.
		shadowOf(list).populateItems();
		View item = list.getChildAt(0);
		assertEquals("课堂笔记.txt", ((TextView) item.findViewById(R.id.mydisk_name)).getText().toString());
		// Size is the byte count plus B: five CJK characters at 3 bytes each, plus a space and a
		// newline, give "17B".
		assertEquals(content.length + "B", ((TextView) item.findViewById(R.id.mydisk_size)).getText().toString());
		assertEquals(R.drawable.mydisk_txt,
				shadowOf(((ImageView) item.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());

		item.findViewById(R.id.mydisk_download).performClick();
		// getNextStartedActivity consumes the intent, so the polling lambda saves it in a
		// one-element array.
		Intent[] view = new Intent[1];
		Harness.waitFor("the download", () -> (view[0] = shadowOf(disk).getNextStartedActivity()) != null);
		String attachId = Harness.last("disk", "name", "课堂笔记.txt").getString("attach_id");
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The view intent points at the download route with the stored attach_id; fetching it must
		// return exactly the uploaded bytes.
		assertEquals(GetRealURL.getRealUrl(AppData.glob, 162) + "&attach_id=" + attachId, view[0].getDataString());
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		new URL(view[0].getDataString()).openStream().transferTo(served);
		assertArrayEquals(content, served.toByteArray());

		item.findViewById(R.id.mydisk_delete).performClick();
		Harness.waitFor("the empty list", () -> list.getAdapter().getCount() == 0);
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertNull(Harness.last("disk", "attach_id", attachId));
	}

	@Test
	public void tappingADiskRowOpensNothing() throws Exception {
		Harness.login("13800000001", "qing2024");
		// An empty file is uploaded directly, so the list has one row without going through the
		// picker.
		File file = new File(Environment.getExternalStorageDirectory(), "日程.pdf");
		new FileOutputStream(file).close();
		PostUtil.uploadFile2(file, GetRealURL.getRealUrl(AppData.glob, 160));
		MyDiskActivity disk = Robolectric.buildActivity(MyDiskActivity.class).setup().get();
		ListView list = (ListView) disk.findViewById(R.id.mydisk_list);
		Harness.waitFor("the file", () -> list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		// Tapping a row, unlike its download button, must start no activity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(disk).getNextStartedActivity());
	}
}
