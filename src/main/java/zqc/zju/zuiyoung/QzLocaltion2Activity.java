/*
 * Second step of the area picker: it lists the child areas of the area passed in and returns the
 * one the user taps. onCreate reads "area_id" and "area_name", and initView shows that name as the
 * title and calls getCerArea. getCerArea asks the server for the children of that id on a
 * background thread and posts them to mUIHandler as message 1, which replaces the contents of the
 * list the adapter already holds. onItemClick reads the id stored in the tapped row's tag and
 * finishes with result code 0x11, carrying "area_id" and "area_name".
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

public class QzLocaltion2Activity extends Activity implements View.OnClickListener,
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
	/**
	 * Id of the parent area, sent as pid to request the areas under it.
	 */
	private String area_id;
	private String area_name;
	private TextView area_title;//上一级的名称

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_local);
		Intent mIntent = getIntent();// 获取Intent
		area_id = mIntent.getStringExtra("area_id");// 上一级地区的ID
		area_name = mIntent.getStringExtra("area_name");// 上一级地区的名称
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
		area_title = (TextView) findViewById(R.id.area_title);//上一级的名称
		area_title.setText(area_name);
		// Called last so that the list, adapter and dialog are ready when the reply is posted.
		getCerArea();//根据父地区的ID得到当前地区下面的子地区
	}

	private void getCerArea() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()),
						123);// 获取地区
				String ps = "&pid=" + area_id;// 父地区的ID
				// The pid pair is appended to the URL and also sent as the post body.
				String _body = PostUtil.sendPost(url + ps, ps);
				ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mg = null;
				// A blank body posts nothing, so the list keeps its previous contents.
				if (StringUtils.isNotBlank(_body) && _body != null) {
					JSONArray maplist;
					try {
						maplist = new JSONArray(_body.toString());
						if (maplist != null) {
							// Each array element becomes one map. A missing area_id or title is
							// left out of that map, and the row then shows no title.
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
					// The list is emptied and refilled in place because the adapter keeps a
					// reference to this same list object. Assigning a new list would leave the
					// adapter showing the old entries.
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
		// The id comes from the tag that getView sets on the row's text view, not from mylist.
		String area_id = (String) view.findViewById(R.id.area_list_item)
				.getTag();
		String area_name = ((TextView) view.findViewById(R.id.area_list_item))
				.getText().toString();
		// The launching intent is reused as the reply, with the chosen area written into its
		// extras.
		Intent mIntent = getIntent();// 获取Intent
		Bundle bd = new Bundle();
		bd.putString("area_id", area_id);
		bd.putString("area_name", area_name);
		mIntent.putExtras(bd);
		// 0x11 is 17, the code QzLocaltionActivity checks on request 10 before passing this reply
		// on.
		setResult(0x11, mIntent);
		finish();
	}

	/**
	 * Shares the activity's list object. getView reuses recycled rows through ViewHolder and puts
	 * each area id on the text view's tag for onItemClick.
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
			// Stored here so that onItemClick can recover the id from the tapped view alone.
			holder.area_text.setTag(maps.get("area_id"));// 设置地区ID
			return convertView;
		}

		class ViewHolder {
			TextView area_text;
		}
	}
}
