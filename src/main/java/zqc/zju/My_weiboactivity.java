/*
 * Shows a pull-down list of weibo posts in one of three modes picked in onCreate from the
 * launching intent's extras: "pl" fills mylist through mydaoer, while "ai" and the default fill
 * list through adapter. Each first load, refresh or fetch-more starts a background thread in a
 * LooMess overload. That thread posts the shared page number to a server URL, parses the JSON
 * array reply and sends the parsed list in a Message to myhander or handerl. The handler updates
 * the rows on the main thread and tells mPullDownView the operation finished. onRefresh resets
 * page to 1, onMore advances it, and the handlers step it back when a page comes back empty.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zqc.zju.newview.PullDownView;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.util.myWeiBoAdapater;
import zqc.zju.util.myWeiBoInfo;
import zqc.zju.zuiyoung.R;

/**
 * 我的微博 微博活动 搜索微博
 */

public class My_weiboactivity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private PullDownView mPullDownView;
	// 微博适配器
	private WeiBoAdapater adapter = null;
	/**
	 * Used only when type is 2; it displays mylist, which only myhander changes.
	 */
	private myWeiBoAdapater mydaoer = null;
	// 微博ListView
	private ListView listView = null;
	// 微博列表
	private List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
	private List<myWeiBoInfo> mylist = new ArrayList<myWeiBoInfo>();
	// 获取下一页的页数
	private int page = 1;
	/**
	 * 0 by default, 1 when the "ai" extra is present, 2 when "pl" is present; it chooses the
	 * adapter, the URL index and the handler for every later request.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.myweibo_layout);
		mPullDownView = (PullDownView) findViewById(R.id.myweibo_lazylist);
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setSelector(R.color.kong);
		listView.setOnItemClickListener(this);
		// 设置分割线的颜色为透明，即无分割线
		listView.setDivider(getResources().getDrawable(R.color.kong));
		// 设置分割线的高度为15
		listView.setDividerHeight(15);
		// 建立新的adapter
		adapter = new WeiBoAdapater(My_weiboactivity.this, list);
		mydaoer = new myWeiBoAdapater(My_weiboactivity.this, mylist);
		Intent ent = getIntent();

		// 显示的广播
		if (ent.getStringExtra("pl") != null) {
			listView.setAdapter(mydaoer);
			type = 2;
		}
		// 搜索微博
		else if (ent.getStringExtra("ai") != null) {
			listView.setAdapter(adapter);
			type = 1;
		}
		// 我的微博
		else {
			listView.setAdapter(adapter);
			type = 0;
		}

		mPullDownView.enableAutoFetchMore(true, 1);

		findViewById(R.id.myweibo_three).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						My_weiboactivity.this.finish();
					}
				});
		// Offline, only a toast is shown and no first load starts, so the list stays empty until a
		// pull-down refresh.
		if (!NetConnected.HttpTest(My_weiboactivity.this)) {
			Toast toast = Toast.makeText(My_weiboactivity.this, "网络连接有误。请检查网络",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			// 显示的广播
			if (type == 2) {
				// 34 and 33 are URL indexes passed to GetRealURL; 34 also makes the reply go to
				// myhander instead of handerl.
				LooMess(34, WHAT_DID_LOAD_DATA);
			}
			// 搜索微博
			else if (type == 1) {
				LooMess(33, WHAT_DID_LOAD_DATA);
			}
			// 我的微博
			else {
				LooMess(WHAT_DID_LOAD_DATA);
			}

		}
		ManageActivity.addActiviy("My_weiboactivity", My_weiboactivity.this);
	}

	/**
	 * These values are both the msg.what codes read by the two handlers and the what argument of
	 * LooMess.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int NULL = 3;

	/**
	 * Created while the activity is built on the main thread, so it runs there and may touch
	 * views; it receives myWeiBoInfo lists from LooMess with code 34.
	 */
	Handler myhander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_DID_LOAD_DATA:
				// An empty first page leaves the rows unchanged but still ends the load state.
				if (msg.obj != null) {

					List<myWeiBoInfo> ls = (List<myWeiBoInfo>) msg.obj;
					if (!ls.isEmpty()) {
						mylist.addAll(ls);
						mydaoer.notifyDataSetChanged();
					}
					mPullDownView.notifyDidLoad();

				}
				break;

			case WHAT_DID_REFRESH:
				// 刷新的时候清除数据
				if (msg.obj != null) {

					List<myWeiBoInfo> ls = (List<myWeiBoInfo>) msg.obj;
					// Rows are replaced only when the new list is non-empty, so an empty or failed
					// reply keeps the old rows; notifyDidRefresh runs either way to stop the
					// indicator.
					if (!ls.isEmpty()) {
						mylist.removeAll(mylist);
						mylist.addAll(ls);
						mydaoer.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;

			case WHAT_DID_MORE:
				if (msg.obj != null) {
					List<myWeiBoInfo> ls = (List<myWeiBoInfo>) msg.obj;
					if (!ls.isEmpty()) {
						mylist.addAll(ls);
						mydaoer.notifyDataSetChanged();
					} else {
						// Undoes the increment from onMore so the next fetch asks for the same
						// page again: if page 3 returns nothing, page drops back to 2 and the next
						// onMore requests 3 again.
						page--;
						Toast.makeText(My_weiboactivity.this, "没有更多内容",
								Toast.LENGTH_SHORT).show();
						mydaoer.notifyDataSetChanged();
					}

				}
				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(My_weiboactivity.this, "没有更多内容",
						Toast.LENGTH_SHORT).show();
				mydaoer.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Same flow as myhander but for WeiBoInfo lists in list and adapter; fed by the one-argument
	 * LooMess and by code 33.
	 */
	Handler handerl = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {

					List<WeiBoInfo> ls = (List<WeiBoInfo>) msg.obj;
					if (!ls.isEmpty()) {
						list.addAll(ls);
						adapter.notifyDataSetChanged();
					}
					mPullDownView.notifyDidLoad();

				}
				break;

			case WHAT_DID_REFRESH:
				// 刷新的时候清除数据
				if (msg.obj != null) {

					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.removeAll(list);
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;

			case WHAT_DID_MORE:
				if (msg.obj != null) {
					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					} else {
						page--;
						Toast.makeText(My_weiboactivity.this, "没有更多内容",
								Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}

				}
				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(My_weiboactivity.this, "没有更多内容",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * what becomes msg.what, and the URL index is fixed at 13. For page 2 the body is
	 * "user_id=<uid>&since_id=0&max_id=0&count=20&page=2".
	 */
	public void LooMess(final int what) {
		// The worker reads page when it builds the body, not when the thread starts, so it sends
		// whatever page holds at that moment.
		new Thread(new Runnable() {

			public void run() {
				// The looper is quit before loop is called, so loop returns at once and the thread
				// ends after sending its message.
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrl(appState, 13);

				String mid = appState.getUid();
				Message message = Message.obtain();
				message.what = what;
				String param = "user_id=" + mid + "&since_id=0&max_id=0"
						+ "&count=20&page=" + page;
				String allData = PostUtil.sendPost(realUrl, param);

				// setWeiboList never returns null; a blank or unparsable reply becomes an empty
				// list, which the handlers treat as no data.
				message.obj = setWeiboList(allData);
				// 发送该信息到handerl
				handerl.sendMessage(message);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Here code chooses the URL index and the body carries no user_id. Code 34 parses into
	 * myWeiBoInfo for myhander, and any other code parses into WeiBoInfo for handerl; with page 2
	 * the body is "&since_id=0&max_id=0&count=20&page=2".
	 */
	public void LooMess(final int code, final int what) {
		new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrl(appState, code);

				appState.getUid();
				Message message = Message.obtain();
				message.what = what;
				String param = "&since_id=0&max_id=0" + "&count=20&page=" + page;
				Log.d("weibo.debug", "===" + realUrl + param);
				String allData = PostUtil.sendPost(realUrl, param);
				if (code == 34) {
					message.obj = setmyWeiboLists(allData);
					// 发送该信息到myhander
					myhander.sendMessage(message);
				} else {
					message.obj = setWeiboList(allData);
					// 发送该信息到handerl
					handerl.sendMessage(message);
				}

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 将返回信息转换为微博列表
	 * 
	 * @param allData
	 *            返回信息
	 * @return 微博列表
	 */
	public List<WeiBoInfo> setWeiboList(String allData) {
		// If parsing throws partway, for a reply that is not a JSON array or a bad item, the trace
		// is printed and the items parsed so far are returned, so a partial page can reach the
		// handler.
		List<WeiBoInfo> list1 = new ArrayList<WeiBoInfo>();
		boolean notBlank = StringUtils.isNotBlank(allData);
		try {
			if (notBlank) {
				JSONArray json = new JSONArray(allData.toString());
				for (int i = 0; i <= json.length() - 1; i++) {
					JSONObject item = json.getJSONObject(i);
					WeiBoInfo infos = WeiBoInfo.setWeiBoInfoAll(item);
					list1.add(infos);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list1;
	}

	/**
	 * 将返回信息转换为微博列表
	 * 
	 * @param allData
	 *            返回信息
	 * @return 微博列表
	 */
	public List<myWeiBoInfo> setmyWeiboLists(String allData) {
		// Same as setWeiboList but builds myWeiBoInfo items, with the same partial result on
		// failure.
		List<myWeiBoInfo> list1 = new ArrayList<myWeiBoInfo>();
		boolean notBlank = StringUtils.isNotBlank(allData);
		try {
			if (notBlank) {
				JSONArray json = new JSONArray(allData.toString());
				for (int i = 0; i <= json.length() - 1; i++) {
					JSONObject item = json.getJSONObject(i);
					myWeiBoInfo infos = myWeiBoInfo.setWeiBoInfoAll(item);
					list1.add(infos);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list1;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
		// Reads the tag stored on the row's txt_uname view and passes it as a string extra "uids";
		// a null tag becomes the text "null".
		TextView txt = (TextView) view.findViewById(R.id.txt_uname);
		Intent intent = new Intent(My_weiboactivity.this,
				WeiboParticularActivity.class);
		intent.putExtra("uids", "" + txt.getTag());
		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		// Each refresh fetches the first page; offline, notifyDidRefresh is called here because no
		// handler message will arrive to stop the indicator.
		page = 1;
		if (!NetConnected.HttpTest(My_weiboactivity.this)) {
			Toast toast = Toast.makeText(My_weiboactivity.this, "网络连接有误。请检查网络",
					Toast.LENGTH_LONG);
			toast.show();
			mPullDownView.notifyDidRefresh();
		} else {
			// 显示的广播
			if (type == 2) {
				LooMess(34, WHAT_DID_REFRESH);
			}
			// 搜索微博
			else if (type == 1) {
				LooMess(33, WHAT_DID_REFRESH);
			}
			// 我的微博
			else {
				LooMess(WHAT_DID_REFRESH);
			}
		}

	}

	@Override
	public void onMore() {
		// Incremented before the request; both the offline branch and the handlers' empty-page
		// case decrement it back.
		page++;
		if (!NetConnected.HttpTest(My_weiboactivity.this)) {
			Toast toast = Toast.makeText(My_weiboactivity.this, "网络连接有误。请检查网络",
					Toast.LENGTH_LONG);
			toast.show();
			page--;
			mPullDownView.notifyDidMore();
		} else {
			// 显示的广播
			if (type == 2) {
				LooMess(34, WHAT_DID_MORE);
			}
			// 搜索微博
			else if (type == 1) {
				LooMess(33, WHAT_DID_MORE);
			}
			// 我的微博
			else {
				LooMess(WHAT_DID_MORE);
			}
		}
	}

}
