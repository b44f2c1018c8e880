/*
 * Lets the user edit their age. The field accepts only dialer characters. Submit runs a task that
 * POSTs the user id and the typed age to the URL GetRealURL gives for 88. The task then sets
 * result code 20 and closes the screen.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.DialerKeyListener;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.HashMap;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class EditInfo_age extends Activity {

	private EditText age;
	private Button sub ;
	private ImageButton editInfoage_return ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info_age);
		age = (EditText)this.findViewById(R.id.editinfoage_uname);
		sub = (Button)this.findViewById(R.id.editinfoage_uname_sub);
		editInfoage_return = (ImageButton)findViewById(R.id.editInfoage_return);
		// DialerKeyListener limits input to digits and phone-dialer symbols.
		age.setKeyListener(new DialerKeyListener()); 
		sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new myasyncTask().execute();
				
			}
		});
		editInfoage_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.edit_info_age, menu);
		return true;
	}
	
	
	class myasyncTask extends AsyncTask<Void, Void, Void>{
		protected void onPostExecute(HashMap<String, Object> result) {
		}
		protected Void doInBackground(Void... params) {
			
            AppData appState = ((AppData)EditInfo_age.this.getApplicationContext());
            String mid =appState.getUid();
            String realUrl = GetRealURL.getRealUrl(appState, 88);
            // The age text goes into the body as typed, with no encoding, for example
            // "&mid=<uid>&age=23".
            String param = "&mid="+mid+"&age="+age.getText();
            PostUtil.sendPost2(realUrl, param);
            // Result 20 is set whatever the server replies, since the return value of sendPost2 is
            // not read.
            setResult(20);
			finish();
			
			return null;
		}
	}
}
