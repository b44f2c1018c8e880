/*
 * Tests for registration. Both the phone and the mail screens request a code, wait for the sent
 * toast, type the code read by Harness.sms and commit it to reach ZhuCe_Step2. Step two takes the
 * password twice, a nickname and a sex. On success it shows a login button, and the user record
 * can be checked through Harness.table("users"). A mismatched second password must show the notice
 * and create no user.
 */
package zqc.zju.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zqc.zju.Harness;
import zqc.zju.LoginActivity;
import zqc.zju.MainActivity;
import zqc.zju.zuiyoung.R;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Gets the code for the phone and commits it, as the phone and the mail screen both do. */
	private static ZhuCe_Step2 commitCode(Activity register, String mobile) throws Exception {
		type(register, R.id.zhuce_phone_num, mobile);
		register.findViewById(R.id.zhuce_msg_check).performClick();
		// Waiting for the sent toast ensures the code exists before Harness.sms is asked for it.
		Harness.waitForToast("验证码已发送，请查收");
		type(register, R.id.zhece_mesg_num, Harness.sms(mobile));
		register.findViewById(R.id.zhuce_commit).performClick();
		return Harness.next(register, ZhuCe_Step2.class);
	}

	/**
	 * Scans the users table for the first record whose mobile matches. It returns null when none
	 * does, which the mismatch test relies on.
	 */
	private static JSONObject user(String mobile) throws Exception {
		for (int i = 0; i < Harness.table("users").length(); i++) {
			JSONObject u = Harness.table("users").getJSONObject(i);
			if (mobile.equals(u.optString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void registerByPhoneThenLogIn() throws Exception {
		LoginJihuo choose = Robolectric.buildActivity(LoginJihuo.class).setup().get();
		choose.findViewById(R.id.zhuce_next_bt).performClick();
		ZhuCe_Step2 step2 = commitCode(Harness.next(choose, ZhuCeActivity.class), "13912340002");

		type(step2, R.id.zhece_pswd_num, "xinran2024");
		type(step2, R.id.zhuce_pswd_num2, "xinran2024");
		type(step2, R.id.zhuce_uname, "欣然");
		// The female choice is checked below through the stored sex field.
		step2.findViewById(R.id.zhuce_sex_female).performClick();
		step2.findViewById(R.id.zhuce_commit2).performClick();
		// Success is signalled by the login layout turning visible, so the test waits for that
		// before checking the toast and the record.
		Harness.waitFor("the log-in button", () -> step2.findViewById(R.id.zhuce_login_layout).getVisibility() == View.VISIBLE);
		assertEquals("注册成功", Harness.toast());
		assertEquals("女", user("13912340002").getString("sex"));
		assertEquals("欣然", user("13912340002").getString("uname"));

		step2.findViewById(R.id.zhuce_login).performClick();
		LoginActivity login = Harness.next(step2, LoginActivity.class);
		// No credentials are typed here; the login screen is expected to move on to MainActivity
		// by itself after registration.
		Harness.next(login, MainActivity.class);
	}

	@Test
	public void mismatchedSecondPasswordIsRefused() throws Exception {
		// Starts step two directly with the mobile extra, skipping the code step that normally
		// supplies it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuCe_Step2.class).putExtra("mobile", "13912340009");
		ZhuCe_Step2 step2 = Robolectric.buildActivity(ZhuCe_Step2.class, intent).setup().get();
		type(step2, R.id.zhece_pswd_num, "abcdef12");
		type(step2, R.id.zhuce_pswd_num2, "abcdef13");
		type(step2, R.id.zhuce_uname, "小白");
		step2.findViewById(R.id.zhuce_sex_male).performClick();
		step2.findViewById(R.id.zhuce_commit2).performClick();
		// The mismatch notice appears, the login layout stays hidden, and no user with this mobile
		// is stored.
		assertEquals(View.VISIBLE, step2.findViewById(R.id.notify_password2).getVisibility());
		assertEquals(View.GONE, step2.findViewById(R.id.zhuce_login_layout).getVisibility());
		assertNull(user("13912340009"));
	}

	@Test
	public void mailScreenGetsTheCodeAndCommitsIt() throws Exception {
		LoginJihuo choose = Robolectric.buildActivity(LoginJihuo.class).setup().get();
		choose.findViewById(R.id.zhuce_mail_bt).performClick();
		ZhuCe_Step2 step2 = commitCode(Harness.next(choose, ZhuCeByMailActivity.class), "13912340003");
		// The mail screen must pass the committed mobile on to step two as the "mobile" extra.
		assertEquals("13912340003", step2.getIntent().getStringExtra("mobile"));
	}
}
