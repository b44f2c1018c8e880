/*
 * Shows one user's profile page. The header holds the user's name, counts, signature, sex, avatar
 * and follow state, and a pull-to-refresh list of that user's posts sits below it. Network calls
 * run on plain worker threads that post Messages to handerl, which updates views on the UI thread.
 * Loading is chained: a what=1, code 21 request fetches the profile, and its handler branch stores
 * uname and then requests the feed with code 13 as XINXI, whose items are appended. A refresh
 * requests the feed as SHUXIN, which replaces the list. The listeners, the handler and the request
 * builders share page, uname, ifguanzhu and list.
 */
package zqc.zju;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.MyListView;
import zqc.zju.util.MyListView.OnRefreshListener;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.zuiyoung.R;

public class Homepage_activity extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * 微博列表
	 */
	private WeiBoAdapater adapter = null;
	/** 消息类型 */
	private final int SHUXIN = 0, GENGDUO = 1, XINXI = 3;
	/**
	 * uid comes from the launching intent's "uid" extra. uname and uicon stay empty until the
	 * profile reply fills them, and the feed query sends uname, so the feed is requested only
	 * after that reply.
	 */
	private String uid = "", uname = "",uicon="";
	/**
	 * The adapter holds this same list instance, so it must be changed in place (addAll, clear)
	 * and never reassigned, or the rows would stop following it.
	 */
	private List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
	MyListView listView;
	
	// 用户信息
	private TextView txt_name, txt_fensi, txt_guanzhu, txt_weibo;
	// 关注图标，头像图标
	private ImageView img_guanzhu, img_icon;
	/**
	 * Holds the server's "following" value, where "0" means not following. It starts as "", which
	 * is not "0", so a tap on the follow icon before the profile arrives sends code 26.
	 */
	private String ifguanzhu = "";
	// 简介
	private TextView my_friends_location;
	// 性别
	private ImageView my_friends_sex;
	
	private ImageView button_sent_msg;
	

	/**
	 * 1-based page number sent with feed queries. It is reset to 1 by a refresh or the post-count
	 * tab and increased when the list is scrolled to its end.
	 */
	private int page = 1;
	// 微博数量
	private int myweibocun;
	/**
	 * weibocun grows by the array length of every reply parsed in setWeiboList, across pages and
	 * refreshes. myweibocun holds the profile's feed_count.
	 */
	private int weibocun;
	ProgressBar bar_loading;

	// 标签栏
	private LinearLayout layout_rizhi, layout_xiangce, layout_weiba,
			layout_shoucang, layout_weibo, layout_fensi, layout_guanzhu;
	// 标签栏文字
	private TextView textView_rizhi, textView_xiangce, textView_sixin,
			textView_shoucang, textView_weiba;

	
	
	private ProgressDialog dialogs;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pagehome_layout);
		dialogs=new ProgressDialog(this);
		dialogs.setMessage("正在很拼命加载...");
		dialogs.setIndeterminate(true);
		dialogs.setCancelable(false);
		// Preferences are read and imageView_head is found before setMeBackgroud runs, because
		// that method writes into imageView_head. A missing "mebackgroud" key falls back to "1".
		share = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String me_bg = share.getString("mebackgroud", "1");
		imageView_head = (ImageView) this.findViewById(R.id.imageView_head);
		setMeBackgroud(me_bg);
		listView = (MyListView) findViewById(R.id.listView1ss_home);
		listView.setDividerHeight(5);
		bar_loading = (ProgressBar) findViewById(R.id.bar_loading);

		this.findViewById(R.id.imageButton_home).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {		
						finish();
					}
				});
		adapter = new WeiBoAdapater(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		txt_name = (TextView) this.findViewById(R.id.guanliyuan_name);
		txt_fensi = (TextView) this.findViewById(R.id.textView_fensi);
		txt_guanzhu = (TextView) this.findViewById(R.id.textView_guanzhu);
		txt_weibo = (TextView) this.findViewById(R.id.textView_weibo);
		img_icon = (ImageView) this.findViewById(R.id.imageView_icon);
		img_guanzhu = (ImageView) this.findViewById(R.id.button_guanzhu);
		button_sent_msg=(ImageView)findViewById(R.id.button_sent_msg);
		button_sent_msg.setOnClickListener(this);
		
		my_friends_sex = (ImageView) findViewById(R.id.my_friends_sex);
		my_friends_location = (TextView) findViewById(R.id.my_friends_location);

		textView_shoucang = (TextView) findViewById(R.id.textView_shoucang);
		textView_rizhi = (TextView) findViewById(R.id.textView_rizhi);
		textView_xiangce = (TextView) findViewById(R.id.textView_xiangce);
		textView_sixin = (TextView) findViewById(R.id.textView_sixin);
		textView_weiba = (TextView) findViewById(R.id.textView_weiba);

		layout_weibo = (LinearLayout) findViewById(R.id.layout_weibo);
		layout_weibo.setOnClickListener(this);
		layout_guanzhu = (LinearLayout) findViewById(R.id.layout_guanzhu);
		layout_guanzhu.setOnClickListener(this);
		layout_fensi = (LinearLayout) findViewById(R.id.layout_fensi);
		layout_fensi.setOnClickListener(this);
		layout_shoucang = (LinearLayout) findViewById(R.id.layout_shoucang);
		layout_shoucang.setOnClickListener(this);
		layout_rizhi = (LinearLayout) findViewById(R.id.layout_rizhi);
		layout_rizhi.setOnClickListener(this);
		layout_xiangce = (LinearLayout) findViewById(R.id.layout_xiangce);
		layout_xiangce.setOnClickListener(this);
		layout_weiba = (LinearLayout) findViewById(R.id.layout_weiba);
		layout_weiba.setOnClickListener(this);

		uid = getIntent().getStringExtra("uid");
		// Without a connection only a toast is shown and nothing loads. Otherwise the profile
		// request starts the load chain, and the visit is recorded in parallel.
		if (!NetConnected.HttpTest(Homepage_activity.this)) {
			Toast.makeText(Homepage_activity.this, "网络连接有误。请检查网络",
					Toast.LENGTH_LONG).show();
		} else {
			bar_loading.setVisibility(View.VISIBLE);
			LooMess(1, 21, uid);
			AddVistHistory();
		}
		/**
		 * 加关注或者取消关注
		 */
		img_guanzhu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Code 25 is sent when not following and 26 otherwise. The reply, not this tap,
				// decides the icon shown afterwards.
				if (ifguanzhu.equals("0")) {
					GuanzhuWeibo(25, uid);
				} else {
					GuanzhuWeibo(26, uid);
				}
			}
		});
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				bar_loading.setVisibility(View.VISIBLE);
				// A refresh goes back to page 1 and fetches the feed as SHUXIN, which replaces the
				// rows. An empty reply leaves the old rows in place.
				page = 1;
				LooMess(SHUXIN, 13, uid);
				listView.onRefreshComplete();
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (listView.getLastVisiblePosition() == (listView
							.getCount() - 1)) {
						// When the list comes to rest on its last row, page is increased and the
						// profile is reloaded. That reply then requests the feed at the new page
						// and appends it. For example, page 1 on screen, scroll to the bottom,
						// page becomes 2, and the code 13 query sends page=2&count=20.
						if (!NetConnected.HttpTest(Homepage_activity.this)) {
							Toast.makeText(Homepage_activity.this,
									"网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
						} else {
							bar_loading.setVisibility(View.VISIBLE);
							page++;
							LooMess(1, 21, uid);
						}
					}
					listView.getFirstVisiblePosition();
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		
		
		img_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens UserInfoActivity for the same uid and then finishes this page, so Back
				// does not return here.
				Intent mIntent = new Intent(Homepage_activity.this,
						UserInfoActivity.class);
				mIntent.putExtra("uid",uid);
				Homepage_activity.this
						.startActivityForResult(mIntent, XINXI);
				Homepage_activity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});

		ManageActivity.addActiviy("Homepage_activity", this);
	}

	/**
	 * Turns a JSON array reply into WeiBoInfo items. Blank input gives an empty list. If an
	 * element fails to parse, the items built before it are still returned, because list1 is
	 * returned after the catch. For example, a failure at index 2 returns items 0 and 1.
	 */
	public List<WeiBoInfo> setWeiboList(String allData) {
		List<WeiBoInfo> list1 = new ArrayList<WeiBoInfo>();
		
		try {
			if (StringUtils.isNotBlank(allData)) {
				JSONArray json = new JSONArray(allData.toString());
				weibocun = weibocun + json.length();
				for (int i = 0; i <= json.length() - 1; i++) {
					JSONObject item = json.getJSONObject(i);
					WeiBoInfo infos = WeiBoInfo.setWeiBoInfoAll(item);
					list1.add(infos);
				}
				return list1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list1;

	}

	/**
	 * Created in a field initializer on the thread that builds the activity, so handleMessage runs
	 * there and worker threads reach the views only through it. what values: 1 is the profile, 2
	 * is the follow result, XINXI (3) appends posts, SHUXIN (0) replaces them.
	 */
	Handler handerl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bar_loading.setVisibility(View.GONE);
				if (msg.obj != null) {
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						// uname must be set before the LooMess(XINXI) call below, because the feed
						// query body includes user_name.
						uname = json.getString("uname");
						txt_name.setText(json.getString("uname"));
						JSONObject js = json.getJSONObject("count_info");
						txt_fensi.setText(js.getString("follower_count"));
						txt_guanzhu.setText(js.getString("following_count"));

						
						if (js.has("favorite_count")) {
							textView_shoucang.setText(js.getString("favorite_count"));
						}
						if (json.has("blogCount")) {
							textView_rizhi.setText(json.getString("blogCount"));
						}
						if (json.has("photoCount")) {
							textView_xiangce.setText(json.getString("photoCount"));
						}

						// feed_count is parsed as an integer into myweibocun and is also shown as
						// the post count.
						myweibocun = Integer.parseInt(js
								.getString("feed_count"));
						txt_weibo.setText(js
								.getString("feed_count"));
						JSONObject is = json.getJSONObject("follow_state");
						ifguanzhu = is.getString("following");
						if (ifguanzhu.equals("0")) {
							img_guanzhu
									.setImageResource(R.drawable.home_select);
						} else {
							img_guanzhu
									.setImageResource(R.drawable.home_select_on);
						}
						// Only the exact value "男" selects the male icon. Any other value,
						// including an empty one, shows the female icon.
						if (json.getString("sex").equals("男")) {
							my_friends_sex
									.setBackgroundResource(R.drawable.icon_male);
						} else {
							my_friends_sex
									.setBackgroundResource(R.drawable.icon_female);
						}
						// A missing or blank signature shows a fixed placeholder line instead.
						if (json.has("signature")&&StringUtils.isNotBlank(json.getString("signature"))) {
							my_friends_location.setText(json
									.getString("signature"));
						} else {
							my_friends_location.setText("他还没写青春宣言");
						}
						// The avatar URL is kept in uicon for the chat screen and downloaded into
						// img_icon off the UI thread.
						uicon=json.getString("avatar_middle");
						new Down_asyatastk(img_icon).execute(json.getString("avatar_middle"));
						LooMess(XINXI, 13, uid);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("home.debug", "" + e.toString());
					}
				}
			} else if (msg.what == 2) {
				// arg1 is the parsed "following" value. If the reply was blank or lacked a valid
				// "following", arg1 keeps the zero that Message.obtain gives, and the icon shows
				// "not following".
				if (msg.arg1 == 1) {
					img_guanzhu.setImageResource(R.drawable.home_select_on);
					ifguanzhu = "1";
				} else {
					img_guanzhu.setImageResource(R.drawable.home_select);
					ifguanzhu = "0";
				}
			} else if (msg.what == XINXI) {
				if (msg.obj.toString() != null) {
					List<WeiBoInfo> strings = setWeiboList(msg.obj.toString());
					// An empty page means the end of the feed, so a toast is shown instead of
					// changing the list.
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(Homepage_activity.this, "没有更多内容", Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.what == SHUXIN) {
				bar_loading.setVisibility(View.GONE);
				if (msg.obj.toString() != null) {
					List<WeiBoInfo> strings = setWeiboList(msg.obj.toString());
					if (!strings.isEmpty()) {
						// removeAll(list) empties the list in place, keeping the instance the
						// adapter holds.
						list.removeAll(list);
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Posts the current user's id (mid) and the visited uid to endpoint 183. The reply is ignored
	 * and no message reaches the handler.
	 */
	public void AddVistHistory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String lastMessages_Url = GetRealURL.getRealUrl(appState, 183);
				String mid = appState.getUid();
				String str = "&mid=" + mid + "&uid=" + uid;
				PostUtil.sendPost(lastMessages_Url, str);
				// quit is called before loop, so loop returns at once and the thread ends instead
				// of blocking on an empty queue.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * 获取微博数据
	 * 
	 * @param what
	 *            为呈现的类型
	 * */
	public void LooMess(final int what, final int code, final String id) {
		// Runs the POST on a new thread. The raw reply becomes msg.obj and what picks the handler
		// branch, so one call both fetches and routes the result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String lastMessages_Url = GetRealURL.getRealUrl(appState, code);
				String mid = appState.getUid();
				Message age = Message.obtain();
				String str = "";
				if (code == 21) {
					// what only chooses the handler branch. The code chooses the body: 21 sends
					// mid and user_id, and every other code sends a paged feed query of 20 items
					// with since_id and max_id fixed at 0.
					age.what = what;
					str = "&mid=" + mid + "&user_id=" + id;
				} else {
					age.what = what;
					str = "user_id=" + id + "&user_name=" + uname
							+ "&since_id=" + "0" + "&max_id=" + "0"
							+ "&count=20&page=" + page;
				}
				// Builds the request from the current page and uname at send time, so changes to
				// them after the call starts still affect this request.
				String allData = PostUtil.sendPost(lastMessages_Url, str);
				Log.i("home.debug", "=========" + allData);
				age.obj = allData;
				handerl.sendMessage(age);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * 关注或取消关注
	 * 
	 * @param caode
	 *            code
	 * @param userid
	 *            被关注人的id
	 * ***/
	public void GuanzhuWeibo(final int caode, final String userid) {
		// Sends the follow or unfollow request and always posts what=2, even on a blank or
		// unparseable reply, so the icon is reset either way.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String lastMessages_Url = GetRealURL.getRealUrl(appState, caode);
				String mid = appState.getUid();
				String str = "&mid=" + mid + "&user_id=" + userid;
				String allData = PostUtil.sendPost(lastMessages_Url, str);
				Message age = Message.obtain();
				age.what = 2;
				if (StringUtils.isNotBlank(allData)) {
					JSONObject json;
					try {
						json = new JSONObject(allData);
						String sr = json.getString("following");
						// A "following" value that is not a number throws NumberFormatException,
						// which this catch does not handle.
						age.arg1 = Integer.parseInt(sr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				handerl.sendMessage(age);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private ImageView imageView_head;
	private SharedPreferences share;
	public final String FILENAME = "zuiyongSetting";// 存配置信息

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_sent_msg:
			// Opens the chat with this user's id, name and avatar URL. Before the profile loads,
			// the name and avatar URL are still empty.
			Intent mintent=new Intent(Homepage_activity.this,ChatActivity.class);
			mintent.putExtra("user_id",uid);
			mintent.putExtra("mem_name",uname);
			mintent.putExtra("user_icon", uicon);
			startActivity(mintent);
			break;
		// Clears the list at once and reloads from page 1. The profile reply then requests and
		// appends the first feed page.
		case R.id.layout_weibo:
			if (!NetConnected.HttpTest(Homepage_activity.this)) {
				Toast.makeText(Homepage_activity.this, "网络连接有误。请检查网络",
						Toast.LENGTH_LONG).show();
			} else {
				bar_loading.setVisibility(View.VISIBLE);
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				LooMess(1, 21, uid);
			}
			break;
		case R.id.layout_guanzhu:
			// The follow list and the fan list open the same activity. They differ only in the
			// "from" extra, "userfocus" or "userfans".
			Intent focus = new Intent(Homepage_activity.this,
					MyFends_Activity.class);
			focus.putExtra("from", "userfocus");
			focus.putExtra("uid", uid);
			focus.putExtra("uname", uname);
			startActivity(focus);
			break;

		case R.id.layout_fensi:
			Intent fans = new Intent(Homepage_activity.this,
					MyFends_Activity.class);
			fans.putExtra("from", "userfans");
			fans.putExtra("uid", uid);
			fans.putExtra("uname", uname);
			startActivity(fans);
			break;

		default:
			break;
		}

	}

	/**
	 * Maps the stored skin number to a header image. Values outside 1–5 fall back to skin1, and
	 * the value is trimmed before parsing, so "3 " gives skin3. A non-numeric value throws
	 * NumberFormatException.
	 */
	private void setMeBackgroud(String me_bg) {
		int tag_bg;
		tag_bg = Integer.parseInt(me_bg.trim());
		switch (tag_bg) {
		case 1:
			imageView_head.setImageResource(R.drawable.skin1);
			break;
		case 2:
			imageView_head.setImageResource(R.drawable.skin2);
			break;
		case 3:
			imageView_head.setImageResource(R.drawable.skin3);
			break;
		case 4:
			imageView_head.setImageResource(R.drawable.skin4);
			break;
		case 5:
			imageView_head.setImageResource(R.drawable.skin5);
			break;
		default:
			imageView_head.setImageResource(R.drawable.skin1);
			break;
		}

	}

	/**
	 * The post id is read from the tag on the row's txt_uname view. A missing tag becomes the
	 * string "null" through the + "" concatenation.
	 */
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		TextView txt = (TextView) view.findViewById(R.id.txt_uname);
		Intent intent = new Intent(Homepage_activity.this,
				WeiboParticularActivity.class);
		intent.putExtra("uids", txt.getTag() + "");
		startActivity(intent);
	}

	/**
	 * Downloads one image URL in the background and sets the result on the ImageView given to the
	 * constructor, on the UI thread.
	 */
	public class Down_asyatastk extends AsyncTask<String, ImageView, Bitmap> {
		private ImageView img_view;

		public Down_asyatastk(ImageView img) {
			img_view = img;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn
						.setDoInput(true);
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Values below 1 are treated as 1 by BitmapFactory, so the image is decoded at
				// full size.
				options.inSampleSize = 0;
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;

		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// On a bad URL or I/O error the bitmap is null, which clears the ImageView.
			img_view.setImageBitmap(result);
		}
	}
}
