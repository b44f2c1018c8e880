/*
 * Shows a chooser that leads back to LoginActivity or on to registration, activation, or
 * registration by mail. Each button starts its target activity and then finishes this one, so the
 * chooser does not stay behind it; the back key does the same with LoginActivity.
 */
package zqc.zju.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import zqc.zju.LoginActivity;
import zqc.zju.zuiyoung.R;

public class LoginJihuo extends Activity{
	
	private Button jihuo_next_bt, zhuce_next_bt, zhuce_mail_bt;
	public static String phone = "", uid = "";
	public static String Ucoid = "", Uname = "";
	private ProgressDialog dialog ;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.login_jihuo);
        dialog = new ProgressDialog(this);
    	dialog.setMessage("正在很拼命加载.");
    	dialog.setIndeterminate(true);
    	dialog.setCancelable(false);
        findViewById(R.id.jihuo_btn_three).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	// In this layout jihuo_btn_three returns to LoginActivity, while the same id in
            	// JihuoActivity leads back to this chooser.
            	Intent it= new Intent(LoginJihuo.this,LoginActivity.class);
                startActivityForResult(it, 0);
                overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
            	finish();
				
			}
		});
        findViewById(R.id.zhuce_next_bt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ZhuCeActivity starts here with no extras, unlike the path from JihuoActivity for
				// an unknown user, which passes the typed identity values.
				Intent intent = new Intent(LoginJihuo.this, ZhuCeActivity.class);
                startActivityForResult(intent, 0);
           	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            	finish();
			}
		});										 //进入注册界面
        findViewById(R.id.jihuo_next_bt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activation screen refills its inputs from JihuoActivity's static fields, not
				// from this class's fields of the same names.
				Intent intent = new Intent(LoginJihuo.this, JihuoActivity.class);
                startActivityForResult(intent, 0);
           	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            	finish();
			}
		});									 //进入激活界面
        findViewById(R.id.zhuce_mail_bt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginJihuo.this, ZhuCeByMailActivity.class);
                startActivityForResult(intent, 0);
           	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            	finish();
			}
		});									 //进入邮箱注册界面
											 
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent it= new Intent(LoginJihuo.this,LoginActivity.class);
            startActivityForResult(it, 0);
            overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
        	finish();
        	// Returning true consumes the key, so the default back handling does not also run
        	// after this screen has finished.
        	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
