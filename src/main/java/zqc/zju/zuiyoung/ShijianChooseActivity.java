/*
 * Lets the user pick one school, college or team from a server list and returns the choice to the
 * caller. The type extra decides the title, request code, progress message and, for colleges, the
 * school_id parameter in initTitle. getChoosetItem then fetches and parses the list on a worker
 * thread and posts it to mUIHandler, which refills mylist and refreshes the adapter. Tapping a row
 * puts its id and name into the launching intent and finishes with result code 11.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class ShijianChooseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * 1 picks schools, 2 colleges, 3 teams. initTitle turns it into code and params.
	 */
	private int type = 0;
	private TextView choose_title;
	private ListView choose_list1;
	private GridAdapter adapter;
	private List<HashMap<String, String>> mylist;
	private ProgressDialog dialog;
	/**
	 * Stays 0 when type is not 1 to 3. Then none of the parse branches match, and any non-blank
	 * response yields an empty list.
	 */
	private int code = 0;
	/**
	 * Only type 2 sets this, to "&school_id=" plus the caller's school_id extra. The other types
	 * send an empty body.
	 */
	private String params = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shijian_choose);
		type = getIntent().getIntExtra("type", 0);
		choose_title = (TextView) findViewById(R.id.choose_title);
		choose_list1 = (ListView) findViewById(R.id.choose_list1);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new GridAdapter(this, mylist);
		choose_list1.setAdapter(adapter);
		choose_list1.setOnItemClickListener(this);
		findViewById(R.id.shuqishijian_back).setOnClickListener(this);
		dialog = new ProgressDialog(this);
		// Default text. initTitle replaces it for types 2 and 3.
		dialog.setMessage("正在获取学校列表，请稍候");
		initTitle();
		// initTitle must run first, because it sets the code and params this fetch reads.
		getChoosetItem(code);

	}

	private void initTitle() {
		switch (type) {
		case 1:
			choose_title.setText("选择学校");
			code = 174;
			dialog.setMessage("正在获取学校列表，请稍候");
			break;
		case 2:
			choose_title.setText("选择学院");
			params = "&school_id=" + getIntent().getStringExtra("school_id");
			code = 175;
			dialog.setMessage("正在获取学院列表，请稍候");
			break;
		case 3:
			choose_title.setText("选择团对");
			code = 176;
			dialog.setMessage("正在获取团队列表，请稍候");
			break;
		default:
			break;
		}

	}

	/**
	 * The parameter hides the code field and is final so the worker Runnable can read it.
	 */
	private void getChoosetItem(final int code) {

		dialog.show();
		new Thread(new Runnable() {

			@Override
			@SuppressWarnings("unchecked")
			public void run() {

				AppData appState = (AppData) getApplicationContext();

				String realUrl = GetRealURL.getRealUrl(appState, code);
				realUrl = realUrl + params;
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
				// A blank response sends message 2, which shows the "no data" toast instead of
				// updating the list.
				if (StringUtils.isNotBlank(allData) && allData != null) {
					try {
						if (code == 174) {

							// For code 174 the response is a JSON object whose keys are ids and
							// whose values are names. Each entry becomes one {id, name} row, in
							// the order keys() returns them.
							JSONObject json = new JSONObject(allData);
							Iterator<String> iterator = json.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								String name = "";
								HashMap<String, String> map = new HashMap<String, String>();

								if (json.has(key)) {
									name = json.getString(key);
									Log.i("dev.user", name);
								}
								map.put("id", key);
								map.put("name", name);
								arrayList.add(map);
							}
						}
						// Colleges come as an array of objects with college_id and title. Teams
						// use team_id and team_name. A missing field just leaves that key out of
						// the row's map.
						if (code == 175) {
							JSONArray array = new JSONArray(allData);
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = array.getJSONObject(i);
								if (item.has("college_id")) {
									map.put("id", item.getString("college_id"));
								}
								if (item.has("title")) {
									map.put("name", item.getString("title"));
								}
								arrayList.add(map);
							}
						}
						if (code == 176) {
							JSONArray array = new JSONArray(allData);
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = array.getJSONObject(i);
								if (item.has("team_id")) {
									map.put("id", item.getString("team_id"));
								}
								if (item.has("team_name")) {
									map.put("name", item.getString("team_name"));
								}
								arrayList.add(map);
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

					// The send sits after the try, so rows parsed before a JSONException are still
					// delivered. mUIHandler was created with the activity on the main thread, so
					// handleMessage runs where the list and adapter can be changed.
					Message msg = mUIHandler.obtainMessage(1);
					msg.obj = arrayList;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(2);
					msg.obj = "没有数据";
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					// mylist is cleared and refilled in place rather than replaced, because
					// GridAdapter holds this same list object. notifyDataSetChanged then shows the
					// new rows.
					mylist.removeAll(mylist);
					mylist.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.obj != null) {
					String temp = (String) msg.obj;
					Toast.makeText(ShijianChooseActivity.this, temp,
							Toast.LENGTH_LONG).show();
				}
				break;

			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.shuqishijian_back:
			finish();
			break;
		}
	}

	/**
	 * Renders each {id, name} map as a single text row. It reads the list passed in at
	 * construction, which is the activity's mylist.
	 */
	private class GridAdapter extends BaseAdapter {

		Activity context;
		private List<HashMap<String, String>> list;

		public GridAdapter(Activity ma, List<HashMap<String, String>> lists) {
			context = ma;
			list = lists;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and stores the ViewHolder in the
			// view's tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_area_qz, null);
				holder = new ViewHolder();
				holder.area_text = (TextView) convertView
						.findViewById(R.id.area_list_item);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			HashMap<String, String> map = list.get(position);
			holder.area_text.setText(map.get("name"));
			// The id rides on the TextView's tag so onItemClick can read it back from the clicked
			// row's view.
			holder.area_text.setTag(map.get("id"));

			return convertView;
		}

		class ViewHolder {
			TextView area_text;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// Name and id are read from the clicked row's view, not from mylist.
		String name = ((TextView) arg1.findViewById(R.id.area_list_item))
				.getText().toString();
		String id = ((TextView) arg1.findViewById(R.id.area_list_item)).getTag()
				.toString();
		// The launching intent is reused as the result, so besides id and name it still carries
		// the caller's own extras, such as type. The caller must check for result code 11 rather
		// than RESULT_OK.
		Intent mIntent = getIntent();
		mIntent.putExtra("id", id);
		mIntent.putExtra("name", name);
		setResult(11, mIntent);
		finish();

	}

}
