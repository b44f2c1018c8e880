/*
 * Edits the user's self-introduction, prefilled from the "content" extra. Submit runs a task that
 * POSTs the user id and the encoded text to the URL GetRealURL gives for 87. It keeps the reply's
 * status and msg. The msg is always toasted. Only status "1" broadcasts the change, sets result
 * code 20 and closes the screen.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class EditInfo_intro extends Activity {

	private EditText intro;
	private Button sub ;
	private ImageButton editInfouname_return ;
	private String contentStr ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info_jianjie);
		contentStr = getIntent().getStringExtra("content");
		intro = (EditText)this.findViewById(R.id.editinfointro_uname);
		intro.setText(contentStr);
		sub = (Button)this.findViewById(R.id.editinfointro_uname_sub);
		sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new myasyncTask().execute();
				
			}
		});
		editInfouname_return = (ImageButton)findViewById(R.id.editInfouname_return);
		editInfouname_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	/** 发送广播，通知更新个人信息*/
	private void sentBraodcast(String name) {
		// Receivers registered for action "zqc.zju.myinfo" learn from the "type" extra which
		// profile field changed, here "intro".
		Intent intent = new Intent("zqc.zju.myinfo");
		intent.putExtra("type", name);
		sendBroadcast(intent);
	}
	
	class myasyncTask extends AsyncTask<Void, Void, String[]>{

		@Override
		protected void onPostExecute(String[] result) {
			// A null result means sendPost2 returned nothing; then no toast appears and the screen
			// stays open.
			if(result!=null) {
				Toast.makeText(EditInfo_intro.this, result[1], Toast.LENGTH_LONG)
				.show();
				// On any status other than a trimmed "1", the screen stays open after the toast so
				// the user can edit and resubmit.
				if (result[0]!=null&&result[0].toString().trim().equals("1")) {
					sentBraodcast("intro");
					setResult(20);
					finish();
				}
			}
		}

		@Override
		protected String[] doInBackground(Void... params) {
			
            AppData appState = ((AppData)EditInfo_intro.this.getApplicationContext());
            String mid =appState.getUid();
            String realUrl = GetRealURL.getRealUrl(appState, 87);
            String param = "&mid="+mid+"&intro="+Myinfo.stringencode(intro.getText().toString());
            JSONObject allData;
            String[] values = null;
            allData = PostUtil.sendPost2(realUrl,param);
            if(allData!=null)
            {	
	            	// If a key is missing, getString throws and the remaining slots stay null, so
	            	// a missing status never counts as success.
	            	values = new String[2];
	            	
	            	try {
						values[0] = allData.getString("status");
						values[1] = allData.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
           
            }
			return values;
		}
	}
}
