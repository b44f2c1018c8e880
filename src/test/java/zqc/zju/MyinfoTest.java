/*
 * Robolectric tests for the profile screen Myinfo and the screens it opens: the text and choice
 * editors, the area picker, the camera avatar flow, the password change and the QR card. open logs
 * in, builds Myinfo and waits until its first load has filled the name and level rows. Editors
 * started for a result are built by hand from the intent Myinfo recorded. returned then checks the
 * editor's result code, feeds its result intent back to Myinfo and waits for the row to show the
 * new value. user reads a row of the users table so each test can also check what the server
 * stored.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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

import zqc.zju.util.AppData;
import zqc.zju.util.base64;
import zqc.zju.zuiyoung.EditInfo_age;
import zqc.zju.zuiyoung.EditInfo_home;
import zqc.zju.zuiyoung.EditInfo_intro;
import zqc.zju.zuiyoung.EditInfo_local;
import zqc.zju.zuiyoung.EditInfo_school;
import zqc.zju.zuiyoung.EditInfo_signature;
import zqc.zju.zuiyoung.EditInfo_uname;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.RegisterChangePaswd;

@RunWith(RobolectricTestRunner.class)
public class MyinfoTest {

	@Before
	public void startServer() throws Exception {
		// Runs before each test; the tests then log in as different users.
		Harness.start();
	}

	/** Myinfo as Setting and the Me tab open it, once its first load has landed. */
	private static Myinfo open(String name, String password) throws Exception {
		Harness.login(name, password);
		Myinfo info = Robolectric.buildActivity(Myinfo.class).setup().get();
		// Waiting on both rows keeps a test from reading the profile before the level row has text
		// as well as the name.
		Harness.waitFor("the profile", () -> text(info, R.id.myinfo_uname).length() > 0 && text(info, R.id.myinfo_levelname).length() > 0);
		return info;
	}

	private static JSONObject user(String uid) throws Exception {
		JSONArray users = Harness.table("users");
		// Linear scan of the users table; a uid that is not present fails the test with an
		// AssertionError naming it.
		for (int i = 0; i < users.length(); i++) {
			if (uid.equals(users.getJSONObject(i).getString("uid"))) {
				return users.getJSONObject(i);
			}
		}
		throw new AssertionError("no user " + uid);
	}

	/** Hands the editor's result back to Myinfo and waits for the row to show the value. */
	private static void returned(Myinfo info, IntentForResult request, Activity editor, int row, String value) throws Exception {
		Harness.waitFor("the editor to close", () -> editor.isFinishing());
		// The editor must finish with result code 20. Robolectric does not pass results between
		// activities built by hand, so receiveResult gives the editor's result intent to Myinfo
		// under the original request.
		assertEquals(20, shadowOf(editor).getResultCode());
		shadowOf(info).receiveResult(request.intent, 20, shadowOf(editor).getResultIntent());
		Harness.waitFor(value + " in the profile", () -> value.equals(text(info, row)));
	}

	@Test
	public void profileShowsEveryRowFromTheServer() throws Exception {
		Myinfo info = open("13800000401", "fang2024");
		assertEquals("王芳", text(info, R.id.myinfo_myusername));
		assertEquals("用户等级: 青春达人", text(info, R.id.myinfo_levelname));
		assertEquals("经  验： 260点", text(info, R.id.myinfo_exp));
		assertEquals("小丫币： 45个", text(info, R.id.myinfo_YB));
		// Each pair holds the expected text and the view id written as a string; the loop turns
		// the id back into a number with Integer.parseInt.
		String[][] rows = { { "王芳", "" + R.id.myinfo_uname }, { "女", "" + R.id.myinfo_sex }, { "20", "" + R.id.myinfo_age },
				{ "2004-03-15", "" + R.id.myinfo_birthday }, { "双鱼座", "" + R.id.myinfo_xingzuo }, { "A", "" + R.id.myinfo_blood },
				{ "宁波", "" + R.id.myinfo_home }, { "浙江省 杭州市 西湖区", "" + R.id.myinfo_location },
				{ "喜欢读书和旅行", "" + R.id.myinfo_jianjie }, { "青春无悔", "" + R.id.myinfo_intro },
				{ "wangfang@campus.example", "" + R.id.myinfo_email }, { "实验小学", "" + R.id.myinfo_xiaoxue },
				{ "2010", "" + R.id.myinfo_xiaoxue_start }, { "2016", "" + R.id.myinfo_xiaoxue_end },
				{ "三(2)班", "" + R.id.myinfo_xiaoxue_class }, { "李华", "" + R.id.myinfo_xiaoxue_banzhang },
				{ "王老师", "" + R.id.myinfo_xiaoxue_teacher }, { "第一中学", "" + R.id.myinfo_chuzhong },
				{ "2016", "" + R.id.myinfo_chuzhong_start }, { "2019", "" + R.id.myinfo_chuzhong_end },
				{ "初一(5)班", "" + R.id.myinfo_chuzhong_class }, { "张伟", "" + R.id.myinfo_chuzhong_banzhang },
				{ "刘老师", "" + R.id.myinfo_chuzhong_teacher }, { "镇海中学", "" + R.id.myinfo_gaozhong },
				{ "2019", "" + R.id.myinfo_gaozhong_start }, { "2022", "" + R.id.myinfo_gaozhong_end },
				{ "高一(3)班", "" + R.id.myinfo_gaozhong_class }, { "赵敏", "" + R.id.myinfo_gaozhong_banzhang },
				{ "陈老师", "" + R.id.myinfo_gaozhong_teacher }, { "汉语", "" + R.id.myinfo_muyu }, { "英语", "" + R.id.myinfo_waiyu },
				{ "宁波话", "" + R.id.myinfo_fangyan }, { "未婚", "" + R.id.myinfo_hunyin }, { "无", "" + R.id.myinfo_dangpai },
				{ "共青团员", "" + R.id.myinfo_zhengzhi } };
		for (String[] row : rows) {
			assertEquals(row[0], text(info, Integer.parseInt(row[1])));
		}
	}

	@Test
	public void changePasswordChecksTheOldOneAndKeepsAutoLoginWorking() throws Exception {
		// Logging in through LoginActivity's fields and go button leads to MainActivity; the saved
		// password checked after the change comes from this path and the change itself.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.unameedit)).setText("13800000403");
		((EditText) login.findViewById(R.id.upwdedit)).setText("yang2024");
		login.findViewById(R.id.go).performClick();
		Harness.next(login, MainActivity.class);

		RegisterChangePaswd change = Robolectric.buildActivity(RegisterChangePaswd.class).setup().get();
		EditText old = (EditText) change.findViewById(R.id.register_change_password_old_pwd);
		EditText fresh = (EditText) change.findViewById(R.id.register_change_password_new_pwd);
		EditText again = (EditText) change.findViewById(R.id.register_change_password_new_pwd2);
		// Rejections come in order: all fields empty, then a wrong current password, then two new
		// passwords that differ. Each shows its toast before the matching pair is saved.
		change.findViewById(R.id.save_change_pwd).performClick();
		assertEquals("不能为空", Harness.toast());
		old.setText("yang2023");
		change.findViewById(R.id.save_change_pwd).performClick();
		assertEquals("当前密码不正确", Harness.toast());
		old.setText("yang2024");
		fresh.setText("yang2025");
		again.setText("yang2052");
		change.findViewById(R.id.save_change_pwd).performClick();
		assertEquals("两次密码不一致", Harness.toast());
		again.setText("yang2025");
		change.findViewById(R.id.save_change_pwd).performClick();
		Harness.waitForToast("修改成功");
		assertTrue(change.isFinishing());
		// The server row keeps the new password as typed, while the zuiyingyonglogin preferences
		// hold it encoded with the project's base64 class.
		assertEquals("yang2025", user("403").getString("password"));
		assertEquals(new String(base64.encode("yang2025".getBytes())), RuntimeEnvironment.getApplication()
				.getSharedPreferences("zuiyingyonglogin", Context.MODE_PRIVATE).getString("password", null));

		// With welcome set to "1" in the same preferences and the global uid cleared, the start
		// button must lead to MainActivity with uid 403 restored, so the updated saved password
		// still logs in.
		RuntimeEnvironment.getApplication().getSharedPreferences("zuiyingyonglogin", Context.MODE_PRIVATE).edit()
				.putString("welcome", "1").commit();
		AppData.glob.setUid(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.starttn_opne1).performClick();
		Harness.next(welcome, MainActivity.class);
		assertEquals("403", AppData.glob.getUid());
	}

	@Test
	public void textFieldsAreEditedFromTheOldValue() throws Exception {
		Myinfo info = open("13800000402", "jing2024");
		// Each row holds the clickable row id, the editor class, the editor's field, its save
		// button and the Myinfo row that shows the value.
		Object[][] editors = { { R.id.changge_uname, EditInfo_uname.class, R.id.editinfouname_uname, R.id.editinfouname_uname_sub, R.id.myinfo_uname },
				{ R.id.changge_jianjie, EditInfo_intro.class, R.id.editinfointro_uname, R.id.editinfointro_uname_sub, R.id.myinfo_jianjie },
				{ R.id.changge_intro, EditInfo_signature.class, R.id.editinfointro_uname, R.id.editinfointro_uname_sub, R.id.myinfo_intro },
				{ R.id.changge_age, EditInfo_age.class, R.id.editinfoage_uname, R.id.editinfoage_uname_sub, R.id.myinfo_age },
				{ R.id.changge_home, EditInfo_home.class, R.id.editinfohome_uname, R.id.editinfohome_uname_sub, R.id.myinfo_home } };
		int[][] school = { { R.id.changge_xiaoxue, R.id.myinfo_xiaoxue }, { R.id.changge_chuzhong, R.id.myinfo_chuzhong },
				{ R.id.changge_gaozhong, R.id.myinfo_gaozhong }, { R.id.changge_muyu, R.id.myinfo_muyu },
				{ R.id.changge_waiyu, R.id.myinfo_waiyu }, { R.id.changge_fangyan, R.id.myinfo_fangyan },
				{ R.id.changge_dangpai, R.id.myinfo_dangpai }, { R.id.changge_zhengzhi, R.id.myinfo_zhengzhi },
				{ R.id.changge_xiaoxue_start, R.id.myinfo_xiaoxue_start }, { R.id.changge_xiaoxue_end, R.id.myinfo_xiaoxue_end },
				{ R.id.changge_xiaoxue_class, R.id.myinfo_xiaoxue_class }, { R.id.changge_xiaoxue_banzhang, R.id.myinfo_xiaoxue_banzhang },
				{ R.id.changge_xiaoxue_teacher, R.id.myinfo_xiaoxue_teacher }, { R.id.changge_chuzhong_start, R.id.myinfo_chuzhong_start },
				{ R.id.changge_chuzhong_end, R.id.myinfo_chuzhong_end }, { R.id.changge_chuzhong_class, R.id.myinfo_chuzhong_class },
				{ R.id.changge_chuzhong_banzhang, R.id.myinfo_chuzhong_banzhang }, { R.id.changge_chuzhong_teacher, R.id.myinfo_chuzhong_teacher },
				{ R.id.changge_gaozhong_start, R.id.myinfo_gaozhong_start }, { R.id.changge_gaozhong_end, R.id.myinfo_gaozhong_end },
				{ R.id.changge_gaozhong_class, R.id.myinfo_gaozhong_class }, { R.id.changge_gaozhong_banzhang, R.id.myinfo_gaozhong_banzhang },
				{ R.id.changge_gaozhong_teacher, R.id.myinfo_gaozhong_teacher } };
		// The school rows all use EditInfo_school with the intro field and button ids; they differ
		// only in which row they open and update.
		List<Object[]> all = new ArrayList<Object[]>(Arrays.asList(editors));
		for (int[] s : school) {
			all.add(new Object[] { s[0], EditInfo_school.class, R.id.editinfointro_uname, R.id.editinfointro_uname_sub, s[1] });
		}
		int n = 0;
		for (Object[] e : all) {
			String before = text(info, (Integer) e[4]);
			// Age gets 21 and every other field gets 新值 plus a counter. uname, the first, is 新值1.
			// Counting on past age, home is 新值4 and the school rows follow, so waiyu is 新值9,
			// matching the asserts after the loop.
			String value = e[1] == EditInfo_age.class ? "21" : "新值" + (++n);
			info.findViewById((Integer) e[0]).performClick();
			// getNextStartedActivityForResult removes the request Myinfo just made; its intent
			// starts the editor, so the editor sees what Myinfo passed.
			IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
			@SuppressWarnings("unchecked")
			Activity editor = Robolectric.buildActivity((Class<Activity>) e[1], request.intent).setup().get();
			EditText field = (EditText) editor.findViewById((Integer) e[2]);
			// Only the intro, signature and school editors are checked to open filled with the
			// row's current text.
			if (e[1] == EditInfo_intro.class || e[1] == EditInfo_signature.class || e[1] == EditInfo_school.class) {
				assertEquals(before, field.getText().toString());
			}
			field.setText(value);
			editor.findViewById((Integer) e[3]).performClick();
			returned(info, request, editor, (Integer) e[4], value);
		}
		JSONObject stored = user("402");
		assertEquals("新值1", stored.getString("uname"));
		// age and lan_foreign sit in the stored user's nested profile object, while uname is at
		// the top level.
		assertEquals("21", stored.getJSONObject("profile").getString("age"));
		assertEquals("新值9", stored.getJSONObject("profile").getString("lan_foreign"));
	}

	@Test
	public void choiceFieldsAreSavedFromTheDialogs() throws Exception {
		Myinfo info = open("13800000402", "jing2024");
		// Each entry holds the row to click, the dialog item index, the row to watch and the
		// expected text; for example, item 3 of the blood list must show AB.
		Object[][] choices = { { R.id.changge_sex, 0, R.id.myinfo_sex, "男" }, { R.id.changge_blood, 3, R.id.myinfo_blood, "AB" },
				{ R.id.changge_xingzuo, 8, R.id.myinfo_xingzuo, "天蝎座" }, { R.id.changge_hunyin, 0, R.id.myinfo_hunyin, "已婚" } };
		for (Object[] c : choices) {
			info.findViewById((Integer) c[0]).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem((Integer) c[1]);
			Harness.waitFor(c[3] + " in the profile", () -> c[3].equals(text(info, (Integer) c[2])));
		}
		info.findViewById(R.id.change_birday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 10 shows as 11 in 2003-11-05.
		date.updateDate(2003, 10, 5);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor("the birthday", () -> "2003-11-05".equals(text(info, R.id.myinfo_birthday)));
		// Of the choices, only the sex is checked in the server's row.
		assertEquals("男", user("402").getString("sex"));
	}

	/** Waits, letting frames pass so that a spinner reports its selection, until the spinner lists the title. */
	private static void shows(Spinner spinner, String title) throws Exception {
		Harness.waitFor(title, () -> {
			// Each poll advances the main looper by 20 ms so posted selection callbacks run; the
			// adapter must exist, be non-empty and list the title first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0 && title.equals(spinner.getAdapter().getItem(0));
		});
	}

	@Test
	public void locationIsPickedFromTheAreaLists() throws Exception {
		Myinfo info = open("13800000402", "jing2024");
		info.findViewById(R.id.change_birdayplace).performClick();
		IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		// Myinfo asks for the area picker with request code 100.
		assertEquals(100, request.requestCode);
		EditInfo_local local = Robolectric.buildActivity(EditInfo_local.class, request.intent).setup().get();
		Spinner province = (Spinner) local.findViewById(R.id.province_spinner);
		Spinner city = (Spinner) local.findViewById(R.id.city_spinner);
		Spinner county = (Spinner) local.findViewById(R.id.county_spinner);
		// Before any selection, the county list starts with the first county of the default
		// province and city.
		shows(county, "东城区");
		// setSelection(position, false) fires the listener once, as a device does; Robolectric's setSelection(int) fires it twice
		province.setSelection(3, false);
		shows(county, "玄武区");
		city.setSelection(1, false);
		shows(county, "虎丘区");
		local.findViewById(R.id.editinfolocal_uname_sub).performClick();
		returned(info, request, local, R.id.myinfo_location, "江苏省 苏州市 虎丘区");
		JSONObject stored = user("402");
		// The server keeps a numeric area code for the chosen county, compared as an exact string.
		assertEquals("320505", stored.getString("area"));
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		Myinfo info = open("13800000402", "jing2024");
		info.findViewById(R.id.myinfo_head).performClick();
		// The avatar dialog's positive button leads to the camera; the start may come later, so
		// the test waits until a request is recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor("the camera", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 160 by 120 bitmap returned as data makes Myinfo ask for a crop next.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result is a 320-pixel square of one colour; the width of 320 is how the test
		// later tells it apart on the head view.
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Harness.waitForToast("上传头像成功");
		String avatar = user("402").getString("avatar_big");
		// The stored big avatar must start with the server's upload path.
		assertTrue(avatar, avatar.startsWith("http://www.campusnet.example/data/upload/"));
		ImageView head = (ImageView) info.findViewById(R.id.myinfo_head);
		Harness.waitFor("the new avatar", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 320);
	}

	@Test
	public void qrCardShowsMeAndEncodesMySpace() throws Exception {
		Myinfo info = open("13800000401", "fang2024");
		info.findViewById(R.id.changge_erweima).performClick();
		MyInfoErweima card = Harness.next(info, MyInfoErweima.class);
		assertEquals("王芳", text(card, R.id.erweima_name));
		assertEquals("浙江省 杭州市 西湖区", text(card, R.id.erweima_local));
		// The sex icon is identified by the drawable resource it was created from.
		assertEquals(R.drawable.icon_female, shadowOf(card.findViewById(R.id.erweima_sex).getBackground()).getCreatedFromResId());
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.erweima_icon)).getDrawable()).getBitmap();
		// The card's bitmap is read into ARGB pixels and decoded with the ZXing QR reader; the
		// decoded text must be the space address ending in uid 401.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("http://www.campus-portal.example/space/401", decoded);
	}
}
