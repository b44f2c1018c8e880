/*
 * Runs the phone-number step of a password reset. The next button trims the entered number and
 * checks its length and the network, then shows a progress dialog and posts the number from a
 * worker thread. The worker passes the reply to myhand as message 1, which runs on the main
 * thread. On a status "1" reply, myhand stores the returned user id in the static UID and opens
 * Zhaomima_tow. The static str_phone and UID are read by Zhaomima_tow, and Zhaomima_tow.IFFASONG
 * decides whether next sends a request or only finishes this screen.
 */
package zqc.zju.login;

import android.app.Activity;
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

import zqc.zju.LoginActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

/**
 *  UID 静态含有返回的UID，str_phone静态变量含有返回的手机号码
 */
public class Zhaohuimima extends Activity
{
	/**
	 * Not cancelable, so the user cannot dismiss it while the lookup runs; only myhand dismisses
	 * it, before it reads the reply.
	 */
	private ProgressDialog dialog;
	Button btn_next;
	EditText edidtext;
	/**
	 * Filled only from the "userid" field of a status "1" reply; it stays 0 until a lookup
	 * succeeds, and Zhaomima_tow sends it along with the code.
	 */
	public static int UID = 0;
	String srum = "";
	/**
	 * Static so the number outlives this activity: onResume puts it back into the field, and
	 * Zhaomima_tow sends the code to it.
	 */
	public static String str_phone = "";
	float downx = 0, downy = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.zhaomima);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在很拼命加载.");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		edidtext = (EditText) findViewById(R.id.editshoujihao);
		btn_next = (Button) findViewById(R.id.imgesbutton_next);
		btn_next.setEnabled(true);
		btn_next.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View view)
			{
				str_phone = edidtext.getText().toString().trim();
				// Only the length is checked, not the characters: "12345" is rejected and an
				// 11-character entry passes.
				if (str_phone.length() < 10)
				{
					Toast.makeText(Zhaohuimima.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
				else
				{
					if (!(NetConnected.HttpTest(Zhaohuimima.this)))
					{
						Toast.makeText(Zhaohuimima.this, "网络连接有误,请检查您的网络", Toast.LENGTH_LONG).show();
						return;
					}
					else if (Zhaomima_tow.IFFASONG)
					{
						dialog.show();
						ResmoePwd(str_phone);
					}
					else
					{
						finish();
					}

				}
			}

		});
		findViewById(R.id.image_button_return).setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View arg0)
			{
				Intent intent = new Intent(Zhaohuimima.this, LoginActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
				finish();

			}
		});
	}
	// 隐藏 和显示虚拟键盘
	
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only one gesture does anything: a release that is not to the right of the press and at
		// least 200 px below it hides the soft keyboard when a view has focus. For example, press
		// at (300,100) and release at (280,350) hides it, while release at (320,350) does not.
		int action = event.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			downx = event.getX();
			downy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			float upY = event.getY();

			if (upX > downx)
			{

			}
			else if (upY - downy >= 200)// 向下滑动 切换虚拟键盘
			{

				if ((upX - downx) <= 100 && getCurrentFocus() != null)
				{
					InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
			else
			{
				if (((downx - upX) > 250) && (downy - upY) <= 120)
				{
					// 从右向左滑动
				}
			}

		}
		return super.onTouchEvent(event);
	}// 滑动事件结束

	
	protected void onResume()
	{

		// Restores the last number whenever the screen comes back, including a new instance opened
		// by Zhaomima_tow's back action.
		edidtext.setText(str_phone);

		super.onResume();
	}

	// 获取验证码
	public void ResmoePwd(final String pwd)
	{
		new Thread(new Runnable()
		{
			
			public void run()
			{
				Looper.prepare();
				// The request body is "mobile=" followed by the number. The reply, which may be
				// null, goes to myhand as message 1.
				String strurl = GetRealURL.getRealUrl(AppData.glob, 889);
				String param = "mobile=";
				param = param + pwd;
				String str = PostUtil.sendPost(strurl, param);
				Message mes = Message.obtain();
				mes.obj = str;
				mes.what = 1;
				myhand.sendMessage(mes);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the dialog and views.
	 */
	Handler myhand = new Handler()
	{
		
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 1)
			{
				String stri = msg.obj == null ? null : msg.obj.toString();
				dialog.dismiss();
				if (stri == null)
				{
					btn_next.setEnabled(true);
					Toast.makeText(Zhaohuimima.this, "号码验证失败,请检查网络", Toast.LENGTH_LONG).show();
				}
				else
				{
					JSONObject json;
					try
					{
						json = new JSONObject(stri);
						// Only status "1" counts as success. If the reply is not valid JSON or has
						// no "status" key, the exception is only logged, and the dialog has
						// already been dismissed.
						if (json.getString("status").equals("1"))
						{
							UID = Integer.parseInt(json.getString("userid"));
							// 成功返回一个UID
							Intent intent = new Intent(Zhaohuimima.this, Zhaomima_tow.class);
							// 跳转到第二步 并验证
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						}
						else
						{
							
							btn_next.setEnabled(true);
							Toast.makeText(Zhaohuimima.this, "号码验证失败", Toast.LENGTH_LONG).show();
						}
					}
					catch (JSONException e)
					{
						
						e.printStackTrace();
					}
				}

			}
			super.handleMessage(msg);
		}
	};

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Both the back key and the return image go to LoginActivity with the reverse
			// animation and close this screen.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
