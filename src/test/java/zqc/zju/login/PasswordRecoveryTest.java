/*
 * Walks the three-step password recovery: a mobile, the SMS code sent to it, then a new password
 * entered twice, ending in a login with the mobile and the new password. A second test checks that
 * a wrong code keeps the user on the code step.
 */
package zqc.zju.login;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.Harness;
import zqc.zju.LoginActivity;
import zqc.zju.MainActivity;
import zqc.zju.zuiyoung.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Swipes, enters the mobile that both tests share, presses next and returns the code screen.
	 * Because the mobile is shared, Harness.sms reads the code for the same number.
	 */
	private static Zhaomima_tow askCode(Zhaohuimima phone) throws Exception {
		// each step's downward swipe, with no view focused, leaves the step working
		Harness.swipeDown(phone);
		type(phone, R.id.editshoujihao, "13800000033");
		phone.findViewById(R.id.imgesbutton_next).performClick();
		return Harness.next(phone, Zhaomima_tow.class);
	}

	@Test
	public void newPasswordLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.zhaohuimia).performClick();
		// Enters through the login screen's recovery link instead of building the first step
		// directly.
		Zhaomima_tow code = askCode(Harness.next(login, Zhaohuimima.class));
		Harness.swipeDown(code);
		type(code, R.id.zhaomimatow_edit, Harness.sms("13800000033"));
		code.findViewById(R.id.imgesbutton_next_tow).performClick();
		zhaomima_three three = Harness.next(code, zhaomima_three.class);
		Harness.swipeDown(three);

		type(three, R.id.zhaomima_edit_1, "liuyang2025");
		type(three, R.id.zhaomima_edit_three, "liuyang2025");
		three.findViewById(R.id.imgesbutton_respost).performClick();
		// The login uses the mobile as the user name, with the password just set.
		login = Harness.next(three, LoginActivity.class);
		type(login, R.id.unameedit, "13800000033");
		type(login, R.id.upwdedit, "liuyang2025");
		login.findViewById(R.id.go).performClick();
		Harness.next(login, MainActivity.class);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		// Builds the first step directly, skipping the login screen.
		Zhaomima_tow code = askCode(Robolectric.buildActivity(Zhaohuimima.class).setup().get());
		// Picks whichever fixed code differs from the real one, so the typed code is always wrong.
		type(code, R.id.zhaomimatow_edit, "000000".equals(Harness.sms("13800000033")) ? "111111" : "000000");
		code.findViewById(R.id.imgesbutton_next_tow).performClick();
		Harness.waitForToast("验证码错误");
	}
}
