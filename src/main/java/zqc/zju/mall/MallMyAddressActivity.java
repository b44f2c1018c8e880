/*
 * Lists the user's saved delivery addresses and returns the tapped one to the caller. onCreate
 * binds MylistAdapter to mList and starts LoadStoreClassData, whose worker thread parses the reply
 * and posts message 1 to mUIHandler. That handler replaces mList's contents and refreshes the
 * list. Tapping a row reads its values back from the row's views and finishes with result code 11.
 * The add button opens MallChooseAddressActivity with request code 23, and a matching result code
 * 23 triggers a reload.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MallMyAddressActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button add_address_bt;
	private ListView my_address_list;
	private ProgressDialog dialog;
	/**
	 * The adapter holds this same list object, so the handler updates it in place with clear and
	 * addAll instead of replacing the reference.
	 */
	private List<HashMap<String, String>> mList;
	private MylistAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_my_address);
		my_address_list = (ListView) findViewById(R.id.my_address_list);
		mList = new ArrayList<HashMap<String, String>>();
		adapter = new MylistAdapter(this,mList);
		my_address_list.setAdapter(adapter);
		my_address_list.setOnItemClickListener(this);
		add_address_bt = (Button) findViewById(R.id.add_address_bt);
		add_address_bt.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取收货地址信息");
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		LoadStoreClassData();
	}

	/**
	 * Created on the main thread so it can update views for messages posted by the loader thread.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					// An empty result, such as after a failed request, leaves the current rows
					// shown rather than clearing them; the dialog is dismissed either way.
					if (!lists.isEmpty()) {
						mList.clear();
						mList.addAll(lists);
						adapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing())
					dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Endpoint 19 is posted with an empty body off the main thread. The reply is read as a JSON
	 * object whose keys are ignored and whose values are address objects, e.g.
	 * {"a":{...},"b":{...}} yields two rows in the iteration order of keys().
	 */
	private void LoadStoreClassData() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrlForMall(
						(AppData) getApplicationContext(), 19);
				String param = "";
				String allData = PostUtil.sendPost3(realUrl, param);
				Log.i("app.debug", "realUrl is " + realUrl);
				Log.i("app.debug", "allData is " + allData);
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj1 = new JSONObject(allData);
						Iterator<String> keys = obj1.keys();
						while (keys.hasNext()) {
							HashMap<String, String> map = new HashMap<String, String>();
							String key = keys.next(); // 第一层key，代表一个item
							JSONObject item = obj1.getJSONObject(key);
							if (item.has("addr_id")) {
								map.put("addr_id", item.getString("addr_id"));
							}
							if (item.has("user_id")) {
								map.put("user_id", item.getString("user_id"));
							}
							if (item.has("consignee")) {
								map.put("consignee",
										item.getString("consignee"));
							}
							if (item.has("region_id")) {
								map.put("region_id", item.getString("region_id"));
							}
							if (item.has("region_name")) {
								map.put("region_name",
										item.getString("region_name"));
							}
							if (item.has("address")) {
								map.put("address", item.getString("address"));
							}
							if (item.has("zipcode")) {
								map.put("zipcode", item.getString("zipcode"));
							}
							if (item.has("phone_tel")) {
								map.put("phone_tel", item.getString("phone_tel"));
							}
							if (item.has("phone_mob")) {
								map.put("phone_mob", item.getString("phone_mob"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A JSON error stops parsing but keeps the addresses already added, and the
				// message is still posted, so the dialog is always dismissed.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.add_address_bt:
			Intent addIntent = new Intent(MallMyAddressActivity.this,
					MallChooseAddressActivity.class);
			// Request code 23 is checked in onActivityResult together with result code 23.
			startActivityForResult(addIntent, 23);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Rows reuse recycled views, keeping their child views in a ViewHolder stored as the row's
	 * tag.
	 */
	private class MylistAdapter extends BaseAdapter {

		Activity context;
		private List<HashMap<String, String>> list;

		public MylistAdapter(Activity context,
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_mall_addr_list, null);
				holder = new ViewHolder();
				holder.addr_name_text = (TextView) convertView
						.findViewById(R.id.addr_name_text);
				holder.addr_phone_text = (TextView) convertView
						.findViewById(R.id.addr_phone_text);
				holder.addr_desc_text = (TextView) convertView
						.findViewById(R.id.addr_desc_text);
				holder.addr_youbian_text = (TextView) convertView
						.findViewById(R.id.addr_youbian_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			if (map != null && !map.isEmpty()) {
				holder.addr_name_text.setText(map.get("consignee"));
				// addr_id is stored as the name view's tag so onItemClick can read it back from
				// the tapped row alone.
				holder.addr_name_text.setTag(map.get("addr_id"));
				holder.addr_phone_text.setText(map.get("phone_tel"));
				holder.addr_desc_text.setText(new StringBuilder()
						.append(map.get("region_name")).append(map.get("address")).toString());
				// Visibility is set in both branches because a recycled row may still carry the
				// previous row's state.
				if (StringUtils.isNotBlank(map.get("zipcode"))) {
					holder.addr_youbian_text.setText("邮编:"+map.get("zipcode"));
					holder.addr_youbian_text.setVisibility(View.VISIBLE);
				}else {
					holder.addr_youbian_text.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView addr_name_text;
			TextView addr_phone_text;
			TextView addr_desc_text;
			TextView addr_youbian_text;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("app.debug", "&&&&&&&&&&&&&&&&&&&&&&&");
		// All values come from the row's views as set by getView; the description is region_name
		// followed directly by address.
		String addr_name = (String) ((TextView) view
				.findViewById(R.id.addr_name_text)).getText();
		String addr_id = (String) ((TextView) view
				.findViewById(R.id.addr_name_text)).getTag();
		String addr_phone = (String) ((TextView) view
				.findViewById(R.id.addr_phone_text)).getText();
		String addr_desc = (String) ((TextView) view
				.findViewById(R.id.addr_desc_text)).getText();
		Bundle bd = new Bundle();
		bd.putString("addr_name", addr_name);
		bd.putString("addr_id", addr_id);
		bd.putString("addr_phone", addr_phone);
		bd.putString("addr_desc", addr_desc);
		// The extras are added to the intent that started this activity, which is then returned
		// with result code 11.
		Intent intent = getIntent();
		intent.putExtras(bd);
		setResult(11, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 收货新增地址回调，重新获取收货地址信息
		if (requestCode == 23 && resultCode == 23) {
			LoadStoreClassData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
