/*
 * Shows a list of nearby users found from the device's location, with paging, refresh on scroll,
 * sex filters, follow toggles and a map view. A location client reports fixes, and the first fix,
 * or one after a manual request, starts two background posts: one fetches users near the current
 * coordinates, the other uploads them. Worker threads never touch views; they post Messages to
 * mUIHandler, whose what code decides whether a result replaces, extends or filters the list.
 * mList backs the adapter, bean mirrors it for filtering, and the saved coordinate arrays feed the
 * map screen. Filter and map commands arrive as broadcasts whose action is Tag.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.welrevan.popup.SousouPopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Homepage_activity;
import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class Search_nearby extends Activity {

	/**
	 * Used as the broadcast action the receiver listens for, and also handed to the popup, so both
	 * sides share the same string.
	 */
	public static String Tag = "search_nearby";
	private ListView nearby_list;
	/**
	 * Copy of mList kept in step by the load cases of mUIHandler; the sex filters read from it
	 * rather than from the list on screen.
	 */
	private List<UserBena> bean;
	private ProgressDialog dialog;
	private BitmapManager bm;
	/**
	 * Avatar bitmaps keyed by URL, filled from cache hits and finished downloads in
	 * getBitmapFromUrl.
	 */
	private HashMap<String, Bitmap> hashmap;
	private ImageButton search_nearby_back;
	private ImageButton search_nearby_more;
	private LocationClient mLocClient;
	private LocationData mLocData;
	/**
	 * Set from each location fix as decimal strings and read by the request threads when they
	 * build their query; empty until the first fix.
	 */
	private String latitude = "";
	private String longitude = "";

	private boolean isRequest = false;// 是否手动触发请求定位
	private boolean isFirstLoc = true;// 是否首次定位
	private LocationManager lm;
	private SousouPopup popup;
	private BDLocation location;
	private String[] mcontent = { "显示地图", "只显示男生", "只显示女生", "显示全部" };
	/**
	 * Backing list of baers; each change to it in the handler is followed by notifyDataSetChanged
	 * on the UI thread.
	 */
	private ArrayList<UserBena> mList;
	/**
	 * Rebuilt by saveUserLocation and passed to the map screen as parallel lists, where index i in
	 * all four describes one user.
	 */
	private ArrayList<String> lat_arry;
	private ArrayList<String> lon_arry;
	private ArrayList<String> uname_array;
	private ArrayList<String> uid_array;
	private ListBaser baers;

	/**
	 * Page number for the next list request; starts at 1, raised by onMore and reset by onRefresh.
	 */
	private int page = 1;
	private Toast mToast;
	/**
	 * 0 shows everyone, 1 only sex "1", 2 only sex "2"; scrolling pages or refreshes only while it
	 * is 0.
	 */
	private int sex = 0;
	/**
	 * Built with the activity on the main thread, so handleMessage runs there; every background
	 * request reports back through it.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Follow result: arg1 of 1 shows ico_47, any other value ico_46. A message whose JSON
			// failed carries no view and changes nothing.
			case 3:
				ImageView img = (ImageView) msg.obj;
				if (img == null) {
					break;
				}
				if (msg.arg1 == 1) {
					img.setImageResource(R.drawable.ico_47);
				} else
					img.setImageResource(R.drawable.ico_46);
				break;
			// Filtered lists get a new adapter of their own, so loads that notify baers don't
			// change the screen until case 6 puts baers back.
			case 4:
				if (msg.obj != null) {
					List<UserBena> lists = (List<UserBena>) msg.obj;
					ListBaser baers = new ListBaser(Search_nearby.this, lists);
					nearby_list.setAdapter(baers);
				}
				break;
			case 5:
				if (msg.obj != null) {
					List<UserBena> lists = (List<UserBena>) msg.obj;
					ListBaser baers = new ListBaser(Search_nearby.this, lists);
					nearby_list.setAdapter(baers);
				}
				break;
			case 6:
				// 显示全部：换回列表自己的适配器，翻页刷新时通知的就是它
				nearby_list.setAdapter(baers);
				break;
			// 第一次加载的时候
			case 22:
				// The dialog is dismissed whatever the outcome, so a request that brought no list
				// still clears it.
				if (dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					List<UserBena> lists = (List<UserBena>) msg.obj;
					// Rows are only filled while mList is empty, so a first-load result cannot
					// overwrite pages already shown.
					if (!lists.isEmpty() && mList.isEmpty()) {
						mList.addAll(lists);
						bean.removeAll(bean);
						bean.addAll(mList);
						baers.notifyDataSetChanged();
					}

					saveUserLocation(lists);
					// Stopping ends the 5000 ms fixes, and requestLocation does nothing once the
					// client is no longer started.
					if (mLocClient != null) {
						mLocClient.stop();
					}
				}
				break;
			// 加载更多
			case 23:
				if (dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					List<UserBena> lists = (List<UserBena>) msg.obj;
					// Example: at page 1, onMore requests page 2; an empty reply drops page back
					// to 1, so the next scroll asks for page 2 again. A message with no list
					// leaves page at 2.
					if (!lists.isEmpty()) {
						mList.addAll(lists);
						bean.removeAll(bean);
						bean.addAll(mList);
						baers.notifyDataSetChanged();
						// Only this page is passed, so afterwards the map arrays hold the newest
						// page rather than every loaded user.
						saveUserLocation(lists);
					} else {
						page -= 1;
						Toast.makeText(Search_nearby.this, "没有更多内容",
								Toast.LENGTH_SHORT).show();
						baers.notifyDataSetChanged();
					}

				}
				break;
			// 下拉刷新拿数据
			case 24:
				if (dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					List<UserBena> lists = (List<UserBena>) msg.obj;
					// An empty refresh keeps the current rows; a non-empty one replaces all of
					// them, in line with page having been reset to 1.
					if (!lists.isEmpty()) {
						mList.removeAll(mList);
						mList.addAll(lists);
						bean.removeAll(bean);
						bean.addAll(mList);
						baers.notifyDataSetChanged();
						saveUserLocation(lists);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search__nearby);

		bean = new ArrayList<UserBena>();
		nearby_list = (ListView) findViewById(R.id.nearby_list);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取附近人的列表，请稍候");
		bm = new BitmapManager();
		hashmap = new HashMap<String, Bitmap>();
		mList = new ArrayList<UserBena>();
		// baers holds mList itself, not a copy, so the handler only has to change mList and
		// notify.
		baers = new ListBaser(this, mList);
		nearby_list.setAdapter(baers);

		search_nearby_back = (ImageButton) findViewById(R.id.search_nearby_back);
		search_nearby_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLocClient != null) {
					mLocClient.stop();
				}
				finish();
			}
		});
		search_nearby_more = (ImageButton) findViewById(R.id.search_nearby_more);
		search_nearby_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int location[] = new int[2];
				search_nearby_more.getLocationOnScreen(location);
				popup.show(search_nearby_more, location);

			}
		});
		popup = new SousouPopup(this.getLayoutInflater(), mcontent, Tag);
		nearby_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// Checked only once scrolling stops. When every row fits on screen both tests
				// hold, and both onMore and onRefresh send a request.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// bottom
					if (nearby_list.getLastVisiblePosition() == nearby_list
							.getCount() - 1) {
						if (sex == 0)
							onMore();
					}

					// top
					if (nearby_list.getFirstVisiblePosition() <= 0) {

						if (sex == 0)
							onRefresh();
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Registered on the application object and removed again in onDestroy.
		registerBoradcast();
		initLoacationInfo();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();

			if (action.toString().equals(Tag)) {
				// message 1 opens the map with the saved arrays, 2 keeps sex "1", 3 keeps sex "2",
				// and 4 shows the unfiltered list again.
				int m = intent.getExtras().getInt("message");
				switch (m) {
				case 1:
					// Carries the four arrays as saved by the latest saveUserLocation call.
					Intent map = new Intent(Search_nearby.this,
							Search_nearby_Map.class);
					Bundle bd = new Bundle();
					bd.putStringArrayList("lat", lat_arry);
					bd.putStringArrayList("lon", lon_arry);
					bd.putStringArrayList("name", uname_array);
					bd.putStringArrayList("uid", uid_array);

					map.putExtras(bd);
					startActivity(map);
					break;
				case 2:
					sex = 1;
					// Filters bean, not the shown list, so switching straight from one sex to the
					// other still sees every loaded user.
					List<UserBena> bean_male = new ArrayList<UserBena>();
					Log.i("nearby.log", "bean size is *** " + bean.size());
					if (bean != null && !bean.isEmpty()) {
						for (int i = 0; i < bean.size(); i++) {
							if (bean.get(i).getSex().equals("1")) {
								bean_male.add(bean.get(i));
							}
						}
					}
					Message msg1 = mUIHandler.obtainMessage(4);
					msg1.obj = bean_male;
					msg1.sendToTarget();
					break;
				case 3:
					sex = 2;
					List<UserBena> bean_female = new ArrayList<UserBena>();
					for (int i = 0; i < bean.size(); i++) {
						if (bean.get(i).getSex().equals("2")) {
							bean_female.add(bean.get(i));
						}
					}
					Message msg2 = mUIHandler.obtainMessage(5);
					msg2.obj = bean_female;
					msg2.sendToTarget();
					break;
				case 4:
					// Returning sex to 0 also turns scroll paging and refreshing back on.
					sex = 0;
					Message msg3 = mUIHandler.obtainMessage(6);
					msg3.sendToTarget();
					break;
				default:
					break;
				}
			}
		}

	};

	/**
	 * Starts the client and asks for a fix at once. Fixes then keep arriving about every 5000 ms,
	 * but only the first or a requested one starts a load in BDLocationListenerImpl.
	 */
	private void initLoacationInfo() {
		mLocData = new LocationData();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListenerImpl());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间
		option.disableCache(false);// 不禁用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();
		requestLocation();

	}

	// 获取附近人的信息
	private void getNearByInfoData(final int what) {
		// what names the handler case that applies the result: 22 first load, 23 next page, 24
		// refresh.
		dialog.show();
		final int requestPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData app = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(app, 147);
				// page is taken when the call is made, not when the thread runs.
				String param = "&latitude=" + latitude + "&longitude="
						+ longitude + "&page=" + requestPage;
				String data = PostUtil.sendPost(url, param);
				ArrayList<UserBena> bean_list = new ArrayList<UserBena>();
				// Obtained before parsing so that success and failure alike post exactly one
				// message with this what.
				Message msg = mUIHandler.obtainMessage(what);
				if (StringUtils.isNotBlank(data)) {
					try {

						JSONObject item = new JSONObject(data.toString());
						if (item.has("data")) {
							JSONArray array = item.getJSONArray("data");
							// A JSONException on any user ends the loop, and the whole batch is
							// dropped; the message then carries no list.
							for (int i = 0; i < array.length(); i++) {
								UserBena be = new UserBena();
								JSONObject user = array.getJSONObject(i);
								// getString throws on an absent key, so each of these seven keys
								// is required on every user.
								be.setLatitude(user.getString("last_latitude"));
								be.setLongitude(user
										.getString("last_longitude"));
								be.setUid(user.getString("uid"));
								be.setuNmae(user.getString("uname"));
								be.setSex(user.getString("sex"));
								be.setDistance(user.getString("distance"));
								be.setuIcon(user.getString("avatar_big"));

								// A missing "user_data" leaves the follower count at "0".
								if (user.optJSONObject("user_data") != null) {
									JSONObject ite = user
											.getJSONObject("user_data");
									if (ite.has("follower_count"))
										be.setuFensi(ite
												.getString("follower_count"));
									else
										be.setuFensi("0");
								} else {
									be.setuFensi("0");
								}

								// follow_state is optional: a missing object or a missing key both
								// mean "0", not following.
								JSONObject follow = user.optJSONObject("follow_state");
								be.setuIFguanzhu(follow != null ? follow.optString(
										"following", "0") : "0");
								bean_list.add(be);
							}
							// When the response is blank, lacks "data", or fails to parse, the
							// message is posted without a list. The progress dialog shown above
							// is dismissed only by the handler.
							msg.obj = bean_list;
						}

					} catch (JSONException e) {
						Log.e("nearby.log",
								"has Exception in getNearByInfoData ", e);
					}
				}
				msg.sendToTarget();

				// Looper.loop() does not return unless the looper is quit, so it is quit first
				// and this thread ends after the request.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Uploads the current coordinates in the background; the reply's status and message, when
	 * present, are posted as a map under what 25, and a blank or unparseable reply posts nothing.
	 */
	private void setNearByInfoData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData app = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(app, 148);
				String param = "&latitude=" + latitude + "&longitude="
						+ longitude;
				String data = PostUtil.sendPost(url, param);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(data)) {
					try {

						JSONObject item = new JSONObject(data.toString());
						if (item.has("status")) {
							map.put("status", item.getString("status"));
						}
						if (item.has("message")) {
							map.put("message", item.getString("message"));
						}
						Message msg = mUIHandler.obtainMessage(25);
						msg.obj = map;
						msg.sendToTarget();
					} catch (JSONException e) {
						Log.e("nearby.log",
								"has Exception in setNearByInfoData ", e);
					}
				}

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * caode picks the endpoint (25 when the row shows not followed, 26 otherwise), string is the
	 * other user's uid and the current uid goes as mid. The reply's following value becomes arg1
	 * for handler case 3, which redraws imgs.
	 */
	public void GuanzhuWeibo(final int caode, final String string,
			final ImageView imgs) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, caode);
				String param = "&mid=" + appState.getUid() + "&user_id="
						+ string;
				String allData = PostUtil.sendPost(realUrl, param);
				// Built with Message.obtain rather than obtainMessage, so sendMessage is what
				// supplies the target handler.
				Message age = Message.obtain();
				age.what = 3;
				try {
					String sr = new JSONObject(allData).getString("following");
					age.arg1 = Integer.parseInt(sr);
					age.obj = imgs;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mUIHandler.sendMessage(age);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Reuses one Toast so a new text replaces the one on screen instead of queueing behind it.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	// 手动定位请求
	public void requestLocation() {
		// Set even when the client isn't running, so the next fix that does arrive still triggers
		// a load.
		isRequest = true;
		if (mLocClient != null && mLocClient.isStarted()) {
			showToast("正在定位......");
			mLocClient.requestLocation();
		} else
			Log.d("LocSDK3", "locClient is null or not started");
	}

	private void registerBoradcast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Tag);
		// 注册广播
		AppData.glob.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void unregisterBoradcast() {
		AppData.glob.unregisterReceiver(mBroadcastReceiver);

	}

	/**
	 * Replaces the four arrays with new lists built in batch order; a null entry is skipped in all
	 * four at once, keeping indexes aligned.
	 */
	private void saveUserLocation(List<UserBena> list) {
		lat_arry = new ArrayList<String>();
		lon_arry = new ArrayList<String>();
		uname_array = new ArrayList<String>();
		uid_array = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			UserBena bena = list.get(i);
			if (bena != null) {
				lat_arry.add(bena.getLatitude());
				lon_arry.add(bena.getLongitude());
				uname_array.add(bena.getuNmae());
				uid_array.add(bena.getUid());

			}
		}
	}

	/**
	 * Treats the value as meters and rounds half up to one decimal: "532.46" gives 532.5米, "1250"
	 * gives 1.25, shown as 1.3公里.
	 */
	private String formatDistance(String distance) {
		double disf = Double.parseDouble(distance);
		String matdistance;
		if (disf < 1000) {
			BigDecimal b = new BigDecimal(disf);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			matdistance = Double.toString(f1) + "米";
		} else {
			disf = disf / 1000;
			BigDecimal b = new BigDecimal(disf);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			matdistance = Double.toString(f1) + "公里";
		}
		return matdistance;
	}

	/**
	 * page is raised before the request captures it; case 23 lowers it again on an empty reply.
	 */
	private void onMore() {
		page++;
		getNearByInfoData(23);
	}

	private void onRefresh() {
		page = 1;
		getNearByInfoData(24);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the same application object used in registerBoradcast; stopping the
		// client ends further location callbacks.
		unregisterBoradcast();
		if (mLocClient != null) {
			mLocClient.stop();
		}

		super.onDestroy();
	}

	/**
	 * A cached bitmap is shown at once; otherwise the default image goes up and a 100 by 100
	 * download starts, whose listener swaps the bitmap in when both it and the URL come back.
	 */
	private void getBitmapFromUrl(String url, final ImageView imageView) {
		Bitmap bitmap = bm.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			hashmap.put(url, bitmap);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.default_image));
			bm.downloadImage(url, imageView, 100, 100,
					new BitmapManager.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (url != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
								hashmap.put(url, bitmap);
							}
						}
					});
		}
	}

	/**
	 * Adapter over whatever list it is given; baers wraps mList, while the filter cases build
	 * short-lived ones over filtered copies.
	 */
	private class ListBaser extends BaseAdapter {
		Context context;
		List<UserBena> bean;

		public ListBaser(Context conte, List<UserBena> er) {
			this.context = conte;
			this.bean = er;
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
			// Recycled rows are rebound in full below, so each view in the row is set on every
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sousoufends_layout, null);
			}
			final UserBena userbean = bean.get(position);
			TextView txt_uname = (TextView) convertView
					.findViewById(R.id.sousou_item_text_uname);
			TextView txt_fensi = (TextView) convertView
					.findViewById(R.id.sousou_item_text_fensi);
			final ImageView images_icon = (ImageView) convertView
					.findViewById(R.id.sousou_item_image_iacon);
			ImageView images_sex = (ImageView) convertView
					.findViewById(R.id.sousou_item_iamge_sex);
			TextView sousou_item_text_distanse = (TextView) convertView
					.findViewById(R.id.sousou_item_text_distanse);
			sousou_item_text_distanse.setText(formatDistance(userbean
					.getDistance()));
			final ImageView images_guanzhu = (ImageView) convertView
					.findViewById(R.id.sousou_item_iamge_guanzhu);
			// "0" means not followed and shows ico_46, the same pairing handler case 3 uses.
			if (userbean.getuIFguanzhu().equals("0")) {
				images_guanzhu.setImageResource(R.drawable.ico_46);
			} else
				images_guanzhu.setImageResource(R.drawable.ico_47);

			txt_uname.setText(userbean.getuNmae());
			txt_uname.setTag(userbean.getUid());
			txt_fensi.setText("粉丝：" + userbean.getuFensi());

			// Only "2" selects the female icon; any other value shows the male one.
			if (userbean.getSex().equals("2")) {
				images_sex.setImageResource(R.drawable.icon_female);
			} else
				images_sex.setImageResource(R.drawable.icon_male);

			getBitmapFromUrl(userbean.getuIcon(), images_icon);
			images_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent inte = new Intent(Search_nearby.this,
							Homepage_activity.class);
					inte.putExtra("uid", userbean.getUid());
					startActivityForResult(inte, 0);
				}
			});
			images_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Being offline only shows a toast; the request below is still sent.
					if (!NetConnected.HttpTest(Search_nearby.this)) {
						Toast.makeText(Search_nearby.this, "网络连接有误",
								Toast.LENGTH_SHORT).show();
					}
					// The row's state flips at once, so the next click sends the opposite request;
					// case 3 later sets the icon from the server reply.
					if (userbean.getuIFguanzhu().equals("0")) {
						GuanzhuWeibo(25, userbean.getUid(), images_guanzhu);
						userbean.setuIFguanzhu("1");
					} else {
						GuanzhuWeibo(26, userbean.getUid(), images_guanzhu);
						userbean.setuIFguanzhu("0");
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Shows a toast for network error 2 and permission error 300; other codes pass silently.
	 */
	public class MKGeneralListenerImpl implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误
			if (iError == 2) {
				showToast("您的网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权Key错误
			if (iError == 300) {
				showToast("API KEY错误, 请检查！");
			}
		}
	}

	private class BDLocationListenerImpl implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix returns before isFirstLoc is cleared, so the next real fix still counts
			// as the first.
			if (location == null) {
				return;
			}
			Search_nearby.this.location= location;
			mLocData.latitude = location.getLatitude();
			mLocData.longitude = location.getLongitude();
			mLocData.accuracy = location.getRadius();
			mLocData.direction = location.getDerect();
			// Read later by the request threads; every fix overwrites them, including fixes that
			// start no load.
			latitude = Double.toString(mLocData.latitude);
			longitude = Double.toString(mLocData.longitude);
			// Both flags are cleared here, so with fixes every 5000 ms only the first and any
			// requested fix fetch users and upload the location.
			if (isFirstLoc || isRequest) {
				isRequest = false;
				// 获取附近的人
				getNearByInfoData(22);
				// 上传自己的位置
				setNearByInfoData();
			}
			isFirstLoc = false;

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the location client and finishes, then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLocClient != null) {
				mLocClient.stop();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
