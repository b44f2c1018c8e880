/*
 * Robolectric tests for the start screen. Before each test Harness.start is called; a test may
 * then seed the login preferences, build WelcomeActivity and click its start button. The test then
 * expects a specific next activity. With no stored account, or with a wrong stored password, that
 * is LoginActivity. With an accepted account it is MainActivity. When the installed version name
 * is set low, an update dialog appears first, and cancelling it still leads on to MainActivity.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.util.MyScrollLayout;
import zqc.zju.util.base64;
import zqc.zju.zuiyoung.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void startServer() throws Exception {
		// This runs before every test and before any activity is built, so whatever Harness
		// prepares is in place when the activity starts.
		Harness.start();
	}

	/**
	 * Seeds the login preferences before the activity exists. The name and password are stored as
	 * base64 of their default-charset bytes. commit writes synchronously, so the values are
	 * present when the activity reads them.
	 */
	private static void storeLogin(String welcome, String name, String password) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("zuiyingyonglogin", Context.MODE_PRIVATE).edit();
		e.putString("welcome", welcome);
		e.putString("username", new String(base64.encode(name.getBytes())));
		e.putString("password", new String(base64.encode(password.getBytes())));
		e.commit();
	}

	/**
	 * All four events share the same downTime t, so they form a single gesture at y=100 over 50
	 * ms. For example, 300 to 20 goes down at 300, moves through 160 and then 20, and lifts at 20,
	 * a 280-pixel drag to the left.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void guidePagesSwipeWithTheirDotsAndFirstStartGoesToLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MyScrollLayout pages = (MyScrollLayout) welcome.findViewById(R.id.ScrollLayout);
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.llayout);
		// The disabled dot marks the current page, so on the first page dot 0 is the disabled one.
		assertFalse(dots.getChildAt(0).isEnabled());

		// A right-to-left drag moves to the second page: dot 0 becomes enabled and dot 1 disabled.
		swipe(pages, 300, 20);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// Dragging back left-to-right returns to the first page and disables dot 0 again.
		swipe(pages, 20, 300);
		assertFalse(dots.getChildAt(0).isEnabled());

		// Nothing was stored in the preferences, so the start button has to lead to the login
		// screen.
		welcome.findViewById(R.id.starttn_opne1).performClick();
		Harness.next(welcome, LoginActivity.class);
	}

	@Test
	public void storedAccountLogsInByItself() throws Exception {
		storeLogin("1", "13800000001", "qing2024");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.starttn_opne1).performClick();
		Harness.next(welcome, MainActivity.class);
		// A successful automatic login leaves the account's uid in the global AppData.glob.
		assertEquals("1", zqc.zju.util.AppData.glob.getUid());
	}

	@Test
	public void newerServerVersionAsksToUpdateAndCancelGoesOn() throws Exception {
		storeLogin("1", "13800000001", "qing2024");
		Context app = RuntimeEnvironment.getApplication();
		// Forces the installed version name to 1.0 through the package manager shadow, so that the
		// server's version counts as newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.starttn_opne1).performClick();
		// The title check ensures the dialog is the update prompt and not some other AlertDialog
		// shown earlier.
		Harness.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "版本升级".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button dismisses the update and lets startup continue to the main screen.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.next(welcome, MainActivity.class);
	}

	@Test
	public void wrongStoredPasswordGoesToLogin() throws Exception {
		storeLogin("1", "13800000001", "wrong-password");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.starttn_opne1).performClick();
		Harness.next(welcome, LoginActivity.class);
	}
}
