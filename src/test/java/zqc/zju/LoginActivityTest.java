/*
 * Drives the login screen under Robolectric. Each test builds the activity, types into the name
 * and password fields, clicks the go button through logIn, and then checks the screen that opens,
 * the toasts and the shared preference files the screen writes. Saved accounts are written
 * straight into the "zuiyongloginuser" file before the activity is built, so the screen finds them
 * when it is created. The choose menu is driven by hand: the request the login screen starts for a
 * result is used to build a LoginChooseActivity, and that screen's result code is handed back to
 * the login screen.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zqc.zju.login.LoginJihuo;
import zqc.zju.login.Zhaohuimima;
import zqc.zju.util.base64;
import zqc.zju.zuiyoung.LoginChooseActivity;
import zqc.zju.zuiyoung.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The screen under test. Each test builds its own, and logIn reads its fields through it, so
	 * it must be set first.
	 */
	private LoginActivity login;

	@Before
	public void open() throws Exception {
		Harness.start();
	}

	private void logIn(String name, String password) {
		((EditText) login.findViewById(R.id.unameedit)).setText(name);
		((EditText) login.findViewById(R.id.upwdedit)).setText(password);
		login.findViewById(R.id.go).performClick();
	}

	/**
	 * Opens a private preference file of the test application, the same kind of file the login
	 * screen writes.
	 */
	private static SharedPreferences prefs(String file) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	@Test
	public void logInOpensMainAndIsStoredForTheNextStart() throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn("13800000001", "qing2024");
		Harness.next(login, MainActivity.class);
		// The password is stored as the Base64 of its bytes, and the account list keeps the first
		// saved name under "username1".
		assertEquals(new String(base64.encode("qing2024".getBytes())), prefs("zuiyingyonglogin").getString("password", null));
		assertEquals("13800000001", prefs("zuiyongloginuser").getString("username1", null));
		Harness.waitFor("my name", () -> "张小青".equals(zqc.zju.util.AppData.glob.getMyName()));
	}

	@Test
	public void wrongPasswordAndTooShortInputAreRefused() throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// a downward swipe with no view focused leaves the screen working
		Harness.swipeDown(login);
		logIn("13800000001", "not-it");
		Harness.waitForToast("用户名称或者密码错误，请重新输入！");
		// Three and two characters fail a length check. Its toast is read at once, with no wait,
		// and no screen opens after either attempt.
		logIn("abc", "12");
		assertEquals("密码或账号长度不正确", Harness.toast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedAccountsFillTheFieldsAndAreDeletedOneAfterAnother() throws Exception {
		SharedPreferences.Editor e = prefs("zuiyongloginuser").edit();
		e.putInt("usernum", 3);
		for (int i = 1; i <= 3; i++) {
			e.putString("username" + i, "1380000000" + i).putString("password" + i, "pass" + i);
		}
		e.commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.user_name_list_bt).performClick();
		ListView list = (ListView) login.findViewById(R.id.login_uname_list);
		// Creates the row views so getChildAt can reach them. The row at index 1 is the second
		// saved account.
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		assertEquals("13800000002", ((EditText) login.findViewById(R.id.unameedit)).getText().toString());
		assertEquals("pass2", ((EditText) login.findViewById(R.id.upwdedit)).getText().toString());

		// Deleting the first account leaves two rows, so after repopulating, index 1 is the third
		// account. Only the second account remains, renumbered to username1 with a count of 1.
		list.getChildAt(0).findViewById(R.id.user_name_close).performClick();
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.user_name_close).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, prefs("zuiyongloginuser").getInt("usernum", 0));
		assertEquals("13800000002", prefs("zuiyongloginuser").getString("username1", null));
	}

	@Test
	public void chooseMenuLeadsToRecoveryAndActivation() throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_choose_bt).performClick();
		// LoginChooseActivity is built from this request, and its result code is then passed back
		// to the login screen as onActivityResult would receive it.
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		LoginChooseActivity choose = Robolectric.buildActivity(LoginChooseActivity.class, request).setup().get();
		choose.findViewById(R.id.choose_zhaohui).performClick();
		shadowOf(login).receiveResult(request, shadowOf(choose).getResultCode(), null);
		Harness.next(login, Zhaohuimima.class);

		// A fresh login screen is needed because the first one has already moved on to the
		// recovery screen.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_choose_bt).performClick();
		request = shadowOf(login).getNextStartedActivityForResult().intent;
		choose = Robolectric.buildActivity(LoginChooseActivity.class, request).setup().get();
		choose.findViewById(R.id.choose_jihuo).performClick();
		shadowOf(login).receiveResult(request, shadowOf(choose).getResultCode(), null);
		Harness.next(login, LoginJihuo.class);
	}
}
