/*
 * Edits the user's display name. Submit starts myasyncTask, which posts mid and the encoded uname
 * field to the URL GetRealURL gives for 87. On a JSON reply it copies status (as the int extra
 * "result") and msg into the launching intent and sets result 20 with it. It then broadcasts type
 * "name" and finishes, whether or not a reply came. The field starts empty, and all the work
 * happens in doInBackground.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class EditInfo_uname extends Activity {
	private EditText uname;
	private ImageButton editInfouname_return; 
	private Button sub;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info_uname);
 	   	uname = (EditText) findViewById(R.id.editinfouname_uname);
 	   	editInfouname_return=(ImageButton)findViewById(R.id.editInfouname_return);
 	   	sub=(Button)findViewById(R.id.editinfouname_uname_sub);
 	   	sub.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
	          new myasyncTask().execute();
			}
 	   	});
 	   	editInfouname_return.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
 	   	});
    }

    /**
     * Inflates the edit_info_uname menu; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_info_uname, menu);
        return true;
    }
    
	/**
	 * Its Void result means onPostExecute receives nothing, so the outcome travels only through
	 * the result intent and the broadcast.
	 */
	class myasyncTask extends AsyncTask<Void, Void,Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			AppData appData = (AppData) getApplicationContext();
			String mid = appData.getUid();
			String url = GetRealURL.getRealUrl(appData, 87);
			String postdata = "&mid="+mid
					+"&uname="+Myinfo.stringencode(uname.getText().toString());
			JSONObject json = PostUtil.sendPost2(url, postdata);
			// The intent that started this activity is reused as the result data, so its original
			// extras go back along with "result" and "msg".
			Intent data= EditInfo_uname.this.getIntent();
			if (json != null) {
				try {
					// Status is read with getInt. If it is missing or not a number, JSONException
					// skips setResult, and no result is set before finish.
					data.putExtra("result", json.getInt("status"));
					data.putExtra("msg", json.getString("msg"));
					setResult(20,data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including a null reply, so receivers of "zqc.zju.myinfo" are
			// told of a name change even when no reply arrived.
			sentBraodcast("name");
			finish();
			return null;
		}

		protected void onPostExecute(HashMap<String, Object> result) {
			
		}
	
	}
	
	private void sentBraodcast(String name) {
		Intent intent=new Intent("zqc.zju.myinfo");
		intent.putExtra("type", name);
		sendBroadcast(intent);
	}
}
