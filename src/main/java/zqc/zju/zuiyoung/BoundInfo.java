/*
 * Runs a two-step phone binding screen: the user enters a mobile number, a verification code is
 * sent to it, and then the code is submitted to bind the number. onCreate starts two background
 * requests, one for the user's profile and one for the currently bound mobile. Each worker thread
 * posts its result to mUIHandler, which updates the views on the main thread. The save button acts
 * by IFNEXT: 0 sends the code, 1 saves the number with the code, and 2 closes the screen, and only
 * successful replies in the handler move it forward.
 */
package zqc.zju.zuiyoung;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.UserBena;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class BoundInfo extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {

	private TextView result_bound_phone_number;
	private EditTextWithClearButton snew_bound_email_number;
	private TextView snew_bound_my_email;
	private EditTextWithClearButton snew_bound_yanzhengma;
	private EditTextWithClearButton snew_bound_phone_num;
	private TextView save_change_bound;

	private LinearLayout mobile_bound_page1, mobile_bound_page2;
	private TextView notify_bound_phone_num, notify_bound_my_email,
			notify_bound_yanzhengma, has_bound_phone_num;
	private TextView new_mobile_tag;

	private ImageView cbound_back;
	private String m_email = null;
	private String m_mobile = null;
	private final String TAG = "BoundInfo";

	/**
	 * Message codes that tell mUIHandler which worker sent a message, so they must differ from one
	 * another.
	 */
	private final int GET_MY_MOBILE = 31;
	private final int SENT_VERIFICATION = 32;
	private final int SAVE_MOBILE_NUM = 33;
	private final int GET_MY_USER_INFO = 34;

	private String my_phoneString = null, verification_num = null;
	// myinfo 当前登陆用户的用户信息;
	private UserBena myinfo = new UserBena();
	private UserBena getMyinfo_w = null;
	/**
	 * Step state for the save button: 0 before a code is sent, 1 after the server accepts the
	 * send, 2 after binding succeeds.
	 */
	private int IFNEXT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bound_info);
		has_bound_phone_num = (TextView) findViewById(R.id.bound_phone_number);
		snew_bound_phone_num = (EditTextWithClearButton) findViewById(R.id.snew_bound_phone_number);
		snew_bound_email_number = (EditTextWithClearButton) findViewById(R.id.snew_bound_email_number);
		snew_bound_yanzhengma = (EditTextWithClearButton) findViewById(R.id.snew_bound_yanzhengma);
		save_change_bound = (TextView) findViewById(R.id.save_change_bound);
		save_change_bound.setText("下一步");
		save_change_bound.setOnClickListener(this);
		cbound_back = (ImageView) findViewById(R.id.cbound_back);
		cbound_back.setOnClickListener(this);

		snew_bound_my_email = (TextView) findViewById(R.id.snew_bound_my_email);
		result_bound_phone_number = (TextView) findViewById(R.id.result_bound_phone_number);
		notify_bound_my_email = (TextView) findViewById(R.id.notify_bound_my_email);
		notify_bound_phone_num = (TextView) findViewById(R.id.notify_bound_phone_num);

		mobile_bound_page1 = (LinearLayout) findViewById(R.id.mobile_bound_page1);
		mobile_bound_page2 = (LinearLayout) findViewById(R.id.mobile_bound_page2);
		notify_bound_yanzhengma = (TextView) findViewById(R.id.notify_bound_yanzhengma);
		new_mobile_tag = (TextView) findViewById(R.id.new_bound_phone_number);
		new_mobile_tag.setText(Html
				.fromHtml("<font color=\"#ff0000\">*</font>手机号"));

		// Both requests run at once on separate threads, so their replies can reach the handler in
		// either order; each reply updates only its own views.
		getMyUsrInfo();
		getMyMobileInfo();
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cbound_back:
			finish();
			break;
		case R.id.save_change_bound:
			// Read on every tap before the step check, so in step 1 the number saved with the code
			// is whatever the field holds at that tap.
			my_phoneString = snew_bound_phone_num.getText().toString();

			if (IFNEXT == 0) {
				// Only an 11-digit number with an accepted prefix sends a code; otherwise the
				// field is cleared and the error hint is shown.
				if (my_phoneString != null && my_phoneString.length() != 0
						&& checkPhoneNum(my_phoneString)) {
					sentVerification();

				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
					snew_bound_phone_num.setText("");
					notify_bound_phone_num.setText("请输入正确的手机号");
					notify_bound_phone_num.setVisibility(View.VISIBLE);

				}
			} else {

				if (IFNEXT == 1) {
					saveMobileNum();
				} else {
					if (IFNEXT == 2) {
						this.finish();
					}

				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server for the bound mobile with an empty parameter string. A blank reply posts
	 * nothing, and a parse failure posts null, which the handler skips.
	 */
	private void getMyMobileInfo() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String realUrl = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 109);
				String param = "";
				String allData = PostUtil.sendPost(realUrl, param);
				String my_mobile = null;
				if (StringUtils.isNotBlank(allData) && allData != null) {

					try {
						JSONObject jsonJsonObject = new JSONObject(
								allData.toString());

						my_mobile = jsonJsonObject
								.getString("mobile");

					} catch (JSONException e) {

						Log.e(TAG, TAG + " :" + e.toString());
					}

					Message msg = mUIHandler.obtainMessage(GET_MY_MOBILE);
					msg.obj = my_mobile;
					msg.sendToTarget();

				}
			}
		}).start();
	}

	/**
	 * Posts the entered number to request a code. The map holds status as an Integer and info as a
	 * String, or it stays empty when the reply is blank or unparsable, and it is posted either
	 * way.
	 */
	private void sentVerification() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String realUrl = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 110);
				String param = "&mobile=" + my_phoneString;
				String allData = PostUtil.sendPost(realUrl, param);
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData) && allData != null) {

					try {
						JSONObject jsonJsonObject = new JSONObject(
								allData.toString());

						map.put("status", jsonJsonObject.getInt("status"));
						map.put("info", jsonJsonObject.getString("info"));

					} catch (JSONException e) {

						Log.e(TAG, TAG + " :" + e.toString());
					}

				}
				Message msg = mUIHandler.obtainMessage(SENT_VERIFICATION);
				msg.obj = map;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Posts the number together with the trimmed code from the code field, then builds and posts
	 * the reply map the same way sentVerification does.
	 */
	private void saveMobileNum() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String realUrl = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 111);
				String param = "&mobile=" + my_phoneString + "&yzm="
						+ snew_bound_yanzhengma.getText().toString().trim();
				String allData = PostUtil.sendPost(realUrl, param);
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData) && allData != null) {

					try {
						JSONObject jsonJsonObject = new JSONObject(
								allData.toString());

						map.put("status", jsonJsonObject.getInt("status"));
						map.put("info", jsonJsonObject.getString("info"));

					} catch (JSONException e) {

						Log.e(TAG, TAG + " :" + e.toString());
					}

				}
				Message msg = mUIHandler.obtainMessage(SAVE_MOBILE_NUM);
				msg.obj = map;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * The fields are filled in order, so a missing key skips every setter after it, yet the partly
	 * filled object is still posted. A blank reply posts nothing.
	 */
	private void getMyUsrInfo() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String realUrl = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 21);
				String param = "&user_id="
						+ AppData.glob.getUid();
				String allData = PostUtil.sendPost(realUrl, param);

				if (StringUtils.isNotBlank(allData)) {

					try {
						JSONObject jsonJsonObject = new JSONObject(
								allData.toString());
						myinfo.setuNmae(jsonJsonObject
								.getString("uname"));

						myinfo.setSex(jsonJsonObject.getString("sex"));

						myinfo.setuIcon(jsonJsonObject
								.getString("avatar_tiny"));

						myinfo.setEmailString(jsonJsonObject
								.getString("email"));

						myinfo.setMobileString(jsonJsonObject
								.getString("mobile"));
					} catch (Exception e) {
						Log.i(TAG, e.toString());
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(GET_MY_USER_INFO);
					msg.obj = myinfo;
					msg.sendToTarget();

				}

			}
		}).start();

	}

	// 11位，且前三位在 130-139、150-159、180-189 之间
	private boolean checkPhoneNum(String number) {
		// For example, 13812345678 gives the prefix 138 and passes, 17012345678 gives 170 and
		// fails, and any length other than 11 returns false without parsing.
		boolean ret = false;
		boolean num_is_pass = false;
		if (number.length() == 11) {
			String number_check = number;
			int num_num = Integer.parseInt(number_check.substring(0, 3));

			if (num_num >= 130 && num_num <= 139 || num_num >= 150
					&& num_num <= 159 || num_num >= 180 && num_num <= 189)
				num_is_pass = true;

			else
				num_is_pass = false;
		}
		if (num_is_pass)
			ret = true;
		else
			ret = false;

		return ret;
	}

	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_MOBILE:
				if (msg.obj != null) {
					m_mobile = (String) msg.obj;

					// Also rejects the text null, which org.json's getString returns for a JSON
					// null. A bound number is shown with its notice; otherwise the starred label
					// is set again.
					if (m_mobile.length() != 0 && !m_mobile.equals("null")) {

						result_bound_phone_number.setText(m_mobile);

						notify_bound_phone_num.setVisibility(View.VISIBLE);
						break;

					} else {

						new_mobile_tag.setText(Html
								.fromHtml("<font color=\"#ff0000\">*</font>手机号"));

					}

				}

				break;
			case GET_MY_USER_INFO:

				if (msg.obj != null) {
					getMyinfo_w = (UserBena) msg.obj;
					// Only the email is used from the profile; it is shown with its notice when it
					// is present and is not the text null.
					m_email = getMyinfo_w.getEmailString();

					if (m_email != null && m_email.length() != 0
							&& !m_email.equals("null")) {
						Log.i(TAG, "EMail:  " + m_email);
						snew_bound_my_email.setText(m_email);
						notify_bound_my_email.setVisibility(View.VISIBLE);
					}

				}

				break;

			case SENT_VERIFICATION:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> remap = (HashMap<String, Object>) msg.obj;
					// status was stored with getInt, so %d formats it as digits. An empty map
					// formats as the text null, which fails the check and takes the else branch.
					String result = String.format("%d", remap.get("status"));

					if (result.trim().equals("1")) {

						Toast.makeText(BoundInfo.this, "验证码已经发送，请查收...", Toast.LENGTH_LONG).show();
						mobile_bound_page1.setVisibility(View.GONE);
						mobile_bound_page2.setVisibility(View.VISIBLE);
						save_change_bound.setText("保 存");

						// Moving to step 1 only on success makes the next save tap submit the code
						// instead of asking for another one.
						IFNEXT = 1;
					} else {
						notify_bound_phone_num.setText((String) remap
								.get("info"));
						notify_bound_phone_num.setVisibility(View.VISIBLE);
						Toast.makeText(BoundInfo.this,
								(String) remap.get("info"), Toast.LENGTH_LONG).show();
					}

				}

				break;
			case SAVE_MOBILE_NUM:

				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> remap = (HashMap<String, Object>) msg.obj;
					String result = String.format("%d", remap.get("status"));
					// On success the button becomes a confirm button, and step 2 makes the next
					// tap close the screen. On failure only the code hint appears and IFNEXT stays
					// 1, so the user can retry.
					if (result.trim().equals("1")) {
						notify_bound_yanzhengma.setText("绑定成功");

						save_change_bound.setText("确 定");

						IFNEXT = 2;
						Toast.makeText(BoundInfo.this,
								(String) remap.get("info"), Toast.LENGTH_LONG).show();
					} else {
						notify_bound_yanzhengma.setVisibility(View.VISIBLE);

					}

				}
				break;
			default:

				break;
			}
		}

	};
}
