/*
 * Lets the user fill in four texts for a new topic (name, title, red side's view, blue side's
 * view) and submit them to the server. Tapping an item row opens EditHuatiCreate with a type
 * number. onActivityResult copies the returned "content" into the matching TextView. On submit,
 * submitHuati checks the four views in order, encodes each value into a field and then calls
 * LoadHuatiData. That method posts on a worker thread and hands the parsed reply to mUIHandler as
 * message 1, which shows the server's message.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.util.PostUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.StringUtils;

public class HuatiCreateActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Display-only holders of the four values; only onActivityResult writes them and only
	 * submitHuati reads them.
	 */
	private TextView huati_edit_content1;
	private TextView huati_edit_content2;
	private TextView huati_edit_content3;
	private TextView huati_edit_content4;
	
	/**
	 * Encoded copies that submitHuati sets before it starts LoadHuatiData; the worker thread reads
	 * these fields, so they must hold current values before the thread starts.
	 */
	private String topic_name = "";
	private String apply_title = "";
	private String square = "";
	private String opposition = "";
	private String force = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_huati_create);
		
		// Four rows open the editor, the back view finishes the activity, and the submit view runs
		// validation and then the post.
		findViewById(R.id.huati_edit_item1).setOnClickListener(this);
		findViewById(R.id.huati_edit_item2).setOnClickListener(this);
		findViewById(R.id.huati_edit_item3).setOnClickListener(this);
		findViewById(R.id.huati_edit_item4).setOnClickListener(this);
		findViewById(R.id.huati_edit_back).setOnClickListener(this);
		findViewById(R.id.huati_create_submit).setOnClickListener(this);
		
		huati_edit_content1 = (TextView) findViewById(R.id.huati_edit_content1);
		huati_edit_content2 = (TextView) findViewById(R.id.huati_edit_content2);
		huati_edit_content3 = (TextView) findViewById(R.id.huati_edit_content3);
		huati_edit_content4 = (TextView) findViewById(R.id.huati_edit_content4);
	}
	
	/**
	 * Posts the new topic off the UI thread. The failure Toast is shown on the UI thread, and the
	 * looper is quit before loop() so the thread ends.
	 */
	private void LoadHuatiData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				// The server answers with JSON carrying optional "status" and "message" keys,
				// which are copied into a map for the UI thread.
				String weiboApiUrl = GetRealURL.getRealUrl((AppData)getApplication(), 188);
				StringBuilder paramsMyweibo = new StringBuilder();
				// Each pair starts with "&" so the string can be appended straight to the base
				// URL; the same string is also sent as the POST body. Values were already encoded
				// by Myinfo.stringencode.
				paramsMyweibo.append("&topic_name=");
				paramsMyweibo.append(topic_name);
				paramsMyweibo.append("&apply_title=");
				paramsMyweibo.append(apply_title);
				paramsMyweibo.append("&square=");
				paramsMyweibo.append(square);
				paramsMyweibo.append("&opposition=");
				paramsMyweibo.append(opposition);
				StringBuilder getURL = new StringBuilder();
				getURL.append(weiboApiUrl);
				getURL.append(paramsMyweibo.toString());
				String str = PostUtil.sendPost(getURL.toString(), paramsMyweibo.toString());
				// If parsing fails the map stays empty or partial, but message 1 is still sent, so
				// the Toast may receive a null text.
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(str)) {
					try {
						JSONObject object = new JSONObject(str);
						if(object.has("status")){
							map.put("status", object.getString("status"));
						}
						if(object.has("message")){
							map.put("message", object.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(1);
					msg.obj = map;
					msg.sendToTarget();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(HuatiCreateActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
						}
					});
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	
	/**
	 * Created while the activity is constructed, so it runs handleMessage on the main thread,
	 * where Toasts and view updates are allowed.
	 */
	private Handler mUIHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				if(msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>)msg.obj;
					Toast.makeText(HuatiCreateActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
				}
				break;
			
			}
		}
	};
	
	

	@Override
	public void onClick(View v) {
		Intent intent_edit;
		switch (v.getId()) {
			// The request code equals the type, and onActivityResult expects the editor to return
			// the same number as its result code.
			case R.id.huati_edit_item1:
				intent_edit = new Intent(this,EditHuatiCreate.class);
				intent_edit.putExtra("type", 1);
				startActivityForResult(intent_edit, 1);
				break;
			case R.id.huati_edit_item2:
				intent_edit = new Intent(this,EditHuatiCreate.class);
				intent_edit.putExtra("type", 2);
				startActivityForResult(intent_edit, 2);
				break;
			case R.id.huati_edit_item3:
				intent_edit = new Intent(this,EditHuatiCreate.class);
				intent_edit.putExtra("type", 3);
				startActivityForResult(intent_edit, 3);
				break;
			case R.id.huati_edit_item4:
				intent_edit = new Intent(this,EditHuatiCreate.class);
				intent_edit.putExtra("type", 4);
				startActivityForResult(intent_edit, 4);
				break;
			case R.id.huati_create_submit:
				submitHuati();
				break;
			case R.id.huati_edit_back:
				finish();
				break;
		}
	}
	
	/**
	 * Stops at the first blank field and shows a prompt. Fields already passed keep their new
	 * encoded value; for example, a blank title updates topic_name but sends nothing.
	 */
	private void submitHuati(){
		if(StringUtils.isBlank(huati_edit_content1.getText().toString())){
			Toast.makeText(HuatiCreateActivity.this, "请输入话题名称", Toast.LENGTH_LONG).show();
		}else{
			topic_name=(Myinfo.stringencode(huati_edit_content1.getText().toString()));
			if(StringUtils.isBlank(huati_edit_content2.getText().toString())){
				Toast.makeText(HuatiCreateActivity.this, "请输入标题", Toast.LENGTH_LONG).show();
			}else{
				apply_title=(Myinfo.stringencode(huati_edit_content2.getText().toString()));
				if(StringUtils.isBlank(huati_edit_content3.getText().toString())){
					Toast.makeText(HuatiCreateActivity.this, "请输入红方观点", Toast.LENGTH_LONG).show();
				}else{
					square=(Myinfo.stringencode(huati_edit_content3.getText().toString()));
					if(StringUtils.isBlank(huati_edit_content4.getText().toString())){
						Toast.makeText(HuatiCreateActivity.this, "请输入蓝方观点", Toast.LENGTH_LONG).show();
					}else{
						opposition=(Myinfo.stringencode(huati_edit_content4.getText().toString()));
						LoadHuatiData();
					}
				}
			}
		}
	}

    /**
     * A view is updated only when the result code equals the request code. An editor opened for
     * item 3 must return result code 3 for content3 to change; any other result leaves the view as
     * it was.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){    
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1 && resultCode==1){
        	huati_edit_content1.setText(data.getStringExtra("content"));
        }
        if(requestCode==2 && resultCode==2){
        	huati_edit_content2.setText(data.getStringExtra("content"));
        }
        if(requestCode==3 && resultCode==3){
        	huati_edit_content3.setText(data.getStringExtra("content"));
        }
        if(requestCode==4 && resultCode==4){
        	huati_edit_content4.setText(data.getStringExtra("content"));
        }
        
    }
	
	
	
}
