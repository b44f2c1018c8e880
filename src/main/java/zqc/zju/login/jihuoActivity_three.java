/*
 * Runs the last activation step, which sets a nickname and a password. After the local checks and
 * a network test, ResmoePwd posts both on a worker thread, together with the uid and phone held in
 * static fields of JihuoActivity. The reply reaches myhand as message 1. On status "1" it starts
 * sendPostWeibo, which posts a fixed first entry and answers with message 9. Only a successful
 * second post moves on to LoginActivity.
 */
package zqc.zju.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class jihuoActivity_three  extends Activity {
	private EditText edidtname;//昵称
	private EditText edidpwd;//密码
	private EditText editpwds;//密码
	/**
	 * Built in onCreate with style code 2, which selects the activation image in mydialog.
	 */
	Dialog dialog;//弹出框
	/**
	 *  handler
	 */
	Handler myhand = new Handler()
	{
		// Message 1 carries the raw activation reply in obj; message 9 carries the result of the
		// first post in arg1, with 1 for success and 2 for failure.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				dialogs.dismiss();
				// A null reply gives the generic failure toast. An empty but non-null reply goes
				// on to JSON parsing, which throws, and the exception is only printed.
				String stri = msg.obj == null ? null : msg.obj.toString();
				if(stri==null)
				{
					showToast("信息验证失败");
					btn_next.setEnabled(true);
				}else{
					try {
						JSONObject json = new JSONObject(stri);
						// Success does not finish the screen yet; the move to login waits for the
						// message 9 that sendPostWeibo sends.
						if (json.getString("status").equals("1")) {
							sendPostWeibo();
							
						}else{
							String messageStr = json.getString("message");
							if(StringUtils.isNotBlank(messageStr)){
								showToast(messageStr);
							}else{
								showToast("信息验证失败");
							}
							btn_next.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what == 9){//发微博
				if(msg.arg1 ==1){
					showToast("激活成功");
					Intent intent = new Intent(jihuoActivity_three.this, LoginActivity.class);
					jihuoActivity_three.this.startActivityForResult(intent, 0);
					jihuoActivity_three.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}else if(msg.arg1 ==2){
					showToast("激活失败");
				}
				
			}
			super.handleMessage(msg);
		}
		
	};
	private Button btn_next;//下一步按钮
	/**
	 * Indeterminate progress dialog, shown just before ResmoePwd and dismissed when message 1
	 * arrives.
	 */
	private ProgressDialog dialogs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogs = new ProgressDialog(this);
		dialogs.setMessage("正在很拼命加载.");
		dialogs.setIndeterminate(true);
		// Not cancelable, so it stays up until the reply handler dismisses it.
		dialogs.setCancelable(false);
		setContentView(R.layout.jihuo_three);
		
		dialog = new mydialog(this,R.style.MyDialog,2);
		edidtname= (EditText) findViewById(R.id.edit_threee_name);
		edidpwd = (EditText) findViewById(R.id.edit_three_pwd);
		editpwds = (EditText)findViewById(R.id.edit_three_pwds);
		//返回按钮监听
		findViewById(R.id.jihuo_btn_three).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(jihuoActivity_three.this, JihuoActivity_tow.class);
				jihuoActivity_three.this.startActivityForResult(it, 0);
				jihuoActivity_three.this.overridePendingTransition(R.anim.push_rayout_in,R.anim.push_reayout_out);
				finish();
			}
		});
			btn_next = (Button) findViewById(R.id.jihuo_next_three);//下一步按钮
			btn_next.setEnabled(true);//使按钮属性为真可点击
			
			//下一步按钮监听
			findViewById(R.id.jihuo_next_three).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String strname=edidtname.getText().toString().trim();//判断昵称是否为空
					String strpwd=edidpwd.getText().toString().trim();//判断密码是否为空
					String strpwds=editpwds.getText().toString().trim();//判断两次密码是否一致
					// A nickname of zero or one trimmed character is rejected.
					if(strname.length()<=1)
					{showToast("昵称不能为空");
					return;
					}else if(strpwd.length()<=6&&strpwds.length()<6)
					{
						showToast("密码不能少于六位");
						return;
					}else if(!strpwd.equals(strpwds))
					{
						showToast("两次密码不一致");
						return;
					}
					// If the connection test fails, no dialog is shown and nothing is sent.
					if(!NetConnected.HttpTest(jihuoActivity_three.this)){//判断网络连接
						Toast.makeText(jihuoActivity_three.this, "网络连接有误,请检查您的网络",Toast.LENGTH_LONG).show();
						return;
					}else{
						dialogs.show();
						// The nickname is passed as the first argument and the password as the
						// second, so inside ResmoePwd numb is the nickname and name is the
						// password.
						ResmoePwd(strname,strpwd);//数据交互
						
					}
					
					
				}
			});
		}
		//服务器交互
		public void ResmoePwd(String numb,String name)  //用户名   密码
		{new Thread(new Runnable() {
			@Override
			public void run() {
				// The looper is quit before loop() so the thread ends; the Toast below runs on the UI thread.
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(AppData.glob, 0x187);//请求URL
				// Both the password and the nickname are encoded with Myinfo.stringencode; uid and
				// phone are read from JihuoActivity and appended as they are.
				String params = "userid=" + JihuoActivity.uid + "&pwd=" + Myinfo.stringencode(name)
						+ "&mobile=" + JihuoActivity.phone	+ "&uname=" + Myinfo.stringencode(numb);
				String str = PostUtil.sendPost(realUrl, params);
				Log.i("peng.xiong", "@@@@@@@@@@result is **" + str);

				// The toast runs on the UI thread, but the message is still sent afterwards, so
				// the handler also sees the empty reply.
				if (str == null || str.length() <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(jihuoActivity_three.this, "请确认网络连接", Toast.LENGTH_LONG).show();
						}
					});
				}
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
	 * Touch-down position, kept so that ACTION_UP can measure the swipe.
	 */
	float downx=0,downy=0;//滑动
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			downx = event.getX();
			downy = event.getY();
			break;
		
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			// Example: down at (300,100) and up at (280,350) skips this branch, because x does not
			// exceed downx. The downward move of 250 is at least 200 and x-downx is -20, so the
			// keyboard is hidden if a view has focus.
			if( x> downx){//向右滑动

			}else if(y- downy >=200){//向下滑动
				if(x - downx  <=100 && getCurrentFocus() != null){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
			}else if(downx- x>250 && downy - y <= 120){//向左滑动

			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 发微博
	 */
	public void sendPostWeibo(){
		// The post content is fixed text, and it is sent unencoded.
		String content = "这是你的第一条微博。这也是你最青春的第一步。";
		if(StringUtils.isNotBlank(content)){
			new Thread(){
				@Override
				public void run(){
					Looper.prepare();
					AppData appState = (AppData) getApplicationContext();
					String mRequestUrl = GetRealURL.getRealUrl(appState, 0xa);
			 		String mRequestInfo = ""
							+"&mid="+JihuoActivity.uid
							+"&from=2&content="+content+"&app_name=public&app_id=0&type=post";
					String allData = PostUtil.sendPost(mRequestUrl, mRequestInfo);
					boolean bl = false;
					// The post counts as successful when the reply is non-blank and not exactly
					// "0".
					if(StringUtils.isNotBlank(allData) && !"0".equals(allData)){
						bl = true;
					}
					Message mes = Message.obtain();
					mes.what = 9;
					if(bl){
						mes.arg1 = 1;
					}else{
						mes.arg1 = 2;
					}
					myhand.sendMessage(mes);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}
	//显示Toast
	public void showToast(String sr) {
		Toast.makeText(this, sr, Toast.LENGTH_LONG).show();
	}
	/**
	 *  onKeyDown()监听返回键事件
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns to JihuoActivity_tow and finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(jihuoActivity_three.this, JihuoActivity_tow.class);
			jihuoActivity_three.this.startActivityForResult(it, 0);
			jihuoActivity_three.this.overridePendingTransition(R.anim.push_rayout_in,R.anim.push_reayout_out);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
