/*
 * Lists the sub-areas of the area passed in through "area_id" and "area_name", and forwards a
 * selection to MallLocaltionRegion. initView binds the adapter, then getCerArea shows a progress
 * dialog and fetches the children on a worker thread. The worker parses the JSON reply into maps
 * holding "area_id" and "title", then posts them as message 1. mUIHandler dismisses the dialog and
 * replaces the list contents. A tap starts MallLocaltionRegion with request code 10, and a result
 * code 10 coming back is passed on to this screen's caller before this screen finishes.
 */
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
import zqc.zju.zuiyoung.R;

public class MallLocaltionCity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView local_list1;
	private List<HashMap<String, String>> mylist;
	private GridAdapter adapter;
	private ProgressDialog dialog;
	private int count = 30;
	private LinearLayout.LayoutParams lp;
	private int nature = 64;
	private String category;
	private int type = 0;
	/**
	 * Only area_text gets the "" initializer; area_id and area_name start null until onCreate
	 * reads the extras.
	 */
	private String area_id,area_name,area_text ="";
	private TextView area_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_local);
		Intent mIntent = getIntent();
		area_id = mIntent.getStringExtra("area_id");

		area_name = mIntent.getStringExtra("area_name");
		// area_text begins as this level's name, and onItemClick appends the chosen child. For
		// example "A" becomes "A B" when B is tapped.
		area_text += area_name; 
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

		area_title = (TextView) findViewById(R.id.area_title);
		area_title.setText(area_name);
		
		// getCerArea comes last because it shows the dialog and its result updates the adapter,
		// both of which are created above.
		getCerArea();
	}

	/**
	 * Builds the request from the URL for code 123 in GetRealURL plus "&pid=" and the parent id;
	 * the same parameter string is also sent as the POST body.
	 */
	private void getCerArea() {
		dialog.show();
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				AppData data = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(data, 123);
				
				String param = "&pid="
						+ area_id;
				url = url + param;
				String mString = PostUtil.sendPost(url, param);
				ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

				// A blank response posts an empty list, so the handler still dismisses the dialog.
				if (StringUtils.isNotBlank(mString) && mString != null) {

					try {
						// A malformed reply throws a JSONException, which is printed. Any maps
						// already added before the error are still posted. An object missing a key
						// simply lacks it, so its row shows a null title or tag.
						JSONArray array1 = new JSONArray(mString.toString());
						if (array1 != null) {
							for (int i = 0; i < array1.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject object = array1.getJSONObject(i);

								if (object.has("area_id")) {
									map.put("area_id",
											object.getString("area_id"));
								}
								if (object.has("title")) {
									map.put("title", object.getString("title"));
								}
								mylist.add(map);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message is sent in every case, so the handler always dismisses the dialog,
				// even when the list is empty.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = mylist;
				msg.sendToTarget();
			}

		}).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 10 match the request made in onItemClick and the result code set by
		// MallLocaltionRegion. The returned data is passed on unchanged, so the caller receives
		// the final area_id, area_name and area_text. Any other result leaves this screen open.
		if(requestCode == 10 && resultCode == 10){
			setResult(10,data);
			finish();
		}
	}

	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {
				if (dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					// The list is emptied in place rather than replaced, because the adapter holds
					// this same object; the new entries then take the place of any earlier load.
					mylist.removeAll(mylist);
					mylist.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			}

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiuzhi_local_back:
			finish();
			break;

		}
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

		class ViewHolder {
			TextView area_text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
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

			// The title becomes the row text, and the area id is stored as the TextView's tag so
			// onItemClick can read both back from the tapped view.
			HashMap<String, String> map = list.get(position);
			holder.area_text.setText(map
					.get("title"));
			holder.area_text.setTag(map.get("area_id"));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The id and name are read from the tapped row's own TextView, not looked up in mylist by
		// position.
		String area_id = (String) arg1.findViewById(R.id.area_list_item).getTag();
		String area_name = (String) ((TextView) arg1.findViewById(R.id.area_list_item)).getText();
		Intent mIntent = new Intent(MallLocaltionCity.this,MallLocaltionRegion.class);
		mIntent.putExtra("area_id", area_id);
		mIntent.putExtra("area_name", area_name);
		// The path grows by one level here. With area_text "A" and a tap on "B",
		// MallLocaltionRegion receives "A B".
		mIntent.putExtra("area_text", area_text + " " + area_name);
		startActivityForResult(mIntent, 10);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
