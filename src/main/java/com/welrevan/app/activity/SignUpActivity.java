/*
 * Lets the user enter a phone number to join the activity whose id arrives in the launching
 * intent's extras under "aid". The join button stores the typed number in the phone field before
 * calling startLoad. run later reads that field, posts aid and phone to the server path, and turns
 * the JSON reply into a handler message: code 2 when status is "1", code 3 otherwise.
 * dataLoadSuccess and dataLoadFaile show the reply's message text as a toast.
 */
package com.welrevan.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welrevan.app.util.PostUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class SignUpActivity extends BaseActivity{
	ImageButton signup_back;
	EditText signuo_edit;
	String aid,phone,str;
	Button signuo_join;
	ClickListern clickListern;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		// The launching intent must carry an extras bundle; without one getExtras returns null and
		// this line throws.
		aid = this.getIntent().getExtras().getString("aid");
		initUI();
	}

	public void initUI(){
		clickListern = new ClickListern();
		signuo_edit = (EditText)findViewById(R.id.signuo_edit);
		signuo_join = (Button)findViewById(R.id.signuo_join);
		signup_back = (ImageButton)findViewById(R.id.signup_back);
		signuo_join.setOnClickListener(clickListern);
		signup_back.setOnClickListener(clickListern);
	}

	@Override
	public void run() {
		String path = GetRealURL.getRealUrl(AppData.glob, 82);
		str = PostUtil.sendPost(path, "&aid="+aid+"&phone="+phone);
		HashMap<String,String>  datas = new  HashMap<String,String> ();
		// A blank reply, a non-JSON reply or one without "status" leaves datas empty, so the else
		// branch sends code 3 with a null message.
		if(StringUtils.isNotBlank(str)){
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.has("status")) {
					datas.put("status", jsonObject.getString("status"));
					datas.put("message", jsonObject.getString("message"));
				}
			} catch (JSONException e) {
			}
		}
		// Only the exact string "1" counts as success; for example, status "0" or a missing status
		// sends code 3.
		if("1".equals(datas.get("status"))){
			Message message = handler.obtainMessage(2, datas.get("message"));
			handler.sendMessage(message);
		}else{
			Message message = handler.obtainMessage(3, datas.get("message"));
			handler.sendMessage(message);
		}
	}
	@Override
	public void dataLoadSuccess(Object obj){
		Log.i("", "");
		if(null!=obj){
			Toast.makeText(SignUpActivity.this, (String)obj, 3000).show();;
		}
	}
	
	@Override
	public void dataLoadFaile(Object obj){
		// With no server message to show, the base class's own failure handling runs instead.
		if(null!=obj){
			Toast.makeText(SignUpActivity.this, (String)obj, 3000).show();
		}else{
			super.dataLoadFaile(null);
		}
	}
	
	class ClickListern implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.signup_back:
				SignUpActivity.this.finish();
				break;
			case R.id.signuo_join:
				// Empty input only shows a toast and starts no request; any non-empty text is
				// taken as the phone as typed.
				if(null!=signuo_edit.getText()&&signuo_edit.getText().length()!=0){
					phone = signuo_edit.getText().toString();
					startLoad();
				}
				else
					Toast.makeText(SignUpActivity.this, "号码不能为空", 3000).show();;
				break;
			default:
				break;
			}
		}

	}
	
}
