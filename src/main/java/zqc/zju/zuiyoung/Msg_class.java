/*
 * Shows one text notice on a screen whose back button finishes the activity. getaCollegeMsgTysk
 * sends the request from doInBackground, off the main thread, using the URL GetRealURL returns for
 * 93. It hands the string to onPostExecute, which runs on the main thread and is the only place
 * the view is touched.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * Fetches the class notice (type=3) and shows its "message" field in msgcollege_text.
 */
public class Msg_class extends Activity {
	
	private ImageButton msg_college_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_class);
		msg_college_return=(ImageButton)this.findViewById(R.id.msg_college_return);
		msg_college_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Msg_class.this.finish();
			}			
		});
		// Started once per onCreate, so recreating the activity issues a new request.
		new getaCollegeMsgTysk().execute();
	}

	
	
	class getaCollegeMsgTysk extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... params) {
			AppData appDate=(AppData) Msg_class.this.getApplicationContext();
			String actionUrl=GetRealURL.getRealUrl(appDate, 93);
			String posttext="&type=3";
			String mString = PostUtil.sendPost(actionUrl, posttext);
			// Stays null when the reply is blank, is not a JSON object, or lacks "message";
			// onPostExecute then passes that null to setText.
			String result=null;
			if(StringUtils.isNotBlank(mString)){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(mString);
					result = jsonObject.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			TextView textView=(TextView) Msg_class.this.findViewById(R.id.msgcollege_text);
			textView.setText(result);
		}
		
	}
}
