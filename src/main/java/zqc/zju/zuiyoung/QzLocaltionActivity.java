/*
 * First step of the area picker: it loads the area list with an empty query and lets the user pick
 * one. getCerArea posts the server's list to mUIHandler as message 1, which refills the list the
 * adapter holds. In onItemClick, four ids are answered directly with result code 17. Any other id
 * opens QzLocaltion2Activity for request 10 to list its children, and onActivityResult forwards
 * that screen's 0x11 reply unchanged. Either way, the caller receives code 17 with "area_id" and
 * "area_name" extras.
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

public class QzLocaltionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView local_list1;
	private LinearLayout.LayoutParams lp;
	private int count = 30;
	private List<HashMap<String, String>> mylist;
	private GridAdapter adapter;
	private ProgressDialog dialog;
	private int nature = 0x40;
	private int type = 0;
	private String category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_local);
		initView();
	}

	void initView() {
		local_list1 = (ListView) findViewById(R.id.local_list1);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new GridAdapter(this, mylist);
		local_list1.setAdapter(adapter);
		local_list1.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取城市列表，请稍候");
		findViewById(R.id.qiuzhi_local_back).setOnClickListener(this);
		// Called last so that the list, adapter and dialog exist before any reply is posted.
		getCerArea();
	}

	private void getCerArea() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()),
						123);// 获取地区
				// No parent id is sent here, whereas QzLocaltion2Activity sends the chosen area as
				// pid to list its children.
				String ps = "";
				String _body = PostUtil.sendPost(url, ps);
				ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mg = null;
				// A blank body posts nothing, and the list stays empty.
				if (StringUtils.isNotBlank(_body) && _body != null) {
					JSONArray maplist;
					try {
						maplist = new JSONArray(_body.toString());
						if (maplist != null) {
							for (int i = 0; i < maplist.length(); i++) {
								mg = new HashMap<String, String>();
								JSONObject json = maplist.getJSONObject(i);
								if (json.has("area_id")) {// 地区id
									mg.put("area_id", json.getString("area_id"));
								}
								if (json.has("title")) {// 地区名称
									mg.put("title", json.getString("title"));
								}
								myList.add(mg);
							}
						}
					} catch (JSONException e) {
						// If parsing fails part way, the entries built so far are still posted.
						e.printStackTrace();
					}

					Message localMessage = mUIHandler.obtainMessage(1);
					localMessage.obj = myList;
					localMessage.sendToTarget();
				}

			}

		}).start();
	}

	/* 处理消息 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message paramAnonymousMessage) {
			switch (paramAnonymousMessage.what) {
			default:
				return;
			case 1:// 获取地区列表
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (paramAnonymousMessage.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) paramAnonymousMessage.obj;
					// Emptied and refilled in place because the adapter holds this same list
					// object.
					mylist.removeAll(mylist);
					mylist.addAll(result);
					adapter.notifyDataSetChanged();
				}
				return;
			}

		}
	};

	public void onDestroy() {
		super.onDestroy();
	}

	public void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		// Request 10 is the one started in onItemClick. Only result 0x11 (17) is forwarded, so
		// leaving the second screen without picking keeps this one open.
		switch (paramInt1) {
		case 10:// 选择地点
			if (paramInt2 == 0x11) {
				// The child's intent already holds area_id and area_name, so it is passed back as
				// it is.
				setResult(0x11, paramIntent);
				finish();
			}

			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiuzhi_local_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String area_id = (String) view.findViewById(R.id.area_list_item)
				.getTag();
		String area_name = ((TextView) view.findViewById(R.id.area_list_item))
				.getText().toString();
		// The ids are compared after trimming, so "110000 " with a trailing space still matches.
		// These four areas are returned at once without opening a second list.
		if (area_id.trim().equals("110000")//北京
				|| area_id.trim().equals("120000")// 天津
				|| area_id.trim().equals("310000")// 上海
				|| area_id.trim().equals("500000")) {// 重庆
			Intent intent = getIntent();
			Bundle bd = new Bundle();
			bd.putString("area_name", area_name);
			bd.putString("area_id", area_id);
			intent.putExtras(bd);
			// 17 equals 0x11, the same code the second screen returns, so the caller handles both
			// paths alike.
			setResult(17, intent);
			finish();

		} else {
			// Any other id is passed on as area_id so the next screen lists its children, and the
			// tapped name becomes that screen's title.
			Intent mIntent = new Intent(this, QzLocaltion2Activity.class);
			mIntent.putExtra("area_id", area_id);
			mIntent.putExtra("area_name", area_name);
			this.startActivityForResult(mIntent, 10);// 10为请求码
		}
	}

	/**
	 * Same adapter as in QzLocaltion2Activity: rows are reused through ViewHolder, and each text
	 * view carries its area id as a tag for onItemClick.
	 */
	private class GridAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;
		Activity context;

		public GridAdapter(Activity context,
				List<HashMap<String, String>> list) {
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_area_qz, null);
				holder = new ViewHolder();
				holder.area_text = (TextView) convertView
						.findViewById(R.id.area_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> maps = list.get(position);
			holder.area_text.setText(maps.get("title"));// 设置地区名称
			holder.area_text.setTag(maps.get("area_id"));// 设置地区ID
			return convertView;
		}

		class ViewHolder {
			TextView area_text;
		}
	}
}
