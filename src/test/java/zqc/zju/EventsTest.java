/*
 * Robolectric tests that drive the event screens against the replacement server that Harness
 * starts before each test. The event and join helpers post straight to the server the way the
 * publish and sign-up screens do, to seed data quickly. hall opens MobileActivity from the main
 * screen's menu, and shown waits for it to load. row, titles, choose, pullUp, date, choice and
 * refused drive the UI, and Gallery answers a picture pick. Each test logs in first, since
 * requests act as whichever user last called Harness.login, then checks screen text and reads
 * server tables through Harness.table. Event names carry System.nanoTime, so rows left by earlier
 * tests on the same server never match.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welrevan.app.activity.MobileActivity;
import com.welrevan.app.activity.MobileDetailActivity;
import com.welrevan.app.activity.NameListActivity;
import com.welrevan.app.activity.SignUpActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.SendHuoDongActivity;

/**
 * School events: publishing one, the event hall and its four lists, the detail with its comments,
 * signing up, and the name list.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Dates use next year, so start dates and apply deadlines lie in the future whenever the tests
	 * run: run in year Y, "-05-01" becomes Y+1-05-01.
	 */
	private static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

	@Before
	public void start() throws Exception {
		// Runs before every test; the server itself starts only once per JVM.
		Harness.start();
	}

	/** An event published by the logged-in user as the publish screen sends it; its aid. */
	private static String event(String name, String applyEnd, String number) throws Exception {
		// The body repeats the publish form's fields with fixed values (free, needs audit, May 1
		// to May 2), so only the name, deadline and place count vary between calls.
		String reply = PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 128), "&aname=" + name + "&address=西湖&fq_type=0&type=0"
				+ "&fund_type=0&fund_desc=&stime=" + NEXT_YEAR + "-05-01&etime=" + NEXT_YEAR + "-05-02&apply_etime=" + applyEnd + "&number="
				+ number + "&is_verify=1&introduction=" + name + "的介绍&img=&thumb_img=&contact=13900000000");
		// The new event's id, which later checks match against server tables.
		return new JSONObject(reply).getString("aid");
	}

	/** The logged-in user signs up for the event as the sign-up screen does; the server's message. */
	private static String join(String aid, String phone) throws Exception {
		// Returns the reply's "message" field, e.g. "报名成功" on a first sign-up.
		return new JSONObject(com.welrevan.app.util.PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 82), "&aid=" + aid + "&phone=" + phone))
				.getString("message");
	}

	/** The event hall as the main screen's left menu opens it, with its first page shown. */
	private static ActivityController<MobileActivity> hall() throws Exception {
		// Robolectric only records the intent the menu click starts, so the hall is built from
		// that intent and set up here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_huodong).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MobileActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<MobileActivity> hall = Robolectric.buildActivity(MobileActivity.class, opened).setup();
		shown(hall.get());
		return hall;
	}

	/** Waits until the hall shows a list and no longer loads. */
	private static void shown(MobileActivity hall) throws Exception {
		// The hall counts as loaded when the pull view is visible, the list has an adapter, and
		// the latest dialog, its loading dialog, is closed.
		Harness.waitFor("the event list", () -> hall.findViewById(R.id.mobile_poll_list).getVisibility() == View.VISIBLE
				&& ((ListView) hall.findViewById(R.id.mobile_list)).getAdapter() != null && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The titles of the rows a list holds, laying all of them out. */
	private static List<String> titles(ListView list, int title) {
		// Each row is inflated through getView, so rows below the screen count too, unlike row,
		// which looks only at laid-out children.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(text(list.getAdapter().getView(i, null, list), title));
		}
		return titles;
	}

	/** The row of the hall's list showing the event, laid out on screen. */
	private static View row(MobileActivity hall, String name) throws Exception {
		ListView list = (ListView) hall.findViewById(R.id.mobile_list);
		// A one-slot array lets the lambda hand back the row; the last child that matches wins.
		View[] row = new View[1];
		Harness.waitFor("the row " + name, () -> {
			// Laid out again on every poll, because the data can arrive between polls.
			shadowOf(list).populateItems();
			for (int i = 0; i < list.getChildCount(); i++) {
				if (name.equals(text(list.getChildAt(i), R.id.mobileitem_title))) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Picks one of the lists from the title's popup. */
	private static void choose(MobileActivity hall, int position, String title) throws Exception {
		// Tapping the title opens the popup; the label at the position is asserted before the
		// click, so a menu in another order fails here rather than loading the wrong list.
		hall.findViewById(R.id.mobile_title).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.main_list);
		shadowOf(rows).populateItems();
		assertEquals(title, text(rows.getChildAt(position), R.id.mobilelistitem_text));
		shadowOf(rows).performItemClick(position);
		// The title changes once the hall has taken the choice, which is what later steps wait on.
		Harness.waitFor("the title " + title, () -> title.equals(text(hall, R.id.mobile_title)));
	}

	/** Scrolls the list to its end and pulls it up past the footer's distance, as a finger does. */
	private static void pullUp(View pull, ListView list) throws Exception {
		// The touch only loads more once the last row is reached, so the list is scrolled to its
		// end first.
		list.setSelection(list.getAdapter().getCount() - 1);
		Harness.waitFor("the end of the list", () -> !list.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		// All events share one down time; the finger moves from y=400 through 300 to 100, an
		// upward drag of 300 pixels.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static void date(SendHuoDongActivity send, int field, int year, int month, int day) {
		send.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at zero, so date(send, f, year, 5, 1) sets May 1.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the date listener, which writes the chosen date into the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choice(SendHuoDongActivity send, int field, int item) {
		send.findViewById(field).performClick();
		// The index is the row in the latest alert dialog; item 2 of the initiator list shows
		// "社团发起" and is stored as fq_type "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Taps send and expects the check's toast. */
	private static void refused(SendHuoDongActivity send, String toast) {
		send.findViewById(R.id.send_huodong_bt).performClick();
		// The check's toast shows during the click, so the latest toast can be read at once
		// without waiting.
		assertEquals(toast, Harness.toast());
	}

	/** The gallery's answer to a pick: one picture with its file path. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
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

	@Test
	public void publishedEventShowsInTheHall() throws Exception {
		Harness.login("13800001501", "huo2024");
		MobileActivity hall = hall().get();
		// Sending from the hall finishes the hall and opens the publish screen.
		hall.findViewById(R.id.send_huodong_bt).performClick();
		assertTrue(hall.isFinishing());
		SendHuoDongActivity send = Harness.next(hall, SendHuoDongActivity.class);
		String name = "春游" + System.nanoTime();
		int year = Integer.parseInt(NEXT_YEAR);

		// Each refusal is tried before its field is filled, so the sequence fixes the order of the
		// screen's checks.
		refused(send, "活动名称不能为空");
		((EditText) send.findViewById(R.id.title_for_huodong)).setText(name);
		refused(send, "活动地点不能为空");
		((EditText) send.findViewById(R.id.place_for_huodong)).setText("太子湾公园");
		refused(send, "请选择发起类型");
		choice(send, R.id.choose_faqifang, 2);
		assertEquals("社团发起", text(send, R.id.choose_faqifang));
		refused(send, "请选择活动分类");
		choice(send, R.id.choose_type, 1);
		refused(send, "请选择经费类别");
		choice(send, R.id.outlay_type, 1);
		((EditText) send.findViewById(R.id.outlay_for_huodong)).setText("每人20元");
		refused(send, "填写活动起始时间");
		date(send, R.id.time1_for_huodong, year, 5, 1);
		assertEquals(NEXT_YEAR + "-05-01", text(send, R.id.time1_for_huodong));
		refused(send, "填写活动截止时间");
		date(send, R.id.time2_for_huodong, year, 5, 3);
		refused(send, "填写申请截止时间");
		date(send, R.id.entime_for_huodong, year, 4, 20);
		refused(send, "请填写真实手机号码");
		((EditText) send.findViewById(R.id.contacts_for_huodong)).setText("13912345678");
		((EditText) send.findViewById(R.id.person_for_huodong)).setText("30");
		refused(send, "活动介绍不能为空");

		// The introduction is written in a separate screen started for a result with KEY
		// "huodong", and its result is handed back by hand.
		send.findViewById(R.id.send_huodong_content).performClick();
		IntentForResult request = shadowOf(send).getNextStartedActivityForResult();
		assertEquals("huodong", request.intent.getStringExtra("KEY"));
		IssueWeiboActivity intro = Robolectric.buildActivity(IssueWeiboActivity.class, request.intent).setup().get();
		((EditText) intro.findViewById(R.id.issuweribo_editText)).setText("一起去踏青，中午野餐");
		intro.findViewById(R.id.btn_isssueweibo).performClick();
		assertTrue(intro.isFinishing());
		shadowOf(send).receiveResult(request.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		assertEquals("一起去踏青，中午野餐", text(send, R.id.send_huodong_content));

		// A 48 by 36 PNG, whose width later identifies the picture in the hall's row.
		File picture = File.createTempFile("spring", ".png");
		Bitmap bitmap = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff33aa55);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.path = picture.getPath();
		// The authority matches the picked uri, and the registered stream lets the resolver open
		// the file for the upload.
		Robolectric.setupContentProvider(Gallery.class, "events.test.gallery");
		Uri picked = Uri.parse("content://events.test.gallery/images/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(picture));
		send.findViewById(R.id.upload_for_huodong).performClick();
		IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A RESULT_OK answer with the uri stands for a gallery pick, which starts the upload.
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Harness.waitForToast("上传成功");

		send.findViewById(R.id.send_huodong_bt).performClick();
		Harness.waitForToast("发起活动成功");
		// The last row with the unique name is the one this test stored.
		JSONObject stored = null;
		JSONArray events = Harness.table("activities");
		for (int i = 0; i < events.length(); i++) {
			if (name.equals(events.getJSONObject(i).getString("aname"))) {
				stored = events.getJSONObject(i);
			}
		}
		assertNotNull(stored);
		assertEquals("1501", stored.getString("uid"));
		assertEquals("太子湾公园", stored.getString("address"));
		assertEquals("2", stored.getString("fq_type"));
		assertEquals("1", stored.getString("type"));
		assertEquals("1", stored.getString("fund_type"));
		assertEquals("每人20元", stored.getString("fund_desc"));
		assertEquals(NEXT_YEAR + "-05-03", stored.getString("etime"));
		assertEquals(NEXT_YEAR + "-04-20", stored.getString("apply_etime"));
		assertEquals("30", stored.getString("number"));
		assertEquals("一起去踏青，中午野餐", stored.getString("introduction"));
		// The upload's server path is stored with the event.
		assertTrue(stored.getString("img"), stored.getString("img").startsWith("/data/upload/"));

		// A successful publish opens the hall again.
		MobileActivity after = Harness.next(send, MobileActivity.class);
		shown(after);
		View row = row(after, name);
		// The row shows the start and end dates joined by "至".
		assertEquals(NEXT_YEAR + "-05-01至" + NEXT_YEAR + "-05-03", text(row, R.id.mobileitem_time_content));
		assertEquals("点击参与", text(row, R.id.mobileitem_btn2_content));
		ImageView image = (ImageView) row.findViewById(R.id.mobileitem_img);
		// A 48-pixel-wide bitmap shows that the uploaded picture itself was fetched.
		Harness.waitFor("the event's picture from the image host", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
	}

	@Test
	public void hallListsPageAndSwitchFromTheTitle() throws Exception {
		Harness.login("13800001503", "huo2024");
		String mark = "社团招新" + System.nanoTime() + "-";
		// Eleven open events plus one whose deadline has passed: twelve by this user, so its list
		// pages as 10 and then 2.
		for (int i = 1; i <= 11; i++) {
			event(mark + i, NEXT_YEAR + "-04-01", "20");
		}
		// 86400000 ms is one day, so the apply deadline was yesterday.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		event(mark + "过期", yesterday, "20");

		ActivityController<MobileActivity> controller = hall();
		MobileActivity hall = controller.get();
		ListView list = (ListView) hall.findViewById(R.id.mobile_list);
		assertEquals("活动大厅", text(hall, R.id.mobile_title));
		assertEquals(10, list.getAdapter().getCount());
		// The main list still shows the expired event, marked as expired.
		assertEquals("活动已过期", text(row(hall, mark + "过期"), R.id.mobileitem_btn2_content));

		choose(hall, 1, "最新活动");
		shown(hall);
		List<String> newest = titles(list, R.id.mobileitem_title);
		// Newest first, so the last one published leads; the expired one is left out of this list.
		assertEquals(mark + "11", newest.get(0));
		assertFalse(newest.contains(mark + "过期"));

		choose(hall, 2, "已发布活动");
		shown(hall);
		assertEquals(10, list.getAdapter().getCount());
		// The pull fails with the network-off toast, and closing the handle turns the network back
		// on.
		try (AutoCloseable off = Harness.offline()) {
			pullUp(hall.findViewById(R.id.mobile_poll_list), list);
			Harness.waitForToast("网络尚未开启");
		}
		// a pull without network ends, and the next one asks for the second page, not the third
		pullUp(hall.findViewById(R.id.mobile_poll_list), list);
		// 10 rows plus the 2 left make 12.
		Harness.waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		List<String> mine = titles(list, R.id.mobileitem_title);
		// Newest first: the expired event was published last and leads, and event 1, published
		// first, is row 11.
		assertEquals(mark + "过期", mine.get(0));
		assertEquals(mark + "1", mine.get(11));
		// A third pull finds nothing more, toasts and adds no rows.
		pullUp(hall.findViewById(R.id.mobile_poll_list), list);
		Harness.waitForToast("您还没有发布任何活动");
		assertEquals(12, list.getAdapter().getCount());
		// the title's popup opened and closed without a choice keeps the page
		hall.findViewById(R.id.mobile_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		pullUp(hall.findViewById(R.id.mobile_poll_list), list);
		// Waits for either answer, a new toast or a changed count, then asserts that no rows were
		// added.
		Harness.waitFor("the answer to the pull", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() > toasts
				|| list.getAdapter().getCount() != 12);
		assertEquals(12, list.getAdapter().getCount());
		row(hall, mark + "过期").findViewById(R.id.mobileitem_btn1).performClick();
		assertEquals(MobileDetailActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		// Cycling the hall's lifecycle is how it resumes after the detail screen, and it reloads
		// from the first page.
		controller.pause().stop().restart().resume();
		shown(hall);
		assertEquals("back from the detail, the list starts again at its first page", 10, list.getAdapter().getCount());
		assertEquals(mark + "过期", titles(list, R.id.mobileitem_title).get(0));

		// This user has joined nothing, so the list empties and says so.
		choose(hall, 3, "已参与活动");
		Harness.waitForToast("您还没有参与任何活动");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void hallOpenedWithoutNetworkClosesItsLoadingDialog() throws Exception {
		// Built while offline, the hall shows its loading dialog and must close it when the
		// network check fails.
		try (AutoCloseable off = Harness.offline()) {
			Robolectric.buildActivity(MobileActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			Harness.waitForToast("网络尚未开启");
			assertFalse("the loading dialog is closed", loading.isShowing());
		}
	}

	@Test
	public void likingAnEventCountsOnceAndSaysSoTheSecondTime() throws Exception {
		Harness.login("13800001502", "huo2024");
		String name = "读书会" + System.nanoTime();
		String aid = event(name, NEXT_YEAR + "-04-01", "20");
		MobileActivity hall = hall().get();
		View row = row(hall, name);
		// A new event starts with no likes.
		assertEquals("0", text(row, R.id.huodong_zan_num));
		row.findViewById(R.id.huodong_zan_icon).performClick();
		// A failed table read counts as not yet, so the loop keeps polling until the deadline.
		Harness.waitFor("the like on the server", () -> {
			try {
				return likes(aid) == 1;
			} catch (Exception e) {
				return false;
			}
		});
		// After a like, the icon is drawn from the highlighted like resource.
		assertEquals(R.drawable.statusdetail_comment_icon_like_highlighted,
				shadowOf(((ImageView) row.findViewById(R.id.huodong_zan_icon)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.huodong_zan_icon).performClick();
		// A second tap is refused at once with a toast.
		assertEquals("您已经赞过该活动了", Harness.toast());

		// A fresh hall reads the like back from the server and still refuses a repeat, and the
		// table keeps a single row.
		MobileActivity again = hall().get();
		View liked = row(again, name);
		assertEquals("1", text(liked, R.id.huodong_zan_num));
		liked.findViewById(R.id.huodong_zan_icon).performClick();
		assertEquals("您已经赞过该活动了", Harness.toast());
		assertEquals(1, likes(aid));
	}

	private static int likes(String aid) throws Exception {
		// Counts rows in the like table whose aid matches.
		int n = 0;
		JSONArray likes = Harness.table("activity_likes");
		for (int i = 0; i < likes.length(); i++) {
			n += aid.equals(likes.getJSONObject(i).getString("aid")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void detailShowsPlacesLeftAndTakesComments() throws Exception {
		Harness.login("13800001505", "huo2024");
		String name = "羽毛球赛" + System.nanoTime();
		// Five places and one sign-up by another user: the detail shows one joined, "(1)", and
		// four left.
		String aid = event(name, NEXT_YEAR + "-04-01", "5");
		// Logging in as another user makes the hall and detail show the event as joined.
		Harness.login("13800001502", "huo2024");
		assertEquals("报名成功", join(aid, "13911110000"));
		MobileActivity hall = hall().get();
		row(hall, name).findViewById(R.id.mobileitem_btn1).performClick();
		MobileDetailActivity detail = Harness.next(hall, MobileDetailActivity.class);
		Harness.waitFor("the detail", () -> name.equals(text(detail, R.id.mobiledetail_title)));
		assertEquals("何佳怡", text(detail, R.id.mobiledetail_start_content));
		assertEquals("郊游", text(detail, R.id.mobiledetail_type_content));
		assertEquals("免费", text(detail, R.id.mobiledetail_fee_content));
		assertEquals("需要", text(detail, R.id.mobiledetail_audit_content));
		assertEquals("(1)", text(detail, R.id.mobiledetail_num_content));
		assertEquals("4", text(detail, R.id.mobiledetail_peoplenum_content));
		assertEquals(NEXT_YEAR + "-05-01至" + NEXT_YEAR + "-05-02", text(detail, R.id.mobiledetail_time_content));
		assertEquals("已参加", text(detail, R.id.mobiledetail_join_text));

		detail.findViewById(R.id.school_comment_bt).performClick();
		// An empty comment is refused with a toast before any request.
		assertEquals("写点评论吧", Harness.toast());
		((EditText) detail.findViewById(R.id.school_comment_txt)).setText("报名了，期待");
		detail.findViewById(R.id.school_comment_bt).performClick();
		Harness.waitForToast("评论成功！");
		ListView comments = (ListView) detail.findViewById(R.id.huodong_comment_list);
		Harness.waitFor("the comment", () -> comments.getAdapter().getCount() == 1);
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("郑凯", text(comment, R.id.weibo_item_textname));
		assertEquals("报名了，期待", text(comment, R.id.weibo_item_textconten));
		// The comment field is cleared after a comment is accepted.
		assertEquals("", text(detail, R.id.school_comment_txt));
		JSONArray feeds = Harness.table("feeds");
		// The newest feed row is the comment, tied to the event through app_name and send_obj.
		JSONObject feed = feeds.getJSONObject(feeds.length() - 1);
		assertEquals("activity", feed.getString("app_name"));
		assertEquals(aid, feed.getString("send_obj"));
	}

	@Test
	public void signingUpNeedsAPhoneAndMarksTheEventJoined() throws Exception {
		Harness.login("13800001505", "huo2024");
		String name = "志愿者招募" + System.nanoTime();
		// One user publishes, then another signs up, so the sign-up is not by the organiser.
		String aid = event(name, NEXT_YEAR + "-04-01", "20");
		Harness.login("13800001504", "huo2024");
		ActivityController<MobileActivity> controller = hall();
		MobileActivity hall = controller.get();
		View row = row(hall, name);
		assertEquals("点击参与", text(row, R.id.mobileitem_btn2_content));
		row.findViewById(R.id.mobileitem_btn2).performClick();
		SignUpActivity signUp = Harness.next(hall, SignUpActivity.class);

		signUp.findViewById(R.id.signuo_join).performClick();
		// An empty phone is refused before any request.
		assertEquals("号码不能为空", Harness.toast());
		((EditText) signUp.findViewById(R.id.signuo_edit)).setText("13922223333");
		signUp.findViewById(R.id.signuo_join).performClick();
		Harness.waitForToast("报名成功");
		// The join row is found by the event's aid; uid and phone show who signed up and with what
		// number.
		JSONObject joined = null;
		JSONArray joins = Harness.table("activity_joins");
		for (int i = 0; i < joins.length(); i++) {
			if (aid.equals(joins.getJSONObject(i).getString("aid"))) {
				joined = joins.getJSONObject(i);
			}
		}
		assertEquals("1504", joined.getString("uid"));
		assertEquals("13922223333", joined.getString("phone"));

		signUp.findViewById(R.id.signuo_join).performClick();
		// A second sign-up by the same user is refused by the server.
		Harness.waitForToast("您已经参加过该活动了");

		signUp.finish();
		// Closing sign-up and cycling the hall reloads its list, which now marks the event as
		// joined.
		controller.pause().stop().restart().resume();
		shown(hall);
		assertEquals("已参加", text(row(hall, name), R.id.mobileitem_btn2_content));
	}

	@Test
	public void nameListShowsWhoSignedUpPageByPage() throws Exception {
		Harness.login("13800001505", "huo2024");
		String name = "校园马拉松" + System.nanoTime();
		String aid = event(name, NEXT_YEAR + "-04-01", "50");
		// Users 1510 to 1520, eleven in all, each log in (e.g. 13800001510) and sign up, so the
		// name list pages as 10 and then 1.
		for (int uid = 1510; uid <= 1520; uid++) {
			Harness.login("1380000" + uid, "huo2024");
			assertEquals("报名成功", join(aid, "1390000" + uid));
		}
		MobileActivity hall = hall().get();
		// The last user logged in joined the event, so it appears in the joined list with the
		// name-list button.
		choose(hall, 3, "已参与活动");
		shown(hall);
		View row = row(hall, name);
		assertEquals("查看单名", text(row, R.id.mobileitem_btn2_content));
		row.findViewById(R.id.mobileitem_btn2).performClick();
		NameListActivity names = Harness.next(hall, NameListActivity.class);
		ListView list = (ListView) names.findViewById(R.id.name_list);
		Harness.waitFor("the first ten", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("蒋文博", text(list.getAdapter().getView(0, null, list), R.id.namelist_item_nickname));
		// The first row is the first to sign up, with phone 13900001510.
		assertEquals("13900001510", text(list.getAdapter().getView(0, null, list), R.id.namelist_item_nickname_tel));
		try (AutoCloseable off = Harness.offline()) {
			pullUp(names.findViewById(R.id.namelist_pull), list);
			Harness.waitForToast("网络尚未开启");
		}
		// a pull without network ends, so the next one loads
		pullUp(names.findViewById(R.id.namelist_pull), list);
		Harness.waitFor("the eleventh", () -> list.getAdapter().getCount() == 11);
		assertEquals("孔令哲", text(list.getAdapter().getView(10, null, list), R.id.namelist_item_nickname));
		pullUp(names.findViewById(R.id.namelist_pull), list);
		// A third pull has nothing left and says so.
		Harness.waitForToast("无更多数据");
	}
}
