/*
 * Takes a new password and its confirmation, checks them on the UI thread, and posts them with the
 * user id from Zhaohuimima.UID on a worker thread. The worker hands the raw response to myhand in
 * a Message with what 1. Running on the main thread, myhand dismisses the progress dialog, then
 * opens LoginActivity when the JSON status is "1" or shows a failure toast otherwise. The top-left
 * image button and the back key both return to Zhaomima_tow and finish this activity. A downward
 * swipe on the activity's own surface hides the soft keyboard.
 */
package zqc.zju.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.LoginActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class zhaomima_three extends Activity {
	/**
	 * Touch coordinates are recorded on ACTION_DOWN and compared on ACTION_UP in onTouchEvent.
	 */
	float downx = 0;
	float downy = 0;
	Button btn_next;
	private EditText pwd;
	private EditText pwds;
	Dialog dialog;
	/**
	 * This indeterminate, non-cancelable dialog is shown while the request runs and is dismissed
	 * only in myhand.
	 */
	private ProgressDialog dialogs;// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhaomima_three);
		dialogs = new ProgressDialog(this);
		dialogs.setMessage("正在很拼命加载.");
		dialogs.setIndeterminate(true);// 不确定进度
		dialogs.setCancelable(false);
		dialog = new mydialog(zhaomima_three.this, R.style.MyDialog, 1);
		pwd = (EditText) findViewById(R.id.zhaomima_edit_1);
		pwds = (EditText) findViewById(R.id.zhaomima_edit_three);
		findViewById(R.id.imgages_btn_three).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(zhaomima_three.this,
								Zhaomima_tow.class);
						zhaomima_three.this.startActivityForResult(intent, 0);
						zhaomima_three.this.overridePendingTransition(
								R.anim.push_rayout_in, R.anim.push_reayout_out);
						zhaomima_three.this.finish();

					}
				});
		btn_next = (Button) findViewById(R.id.imgesbutton_respost);// 添加进度条的btn
		btn_next.setEnabled(true);
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String strpwd = pwd.getText().toString().trim();// 获取密码

				String strpwds = pwds.getText().toString().trim();// 获取确认密码

				// The checks run in order and stop at the first that fails. The empty and
				// too-short messages fire only when both fields meet the condition. For example,
				// "abc" and "abcdefg" pass both checks and reach the equality check, which shows
				// the mismatch toast.
				if (strpwd.length() <= 0 && strpwds.length() <= 0) {
					Toast.makeText(zhaomima_three.this, "密码不能为空", Toast.LENGTH_LONG).show();
				} else if (strpwd.length() < 6 && strpwds.length() < 6) {
					Toast.makeText(zhaomima_three.this, "密码不能少于六位", Toast.LENGTH_LONG).show();
				} else if (!strpwd.equals(strpwds)) {
					Toast.makeText(zhaomima_three.this, "两次密码必须一致", Toast.LENGTH_LONG).show();
				} else if (!NetConnected.HttpTest(zhaomima_three.this)) {
					Toast.makeText(zhaomima_three.this, "网络连接有误,请检查您的网络", Toast.LENGTH_LONG)
							.show();
				} else {
					// The dialog still appears before the reply is handled even though the thread
					// starts first. myhand's message is queued on the main thread and cannot run
					// until this click handler returns.
					ResmoePwd(strpwd, strpwds);
					dialogs.show();
				}
			}
		});

	}

	/**
	 * Both arguments go through Myinfo.stringencode and are sent as pwd and repwd. The outcome
	 * reaches myhand, not the caller.
	 */
	public void ResmoePwd(final String pwd, final String pwds) {
		new Thread(new Runnable() {
			public void run() {
				// The looper is quit before loop() so the thread ends; the Toast below is shown
				// on the UI thread.
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(AppData.glob, 789);
				String params = "userid=" + Zhaohuimima.UID + "&pwd=" + Myinfo.stringencode(pwd)
						+ "&repwd=" + Myinfo.stringencode(pwds);
				String response = PostUtil.sendPost(realUrl, params);
				// A null or empty reply still falls through to send the message. For a null reply
				// the user sees this toast and then myhand's "验证失败". An empty string goes on to
				// the JSON parser instead.
				if (response == null || response.length() <= 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(zhaomima_three.this, "请确认网络连接", Toast.LENGTH_LONG).show();
						}
					});
				}
				Message mes = Message.obtain();
				mes.obj = response;
				mes.what = 1;
				myhand.sendMessage(mes);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * This handler is built during activity construction with the no-argument constructor, so it
	 * is bound to the main thread's looper and may touch views.
	 */
	Handler myhand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String response = msg.obj == null ? null : msg.obj.toString();

				// 进度条消失
				dialogs.dismiss();
				if (response == null) {
					btn_next.setEnabled(true);
					Toast.makeText(zhaomima_three.this, "验证失败", Toast.LENGTH_LONG).show();

				} else { // 跳转界面
					try {
						JSONObject obj = new JSONObject(response);
						// getString throws JSONException when "status" is absent. That case is
						// only printed, so the dialog is already dismissed and no toast appears.
						if (obj.getString("status").equals("1")) {
							// 跳转到登录窗口
							Intent intent = new Intent(zhaomima_three.this,
									LoginActivity.class);
							zhaomima_three.this.startActivityForResult(intent,
									0);
							zhaomima_three.this.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							zhaomima_three.this.finish();

						} else {
							btn_next.setEnabled(true);
							Toast.makeText(zhaomima_three.this, "修改失败", Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called only for touches that no child view consumed. Example: down at (300, 100) and up at
	 * (280, 350). upx is not to the right of downx and the drop is 250, which is at least 200, so
	 * the keyboard is hidden if a view has focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { // 第一步 先获取事件
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downx = event.getX(); // 获取屏幕坐标
			downy = event.getY(); // 获取屏幕坐标
			break;
		case MotionEvent.ACTION_UP:
			final float upx = event.getX(); // 获取屏幕坐标
			final float upy = event.getY(); // 获取屏幕坐标
			// 向下滑动时收起软键盘
			if (upx <= downx && upy - downy >= 200) {
				if ((upx - downx) <= 100 && getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(zhaomima_three.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Takes the same route as the top-left button, and the result of super.onKeyDown is still
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(zhaomima_three.this,
					Zhaomima_tow.class);
			zhaomima_three.this.startActivityForResult(intent, 0);
			zhaomima_three.this.overridePendingTransition(
					R.anim.push_rayout_in, R.anim.push_reayout_out);
			zhaomima_three.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
