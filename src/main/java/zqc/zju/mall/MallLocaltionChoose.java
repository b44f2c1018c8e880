package zqc.zju.mall;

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
import zqc.zju.zuiyoung.R;

/**
 * 收货地址的地区选择第一级：列出省份，点选后由MallLocaltionCity、MallLocaltionRegion继续选择，
 * 选定的地区以结果码10交回（area_id、area_text）
 */
public class MallLocaltionChoose extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView local_list1;
	private List<HashMap<String, String>> mylist;
	private GridAdapter adapter;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_local);
		local_list1 = (ListView) findViewById(R.id.local_list1);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new GridAdapter(this, mylist);
		local_list1.setAdapter(adapter);
		local_list1.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取城市列表，请稍候");
		findViewById(R.id.qiuzhi_local_back).setOnClickListener(this);
		getCerArea();
	}

	private void getCerArea() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 123);
				String body = PostUtil.sendPost(url, "");
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(body)) {
					try {
						JSONArray array = new JSONArray(body);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("area_id", object.getString("area_id"));
							map.put("title", object.getString("title"));
							list.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = list;
				msg.sendToTarget();
			}
		}).start();
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				mylist.clear();
				mylist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == 10) {
			setResult(10, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qiuzhi_local_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView area = (TextView) view.findViewById(R.id.area_list_item);
		Intent mIntent = new Intent(this, MallLocaltionCity.class);
		mIntent.putExtra("area_id", (String) area.getTag());
		mIntent.putExtra("area_name", area.getText().toString());
		startActivityForResult(mIntent, 10);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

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
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_area_qz, null);
			}
			TextView area = (TextView) convertView.findViewById(R.id.area_list_item);
			area.setText(list.get(position).get("title"));
			area.setTag(list.get(position).get("area_id"));
			return convertView;
		}
	}
}
