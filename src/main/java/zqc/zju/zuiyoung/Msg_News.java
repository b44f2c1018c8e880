/*
 * Shows a news list built from one POST request made when the screen opens. onCreate binds the
 * ListView to a NewsAdapter over news_list. If NetConnected.HttpTest passes, it shows a progress
 * dialog and calls loadData. loadData runs on a worker thread, packs the JSON reply five records
 * per NewsBean and posts the beans to mUIHandler. On the main thread the handler dismisses the
 * dialog and appends the beans to news_list, which it shares with the adapter.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.adapter.NewsAdapter;
import zqc.zju.bean.NewsBean;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class Msg_News extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	/**
	 * Handed to NewsAdapter by reference; the handler appends to this same instance, so assigning
	 * a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<NewsBean> news_list = new ArrayList<NewsBean>();
	ListView listView;
	SimpleAdapter simpleAdapter;
	ImageButton returnButton;
	private ImageButton news_back;
	ProgressDialog dialog;
	/**
	 * Sent as the count parameter of each request.
	 */
	private final int count = 20;// 每次加载多少条
	private final String TAG = "Msg_News";
	/**
	 * The only message code mUIHandler handles; loadData passes it through unchanged as msg.what.
	 */
	private final int NEWS_DID_LOAD_DATA = 0x3d;// 数据加载完毕
	@SuppressWarnings("unused")
	private final int NEWS_DID_REFRESH = 0x3e;// 刷新完毕
	@SuppressWarnings("unused")
	private final int NEWS_DID_MORE = 0x3f;// 加载更多完毕
	@SuppressWarnings("unused")
	private final int NULL = 0x40;

	private NewsAdapter adapter = null;// 数据适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg__news);
		news_back = (ImageButton) findViewById(R.id.news_back);

		listView = (ListView) findViewById(R.id.msgnews_listview);
		listView.setDivider(null);// 去掉分割线

		adapter = new NewsAdapter(this, news_list);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
					}
					// 判断滚动到顶部
					if (listView.getFirstVisiblePosition() == 0) {
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		news_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Msg_News.this.finish();
			}
		});
		// 判断网络
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在载入新闻列表");
			dialog.show();
			loadData(NEWS_DID_LOAD_DATA);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.msg__news, menu);
		return true;
	}

	/**
	 * The what argument selects the handler branch; a value other than NEWS_DID_LOAD_DATA is still
	 * sent but matches no case.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {

				AppData appState = ((AppData) getApplicationContext());
				String mid = appState.getUid();
				String actionUrl = GetRealURL.getRealUrl(appState, 89);
				// With count at 20 this sends "&mid=<uid>&count=20", the uid coming from AppData.
				String posttext = "&mid=" + mid + "&count=" + count;
				String read = PostUtil.sendPost(actionUrl, posttext);
				// Stays empty when the reply is blank, so the handler always receives a non-null
				// list.
				ArrayList<NewsBean> resultList = new ArrayList<NewsBean>();
				JSONArray jsonArray = null;
				if (StringUtils.isNotBlank(read)) {
					if (read != null) {
						try {
							jsonArray = new JSONArray(read.toString());

							// 每五条新闻合并为一个条目
							for (int i = 0; i < jsonArray.length(); i = i + 5) {
								NewsBean newbeans = new NewsBean();

								JSONObject jsonObject1 = jsonArray
										.getJSONObject(i);
								newbeans.setHotID(jsonObject1.getString(("hotID")));
								newbeans.setTitle(jsonObject1.getString(("title")));
								newbeans.setCtime(jsonObject1.getString(("ctime")));
								newbeans.setPoster(jsonObject1.getString(("poster")));
								newbeans.setThumbpic(jsonObject1
										.getString(("thumb_pic")));
								newbeans.setIsfabu(jsonObject1.getString(("is_fabu")));

								// These bounds checks cover the last group when the array length
								// is not a multiple of five.
								if (i + 1 < jsonArray.length()) {
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(i + 1);
								newbeans.setHotID1(jsonObject2.getString(("hotID")));
								newbeans.setTitle1(jsonObject2.getString(("title")));
								newbeans.setCtime1(jsonObject2.getString(("ctime")));
								newbeans.setPoster1(jsonObject2.getString(("poster")));
								newbeans.setThumbpic1(jsonObject2
										.getString(("thumb_pic")));
								newbeans.setIsfabu1(jsonObject2.getString(("is_fabu")));
								}

								if (i + 2 < jsonArray.length()) {
								JSONObject jsonObject3 = jsonArray
										.getJSONObject(i + 2);
								newbeans.setHotID2(jsonObject3.getString(("hotID")));
								newbeans.setTitle2(jsonObject3.getString(("title")));
								newbeans.setCtime2(jsonObject3.getString(("ctime")));
								newbeans.setPoster2(jsonObject3.getString(("poster")));
								newbeans.setThumbpic2(jsonObject3
										.getString(("thumb_pic")));
								newbeans.setIsfabu2(jsonObject3.getString(("is_fabu")));
								}

								if (i + 3 < jsonArray.length()) {
								JSONObject jsonObject4 = jsonArray
										.getJSONObject(i + 3);
								newbeans.setHotID3(jsonObject4.getString(("hotID")));
								newbeans.setTitle3(jsonObject4.getString(("title")));
								newbeans.setCtime3(jsonObject4.getString(("ctime")));
								newbeans.setPoster3(jsonObject4.getString(("poster")));
								newbeans.setThumbpic3(jsonObject4
										.getString(("thumb_pic")));
								newbeans.setIsfabu3(jsonObject4.getString(("is_fabu")));
								}

								if (i + 4 < jsonArray.length()) {
								JSONObject jsonObject5 = jsonArray
										.getJSONObject(i + 4);
								newbeans.setHotID4(jsonObject5.getString(("hotID")));
								newbeans.setTitle4(jsonObject5.getString(("title")));
								newbeans.setCtime4(jsonObject5.getString(("ctime")));
								newbeans.setPoster4(jsonObject5.getString(("poster")));
								newbeans.setThumbpic4(jsonObject5
										.getString(("thumb_pic")));
								newbeans.setIsfabu4(jsonObject5.getString(("is_fabu")));
								}

								// A bean is added after each group, so if a later record lacks a
								// key and getString throws, the beans already built are still
								// sent.
								resultList.add(newbeans);
							}

						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Reached on every path, including a failed parse, so the progress dialog is
				// always dismissed.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = resultList;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch the dialog and adapter.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NEWS_DID_LOAD_DATA:// 加载第一次数据
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.obj != null) {
					List<NewsBean> strings = (List<NewsBean>) msg.obj;
					if (!strings.isEmpty()) {
						// Appends rather than replaces, so a second loadData call would add the
						// same beans after the existing rows.
						news_list.addAll(strings);// 添加到集合
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}

		};
	};

	@Override
	public void onMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onRefresh() {

	}

}
