/*
 * Lets the user post a titled entry for the school or college whose id arrives in the launching
 * intent. A send tap checks both fields, then a worker thread posts them to the server and hands
 * the parsed status and message to a main-thread handler. The handler shows the message and closes
 * the screen when the status is 1.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class AddSchoolComActivity extends Activity implements View.OnClickListener{

	private EditText school_com_title,school_com_content;
	/**
	 * schoolcollege_id is read once in onCreate; title and content are captured on the main thread
	 * just before the worker starts, so the worker sends the values from that tap.
	 */
	private String schoolcollege_id,title,content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_school_com);
		schoolcollege_id = getIntent().getStringExtra("schoolcollege_id");
		findViewById(R.id.news_detialed_back).setOnClickListener(this);
		findViewById(R.id.send_comment_txt).setOnClickListener(this);
		school_com_title = (EditText) findViewById(R.id.school_com_title);
		school_com_content = (EditText) findViewById(R.id.school_com_content);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_detialed_back:
			finish();
			break;
		case R.id.send_comment_txt:
			title =school_com_title.getText().toString();
			content = school_com_content.getText().toString();
			// A blank title or content shows a toast and breaks out here, so no request is sent.
			if (StringUtils.isBlank(title)) {
				Toast.makeText(this, "请输入标题！", Toast.LENGTH_LONG).show();
				break;
			}
			if (StringUtils.isBlank(content)) {
				Toast.makeText(this, "请输入内容！", Toast.LENGTH_LONG).show();
				break;
			}
			loadSendComment();
			break;
		default:
			break;
		}
	}
	
	private void loadSendComment(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This gives the worker thread its own Looper, which is quit before loop() at the end so the thread ends.
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl((AppData) getApplicationContext(), 213);
				// Title and content pass through Myinfo.stringencode before they join the query
				// string, while the id is appended as received.
				String params ="&schoolcollege_id="+ schoolcollege_id +"&title="+Myinfo.stringencode(title)+"&content="+Myinfo.stringencode(content);
				String allData = PostUtil.sendPost(realUrl, params);
				// The map is always posted to the handler. When the reply is blank or not JSON the
				// map stays empty, so no toast appears and the screen stays open.
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					Log.d("peng.xiong", "========= realUrl is " + realUrl + params );
					try {
						JSONObject obj = new JSONObject(
								allData);
						if (obj.has("status")) {
							maps.put("status",obj.getString("status"));
							
						} 
						if(obj.has("message")) {
							maps.put("message",obj.getString("message"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
				
			}
		}).start();
	}
	private Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>)msg.obj;
					if(map.containsKey("message")){
						Toast.makeText(AddSchoolComActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
					}
					// Only a status equal to the text 1 closes the screen; any other status leaves
					// the input in place for another try.
					if(map.containsKey("status") && map.get("status").equals("1")){
						finish();
					}
					
				
				}
			default:
				break;
			}
		}
		
	};
}
