/*
 * Runs the first activation step: it checks the typed ID-card number, name and phone number and
 * the network, then posts them on a worker thread. The reply reaches myhand on the UI thread as
 * message 1. Its JSON status either opens JihuoActivity_tow, shows an error toast, or opens
 * ZhuCeActivity with the typed values. The public static fields carry these values and the
 * returned user id to JihuoActivity_tow, and onResume refills the inputs from them.
 */
package zqc.zju.login;

import android.annotation.SuppressLint;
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
import zqc.zju.zuiyoung.R;

public class JihuoActivity extends Activity{

private Button btnenext ;
private	EditText edidname,edisnumb,editphone;
/**
 * Static so they outlive this activity: JihuoActivity_tow reads them to resend and to submit the
 * code, and uid is set only when the reply status is 1.
 */
public static String phone = "", uid = "";
public static String Ucoid = "", Uname = "";
/**
 * The user cannot cancel it; it is shown just before the post and dismissed only when message 1
 * arrives.
 */
private ProgressDialog dialog ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.jihuo);
        dialog = new ProgressDialog(this);
    	dialog.setMessage("正在很拼命加载.");
    	dialog.setIndeterminate(true);
    	dialog.setCancelable(false);
        edisnumb = (EditText) findViewById(R.id.jihuo_mesg_numb); 
        edidname = (EditText) findViewById(R.id.jihuo_mesg_name); 
        editphone = (EditText) findViewById(R.id.jihuo_mesg_phone); 
        findViewById(R.id.jihuo_btn_three).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	Intent it= new Intent(JihuoActivity.this,LoginJihuo.class);
                startActivityForResult(it, 0);
                overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
            	finish();
				
			}
		});
        btnenext = (Button) findViewById(R.id.jihuo_next_tow);
        btnenext.setEnabled(true);
        btnenext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Ucoid = edisnumb.getText().toString().trim();
				Uname = edidname.getText().toString().trim();
				phone = editphone.getText().toString().trim();
				// Checks run in order and only the first failure is shown: the ID needs at least
				// 18 characters, the name at least 2 and the phone at least 11, so a 17-character
				// ID is rejected before the name is looked at.
				if (Ucoid.length() <= 17) {
					showdait("请输入正确的身份证");
				}else if (Uname.length() <= 1) {
					showdait("请输入正确的姓名");
				}else if (phone.length() <= 10) {
					showdait("请输入正确的手机号码");
				}else  if(!NetConnected.HttpTest(JihuoActivity.this)){
    				showdait("网络连接有误,请检查您的网络");
    			}else {
    				// IFFASONG is false while the resend counter of JihuoActivity_tow runs, and
    				// then no request is posted and this screen just finishes.
    				if (JihuoActivity_tow.IFFASONG) {
    					dialog.show();
                        ResmoePwd(Ucoid, Uname, phone);
					}else {
						finish();
					}
				}
				
			}
		});										 
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Restores the last submitted values; on a first visit the static fields are still empty
    	// strings.
    	editphone.setText(phone);
		edidname.setText(Uname);
		edisnumb.setText(Ucoid);
    }
    /**提交激活信息返回结果  判断状态  进入下一步*/
    Handler myhand = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {		
				String pwds = msg.obj == null ? null : msg.obj.toString();
				dialog.dismiss();
				if (pwds == null) {
					btnenext.setEnabled(true);
					showdait("信息验证失败");
				}else {
					try {
						JSONObject json = new JSONObject(pwds);
						String sa = json.getString("status");
						// Status 1 stores the user id and opens the code-entry step; 0, 2, 3 and 5
						// show their own toast and keep this screen; any other value shows a toast
						// and opens ZhuCeActivity with request code 3, passing a source tag and
						// the typed values as extras.
						if (sa.equals("1")) {
							uid = json.getString("userid");
							Intent intent = new Intent(JihuoActivity.this, JihuoActivity_tow.class);
		                    startActivityForResult(intent, 0);
		               	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		                    finish();
						}else if (sa.equals("0")) {
							btnenext.setEnabled(true);
							showdait("用户已经被激活");
						}else if (sa.equals("2")) { 
							btnenext.setEnabled(true);
							showdait("短信发送失败。请重新填写资料");
						}else if (sa.equals("3")) {
							btnenext.setEnabled(true);
							showdait("手机号码已经注册");
						}else if (sa.equals("5")) {
							btnenext.setEnabled(true);
							showdait("身份证跟姓名不匹配");
						}else {
							btnenext.setEnabled(true);
							showdait("用户不存在");
							Intent zhuce = new Intent(JihuoActivity.this, ZhuCeActivity.class);
							zhuce.putExtra("from", "jihuo");
							zhuce.putExtra("ucode", Ucoid);
							zhuce.putExtra("uname", Uname);
							zhuce.putExtra("phone", phone);
							 startActivityForResult(zhuce, 3);
							 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		                	 finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			super.handleMessage(msg);
			
		};						

	};							 //激活消息方法						
    /**
     * Only the name goes through Myinfo.stringencode, while the ID and phone are appended as
     * typed. The reply, even when null or empty, is always sent as message 1, so the dialog is
     * dismissed in every case.
     */
    public void ResmoePwd(final String numb,final String name,final String phone) {    
		 new Thread(new Runnable() 
     		{
     			public void run()
     			{ 
     				// Gives this worker thread a Looper; it is quit before loop() so the thread
     				// ends. The Toast below is shown on the UI thread.
     				Looper.prepare();
     				String realurl = GetRealURL.getRealUrl(AppData.glob, 368);
     				String params = "id_card="+numb+"&name="+Myinfo.stringencode(name)+"&mobile="+phone;
     		    	String getjson=PostUtil.sendPost(realurl, params);
     				if (getjson != null && getjson.length() > 0) {
     					
     				}else {
     					// A null or empty reply also gets a network toast, posted to the UI thread
     					// from this worker thread.
     					runOnUiThread(new Runnable() {
     						public void run() {
     							Toast.makeText(JihuoActivity.this, "请确认网络连接", Toast.LENGTH_LONG).show();
     						}
     					});
     				}
     				Message mes = Message.obtain();
     				mes.obj = getjson;
     				mes.what = 1;	
     				myhand.sendMessage(mes);
     				Looper.myLooper().quit();
     				Looper.loop();
     			}
     		}).start();	
             	   
    }                                  //提交激活信息
    
    
    
    float downx = 0;
	float downy = 0;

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
    	   Toast.makeText(JihuoActivity.this, str, Toast.LENGTH_LONG).show();   
    	
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back opens LoginActivity and finishes this screen, and the event still goes on to the
	    // superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent it= new Intent(JihuoActivity.this,LoginActivity.class);
            startActivityForResult(it, 0);
            overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
        	finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
