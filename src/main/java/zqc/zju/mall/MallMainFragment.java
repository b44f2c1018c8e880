/*
 * Builds a mall home screen with a fixed grid of eight category cells, an auto-scrolling advert
 * pager, two goods grids (rexiao and tuijian) and a store grid (remen). onActivityCreated shows a
 * progress dialog and starts five worker threads. Each thread builds a list of HashMaps, either
 * from local arrays or by POSTing to a mall URL and parsing the JSON, and posts it to mUIHandler
 * with its own what code. The handler runs on the UI thread, copies each list into the matching
 * adapter's backing list, counts finished server loads to dismiss the dialog, and starts a
 * background auto-login once the category list arrives.
 */
package zqc.zju.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import zqc.zju.zuiyoung.QzLocaltionActivity;
import zqc.zju.zuiyoung.R;

/**
 * The fragment is its own click listener: onClick serves the search bar, the search field and the
 * location row, and onItemClick serves the rexiao and tuijian grids.
 */
@SuppressLint("NewApi")
public class MallMainFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * These grids are found in onCreateView and get their adapters in onActivityCreated, so both
	 * callbacks must run in that order.
	 */
	private MyGridView grid_mall_class;
	private MyGridView grid_mall_rexiao;
	private MyGridView grid_mall_tuijian;
	private MyGridView grid_mall_remen;

	/**
	 * Tapping the location row opens QzLocaltionActivity; the name label is updated from that
	 * screen's result in onActivityResult.
	 */
	private LinearLayout qz_location_layout;
	private TextView qz_location_name;

	private LinearLayout searchbar;

	/**
	 * Each backing list is handed to its adapter by reference. The handler fills the same list
	 * object in place and then calls notifyDataSetChanged; if the field were given a new list, the
	 * adapter would keep showing the old one.
	 */
	private List<HashMap<String, Object>> mylist;
	private GridAdapter adapter;
	private ArrayList<HashMap<String, Object>> rexiaoList;
	private GridItemAdapter rexiaoAdapter;
	private ArrayList<HashMap<String, Object>> tuijianList;
	private GridItemAdapter tuijianAdapter;
	private ArrayList<HashMap<String, Object>> remenList;
	private GridStoreAdapter remenAdapter;

	/**
	 * Created in onCreateView, shown in onActivityCreated and dismissed by mUIHandler once
	 * LOAD_DONE reaches 4.
	 */
	private ProgressDialog dialog;
	/**
	 * Preferences file that login() reads the saved username and password from; it is opened in
	 * onCreate.
	 */
	private final String FILENAME = "zuiyingyonglogin";
	private String uName;
	private String uPwd;

	// ViewPage
	private AutoScrollViewPager advertiPages;
	/**
	 * Five advert pages inflated up front from pagelayout1, each with the image view found inside
	 * it. The handler adds only as many of them to viewList as adverts arrived, at most five.
	 */
	private View view1, view2, view3, view4, view5;
	private ImageView view_img1, view_img2, view_img3, view_img4, view_img5;
	private ArrayList<View> viewList;
	private ViewPagerAdapter pageadapter;
	private HashMap<String, Bitmap> hashmap;
	/**
	 * Cache and download source used by getBitmapFromUrl for advert, goods and store images.
	 */
	private BitmapManager bt;

	// Share
	private SharedPreferences share = null;
	/**
	 * The application object cast to AppData. It is set in onActivityCreated before any loader
	 * thread starts, because the threads read it to build their URLs.
	 */
	private AppData parentAppState;

	/**
	 * Parallel to texts: index i of each array forms one category cell. LoadGoodsClassData reads
	 * exactly eight entries from both, so both arrays must keep at least eight items.
	 */
	private final int[] icons = new int[] {
			R.drawable.mall_food_icon,
			R.drawable.mall_move_icon,
			R.drawable.mall_amuse_icon, 
			R.drawable.mall_hotel_icon,
			R.drawable.mall_beauty_icon,
			R.drawable.mall_life_icon,
			R.drawable.mall_travel_icon,
			R.drawable.mall_wlan_icon
			};
	/**
	 * GridAdapter's click listener matches the eighth label, "更多", to open MallSortClassActivity;
	 * every other label only shows a toast.
	 */
	private final String[] texts = new String[] { 
			"美食",
			"电影",
			"娱乐",
			"酒店", 
			"美容保健", 
			"生活服务",
			"旅行", 
			"更多"
			};

	/**
	 * Counts handler messages 2 to 5, not message 1, and the dialog is dismissed when the count
	 * reaches 4. For example, if results arrive in the order 3, 2, 5, 4, the count goes 1, 2, 3, 4
	 * and the dialog closes on the fourth.
	 */
	private int LOAD_DONE = 0;

	/**
	 * Filled only from a location result (request 11, result 17); area_name is also shown in
	 * qz_location_name.
	 */
	private String area_name = "";
	private String area_id = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("dev.user", "onAttach");
	}

	/**
	 * Finds the views and builds the dialog, the BitmapManager and the advert pages. Data loading
	 * waits until onActivityCreated, because the loaders need the adapters attached to these
	 * grids.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View paView = inflater.inflate(R.layout.activity_mall_main, container,
				false);

		searchbar = (LinearLayout) paView.findViewById(R.id.searchbar);
		searchbar.setOnClickListener(this);

		// The search field shares the search bar's case in onClick, so tapping either one opens
		// MallSearchActivity.
		paView.findViewById(R.id.searchedit).setOnClickListener(this);

		grid_mall_class = ((MyGridView) paView
				.findViewById(R.id.grid_mall_class));

		advertiPages = (AutoScrollViewPager) paView
				.findViewById(R.id.advertiPages);
		grid_mall_rexiao = ((MyGridView) paView
				.findViewById(R.id.grid_mall_rexiao));

		grid_mall_tuijian = ((MyGridView) paView
				.findViewById(R.id.grid_mall_tuijian));

		grid_mall_remen = ((MyGridView) paView.findViewById(R.id.grid_mall_remen));

		qz_location_layout = (LinearLayout) paView
				.findViewById(R.id.qz_location_layout);
		qz_location_layout.setOnClickListener(this);

		qz_location_name = (TextView) paView.findViewById(R.id.qz_location_name);

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载商品信息");

		bt = new BitmapManager();
		hashmap = new HashMap<String, Bitmap>();

		// The pages are only inflated here; they reach the pager after the advert data arrives in
		// handler case 2.
		initPageView(inflater);

		return paView;
	}

	/**
	 * Empty lists are attached to the adapters before any loader starts, so every handler case
	 * always has a list to fill. Each Load call runs on its own thread, so the order of the calls
	 * does not fix the order in which results arrive.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mylist = new ArrayList<HashMap<String, Object>>();
		adapter = new GridAdapter(getActivity(), mylist);
		grid_mall_class.setAdapter(adapter);

		rexiaoList = new ArrayList<HashMap<String, Object>>();
		rexiaoAdapter = new GridItemAdapter(getActivity(), rexiaoList);
		grid_mall_rexiao.setAdapter(rexiaoAdapter);
		// Only the rexiao and tuijian grids route item clicks through onItemClick. The remen grid
		// opens store details only through the icon listener set in GridStoreAdapter.
		grid_mall_rexiao.setOnItemClickListener(this);

		tuijianList = new ArrayList<HashMap<String, Object>>();
		tuijianAdapter = new GridItemAdapter(getActivity(), tuijianList);
		grid_mall_tuijian.setAdapter(tuijianAdapter);
		grid_mall_tuijian.setOnItemClickListener(this);
		
		remenList = new ArrayList<HashMap<String, Object>>();
		remenAdapter = new GridStoreAdapter(getActivity(), remenList);
		grid_mall_remen.setAdapter(remenAdapter);
		
		parentAppState = (AppData) (getActivity().getApplicationContext());

		// The dialog stays up until four server results have been counted in LOAD_DONE.
		dialog.show();
		LoadGoodsClassData();
		LoadAdvertiData();
		LoadReXiaoGoodsData();
		LoadTuijianGoodsData();
		LoadRemenStoreData();
	}

	/**
	 * The preferences are opened here, before onActivityCreated starts the loaders, so login() can
	 * read them when handler case 1 runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getActivity().getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Inflates five copies of the same page layout with no parent; ViewPagerAdapter attaches them
	 * to the pager later, in instantiateItem.
	 */
	private void initPageView(LayoutInflater inflater) {
		viewList = new ArrayList<View>();

		LayoutInflater lf = inflater;
		view1 = lf.inflate(R.layout.pagelayout1, null);
		view_img1 = (ImageView) view1.findViewById(R.id.goods_detail_icon);
		view2 = lf.inflate(R.layout.pagelayout1, null);
		view_img2 = (ImageView) view2.findViewById(R.id.goods_detail_icon);
		view3 = lf.inflate(R.layout.pagelayout1, null);
		view_img3 = (ImageView) view3.findViewById(R.id.goods_detail_icon);
		view4 = lf.inflate(R.layout.pagelayout1, null);
		view_img4 = (ImageView) view4.findViewById(R.id.goods_detail_icon);
		view5 = lf.inflate(R.layout.pagelayout1, null);
		view_img5 = (ImageView) view5.findViewById(R.id.goods_detail_icon);
	}

	/*----------------- Build class_data from local icons and texts <br>[start] ------------------------*/
	
	private void LoadGoodsClassData() {
		// Builds the category list from the local arrays with no network call and posts it as
		// message 1. Handler case 1 then fills the grid and starts login().
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appData = parentAppState;
				ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				// The fixed bound of 8 assumes icons and texts each hold at least eight entries.
				for (int i = 0; i < 8; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("icon", icons[i]);
					map.put("text", texts[i]);
					data.add(map);
				}

				// obtainMessage(1) pairs with handler case 1; the list travels in msg.obj.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = data;
				msg.sendToTarget();
				// The looper is quit before loop() is called, so loop() returns at once and the
				// thread ends after posting its result.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/*----------------- Build class_data from local icons and texts <br>[end] ------------------------*/
	
	/*----------------- Load AdvertiImg Data from Serverside <br>[start] ------------------------*/
	
	private void LoadAdvertiData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Each server loader asks GetRealURL for a different index and posts with an empty
				// body.
				String httpUrl = GetRealURL.getRealUrlForMall(
						parentAppState, 14);
				String httpArg = "";
				String allData = PostUtil.sendPost(httpUrl, httpArg);

				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				// A message is posted only for a non-blank response. The list it carries may still
				// be empty.
				if (StringUtils.isNotBlank(allData)) {
					try {
						// Expects a top-level JSON array of advert objects. Any key missing from
						// an item is left out of that item's map rather than stored as null.
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> maps = new HashMap<String, String>();
							JSONObject item = array.getJSONObject(i);
							if (item.has("ad_id"))
								maps.put("ad_id", item.getString("ad_id"));
							if (item.has("ad_name"))
								maps.put("ad_name", item.getString("ad_name"));
							if (item.has("type"))
								maps.put("type", item.getString("type"));
							if (item.has("ad_image"))
								maps.put("ad_image", item.getString("ad_image"));
							if (item.has("ad_link"))
								maps.put("ad_link", item.getString("ad_link"));
							if (item.has("status"))
								maps.put("status", item.getString("status"));
							if (item.has("seat"))
								maps.put("seat", item.getString("seat"));
							if (item.has("ctime"))
								maps.put("ctime", item.getString("ctime"));
							lists.add(maps);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The message is sent after the catch, so if parsing fails partway, the
					// adverts parsed before the failure are still delivered.
					Message msg = mUIHandler.obtainMessage(2);
					msg.obj = lists;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/*----------------- Load AdvertiImg Data from Serverside <br>[end] ------------------------*/
	
	
	/*----------------- Load TuijianGoods Data from Serverside <br>[start] ------------------------*/
	
	private void LoadTuijianGoodsData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String httpUrl = GetRealURL.getRealUrlForMall(
						parentAppState, 16);
				String httpArg = "";
				String allData = PostUtil.sendPost(httpUrl, httpArg);

				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						// Tuijian data is a JSON array of goods objects with the same fields as
						// rexiao, and it is delivered as message 4.
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject item = array.getJSONObject(i);
							if (item.has("goods_id"))
								map.put("goods_id", item.getString("goods_id"));
							if (item.has("goods_name"))
								map.put("goods_name", item.getString("goods_name"));
							if (item.has("sales"))
								map.put("sales", item.getString("sales"));
							if (item.has("default_image"))
								map.put("default_image", item.getString("default_image"));
							if (item.has("price"))
								map.put("price", item.getString("price"));
							if (item.has("spec_price"))
								map.put("spec_price", item.getString("spec_price"));
							if (item.has("backprice"))
								map.put("backprice", item.getString("backprice"));
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(4);
					msg.obj = lists;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/*----------------- Load TuijianGoods Data from Serverside <br>[end] ------------------------*/
	
	/*----------------- Load ReXiaoGoods Data from Serverside <br>[start] ------------------------*/
	
	private void LoadReXiaoGoodsData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String httpUrl = GetRealURL.getRealUrlForMall(
						parentAppState, 15);
				String httpArg = "";
				String allData = PostUtil.sendPost(httpUrl, httpArg);

				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						// Rexiao data is a JSON object whose values are goods objects. The keys
						// are only used to look up those values and are then discarded.
						JSONObject obj = new JSONObject(allData);
						Iterator subter = obj.keys();
						while (subter.hasNext()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							String sub = (String) subter.next();
							JSONObject goods = obj.getJSONObject(sub);
							if (goods.has("goods_id"))
								map.put("goods_id", goods.getString("goods_id"));
							if (goods.has("goods_name"))
								map.put("goods_name", goods.getString("goods_name"));
							if (goods.has("sales"))
								map.put("sales", goods.getString("sales"));
							if (goods.has("default_image"))
								map.put("default_image", goods.getString("default_image"));
							if (goods.has("price"))
								map.put("price", goods.getString("price"));
							if (goods.has("spec_price"))
								map.put("spec_price", goods.getString("spec_price"));
							if (goods.has("backprice"))
								map.put("backprice", goods.getString("backprice"));
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(3);
					msg.obj = lists;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/*----------------- Load ReXiaoGoods Data from Serverside <br>[end] ------------------------*/
	
	/*----------------- Load RemenStore Data from Serverside <br>[start] ------------------------*/
	
	private void LoadRemenStoreData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String httpUrl = GetRealURL.getRealUrlForMall(parentAppState, 17);
				String httpArg = "";
				String allData = PostUtil.sendPost(httpUrl, httpArg);
				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						// Remen data is keyed the same way as rexiao, with store objects as the
						// values; the list is delivered as message 5.
						JSONObject obj = new JSONObject(allData);
						Iterator subter = obj.keys();
						while (subter.hasNext()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							String sub = (String) subter.next();
							JSONObject store = obj.getJSONObject(sub);
							if (store.has("store_id"))
								map.put("store_id", store.getString("store_id"));
							if (store.has("store_name"))
								map.put("store_name", store.getString("store_name"));
							if (store.has("store_logo"))
								map.put("store_logo", store.getString("store_logo"));
							if (store.has("praise_rate"))
								map.put("praise_rate", store.getString("praise_rate"));
							if (store.has("user_name"))
								map.put("user_name", store.getString("user_name"));
							if (store.has("goods_count"))
								map.put("goods_count", store.getString("goods_count"));
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(5);
					msg.obj = lists;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/*----------------- Load RemenStore Data from Serverside <br>[end] ------------------------*/
	
	
	/*----------------- Auto Login <br>[start] ------------------------*/
	private void login() {
		// "0" is the default when a key is absent, so "0" means no value was saved.
		uName = share.getString("username", "0");
		uPwd = share.getString("password", "0");
		// The login runs if either value was saved. For example, username "u1" with password "0"
		// still starts loginMallThread.
		if (!"0".equals(uName) || !"0".equals(uPwd)) {
			loginMallThread();
		}
	}
	
	private void loginMallThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appData = parentAppState;
				try {
					String httpUrl = GetRealURL.getRealUrlForMall(appData, 0);
					// Credentials are sent as form-encoded fields uid and passwd.
					String httpArg = "uid=" + uName + "&passwd=" + uPwd;
					String allData = PostUtil.sendPost3(httpUrl, httpArg);
					if (StringUtils.isNotBlank(allData)) {
						JSONObject data = new JSONObject(allData);
						// A response that contains a "message" key is treated as a failed login,
						// and the stored tokens are left untouched.
						if (!data.has("message")) {
							// getString throws JSONException if either token is missing; that
							// exception is caught below and nothing is stored.
							String secret = data.getString("oauth_token_secret");
							String token = data.getString("oauth_token");
							// Both tokens must be non-blank before either one is written to
							// AppData.glob.
							if (StringUtils.isNotBlank(token) && StringUtils.isNotBlank(secret)) {
								AppData.glob.setOauth_token(token);
								AppData.glob.setOauth_token_secret(secret);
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

	/*----------------- Auto Login <br>[end] ------------------------*/
	
	
	/*----------------- onClickListener <br>[start] ------------------------*/
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.qz_location_layout:
			Intent loacal = new Intent(getActivity(), QzLocaltionActivity.class);
			// Request code 11 is the one onActivityResult checks before reading area_name and
			// area_id.
			startActivityForResult(loacal, 11);
			break;

		case R.id.searchbar:
		case R.id.searchedit:

			Intent search = new Intent(getActivity(), MallSearchActivity.class);
			search.putExtra("from", "1");
			// Request code 0 is not handled in onActivityResult, so any result from the search
			// screen is ignored here.
			startActivityForResult(search, 0);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		}

	}

	/*----------------- onClickListener <br>[end] ------------------------*/
	

	
	/*----------------- Goods grids' onItemClickListener <br>[start] ------------------------*/
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Reads the goods_id that GridItemAdapter stored as the tag of mall_goods_name. Only the
		// rexiao and tuijian grids use this listener, and both use item_mall_rexiao_goods, so that
		// view is always present.
		String goods_id = view.findViewById(R.id.mall_goods_name).getTag()
				.toString();
		Intent mIntent = new Intent(getActivity(),
				MallGoodsDetailActivity.class);
		mIntent.putExtra("goods_id", goods_id);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/*----------------- Goods grids' onItemClickListener <br>[end] ------------------------*/
	
	
	/*----------------- AdapterView for grid_mall_class <br>[start] ------------------------*/
	
	private class GridAdapter extends BaseAdapter {

		/**
		 * An Activity rather than a plain Context, because getView needs its getLayoutInflater.
		 */
		Activity context;

		private List<HashMap<String, Object>> list;

		public GridAdapter(Activity context, List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when there is no recycled view; a recycled cell brings
			// its ViewHolder in its tag, which avoids repeated findViewById calls.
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
			// Uses the fragment's getResources(), so getView must run while the fragment is
			// attached.
			holder.mall_class_icon.setImageDrawable(getResources().getDrawable(
					(Integer) map.get("icon")));
			holder.mall_class_name.setText((String) map.get("text"));
			
			// The trimmed label decides where a tap on the icon goes.
			final String class_name = ((String) map.get("text")).trim();
			// The listener is set again on every bind, because a recycled cell may now show a
			// different category.
			holder.mall_class_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(class_name.equals("更多")){
						Intent more = new Intent(getActivity(), MallSortClassActivity.class);
						startActivity(more);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					}
					else
						Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView mall_class_icon;
			TextView mall_class_name;
		}

	}

	/*----------------- AdapterView for grid_mall_class <br>[end] ------------------------*/

	
	/*----------------- AdapterView for grid_mall_rexiao  <br>[start] ------------------------*/
	
	private class GridItemAdapter extends BaseAdapter {

		Activity context;

		private List<HashMap<String, Object>> list;

		public GridItemAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			holder.mall_goods_name.setText((String) map.get("goods_name"));
			// goods_id is stored as the name view's tag so that onItemClick can read it back from
			// the clicked cell.
			holder.mall_goods_name.setTag((String) map.get("goods_id"));
			holder.mall_goods_price.setText("￥" + (String) map.get("price"));
			// default_image is a relative path appended to the shop base URL.
			final String url = "http://shop.example/" + (String) map.get("default_image");
			
			getBitmapFromUrl(url, holder.mall_goods_icon);
			final String goods_id = (String) map.get("goods_id");
			// A tap on the image opens the same detail screen as onItemClick, with the goods_id
			// captured for this position.
			holder.mall_goods_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(getActivity(), MallGoodsDetailActivity.class);
					mIntent.putExtra("goods_id", goods_id);
					startActivity(mIntent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView mall_goods_icon;
			TextView mall_goods_name;
			TextView mall_goods_price;
		}
	}

	/*----------------- AdapterView for grid_mall_rexiao <br>[end] ------------------------*/
	
	
	/*----------------- AdapterView for grid_mall_remen  <br>[start] ------------------------*/
	
	private class GridStoreAdapter extends BaseAdapter {

		Activity context;

		private List<HashMap<String, Object>> list;

		public GridStoreAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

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
			HashMap<String, Object>  map = list.get(position);
			holder.mall_store_name.setText((String) map.get("store_name"));
			// store_logo is appended to the same base URL as the goods images.
			final String url = "http://shop.example/" + (String) map.get("store_logo");
			
			getBitmapFromUrl(url, holder.mall_store_icon);
			// The store_id is captured for this bind; tapping the logo passes it to
			// MallStoreDetailActivity.
			final String store_id = (String) map.get("store_id");
			holder.mall_store_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(getActivity(), MallStoreDetailActivity.class);
					mIntent.putExtra("store_id", store_id);
					startActivity(mIntent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView mall_store_icon;
			TextView mall_store_name;
		}
	}
	
	
	/*----------------- adapterView for GridStoreAdapter <br>[end] ------------------------*/
	
	
	/*----------------- Adapterview for AdApterti Img's ViewPagers  <br>[start] ------------------------*/

	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * The same list object as the fragment's viewList, which handler case 2 fills before
		 * creating this adapter.
		 */
		private List<View> views;
		private Activity activity;
		private static final String SHAREDPREFERENCES_NAME = "first_pref";

		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		/**
		 * Removes the page at this position, the same view object that instantiateItem added and
		 * returned.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// Returns 0 when no views list was given.
			return (views != null) ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			if (position == views.size() - 1) {
				ImageView mImageView = (ImageView) container
						.findViewById(R.id.goods_detail_icon);
			}
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A plain identity check works because instantiateItem returns the page view as its
			// key.
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}
	}

	/*----------------- Adapterview for AdApterti Img's ViewPagers <br>[end] ------------------------*/
	
	
	/*----------------- Handler for Message Between Main Thread and Child Thread <br>[start] ------------------------*/
	
	private Handler mUIHandler = new Handler() {
		// The handler is created with no Looper argument, so it is bound to the thread that
		// constructs the fragment. Every worker result is therefore applied on that thread, where
		// the adapters and views live.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					// A non-empty result is copied only while the target list is still empty, so
					// the same data arriving twice is not appended twice.
					if (!list.isEmpty() && mylist.isEmpty()) {
						mylist.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
				// login() runs after the category message even when msg.obj is null, and it starts
				// its own network thread.
				login();
				break;

			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					ImageView[] img = new ImageView[] {
							view_img1, view_img2, 
							view_img3, view_img4, 
							view_img5
							};
					View[] views = new View[] {
							view1, view2, view3, 
							view4, view5
						};
					// Adds one page per advert, up to five. For example, 3 adverts give 3 pages,
					// and 7 adverts give 5 pages with the last two adverts ignored.
					for (int j = 0; j < list.size() && j < views.length; j++) {
						viewList.add(views[j]);
					}
					// The adapter is created only after viewList is filled, so getCount already
					// sees the final number of pages.
					pageadapter = new ViewPagerAdapter(viewList,
							getActivity());
					advertiPages.setAdapter(pageadapter);
					for (int i = 0; i < list.size() && i < img.length; i++) {
						// An advert with a blank ad_image keeps its page but gets no image.
						if (StringUtils.isNotBlank(list.get(i).get("ad_image"))) {
							String url = list.get(i).get("ad_image");
							getBitmapFromUrl(url, img[i]);
						}
					}
					// Auto-scroll starts only after the adapter has been set and the images have
					// been requested.
					advertiPages.startAutoScroll();
				}
				// The counter rises even when msg.obj is null, so this message counts toward the
				// four.
				LOAD_DONE++;
				if(LOAD_DONE >= 4){
					if(dialog.isShowing())
						dialog.dismiss();
				}
				break;

			case 3:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && rexiaoList.isEmpty()) {
						rexiaoList.addAll(list);
						rexiaoAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if(LOAD_DONE >= 4){
					if(dialog.isShowing()){
						// Dismissing here is wrapped in a try, so any exception from dismiss is
						// printed instead of thrown.
						try{
							dialog.dismiss();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				break;

			case 4:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && tuijianList.isEmpty()) {
						tuijianList.addAll(list);
						tuijianAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if(LOAD_DONE >= 4){
					if(dialog.isShowing())
						dialog.dismiss();
				}
				break;
				
			case 5:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!list.isEmpty() && remenList.isEmpty()) {
						remenList.addAll(list);
						remenAdapter.notifyDataSetChanged();
					}
				}
				LOAD_DONE++;
				if(LOAD_DONE >= 4){
					if(dialog.isShowing())
						dialog.dismiss();
				}
				break;
			}
		}

	};

	public void onResume() {
		super.onResume();
	}

	/*
	 * Get Data from the location Activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match: request 11 comes from the location row in onClick, and result 17
		// comes from the location screen.
		if (requestCode == 11 && resultCode == 17) {
			area_name = data.getStringExtra("area_name");
			// A blank area name leaves the label as it was, but area_id is stored whether or not
			// it is blank.
			if (StringUtils.isNotBlank(area_name))
				qz_location_name.setText(area_name);
			area_id = data.getStringExtra("area_id");
		}
	};

	/**
	 * Clears the five advert images and drops the page references before the fragment is
	 * destroyed.
	 */
	public void onDestroy() {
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
		super.onDestroy();
	};

	public void onDestroyView() {
		super.onDestroyView();
	};

	/**
	 * Shows a cached bitmap if BitmapManager has one. Otherwise it shows the default image and
	 * starts a download whose callback replaces it.
	 */
	private void getBitmapFromUrl(String url, final ImageView imageView) {
		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(imageView.getResources().getDrawable(
					R.drawable.default_image));
			// Downloads the image at 200 by 200; the callback sets it only if both the URL and the
			// bitmap come back non-null.
			bt.downloadImage(url, imageView, 200, 200,
					new BitmapManager.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (url != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}
	}
	
	
}
