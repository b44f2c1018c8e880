/*
 * Shows people-search results in a pull-to-refresh list. Pages of users are fetched on background
 * threads, parsed from JSON into UserBena objects and handed to mUIHandler, which merges them into
 * the list that backs the adapter. The page field is shared paging state: onRefresh resets it to
 * 1, onMore increments it, and an empty "more" result rolls it back. Tapping a row's follow icon
 * flips that user's follow flag locally, sends the request through GuanzhuWeibo, and the server's
 * reply sets the icon through the same handler.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Homepage_activity;
import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.newview.PullDownView.OnPullDownListener;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 搜人的结果
 */
public class Senior_Search2 extends Activity implements OnPullDownListener,
		OnItemClickListener, OnClickListener {
	private PullDownView mPullDownView;
	private ListView listView;
	private ListBaser adapter;
	/**
	 * The same instance is given to ListBaser, so changing it and then calling
	 * notifyDataSetChanged is how new rows reach the screen.
	 */
	private List<UserBena> list = new ArrayList<UserBena>();
	private View mFooterView;
	private TextView mFooterTextView;
	private View mFooterLoadingView;
	/**
	 * One-based page number, read by the loader thread when it builds the query.
	 */
	private int page = 1;
	private int count = 20;
	// 用来记录传入的值
	private String param = null;
	private ImageButton search2_imageopen;
	private final static int WHAT_SER_LOAD_DATA = 0x00;
	private final static int WHAT_SER_REFRESH = 0x01;
	private final static int WHAT_SER_MORE = 0x02;
	private final static int NULL = 0x03;
	private final static int update_guanzhu = 0x04;
	/**
	 * Receives results from the worker threads; the message's what value tells it whether to fill,
	 * replace or append the list, or to update a follow icon.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_SER_LOAD_DATA:
				if (msg.obj != null) {
					List<UserBena> userbean = (List<UserBena>) msg.obj;
					if (!userbean.isEmpty()) {
						// The first load only fills an empty list, so rows a refresh already added
						// are not duplicated.
						if (list.isEmpty()) {
							list.addAll((userbean));
							adapter.notifyDataSetChanged();
						}
					}
				}
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_SER_REFRESH:
				if (msg.obj != null) {
					List<UserBena> userbean = (List<UserBena>) msg.obj;
					if (!userbean.isEmpty()) {
						// Clears the list in place; an empty refresh result leaves the old rows
						// showing.
						list.removeAll(list);
						list.addAll(userbean);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_SER_MORE:
				if (msg.obj != null) {
					List<UserBena> userbean = (List<UserBena>) msg.obj;
					if (!userbean.isEmpty()) {
						// Appends to the existing rows; loadData always sends a non-null list, so
						// only emptiness decides the branch.
						list.addAll(userbean);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page undoes the increment from onMore: if page 3 comes back
						// empty, page returns to 2 and the next onMore asks for page 3 again.
						page = page - 1;
						Toast.makeText(Senior_Search2.this, "没有更多内容",
								Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(Senior_Search2.this, "没有更多内容",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case update_guanzhu:
				// obj is null when GuanzhuWeibo could not parse the reply, and the icon is then
				// left unchanged.
				ImageView img_guan= (ImageView) msg.obj;
				if (img_guan == null) {
					break;
				}
				// arg1 is the server's "following" value, and 1 shows ico_47. This matches
				// getView, which shows ico_46 only for "0".
				if(msg.arg1==1){
					img_guan.setImageResource(R.drawable.ico_47);
				}else{
					img_guan.setImageResource(R.drawable.ico_46);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_senior__search2);
		param = getIntent().getStringExtra("param");
		mPullDownView = (PullDownView) findViewById(R.id.search_lazylist);
		search2_imageopen = (ImageButton) findViewById(R.id.search2_imageopen);
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setSelector(R.color.kong);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.color.kong));
		listView.setDividerHeight(2);
		adapter = new ListBaser(this, list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 停止滑动且已到最后一项时加载更多
					if (listView.getLastVisiblePosition() == (listView
							.getCount() - 1)) {
						onMore();
					}
					listView.getFirstVisiblePosition();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterView
				.findViewById(R.id.pulldown_footer_loading);
		// Tapping the footer also loads the next page and shows its loading indicator.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooterLoadingView.setVisibility(View.VISIBLE);
				onMore();
			}
		});
		listView.addFooterView(mFooterView);
		search2_imageopen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first page loads once the list, adapter and footer are in place.
		loadData(WHAT_SER_LOAD_DATA);
	}

	// 加载传递过来的数据
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// 获取全局变量AppData
				AppData appState = (AppData) getApplicationContext();
				// 从服务器拿取到的真实地址
				String url = GetRealURL.getRealUrl(appState, 122);
				// 拼接分页参数
				String query = param + "&page=" + page + "&count=" + count;
				url = url + query;
				String ss = PostUtil.sendPost(url, query);
				List<UserBena> bean = new ArrayList<UserBena>();
				// A blank response skips parsing, and an empty list is still sent so the pull view
				// finishes loading.
				if (StringUtils.isNotBlank(ss) && ss != null) {
					try {
						JSONObject jo = new JSONObject(ss.toString());
						JSONArray jsonarray = jo.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							UserBena zhuanfaBean = new UserBena();
							JSONObject json_item = jsonarray.getJSONObject(i);
							zhuanfaBean.setUid(json_item.getString("uid"));
							zhuanfaBean.setuNmae(json_item.getString("uname"));
							zhuanfaBean.setSex(json_item.getString("sex"));
							zhuanfaBean.setuIcon(json_item
									.getString("avatar_big"));
							// A missing usercount object, or any missing count inside it, becomes
							// "0", so rows show "粉丝：0" rather than failing.
							try {
								JSONObject json_obj = json_item
										.getJSONObject("usercount");
								try {
									zhuanfaBean.setuFensi(json_obj
											.getString("follower_count"));
								} catch (JSONException e) {
									zhuanfaBean.setuFensi("0");
									Log.e("Senior_Search2", e.toString());
								}
								try {
									zhuanfaBean.setuGuanzhu(json_obj
											.getString("following_count"));
								} catch (JSONException e) {
									zhuanfaBean.setuGuanzhu("0");
									Log.e("Senior_Search2", e.toString());
								}
								try {
									zhuanfaBean.setuWeibo(json_obj
											.getString("feed_count"));
								} catch (JSONException e) {
									zhuanfaBean.setuWeibo("0");
									Log.e("Senior_Search2", e.toString());
								}
							} catch (JSONException e) {
								zhuanfaBean.setuFensi("0");
								zhuanfaBean.setuGuanzhu("0");
								zhuanfaBean.setuWeibo("0");
							}
							// A missing follow_state throws to the outer catch. Parsing stops
							// there, but users added before that item are kept in bean.
							JSONObject follow_state = json_item
									.getJSONObject("follow_state");
							zhuanfaBean.setuIFguanzhu(follow_state
									.getString("following"));
							bean.add(zhuanfaBean);
						}
					} catch (JSONException e) {
						Log.e("Senior_Search2", e.toString());
					}
				}
				// The what value comes from the caller, so one loader serves the initial load,
				// refresh and more.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = bean;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.senior__search2, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search2_imageopen:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		TextView txt_uname = (TextView) view
				.findViewById(R.id.sousou_item_text_uname);
		// The uid was stored as the name view's tag in getView.
		String uid = (String) txt_uname.getTag();
		Intent inte = new Intent(this, Homepage_activity.class);
		inte.putExtra("uid", uid);
		startActivityForResult(inte, 0);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData(WHAT_SER_REFRESH);
	}

	@Override
	public void onMore() {
		page++;
		loadData(WHAT_SER_MORE);
	}

	/**
	 * Adapter over the activity's shared list; each call to getView rebinds every field of the
	 * row.
	 */
	private class ListBaser extends BaseAdapter {
		List<UserBena> bean;
		Context context;

		public ListBaser(Context context, List<UserBena> bean) {
			this.context = context;
			this.bean = bean;
		}

		@Override
		public int getCount() {
			return bean.size();
		}

		@Override
		public Object getItem(int position) {
			return bean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, which is why every view below is set again for each position.
			if(convertView == null) {
				convertView = LayoutInflater.from(Senior_Search2.this).inflate(R.layout.sousoufends_layout, null);
			}
			final UserBena userbean= bean.get(position);

			TextView txt_uname = (TextView) convertView
					.findViewById(R.id.sousou_item_text_uname);

			TextView txt_fensi = (TextView) convertView
					.findViewById(R.id.sousou_item_text_fensi);


			ImageView images_icon = (ImageView) convertView
					.findViewById(R.id.sousou_item_image_iacon);
			
			ImageView images_sex = (ImageView) convertView
					.findViewById(R.id.sousou_item_iamge_sex);
			
			final ImageView images_guanzhu = (ImageView) convertView
					.findViewById(R.id.sousou_item_iamge_guanzhu);
			
			// Only "0" counts as not followed; any other value shows the followed icon.
			if(userbean.getuIFguanzhu().equals("0")){
				images_guanzhu.setImageResource(R.drawable.ico_46);
			}else{
				images_guanzhu.setImageResource(R.drawable.ico_47);
			}
			txt_uname.setText(userbean.getuNmae());
			txt_uname.setTag(userbean.getUid());
			txt_fensi.setText("粉丝：" + userbean.getuFensi());
			// Only "2" shows the female icon; any other value shows the male icon.
			if(userbean.getSex().equals("2")){
				images_sex.setImageResource(R.drawable.icon_female);
			}else{
				images_sex.setImageResource(R.drawable.icon_male);
			}
			// 头像加载
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(userbean.getuIcon(), images_icon);
			
			images_icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(Senior_Search2.this, Homepage_activity.class);
					inte.putExtra("uid", userbean.getUid());
					startActivityForResult(inte, 0);
				}
			});
			// The listener is rebuilt on each bind so it captures this row's user. The flag flips
			// at once, and the icon changes when the server's answer reaches the handler.
			images_guanzhu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!NetConnected.HttpTest(Senior_Search2.this)){
						Toast.makeText(Senior_Search2.this, "网络连接有误", Toast.LENGTH_SHORT).show();
					}
					// Passes code 25 when the user is not followed and 26 otherwise, so the same
					// method serves both directions.
					if(userbean.getuIFguanzhu().equals("0")){
						GuanzhuWeibo(25,userbean.getUid(), images_guanzhu);
						userbean.setuIFguanzhu("1");
					}else{
						GuanzhuWeibo(26,userbean.getUid(), images_guanzhu);
						userbean.setuIFguanzhu("0");
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 
	 * 新开线程来关注或者取消关注用户
	 * 
	 * @param code
	 * @param uid
	 * @param image
	 */
	public void GuanzhuWeibo(final int code,final String uid,final ImageView image) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// 获取全局变量AppData
				AppData appData = (AppData) getApplicationContext();
				// The request URL comes from GetRealURL using the code passed by the caller.
				String url = GetRealURL.getRealUrl(appData, code);
				// 拼接当前用户id和目标用户id
				String postString = "&mid=" + appData.getUid()
						+ "&user_id=" + uid;
				String ss = PostUtil.sendPost(url, postString);
				// 用来记录当前的uid是关注或者是取消
				Message message = Message.obtain();
				// This is set before parsing, so the handler receives the message even when
				// parsing fails; obj is then null.
				message.what = update_guanzhu;
				try {
					JSONObject jsonObject = new JSONObject(ss);
					String status = jsonObject.getString("following");
					// The numeric "following" value from the reply goes into arg1, which the
					// handler uses to pick the icon.
					message.arg1 = Integer.parseInt(status);
					message.obj = image;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mUIHandler.sendMessage(message);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
