/*
 * Shows the detail page for one goods item whose id comes from the launching Intent's "goods_id"
 * extra. onCreate wires the click listeners and inflates five image pages, then LoadGoodsClassData
 * fetches the item on a worker thread, parses the JSON reply into a HashMap and posts it to
 * mUIHandler. On the main thread the handler fills the pager, texts and spec lists. The price,
 * image, store id and spec lists kept in fields are later packed into Intents by onClick and
 * startShoppingchoose for the chooser, store, cart and picture screens.
 */
package zqc.zju.mall;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevan.popup.SousouPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

/**
 * Activity whose fields are empty until the single LOAD_INIT_DATA message arrives, so any click
 * before that forwards empty strings and empty lists.
 */
public class MallGoodsDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Codes carried as Message.what; mUIHandler's switch has a case only for LOAD_INIT_DATA, so a
	 * message with any other code is ignored.
	 */
	private final int LOAD_INIT_DATA = 1;
	private final int LOAD_FRESH_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int LOAD_NULL_DATA = 4;

	private BitmapManager bt;
	/**
	 * Every bitmap shown through getBitmapFromUrl, keyed by its full URL.
	 */
	private HashMap<String, Bitmap> hashmap;
	private String keyword = "";
	private int page = 1;
	private int count = 20;
	private SousouPopup popup;
	private ProgressDialog dialog;
	private TextView store_name;
	private TextView goods_prices,goods_comments;
	private TextView spec_name_text;
	private TextView mall_goods_des_name;
	private TextView search_list_edit;
	private TextView text_switch;
	private ImageButton search_list_back;
	private ListView search_goods_list;
	private String TAG = "MallGoodsDetailActivity";
	private String goods_id = "";
	private String descript = "";
	private String goods_img = "";
	private String price = "";
	private String spec_name1 = "";
	private String spec_name2 = "";
	/**
	 * Five parallel lists: index i of each comes from the i-th "_specs" entry, and a key missing
	 * from that entry leaves null at that index so the indexes stay aligned.
	 */
	private ArrayList<String> specs_list1 = new ArrayList<String>();
	private ArrayList<String> specs_list2 = new ArrayList<String>();
	private ArrayList<String> specs_price = new ArrayList<String>();
	private ArrayList<String> stock_list = new ArrayList<String>();
	private ArrayList<String> specs_id = new ArrayList<String>();
	private String stock = "";
	private String store_id = "";
	private List<HashMap<String, String>> mList;
	/**
	 * Picture URLs from the "r_url" array, handed to the pictures screen together with descript.
	 */
	private ArrayList<String> picture_list;
	/**
	 * Order matters here: the dialog must exist before LoadGoodsClassData shows it, and
	 * initPageView must fill view1 to view5 before the handler reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_goods_detail);
		// If the extra is missing, goods_id is null and the request parameter becomes
		// "&goods_id=null" through string concatenation.
		goods_id = getIntent().getStringExtra("goods_id");
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		picture_list = new ArrayList<String>();
		findViewById(R.id.goods_standard_layout).setOnClickListener(this);
		goods_prices = (TextView) findViewById(R.id.goods_prices);
		store_name = (TextView) findViewById(R.id.store_name);
		spec_name_text = (TextView) findViewById(R.id.spec_name_text);
		goods_comments = (TextView) findViewById(R.id.goods_comments);
		findViewById(R.id.goods_store_layout).setOnClickListener(this);
		findViewById(R.id.contact_to_service).setOnClickListener(this);
		findViewById(R.id.enter_to_store).setOnClickListener(this);
		findViewById(R.id.gouwuche_bt).setOnClickListener(this);
		findViewById(R.id.add_shoppingcart).setOnClickListener(this);
		findViewById(R.id.immediately_buy).setOnClickListener(this);
		mall_goods_des_name = (TextView) findViewById(R.id.mall_goods_des_name);
		bt = new BitmapManager();
		hashmap = new HashMap<String, Bitmap>();
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载商品信息...");
		initPageView();
		LoadGoodsClassData(LOAD_INIT_DATA);
	}
	/**
	 * Five pages built from one layout, so the pager can show at most five images.
	 */
	private View view1, view2, view3, view4, view5;
	private ArrayList<View> viewList;
	private ImageView view_img1,view_img2,view_img3,view_img4,view_img5;
	private ViewPagerAdapter adapter;
	private ViewPager guidePages;
	/**
	 * Inflates the page layout five times and keeps each page with its image view; viewList stays
	 * empty until the handler adds one page per image. It also makes the detail area open the
	 * pictures screen.
	 */
	private void initPageView() {
		viewList = new ArrayList<View>();
		LayoutInflater lf = getLayoutInflater();
		lf = LayoutInflater.from(this);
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
		findViewById(R.id.goods_detail_layout).setOnClickListener(this);
	}
	
	/**
	 * Shows the progress dialog, then does the network call and parsing off the main thread; code
	 * is passed through unchanged as the Message.what the handler switches on.
	 */
	private void LoadGoodsClassData(final int code) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData applicationContext = (AppData) getApplicationContext();
				// The id is both appended to the URL and sent as the post parameter; for goods_id
				// "42" both end in "&goods_id=42".
				String realUrl = "http://shop.example/api/index.php?app=goodsApi&act=goodsInfo2";
				String param = "&goods_id=" + goods_id;
				realUrl = realUrl + param;
				String allData = PostUtil.sendPost(realUrl,param);
				// The map is sent even when the reply is blank (it arrives empty) or parsing
				// throws (it keeps the keys read so far but lacks "images" and "pictrue", because
				// those puts are skipped).
				HashMap<String, Object> maps = new HashMap<String, Object>();
				ArrayList<String> img_list = new ArrayList<String>();
				ArrayList<String> pic_list = new ArrayList<String>();
				if (StringUtils.isNotBlank(allData)) {
					JSONObject json;
					try {
						json = new JSONObject(allData);
						if (json.has("goods_info")) {
							JSONObject goods_info = json.getJSONObject("goods_info");
							if (goods_info.has("goods")) {
								JSONObject goods = goods_info.getJSONObject("goods");
								// Image URLs keep the array order, which decides which pager page
								// each image lands on.
								if (goods.has("_images")) {
									JSONArray images = goods.getJSONArray("_images");
									for (int i = 0; i < images.length(); i++) {
										JSONObject item_img = images.getJSONObject(i);
										if (item_img.has("image_url")) {
											img_list.add(item_img.getString("image_url"));
										}
									}
								}
								if (goods.has("store_id")){
									maps.put("store_id", goods.getString("store_id"));
								}
								if (goods.has("goods_name")) {
									maps.put("goods_name", goods.getString("goods_name"));
								}
								if (goods.has("comments")) {
									maps.put("comments", goods.getString("comments"));
								}
								if (goods.has("description")) {
									maps.put("description", goods.getString("description"));
								}
								if (goods.has("price")) {
									maps.put("price", goods.getString("price"));
								}
								if (goods.has("default_image")) {
									maps.put("default_image", goods.getString("default_image"));
								}
								if (goods.has("spec_name_1")) {
									maps.put("spec_name_1", goods.getString("spec_name_1"));
								}
								if (goods.has("spec_name_2")) {
									maps.put("spec_name_2", goods.getString("spec_name_2"));
								}
								// Each spec becomes its own map holding only the keys present, so
								// later get calls return null for absent ones.
								if (goods.has("_specs")) {
									ArrayList<HashMap<String, String>> marray = new ArrayList<HashMap<String, String>>();
									JSONArray specs = goods.getJSONArray("_specs");
									for (int i = 0; i < specs.length(); i++) {
										HashMap<String, String> mmap = new HashMap<String, String>();
										JSONObject item = specs.getJSONObject(i);
										if (item.has("spec_1")) {
											mmap.put("spec_1", item.getString("spec_1"));
										}
										if (item.has("spec_2")) {
											mmap.put("spec_2", item.getString("spec_2"));
										}
										if (item.has("spec_id")) {
											mmap.put("spec_id", item.getString("spec_id"));
										}
										if (item.has("price")) {
											mmap.put("price", item.getString("price"));
										}
										if (item.has("stock")) {
											mmap.put("stock", item.getString("stock"));
										}
										marray.add(mmap);
									}
									maps.put("specs", marray);
								}
								if (goods.has("r_url")){
									JSONArray url_list = goods.getJSONArray("r_url");
									for (int j = 0;j < url_list.length();j ++){
										String url = (String) url_list.get(j);
										pic_list.add(url);
									}
								}
							}
							// Put after the goods fields, so a store_data store_id replaces the
							// one read from goods.
							if (goods_info.has("store_data")) {
								JSONObject store = goods_info.getJSONObject("store_data");
								if (store.has("store_name")) {
									// get returns a plain Object here, so store_name may not be a
									// String; the handler converts it with +"".
									maps.put("store_name", store.get("store_name"));
								}
								if (store.has("store_id")) {
									maps.put("store_id", store.getString("store_id"));
								}
							}
							if (goods_info.has("cdown")) {
								maps.put("cdown", goods_info.getString("cdown"));
							}
						}
						maps.put("images", img_list);
						maps.put("pictrue", pic_list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// mUIHandler was created on the main thread while the activity was built, so this
				// message is handled there.
				Message msg = mUIHandler.obtainMessage(code);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Runs on the main thread, so it may touch views; it copies the parsed map into fields and
	 * widgets.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INIT_DATA:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					// A missing "images" entry gives an empty list, leaving viewList empty and the
					// pager with zero pages.
					ArrayList<String> img_list = maps.get("images") != null ? (ArrayList<String>) maps.get("images") : new ArrayList<String>();
					ImageView [] img = {view_img1,view_img2,view_img3,view_img4,view_img5};
					View [] views = {view1,view2,view3,view4,view5};
					// One page per image, capped at five: 2 images give pages view1 and view2,
					// while 7 images give five pages and the last two URLs are not used.
					for (int l = 0;l < img_list.size() && l < views.length;l ++){
						viewList.add(views[l]);
					}
					adapter = new ViewPagerAdapter(viewList, MallGoodsDetailActivity.this);
					guidePages.setAdapter(adapter);
					for (int i = 0; i < img_list.size() && i < img.length; i++) {
						// A blank entry keeps its page but loads nothing into it, so it shows
						// whatever the layout sets.
						if(StringUtils.isNotBlank(img_list.get(i))){
							// Image paths in the reply are relative, so the server base is
							// prefixed before loading.
							String url = "http://shop.example/"+img_list.get(i);
							getBitmapFromUrl(url, img[i]);
						}
					}
					ArrayList<String> pic_list = (ArrayList<String>) maps.get("pictrue");
					if (pic_list != null) {
						picture_list.addAll(pic_list);
					}
					descript = (String) maps.get("description");
					mall_goods_des_name.setText((String) maps.get("goods_name"));
					price = (String) maps.get("price");
					goods_prices.setText("¥"+price);
					goods_img = (String) maps.get("default_image");
					spec_name1 = (String) maps.get("spec_name_1");
					spec_name2 = (String) maps.get("spec_name_2");
					// For spec names "Color" and "Size" the label becomes the prefix plus "Color
					// Size"; with only the second name there are two spaces before it.
					String spec_name = "选择 ";
					if (StringUtils.isNotBlank(spec_name1)){
						spec_name = spec_name + spec_name1;
					}
					if (StringUtils.isNotBlank(spec_name2)){
						spec_name = spec_name + " " + spec_name2;
					}
					spec_name_text.setText(spec_name);
					ArrayList<HashMap<String, String>> specs_list = (ArrayList<HashMap<String, String>>) maps.get("specs");
					// Values are appended to whatever the lists already hold, one per spec, in
					// reply order.
					for (int z = 0;specs_list != null && z < specs_list.size();z ++){
						specs_list1.add(specs_list.get(z).get("spec_1"));
						specs_list2.add(specs_list.get(z).get("spec_2"));
						specs_price.add(specs_list.get(z).get("price"));
						specs_id.add(specs_list.get(z).get("spec_id"));
						stock_list.add(specs_list.get(z).get("stock"));
					}
					// +"" turns the Object value, which may not be a String, into text.
					store_name.setText(maps.get("store_name")+"");
					goods_comments.setText("商品评价 ("+maps.get("comments")+")");
					store_id = (String) maps.get("store_id");
				}
				// Dismissed even when msg.obj is null, so the dialog does not stay up in that
				// case.
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * Dispatches on the clicked view's id; the add-to-cart, buy-now and spec rows all open the
	 * same chooser with the same data.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.add_shoppingcart:
			startShoppingchoose();
			break;
		case R.id.immediately_buy:
			startShoppingchoose();
			break;
		case R.id.gouwuche_bt:
			Intent shoppingcart = new Intent(MallGoodsDetailActivity.this,MallShoppingCartActivity.class);
			startActivity(shoppingcart);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.goods_standard_layout:
			startShoppingchoose();
			
			break;
		case R.id.goods_store_layout:
		case R.id.enter_to_store:
			// store_id is "" until the handler sets it, so a click before loading finishes passes
			// an empty id.
			Intent store_det = new Intent(MallGoodsDetailActivity.this,MallStoreDetailActivity.class);
			store_det.putExtra("store_id", store_id);
			startActivity(store_det);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.searchbar:
		case R.id.search_list_edit:
			Intent search = new Intent(MallGoodsDetailActivity.this,MallSearchActivity.class);
			search.putExtra("from", "2");
			search.putExtra("keyword", keyword);
			startActivity(search);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// This screen closes after the search screen is launched, so back does not return
			// here.
			finish();
			break;
		case R.id.goods_detail_layout:
			Intent detail = new Intent(MallGoodsDetailActivity.this,MallGoodsPictruesActivity.class);
			// Before loading finishes this sends an empty picture list and an empty description.
			Bundle bd = new Bundle();
			bd.putStringArrayList("pictrue", picture_list);
			bd.putString("descript", descript);
			detail.putExtras(bd);
			startActivity(detail);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Packs the loaded price, default image, spec names, goods id and the five parallel spec lists
	 * into one Bundle and opens the chooser for a result with request code 3, sliding it in from
	 * the bottom.
	 */
	private void startShoppingchoose() {
		Intent choose = new Intent(this, MallGoodsChooseActivity.class);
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
		startActivityForResult(choose, 3);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	/**
	 * Tries the cache first; on a hit the bitmap is set at once. Otherwise a placeholder is shown
	 * and a 300 by 300 download is started, and its callback replaces the placeholder only when
	 * both url and bitmap are non-null. Either way the bitmap is recorded in hashmap.
	 */
	private void getBitmapFromUrl(String url, final ImageView imageView) {
		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			hashmap.put(url, bitmap);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
			bt.downloadImage(url, imageView, 300, 300, new BitmapManager.onImageLoaderListener() {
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds a list of string maps to goods rows, reusing recycled rows through a ViewHolder stored
	 * in the view's tag.
	 */
	private class GoodsAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

		public GoodsAdapter(Activity context, List<HashMap<String, String>> list) {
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
			// Child views are looked up once per new row; a recycled row gets its holder back from
			// the tag and skips the lookups.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_goods_list, null);
				holder = new ViewHolder();
				holder.mall_list_icon = (ImageView) convertView.findViewById(R.id.mall_list_icon);
				holder.mall_list_name = (TextView) convertView.findViewById(R.id.mall_list_name);
				holder.mall_list_price = (TextView) convertView.findViewById(R.id.mall_list_price);
				holder.mall_list_freight = (TextView) convertView.findViewById(R.id.mall_list_freight);
				holder.mall_list_num = (TextView) convertView.findViewById(R.id.mall_list_num);
				holder.mall_list_address = (TextView) convertView.findViewById(R.id.mall_list_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			Log.i("goods.debug", "job position " + position + list.get(position).get("goods_name"));
	
			HashMap<String, String> map = list.get(position);
			// default_image is a relative path, so it is appended to the server base before
			// loading.
			String imgUrl = "http://shop.example/";
			imgUrl += map.get("default_image");
			getBitmapFromUrl(imgUrl, holder.mall_list_icon);
			holder.mall_list_name.setText(map.get("goods_name"));
			holder.mall_list_price.setText("¥"+map.get("price"));
			// Freight and sold count are put into fixed label text; a missing key is concatenated
			// as "null".
			holder.mall_list_freight.setText("运费：￥"+map.get("shipping_price"));
			holder.mall_list_num.setText("已售："+map.get("sales")+"件");
			holder.mall_list_address.setText(map.get("region_name"));
			return convertView;
		}
	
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
	 * Serves the fixed page views in the list: instantiateItem adds the view to the pager and
	 * returns the view itself as the page key, destroyItem removes it by position, and
	 * isViewFromObject matches the two by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		// 界面列表
		private List<View> views;
		private Activity activity;
		private static final String SHAREDPREFERENCES_NAME = "first_pref";

		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		// 销毁arg1位置的界面
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		// 获得当前界面数
		@Override
		public int getCount() {
			// A null list gives zero pages rather than an exception.
			if (views != null) {
				return views.size();
			}

			return 0;
		}

		// 初始化arg1位置的界面
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// The page is inserted at child index 0 of the pager; the pager places pages by their
			// key, not by child order.
			Log.i("goods.debug", "" + arg1);
			((ViewPager) arg0).addView(views.get(arg1), 0);
			if (arg1 == views.size() - 1) {
				ImageView view = (ImageView) arg0.findViewById(R.id.goods_detail_icon);
			}
			return views.get(arg1);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the page view itself as the key.
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores its input, so pages are not restored from
			// saved state.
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
}
