/*
 * Shows a list of texts from one POST request, with a back button that finishes the activity.
 * getSystemMsgTysk builds a SimpleAdapter in doInBackground from the JSON array reply.
 * onPostExecute installs it on the ListView on the main thread, together with a click listener
 * that prints the tapped row's text. No adapter is set before the task finishes, so the list stays
 * empty until then.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class Msg_systemmsg extends Activity implements View.OnClickListener{
	private ListView listView;
	private ImageButton msg_system_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_systemmsg);
		listView = (ListView) this.findViewById(R.id.sysmsg_listview);
		msg_system_return = (ImageButton) this.findViewById(R.id.msg_system_return);
		msg_system_return.setOnClickListener(this);
		new getSystemMsgTysk().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_system_return:
			Msg_systemmsg.this.finish();
			break;
		}	
	}
	
	
	class getSystemMsgTysk extends AsyncTask<String, Void, SimpleAdapter> {
		@Override
		protected SimpleAdapter doInBackground(String... params) {
			AppData appDate = (AppData) Msg_systemmsg.this.getApplicationContext();
			String actionUrl = GetRealURL.getRealUrl(appDate, 92);
			// The request values are fixed: sequence 7, 20 entries, first page.
			String posttext = "&RequestSeq=7&count=20&page=1";
			String msp = PostUtil.sendPost(actionUrl, posttext);
			ArrayList<Map<String, String>> m2List = new ArrayList<Map<String, String>>();
			JSONArray jsonArray = null;
			// A null reply or a parse error still yields an adapter, over an empty list or over
			// the rows parsed before the error.
			if (msp != null) {
				try {
					jsonArray = new JSONArray(msp);
					if (jsonArray.length() > 1) {
						System.out.println(jsonArray.get(1).toString());
					}
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// The "title" value is stored under "body" because that is the only key
						// the SimpleAdapter binds, to msg_item_body; ctime is stored but never
						// shown.
						map.put("body", jsonObject.getString("title").toString());
						map.put("ctime", jsonObject.getString("ctime"));
						System.out.println(map.toString());
						m2List.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SimpleAdapter simpleAdapter = new SimpleAdapter(Msg_systemmsg.this,
					m2List, R.layout.systemmsgitem,
					new String[] { "body" }, new int[] {R.id.msg_item_body });
			return simpleAdapter;
		}

		@Override
		protected void onPostExecute(SimpleAdapter result) {
			listView.setAdapter(result);
			listView.setDividerHeight(10);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// getItemAtPosition returns the row map from m2List, which is a HashMap, so
					// this cast holds.
					HashMap<String, String> map = (HashMap<String, String>) listView
							.getItemAtPosition(arg2);
					System.out.println(map.get("body"));

				}
			});
		}

	}
}
