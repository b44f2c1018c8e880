/*
 * Fetches a list of id/name entries from a server endpoint on a background thread, shows them in a
 * ListView and returns the tapped entry to the calling activity. onCreate builds the adapter over
 * the shared mylist and calls getList, which shows the progress dialog, posts the request, parses
 * the JSON array into maps and hands the new list to mUIHandler on the main thread. The handler
 * closes the dialog and refills mylist in place. Each row keeps its id as the TextView tag, so
 * onItemClick reads the name and id back from the tapped view and finishes with resultCode. The
 * protected fields set the endpoint, JSON key, result code, extra prefix and title that onCreate
 * and getList read.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 选择行业：列出153的行业，选中后以结果码12返回hangye_name和hangye_id。
 * QzZhinengActivity以同样方式选择职能（154，结果码13）
 */
public class QzHangyeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Passed to GetRealURL.getRealUrl to pick the endpoint that getList posts to.
	 */
	protected int code = 153;// 请求的接口
	/**
	 * Only the name is read through this key; the id is always read from "id", and the row map
	 * always stores the name under "name".
	 */
	protected String nameKey = "name";// 列表中名称的字段
	protected int resultCode = 12;
	/**
	 * Reply keys are this prefix plus "_name" and "_id", e.g. "hangye_name" and "hangye_id".
	 */
	protected String extra = "hangye";// 返回的extra前缀
	protected String title = "行业";
	/**
	 * The same list object backs the adapter; the handler mutates it in place, so replacing this
	 * reference would leave the adapter showing the old list.
	 */
	private List<HashMap<String, String>> mylist;
	private GridAdapter adapter;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_local);
		ListView local_list1 = (ListView) findViewById(R.id.local_list1);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new GridAdapter(this, mylist);
		local_list1.setAdapter(adapter);
		local_list1.setOnItemClickListener(this);
		((TextView) findViewById(R.id.area_title)).setText(title);
		findViewById(R.id.qiuzhi_local_back).setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取" + title + "列表，请稍候");
		// Called only after the dialog exists, because getList shows it first.
		getList();
	}

	private void getList() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread, and the cast needs the application object to be an
				// AppData.
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), code);
				String _body = PostUtil.sendPost(url, "");
				// A fresh list is filled here so that mylist, which the adapter reads, is only
				// changed on the main thread.
				ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(_body)) {
					try {
						JSONArray maplist = new JSONArray(_body);
						for (int i = 0; i < maplist.length(); i++) {
							JSONObject json = maplist.getJSONObject(i);
							HashMap<String, String> mg = new HashMap<String, String>();
							mg.put("id", json.getString("id"));
							mg.put("name", json.getString(nameKey));
							myList.add(mg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent even for a blank reply, so the dialog is closed.
				Message localMessage = mUIHandler.obtainMessage(1);
				localMessage.obj = myList;
				localMessage.sendToTarget();
			}
		}).start();
	}

	/**
	 * Built during field initialisation on the main thread, so it handles messages on the main
	 * looper.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) msg.obj;
			// Clearing before adding means that a repeated load replaces the rows instead of
			// appending duplicates.
			mylist.removeAll(mylist);
			mylist.addAll(result);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name and id come from the tapped row's view, not from mylist by position.
		TextView text = (TextView) view.findViewById(R.id.area_list_item);
		Intent intent = new Intent();
		intent.putExtra(extra + "_name", text.getText().toString());
		intent.putExtra(extra + "_id", (String) text.getTag());
		// A custom result code rather than RESULT_OK, so the caller has to match 12 for this
		// picker.
		setResult(resultCode, intent);
		finish();
	}

	private class GridAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;
		Activity context;

		public GridAdapter(Activity context, List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rewritten with both text and tag, so no row keeps an earlier
			// entry's id.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_area_qz, null);
			}
			TextView area_text = (TextView) convertView.findViewById(R.id.area_list_item);
			area_text.setText(list.get(position).get("name"));
			area_text.setTag(list.get(position).get("id"));
			return convertView;
		}
	}
}
