/*
 * Lists items of one kind fetched from the server. onCreate shows a loading dialog and starts a
 * background thread. That thread posts the user id and the "type" code to the URL GetRealURL
 * returns for code 189. It parses the JSON array reply into string maps and hands the list to
 * mUIHandler as message 1. On the UI thread the handler dismisses the dialog and fills the list
 * shared with the adapter. Each row's title view carries a four-string tag, which onItemClick
 * forwards with the same type to ChuangYeDetailActivity.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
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

public class ChuangYeItemActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView chuangyeListView;
	private ProgressDialog dialog;
	/**
	 * The same list object is held by the adapter, so it is changed only on the UI thread and
	 * followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> mylist;
	private MyListAdapter adapter;
	/**
	 * Sent to the server as the list filter and passed on to the detail page to choose its
	 * heading.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuangye_item);
		type = this.getIntent().getIntExtra("type", 0);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据...");
		initView();
		// Closed by mUIHandler when the background result arrives, whatever its content.
		dialog.show();
		getChuangYeData(type);
	}

	void initView() {
		chuangyeListView = (ListView) findViewById(R.id.chuangye_listview);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new MyListAdapter(this, mylist);
		chuangyeListView.setAdapter(adapter);
		chuangyeListView.setOnItemClickListener(this);
		findViewById(R.id.qiuzhi_jianli_back).setOnClickListener(this);
	}
	
	private void getChuangYeData(final int code) {
		// The network call runs off the main thread; results go back through mUIHandler because
		// views may only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String realurl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 189);
				// The user id comes from the static AppData.glob, while the URL lookup above uses
				// the application context.
				String httpPostParams = "&mid=" + AppData.glob.getUid() +"&type="+code;
				String jsonData = PostUtil.sendPost(realurl, httpPostParams);
				ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
				// A blank response posts an empty list, which closes the loading dialog and leaves
				// the list empty.
				if (StringUtils.isNotBlank(jsonData) && jsonData != null) {
					try {
						JSONArray json = new JSONArray(jsonData.toString());
						for (int i = 0; i < json.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject item = json.getJSONObject(i);
							// Each key is copied only when the JSON object has it, so a map can
							// lack keys and map.get then returns null for them in getView.
							if (item.has("news_id"))
								map.put("news_id", item.getString("news_id"));
							if (item.has("title"))
								map.put("title", item.getString("title"));
							if (item.has("source"))
								map.put("source", item.getString("source"));
							if (item.has("type"))
								map.put("type", item.getString("type"));
							if (item.has("is_fabu"))
								map.put("is_fabu", item.getString("is_fabu"));
							if (item.has("is_pic"))
								map.put("is_pic", item.getString("is_pic"));
							if (item.has("is_chakan"))
								map.put("is_chakan", item.getString("is_chakan"));
							if (item.has("is_hot"))
								map.put("is_hot", item.getString("is_hot"));
							if (item.has("visit"))
								map.put("visit", item.getString("visit"));
							if (item.has("attachId"))
								map.put("attachId", item.getString("attachId"));
							if (item.has("content"))
								map.put("content", item.getString("content"));
							if (item.has("ctime"))
								map.put("ctime", item.getString("ctime"));
							// If a JSONException stops the loop, the maps added before the failing
							// item stay in the array and are still posted.
							array.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// What value 1 matches the handler's only case; obtaining the message from
				// mUIHandler sets its target, so sendToTarget delivers it there.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = array;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Created at field initialisation, which runs while the activity is constructed on the main
	 * thread, so messages are handled on the main looper.
	 */
	Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissed before the switch so that any message closes the dialog.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> array = (ArrayList<HashMap<String, String>>) msg.obj;
					// Rows are added only when the list is still empty, so a second delivery
					// cannot duplicate them; an empty result leaves the list empty.
					if (mylist.isEmpty() && !array.isEmpty()) {
						mylist.addAll(array);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.qiuzhi_jianli_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		@SuppressWarnings("unchecked")
		ArrayList<String> bundle=(ArrayList<String>) arg1.findViewById(R.id.chuangye_item_title).getTag();
		Log.i("chuangye",bundle.toString()+"");
		Bundle bd=new Bundle();
		bd.putStringArrayList("bundle", bundle);
		Intent mIntent=new Intent(ChuangYeItemActivity.this,ChuangYeDetailActivity.class);
		mIntent.putExtras(bd);
		mIntent.putExtra("type", type);
		startActivity(mIntent);
		// Applies the slide animation to the transition just started, so it must follow
		// startActivity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class MyListAdapter extends BaseAdapter {

		private List<HashMap<String, String>> list;
		Activity context;

		public MyListAdapter(Activity context,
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
			// The row position doubles as the id, as the data has no separate numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; its two TextViews are
			// cached in a ViewHolder so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.qz_chuangye_item, null);
				holder = new ViewHolder();
				holder.chuangye_item_content = (TextView) convertView
						.findViewById(R.id.chuangye_item_content);
				holder.chuangye_item_title = (TextView) convertView
						.findViewById(R.id.chuangye_item_title);
				// The row's own tag holds the ViewHolder, while the title view's tag holds the
				// data list; these are separate tags.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.chuangye_item_content.setText(Html.fromHtml(map.get("content")));
			holder.chuangye_item_title.setText(map.get("title"));
			// the detail page reads title, content, ctime and visit from this tag
			ArrayList<String> array=new ArrayList<String>();
			array.clear();
			array.add(map.get("title"));
			array.add(map.get("content"));
			array.add(map.get("ctime"));
			array.add(map.get("visit"));
			// Rebuilt on every bind, so a recycled row always carries the data of the item it
			// currently shows.
			holder.chuangye_item_title.setTag(array);
			return convertView;
		}

		class ViewHolder {
			TextView chuangye_item_title;
			TextView chuangye_item_content;
		}

	}
}
