/*
 * Shows a class group's post feed in a pull-down list and only lets the post, photo and member
 * buttons through while the user counts as having a class. On create, a worker thread asks the
 * server for the user's school, college and class, and posts the answer as message 4. mUIHandler
 * then either fetches the class details (message 66) and after them the first page of posts, or
 * hides the list and starts a countdown that opens the certification screen. Worker threads only
 * post results, and the handler on the main thread is the one place that changes list and calls
 * the adapter. Class name, icon and id live in static fields, and onResume reads them again.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;

/**-------------------------------==
 * 我的主页(班团微博)
 *----------------------------------------------*/
public class Myhome extends Activity  implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener ,View.OnClickListener{

	private PullDownView mPullDownView;
	private TextView text_xueyuanname, text_banjiname;
	private ImageView banji_icon;
	private RelativeLayout bantuan_picture,bantuan_friends;
	/**
	 * Static, so every instance shares them; message 66 fills them and onResume reads BT_name
	 * again.
	 */
	public static String BT_name, BT_year, XX_name, XY_name;// 当前班级信息
	/**
	 * Set only by Down_asyatastk.doInBackground, on its worker thread, and shown again in
	 * onResume.
	 */
	public static Bitmap bantuan_icon;
	private TextView notify_for_info;

	/**
	 * True means the next animaes call expands (shows lineralayout, rotates 0 to 90); false means
	 * it collapses.
	 */
	private boolean IFSTATEAT = true;
	private ImageView ImageBtn, imageview;
	private LinearLayout progressbar;
	private ListView lineralayout;
	RotateAnimation rotateanimation;
	private Context mContext;
	/**
	 * Starts true, so until message 66 is handled the send, photo and member buttons behave as if
	 * the user has a class; it turns false only when the class reply is blank or too short.
	 */
	public static boolean IFBANTUANRENSHU = true;

