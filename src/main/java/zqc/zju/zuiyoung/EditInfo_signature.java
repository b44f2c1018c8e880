/*
 * Edits the user's signature. onCreate puts the "content" extra into the text field, and submit
 * runs myasyncTask, which posts mid plus the encoded text under "signature" to the URL GetRealURL
 * gives for 136 and returns status and msg. On status "1" it broadcasts the "zqc.zju.myinfo"
 * action with type "intro", sets result 20 and finishes; otherwise it only shows msg.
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

public class EditInfo_signature extends Activity {
	private EditText intro;
	private ImageButton editInfouname_return; 
	private Button sub;
	private String contentStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info_intro);
        Intent mIntent = this.getIntent();
        // This screen reads the "content" extra, not "contentStr" as the school editor does.
        contentStr = mIntent.getStringExtra("content");
 	   	intro = (EditText) findViewById(R.id.editinfointro_uname);
 	   	intro.setText(contentStr);
 	   	sub=(Button)findViewById(R.id.editinfointro_uname_sub);
 	   	sub.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new myasyncTask().execute();
			}
 	   	});
 	   	editInfouname_return=(ImageButton)findViewById(R.id.editInfouname_return);
 	  	editInfouname_return.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
 	   	});
    }


	class myasyncTask extends AsyncTask<Void, Void,String[]>{
		@Override
		protected String[] doInBackground(Void... params) {
			AppData appData = (AppData) getApplicationContext();
			String mid = appData.getUid();
			String url = GetRealURL.getRealUrl(appData,136);
			// The body has the form "&mid=" plus the uid plus "&signature=" plus the encoded text.
			String postdata = "&mid="+mid
					+"&signature="+Myinfo.stringencode(intro.getText().toString());
			JSONObject alldata = PostUtil.sendPost2(url, postdata);
			String arr[]=new String[2];
			if(alldata!=null){
				try {					
					arr[0]=alldata.getString("status");
					arr[1]=alldata.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			else{
				arr=null;
			}
			// Null means no reply. A JSON reply missing a field yields an array holding null
			// entries instead.
			return arr;
		}
		@Override
		protected void onPostExecute(String arr[]) {
			if(arr!=null){
				Toast toast=Toast.makeText(EditInfo_signature.this, arr[1], Toast.LENGTH_LONG);
				toast.show();
				if(arr[0]!=null && arr[0].toString().trim().equals("1")){
					// The broadcast goes out before finish, so registered receivers hear of the
					// change. Its type extra is "intro".
					sentBraodcast("intro");
					setResult(20);
					finish();
				}
			}
		}
	}

    /**
     * Sends an implicit broadcast with action "zqc.zju.myinfo" whose "type" extra names what
     * changed. Receivers must register for that action string to hear it.
     */
    private void sentBraodcast(String name) {
		Intent intent=new Intent("zqc.zju.myinfo");
		intent.putExtra("type", name);
		sendBroadcast(intent);
	}

}
