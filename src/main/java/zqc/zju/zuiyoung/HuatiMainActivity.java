/*
 * Shows a paged list of topics fetched over HTTP and opens a detail screen for a tapped topic or a
 * create screen from a button. onCreate binds the list to an adapter over the shared mylist, then
 * LoadHuatiData fetches on a worker thread and posts the parsed rows to mUIHandler, whose message
 * code chooses whether to fill an empty list, replace it or append to it. Scroll-idle events drive
 * paging through the page field, which the worker thread reads when building its query. Tapping a
 * row reads the topic name and id that getView stored as view tags.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.util.PostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.StringUtils;

public class HuatiMainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView huati_listview;
	/**
	 * Load types: each is passed to LoadHuatiData as what and comes back as msg.what to pick the
	 * handler branch.
	 */
	private static final int LOAD_INIT_DATA = 1;
	private static final int LOAD_FRESH_DATA = 2;
	private static final int LOAD_MORE_DATA = 3;

	/**
	 * Rows backing the adapter; they are changed only in handleMessage, on the UI thread.
	 */
	private ArrayList<HashMap<String, String>> mylist;
	private MyListAdapter adapter;

	private ProgressDialog dialog;
	/**
	 * One-based page number, raised before a more-load and stepped back when that load yields
	 * nothing.
	 */
	private int page = 1;
	private int count = 20;

	/**
	 * Created during construction, so it handles messages on the main thread; every branch closes
	 * the progress dialog whether or not rows arrived.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INIT_DATA:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					// The initial load fills only an empty list, so it does not add to rows that a
					// refresh finishing first has already filled.
					if (!list.isEmpty() && mylist.isEmpty()) {
						mylist.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing())
					dialog.dismiss();
				break;
			case LOAD_FRESH_DATA:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!list.isEmpty()) {
						// A refresh replaces all rows, but an empty result leaves the old rows
						// shown.
						mylist.removeAll(mylist);
						mylist.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing())
					dialog.dismiss();
				break;
			case LOAD_MORE_DATA:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!list.isEmpty()) {
						mylist.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page means the end was reached; for example, if page 3 is
						// empty, page drops back to 2 and the next scroll to the bottom asks for
						// page 3 again.
						page = page - 1;
						Toast.makeText(HuatiMainActivity.this, "没有更多内容",
								Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing())
					dialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huati_main);
		huati_listview = (ListView) findViewById(R.id.huati_listview);

		View view_back = (View) findViewById(R.id.huati_back_bt);
		view_back.setOnClickListener(this);
		view_back = (View) findViewById(R.id.huati_send_bt);
		view_back.setOnClickListener(this);

		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new MyListAdapter(this, mylist);

		huati_listview.setAdapter(adapter);
		huati_listview.setOnItemClickListener(this);
		huati_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Reaching the last row loads the next page. When every row fits on screen,
					// the first row is visible too, so only the refresh below starts.
					if (huati_listview.getLastVisiblePosition() == (huati_listview
							.getCount() - 1) && huati_listview.getFirstVisiblePosition() > 0) {
						// The network is checked before page is raised, so the number advances
						// only when a request is actually sent.
						if (!NetConnected.HttpTest(HuatiMainActivity.this))
							Toast.makeText(HuatiMainActivity.this,
									"网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
						else {
							++page;
							LoadHuatiData(LOAD_MORE_DATA);
						}
					}
					// Stopping at the top resets paging and reloads the first page as a refresh.
					if (huati_listview.getFirstVisiblePosition() <= 0) {
						page = 1;
						LoadHuatiData(LOAD_FRESH_DATA);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The dialog must exist before the first LoadHuatiData call, which shows it at once.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取话题列表");
		LoadHuatiData(LOAD_INIT_DATA);
	}

	/**
	 * what selects the handler branch for the result; the dialog is shown on the calling thread,
	 * and the request runs on a new thread.
	 */
	private void LoadHuatiData(final int what) {
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// index of the topic list address passed to GetRealURL
				int resources = 184;

				String url = GetRealURL.getRealUrl(
						(AppData) getApplication(), resources);
				// The same query is appended to the URL and sent as the post body; for page 2 it
				// is "&page=2&count=20".
				String parm = "&page=" + page + "&count=" + count;
				String data = PostUtil.sendPost(url + parm, parm);
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				// A blank response posts no message: no rows change, the dialog is closed and a
				// more-load steps the page back.
				if (StringUtils.isNotBlank(data)) {
					try {
						// If parsing fails partway, the rows parsed so far are still posted; a
						// response without topic_list posts an empty list, which leaves the rows
						// unchanged and steps page back on a more-load.
						JSONObject obj = new JSONObject(data);
						if (obj.has("topic_list")) {
							JSONArray tempArray = obj.getJSONArray("topic_list");
							for (int i = 0; i < tempArray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject topic = tempArray.getJSONObject(i);
								// Absent keys are left out of the map, so map.get returns null and
								// getView shows "null" in the concatenated title or count text.
								if (topic.has("topic_id"))
									map.put("topic_id", topic.getString("topic_id"));
								if (topic.has("topic_name"))
									map.put("topic_name",
											topic.getString("topic_name"));
								if (topic.has("count"))
									map.put("count", topic.getString("count"));
								if (topic.has("pic"))
									map.put("pic", topic.getString("pic"));
								if (topic.has("note"))
									map.put("note", topic.getString("note"));
								if (topic.has("uid"))
									map.put("uid", topic.getString("uid"));
								if (topic.has("uname"))
									map.put("uname", topic.getString("uname"));
								lists.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = lists;
					msg.sendToTarget();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(HuatiMainActivity.this, "数据获取失败",
									Toast.LENGTH_LONG).show();
							// This undoes the increment made by the scroll listener, so the failed
							// page is requested again.
							if (what == LOAD_MORE_DATA)
								page = page - 1;
							if (dialog.isShowing())
								dialog.dismiss();
						}
					});
				}
				// The failure toast is shown on the UI thread; the looper is quit first, so
				// loop() returns and this thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int arg2,
			long id) {
		// getView set these tags: the title holds topic_name and the description holds topic_id.
		String huati = (String) view.findViewById(R.id.huati_main_titile)
				.getTag();
		String topic_id = (String) view.findViewById(R.id.huati_main_des)
				.getTag();

		Intent mIntent = new Intent(HuatiMainActivity.this,
				HuatiDetailActivity.class);
		mIntent.putExtra("huati", huati);
		mIntent.putExtra("topic_id", topic_id);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * The adapter holds the same list object as mylist, so calling notifyDataSetChanged after
	 * changing mylist is enough to redraw.
	 */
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
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup arg2) {
			ViewHolder holder;
			// Recycled row views reuse the ViewHolder stored in their tag, which avoids a
			// findViewById lookup on every bind.
			if (convertview == null) {
				convertview = context.getLayoutInflater().inflate(
						R.layout.huati_main_item, null);
				holder = new ViewHolder();
				holder.huati_user_icon = (ImageView) convertview
						.findViewById(R.id.huati_user_icon);
				holder.huati_main_titile = (TextView) convertview
						.findViewById(R.id.huati_main_titile);
				holder.huati_main_des = (TextView) convertview
						.findViewById(R.id.huati_main_des);
				holder.huati_read_num = (TextView) convertview
						.findViewById(R.id.huati_read_num);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.huati_main_titile.setText("#" + map.get("topic_name") + "#");
			// The tags carry the raw values for onItemClick, while the shown text is decorated.
			holder.huati_main_titile.setTag(map.get("topic_name"));
			holder.huati_main_des.setText(map.get("note"));
			holder.huati_main_des.setTag(map.get("topic_id"));
			holder.huati_read_num.setText("评论数: " + map.get("count"));
			return convertview;
		}

		class ViewHolder {
			ImageView huati_user_icon;
			TextView huati_main_titile;
			TextView huati_main_des;
			TextView huati_read_num;
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons registered in onCreate share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.huati_send_bt:
			Intent intent = new Intent(HuatiMainActivity.this,
					HuatiCreateActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.huati_back_bt:
			this.finish();
			break;
		}
	}
}
