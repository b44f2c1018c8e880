/*
 * Covers real-name certification and choosing a class. CertifiedInfo takes a name, an ID number
 * and a code sent by text, then starts CertifiedInfo2. There the area, school, college, year and
 * class spinners fill one after another from the server. Saving returns to CertifiedInfo, which
 * shows the certified layout. Because each list arrives only after the one before it is chosen,
 * the helpers wait for an entry to be listed before using it. A third test creates a class through
 * CreatClassActivity and hands its result back by hand.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zqc.zju.Harness;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the screen as the settings screen does, for the logged-in user. */
	private static CertifiedInfo open() {
		// Built from the application context rather than another activity, so no earlier screen
		// sits behind it.
		return Robolectric.buildActivity(CertifiedInfo.class, new Intent(RuntimeEnvironment.getApplication(), CertifiedInfo.class)).setup().get();
	}

	private static Spinner listed(Activity a, int id, String title) throws Exception {
		Spinner spinner = (Spinner) a.findViewById(id);
		// Waits until the spinner is visible and its adapter holds the title, and returns the
		// spinner without changing its selection.
		Harness.waitFor(title, () -> spinner.getVisibility() == View.VISIBLE && position(spinner, title) >= 0);
		return spinner;
	}

	/**
	 * Waits until the spinner lists the title, then picks it with setSelection(position, false), which fires the
	 * listener once, as a device does; Robolectric's setSelection(int) fires it twice.
	 */
	private static void choose(Activity a, int id, String title) throws Exception {
		Spinner spinner = listed(a, id, title);
		spinner.setSelection(position(spinner, title), false);
	}

	private static int position(Spinner spinner, String title) {
		// The adapter is null-checked on every pass, so a spinner with no adapter yet gives -1
		// instead of throwing. Items are compared with equals, so they must be the title strings
		// themselves.
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			if (title.equals(spinner.getAdapter().getItem(i))) {
				return i;
			}
		}
		// -1 means not listed yet; listed keeps polling on it.
		return -1;
	}

	private static JSONObject user(String uid) throws Exception {
		JSONArray users = Harness.table("users");
		for (int i = 0; i < users.length(); i++) {
			// The first row with the uid is returned, or null when no row matches.
			if (uid.equals(users.getJSONObject(i).getString("uid"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void certifyJoinAClassAndSeeIt() throws Exception {
		Harness.login("13800000034", "ting2024");
		CertifiedInfo info = open();
		Harness.waitFor("the bound phone", () -> "13800000034".equals(text(info, R.id.bound_phone_number)));
		// With a phone already bound, this same button sends a code instead of opening BoundInfo,
		// as the toast awaited next shows.
		info.findViewById(R.id.phone_bound).performClick();
		Harness.waitForToast("验证码已经发送，请查收");
		type(info, R.id.true_name_number, "周婷");
		type(info, R.id.persion_for_number, "330102200310150048");
		type(info, R.id.phone_check_number, Harness.sms("13800000034"));
		info.findViewById(R.id.save_change_certificate).performClick();
		CertifiedInfo2 classes = Harness.next(info, CertifiedInfo2.class);

		// the lists come in a chain, each first entry chosen: the area, school and college wanted are
		// first, the year is picked at once
		choose(classes, R.id.Spinner_year, "2024");
		// These only wait: the chain has already selected its first entries, so once the wanted
		// college and class are listed, saving uses them.
		listed(classes, R.id.Spinner_college, "计算机科学与技术学院");
		listed(classes, R.id.Spinner_class, "软件工程2401班");
		classes.findViewById(R.id.save_change_certificate2).performClick();
		CertifiedInfo done = Harness.next(classes, CertifiedInfo.class);
		// The toast is read directly rather than waited for. The users row for uid 34 must then
		// carry class_id "3".
		assertEquals("认证成功", Harness.toast());
		assertEquals("3", user("34").getString("class_id"));

		// The time and class lines start with a label and are filled after a load, so the test
		// polls with endsWith rather than comparing once.
		Harness.waitFor("the certified view", () -> done.findViewById(R.id.certificated_layout).getVisibility() == View.VISIBLE
				&& text(done, R.id.certificated_time).endsWith("2024") && text(done, R.id.certificated_class).endsWith("软件工程2401班"));
		assertEquals("学   校：  浙江大学", text(done, R.id.certificated_school));
		assertEquals("学   院：  计算机科学与技术学院", text(done, R.id.certificated_college));
		assertEquals("真实姓名：  周婷", text(done, R.id.certificated_name));
		assertEquals(View.GONE, done.findViewById(R.id.uncertificated_layout).getVisibility());
	}

	@Test
	public void shortIdNumberAndWrongCodeAreRefused() throws Exception {
		Harness.login("13800000035", "hao20245");
		CertifiedInfo info = open();
		Harness.waitFor("the bound phone", () -> "13800000035".equals(text(info, R.id.bound_phone_number)));
		type(info, R.id.true_name_number, "吴昊");
		// A 14-digit ID number is refused on the spot with a toast, so no wait is needed. The next
		// attempt uses 18 digits.
		type(info, R.id.persion_for_number, "33010219990101");
		info.findViewById(R.id.save_change_certificate).performClick();
		assertEquals("请输入正确的身份证号码", Harness.toast());

		type(info, R.id.persion_for_number, "330102199901010012");
		type(info, R.id.phone_check_number, "123");
		info.findViewById(R.id.save_change_certificate).performClick();
		// A wrong code is only known after the server replies, so the test polls for the notice
		// view. It then checks that no activity was started and no ID number was stored.
		Harness.waitFor("the refusal", () -> info.findViewById(R.id.certificate_number_notify).getVisibility() == View.VISIBLE);
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		// optString gives "" when the field is absent, so this holds whether the column is missing
		// or empty.
		assertEquals("", user("35").optString("id_card"));
	}

	@Test
	public void classCreatedForACollegeWithoutOneIsListed() throws Exception {
		Harness.login("13800000035", "hao20245");
		CertifiedInfo2 classes = Robolectric.buildActivity(CertifiedInfo2.class).setup().get();
		// Waits for the initial chain to reach the first area's colleges before the area is
		// changed.
		listed(classes, R.id.Spinner_college, "计算机科学与技术学院");
		choose(classes, R.id.Spinner_area, "宁波市");
		listed(classes, R.id.Spinner_school, "浙大宁波理工学院");
		listed(classes, R.id.Spinner_college, "传媒与设计学院");
		// The create-class field becomes visible once the chosen college has no classes to list.
		Harness.waitFor("the create-class field", () -> classes.findViewById(R.id.edit_class).getVisibility() == View.VISIBLE);
		classes.findViewById(R.id.edit_class).performClick();
		// The Intent started for a result must carry the chosen college's id, "4". The same Intent
		// is then used to build CreatClassActivity.
		Intent request = shadowOf(classes).getNextStartedActivityForResult().intent;
		assertEquals("4", request.getStringExtra("college_id"));
		CreatClassActivity create = Robolectric.buildActivity(CreatClassActivity.class, request).setup().get();
		type(create, R.id.class_name, "视觉传达2601班");
		create.findViewById(R.id.save_class_name).performClick();
		Harness.waitFor("the class created", () -> create.isFinishing());
		// Saving a class finishes the activity with result code 20.
		assertEquals(20, shadowOf(create).getResultCode());

		// Separately built activities do not deliver results to each other, so result 20 is handed
		// back by hand. The class spinner then reloads, and the new class is expected at position
		// 0.
		shadowOf(classes).receiveResult(request, 20, null);
		Harness.waitFor("the new class listed", () -> classes.findViewById(R.id.Spinner_class).getVisibility() == View.VISIBLE
				&& position((Spinner) classes.findViewById(R.id.Spinner_class), "视觉传达2601班") == 0);
		// The year extra is compared with the calendar year at run time, so the check holds
		// whenever it runs.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), request.getStringExtra("year"));
	}
}
