/*
 * Builds a job-search filter screen that starts from a location passed in the launching intent and
 * ends by opening QzShiXiActivity with the chosen filters. Tapping the location, hangye or zhineng
 * rows opens a picker with request code 11, 12 or 13. onActivityResult stores each returned id and
 * name in fields and shows the name. A separate path, getCerArea, fetches a JSON list on a worker
 * thread and passes it to mUIHandler, which refills mylist for GridAdapter.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class QzZhiweiActivity extends Activity implements View.OnClickListener {

	private ListView local_list1;
	private List<HashMap<String, String>> mylist;
	private GridAdapter adapter;
	private LinearLayout.LayoutParams lp;

	private int count = 30;
	private int nature = 64;
	private int type = 0;
	/**
	 * Until the user picks something, the search sends these defaults: empty ids and the default
	 * zhineng title.
	 */
	private String hangye_id = "";
	private String zhineng_id = "";
	private String zhineng_name = "所有分类";
	private String category;
	/**
	 * Holds the launching intent's "area_id" at first, then whatever the location picker returns.
	 */
	private String location_id;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_zhiwei);
		initView();
	}

	void initView() {
		findViewById(R.id.qiuzhi_zhiwei_back).setOnClickListener(this);
		findViewById(R.id.qz_zhiwei_local_layout).setOnClickListener(this);
		findViewById(R.id.qz_zhiwei_hangye_layout).setOnClickListener(this);
		findViewById(R.id.qz_zhiwei_zhineng_layout).setOnClickListener(this);
		findViewById(R.id.qz_zhiwei_time_layout).setOnClickListener(this);
		findViewById(R.id.qz_zhiwei_sousou).setOnClickListener(this);
		// getStringExtra returns null when the extra is absent, so location_id and the "city"
		// extra can be null.
		location_id = getIntent().getStringExtra("area_id");
		((TextView) findViewById(R.id.qz_zhiwei_local)).setText(getIntent().getStringExtra("area_name"));
	}

	/**
	 * The request runs off the main thread because Android forbids network calls there; the parsed
	 * list returns through mUIHandler, since views may only be touched on the main thread.
	 */
	private void getCerArea() {

		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppData app = (AppData) getApplicationContext();
				String urlStr = GetRealURL.getRealUrl(app, 123);
				String para = "";
				String result = PostUtil.sendPost(urlStr, para);
				ArrayList<HashMap<String, String>> ItemsList = new ArrayList<HashMap<String, String>>();
				// A message is sent only for a non-blank response, and only that message's
				// handling dismisses the dialog shown above.
				if (StringUtils.isNotBlank(result) && result != null) {
					try {
						JSONArray jsonArray = new JSONArray(result.toString());
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> item = new HashMap<String, String>();
								JSONObject obj = jsonArray.getJSONObject(i);
								// Keys missing from an element are left out of its map, so getView
								// later shows a null title for that row.
								if (obj.has("area_id")) {
									item.put("area_id", obj.getString("area_id"));
								}
								if (obj.has("title")) {
									item.put("title", obj.getString("title"));
								}
								ItemsList.add(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(1);
					msg.obj = ItemsList;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the list it was given directly rather than a copy, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	private class GridAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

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
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag and skip inflating and
			// findViewById.
			if (null == convertView) {

				convertView = context.getLayoutInflater().inflate(R.layout.item_area_qz, null);
				holder = new ViewHolder();
				holder.area_text = (TextView) convertView.findViewById(R.id.area_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			HashMap<String, String> map = list.get(position);
			holder.area_text.setText(map.get("title"));
			// The area id rides on the row's TextView as its tag, next to the visible title.
			holder.area_text.setTag(map.get("area_id"));
			return convertView;
		}

		class ViewHolder {
			TextView area_text;
		}
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the main
	 * thread's looper.
	 */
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
					ArrayList<HashMap<String, String>> ItemsList = (ArrayList<HashMap<String, String>>) msg.obj;
					// Clears and refills in place instead of reassigning, so an adapter holding
					// this same list object sees the new items.
					mylist.removeAll(mylist);
					mylist.addAll(ItemsList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The location picker answers with result code 17 while the other two echo their request
		// code; any other pairing, including a cancel, leaves the fields unchanged.
		if (requestCode == 11 && resultCode == 17) {
			String location = data.getStringExtra("area_name");
			location_id = data.getStringExtra("area_id");
			((TextView) findViewById(R.id.qz_zhiwei_local)).setText(location);
		} else if (requestCode == 12 && resultCode == 12) {
			String hangye = data.getStringExtra("hangye_name");
			hangye_id = data.getStringExtra("hangye_id");
			((TextView) findViewById(R.id.qz_zhiwei_hangye)).setText(hangye);
		} else if (requestCode == 13 && resultCode == 13) {
			zhineng_name = data.getStringExtra("zhineng_name");
			zhineng_id = data.getStringExtra("zhineng_id");
			((TextView) findViewById(R.id.qz_zhiwei_zhineng)).setText(zhineng_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiuzhi_zhiwei_back:
			finish();
			break;
		case R.id.qz_zhiwei_local_layout:
			Intent loacal = new Intent(QzZhiweiActivity.this, QzLocaltionActivity.class);
			startActivityForResult(loacal, 11);
			break;
		case R.id.qz_zhiwei_hangye_layout:
			Intent hangye = new Intent(QzZhiweiActivity.this, QzHangyeActivity.class);
			startActivityForResult(hangye, 12);
			break;
		case R.id.qz_zhiwei_zhineng_layout:
			Intent zhineng = new Intent(QzZhiweiActivity.this, QzZhinengActivity.class);
			startActivityForResult(zhineng, 13);
			break;
		// Sends type 3 with the current selections; the time layout's click matches no case, so it
		// does nothing.
		case R.id.qz_zhiwei_sousou:
			Intent sousou = new Intent(QzZhiweiActivity.this, QzShiXiActivity.class);
			sousou.putExtra("type", 3);
			sousou.putExtra("title", zhineng_name);
			sousou.putExtra("category", zhineng_id);
			sousou.putExtra("city", location_id);
			sousou.putExtra("trade", hangye_id);
			startActivity(sousou);
			break;
		}
	}

}
