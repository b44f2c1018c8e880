/*
 * Runs the code-entry step of activation: the next button posts the typed code with
 * JihuoActivity's phone and uid, and a status of 1 opens jihuoActivity_three. The resend link
 * reposts JihuoActivity's identity values and, on a status of 1, starts ThreadText1, which ticks
 * once a second. One handler on the UI thread takes three kinds of message: 1 for the code check,
 * 2 for the resend and 8 for a counter tick. IFFASONG is cleared while a counter runs, and it also
 * gates JihuoActivity's next button.
 */
package zqc.zju.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

@SuppressLint("ResourceAsColor") 
public class JihuoActivity_tow extends Activity{
	
	private Button btn_next;
	private TextView text_chongxin, txt_miao;
	private EditText editte;
	Dialog dialog;
	/**
	 * True at start and false from a confirmed resend until tick 59; while false, the back button
	 * and back key open JihuoActivity without finishing this screen.
	 */
	public static boolean IFFASONG = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.jihuolayout_tow);
        dialog = new mydialog(this, R.style.MyDialog, 1);
        editte = (EditText) findViewById(R.id.jihuo_sunm);
        txt_miao = (TextView) findViewById(R.id.jihuo_tow_miao);
        // The counter text stays hidden until a resend is asked for.
        txt_miao.setVisibility(View.GONE);
        btn_next = (Button) findViewById(R.id.jihuo_next_tow);
        text_chongxin = (TextView) findViewById(R.id.jihuo_tow_chongxin);
        text_chongxin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link is disabled before the post, so no second resend can start until
				// message 2 restores it or the counter ends.
				if(!NetConnected.HttpTest(JihuoActivity_tow.this)){
    				Toast.makeText(JihuoActivity_tow.this,"网络连接有误,请检查您的网络",Toast.LENGTH_LONG).show();
    			}else {
    				txt_miao.setVisibility(View.VISIBLE);
    				text_chongxin.setTextColor(R.color.huise);
                    text_chongxin.setEnabled(false);
					ResmoePwd( JihuoActivity.Ucoid, JihuoActivity.Uname, JihuoActivity.phone);
				}
			
			}
		});		
        findViewById(R.id.jihuo_btn_tow).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it= new Intent(JihuoActivity_tow.this,JihuoActivity.class);
                startActivityForResult(it, 0);
                overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
                if (IFFASONG) {
                	finish();
				}
			}
		});
        btn_next = (Button) findViewById(R.id.jihuo_next_tow);
        btn_next.setEnabled(true);
        findViewById(R.id.jihuo_next_tow).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 String menss = editte.getText().toString().trim();
				    // The text is trimmed first, so input of only spaces counts as empty.
				    if (menss.length() <1) { 									//判断输入框是否输入有效
				    	Toast.makeText(JihuoActivity_tow.this,"验证码不能为空",Toast.LENGTH_LONG).show();
					}else {														//判断是否有网络连接
						if (!NetConnected.HttpTest(JihuoActivity_tow.this)) {
							Toast.makeText(JihuoActivity_tow.this,"网络连接有误,请检查您的网络",Toast.LENGTH_LONG).show();
						}else {
						    // Stays disabled until the handler answers, so repeated taps do not
						    // post again. It is re-enabled on a failed request or a wrong code.
						    btn_next.setEnabled(false);
							ResmoePwd(menss);									//提交验证码
						}
					}
				
			}
		});
										 
    }
    /**输入验证码返回结果  判断验证码是否正确  进入下一步*/
    Handler myhand = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {		
				String pwds = msg.obj == null ? null : msg.obj.toString();
				if (pwds == null) {
					btn_next.setEnabled(true);
					Toast.makeText(JihuoActivity_tow.this, "验证失败", Toast.LENGTH_LONG).show();
				}else {
					try {
						JSONObject json = new JSONObject(pwds);
						String sa = json.getString("status");
						// Only status 1 passes; any other status, a null reply or unreadable JSON
						// turns the button back on so the user can try again.
						if (sa.equals("1")) {
							Intent intent = new Intent(JihuoActivity_tow.this, jihuoActivity_three.class);
		                    startActivityForResult(intent, 0);
		               	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		                	finish();
						}else {
							Toast.makeText(JihuoActivity_tow.this, "验证码错误", Toast.LENGTH_LONG).show();
							btn_next.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						btn_next.setEnabled(true);
					}
				}
				
			}else if (msg.what == 2) {
				// Status 1 starts a fresh counter and clears IFFASONG; 0, 2, 3 and any other value
				// each show their own toast.
				String pwds = msg.obj == null ? null : msg.obj.toString();
				boolean sent = false;
				if (pwds == null) {
					showdait("信息验证失败");
				}else {
					try {
						JSONObject json = new JSONObject(pwds);
						String sa = json.getString("status");
						if (sa.equals("1")) {
							sent = true;
							new Thread(new ThreadText1()).start();
							IFFASONG = false;
							showdait("已重新发送验证码");
						}else if (sa.equals("0")) {
							showdait("手机号码已被注册");
						}else if (sa.equals("2")) {
							showdait("短信发送失败。请重新填写资料");
						}else if (sa.equals("3")) {
							showdait("这个用户已经激活");
						}else {
							showdait("用户不存在");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Without a confirmed resend the link is restored at once, as when the counter ends.
				if (!sent) {
					txt_miao.setVisibility(View.GONE);
					text_chongxin.setTextColor(R.color.lanse);
					text_chongxin.setEnabled(true);
				}
				
			}else if (msg.what == 8) {
				
				// obj holds the count from ThreadText1. Counts 1 to 58 are shown as they rise;
				// count 59, about 58 seconds after the first tick, sets IFFASONG and restores the
				// link, and counts 60 and 61 do the same again.
				if (Integer.parseInt(msg.obj.toString()) > 58) {
					IFFASONG = true;
					txt_miao.setVisibility(View.GONE);
                    text_chongxin.setTextColor(R.color.lanse);
                    text_chongxin.setEnabled(true);
				}else {
                    txt_miao.setText(msg.obj+""); 
				}
				
			}
			super.handleMessage(msg);
			
		};						

	};							 //激活消息方法
	
	
    /**
     * Uses the same endpoint key and parameters as JihuoActivity's post, but tags the reply as
     * message 2 so the resend branch handles it.
     */
    public void ResmoePwd(final String numb,final String name,final String phone) {    
		 new Thread(new Runnable() 
    		{
    			public void run()
    			{ 
    				Looper.prepare();
    				String realurl = GetRealURL.getRealUrl(AppData.glob, 368);
    				String params = "id_card="+numb+"&name="+Myinfo.stringencode(name)+"&mobile="+phone;
    		    	String getjson=PostUtil.sendPost(realurl, params);
    				if (getjson != null && getjson.length() > 0) {
    					
    				}else {
    					runOnUiThread(new Runnable() {
    						public void run() {
    							Toast.makeText(JihuoActivity_tow.this, "请确认网络连接", Toast.LENGTH_LONG).show();
    						}
    					});
    				}
    				Message mes = Message.obtain();
    				mes.obj = getjson;
    				mes.what = 2;	
    				myhand.sendMessage(mes);
    				Looper.myLooper().quit();
    				Looper.loop();
    			}
    		}).start();	
            	   
   }                                  //重新发送验证码
	
	
	/**
	 * Submits the code on a worker thread; the reply, null included, goes to the handler as
	 * message 1, and no toast is shown here for an empty reply.
	 */
	public void ResmoePwd(final String pwd) {    
		 new Thread(new Runnable() 
   		{
   			public void run()
   			{ 
   				Looper.prepare();
   				String realurl = GetRealURL.getRealUrl(AppData.glob, 944);
   				// uid is set only after step one got status 1, and the code is appended without
   				// encoding.
   				String params = "mobile="+JihuoActivity.phone+"&yzm="+pwd+"&userid="+JihuoActivity.uid;
   		    	String getjson=PostUtil.sendPost(realurl, params);
   				Message mes = Message.obtain();
   				mes.obj = getjson;
   				mes.what = 1;	
   				myhand.sendMessage(mes);
   				Looper.myLooper().quit();
   				Looper.loop();
   			}
   		}).start();	
           	   
  }                                  //提交验证码
	
	
	
	float downx = 0;
	float downy = 0;

		/**
		 * Same drag rule as in JihuoActivity: a downward drag of at least 200 pixels that does not
		 * end right of its start hides the keyboard when a view has focus.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downx = event.getX();
				downy = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float upX = event.getX();
				float upY = event.getY();
				if (upX > downx) {
					break;
				}
				float absY = upY - downy;
				if (absY >= 200) {
					float absX = upX - downx;
					if (absX > 100 || getCurrentFocus() == null) {
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					float absX = downx - upX;
					if (absX > 250) {
						float absYY = downy - upY;
						if (absYY > 120) {
						} else {
						}
					}
				}
				break;
			}
			return super.onTouchEvent(event);
		}
    
    
    
    
    
    
    
    public void showdait(String str) {   
 	   Toast.makeText(JihuoActivity_tow.this, str, Toast.LENGTH_LONG).show();   
 	
 }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Opens JihuoActivity; this screen is finished only while IFFASONG is true, and the
	    	// key still goes on to the superclass.
	    	Intent it= new Intent(JihuoActivity_tow.this,JihuoActivity.class);
            startActivityForResult(it, 0);
            overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
            if (IFFASONG) {
            	finish();
			}
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Counts up once a second: the test runs before the increment, so the values 1 to 61 are
	 * posted, 61 messages in about a minute, each as what 8 with the count boxed in obj.
	 */
	private class ThreadText1 extends Thread{
		int tx1 = 0;
		public void run() {
			while (tx1 <= 60) {					//反复发送消息
				tx1++;
				Looper.myLooper();
				Looper.getMainLooper();
				Message msg = myhand.obtainMessage(8, 1, 1, tx1);
				myhand.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reset after the loop, though each resend creates a new instance that starts at 0.
			tx1 = 0;
		}
	}
	
}
