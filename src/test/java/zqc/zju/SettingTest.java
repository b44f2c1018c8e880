/*
 * Exercises the Setting screen and two screens beside it. openFromMenu logs in through the log-in
 * screen, opens Setting from the main screen's left menu, and keeps main and the for-result
 * request in fields, because the log-out test later hands Setting's result back to that same main
 * screen. The hub test checks the header, the screen each row starts, the push switch with its
 * saved preference, and cache cleaning. The other tests cover log-out, the location privacy switch
 * and the About version. Preferences are read straight from the application's SharedPreferences
 * files to confirm what each screen saved.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.AboutZQCActivity;
import zqc.zju.zuiyoung.BoundInfo;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.RegisterChangePaswd;
import zqc.zju.zuiyoung.SetSecrecy;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void startServer() throws Exception {
		// Only the server is started here: each test logs in on its own, or, in the privacy and
		// About tests, not at all.
		Harness.start();
	}

	private static SharedPreferences prefs(String file) {
		// The tests read two files: zuiyongSetting for the switches and zuiyingyonglogin for the
		// log-in state.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Set by openFromMenu; they stay null in tests that never open Setting from the menu.
	 */
	private MainActivity main;
	private IntentForResult request;

	/** Logs in through the log-in screen and opens Setting from the main screen's left menu. */
	private Setting openFromMenu(String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.unameedit)).setText(name);
		((EditText) login.findViewById(R.id.upwdedit)).setText(password);
		// The log-in goes through the screen rather than Harness.login, so the main screen is
		// reached the way a user reaches it.
		login.findViewById(R.id.go).performClick();
		main = Harness.next(login, MainActivity.class);
		main.showLeft();
		main.findViewById(R.id.actity_set_setting).performClick();
		// Setting is started for a result. The request's intent is reused both to build Setting
		// and later to deliver its result to main.
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Setting.class.getName(), request.intent.getComponent().getClassName());
		// The same start is also queued as a plain started activity. Taking it off here means the
		// later wait for LoginActivity on main sees the next start, not Setting.
		shadowOf(main).getNextStartedActivity();
		// Built from the captured intent, so Setting receives whatever extras main gave it.
		return Robolectric.buildActivity(Setting.class, request.intent).setup().get();
	}

	private static String startedBy(Activity from, int row) {
		from.findViewById(row).performClick();
		// Each row must start one screen, and the class name of that start is returned for
		// comparison.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hubShowsMeOpensEachScreenTogglesPushAndCleansTheCache() throws Exception {
		Harness.login("13800000404", "lei2024");
		// An image is uploaded first so the user has an avatar; the reply's "big" field is the
		// address of the stored picture.
		String avatar = new org.json.JSONObject(PostUtil.uploadFile(new File("src/main/res/drawable/succeed.png"),
				GetRealURL.getRealUrl(AppData.glob, 86))).getString("big");
		Setting setting = openFromMenu("13800000404", "lei2024");
		ImageView head = (ImageView) setting.findViewById(R.id.iv_onehead);
		// The header counts as loaded once the name shows and the head image is a bitmap not made
		// from the default_round placeholder, meaning the avatar was fetched and decoded.
		Harness.waitFor("the header", () -> "赵雷".equals(((TextView) setting.findViewById(R.id.tv_onename)).getText().toString())
				&& head.getDrawable() instanceof BitmapDrawable && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.default_round);
		assertEquals("使用中", ((TextView) setting.findViewById(R.id.tv_oneusednow)).getText().toString());
		assertTrue(avatar.startsWith("http://"));

		assertEquals(Myinfo.class.getName(), startedBy(setting, R.id.ll_userone));
		assertEquals(RegisterChangePaswd.class.getName(), startedBy(setting, R.id.ll_usertwo));
		assertEquals(CertifiedInfo.class.getName(), startedBy(setting, R.id.ll_userthree));
		setting.findViewById(R.id.lv_userthree).performClick();
		Intent bound = shadowOf(setting).getNextStartedActivity();
		assertEquals(BoundInfo.class.getName(), bound.getComponent().getClassName());
		// The bound-account row tells the screen it starts that it was opened from Setting.
		assertEquals("Setting", bound.getStringExtra("from"));
		assertEquals(SetSecrecy.class.getName(), startedBy(setting, R.id.lv_secrecy));
		assertEquals(AboutZQCActivity.class.getName(), startedBy(setting, R.id.about_lay));

		ImageView push = (ImageView) setting.findViewById(R.id.setting_on);
		setting.findViewById(R.id.notify_lay).performClick();
		// One tap turns push off: the switch shows the closed picture, the notify preference
		// becomes "0" and the global service flag becomes false.
		assertEquals(R.drawable.setting_close, shadowOf(push.getDrawable()).getCreatedFromResId());
		assertEquals("0", prefs("zuiyongSetting").getString("notify", null));
		assertFalse(AppData.glob.getOnOffService());
		// A second Setting built from the same intent reads the saved preference and opens with
		// the switch closed.
		ImageView reopened = (ImageView) Robolectric.buildActivity(Setting.class, request.intent).setup().get().findViewById(R.id.setting_on);
		assertEquals(R.drawable.setting_close, shadowOf(reopened.getDrawable()).getCreatedFromResId());
		setting.findViewById(R.id.notify_lay).performClick();
		// A second tap restores the open picture and the service flag.
		assertEquals(R.drawable.setting_open, shadowOf(push.getDrawable()).getCreatedFromResId());
		assertTrue(AppData.glob.getOnOffService());

		// The cache cleaner is exercised with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file placed in the app's files directory before cleaning must be gone after it.
		File cached = new File(setting.getFilesDir(), "cached.jpg");
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.clean_lay).performClick();
		// The dialog appears once cleaning ends, so the test waits for the latest dialog with the
		// done message, not just any dialog.
		Harness.waitFor("the cleaned dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "缓存清理完毕.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(cached.exists());
	}

	@Test
	public void logOutReturnsToLoginAndTheNextStartDoesNotLogIn() throws Exception {
		Setting setting = openFromMenu("13800000401", "fang2024");
		setting.findViewById(R.id.out_of_login).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor("Setting to close", () -> setting.isFinishing());
		// Setting finishes with result code 103 and has overwritten the saved password with "0".
		assertEquals(103, shadowOf(setting).getResultCode());
		assertEquals("0", prefs("zuiyingyonglogin").getString("password", null));
		// receiveResult hands Setting's code and data to main, as onActivityResult would, for the
		// same request intent. Main then starts the log-in screen and finishes, and the global uid
		// and token are cleared.
		shadowOf(main).receiveResult(request.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		Harness.next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertNull(AppData.glob.getUid());
		assertNull(AppData.glob.getOauth_token());

		// With welcome set to "1", the welcome screen's start button must lead to the log-in
		// screen. Because log-out stored "0" as the password, no log-in happens on the way and uid
		// stays null.
		prefs("zuiyingyonglogin").edit().putString("welcome", "1").commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.starttn_opne1).performClick();
		Harness.next(welcome, LoginActivity.class);
		assertNull(AppData.glob.getUid());
	}

	@Test
	public void privacyLocationSwitchIsSavedAndReadBack() throws Exception {
		SetSecrecy secrecy = Robolectric.buildActivity(SetSecrecy.class).setup().get();
		ImageView location = (ImageView) secrecy.findViewById(R.id.location_choosen_all);
		// The location switch starts off.
		assertEquals(R.drawable.table_off, shadowOf(location.getDrawable()).getCreatedFromResId());
		secrecy.findViewById(R.id.location_choose).performClick();
		assertEquals("保存成功", Harness.toast());
		// A tap saves at once, confirms with a toast and turns the switch on.
		assertEquals(R.drawable.table_on, shadowOf(location.getDrawable()).getCreatedFromResId());

		SetSecrecy again = Robolectric.buildActivity(SetSecrecy.class).setup().get();
		location = (ImageView) again.findViewById(R.id.location_choosen_all);
		// A new SetSecrecy reads the saved islocation flag and opens with the switch on.
		assertEquals(R.drawable.table_on, shadowOf(location.getDrawable()).getCreatedFromResId());
		assertTrue(prefs("zuiyongSetting").getBoolean("islocation", false));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutZQCActivity about = Robolectric.buildActivity(AboutZQCActivity.class).setup().get();
		assertEquals("Build: v1.3", ((TextView) about.findViewById(R.id.build_version)).getText().toString());
	}
}
