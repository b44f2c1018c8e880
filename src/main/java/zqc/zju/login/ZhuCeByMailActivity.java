/*
 * Collects a mobile number, requests an SMS verification code and checks the code the user types,
 * using the zhuce_by_mail layout. Clicks run checkMobileNum first; a valid number starts
 * sentMsmForCer and the setTimeForSent countdown on their own threads, and commit starts
 * getStep2Zc. The worker threads hand their results to mUIHandler, which runs on the main thread,
 * shows toasts, drives the countdown label and opens ZhuCe_Step2 with only the mobile extra when
 * the status is "1". m_mobile and yzm are fields set by the click handlers and read later by those
 * threads.
 */
package zqc.zju.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.LoginActivity;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class ZhuCeByMailActivity extends Activity{

	private EditText zhuce_phone_num;

	private EditText zhece_mesg_num;

	private Button zhuce_msg_check;

	private Button zhuce_commit;

	private TextView notify_mobile_num;

	private ImageButton zhuce_btn_back;

	/**
	 * Written by both click handlers at click time and read by the send and verify threads while
	 * they build their requests.
	 */
	private String m_mobile = null;

	private final String TAG = "ZhuCeActivity";
	private final int GET_MSM_CER_INFO = 81;
	private final int SET_MSM_TIME_INFO = 82;
	private final int GET_NEX_ZHUCE_INFO = 83;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuce_by_mail);

		zhuce_phone_num = (EditText) findViewById(R.id.zhuce_phone_num);
		zhece_mesg_num = (EditText) findViewById(R.id.zhece_mesg_num);
		zhuce_msg_check = (Button) findViewById(R.id.zhuce_msg_check);
		zhuce_commit = (Button) findViewById(R.id.zhuce_commit);
		notify_mobile_num = (TextView) findViewById(R.id.notify_mobile_num);
		zhuce_btn_back = (ImageButton) findViewById(R.id.zhuce_btn_back);

		zhuce_msg_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_mobile = zhuce_phone_num.getText().toString().trim();
				// An empty or malformed number only reveals the hint view; no request or countdown
				// starts.
				if (m_mobile == null || !checkMobileNum(m_mobile)) {
					notify_mobile_num.setVisibility(View.VISIBLE);
				} else {
					sentMsmForCer();
					// Each valid click starts a fresh countdown thread, and the button stays
					// disabled until a tick of "0" re-enables it.
					setTimeForSent();
					notify_mobile_num.setVisibility(View.GONE);
				}
			}
		});

		zhuce_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_mobile = zhuce_phone_num.getText().toString().trim();
				if (m_mobile == null || !checkMobileNum(m_mobile)) {

					Toast.makeText(ZhuCeByMailActivity.this, "请输入正确的手机号",
							Toast.LENGTH_LONG).show();

				} else {

					// Must be stored before getStep2Zc runs, because its thread concatenates this
					// field into the request URL.
					yzm = zhece_mesg_num.getText().toString().trim();
					if (yzm == null || yzm.length() == 0) {
						Toast.makeText(ZhuCeByMailActivity.this, "验证码不能为空",
								Toast.LENGTH_LONG).show();
					} else {
						getStep2Zc();
					}

				}
			}
		});

		zhuce_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(ZhuCeByMailActivity.this, LoginJihuo.class);
				startActivityForResult(it, 0);
				overridePendingTransition(R.anim.push_rayout_in,
						R.anim.push_reayout_out);
				finish();
			}
		});

		
		ManageActivity.addActiviy("ZhuCeActivity", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Bound to the main thread's looper when the activity is constructed, so results posted from
	 * worker threads are applied to views there.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case GET_MSM_CER_INFO: {

				if (msg.obj != null) {

					Toast.makeText(ZhuCeByMailActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();

					notify_mobile_num.setVisibility(View.VISIBLE);
					notify_mobile_num.setText(((String) msg.obj).trim());
				}
			}
				break;
			case SET_MSM_TIME_INFO: {

				if (msg.obj != null) {

					// A tick value such as "17" disables the button and shows the seconds in grey;
					// the final "0" re-enables it with the plain label.
					if (!((String) msg.obj).trim().equals("0")) {

						zhuce_msg_check.setText("重新获取(" + (String) msg.obj + ")");
						zhuce_msg_check.setEnabled(false);
						zhuce_msg_check
								.setTextColor(Color.parseColor("#b1b1b1"));

					} else {
						zhuce_msg_check.setText("重新获取");
						zhuce_msg_check.setEnabled(true);
						zhuce_msg_check
								.setTextColor(Color.parseColor("#ffffff"));
					}
				}

				break;
			}

			case GET_NEX_ZHUCE_INFO: {
				if (msg.obj != null) {
					String[] str = (String[]) msg.obj;
					Toast.makeText(ZhuCeByMailActivity.this, str[1],
							Toast.LENGTH_LONG).show();

					// Only the mobile number is passed on, and this screen finishes so back
					// navigation does not return to it.
					if (str[0] != null && str[0].trim().equals("1")) {
						// 准备下一步工作
						Intent intent = new Intent(ZhuCeByMailActivity.this,
								ZhuCe_Step2.class);
						intent.putExtra("mobile", m_mobile);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}
				}
				break;
			}
			}

		}
	};

	private String yzm = null;
	private String password = null;

	/**
	 * 发送手机验证码数据
	 * */
	private void sentMsmForCer() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Looper.prepare();
				String reqUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 888);
				String params = "&mobile=" + m_mobile;
				String responseMsg = PostUtil.sendPost3(reqUrl, params);

				String result_m = null;
				// If the first reply is blank, the same request is sent once more; a second blank
				// reply ends the thread without showing anything.
				if (StringUtils.isNotBlank(responseMsg) && responseMsg != null) {

					try {
						JSONObject obj = new JSONObject(responseMsg.toString());
						// If message parses but status is absent, the exception comes after
						// result_m is set, so the message still reaches the handler.
						result_m = obj.getString("message");
						obj.getString("status");

					} catch (JSONException e) {

						Log.e(TAG, "CertifiedInfo :" + e.toString());
					}

					Message msg = mUIHandler.obtainMessage(GET_MSM_CER_INFO);
					msg.obj = result_m;
					msg.sendToTarget();

				} else {

					responseMsg = PostUtil.sendPost3(reqUrl, params);
					if (StringUtils.isNotBlank(responseMsg)
							&& responseMsg != null) {

						try {
							JSONObject obj = new JSONObject(
									responseMsg.toString());
							result_m = obj.getString("message");
							obj.getString("status");

						} catch (JSONException e) {

							Log.e(TAG, "CertifiedInfo :" + e.toString());
						}

						Message msg = mUIHandler.obtainMessage(GET_MSM_CER_INFO);
						msg.obj = result_m;
						msg.sendToTarget();
					}
				}

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 校验验证码
	 * */
	private void getStep2Zc() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String reqUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 887);
				// The number and code are appended to the URL, and the POST body is left empty.
				String params = "&mobile=" + m_mobile + "&yzm=" + yzm;
				reqUrl += params;

				params = "";
				String responseMsg = PostUtil.sendPost3(reqUrl, params);

				String[] result_m = new String[2];
				// If this check fails, no message is posted, so the user gets no feedback for that
				// attempt.
				if (StringUtils.isNotBlank(responseMsg) && responseMsg != null) {

					try {
						JSONObject obj = new JSONObject(responseMsg.toString());
						result_m[0] = obj.getString("status");
						result_m[1] = obj.getString("message");

					} catch (JSONException e) {

						Log.e(TAG, "CertifiedInfo :" + e.toString());
					}

					Message msg = mUIHandler
							.obtainMessage(GET_NEX_ZHUCE_INFO);
					msg.obj = result_m;
					msg.sendToTarget();

				}

			}
		}).start();
	}

	/**
	 * 倒计时 60s, 获取验证码后
	 * */
	private void setTimeForSent() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Posts "59" through "0" at one-second steps, sixty messages in all.
				for (int i = 59; i >= 0; i--) {

					Message msg = mUIHandler.obtainMessage(SET_MSM_TIME_INFO);
					msg.obj = String.format("%d", i);
					msg.sendToTarget();
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 校验电话号码合法性（简单功能）
	 * */
	private boolean checkMobileNum(String mobile) {

		String m_mobile = mobile;
		// Accepts exactly 11 characters after trimming; for example "15912345678" gives the prefix
		// 159, which is within 130..190, so it passes.
		if (m_mobile.trim().length() == 11) {
			String num_head = m_mobile.trim().substring(0, 3);
			int num_h;
			// A prefix that is not a number, such as "1a2", returns false instead of throwing.
			try {
				num_h = Integer.parseInt(num_head);
			} catch (NumberFormatException e) {
				return false;
			}
			if (num_h < 130 || num_h > 190)
				return false;

			return true;
		} else {
			return false;
		}

	}

	/**
	 * System button implement listener
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens LoginActivity and finishes this screen before the event is passed on
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(ZhuCeByMailActivity.this, LoginActivity.class);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