	/**
	 * The handler also switches on 4 (GET_RENZHENG_INFO), 5 (countdown) and 66 (class info), so a
	 * new code must not reuse these values.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int NULL = 3;

	private WeiBoAdapater adapter = null;
	private ListView listView = null;
	/**
	 * Backing list of adapter; mutated only inside mUIHandler, so always on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	private List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
	private boolean IFOPEN = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bantuan_activity_main);

		mPullDownView = (PullDownView) findViewById(R.id.bantuan_weibolistview);
		text_xueyuanname = (TextView) findViewById(R.id.bantuanxueyuan_name);
		text_banjiname = (TextView) findViewById(R.id.bantuanbanji_name);
		banji_icon = (ImageView) findViewById(R.id.bantuanimage_icon);
		bantuan_picture=(RelativeLayout) findViewById(R.id.bantuan_picture);
		bantuan_picture.setOnClickListener(this);
		bantuan_friends=(RelativeLayout) findViewById(R.id.bantuan_friends);
		bantuan_friends.setOnClickListener(this);
		notify_for_info = (TextView) findViewById(R.id.notify_for_info);
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setSelector(R.color.kong);// 透明的选中背景
		listView.setOnItemClickListener(this);// 添加监听事件
		listView.setDivider(getResources().getDrawable(R.color.kong));
		listView.setDividerHeight(15);

		adapter = new WeiBoAdapater(Myhome.this, list);
		listView.setAdapter(adapter);


		mPullDownView.enableAutoFetchMore(true, 1);// 监听底部自动加载滚动
		if (NetConnected.HttpTest(Myhome.this)) {
			
			// Start of the load chain: message 4 checks for a class, then message 66 loads the
			// class info, then loadData(WHAT_DID_LOAD_DATA) fills the list.
			getRenZhengInfo();
		}else{
			Toast.makeText(Myhome.this, "网络连接有误。请检查网络",Toast.LENGTH_LONG).show();}
		
		findViewById(R.id.imageButton_open).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		
		findViewById(R.id.bantuan_weibosend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same class-membership gate as onClick; the "5" extra goes to
						// IssueWeiboActivity unchanged.
						if (IFBANTUANRENSHU) {
							Intent intent = new Intent(Myhome.this,
									IssueWeiboActivity.class);
							intent.putExtra("KEY", "5");
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {
							Toast.makeText(Myhome.this, "您还没有加入任何班级",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		// 更多：班团设置
		findViewById(R.id.button1).setVisibility(View.VISIBLE);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Myhome.this, StupActivity.class);
				intent.putExtra("alert", "1");
				startActivity(intent);
			}
		});

	}

	/**
	 * 判断用户是否有班级
	 */
	private void getRenZhengInfo(){
		// A blank reply posts no message, so the chain stops there and the list stays empty; if
		// JSON parsing fails partway, the fields not yet read stay null in infomap but the message
		// is still sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppData appState = (AppData) getApplicationContext();
				String path = GetRealURL.getRealUrl(appState, 114);
				String param = "";
				String result = PostUtil.sendPost(path, param);
				// Index 0 to 2 hold ids and 3 to 5 hold names; the handler checks index 5 (class
				// name) and 2 (class id).
				String[] infomap = new String[6];
				if(StringUtils.isNotBlank(result)){
					try {
						JSONObject ject = new JSONObject(result.toString());
						infomap[0] = ject.getString("school_id");
						infomap[1] = ject.getString("college_id");
						infomap[2] = ject.getString("class_id");
						infomap[3] = ject.getString("school");
						infomap[4] = ject.getString("college");
						infomap[5] = ject.getString("class");
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(4);
					msg.obj = infomap;
					msg.sendToTarget();
				}
			}
		}).start();
	}
	

	@Override
	protected void onResume() {
		// On the first resume the server has not answered yet, so these statics may still be null
		// or hold values from an earlier instance.
		text_banjiname.setText(BT_name);
		banji_icon.setImageBitmap(bantuan_icon);

		super.onResume();
	}

	public void showToastk(String sr) {
		Toast toast = Toast.makeText(Myhome.this, sr, 2000);
		toast.show();
	}
	
	/**
	 * Set true by message 4 when a class name and id are present, false otherwise.
	 */
	private boolean IFRENZHENG = false;// 是否已经认证过

	/** 加载班级信息 */
	public void JiaZaixinxi() {
		// Sends the raw reply string as message 66 even when it is null; the handler ignores a
		// null obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String path = GetRealURL.getRealUrl(appState, 31);
				appState.getUid();
				String param = "";
				Message msg = Message.obtain();
				msg.what = 66;
				String result = PostUtil.sendPost(path, param);
				msg.obj = result;
				mUIHandler.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * what is passed through unchanged as msg.what, so the handler decides whether the page
	 * replaces the list (refresh) or is appended (load or more). Parsing happens here, on the
	 * worker thread.
	 */
	public void loadData(final int what /* 类型 */){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				
				AppData appState = (AppData) getApplicationContext();
				String path = GetRealURL.getRealUrl(appState, 30);// 微博
				appState.getUid();
				// Uses the current static bantuanid and page with a fixed count of 20; e.g. the
				// second onMore after the first load sends
				// classgroup_id=<id>&since_id=0&max_id=0&count=20&page=3.
				String param = "classgroup_id=" + Myhome.bantuanid + "&since_id=0&max_id=0&count=20&page=" + page;
				
				Message msg = Message.obtain();
				msg.what = what;
				String result = PostUtil.sendPost(path, param);
				List<WeiBoInfo> list = setWeiboList(result);
				msg.obj = list;
				Looper.myLooper().quit();
				mUIHandler.sendMessage(msg);
				
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Never returns null: a blank reply gives an empty list, and a parse error keeps the items
	 * read before it, e.g. a failure on item 3 returns items 0 to 2. An empty result is what makes
	 * WHAT_DID_MORE roll page back.
	 */
	public List<WeiBoInfo> setWeiboList(String result){
		JSONArray ray;
		List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
		try {

			if (StringUtils.isNotBlank(result)) {
				ray = new JSONArray(result.toString());
			

				for (int i = 0; i <= ray.length() - 1; ++i) {

					WeiBoInfo info = WeiBoInfo.setWeiBoInfoAll(
							ray.getJSONObject(i), false, "1");
					
					list.add(info);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 1-based page sent to the server: onRefresh resets it to 1, onMore increments it, and an
	 * empty load-more decrements it again.
	 */
	private int page = 1;
	private final int GET_RENZHENG_INFO = 4;
	/**
	 * loadData reads this when its thread runs, so a refresh or load-more started before message
	 * 66 sets the real id sends the default 1.
	 */
	public static int bantuanid = 1;// 储存当前班级的ID

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Initial load appends, and notifyDidLoad is called even for an empty or null result
			// so the pull view leaves its loading state.
			case WHAT_DID_LOAD_DATA:
				if(msg.obj != null){
					List<WeiBoInfo> refreshWeibos = (List<WeiBoInfo>) msg.obj;
					if(!refreshWeibos.isEmpty()){
						list.addAll(refreshWeibos);
						adapter.notifyDataSetChanged();
					}
						
				}
				
				mPullDownView.notifyDidLoad();
				break;
			case GET_RENZHENG_INFO:
				if(msg.obj != null){
					String[] infomap = (String[]) msg.obj;
					// Both the class name and the class id must be non-blank to go on and load the
					// class details.
					if(StringUtils.isNotBlank(infomap[5]) && StringUtils.isNotBlank(infomap[2])){
						IFRENZHENG = true;
						JiaZaixinxi();
					}else{
						// No class: hide the feed and start the countdown that message 5 handles.
						setTimerNotify();
						mPullDownView.setVisibility(View.GONE);
						IFRENZHENG = false;
					}
				}
				
				break;
			case WHAT_DID_REFRESH:
				if(msg.obj != null){
					List<WeiBoInfo> refreshWeibos = (List<WeiBoInfo>) msg.obj;
					if(!refreshWeibos.isEmpty()){
						// Clears the list only when the new page has items, so an empty refresh
						// keeps the old posts.
						list.removeAll(list);
						list.addAll(refreshWeibos);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				if(msg.obj != null){
					List<WeiBoInfo> lv = (List<WeiBoInfo>) msg.obj;
					if(!lv.isEmpty()){
						list.addAll(lv);
						adapter.notifyDataSetChanged();
					}else{
						// Example: onMore raised page to 3 and page 3 came back empty, so page
						// returns to 2 and the next onMore asks for 3 again.
						page--;
						Toast.makeText(Myhome.this, "没有更多内容", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(Myhome.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case 66:
				if(msg.obj != null){
					// The reply must be non-blank and longer than 82 characters to count as
					// membership; anything else marks the user as having no class.
					if (StringUtils.isNotBlank((String) msg.obj)
							&& msg.obj.toString().length() > 82) {
						IFBANTUANRENSHU = true;
						String retrun = msg.obj.toString();
						JSONObject jsonbj;
						try {
							jsonbj = new JSONObject(retrun);
							// 把后台返回的参数
							BT_year = jsonbj.getString("year");
							XY_name = jsonbj.getString("college");
							XX_name = jsonbj.getString("school");
							text_xueyuanname.setText(XY_name);
							BT_name = jsonbj.getString("class");
							text_banjiname.setText(BT_name);
							// bantuanid must be set before the loadData call below, since the post
							// request reads it.
							bantuanid = Integer.parseInt(jsonbj.getString("id"));
							BitmapManager b = new BitmapManager();
							// The logo is loaded into banji_icon only; the static bantuan_icon is
							// not changed here.
							b.loadBitmap("http://www.campus-site.example/"
									+ jsonbj.getString("logo"), banji_icon);

							// The first page of posts is requested only after the class id is
							// known.
							loadData(WHAT_DID_LOAD_DATA);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						IFBANTUANRENSHU = false;
						Toast.makeText(Myhome.this, "您还没有加班团", Toast.LENGTH_SHORT)
								.show();
						mPullDownView.notifyDidMore();
					}
				}
				break;
			
			// setTimerNotify posts "1" and then "0"; on "0" this screen opens CertifiedInfo and
			// finishes itself.
			case 5:
				if(msg.obj != null){
					String times = (String) msg.obj;
					if(times.trim().equals("0")){
						Intent mIntent = new Intent(Myhome.this,CertifiedInfo.class);
						mIntent.putExtra("from", "shetuan");// 区分是不是活动报名
						startActivityForResult(mIntent, 12);
						finish();
					}
				}
				break;
			}
			
			
		
		};
	};

	/**
	 * Rotates view 90 degrees about its center and toggles lineralayout; setFillAfter keeps the
	 * rotated pose after the 300 ms animation.
	 */
	public void animaes(View view) {
		float FloatX = view.getWidth() / 2.0f;
		float FloatY = view.getHeight() / 2.0f;
		if (IFSTATEAT) {
			lineralayout.setVisibility(View.VISIBLE);
			rotateanimation = new RotateAnimation(0, 90, FloatX, FloatY);
			IFSTATEAT = false;
		} else {
			lineralayout.setVisibility(View.GONE);
			rotateanimation = new RotateAnimation(90, 0, FloatX, FloatY);
			IFSTATEAT = true;
		}
		rotateanimation.setDuration(300);
		rotateanimation.setFillAfter(true);
		view.startAnimation(rotateanimation);
	}
	/**加载图片*/
	public class Down_asyatastk extends AsyncTask<String, ImageView, Bitmap> {

		private ImageView img_view;

		public Down_asyatastk(ImageView img) {
			this.img_view = img;
			img_view.setImageResource(R.drawable.preview_pic_loading);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			URL url;

			Bitmap bitmap = null;
			try {
				url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection(); // 利用URLConnection来获取图片
				conn.setDoInput(true);
				conn.connect();
				InputStream ins = conn.getInputStream();

				BitmapFactory.Options opt = new BitmapFactory.Options();
				// BitmapFactory treats a sample size of 1 or less as 1, so the image is decoded at
				// full size.
				opt.inSampleSize = 0;

				bitmap = BitmapFactory.decodeStream(ins, null, opt);
				bantuan_icon = bitmap;

				ins.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			img_view.setImageBitmap(result);

		}

	}
	
	/**
	 * Both panels open only while IFBANTUANRENSHU is true, otherwise a toast says the user has no
	 * class.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bantuan_picture:
			if(IFBANTUANRENSHU){
				Intent intent = new Intent(Myhome.this,PhoneActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(Myhome.this, "您还没有加入任何班级", Toast.LENGTH_SHORT).show();}
			break;
		case R.id.bantuan_friends:
			if(IFBANTUANRENSHU){
				Intent intent = new Intent(this,MemberActivity.class);
				intent.putExtra("aaa", "1");
				startActivity(intent);
			}else{
				Toast.makeText(Myhome.this, "您还没有加入任何班级", Toast.LENGTH_SHORT).show();}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The user id comes from the tag the adapter puts on txt_uname; this screen finishes after
		// starting the detail screen.
		TextView txt = (TextView) view.findViewById(R.id.txt_uname);
		Intent intent = new Intent(this, WeiboParticularActivity.class);
		intent.putExtra("uids", ""+txt.getTag());
		intent.putExtra("from", "Myhome");
		startActivity(intent);
		finish();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData(WHAT_DID_REFRESH);
	}

	@Override
	public void onMore() {
		page++;
		loadData(WHAT_DID_MORE);
	}
	
	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;// 用于退出程序

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();

			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}



	/**
	 * Example: a back press at t shows the toast and stores t; a press at t+1500 ms finishes,
	 * while one at t+2500 ms shows the toast again and restarts the 2000 ms window.
	 */
	public void ExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(Myhome.this, "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	private void setTimerNotify() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The post-decrement sends "1" then "0" right after each other, with no delay, and
				// ends the loop after 0.
				int time = 1;
				while(time >= 0){
					Message msg = mUIHandler.obtainMessage(5);
					msg.obj = String.format("%d",time--);
					msg.sendToTarget();
				}
			}
		}).start();
	}

}
