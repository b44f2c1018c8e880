package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
 * 我的订单：全部订单，或extra "from"（fukuan、fahuo、shouhuo、comment、tuikuan）所指状态的订单
 */
public class MallOrdereAllOfMyActivity extends Activity implements View.OnClickListener {

	private ListView order_store_list;
	private OrderAdapter adapter;
	private List<HashMap<String, String>> mList;
	private ProgressDialog dialog;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_all);
		from = getIntent().getStringExtra("from");
		findViewById(R.id.order_all_back).setOnClickListener(this);
		order_store_list = (ListView) findViewById(R.id.order_store_list);
		mList = new ArrayList<HashMap<String, String>>();
		adapter = new OrderAdapter(this, mList);
		order_store_list.setAdapter(adapter);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载订单信息...");
		LoadOrderData();
	}

	private void LoadOrderData() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrlForMall((AppData) getApplicationContext(), 24);
				String param = StringUtils.isNotBlank(from) ? "&type=" + from : "";
				String allData = PostUtil.sendPost3(realUrl + param, param);
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							JSONObject order = array.getJSONObject(i);
							JSONArray goods = order.getJSONArray("goods");
							String names = "";
							for (int j = 0; j < goods.length(); j++) {
								names += (j > 0 ? "、" : "") + goods.getJSONObject(j).getString("goods_name");
							}
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("order_id", order.getString("order_id"));
							map.put("store_name", order.getString("store_name"));
							map.put("explain", order.getString("explain"));
							map.put("describe", names + "\n共 " + order.getString("quantity") + " 件商品 合计:￥"
									+ order.getString("order_amount"));
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mList.clear();
				mList.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_all_back) {
			finish();
		}
	}

	private class OrderAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

		public OrderAdapter(Activity context, List<HashMap<String, String>> list) {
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
				convertView = context.getLayoutInflater().inflate(R.layout.item_order_my_store, null);
			}
			HashMap<String, String> map = list.get(position);
			((TextView) convertView.findViewById(R.id.store_name)).setText(map.get("store_name"));
			((TextView) convertView.findViewById(R.id.store_status)).setText(map.get("explain"));
			((TextView) convertView.findViewById(R.id.order_describe)).setText(map.get("describe"));
			return convertView;
		}
	}
}
