/*
 * Shows one store's page: its name, logo, points and goods count, plus two grids for hot-selling
 * and new goods. onCreate reads the store id from the launching intent, builds the views and lists
 * in initView, then starts three background threads. Each thread POSTs the store id to a server
 * endpoint, parses the JSON reply into HashMaps and posts it to mUIHandler with what 1, 2 or 3.
 * The handler then fills the header views, or fills the matching list and notifies its adapter. A
 * tap on a grid cell reads the goods id tagged on that cell and opens MallGoodsDetailActivity.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MyGridView;
import zqc.zju.zuiyoung.R;

public class MallStoreDetailActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Read from the "store_id" intent extra and appended to every request body as "&store_id="
	 * plus this value; a missing extra yields null, which string concatenation turns into the text
	 * "null".
	 */
	private String store_id = "";

	private MyGridView gridView;
	private GridAdapter adapter;
	private MyGridView gridView_new;
	private NewGoodsAdapter adapter_new;
	/**
	 * The same list object is handed to adapter_new, so adding to this field and calling
	 * notifyDataSetChanged is what refreshes the new-goods grid; only handler case 3 fills it.
	 */
	private List<HashMap<String, String>> mList_new;
	private ImageView store_logo_icon;
	private TextView store_name_text, store_goods_count, store_user_integral;
	private TextView titile_text;
	/**
	 * Shared by reference with adapter for the hot-goods grid; filled only by handler case 2, on
	 * the UI thread.
	 */
	private List<HashMap<String, String>> mList;
	/**
	 * Shown when the store-info request starts and dismissed by handler case 1, so it stays up
	 * only until that reply arrives.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_store_detail);
		store_id = getIntent().getStringExtra("store_id");
		// initView must run before the three loaders: LoadStoreClassData shows the dialog, and the
		// handler writes into the views and lists created there.
		initView();
		LoadStoreClassData();
		LoadHotGoodsData();
		LoadNewGoodsData();
	}

	/**
	 * Each adapter is given the very list stored in its field, which is what lets the handler
	 * update a grid by mutating the field. Both grids use this activity as their item-click
	 * listener.
	 */
	private void initView() {
		store_goods_count = (TextView) findViewById(R.id.store_goods_count);
		store_user_integral = (TextView) findViewById(R.id.store_user_integral);
		store_name_text = (TextView) findViewById(R.id.store_name_text);
		store_logo_icon = (ImageView) findViewById(R.id.store_logo_icon);
		titile_text = (TextView) findViewById(R.id.titile_text);
		gridView = (MyGridView) findViewById(R.id.gridView_goods);
		mList = new ArrayList<HashMap<String, String>>();
		adapter = new GridAdapter(this, mList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		gridView_new = (MyGridView) findViewById(R.id.gridView_goods_new);
		mList_new = new ArrayList<HashMap<String, String>>();
		adapter_new = new NewGoodsAdapter(this, mList_new);
		gridView_new.setAdapter(adapter_new);
		gridView_new.setOnItemClickListener(this);

		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载店铺信息...");
	}

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. msg.what selects the payload: 1 is the
	 * store-info map, 2 the hot-goods list, 3 the new-goods list.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each header view is overwritten only when its value is non-blank, so a key
				// absent from the reply leaves the layout's default text in place.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					if (StringUtils.isNotBlank((String) maps.get("owner_name"))) {
						store_name_text.setText((String) maps.get("owner_name"));
					}
					if (StringUtils.isNotBlank((String) maps
							.get("user_integral"))) {
						store_user_integral.setText("积分:"
								+ (String) maps.get("user_integral"));
					}

					if (StringUtils
							.isNotBlank((String) maps.get("goods_count"))) {
						store_goods_count.setText((String) maps
								.get("goods_count"));
					}

					if (StringUtils.isNotBlank((String) maps.get("store_logo"))) {
						String url = "http://mall.example/"
								+ (String) maps.get("store_logo");
						BitmapManager bt = new BitmapManager();
						bt.loadBitmap(url, store_logo_icon);
					}
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> arrays = (ArrayList<HashMap<String, String>>) maps
							.get("recommend_goods");

					if (arrays != null && !arrays.isEmpty()) {
						if (mList.isEmpty()) {

						}
					}
					if (StringUtils.isNotBlank((String) maps.get("store_name"))) {
						titile_text.setText((String) maps.get("store_name"));
					}

				}
				// Outside the null check, so the dialog closes even when no map arrived.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;

			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!lists.isEmpty()) {
						// The list is filled only while it is still empty, so a repeated delivery
						// cannot add the same goods twice.
						if (mList.isEmpty()) {
							mList.addAll(lists);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 3:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!lists.isEmpty()) {
						if (mList_new.isEmpty()) {
							mList_new.addAll(lists);
							adapter_new.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	/**
	 * 加载店铺基本信息
	 */
	private void LoadStoreClassData() {
		// Called on the UI thread before the worker starts; handler case 1 is the matching
		// dismiss.
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData applicationContext = (AppData) getApplicationContext();
				String realUrl = "http://mall.example/api/index.php?app=storeApi&act=index";
				String param = "&store_id=" + store_id;
				// The reply is parsed as a JSON object, and only keys present in it are copied
				// into maps. On a JSONException the keys parsed so far stay in the map and are
				// still sent.
				String allData = PostUtil.sendPost(realUrl, param);
				HashMap<String, Object> maps = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("store_name"))
							maps.put("store_name", item.getString("store_name"));
						if (item.has("owner_name"))
							maps.put("owner_name", item.getString("owner_name"));
						if (item.has("store_logo"))
							maps.put("store_logo", item.getString("store_logo"));
						if (item.has("user_name"))
							maps.put("user_name", item.getString("user_name"));
						if (item.has("email"))
							maps.put("email", item.getString("email"));
						if (item.has("goods_count"))
							maps.put("goods_count", item.getString("goods_count"));

						// recommend_goods is an object whose values are goods objects, read in the
						// order keys() returns them. Each goods needs all four fields, or
						// getString throws and the later user_integral and user_backpric_now keys
						// are skipped.
						if (item.has("recommend_goods")) {
							ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
							JSONObject recom = item
									.getJSONObject("recommend_goods");
							Iterator<String> keys = recom.keys();
							while (keys.hasNext()) {
								JSONObject goods = recom.getJSONObject(keys
										.next());
								HashMap<String, String> goods_info = new HashMap<String, String>();
								goods_info.put("goods_name",
										goods.getString("goods_name"));
								goods_info.put("default_image",
										goods.getString("default_image"));
								goods_info.put("price",
										goods.getString("price"));
								goods_info.put("goods_id",
										goods.getString("goods_id"));
								array.add(goods_info);
							}
							maps.put("recommend_goods", array);
						}
						if (item.has("user_integral"))
							maps.put("user_integral",
									item.getString("user_integral"));
						if (item.has("user_backpric_now"))
							maps.put("user_backpric_now",
									item.getString("user_backpric_now"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent on every path, including a blank or unparsable reply, so case 1 always runs
				// and closes the dialog; the map may then be empty.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 加载热销商品
	 */
	private void LoadHotGoodsData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData applicationContext = (AppData) getApplicationContext();
				String realUrl = "http://mall.example/api/index.php?app=storeApi&act=hotSaleGoodsByStore";
				String param = "&store_id=" + store_id;
				String allData = PostUtil.sendPost(realUrl, param);
				// Never null: it stays empty when the reply is blank, so case 2 simply finds
				// nothing to add.
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						// This endpoint replies with a JSON array of goods objects. A malformed
						// element stops the loop, but the goods parsed before it are still
						// delivered.
						JSONArray array = new JSONArray(allData);

						for (int i = 0; i < array.length(); i++) {
							JSONObject goods = array.getJSONObject(i);
							HashMap<String, String> goods_info = new HashMap<String, String>();
							goods_info.put("goods_name",
									goods.getString("goods_name"));
							goods_info.put("default_image",
									goods.getString("default_image"));
							goods_info.put("price",
									goods.getString("price"));
							goods_info.put("goods_id",
									goods.getString("goods_id"));
							lists.add(goods_info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// what 2 routes this list to the hot-goods grid.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 加载新品推荐
	 */
	private void LoadNewGoodsData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData applicationContext = (AppData) getApplicationContext();
				String realUrl = "http://mall.example/api/index.php?app=storeApi&act=NewGoodsByStore";
				String param = "&store_id=" + store_id;
				String allData = PostUtil.sendPost(realUrl, param);
				// Same parsing as the hot-goods loader, for the new-goods endpoint.
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);

						for (int i = 0; i < array.length(); i++) {
							JSONObject goods = array.getJSONObject(i);
							HashMap<String, String> goods_info = new HashMap<String, String>();
							goods_info.put("goods_name",
									goods.getString("goods_name"));
							goods_info.put("default_image",
									goods.getString("default_image"));
							goods_info.put("price",
									goods.getString("price"));
							goods_info.put("goods_id",
									goods.getString("goods_id"));
							lists.add(goods_info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// what 3 routes this list to the new-goods grid.
				Message msg = mUIHandler.obtainMessage(3);
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Both grids inflate item_store_goods, and both adapters tag the name view with the goods
		// id, so this single lookup serves either grid without checking which one was tapped.
		String goods_id = arg1.findViewById(R.id.store_goods_name).getTag()
				.toString();
		Intent mIntent = new Intent(this, MallGoodsDetailActivity.class);
		mIntent.putExtra("goods_id", goods_id);
		startActivity(mIntent);
		// Called right after startActivity so the slide-in animation applies to this transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Binds the hot-goods maps to grid cells, using the view-holder pattern so that child views
	 * are looked up once per inflated cell.
	 */
	private class GridAdapter extends BaseAdapter {

		private List<HashMap<String, String>> list;
		Activity context;

		public GridAdapter(Activity context, List<HashMap<String, String>> list) {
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
			// Positions serve as ids; the goods id travels as a view tag instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_store_goods, null);
				holder = new ViewHolder();
				holder.store_goods_icon = (ImageView) convertView
						.findViewById(R.id.store_goods_icon);
				holder.store_goods_name = (TextView) convertView
						.findViewById(R.id.store_goods_name);
				holder.store_goods_price = (TextView) convertView
						.findViewById(R.id.store_goods_price);
				convertView.setTag(holder);
			} else {
				// A recycled cell already carries its holder as its tag, set when it was first
				// inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.store_goods_name.setText(map.get("goods_name"));
			// This tag is what onItemClick reads to learn which goods was tapped.
			holder.store_goods_name.setTag(map.get("goods_id"));

			holder.store_goods_price.setText("￥"
					+ map.get("price"));
			// An image is requested only when a path is present; the path gets the same site-root
			// prefix as the store logo.
			if (StringUtils.isNotBlank(map.get("default_image"))) {
				String url = "http://mall.example/" + map.get("default_image");

				BitmapManager bt = new BitmapManager();
				bt.loadBitmap(url, holder.store_goods_icon);
			}

			return convertView;
		}

		/**
		 * Caches the three child views of one cell; stored as the cell's tag.
		 */
		class ViewHolder {
			ImageView store_goods_icon;
			TextView store_goods_name;
			TextView store_goods_price;

		}
	}

	/**
	 * Same binding as GridAdapter, for the new-goods list, including the goods-id tag that
	 * onItemClick relies on.
	 */
	private class NewGoodsAdapter extends BaseAdapter {

		private List<HashMap<String, String>> list;
		Activity context;

		public NewGoodsAdapter(Activity context,
				List<HashMap<String, String>> list) {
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
						R.layout.item_store_goods, null);
				holder = new ViewHolder();
				holder.store_goods_icon = (ImageView) convertView
						.findViewById(R.id.store_goods_icon);
				holder.store_goods_name = (TextView) convertView
						.findViewById(R.id.store_goods_name);
				holder.store_goods_price = (TextView) convertView
						.findViewById(R.id.store_goods_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.store_goods_name.setText(map.get("goods_name"));
			// Must match GridAdapter's tagging, since onItemClick handles both grids the same way.
			holder.store_goods_name.setTag(map.get("goods_id"));

			holder.store_goods_price.setText("￥"
					+ map.get("price"));
			if (StringUtils.isNotBlank(map.get("default_image"))) {
				String url = "http://mall.example/" + map.get("default_image");

				BitmapManager bt = new BitmapManager();
				bt.loadBitmap(url, holder.store_goods_icon);
			}

			return convertView;
		}

		/**
		 * Per-cell cache of child views, as in GridAdapter.
		 */
		class ViewHolder {
			ImageView store_goods_icon;
			TextView store_goods_name;
			TextView store_goods_price;

		}
	}

}
