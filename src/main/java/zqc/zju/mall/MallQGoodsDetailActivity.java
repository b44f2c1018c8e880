/*
 * Shows one flash-sale item, identified by the "goods_id" intent extra, and routes the user to the
 * cart, store, picture, spec-choice and verification screens. onCreate binds the views, builds
 * five image pages and calls LoadGoodsClassData. That method's worker thread posts the request,
 * flattens the JSON into one map and hands it to mUIHandler. On the main thread the handler fills
 * the pager, prices, spec lists and stock, and decides whether the buy buttons appear. Buying
 * first runs checkIfAttest on another thread; its message 8 opens either the spec chooser or the
 * verification screen. Bitmaps shown here are kept in bitCache and recycled in onDestroy.
 */
package zqc.zju.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevan.popup.SousouPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;

/**
 * 限时抢购商品详情
 */
public class MallQGoodsDetailActivity extends Activity implements OnClickListener{
	/**
	 * Both buttons run the same verification check; the handler hides them when the sale has ended
	 * or has not started.
	 */
	private ImageButton add_shoppingcart,immediately_buy;
	private ProgressDialog dialog;
	private ViewPager guidePages;// viewpager组件
	private ViewPagerAdapter adapter;// 适配器
	/**
	 * Pages actually given to the pager; the handler fills it with only as many of view1..view5 as
	 * there are images.
	 */
	private ArrayList<View> viewList;// 存放View的集合
	private TextView goods_prices,store_name,goods_before_price,
	goods_num_text,goods_comments,goods_stock_text,goods_location_text,mall_goods_des_name,
	start_time_text,goods_prices_y,bt_start_time,spec_name_text;
	/**
	 * Each ImageView sits inside the page at the same index among view1..view5, so the handler can
	 * fill image i into page i.
	 */
	private ImageView view_img1,view_img2,view_img3,view_img4,view_img5;
	private View view1,view2,view3,view4,view5;
	private LinearLayout goods_start_time_layout;
	private List<HashMap<String, String>> mList;
	private BitmapManager bt;
	/**
	 * Every bitmap shown through getBitmapFromUrl, keyed by its full URL, so onDestroy can recycle
	 * them.
	 */
	private HashMap<String, Bitmap> bitCache;
	/**
	 * Used as the message code that LoadGoodsClassData posts and the handler switches on; the
	 * verification result uses the literal 8 instead.
	 */
	private final int LOAD_INIT_DATA = 0x01;
	private final int LOAD_FRESH_DATA = 0x02;
	private final int LOAD_MORE_DATA = 0x03;
	private final int LOAD_NULL_DATA = 0x04;
	private TextView search_list_edit,text_switch;
    private ImageButton search_list_back;
    private ListView search_goods_list;
	private SousouPopup popup;
	private String keyword = "";
    private int page = 1,count = 20;//列表当前页数和每页条数，默认第一页条数为20
    private String TAG = "MallGoodsDetailActivity";
    /**
     * These start empty but are overwritten by the handler with map values, which are null when
     * the response lacked the key.
     */
    private String goods_id = "", descript = "", goods_img = "",price = "",spec_name1 = "",spec_name2 = "",ycoin = "";
    /**
     * Five parallel lists with one entry per spec in response order, so index i in each list
     * describes the same spec; all five go to the spec chooser.
     */
    private ArrayList<String> specs_list1 = new ArrayList<String>();
    private ArrayList<String> specs_list2 = new ArrayList<String>();
    private ArrayList<String> specs_price = new ArrayList<String>();
    private ArrayList<String> stock_list = new ArrayList<String>();
    private ArrayList<String> specs_id = new ArrayList<String>();
    /**
     * goods_stock_total is the stock figure the handler uses to decide whether the sale has ended.
     */
    private String stock = "",store_id = "",goods_stock_total = "";
    /**
     * Detail pictures from the "r_url" array; they are passed to the picture screen.
     */
    private ArrayList<String> picture_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_q_goods_detail);
		// getStringExtra returns null when the extra is absent, so the request would then carry
		// the text "null" as the id.
		goods_id=getIntent().getStringExtra("goods_id");
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		picture_list = new ArrayList<String>();
		findViewById(R.id.goods_standard_layout).setOnClickListener(this);;
		goods_prices = (TextView) findViewById(R.id.goods_prices_text);
		store_name = (TextView) findViewById(R.id.store_name);
		spec_name_text = (TextView) findViewById(R.id.spec_name_text);
		goods_comments = (TextView) findViewById(R.id.goods_comments);
		findViewById(R.id.goods_store_layout).setOnClickListener(this);;
		findViewById(R.id.contact_to_service).setOnClickListener(this);;
		findViewById(R.id.enter_to_store).setOnClickListener(this);;
		findViewById(R.id.gouwuche_bt).setOnClickListener(this);
		add_shoppingcart = (ImageButton) findViewById(R.id.add_shoppingcart);
		add_shoppingcart.setOnClickListener(this);
		immediately_buy = (ImageButton) findViewById(R.id.immediately_buy);
		immediately_buy.setOnClickListener(this);
		goods_before_price = (TextView) findViewById(R.id.goods_before_price);
		goods_num_text = (TextView) findViewById(R.id.goods_num_text);
		goods_location_text = (TextView) findViewById(R.id.goods_location_text);
		mall_goods_des_name = (TextView) findViewById(R.id.mall_goods_des_name);
		goods_start_time_layout = (LinearLayout) findViewById(R.id.goods_start_time_layout);		
		start_time_text = (TextView) findViewById(R.id.start_time_text);
		bt_start_time = (TextView) findViewById(R.id.bt_start_time);	
		goods_stock_text = (TextView) findViewById(R.id.goods_stock_text);
		goods_prices_y = (TextView) findViewById(R.id.goods_prices_y);
		// These must exist before the load starts, because the handler and getBitmapFromUrl use
		// them once the data arrives.
		bt = new BitmapManager();
		bitCache = new HashMap<String, Bitmap>();
		// Shown by LoadGoodsClassData and dismissed by the handler after the load message,
		// whatever the outcome.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载商品信息...");
		// Must run before the load, since the handler adds these prebuilt pages to viewList.
		initPageView();
		LoadGoodsClassData(LOAD_INIT_DATA);
	}
	
	/**
	 * Inflates five copies of the same page layout, one per possible image, and keeps each page's
	 * ImageView. Nothing is attached to the pager here; that waits until the image count is known.
	 */
	private void initPageView() {
		viewList = new ArrayList<View>();
        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        view1 = lf.inflate(R.layout.pagelayout1, null);
        view_img1=(ImageView)view1.findViewById(R.id.goods_detail_icon);
        view2 = lf.inflate(R.layout.pagelayout1, null);
        view_img2=(ImageView)view2.findViewById(R.id.goods_detail_icon);
        view3 = lf.inflate(R.layout.pagelayout1, null);
        view_img3=(ImageView)view3.findViewById(R.id.goods_detail_icon);
        view4 = lf.inflate(R.layout.pagelayout1, null);
        view_img4=(ImageView)view4.findViewById(R.id.goods_detail_icon);
        view5 = lf.inflate(R.layout.pagelayout1, null);
        view_img5=(ImageView)view5.findViewById(R.id.goods_detail_icon);
        // A tap opens the picture screen with whatever picture_list and descript hold at that
        // moment.
        findViewById(R.id.goods_detail_layout).setOnClickListener(this);;
	}

	/**
	 * The code becomes the message's what field, so it picks the handler branch; only
	 * LOAD_INIT_DATA has one. The network call runs off the main thread.
	 */
	private void LoadGoodsClassData(final int code) {
		dialog.show();
		new Thread(){
			public void run() {
				Looper.prepare();
				AppData applicationContext = (AppData) getApplicationContext();
				final String realUrl="http://shop.example/api/index.php?app=goodsApi&act=goodsInfo2";
				// The id is both appended to the URL and sent again as the post body.
				String param = "&goods_id="+goods_id;
				String url = realUrl + param;
				String allData = PostUtil.sendPost(url, param);
				// This map is always sent. It stays empty when the response is blank, so the
				// handler must cope with every key being missing.
				HashMap<String, Object> maps = new HashMap<String, Object>();
				ArrayList<String> img_list = new ArrayList<String>();
				ArrayList<String> pic_list = new ArrayList<String>();
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONObject json = new JSONObject(allData);
						// Each level is checked with has() so that absent sections simply leave
						// keys out. A wrong type still throws JSONException, which leaves a partly
						// filled map without "images" or "pictrue".
						if(json.has("goods_info")){
							JSONObject goods_info = json.getJSONObject("goods_info");
							if(goods_info.has("goods")){
								JSONObject goods = goods_info.getJSONObject("goods");
								if(goods.has("_images")){
									JSONArray images = goods.getJSONArray("_images");
									for (int i = 0; i < images.length(); i++) {
										JSONObject item_img = images.getJSONObject(i);
										if(item_img.has("image_url")){
											img_list.add(item_img.getString("image_url"));
										}
									}
								}
								// A store_id read here is replaced by the one in store_data below,
								// because that section is read later.
								if(goods.has("store_id"))
									maps.put("store_id", goods.getString("store_id"));
								if(goods.has("goods_name"))
									maps.put("goods_name", goods.getString("goods_name"));
								if(goods.has("comments"))
									maps.put("comments", goods.getString("comments"));
								if(goods.has("description"))
									maps.put("description", goods.getString("description"));
								if(goods.has("price"))
									maps.put("price", goods.getString("price"));
								if(goods.has("default_image"))
									maps.put("default_image", goods.getString("default_image"));
								if(goods.has("spec_name_1"))
									maps.put("spec_name_1", goods.getString("spec_name_1"));
								if(goods.has("spec_name_2"))
									maps.put("spec_name_2", goods.getString("spec_name_2"));
								if(goods.has("sales"))
									maps.put("sales", goods.getString("sales"));
								if(goods.has("cdown"))
									maps.put("cdown", goods.getString("cdown"));
								if(goods.has("o_time"))
									maps.put("o_time", goods.getString("o_time"));
								// Each spec becomes a map holding only the keys present; list
								// order follows the response and fixes the index order of the
								// parallel lists.
								if(goods.has("_specs")){
									ArrayList<HashMap<String, String>> marray = new ArrayList<HashMap<String,String>>();
									JSONArray specs = goods.getJSONArray("_specs");
									for (int i = 0; i < specs.length(); i++) {
										HashMap<String, String> mmap = new HashMap<String, String>();
										JSONObject item = specs.getJSONObject(i);
										if(item.has("spec_1"))
											mmap.put("spec_1", item.getString("spec_1"));
										if(item.has("spec_2"))
											mmap.put("spec_2", item.getString("spec_2"));
										if(item.has("spec_id"))
											mmap.put("spec_id", item.getString("spec_id"));
										if(item.has("price"))
											mmap.put("price", item.getString("price"));
										if(item.has("before_price"))
											mmap.put("before_price", item.getString("before_price"));
										if(item.has("stock"))
											mmap.put("stock", item.getString("stock"));
										marray.add(mmap);
									}
									maps.put("specs", marray);
								}
								if(goods.has("r_url")){
									// Each element is cast straight to String and kept in response
									// order.
									JSONArray url_list = goods.getJSONArray("r_url");
									for (int i = 0; i < url_list.length(); i++) {
										String url2 = (String) url_list.get(i);
										pic_list.add(url2);
									}
								}
								if(goods.has("ycoin"))
									maps.put("ycoin", goods.getString("ycoin"));
							}
							if(goods_info.has("store_data")){
								// These values go in as raw objects from get() rather than
								// strings, so the handler converts name and region with string
								// concatenation.
								JSONObject store = goods_info.getJSONObject("store_data");
								if(store.has("store_name"))
									maps.put("store_name", store.get("store_name"));
								if(store.has("store_id"))
									maps.put("store_id", store.get("store_id"));
								if(store.has("region_name"))
									maps.put("region_name", store.get("region_name"));
								if(store.has("address"))
									maps.put("address", store.get("address"));
								if(store.has("sgrade"))
									maps.put("sgrade", store.get("sgrade"));
							}
							goods_info.has("cdown");
						}
						// These are reached only when parsing gets this far without an exception;
						// the handler substitutes empty lists when they are missing.
						maps.put("images", img_list);
						maps.put("pictrue", pic_list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message goes to mUIHandler, so all view updates happen on the main thread.
				Message msg = mUIHandler.obtainMessage(code);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		// Cart and buy take the same path: verification first, then the spec chooser if the user
		// is verified.
		case R.id.add_shoppingcart:
			checkIfAttest(goods_id);
			break;
		case R.id.immediately_buy:
			checkIfAttest(goods_id);
			break;
		case R.id.gouwuche_bt:
			Intent shoppingcart = new Intent(MallQGoodsDetailActivity.this,MallShoppingCartActivity.class);
			startActivity(shoppingcart);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		// Opens the spec chooser directly, without the verification step.
		case R.id.goods_standard_layout:
			startShoppingchoose();
			break;
		case R.id.goods_store_layout:
		// store_id is empty until the load message has been handled, so an early tap sends an
		// empty id.
		case R.id.enter_to_store:		
			Intent store_det = new Intent(MallQGoodsDetailActivity.this,MallStoreDetailActivity.class);
			store_det.putExtra("store_id", store_id);
			startActivity(store_det);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.goods_detail_layout:			
			Intent detail = new Intent(MallQGoodsDetailActivity.this,MallGoodsPictruesActivity.class);
			Bundle bd = new Bundle();
			bd.putStringArrayList("pictrue", picture_list);
			bd.putString("descript", descript);
			bd.putString("from", "qianggou");
			detail.putExtras(bd);
			startActivity(detail);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.searchbar:
		case R.id.search_list_edit:	
			// Opens search with the current keyword and closes this screen, so going back does not
			// return here.
			Intent search = new Intent(MallQGoodsDetailActivity.this,MallSearchActivity.class);
			search.putExtra("from", "2");
			search.putExtra("keyword", keyword);
			startActivity(search);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			finish();
			break;
		}
		
	}
	
	/**
	 * Asks the server whether the current user is verified. It sends the OAuth token pair from
	 * AppData in the query string with an empty body, and passes goods_id through so the result
	 * message carries it.
	 */
	private void checkIfAttest(final String goods_id){
		new Thread(){
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				final String realUrl = "http://shop.example/api/index.php?app=attestApi&act=attest&" +
				"oauth_token="+appData.getOauth_token()+"&oauth_token_secret="+appData.getOauth_token_secret();
				String params = "";	
				String allData = PostUtil.sendPost(realUrl, params);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("goods_id", goods_id);
				// Message 8 is sent only for a non-blank response, so a failed request leads to no
				// navigation at all.
				if(StringUtils.isNotBlank(allData)){
					try{
						JSONObject obj = new JSONObject(allData);
						// Without a "status" field the map lacks the key, and the handler then
						// opens the verification screen.
						if(obj.has("status"))
							map.put("status", obj.getString("status"));
					}catch(JSONException e){
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(8);
					msg.obj = map;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Packs the current price, image, spec names and the five parallel spec lists into a bundle
	 * and starts the chooser with request code 3. Before the load completes these are empty or
	 * null.
	 */
	private void startShoppingchoose(){
		Intent choose = new Intent(MallQGoodsDetailActivity.this, MallGoodsChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("price", price);
		bundle.putString("goods_img", goods_img);
		bundle.putString("spec_name1", spec_name1);
		bundle.putString("goods_id", goods_id);
		bundle.putString("spec_name2", spec_name2);
		bundle.putStringArrayList("spec_list1", specs_list1);
		bundle.putStringArrayList("spec_list2", specs_list2);
		bundle.putStringArrayList("spec_price", specs_price);
		bundle.putStringArrayList("spec_id", specs_id);
		bundle.putStringArrayList("stock", stock_list);
		choose.putExtras(bundle);
		startActivityForResult(choose,3);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	//商品图片适配器
	private class ViewPagerAdapter extends PagerAdapter {
		private Activity activity;
		// 界面列表
		private List<View> views;
		private static final String SHAREDPREFERENCES_NAME = "first_pref";
		/**
		 * Keeps the given list itself, so it shows exactly the pages viewList holds when the
		 * adapter is set.
		 */
		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		/**
		 * Removes the page at that position from the pager; pages are reused from the list rather
		 * than rebuilt.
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
			// A null list counts as zero pages.
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Log.i("dev.log", ""+arg1);
			((ViewPager) arg0).addView(views.get(arg1), 0);
			if (arg1 == views.size() - 1) {
				ImageView mStartWeiboImageButton= (ImageView) arg0
						.findViewById(R.id.goods_detail_icon);
				
			}
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so no pager state is saved.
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
	
    // 商品列表适配器，显示商品item
	private class GoodsAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

		/**
		 * Holds the caller's list directly; each row reads its fields from the map at its
		 * position.
		 */
		public GoodsAdapter(Activity context,List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * 获得某一位置的数据
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 获得唯一标识
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得总笔数
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 绘制每笔的　View
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder tag only on first use;
			// recycled rows reuse the holder.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_goods_list, null);
				holder = new ViewHolder();
				holder.mall_list_icon = (ImageView)convertView.findViewById(R.id.mall_list_icon);
				holder.mall_list_name = (TextView) convertView.findViewById(R.id.mall_list_name);
				holder.mall_list_price = (TextView) convertView.findViewById(R.id.mall_list_price);
				holder.mall_list_freight  = (TextView) convertView.findViewById(R.id.mall_list_freight);
				holder.mall_list_num  = (TextView) convertView.findViewById(R.id.mall_list_num);
				holder.mall_list_address  = (TextView) convertView.findViewById(R.id.mall_list_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Log.i("dev.log", "job position " + position
					+ list.get(position).get("goods_name"));
			HashMap<String, String> map = list.get(position);
			String imgUrl = "http://shop.example/";
			// The image path from the map is appended to the server root; a missing key yields a
			// URL ending in "null".
			imgUrl = imgUrl + map.get("default_image");
			getBitmapFromUrl(imgUrl,holder.mall_list_icon);
			holder.mall_list_name.setText(map.get("goods_name"));
			holder.mall_list_price.setText("¥" + map.get("price"));
			// Missing fields show as the text "null" because map values are concatenated directly.
			holder.mall_list_freight.setText("运费：￥"+map.get("shipping_price"));
			holder.mall_list_num.setText("已售：" + map.get("sales") + "件");
			holder.mall_list_address.setText(map.get("region_name"));
			return convertView;
		}
		
		/**
		 * 每个Item对应的Widget
		 */
		class ViewHolder {
			ImageView mall_list_icon;
			TextView mall_list_name;
			TextView mall_list_price;
			TextView mall_list_freight;
			TextView mall_list_num;
			TextView mall_list_address;
		}
	}
	
	/**
	 * 根据URL获取BitMap
	 */
	private void getBitmapFromUrl(String url,final ImageView imageView) {
		// A cached bitmap is shown at once. Otherwise the default image is shown while a 300 by
		// 300 download runs, and the callback shows the result. Both paths record the bitmap in
		// bitCache so onDestroy recycles it.
		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			bitCache.put(url, bitmap);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
			bt.downloadImage(url, imageView, 300, 300,
					new BitmapManager.onImageLoaderListener() {
			        @Override
					public void onImageLoader(Bitmap bitmap, String url) {
						// A failed download leaves the default image in place.
						if (url != null&& bitmap != null) {
							imageView.setImageBitmap(bitmap);
							bitCache.put(url, bitmap);
						} 
					}
				});
		}
	}

	@Override
	public void onDestroy() {
		// Recycles every cached bitmap not already recycled, then requests a garbage collection
		// before normal teardown.
		if (bitCache != null && !bitCache.isEmpty()) {
			Bitmap bitmap;
			Set<String> s = bitCache.keySet();
			Iterator<String> it = s.iterator();
			while (it.hasNext()) {
				bitmap = bitCache.get(it.next());
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			System.gc();
		}
		super.onDestroy();
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so messages posted
	 * from the worker threads run on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_INIT_DATA:
				if (msg.obj != null){
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					ArrayList<String> img_list = (ArrayList<String>) maps.get("images");
					if (img_list == null)
						img_list = new ArrayList<String>();
					ImageView[] img = {view_img1,view_img2,view_img3,view_img4,view_img5};
					View[] views = {view1,view2,view3,view4,view5};
					// At most five pages: seven images give five pages, two images give two.
					int img_count = Math.min(img_list.size(), img.length);
					for (int i = 0; i < img_count; i++) {
						viewList.add(views[i]);
					}
					// The adapter is set only after viewList is filled, so getCount reports the
					// final page count.
					adapter = new ViewPagerAdapter(viewList, MallQGoodsDetailActivity.this);
					// 设置适配器
					guidePages.setAdapter(adapter);

					for (int i = 0; i < img_count; i++) {
						// A blank entry leaves its page without a loaded image, though the page is
						// still shown.
						if(StringUtils.isNotBlank(img_list.get(i))){
							String url = "http://shop.example/" + img_list.get(i);
							getBitmapFromUrl(url,img[i]);
						}	
					}
					ArrayList<String> pic_list = (ArrayList<String>) maps.get("pictrue");
					if (pic_list != null)
						picture_list.addAll(pic_list);
					descript = (String) maps.get("description");
					mall_goods_des_name.setText((String) maps.get("goods_name"));
					price = (String) maps.get("price");
					ycoin = (String) maps.get("ycoin");
					goods_prices.setText("¥"+price);
					goods_prices_y.setText("+"+ycoin+"Y币");
					goods_img = (String) maps.get("default_image");
					spec_name1 = (String) maps.get("spec_name_1");
					spec_name2 = (String) maps.get("spec_name_2");
					// With spec names "color" and "size" this shows "选择 color size"; if both are
					// blank it shows only "选择 ".
					String spec_name = "选择 ";
					if(StringUtils.isNotBlank(spec_name1))
						spec_name = spec_name + spec_name1;
					if(StringUtils.isNotBlank(spec_name2))
						spec_name = spec_name + " " + spec_name2;
					spec_name_text.setText(spec_name);
					ArrayList<HashMap<String, String>> specs_list = (ArrayList<HashMap<String, String>>) maps.get("specs");
					if (specs_list == null)
						specs_list = new ArrayList<HashMap<String, String>>();
					// Appends one entry per spec to each parallel list, keeping spec i at index i
					// everywhere.
					for (int i = 0; i < specs_list.size(); i++) {
						specs_list1.add(specs_list.get(i).get("spec_1"));
						specs_list2.add(specs_list.get(i).get("spec_2"));
						specs_price.add(specs_list.get(i).get("price"));
						specs_id.add(specs_list.get(i).get("spec_id"));
						stock_list.add(specs_list.get(i).get("stock"));
						// The struck-through original price is set on every pass, so the last
						// spec's before_price is what stays visible.
						SpannableString span = new SpannableString("¥"+specs_list.get(i).get("before_price"));
						span.setSpan(new StrikethroughSpan(), 0, span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						goods_before_price.setText(span);
						// Takes the first spec's stock, then any later non-zero stock. For stocks
						// "0", "5", "0" the result is "5"; for "0", "0" it stays "0".
						String spec_stock = specs_list.get(i).get("stock");
						if(i == 0 || (spec_stock != null && !spec_stock.trim().equals("0")))
							goods_stock_total = spec_stock;
						goods_stock_text.setText("库存:"+goods_stock_total);
					}					
					
					store_name.setText(""+maps.get("store_name"));
					goods_comments.setText("商品评价 ("+maps.get("comments")+")");
					store_id = (String) maps.get("store_id");
					goods_num_text.setText("销量:"+maps.get("sales"));
					goods_location_text.setText(""+maps.get("region_name"));
					
					// A total of "0" means the sale has ended: the buy buttons are hidden and the
					// end message is shown. o_time is in seconds, so "000" is appended to make
					// milliseconds; for example, "1500" becomes 1500000.
					if(goods_stock_total.trim().equals("0")){
						goods_start_time_layout.setVisibility(View.VISIBLE);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String sd = sdf.format(new Date(Long.parseLong(maps.get("o_time")+"000")));
						start_time_text.setText(sd);
						add_shoppingcart.setVisibility(View.GONE);
						immediately_buy.setVisibility(View.GONE);
						bt_start_time.setText("您下手晚了，抢购已经结束！");
						bt_start_time.setVisibility(View.VISIBLE);
					}else{
						// With stock left, cdown "1" means the sale has not started: the buttons
						// stay hidden and the start time is shown. Any other value opens buying.
						if((""+maps.get("cdown")).equals("1")){
							goods_start_time_layout.setVisibility(View.VISIBLE);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String sd = sdf.format(new Date(Long.parseLong(maps.get("o_time")+"000")));
							start_time_text.setText(sd);
							add_shoppingcart.setVisibility(View.GONE);
							immediately_buy.setVisibility(View.GONE);
							bt_start_time.setText("开抢时间:" + sd);
							bt_start_time.setVisibility(View.VISIBLE);
						}else{
							goods_start_time_layout.setVisibility(View.GONE);
							add_shoppingcart.setVisibility(View.VISIBLE);
							immediately_buy.setVisibility(View.VISIBLE);
							bt_start_time.setVisibility(View.GONE);
						}
					}
					
					
				} 
				// Dismissed even when msg.obj is null, so the dialog never stays up after the load
				// message.
				if(dialog.isShowing())
					dialog.dismiss();
				break;
			// Result of checkIfAttest. A trimmed status of "1" opens the spec chooser; any other
			// value, or none, opens the verification screen with from "shetuan".
			case 8:
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					String goods_id = map.get("goods_id");
					if(map.get("status") != null && map.get("status").trim().equals("1")){
						startShoppingchoose();
					} else {
						Intent mIntent=new Intent(MallQGoodsDetailActivity.this,CertifiedInfo.class);
						mIntent.putExtra("from", "shetuan");
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
			}
		}
	};
	
}
