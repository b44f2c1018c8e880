/*
 * Runs the code step of the password reset. The send link posts Zhaohuimima.str_phone from a
 * worker thread, and its reply comes to myhand as message 2. The next button posts the entered
 * code together with Zhaohuimima.UID, and its reply comes as message 1; status "2" opens
 * zhaomima_three. After a successful send, IFFASONG becomes false and ThreadText1 posts a count
 * (message 4) each second. Past 58 the send link is re-enabled and IFFASONG set true again.
 * Zhaohuimima also reads IFFASONG, so it decides whether leaving this screen finishes it.
 */
package zqc.zju.login;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

/**
 * 
 * 重置密码第二步 跳转链接 zhaomima_three
 * 
 */
@SuppressLint("ResourceAsColor")
public class Zhaomima_tow extends Activity
{
	Button btn_next;
	EditText texts;
	TextView txt_fasong, text_miao;
	/**
	 * True when no countdown runs, including before any code is sent. It is false from a
	 * successful send until the count passes 58.
	 */
	public static boolean IFFASONG = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.zhaomima_tow);

		texts = (EditText) findViewById(R.id.zhaomimatow_edit);
		txt_fasong = (TextView) findViewById(R.id.textView3_zhongcin);
		text_miao = (TextView) findViewById(R.id.text_miao_);
		text_miao.setVisibility(View.GONE);// 隐藏
		txt_fasong.setEnabled(true);
		txt_fasong.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View arg0)
			{
				if (!(NetConnected.HttpTest(Zhaomima_tow.this)))
				{
					Toast.makeText(Zhaomima_tow.this, "网络连接有误,请检查您的网络", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Shows the counter and disables the link at once, so it cannot be tapped
					// again before the reply arrives. Each failure branch of message 2 hides the
					// counter and re-enables the link.
					text_miao.setVisibility(View.VISIBLE);
					txt_fasong.setEnabled(false);
					txt_fasong.setTextColor(R.color.huise);
					ResmoePwdws(Zhaohuimima.str_phone);
				}

			}
		});

		// Returning to step one finishes this screen only when no countdown runs. Otherwise it
		// stays underneath, and Zhaohuimima's next button comes back to it.
		findViewById(R.id.imgages_btn_tow).setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View arg0)
			{

				Intent intent = new Intent(Zhaomima_tow.this, Zhaohuimima.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
				if (IFFASONG)
				{
					finish();
				}
			}
		});
		btn_next = (Button) findViewById(R.id.imgesbutton_next_tow);
		btn_next.setEnabled(true);
		findViewById(R.id.imgesbutton_next_tow).setOnClickListener(new View.OnClickListener()
		{
			

			public void onClick(View v)
			{
				// 跳转到第三步 输入密码和 确认密码

				String menss = texts.getText().toString().trim();
				// Rejects empty or one-character input; "12" already passes.
				if (menss.length() <= 1)
				{
					Toast.makeText(Zhaomima_tow.this, "输入合格的验证码", Toast.LENGTH_LONG).show();
				}
				else
				{
					if (!(NetConnected.HttpTest(Zhaomima_tow.this)))
					{
						Toast.makeText(Zhaomima_tow.this, "网络连接有误,请检查您的网络", Toast.LENGTH_LONG).show();
						return;
					}
					else
					{
						// Disabled so a second tap cannot submit the code again mid-request. Every
						// failure branch of message 1 re-enables it.
						btn_next.setEnabled(false);
						ResmoePwd(menss);
					}

				}
			}
		});
		// Registers this instance with ManageActivity under the key "Zhaomima_tow".
		ManageActivity.addActiviy("Zhaomima_tow", this);
	}

	/*
	 * 发送验证码
	 */
	public void ResmoePwdws(final String pwd)
	{
		new Thread(new Runnable()
		{
			
			public void run()
			{
				Looper.prepare();
				// Sends the same request as step one's lookup, but tags the reply as message 2 so
				// myhand treats it as the result of sending a code.
				String strurl = GetRealURL.getRealUrl(AppData.glob, 889);
				String param = "mobile=";
				param = param + pwd;
				String str = PostUtil.sendPost(strurl, param);
				Message mes = Message.obtain();
				mes.obj = str;
				mes.what = 2;
				myhand.sendMessage(mes);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// 发送验证码结束

	// 提交验证码
	public void ResmoePwd(final String xiu)
	{
		new Thread(new Runnable()
		{
			
			public void run()
			{
				Looper.prepare();
				String strurl = GetRealURL.getRealUrl(AppData.glob, 999);
				// Uses the UID stored by step one, so this step depends on that lookup having
				// succeeded. For example, UID 42 and code "5678" give "userid=42&yzm=5678".
				String param = "userid=" + Zhaohuimima.UID + "&yzm=" + xiu;
				String str;
				str = PostUtil.sendPost(strurl, param);
				// The Toast is shown on the UI thread; the looper is quit so this thread ends.
				if (str == null || str.length() <= 0)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(Zhaomima_tow.this, "请确认网络连接", Toast.LENGTH_LONG).show();
						}
					});
				}
				// The message is still sent after a null or empty reply. A null reply takes
				// myhand's null branch, and an empty one fails JSON parsing there; both re-enable
				// the next button.
				Message mes = Message.obtain();
				mes.obj = str;
				mes.what = 1;
				myhand.sendMessage(mes);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// 提交验证码结束

	Handler myhand = new Handler()
	{
		
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 1)
			{

				String stri = msg.obj == null ? null : msg.obj.toString();
				if (stri == null)
				{
					btn_next.setEnabled(true);
					Toast.makeText(Zhaomima_tow.this, "验证失败", Toast.LENGTH_LONG).show();
				}
				else
				{
					JSONObject json;
					try
					{
						json = new JSONObject(stri);
						// Here the code counts as accepted only when status is "2", unlike the
						// send reply, which uses "1".
						if (json.getString("status").equals("2"))// 输入对了
						{
							Intent intent = new Intent(Zhaomima_tow.this, zhaomima_three.class);
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						}
						else
						{
							btn_next.setEnabled(true);
							Toast.makeText(Zhaomima_tow.this, "验证码错误", Toast.LENGTH_LONG).show();
						}
					}
					catch (JSONException e)
					{

						e.printStackTrace();
						btn_next.setEnabled(true);
						Toast.makeText(Zhaomima_tow.this, "验证失败", Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (msg.what == 2)
			{
				String stri = msg.obj == null ? null : msg.obj.toString();
				if (stri == null)
				{
					Toast.makeText(Zhaomima_tow.this, "验证码返回失败", Toast.LENGTH_LONG).show();
					text_miao.setVisibility(View.GONE);
					txt_fasong.setTextColor(R.color.lanse);
					txt_fasong.setEnabled(true);
				}
				else
				{
					JSONObject json;
					try
					{
						json = new JSONObject(stri);
						if (json.getString("status").equals("1"))// 发送成功
						{
							Toast.makeText(Zhaomima_tow.this, "验证码发送成功", Toast.LENGTH_LONG).show();
							IFFASONG = false;
							// Starts a new counting thread on each successful send. The link stays
							// disabled, so a second one cannot start until the count passes 58.
							new Thread(new ThreadText1()).start();
						}
						else
						{
							Toast.makeText(Zhaomima_tow.this, "验证码发送失败", Toast.LENGTH_LONG).show();
							text_miao.setVisibility(View.GONE);
							txt_fasong.setTextColor(R.color.lanse);
							txt_fasong.setEnabled(true);
						}
					}
					catch (JSONException e)
					{

						e.printStackTrace();
						text_miao.setVisibility(View.GONE);
						txt_fasong.setTextColor(R.color.lanse);
						txt_fasong.setEnabled(true);
					}
				}

			}
			else if (msg.what == 4)
			{
				// obj holds the boxed count, read back through its string form. Counts 1 to 58 are
				// shown in text_miao; 59, 60 and 61 each reset the link and IFFASONG.
				int ui = Integer.parseInt(msg.obj.toString());
				if (ui > 58)
				{
					IFFASONG = true;
					text_miao.setVisibility(View.GONE);
					txt_fasong.setTextColor(R.color.lanse);
					txt_fasong.setEnabled(true);
				}
				else
				{
					text_miao.setText("" + msg.obj);
				}

			}
			super.handleMessage(msg);
		}
	};

	// 隐藏 和显示虚拟键盘
	float downx = 0, downy = 0;
	
	/**
	 * Same gesture rule as step one: only a release not to the right of the press and at least 200
	 * px lower hides the keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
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
				if (((downx - upX) > 250))
				{
					// 从右向左滑动
				}
			}

		}
		return super.onTouchEvent(event);
	}// 滑动事件结束

	private class ThreadText1 extends Thread
	{
		int tx1 = 0;

		
		public void run()
		{
			// tx1 is raised before each send, so the counts are 1 through 61, about one second
			// apart.
			while (tx1 <= 60)
			{
				tx1++;
				Looper.myLooper();
				Looper.getMainLooper();
				// arg1 and arg2 are ignored by myhand; only what and the count in obj matter.
				Message m = myhand.obtainMessage(4, 1, 1, tx1);
				myhand.sendMessage(m);// 发送Message对象
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					
					e.printStackTrace();
				}
			}
			tx1 = 0;
		}
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(this, Zhaohuimima.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
			// The new Zhaohuimima is started either way. This screen finishes only when no
			// countdown runs, so an active countdown keeps it alive.
			if (IFFASONG)
			{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
