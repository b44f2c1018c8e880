/*
 * Builds a mall home screen that fills a row of category icons, an auto-scrolling advert pager and
 * seven goods grids from server data. `onActivityCreated` shows a progress dialog and starts nine
 * background threads: one builds the local category list, one fetches adverts, and seven post to
 * the same goods endpoint with different `type` values. Each thread parses its JSON into lists of
 * string maps and sends them to `mUIHandler` under its own `what` code. The handler fills the
 * matching list and refreshes its adapter, counts finished loads in `LOAD_DONE`, and closes the
 * dialog once all eight network loads have reported. Tapping a goods icon runs an attest check
 * whose answer comes back as message 8 and decides whether to open the goods detail at once or
 * first prompt for profile completion.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.AutoScrollViewPager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MyGridView;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.QzLocaltionActivity;
import zqc.zju.zuiyoung.R;

/**
 * Fragment that acts as its own click listener for the search bar and the location row, and as the
 * item-click listener for two of the goods grids.
 */
public class MallNearByFragment extends Fragment implements OnClickListener,
		OnItemClickListener {
	/**
	 * Pages handed to the advert pager; it starts empty and gets one page per advert in message 2,
	 * capped at the five pre-inflated views.
	 */
	private ArrayList<View> viewList;
	private ImageView view_img1, view_img2, view_img3, view_img4, view_img5;
	private View view1, view2, view3, view4, view5;
	/**
	 * Created only when adverts arrive (message 2), so it is null until then.
	 */
	private ViewPagerAdapter pageadapter;

	/**
	 * Created in `onCreateView`, shown before the loads start, and dismissed by whichever handler
	 * case brings `LOAD_DONE` up to `gridlist_num`.
	 */
	private ProgressDialog dialog;
	/**
	 * Name of the preferences file that `login()` reads the stored username and password from.
	 */
	private final String FILENAME = "zuiyingyonglogin";
	/**
	 * Opened in `onCreate`, which runs before `onActivityCreated`, so it is ready when message 1
	 * calls `login()`.
	 */
	private SharedPreferences share = null;
	/**
	 * Written by `login()` on the UI thread and then read by the thread that `loginMallThread`
	 * starts, which builds the request body from these two fields.
	 */
	private String uName;
	private String uPwd;

	/**
	 * Application object, cast from the activity's application context in `onActivityCreated`; the
	 * advert and login threads pass it to `GetRealURL`.
	 */
	private AppData parentAppState;
	private LinearLayout searchbar;
	private MyGridView grid_mall_class, grid_mall_rexiao, grid_mall_baiyuan,
			grid_mall_wushi, grid_mall_ershi, grid_mall_zero,
			grid_mall_tuijian, grid_mall_remen;
	private ScrollView mall_main_scroll;
	private GridAdapter adapter;
	/**
	 * Backing list for the category grid, shared by reference with `adapter`, so `addAll` followed
	 * by `notifyDataSetChanged` is enough to show new rows.
	 */
	private List<HashMap<String, Object>> mylist;

	/**
	 * Parallel to `texts`: index i of each array makes up one category cell. `LoadGoodsClassData`
	 * loops over a fixed 8, so both arrays must keep at least eight entries.
	 */
	private final int[] icons = new int[] { R.drawable.mall_food_icon,
			R.drawable.mall_move_icon, R.drawable.mall_amuse_icon,
			R.drawable.mall_hotel_icon, R.drawable.mall_beauty_icon,
			R.drawable.mall_life_icon, R.drawable.mall_travel_icon,
			R.drawable.mall_wlan_icon };
	/**
	 * The last label is the only one `GridAdapter` gives a click action to; it opens
	 * `MallSortClassActivity`.
	 */
	private final String[] texts = new String[] { "美食", "电影", "娱乐", "酒店",
			"美容保健", "生活服务", "旅行", "更多" };

	/**
	 * Each goods grid has its own list and `GridItemAdapter` pair, and the adapter holds the same
	 * list instance that the handler fills.
	 */
	private GridItemAdapter rexiaoAdapter;
	private ArrayList<HashMap<String, Object>> rexiaoList;

	private GridItemAdapter baiyuanAdapter;
	private ArrayList<HashMap<String, Object>> baiyuanList;

	private GridItemAdapter wushiAdapter;
	private ArrayList<HashMap<String, Object>> wushiList;

	private GridItemAdapter ershiAdapter;
	private ArrayList<HashMap<String, Object>> ershiList;

	private GridItemAdapter zeroAdapter;
	private ArrayList<HashMap<String, Object>> zeroList;

	private GridItemAdapter tuijianAdapter;
	private ArrayList<HashMap<String, Object>> tuijianList;

	private GridItemAdapter remenAdapter;
	private ArrayList<HashMap<String, Object>> remenList;

	/**
	 * Label updated from the location picker result in `onActivityResult`.
	 */
	private TextView qz_location_name;
	/**
	 * Both start empty and only change when the location picker returns request 11 with result 17.
	 */
	private String area_name = "";
	private String area_id = "";

	/**
	 * Advert pager; it gets its adapter and starts auto-scrolling only in message 2.
	 */
	private AutoScrollViewPager advertiPages;
	private HashMap<String, Bitmap> hashmap;
	/**
	 * Image loader shared by every grid cell and advert page through `getBitmapFromUrl`.
	 */
	private BitmapManager bt;

	/**
	 * Count of network loads that have reported back, whether they succeeded or failed. Every
	 * increment runs in `mUIHandler` on one thread, so the concurrent loader threads never update
	 * it directly.
	 */
	private int LOAD_DONE = 0;
	private int mFirstVisibleItem;
	/**
	 * Must equal the number of handler cases that increment `LOAD_DONE` (2, 3, 4, 5, 6, 7, 9, 10).
	 * The category message 1 does not count, and if the two get out of step the dialog closes too
	 * early or never.
	 */
	private final int gridlist_num = 8;// 一共几个主动加载

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("dev.log", "onAttach");
	}

	/**
	 * Inflates the layout, looks up every view and wires the click targets. Data adapters are set
	 * later in `onActivityCreated`.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View paView = inflater.inflate(R.layout.activity_mall_qianggou, container,false);

		searchbar = (LinearLayout) paView.findViewById(R.id.searchbar);
		searchbar.setOnClickListener(this);
		// The search bar and the edit field inside it both route to the same `onClick` branch.
		paView.findViewById(R.id.searchedit).setOnClickListener(this);

		grid_mall_class = (MyGridView) paView.findViewById(R.id.grid_mall_class);
		advertiPages = (AutoScrollViewPager) paView.findViewById(R.id.advertiPages);
		grid_mall_rexiao = (MyGridView) paView.findViewById(R.id.grid_mall_rexiao);
		grid_mall_tuijian = (MyGridView) paView.findViewById(R.id.grid_mall_tuijian);
		grid_mall_remen = (MyGridView) paView.findViewById(R.id.grid_mall_remen);
		grid_mall_baiyuan = (MyGridView) paView.findViewById(R.id.grid_mall_baiyuan);
		grid_mall_wushi = (MyGridView) paView.findViewById(R.id.grid_mall_wushi);
		grid_mall_ershi = (MyGridView) paView.findViewById(R.id.grid_mall_ershi);
		grid_mall_zero = (MyGridView) paView.findViewById(R.id.grid_mall_zero);

		// `qz_location_layout` is declared further down the class; field order does not matter to
		// the compiler.
		qz_location_layout = (LinearLayout) paView.findViewById(R.id.qz_location_layout);
		qz_location_layout.setOnClickListener(this);
		qz_location_name = (TextView) paView.findViewById(R.id.qz_location_name);

		mall_main_scroll = (ScrollView) paView.findViewById(R.id.mall_main_scroll);

		// The dialog is built here but shown only when loading starts, so the view exists before
		// any result can try to dismiss it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载商品信息...");

		bt = new BitmapManager();
		hashmap = new HashMap<String, Bitmap>();
		// Pre-inflates the five advert pages; they are added to `viewList` only once the adverts
		// are known.
		initPageView(inflater);
		return paView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lists and adapters must exist before the loaders start, because handler cases call
		// `addAll` on these lists and `notifyDataSetChanged` on these adapters.
		mylist = new ArrayList<HashMap<String, Object>>();
		adapter = new GridAdapter(getActivity(), mylist);
		grid_mall_class.setAdapter(adapter);

		rexiaoList = new ArrayList<HashMap<String, Object>>();
		rexiaoAdapter = new GridItemAdapter(getActivity(), rexiaoList);
		grid_mall_rexiao.setAdapter(rexiaoAdapter);
		// Only the rexiao and tuijian grids open the detail screen on an item click; in all goods
		// grids, tapping the icon goes through `checkIfAttest` instead.
		grid_mall_rexiao.setOnItemClickListener(this);

		tuijianList = new ArrayList<HashMap<String, Object>>();
		tuijianAdapter = new GridItemAdapter(getActivity(), tuijianList);
		grid_mall_tuijian.setAdapter(tuijianAdapter);
		grid_mall_tuijian.setOnItemClickListener(this);

		remenList = new ArrayList<HashMap<String, Object>>();
		remenAdapter = new GridItemAdapter(getActivity(), remenList);
		grid_mall_remen.setAdapter(remenAdapter);

		baiyuanList = new ArrayList<HashMap<String, Object>>();
		baiyuanAdapter = new GridItemAdapter(getActivity(), baiyuanList);
		grid_mall_baiyuan.setAdapter(baiyuanAdapter);

		wushiList = new ArrayList<HashMap<String, Object>>();
		wushiAdapter = new GridItemAdapter(getActivity(), wushiList);
		grid_mall_wushi.setAdapter(wushiAdapter);

		ershiList = new ArrayList<HashMap<String, Object>>();
		ershiAdapter = new GridItemAdapter(getActivity(), ershiList);
		grid_mall_ershi.setAdapter(ershiAdapter);

		zeroList = new ArrayList<HashMap<String, Object>>();
		zeroAdapter = new GridItemAdapter(getActivity(), zeroList);
		grid_mall_zero.setAdapter(zeroAdapter);

		// Assigned before the loaders run because the advert and login threads read this field.
		parentAppState = (AppData) getActivity().getApplicationContext();

		// All nine loaders run at the same time and finish in any order. Results are applied one
		// by one on the UI thread as their messages arrive.
		dialog.show();
		LoadGoodsClassData();
		LoadAdvertiData();
		LoadZeroGoodsData();
		LoadReXiaoGoodsData();
		LoadRemenStoreData();
		LoadTuijianGoodsData();
		LoadErshiGoodsData();
		LoadWushiGoodsData();
		LoadBaiyuanGoodsData();
	}

	/**
	 * Only opens the login preferences here; all view and data setup happens in `onCreateView` and
	 * `onActivityCreated`.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getActivity().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	}

	/**
	 * Inflates the same page layout five times and keeps each page and its image view. Message 2
	 * picks pages by index and fills `view_img1`…`view_img5` in the same order.
	 */
	private void initPageView(LayoutInflater inflater) {
		viewList = new ArrayList<View>();
		// Inflated with a null parent because the pager attaches the page itself in
		// `instantiateItem`.
		view1 = inflater.inflate(R.layout.pagelayout1, null);
		view_img1 = (ImageView) view1.findViewById(R.id.goods_detail_icon);

		view2 = inflater.inflate(R.layout.pagelayout1, null);
		view_img2 = (ImageView) view2.findViewById(R.id.goods_detail_icon);

		view3 = inflater.inflate(R.layout.pagelayout1, null);
		view_img3 = (ImageView) view3.findViewById(R.id.goods_detail_icon);

		view4 = inflater.inflate(R.layout.pagelayout1, null);
		view_img4 = (ImageView) view4.findViewById(R.id.goods_detail_icon);

		view5 = inflater.inflate(R.layout.pagelayout1, null);
		view_img5 = (ImageView) view5.findViewById(R.id.goods_detail_icon);

	}

	private void LoadGoodsClassData() {
		// Needs no network: it builds the eight category maps on a worker thread and posts them as
		// message 1, which also starts the login.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appData = parentAppState;
				ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
				// Each map holds an `icon` resource id and a `text` label, the two keys
				// `GridAdapter.getView` reads back.
				for (int i = 0; i < 8; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("icon", icons[i]);
					map.put("text", texts[i]);
					array.add(map);
				}
				Message msg = mUIHandler.obtainMessage(1);// 向UI线程发送消息。
				msg.obj = array;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// pos = 14,广告位
	private void LoadAdvertiData() {
		// Fetches advert entries from the mall URL built for position 14 and posts them as message
		// 2. A blank or failed response still posts an empty list, so `LOAD_DONE` still advances.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = GetRealURL
						.getRealUrlForMall(parentAppState, 14);
				String params = "";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				// A blank body skips parsing, and `lists` stays empty.
				if (StringUtils.isNotBlank(allData)) {
					try {
						// Expects a JSON array of objects. Each key is copied as a string only
						// when present, so a missing `ad_image` leaves no entry and message 2
						// skips that page's image.
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> maps = new HashMap<String, String>();
							JSONObject item = array.getJSONObject(i);
							if (item.has("ad_id")) {
								maps.put("ad_id", item.getString("ad_id"));
							}
							if (item.has("ad_name")) {
								maps.put("ad_name", item.getString("ad_name"));
							}
							if (item.has("type")) {
								maps.put("type", item.getString("type"));
							}
							if (item.has("ad_image")) {
								maps.put("ad_image", item.getString("ad_image"));
							}
							if (item.has("ad_link")) {
								maps.put("ad_link", item.getString("ad_link"));
							}
							if (item.has("status")) {
								maps.put("status", item.getString("status"));
							}
							if (item.has("seat")) {
								maps.put("seat", item.getString("seat"));
							}
							if (item.has("ctime")) {
								maps.put("ctime", item.getString("ctime"));
							}
							lists.add(maps);
						}
					} catch (JSONException e) {
						// If parsing stops partway, the entries read so far are kept and still
						// sent.
						Log.e("dev.log","MallNearByFragment ==", e);
					}
				}
				Message msg = mUIHandler.obtainMessage(2);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * All goods loaders share this shape: they post to the same endpoint and differ only in the
	 * `type` parameter and the message code. This one sends type 10 and posts message 4 for the
	 * tuijian grid.
	 */
	private void LoadTuijianGoodsData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = "http://shop.example/api/index.php?app=rushApi"
						+ "&goods=index";
				// `type` selects which goods list the server returns; here 10.
				String params = "&type=10";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				// Each array element becomes one map of string values under the keys present in
				// the JSON. `GridItemAdapter` reads `goods_id`, `goods_name`, `base_price`,
				// `before_price`, `default_image` and `ycoin` from these maps.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("goods_id")) {
								map.put("goods_id", obj.getString("goods_id"));
							}
							if (obj.has("goods_name")) {
								map.put("goods_name", obj.getString("goods_name"));
							}
							if (obj.has("sales")) {
								map.put("sales", obj.getString("sales"));
							}
							if (obj.has("default_image")) {
								map.put("default_image", obj.getString("default_image"));
							}
							if (obj.has("price")) {
								map.put("price", obj.getString("price"));
							}
							if (obj.has("spec_price")) {
								map.put("spec_price", obj.getString("spec_price"));
							}
							if (obj.has("backprice")) {
								map.put("backprice", obj.getString("backprice"));
							}
							if (obj.has("before_price")) {
								map.put("before_price", obj.getString("before_price"));
							}
							if (obj.has("stock")) {
								map.put("stock", obj.getString("stock"));
							}
							if (obj.has("ycoin")) {
								map.put("ycoin", obj.getString("ycoin"));
							}
							if (obj.has("base_price")) {
								map.put("base_price", obj.getString("base_price"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("dev.log","MallNearByFragment ==", e);
					}
				}
				// Sent even when the response is blank or unparsable, so the tuijian grid stays
				// empty but the load still counts toward closing the dialog.
				Message msg = mUIHandler.obtainMessage(4);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// type = 0
	private void LoadZeroGoodsData() {
		// Same flow with type 0; the result goes to the zero grid as message 9.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = "http://shop.example/api/index.php?app=rushApi"
						+ "&goods=index";
				String params = "&type=0";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("goods_id")) {
								map.put("goods_id", obj.getString("goods_id"));
							}
							if (obj.has("goods_name")) {
								map.put("goods_name", obj.getString("goods_name"));
							}
							if (obj.has("sales")) {
								map.put("sales", obj.getString("sales"));
							}
							if (obj.has("default_image")) {
								map.put("default_image", obj.getString("default_image"));
							}
							if (obj.has("price")) {
								map.put("price", obj.getString("price"));
							}
							if (obj.has("spec_price")) {
								map.put("spec_price", obj.getString("spec_price"));
							}
							if (obj.has("backprice")) {
								map.put("backprice", obj.getString("backprice"));
							}
							if (obj.has("before_price")) {
								map.put("before_price", obj.getString("before_price"));
							}
							if (obj.has("stock")) {
								map.put("stock", obj.getString("stock"));
							}
							if (obj.has("ycoin")) {
								map.put("ycoin", obj.getString("ycoin"));
							}
							if (obj.has("base_price")) {
								map.put("base_price", obj.getString("base_price"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Code 9 rather than the next free number; the handler maps 9 to `zeroList`.
				Message msg = mUIHandler.obtainMessage(9);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// type = 1
	private void LoadReXiaoGoodsData() {
		// Same flow with type 1; the result goes to the rexiao grid as message 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = "http://shop.example/api/index.php?app=rushApi"
						+ "&goods=index";
				String params = "&type=1";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("goods_id")) {
								map.put("goods_id", obj.getString("goods_id"));
							}
							if (obj.has("goods_name")) {
								map.put("goods_name", obj.getString("goods_name"));
							}
							if (obj.has("sales")) {
								map.put("sales", obj.getString("sales"));
							}
							if (obj.has("default_image")) {
								map.put("default_image", obj.getString("default_image"));
							}
							if (obj.has("price")) {
								map.put("price", obj.getString("price"));
							}
							if (obj.has("spec_price")) {
								map.put("spec_price", obj.getString("spec_price"));
							}
							if (obj.has("backprice")) {
								map.put("backprice", obj.getString("backprice"));
							}
							if (obj.has("before_price")) {
								map.put("before_price", obj.getString("before_price"));
							}
							if (obj.has("stock")) {
								map.put("stock", obj.getString("stock"));
							}
							if (obj.has("ycoin")) {
								map.put("ycoin", obj.getString("ycoin"));
							}
							if (obj.has("base_price")) {
								map.put("base_price", obj.getString("base_price"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Message 3 fills `rexiaoList`, whose grid also opens the detail screen on an item
				// click.
				Message msg = mUIHandler.obtainMessage(3);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// type = 5
	private void LoadRemenStoreData() {
		// Same flow with type 5 and message 5. The rows are goods maps and are bound by
		// `GridItemAdapter`.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = "http://shop.example/api/index.php?app=rushApi"
						+ "&goods=index";
				String params = "&type=5";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("goods_id")) {
								map.put("goods_id", obj.getString("goods_id"));
							}
							if (obj.has("goods_name")) {
								map.put("goods_name", obj.getString("goods_name"));
							}
							if (obj.has("sales")) {
								map.put("sales", obj.getString("sales"));
							}
							if (obj.has("default_image")) {
								map.put("default_image", obj.getString("default_image"));
							}
							if (obj.has("price")) {
								map.put("price", obj.getString("price"));
							}
							if (obj.has("spec_price")) {
								map.put("spec_price", obj.getString("spec_price"));
							}
							if (obj.has("backprice")) {
								map.put("backprice", obj.getString("backprice"));
							}
							if (obj.has("before_price")) {
								map.put("before_price", obj.getString("before_price"));
							}
							if (obj.has("stock")) {
								map.put("stock", obj.getString("stock"));
							}
							if (obj.has("ycoin")) {
								map.put("ycoin", obj.getString("ycoin"));
							}
							if (obj.has("base_price")) {
								map.put("base_price", obj.getString("base_price"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("dev.log","MallNearByFragment ==", e);
					}
				}
				Message msg = mUIHandler.obtainMessage(5);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * type = 50
	 */
	private void LoadWushiGoodsData() {
		// Same flow with type 50; the result goes to the wushi grid as message 7.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = "http://shop.example/api/index.php?app=rushApi"
						+ "&goods=index";
				String params = "&type=50";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("goods_id")) {
								map.put("goods_id", obj.getString("goods_id"));
							}
							if (obj.has("goods_name")) {
								map.put("goods_name", obj.getString("goods_name"));
							}
							if (obj.has("sales")) {
								map.put("sales", obj.getString("sales"));
							}
							if (obj.has("default_image")) {
								map.put("default_image", obj.getString("default_image"));
							}
							if (obj.has("price")) {
								map.put("price", obj.getString("price"));
							}
							if (obj.has("spec_price")) {
								map.put("spec_price", obj.getString("spec_price"));
							}
							if (obj.has("backprice")) {
								map.put("backprice", obj.getString("backprice"));
							}
							if (obj.has("before_price")) {
								map.put("before_price", obj.getString("before_price"));
							}
							if (obj.has("stock")) {
								map.put("stock", obj.getString("stock"));
							}
							if (obj.has("ycoin")) {
								map.put("ycoin", obj.getString("ycoin"));
							}

							if (obj.has("base_price")) {
								map.put("base_price", obj.getString("base_price"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("dev.log","MallNearByFragment ==", e);
					}
				}
				Message msg = mUIHandler.obtainMessage(7);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * type = 20
	 */
	private void LoadErshiGoodsData() {
		// Same flow with type 20; the result goes to the ershi grid as message 10.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = "http://shop.example/api/index.php?app=rushApi"
						+ "&goods=index";
				String params = "&type=20";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("goods_id")) {
								map.put("goods_id", obj.getString("goods_id"));
							}
							if (obj.has("goods_name")) {
								map.put("goods_name", obj.getString("goods_name"));
							}
							if (obj.has("sales")) {
								map.put("sales", obj.getString("sales"));
							}
							if (obj.has("default_image")) {
								map.put("default_image", obj.getString("default_image"));
							}
							if (obj.has("price")) {
								map.put("price", obj.getString("price"));
							}
							if (obj.has("spec_price")) {
								map.put("spec_price", obj.getString("spec_price"));
							}
							if (obj.has("backprice")) {
								map.put("backprice", obj.getString("backprice"));
							}
							if (obj.has("before_price")) {
								map.put("before_price", obj.getString("before_price"));
							}
							if (obj.has("stock")) {
								map.put("stock", obj.getString("stock"));
							}
							if (obj.has("ycoin")) {
								map.put("ycoin", obj.getString("ycoin"));
							}

							if (obj.has("base_price")) {
								map.put("base_price", obj.getString("base_price"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("dev.log","MallNearByFragment ==", e);
					}
				}
				Message msg = mUIHandler.obtainMessage(10);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * type = 100
	 */
	private void LoadBaiyuanGoodsData() {
		// Same flow with type 100; the result goes to the baiyuan grid as message 6.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				String realUrl = "http://shop.example/api/index.php?app=rushApi"
						+ "&goods=index";
				String params = "&type=100";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("goods_id")) {
								map.put("goods_id", obj.getString("goods_id"));
							}
							if (obj.has("goods_name")) {
								map.put("goods_name", obj.getString("goods_name"));
							}
							if (obj.has("sales")) {
								map.put("sales", obj.getString("sales"));
							}
							if (obj.has("default_image")) {
								map.put("default_image", obj.getString("default_image"));
							}
							if (obj.has("price")) {
								map.put("price", obj.getString("price"));
							}
							if (obj.has("spec_price")) {
								map.put("spec_price", obj.getString("spec_price"));
							}
							if (obj.has("backprice")) {
								map.put("backprice", obj.getString("backprice"));
							}
							if (obj.has("before_price")) {
								map.put("before_price", obj.getString("before_price"));
							}
							if (obj.has("stock")) {
								map.put("stock", obj.getString("stock"));
							}
							if (obj.has("ycoin")) {
								map.put("ycoin", obj.getString("ycoin"));
							}
							if (obj.has("base_price")) {
								map.put("base_price", obj.getString("base_price"));
							}
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("dev.log","MallNearByFragment ==", e);
					}
				}
				Message msg = mUIHandler.obtainMessage(6);// 向UI线程发送消息。
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created with no explicit looper, so it binds to the looper of the thread that constructs the
	 * fragment. Every list, adapter, dialog and counter update below therefore runs on that
	 * thread, while the loader threads only build lists and send messages.
	 */
	private Handler mUIHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Codes: 1 categories, 2 adverts, 3 rexiao, 4 tuijian, 5 remen, 6 baiyuan, 7 wushi, 8
			// attest result, 9 zero, 10 ershi.
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					// The grid is filled only once: a non-empty result lands only while the target
					// list is still empty, so a repeated delivery is ignored. An empty result
					// leaves the grid blank.
					if (!list.isEmpty() && mylist.isEmpty()) {
						mylist.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
				// Login is chained here, after the category message, so it runs on the UI thread
				// once `share` has been opened in `onCreate`.
				login();// 发送登录请求
				break;
			case 2:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					ImageView[] img = { view_img1, view_img2, view_img3,
							view_img4, view_img5 };
					View[] views = { view1, view2, view3, view4, view5 };
					// Adds one page per advert, at most five. For example, 3 adverts add
					// `view1`–`view3`; 7 adverts still add only five.
					for (int l = 0; l < list.size() && l < views.length; l++) {
						viewList.add(views[l]);
					}
					// A new adapter wraps `viewList` in its current state, so the pager shows
					// exactly the pages just added.
					pageadapter = new ViewPagerAdapter(viewList, getActivity());
					advertiPages.setAdapter(pageadapter);
					// Uses the same index cap as the page loop, so advert i loads into the image
					// of page i. The `ad_image` value is passed on unchanged, unlike goods images,
					// which get a host prefix.
					for (int i = 0; i < list.size() && i < img.length; i++) {
						if (StringUtils.isNotBlank(list.get(i).get("ad_image"))) {
							String url = list.get(i).get("ad_image");
							getBitmapFromUrl(url, img[i]);
						}
					}
					// Called even when no advert arrived, which leaves the pager with zero pages.
					advertiPages.startAutoScroll();
				}
				// Every counted case repeats this check. Whichever of the eight network results
				// arrives last closes the dialog, for example when the count goes from 7 to 8.
				LOAD_DONE++;
				if (LOAD_DONE >= gridlist_num) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
				
			case 3:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && rexiaoList.isEmpty()) {
						rexiaoList.addAll(list);
						rexiaoAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				// This case alone guards `dismiss` with a try block. The other cases call it
				// directly after the same `isShowing` check.
				if (LOAD_DONE >= gridlist_num && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && tuijianList.isEmpty()) {
						tuijianList.addAll(list);
						tuijianAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if (LOAD_DONE >= gridlist_num) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
				
			case 5:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && remenList.isEmpty()) {
						remenList.addAll(list);
						remenAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if (LOAD_DONE >= gridlist_num) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
				
			case 6:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && baiyuanList.isEmpty()) {
						baiyuanList.addAll(list);
						baiyuanAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if (LOAD_DONE >= gridlist_num) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
				
			case 7:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && wushiList.isEmpty()) {
						wushiList.addAll(list);
						wushiAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if (LOAD_DONE >= gridlist_num) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
			// Result of `checkIfAttest`: the map carries `goods_id` and, when the server sent one,
			// `status`. It does not touch `LOAD_DONE` because it does not count as a page load.
			case 8:
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					final String goods_id = map.get("goods_id");
					// Only a status of "1" after trimming goes straight to the detail screen. A
					// missing status takes the prompt branch, the same as any other value.
					if (map.get("status") != null && map.get("status").trim().equals("1")) {
						Intent mIntent = new Intent(getActivity(),
								MallQGoodsDetailActivity.class);
						mIntent.putExtra("goods_id", goods_id);
						startActivity(mIntent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						// The prompt asks the user to complete their profile. Either button leads
						// on: one to the profile screen, the other to the goods detail.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("提示");
						builder.setMessage("您需要完善资料后才可参加抢购哦!");
						// Opens `CertifiedInfo` with request code 12. `onActivityResult` does not
						// handle code 12, so its result is ignored here.
						builder.setPositiveButton("前往",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent mIntent = new Intent(
												getActivity(),
												CertifiedInfo.class);
										mIntent.putExtra("from", "shetuan");
										startActivityForResult(mIntent, 12);
										getActivity()
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								});
						// Cancelling still opens the detail for the same goods, using the captured
						// `goods_id`.
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent mIntent = new Intent(
												getActivity(),
												MallQGoodsDetailActivity.class);
										mIntent.putExtra("goods_id", goods_id);
										startActivity(mIntent);
										getActivity()
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								});
						builder.create().show();
					}
				}

				break;
				
			case 9:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && zeroList.isEmpty()) {
						zeroList.addAll(list);
						zeroAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if (LOAD_DONE >= gridlist_num) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
				
			case 10:
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && ershiList.isEmpty()) {
						ershiList.addAll(list);
						ershiAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if (LOAD_DONE >= gridlist_num) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the saved credentials, where "0" is the default when a key is absent. It starts the
	 * login thread when at least one of them differs from that default, for example a stored
	 * username with no stored password.
	 */
	private void login() {
		uName = share.getString("username", "0");
		uPwd = share.getString("password", "0");
		if (!"0".equals(uName) || !"0".equals(uPwd)) {
			loginMallThread();
		}
	}

	/**
	 * Posts the stored credentials to the mall URL built for position 0. When the reply has no
	 * `message` key and both tokens are non-blank, it stores them in `AppData.glob` for later
	 * authenticated calls.
	 */
	private void loginMallThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData parentAppState = MallNearByFragment.this.parentAppState;
				try {
					String realUrl = GetRealURL.getRealUrlForMall(
							parentAppState, 0);
					// The body is sent as a form-style string, with the credentials inserted as
					// they are.
					String params = "uid=" + uName + "&passwd=" + uPwd;
					Log.i("dev.log","realUrl is -------" + realUrl);
					String allData = PostUtil.sendPost3(realUrl, params);
					if (StringUtils.isNotBlank(allData)) {
						JSONObject json = new JSONObject(allData);
						// A `message` key is treated as a failed login and leaves the stored
						// tokens unchanged.
						if (!json.has("message")) {
							String oauth_token_secret = json.getString(
									"oauth_token_secret").toString();
							String oauth_token = json.getString("oauth_token")
									.toString();
							// Both tokens must be non-blank before either is stored, so a
							// half-filled reply never replaces only one of them.
							if (StringUtils.isNotBlank(oauth_token)
									&& StringUtils
											.isNotBlank(oauth_token_secret)) {
								AppData.glob.setOauth_token(oauth_token);
								AppData.glob.setOauth_token_secret(oauth_token_secret);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private LinearLayout qz_location_layout;

	/**
	 * Routes the search bar and its edit field to the search screen, and the location row to the
	 * location picker. The picker's answer comes back in `onActivityResult` under request 11.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchbar:
		case R.id.searchedit:
			Intent search = new Intent(getActivity(), MallSearchActivity.class);
			// The `from` extra is set to "1", the value passed when search is opened from this
			// screen.
			search.putExtra("from", "1");
			startActivityForResult(search, 0);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.qz_location_layout:
			Intent loacal = new Intent(getActivity(),
					QzLocaltionActivity.class);
			startActivityForResult(loacal, 11);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the attest API whether the user's profile passes, authenticated with the token pair
	 * read from the application object. It posts message 8 with the goods id so the handler can
	 * branch.
	 */
	private void checkIfAttest(final String goods_id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// Reads the tokens through the activity's application context at tap time, so
				// tokens stored by an earlier login are used.
				AppData appData = (AppData) (getActivity())
						.getApplicationContext();
				String realUrl = "http://shop.example/api/index.php?app=attestApi"
						+ "&act=attest&oauth_token="
						+ appData.getOauth_token()
						+ "&oauth_token_secret=" + appData.getOauth_token_secret();
				String params = "";
				String allData = PostUtil.sendPost(realUrl, params);
				// `goods_id` goes into the map before the request result is known, so the handler
				// always has it even when `status` is missing.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("goods_id", goods_id);
				// Message 8 is sent only for a non-blank reply. An empty or failed request leaves
				// the tap with no visible effect.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("status")) {
							map.put("status", obj.getString("status"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(8);// 向UI线程发送消息。
					msg.obj = map;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Binds the eight category maps to icon-and-label cells, reusing each cell's views through a
	 * holder stored in the view tag.
	 */
	private class GridAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, Object>> list;

		public GridAdapter(Activity context, List<HashMap<String, Object>> list) {
			super();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// On the first use of a cell, the layout is inflated and its two children are cached.
			// Later calls reuse them through `getTag`.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_mall_class, null);
				holder = new ViewHolder();
				holder.mall_class_icon = (ImageView) convertView
						.findViewById(R.id.mall_class_icon);
				holder.mall_class_name = (TextView) convertView
						.findViewById(R.id.mall_class_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			holder.mall_class_icon.setImageDrawable(getResources().getDrawable(
					(Integer) map.get("icon")));
			holder.mall_class_name.setText((String) map.get("text"));

			// The label is captured per cell so the click listener can check it. Only the "更多"
			// entry has an action, and the other icons ignore taps.
			final String class_name = ((String) map.get("text")).trim();
			holder.mall_class_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (class_name.equals("更多")) {
						Intent more = new Intent(getActivity(),
								MallSortClassActivity.class);
						startActivity(more);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView mall_class_icon;
			TextView mall_class_name;
		}
	}

	/**
	 * Binds goods maps into cells showing image, name, current price, a struck-through earlier
	 * price and an optional Y-coin bonus. Tapping the image starts the attest check for that goods
	 * id.
	 */
	private class GridItemAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, Object>> list;

		public GridItemAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			super();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_mall_rexiao_goods, null);
				holder = new ViewHolder();
				holder.mall_goods_icon = (ImageView) convertView
						.findViewById(R.id.mall_goods_icon);
				holder.mall_goods_name = (TextView) convertView
						.findViewById(R.id.mall_goods_name);
				holder.mall_goods_price = (TextView) convertView
						.findViewById(R.id.mall_goods_price);
				holder.tv_market_price = (TextView) convertView
						.findViewById(R.id.tv_market_price);
				holder.tv_market_num = (TextView) convertView
						.findViewById(R.id.tv_market_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			holder.mall_goods_name.setText((String) map.get("goods_name"));
			// The goods id is stored on the name view's tag. `onItemClick` reads it back from
			// there to find which goods was tapped.
			holder.mall_goods_name.setTag((String) map.get("goods_id"));
			// The displayed price comes from `base_price`, not from `price` or `spec_price`.
			holder.mall_goods_price.setText("￥" + (String) map.get("base_price"));
			// Goods image paths are relative and get the shop host prepended. A blank path shows
			// the failure image and starts no download.
			if (StringUtils.isNotBlank((String) map.get("default_image"))) {
				String url = ("http://shop.example/" + (String) map
						.get("default_image"));
				getBitmapFromUrl(url, holder.mall_goods_icon);
			} else {
				holder.mall_goods_icon
						.setImageResource(R.drawable.url_image_failed);
			}
			holder.tv_market_price.setVisibility(View.VISIBLE);
			// Draws the earlier price with a strikethrough across the whole text, including the
			// currency sign.
			SpannableString span = new SpannableString("¥"
					+ (String) map.get("before_price"));
			span.setSpan(new StrikethroughSpan(), 0, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_market_price.setText(span);
			holder.tv_market_num.setVisibility(View.VISIBLE);
			// The bonus line is made visible above, then hidden again when `ycoin` is blank. The
			// repeated visibility calls reset a recycled cell that was hidden for an earlier row.
			if (StringUtils.isNotBlank((String) map.get("ycoin"))) {
				holder.tv_market_num.setText("+" + map.get("ycoin") + "Y币");
			} else {
				holder.tv_market_num.setVisibility(View.GONE);
			}
			final String goods_id = (String) map.get("goods_id");

			// Icon taps go through the attest check, while item clicks on the rexiao and tuijian
			// grids open the detail directly without it.
			holder.mall_goods_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					checkIfAttest(goods_id);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView mall_goods_icon;
			TextView mall_goods_name;
			TextView mall_goods_price;
			TextView tv_market_price;
			TextView tv_market_num;

		}
	}

	/**
	 * Binds maps with `store_name`, `store_logo` and `store_id` into store cells. Tapping the logo
	 * opens the store detail for that id.
	 */
	private class GridStoreAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, Object>> list;

		public GridStoreAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			super();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_mall_remen_store, null);
				holder = new ViewHolder();
				holder.mall_store_icon = (ImageView) convertView
						.findViewById(R.id.mall_store_icon);
				holder.mall_store_name = (TextView) convertView
						.findViewById(R.id.mall_store_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			holder.mall_store_name.setText((String) map.get("store_name"));
			// Unlike goods cells, this one does not check the logo path for blank before building
			// the URL.
			String url = ("http://shop.example/" + (String) map
					.get("store_logo"));
			getBitmapFromUrl(url, holder.mall_store_icon);
			final String store_id = (String) map.get("store_id");
			holder.mall_store_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(getActivity(),
							MallStoreDetailActivity.class);
					mIntent.putExtra("store_id", store_id);
					startActivity(mIntent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView mall_store_icon;
			TextView mall_store_name;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handles only the location picker (request 11) when it returns result code 17. Other requests
	 * and results, including search (0) and profile (12), are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11 && resultCode == 17) {
			area_name = data.getStringExtra("area_name");
			// A blank area name keeps the current label text, while `area_name` itself is still
			// overwritten.
			if (StringUtils.isNotBlank(area_name)) {
				qz_location_name.setText(area_name);
			}
			// Stored regardless of whether the name was blank.
			area_id = data.getStringExtra("area_id");
		}
	}

	/**
	 * Attached only to the rexiao and tuijian grids. The goods id comes from the tag that
	 * `GridItemAdapter` set on the cell's name view, not from `position`.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String goods_id = view.findViewById(R.id.mall_goods_name).getTag().toString();
		Intent mIntent = new Intent(getActivity(),
				MallQGoodsDetailActivity.class);
		mIntent.putExtra("goods_id", goods_id);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Pager adapter over a fixed list of already-inflated page views; each page view also serves
	 * as the key object for its position.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;
		private Activity activity;
		private static final String SHAREDPREFERENCES_NAME = "first_pref";

		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		/**
		 * Removes the page view that `instantiateItem` added for this position.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		/**
		 * Attaches the page view to the pager and returns the same view as its key. This works
		 * with the identity check in `isViewFromObject`.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			if (arg1 == views.size() - 1) {
				ImageView mStartWeiboImageButton = (ImageView) arg0
						.findViewById(R.id.goods_detail_icon);
			}
			return views.get(arg1);
		}

		/**
		 * Matches by reference, because `instantiateItem` returns the page view itself.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so the pager keeps no saved position for this adapter.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}

	}

	/**
	 * Clears the advert images and drops the page views when the view hierarchy goes away.
	 * `onCreateView` inflates fresh pages through `initPageView` if the view is created again.
	 */
	@Override
	public void onDestroyView() {
		view_img1.setImageDrawable(null);
		view_img2.setImageDrawable(null);
		view_img3.setImageDrawable(null);
		view_img4.setImageDrawable(null);
		view_img5.setImageDrawable(null);
		view1 = null;
		view2 = null;
		view3 = null;
		view4 = null;
		view5 = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows a cached bitmap at once when `BitmapManager` has one. Otherwise it puts up the default
	 * image and asks for a download sized to the dimensions stored in `AppData.glob`, and the
	 * callback then replaces the placeholder.
	 */
	private void getBitmapFromUrl(String url, final ImageView imageView) {
		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The placeholder is set before the download starts, so a cell never shows a stale
			// image while loading.
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.default_image));
			bt.downloadImage(url, imageView, AppData.glob.getViewWidth(),
					AppData.glob.getViewHeight(),
					new BitmapManager.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							// A null bitmap or url in the callback leaves the placeholder in
							// place.
							if (url != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}
	}
}
