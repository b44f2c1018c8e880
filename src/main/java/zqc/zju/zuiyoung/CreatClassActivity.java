/*
 * Form for creating a class. It reads college_id, school_id and year from the launching intent.
 * Tapping the save view trims the typed name and runs myasyncTask. The task posts these values
 * with the user id to the URL for code 125 and reads "status" and "info" from the JSON reply.
 * onPostExecute toasts the info. With status "1" it sets result code 20 before finishing, so the
 * caller can tell a created class from any other reply.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

@SuppressWarnings("deprecation")
public class CreatClassActivity extends Activity {
	private String college_id=null; //该学院的id号，由前一个页面传入
	
	private String school_id=null;//该学院所对应的学校id
	private String year=null;//该班成立的时间
	private EditText class_name; //该班的名称
	/**
	 * Set on the UI thread just before the task starts and read by doInBackground.
	 */
	private String className=null;  
	private TextView save_class_name;
	private ImageView class_back;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_creat_class);
		// 接收前一个页面传过来的数据
		Intent mintent = this.getIntent();
		college_id = mintent.getStringExtra("college_id");
	
		school_id = mintent.getStringExtra("school_id");
		year = mintent.getStringExtra("year");
		
		
		class_name = (EditText) findViewById(R.id.class_name);
		save_class_name = (TextView) findViewById(R.id.save_class_name);
		class_back=(ImageView)findViewById(R.id.class_back);
		class_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreatClassActivity.this.finish();
			}
		});
		save_class_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only surrounding spaces are removed; an empty name is still sent.
				className=class_name.getText().toString().trim();
				// A new task is created per tap because an AsyncTask instance can run only once.
				new myasyncTask().execute();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.creat_class, menu);
		return true;
	}
	//  点创建班级按钮时，返回创建班级获取的信息
	private class myasyncTask extends AsyncTask<Void, Void, String[]> {
		@Override
		//执行结束后
		protected void onPostExecute(String[] str) {
		  if(str!=null){
			  Toast.makeText(CreatClassActivity.this,str[1], Toast.LENGTH_LONG).show();
			  // If the reply could not be parsed, str[0] stays null and the activity stays open;
			  // any non-null status closes it, but only "1" sets result 20.
			  if(str[0]!=null){
			   if(str[0].toString().trim().equals("1")){
				   setResult(20);
				   CreatClassActivity.this.finish();
			   }else{
				   CreatClassActivity.this.finish();
			   }
				  
			   
		   }
		 }
		  }

		@Override
		protected String[] doInBackground(Void... params) {
			//在这里执行耗时的操作访问网络 获取数据
			String mid;
			// Slot 0 holds the reply's status and slot 1 its info text.
			String[] str=new String[2];
			AppData appState = ((AppData)getApplicationContext());
			mid=appState.getUid();
			String realurl = GetRealURL.getRealUrl(appState, 125);
            // Values are joined as they are (the typed class name URL-encoded), so a missing extra is sent as the text "null".
            String httpPostParams="&mid="+mid+"&className="+Myinfo.stringencode(className)+"&school_id="+school_id+"&college_id="+college_id+"&year="+year;
			String jsonData=PostUtil.sendPost(realurl, httpPostParams);
			
			// When the URL is blank the task returns null, so onPostExecute shows nothing and the
			// activity stays open.
			if(StringUtils.isNotBlank(realurl)){
				JSONObject item;
				try {
					// The reply must be a JSON object with "status" and "info"; getString throws
					// when a key is missing, leaving that slot and any later one null.
					item = new JSONObject(jsonData);
					str[0]=item.getString("status");
					str[1]=item.getString("info");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			
			}else{
				str=null;
			}
			return str;
		}

}
}
