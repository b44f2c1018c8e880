/*
 * Lets the user edit their birthplace, following the same pattern as the age screen. Submit runs a
 * task that POSTs the user id and the encoded birthplace to the URL GetRealURL gives for 88. The
 * task then sets result code 20 and closes the screen without reading the server's reply.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.HashMap;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class EditInfo_home extends Activity {

	private EditText home;
	private Button sub;
	private ImageButton editInfohome_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info_home);
		home = (EditText)this.findViewById(R.id.editinfohome_uname);
		sub = (Button)this.findViewById(R.id.editinfohome_uname_sub);
		editInfohome_return = (ImageButton)findViewById(R.id.editInfohome_return);
		sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new myasyncTask().execute();
			}
		});
		editInfohome_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_info_home, menu);
		return true;
	}

	
	
	
	
	class myasyncTask extends AsyncTask<Void, Void, Void>{
		protected void onPostExecute(HashMap<String, Object> result) {
		}
		protected Void doInBackground(Void... params) {
			
            AppData appState = ((AppData)EditInfo_home.this.getApplicationContext());
            String mid =appState.getUid();
            String realUrl = GetRealURL.getRealUrl(appState, 88);
            // The birthplace is passed through Myinfo.stringencode because, unlike age, it can
            // hold arbitrary text.
            String param = "&mid="+mid+"&birthplace="+Myinfo.stringencode(home.getText().toString());
            PostUtil.sendPost2(realUrl, param);
            // Result 20 is reported whether or not the server accepted the change.
            setResult(20);
			finish();
			
			return null;
		}
	}
}
