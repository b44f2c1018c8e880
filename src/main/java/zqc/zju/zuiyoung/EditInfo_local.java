/*
 * Location editor with three spinners for province, city and county. Each level is fetched on a
 * background thread and handed to mUIHandler, which fills the spinner and keeps the {name,
 * area_id} list. Choosing a province loads its cities, and choosing a city loads its counties.
 * Saving posts the chosen names and ids through myasyncTask. Status "1" broadcasts
 * "zqc.zju.myinfo" with type location, returns result 20 with the server message, and closes; any
 * other status shows the message as a toast.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 修改所在地：省、市、县三级下拉列表，保存后以结果码20返回
 */
public class EditInfo_local extends Activity {
	private Spinner province_spinner, city_spinner, county_spinner;// 省，地，县三个下拉列表
	private ArrayList<String[]> province_list, city_list, area_list;// 各级的{名称, area_id}
	private Button sub;
	private ImageButton editInfolocal_return;
	private final int GET_PROVINCE = 75, GET_CITY = 76, GET_AREA = 77;// 省地县对应的msg.what

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editinfo_local);
		sub = (Button) this.findViewById(R.id.editinfolocal_uname_sub);
		editInfolocal_return = (ImageButton) findViewById(R.id.editInfolocal_return);
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		county_spinner = (Spinner) findViewById(R.id.county_spinner);
		// Starts the chain. Setting an adapter makes the spinner select its first entry, which
		// fires SpinnerSelectedListener and loads the next level.
		getSerArea(GET_PROVINCE, "0");
		sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new myasyncTask().execute();
			}
		});
		editInfolocal_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 选中项的{名称, area_id}，未选时为{"", ""} */
	private String[] selected(Spinner spinner, ArrayList<String[]> list) {
		int pos = spinner.getSelectedItemPosition();
		// Covers a level not yet loaded (null list) and a spinner with no selection (position -1).
		return list == null || pos < 0 || pos >= list.size() ? new String[] { "", "" } : list.get(pos);
	}

	class myasyncTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			AppData appData = (AppData) getApplicationContext();
			String[] province = selected(province_spinner, province_list);
			String[] city = selected(city_spinner, city_list);
			String[] area = selected(county_spinner, area_list);
			// The names are joined by spaces and encoded; the area ids are sent as they are. A
			// level not chosen contributes empty strings.
			String postdata = "&mid=" + appData.getUid()
					+ "&location=" + Myinfo.stringencode(province[0] + " " + city[0] + " " + area[0])
					+ "&province=" + province[1] + "&city=" + city[1] + "&area=" + area[1];
			JSONObject alldata = PostUtil.sendPost2(GetRealURL.getRealUrl(appData, 87), postdata);
			// No response means onPostExecute does nothing and the screen stays open.
			if (alldata == null) {
				return null;
			}
			return new String[] { alldata.optString("status"), alldata.optString("msg") };
		}

		@Override
		protected void onPostExecute(String arr[]) {
			if (arr == null) {
				return;
			}
			// trim accepts a status with surrounding whitespace.
			if (arr[0].trim().equals("1")) {
				Intent intent = new Intent("zqc.zju.myinfo");
				intent.putExtra("type", "location");
				sendBroadcast(intent);
				setResult(20, new Intent().putExtra("msg", arr[1]));
				finish();
			} else {
				Toast.makeText(EditInfo_local.this, arr[1], Toast.LENGTH_LONG).show();
			}
		}
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			ArrayList<String[]> result = (ArrayList<String[]>) msg.obj;
			ArrayList<String> titles = new ArrayList<String>();
			for (String[] item : result) {
				titles.add(item[0]);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditInfo_local.this,
					android.R.layout.simple_spinner_item, titles);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner;
			// Any code other than province or city fills the county spinner.
			if (msg.what == GET_PROVINCE) {
				province_list = result;
				spinner = province_spinner;
			} else if (msg.what == GET_CITY) {
				city_list = result;
				spinner = city_spinner;
			} else {
				area_list = result;
				spinner = county_spinner;
			}
			spinner.setAdapter(adapter);
			// Only the province and city spinners trigger further loads; a county choice does
			// nothing until saving.
			spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		}
	};

	/** 取pid下一级的地区，交给mUIHandler填入对应的下拉列表 */
	private void getSerArea(final int what, final String pid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlApi = GetRealURL.getRealUrl((AppData) getApplicationContext(), 123);
				String result = PostUtil.sendPost(urlApi, "&pid=" + pid);
				// A blank response sends no message, so the spinner keeps its previous entries.
				if (StringUtils.isNotBlank(result)) {
					ArrayList<String[]> list = new ArrayList<String[]>();
					try {
						JSONArray ts = new JSONArray(result);
						for (int i = 0; i < ts.length(); i++) {
							JSONObject item = ts.getJSONObject(i);
							list.add(new String[] { item.getString("title").trim(), item.getString("area_id") });
						}
					} catch (JSONException e) {
						// On a parse error, the entries read before it are still delivered.
						Log.e("EditInfo_local", e.toString());
					}
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = list;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// 选了省再取市，选了市再取县
			if (parent == province_spinner) {
				// pos indexes the list directly, because the titles were added in the same order.
				getSerArea(GET_CITY, province_list.get(pos)[1]);
			} else if (parent == city_spinner) {
				getSerArea(GET_AREA, city_list.get(pos)[1]);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
