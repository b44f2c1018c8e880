/*
 * Shows the current user's posts in a pull-down list, fetched one page at a time from the server.
 * Loading starts from onCreateView, onResume, a pull to refresh, stopping at the top of the list,
 * or PullDownView asking for more. Each of these sets the shared page counter and then calls
 * loadData with a message code. loadData runs setBlogList on a worker thread and posts the parsed
 * rows to mUIHandler. On the main thread, the handler replaces or extends the list behind the
 * adapter and then tells PullDownView which kind of load has ended.
 */
package zqc.zju.zuiyoung;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zqc.zju.newview.PullDownView;
import zqc.zju.util.AdapterListView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;

public class My_blog_my extends Fragment implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Message code that the handler treats as an end-of-data notice for a load-more request. It
	 * shows the same toast and completion call as an empty page.
	 */
	private static final int NULL = 43;
	private AdapterListView adapter; // 自定义适配器
	private PullDownView mPullDownView;
	/** 新闻列表 */
	private ListView listView = null;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Page number, starting at 1, sent with every request. Refresh and onResume reset it to 1.
	 * onMore raises it, and lowers it again when the network check fails or the page comes back
	 * empty.
	 */
	private int page = 1;

	private final String TAG = "My_blog_my";

	private final int WHAT_BLOG_LOAD_DATA = 40;
	private final int WHAT_BLOG_REFRESH_DATA = 41;
	private final int WHAT_DID_BLOG_MORE = 42;
	/**
	 * After creation, the list behind the adapter changes only here. Each case calls its matching
	 * PullDownView notify method even when msg.obj is null, which is what setBlogList returns on
	 * failure. That way the pull view is always told the load has ended.
	 */
	protected Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> result;
			switch (msg.what) {
			case WHAT_BLOG_LOAD_DATA:
				if (msg.obj != null) {
					result =  (ArrayList<HashMap<String, Object>>) msg.obj;
					// An empty result keeps the rows already shown instead of clearing the list.
					if (!result.isEmpty()) {
						list.removeAll(list);
						list.addAll(result);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_BLOG_REFRESH_DATA:
				if (msg.obj != null) {
					result = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!result.isEmpty()) {
						list.removeAll(list);
						list.addAll(result);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_BLOG_MORE:
				if (msg.obj != null) {
					result =  (ArrayList<HashMap<String, Object>>)msg.obj;
					if (!result.isEmpty()) {
						list.addAll(result);
						/**
						 * 通知绑定的listView 改变了
						 */
						adapter.notifyDataSetChanged();
					} else {
						// An empty page means the server has nothing more. The counter goes back
						// to the last page that had rows. For example, if page 3 comes back empty,
						// page becomes 2, so the next onMore asks for page 3 again.
						page -=1;
						
						Toast.makeText(getActivity(), "没有更多内容",
								Toast.LENGTH_SHORT).show();
						/**
						 * 通知绑定的listView 改变了
						 */
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(getActivity(), "没有更多内容",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 我的随谕
		View pView = inflater.inflate(R.layout.me_main_myblog, container,
				false);
		mPullDownView = (PullDownView) pView
				.findViewById(R.id.myblog_listview);
		mPullDownView.setOnPullDownListener(this);

		listView = mPullDownView.getListView();
		listView.setSelector(R.color.kong);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.color.kong));
		listView.setDividerHeight(15);

		// 得到数据
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new AdapterListView(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 停在顶部时刷新
					if (listView.getFirstVisiblePosition() <= 0) {
						onRefresh();

					}
				}

			}
		});

		mPullDownView.enableAutoFetchMore(true, 1);

		if (!NetConnected.HttpTest(getActivity())) {
			Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG)
					.show();
		} else{
			loadData(WHAT_BLOG_LOAD_DATA);
		}

		return pView;
	}

	/**
	 * The `what` value picks the handler case that applies the result. The worker reads `page`
	 * only when the request is built, so callers must set the counter before calling this.
	 */
	private void loadData(final int what) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// This local list hides the field of the same name, so the worker thread never
				// changes the adapter's data.
				List<HashMap<String, Object>> list = setBlogList();
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = list;
				msg.sendToTarget();

			}
		}).start();

	}

	/**
	 * 我的随谕内容
	 */

	@SuppressWarnings("unused")
	private ArrayList<HashMap<String, Object>> setBlogList() {

		// Posts uid and page to endpoint 105 and turns each JSON object into a row with the keys
		// id, title, content, cover and ctime. A blank response gives an empty list. Any exception
		// (network, JSON or number parsing) is logged and gives null, which the handler treats as
		// "no change".
		try {
			AppData app = (AppData) getActivity()
					.getApplicationContext();
			String url = GetRealURL.getRealUrl(app, 105);
			String uid = "&uid=" + app.getUid();
			String page_num = "&page=" + String.format("%d", page);
			String data = PostUtil.sendPost(url, uid + page_num);
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			if (data == null || data.length() == 0) {
				return list;
			}
			JSONArray cont = new JSONArray(data);
			int length = cont.length();
			for (int i = 0; i < length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject one = cont.getJSONObject(i);

				map.put("id", one.getString("id"));
				map.put("title", one.getString("title"));
				map.put("content", one.getString("content"));
				map.put("cover", one.get("cover"));
				
				// cTime arrives in seconds, and Date needs milliseconds. For example, 1400000000
				// becomes 1400000000000 ms, which is then formatted in the device's default time
				// zone.
				Long time = Long.valueOf(one.getString("cTime"));
				String date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
						.format(new Date(time * 1000));
				map.put("ctime", date);

				
				list.add(map);
			}

			return list;

		} catch (Exception e) {
			Log.e(TAG, TAG + " :" + e.toString());
			return null;
		}

	}

	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The title view's tag must hold the post id as a numeric string. Otherwise the cast or
		// parseInt throws. The id goes to the detail screen as "blog_id".
		int x = Integer.parseInt((String) view.findViewById(R.id.myblog_title)
				.getTag());
		Bundle bundle = new Bundle();
		bundle.putInt("blog_id", x);
		System.out.println("----blog" + x);
		
		Intent intent = new Intent(getActivity(), MyBlog_Detail.class);
		intent.putExtras(bundle);
		startActivity(intent);
		

	}

	@Override
	public void onRefresh() {

		if (!NetConnected.HttpTest(getActivity())) {
			Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG)
					.show();
			mPullDownView.notifyDidRefresh();
		} else {
			page = 1;
			loadData(WHAT_BLOG_REFRESH_DATA);
		}

	}

	@Override
	public void onMore() {

		// The counter is raised first so the request asks for the next page. The failed-network
		// branch undoes the raise.
		page += 1;

		if (!NetConnected.HttpTest(getActivity())) {
			page -= 1;
			Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG)
					.show();
			mPullDownView.notifyDidMore();
		} else {
			loadData(WHAT_DID_BLOG_MORE);
		}

	}

	@Override
	public void onResume() {
		// Fragments resume after onCreateView as well, so on first display both the initial load
		// and this page-1 refresh are sent.
		if (!NetConnected.HttpTest(getActivity())) {
			Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			page = 1;
			loadData(WHAT_BLOG_REFRESH_DATA);
		}
		
		super.onResume();
	}
}
