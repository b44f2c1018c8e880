/*
 * Exercises the Me tab of MainActivity under Robolectric, with the data coming from the Harness
 * server. me() logs in, builds the main screen, taps the Me tab and idles the main looper. opens()
 * then checks the intents that the rows record, in the order the taps happen. The other tests
 * follow the signature editor, the skin changes, the check-in page and the clubs page, feeding
 * results back by hand where a screen is started for a result. myClubs() shares one ListView with
 * its callers through an array so that they can keep polling it after the title menu switches
 * lists.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.MessageContacts;
import zqc.zju.MyFends_Activity;
import zqc.zju.My_shetuan;
import zqc.zju.My_shoucang_activity;
import zqc.zju.My_weiboactivity;
import zqc.zju.Myhome;
import zqc.zju.Myinfo;
import zqc.zju.Shetuan_main_activity;

/**
 * The Me tab, the main screen's last: my summary and the pages it opens, the skin, the check-in
 * page and my clubs.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Runs before each test so that Harness.login and the table reads reach the server that
	 * Harness.start provides.
	 */
	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** Logs in, opens the main screen and chooses the Me tab. */
	private static MainActivity me(String name, String password) {
		Harness.login(name, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_me).performClick();
		// Runs the tasks posted while switching tabs, so the Me tab's views exist before callers
		// look them up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the view and checks the screen started next. */
	private static Intent opens(MainActivity main, int id, Class<?> expected) {
		main.findViewById(id).performClick();
		// getNextStartedActivity consumes the recorded intent, so each call checks the next screen
		// in tap order. A tap that starts nothing leaves null and fails with "nothing started".
		Intent i = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void theMeTabShowsMeAndEachRowOpensItsPage() throws Exception {
		MainActivity main = me("13800001201", "xiao2024");
		Harness.waitFor("my name", () -> "林晓".equals(text(main, R.id.me_main_uname)));
		assertEquals("热爱生活", text(main, R.id.me_main_location));
		// The sex icon is identified by the resource its background drawable was created from.
		assertEquals(R.drawable.icon_female, shadowOf(main.findViewById(R.id.me_main_sex).getBackground()).getCreatedFromResId());
		assertEquals("0", text(main, R.id.me_main_weiboocount));
		assertEquals("1", text(main, R.id.me_main_fanscount));
		assertEquals("2", text(main, R.id.me_main_focuscount));
		assertEquals("0", text(main, R.id.me_main_shoucang));
		assertEquals("1", text(main, R.id.me_main_myBlogcount));
		ImageView head = (ImageView) main.findViewById(R.id.me_main_head);
		// The avatar loads asynchronously, and its drawable only becomes a BitmapDrawable once the
		// image has arrived.
		Harness.waitFor("my avatar", () -> head.getDrawable() instanceof BitmapDrawable);

		opens(main, R.id.lin_me_main_weiboocount, My_weiboactivity.class);
		// Fans and follows open the same screen, told apart only by the "from" extra.
		assertEquals("myfans", opens(main, R.id.lin_me_main_fanscount, MyFends_Activity.class).getStringExtra("from"));
		assertEquals("myfocus", opens(main, R.id.lin_me_main_focuscount, MyFends_Activity.class).getStringExtra("from"));
		opens(main, R.id.lin_me_main_shoucang, My_shoucang_activity.class);
		opens(main, R.id.lin_me_main_myblogAccount, My_blog_main.class);
		// right_bt swaps the summary rows: the post count row hides and the private message row
		// shows, so the rows tapped next are the ones now visible.
		main.findViewById(R.id.right_bt).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.lin_me_main_weiboocount).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_me_main_privateMsg).getVisibility());
		opens(main, R.id.lin_me_main_myphotoAccount, My_gallery.class);
		opens(main, R.id.lin_me_main_privateMsg, MessageContacts.class);
		opens(main, R.id.me_main_qiandao, CheckInActivity.class);
		opens(main, R.id.me_main_myclass, Myhome.class);
		opens(main, R.id.me_main_myshetuan, My_shetuan.class);
		opens(main, R.id.me_main_rizhi, My_blog_main.class);
		opens(main, R.id.me_main_xiangce, My_gallery.class);
		opens(main, R.id.me_main_editInfo, Myinfo.class);
		opens(main, R.id.me_main_head, Myinfo.class);

		DrawerLayout menu = (DrawerLayout) main.findViewById(R.id.slidingMenu);
		main.findViewById(R.id.me_mian_imageopen).performClick();
		// DrawerLayout settles its slide through computeScroll. Sixty 16 ms frames, about 960 ms,
		// advance the looper and the scroll until the drawer reports open.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			menu.computeScroll();
		}
		assertTrue(menu.isDrawerOpen(main.findViewById(R.id.left_frame)));
	}

	@Test
	public void aNewSignatureShowsOnTheMeTab() throws Exception {
		MainActivity main = me("13800001202", "hang2024");
		Harness.waitFor("my name", () -> "周航".equals(text(main, R.id.me_main_uname)));
		assertEquals("未填写青春宣言", text(main, R.id.me_main_location));
		main.findViewById(R.id.me_main_location).performClick();
		// The editor is started for a result. The test builds it from the recorded intent and then
		// waits for the Me tab itself to show the new text.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(EditInfo_signature.class.getName(), request.intent.getComponent().getClassName());
		EditInfo_signature editor = Robolectric.buildActivity(EditInfo_signature.class, request.intent).setup().get();
		((EditText) editor.findViewById(R.id.editinfointro_uname)).setText("一起加油");
		editor.findViewById(R.id.editinfointro_uname_sub).performClick();
		Harness.waitFor("the new signature", () -> "一起加油".equals(text(main, R.id.me_main_location)));
		// Submitting the signature also finishes the editor.
		assertTrue(editor.isFinishing());
	}

	@Test
	public void presetsTenAndElevenAreNoPicturesAndAPickedPictureOrAPhotoBecomesTheBackground() throws Exception {
		MainActivity main = me("13800001203", "yuan2024");
		ImageView background = (ImageView) main.findViewById(R.id.imageView1);
		Harness.changeSkin(main, skin -> skin.findViewById(R.id.img_skin4).performClick());
		assertEquals(R.drawable.skin4, shadowOf(background.getDrawable()).getCreatedFromResId());
		Harness.changeSkin(main, skin -> skin.findViewById(R.id.img_skin10).performClick());
		Harness.changeSkin(main, skin -> skin.findViewById(R.id.img_skin11).performClick());
		assertEquals(R.drawable.skin4, shadowOf(background.getDrawable()).getCreatedFromResId());

		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me_skin.png");
		picture.getParentFile().mkdirs();
		// A real 40×30 PNG on external storage gives the picker a file to return, and the
		// background keeps those sizes.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		Harness.changeSkin(main, skin -> {
			skin.findViewById(R.id.me_main_bg_photo).performClick();
			// The action is wrapped so that a checked exception from pickPictures fails the test
			// as an AssertionError.
			try {
				Harness.pickPictures(skin, picture);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());

		Harness.changeSkin(main, skin -> {
			skin.findViewById(R.id.me_main_bg_camera).performClick();
			IntentForResult request = shadowOf(skin).getNextStartedActivityForResult();
			assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.getAction());
			Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			// The camera result carries a 160×120 bitmap in the "data" extra. The background ends
			// at 320×240, twice each side.
			shadowOf(skin).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		});
		shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
		assertEquals(240, shown.getHeight());
	}

	@Test
	public void theCheckInPageShowsTodayAndTheDaysAndCountsACheckIn() throws Exception {
		MainActivity main = me("13800001203", "yuan2024");
		main.findViewById(R.id.me_main_qiandao).performClick();
		CheckInActivity page = Harness.next(main, CheckInActivity.class);
		// The expected date is formatted the same way from the current time, with the weekday in
		// the Chinese locale.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 E", Locale.CHINA).format(new Date()), text(page, R.id.checkIn_date));
		// Status and Days use different padding after "DAYS\n". A check-in raises Status from 2 to
		// 3 and Days from 0 to 1.
		Harness.waitFor("the days", () -> text(page, R.id.checkIn_Status).equals("DAYS\n  2"));
		assertEquals("DAYS\n    0", text(page, R.id.checkIn_Days));

		page.findViewById(R.id.linearLayout2).performClick();
		Harness.waitForToast("签到成功");
		Harness.waitFor("the days counted", () -> text(page, R.id.checkIn_Status).equals("DAYS\n  3"));
		assertEquals("DAYS\n    1", text(page, R.id.checkIn_Days));
		// The check-in is stored as the newest checkins row, holding the user's uid and today's
		// ISO date.
		JSONArray checkins = Harness.table("checkins");
		assertEquals("1203", checkins.getJSONObject(checkins.length() - 1).getString("uid"));
		assertEquals(LocalDate.now().toString(), checkins.getJSONObject(checkins.length() - 1).getString("date"));
	}

	/** The club rows the list shows: name, then the notice or tag, then the number of members. */
	private static String rows(ListView list) {
		// Lays out the adapter's rows so that every visible row can be read. With two clubs the
		// result reads, for example, "A tag 2;B tag 1;".
		shadowOf(list).populateItems();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(text(row, R.id.shetuan_name)).append(' ').append(text(row, R.id.shetuan_gonggao)).append(' ')
					.append(text(row, R.id.sehtuan_count)).append(';');
		}
		return s.toString();
	}

	/** The clubs page opened from the Me tab, and the title menu's choice of my clubs. */
	private static My_shetuan myClubs(String name, String password, ListView[] list) throws Exception {
		MainActivity main = me(name, password);
		main.findViewById(R.id.me_main_myshetuan).performClick();
		My_shetuan clubs = Harness.next(main, My_shetuan.class);
		list[0] = (ListView) clubs.findViewById(R.id.myshetuan_listview);
		// Before the menu is used, the list shows the school's clubs with their tags, and every
		// caller needs this step to pass.
		Harness.waitFor("my school's clubs", () -> rows(list[0]).equals("街舞社 舞蹈 2;辩论社 辩论 1;"));
		clubs.findViewById(R.id.shetuan_myname).performClick();
		// The title tap opens a dialog, and its alert_button_genduo button carries the my-clubs
		// choice that retitles the page.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("我的社团", text(menu.findViewById(R.id.alert_button_genduo), R.id.text1));
		menu.findViewById(R.id.alert_button_genduo).performClick();
		assertEquals("我的社团", text(clubs, R.id.textView2));
		return clubs;
	}

	@Test
	public void myClubsListMySchoolsAndMineAndARowOpensTheClub() throws Exception {
		ListView[] list = new ListView[1];
		My_shetuan clubs = myClubs("13800001204", "feng2024", list);
		// Once switched, each row shows the club's notice instead of its tag, and the notice view
		// is visible.
		Harness.waitFor("my clubs", () -> rows(list[0]).equals("街舞社 周三晚上体育馆排练 2;"));
		assertEquals(View.VISIBLE, list[0].getChildAt(0).findViewById(R.id.shetuangonggao).getVisibility());

		list[0].performItemClick(list[0].getChildAt(0), 0, 0);
		// The started club screen carries the asserted value in its "uis" extra.
		assertEquals("1201", Harness.started(clubs, Shetuan_main_activity.class).getStringExtra("uis"));
	}

	@Test
	public void withoutAClubMyClubsSaySo() throws Exception {
		ListView[] list = new ListView[1];
		myClubs("13800001205", "ning2024", list);
		// A user without a club still sees the school's clubs first. After the switch, a toast
		// appears and the adapter ends empty.
		Harness.waitForToast("还没有加入的社团");
		assertEquals(0, list[0].getAdapter().getCount());
	}
}
