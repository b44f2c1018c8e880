/*
 * Walks the three-step account activation through Robolectric screens, with Harness standing in
 * for the server and the SMS inbox. Step one sends an ID card, a name and a mobile. Step two sends
 * the SMS code read back through Harness.sms. Step three sets a nickname and a password and
 * returns to the login screen. The tests cover the full path ending in a login, the refusals and
 * the hand-off of an unknown card to registration, and a retry after the server is out of reach.
 */
package zqc.zju.login;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class ActivationTest {

	@Before
	public void start() throws Exception {
		// The harness comes up before any screen is built, since every step talks to it. The
		// resend flag is static, so it outlives one activity and is set again here for every test.
		Harness.start();
		// a fresh start: no resend countdown runs on step two
		JihuoActivity_tow.IFFASONG = true;
	}

	/**
	 * setText fills the field directly, without focus or key events, so only the field's text
	 * listeners see the change.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills the three fields and presses next without waiting. The caller then waits for the next
	 * screen or a toast, and gets the same screen back so it can retry on it.
	 */
	private static JihuoActivity stepOne(JihuoActivity one, String idCard, String name, String mobile) {
		type(one, R.id.jihuo_mesg_numb, idCard);
		type(one, R.id.jihuo_mesg_name, name);
		type(one, R.id.jihuo_mesg_phone, mobile);
		one.findViewById(R.id.jihuo_next_tow).performClick();
		return one;
	}

	@Test
	public void schoolAccountIsActivatedAndLogsIn() throws Exception {
		// Reaches step one the way a user does: the login screen's activation link, then the
		// choice screen's next button.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.jihuozhanghao).performClick();
		LoginJihuo choose = Harness.next(login, LoginJihuo.class);
		choose.findViewById(R.id.jihuo_next_bt).performClick();
		JihuoActivity one = Harness.next(choose, JihuoActivity.class);
		// each step's downward swipe, with no view focused, leaves the step working
		Harness.swipeDown(one);

		// The harness knows this card and name pair, so step two opens. The second test shows that
		// an unknown card goes to registration instead.
		stepOne(one, "330203200409120031", "陈思远", "13900000031");
		JihuoActivity_tow two = Harness.next(one, JihuoActivity_tow.class);
		Harness.swipeDown(two);
		// The code is read only after the resend toast, so the code typed is the one sent last.
		two.findViewById(R.id.jihuo_tow_chongxin).performClick();
		Harness.waitForToast("已重新发送验证码");
		String code = Harness.sms("13900000031");
		type(two, R.id.jihuo_sunm, code);
		two.findViewById(R.id.jihuo_next_tow).performClick();
		jihuoActivity_three three = Harness.next(two, jihuoActivity_three.class);

		type(three, R.id.edit_threee_name, "思远同学");
		type(three, R.id.edit_three_pwd, "siyuan2024");
		type(three, R.id.edit_three_pwds, "siyuan2024");
		three.findViewById(R.id.jihuo_next_three).performClick();
		login = Harness.next(three, LoginActivity.class);
		// The toast is checked after the login screen opens, since the success message belongs to
		// the step that closed.
		assertEquals("激活成功", Harness.toast());

		// The last row of the feeds table is taken as the newest, the first post created for the
		// activated uid.
		JSONArray feeds = Harness.table("feeds");
		JSONObject post = feeds.getJSONObject(feeds.length() - 1);
		assertEquals("31", post.getString("uid"));
		assertEquals("这是你的第一条微博。这也是你最青春的第一步。", post.getString("feed_content"));

		// The login uses the nickname chosen in step three, not the mobile.
		type(login, R.id.unameedit, "思远同学");
		type(login, R.id.upwdedit, "siyuan2024");
		login.findViewById(R.id.go).performClick();
		Harness.next(login, MainActivity.class);
	}

	@Test
	public void wrongNameOrCodeStopsAndUnknownCardLeadsToRegistration() throws Exception {
		JihuoActivity one = Robolectric.buildActivity(JihuoActivity.class).setup().get();
		stepOne(one, "33020320050301002X", "林佳怡", "13900000032");
		Harness.waitForToast("身份证跟姓名不匹配");

		stepOne(one, "33020320050301002X", "林嘉怡", "13900000032");
		JihuoActivity_tow two = Harness.next(one, JihuoActivity_tow.class);
		String code = Harness.sms("13900000032");
		// Picks whichever fixed code differs from the real one, so the guess is always wrong. For
		// example, if the real code is 000000 the test types 111111.
		type(two, R.id.jihuo_sunm, code.equals("000000") ? "111111" : "000000");
		two.findViewById(R.id.jihuo_next_tow).performClick();
		Harness.waitForToast("验证码错误");

		// A fresh step-one screen is built, because the first one has moved on to step two.
		one = Robolectric.buildActivity(JihuoActivity.class).setup().get();
		stepOne(one, "330203200001010099", "王一鸣", "13900000099");
		// The unknown card leads to registration with the mobile already filled in and a code
		// already sent.
		ZhuCeActivity register = Harness.next(one, ZhuCeActivity.class);
		assertEquals("13900000099", ((EditText) register.findViewById(R.id.zhuce_phone_num)).getText().toString());
		Harness.waitForToast("验证码已发送，请查收");
	}

	@Test
	public void aResendAndACodeCheckThatFailWithTheServerOutOfReachCanBeTriedAgain() throws Exception {
		JihuoActivity one = Robolectric.buildActivity(JihuoActivity.class).setup().get();
		stepOne(one, "33020320050301002X", "林嘉怡", "13900000033");
		JihuoActivity_tow two = Harness.next(one, JihuoActivity_tow.class);
		View resend = two.findViewById(R.id.jihuo_tow_chongxin);
		View next = two.findViewById(R.id.jihuo_next_tow);
		String code = Harness.sms("13900000033");
		try (AutoCloseable off = Harness.unreachable()) {
			resend.performClick();
			// The test waits for the link to be enabled again, which shows that the failed request
			// gave the control back.
			Harness.waitFor("the resend link enabled again", resend::isEnabled);
			assertEquals("请确认网络连接", Harness.toast());
			// After a failed resend, the countdown label stays hidden.
			assertEquals(View.GONE, two.findViewById(R.id.jihuo_tow_miao).getVisibility());

			// The real code is typed here, so only the lost connection can make this check fail.
			type(two, R.id.jihuo_sunm, code);
			next.performClick();
			Harness.waitFor("the next button enabled again", next::isEnabled);
		}
		// With the server back, the same code passes, so the failed attempt did not use it up.
		next.performClick();
		Harness.next(two, jihuoActivity_three.class);
	}
}
