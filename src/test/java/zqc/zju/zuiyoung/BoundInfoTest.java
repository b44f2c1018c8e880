/*
 * Binds a phone number for a user who has none, by going from CertifiedInfo to BoundInfo. The test
 * waits for the unbound message, then opens BoundInfo from the bind button. It asks for a code,
 * enters the code Harness recorded for the number, and confirms. It then checks the users table
 * and a fresh BoundInfo opened with from=Setting, which must both show the new number.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zqc.zju.Harness;

@RunWith(RobolectricTestRunner.class)
public class BoundInfoTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	@Test
	public void bindAPhoneFromCertificationAndSeeItBound() throws Exception {
		Harness.login("zhaolei@campus.example", "lei20246");
		CertifiedInfo info = Robolectric.buildActivity(CertifiedInfo.class).setup().get();
		TextView phone = (TextView) info.findViewById(R.id.bound_phone_number);
		// The phone line is filled only after the user's data loads, so the test polls instead of
		// reading it at once.
		Harness.waitFor("no bound phone", () -> "未绑定手机号！请先绑定手机。".equals(phone.getText().toString()));
		info.findViewById(R.id.phone_bound).performClick();
		BoundInfo bound = Harness.next(info, BoundInfo.class);

		((EditText) bound.findViewById(R.id.snew_bound_phone_number)).setText("13812340036");
		// The same save button serves both steps. This first click sends the code and reveals
		// mobile_bound_page2, and the second click submits the code.
		bound.findViewById(R.id.save_change_bound).performClick();
		Harness.waitForToast("验证码已经发送，请查收...");
		assertEquals(View.VISIBLE, bound.findViewById(R.id.mobile_bound_page2).getVisibility());
		((EditText) bound.findViewById(R.id.snew_bound_yanzhengma)).setText(Harness.sms("13812340036"));
		bound.findViewById(R.id.save_change_bound).performClick();
		Harness.waitForToast("绑定成功");
		// Once binding succeeds, the button's label changes to the confirm text checked here.
		assertEquals("确 定", ((TextView) bound.findViewById(R.id.save_change_bound)).getText().toString());
		JSONArray users = Harness.table("users");
		for (int i = 0; i < users.length(); i++) {
			// Only the row with uid "36" is checked; it must now hold the new mobile number.
			if ("36".equals(users.getJSONObject(i).getString("uid"))) {
				assertEquals("13812340036", users.getJSONObject(i).getString("mobile"));
			}
		}

		// A second BoundInfo is built from the application context with from=Setting. Its
		// result_bound_phone_number must show the stored number once it loads.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), BoundInfo.class).putExtra("from", "Setting");
		BoundInfo shown = Robolectric.buildActivity(BoundInfo.class, again).setup().get();
		TextView number = (TextView) shown.findViewById(R.id.result_bound_phone_number);
		Harness.waitFor("the bound phone", () -> "13812340036".equals(number.getText().toString()));
	}
}
