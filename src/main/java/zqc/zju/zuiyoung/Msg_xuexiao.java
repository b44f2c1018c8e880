/*
 * Displays a single notice text. On creation it starts a background task that posts type 1 to the
 * endpoint resolved from the application context, reads the "message" field of the JSON reply and
 * puts it into the msgschool_text view. The return button just finishes the activity.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

/**
 * Shows the school notice (type 1), fetched once when the screen is created.
 */
public class Msg_xuexiao extends Activity {
	private ImageButton msg_xuexiao_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_xuexiao);
		msg_xuexiao_return = (ImageButton) findViewById(R.id.msg_xuexiao_return);
		msg_xuexiao_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Msg_xuexiao.this.finish();
				
			}
		});
		//获取消息
		getaSchoolMsgTysk getaSchoolMsgTysk = new getaSchoolMsgTysk();
		// execute runs doInBackground off the UI thread so the network post does not block;
		// onPostExecute then runs on the UI thread, where the view may be touched.
		getaSchoolMsgTysk.execute();
	}

	class getaSchoolMsgTysk extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... arg0) {
			String str=null;
			String url=GetRealURL.getRealUrl((AppData)getApplicationContext(), 93);
			String param="&type="+1;//消息编号
			String res=PostUtil.sendPost(url, param);//获取消息
			System.out.println(res);
			try {
				JSONObject json=new JSONObject(res);
				// If the reply is not JSON or lacks "message", the exception is caught and str
				// stays null, so null reaches setText.
				str=json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			
			TextView t = (TextView)findViewById(R.id.msgschool_text);
			t.setText(result);
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.msg_xuexiao, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
