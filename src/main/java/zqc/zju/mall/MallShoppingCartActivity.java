/*
 * Shows the user's shopping cart grouped by store, lets the user tick stores for checkout and
 * change goods quantities, then hands the ticked store ids to MallOrderVerifyActivity.
 * LoadShoppingCartData fetches the cart on a worker thread and parses the JSON into nested
 * HashMaps (stores, each with a goods list). It passes them to mUIHandler, which fills mList, the
 * list StoreInAdapter renders. Each store row builds its own GoodsInAdapter, whose plus and minus
 * buttons call updateGoodsNum; that reply, as message 2, triggers a full reload with
 * LOAD_FRESH_DATA. Store checkboxes keep total_price_all and store_lists in step, and ischeckedall
 * holds the select-all state that store rows read when rebound.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;
import zqc.zju.zuiyoung.R;

/**
 * 浏览购物车界面
 * 
 */
@SuppressWarnings("deprecation")
public class MallShoppingCartActivity extends Activity implements View.OnClickListener {

	private MymListView store_in_list;
	private StoreInAdapter storeadapter;
	private BitmapManager bt;
	private ProgressDialog dialog;
	/**
	 * Backing list for StoreInAdapter, which holds this same reference, so the handler changes it
	 * in place with addAll and removeAll rather than reassigning it.
	 */
	private List<HashMap<String, Object>> mList;
	private TextView total_price_text;
	/**
	 * Running sum of the "amount" of each checked store, kept by the store checkbox listeners; it
	 * is reset to 0 on a fresh load and when select-all is turned off.
	 */
	private float total_price_all = 0;
	private CheckBox all_goods_checked;
	/**
	 * Bitmaps keyed by image URL, filled by getBitmapFromUrl when a cached or downloaded image is
	 * shown.
	 */
	private HashMap<String, Bitmap> hashmap;
	private Button cart_submit;
	/**
	 * LOAD_INIT_DATA and LOAD_FRESH_DATA are passed to LoadShoppingCartData and come back as
	 * msg.what, choosing the handler branch; code 2 is the reply from updateGoodsNum.
	 */
	private final int LOAD_INIT_DATA = 1;
	private final int LOAD_FRESH_DATA = 3;
	/**
	 * Store ids of the checked stores, added and removed by the store checkbox listeners and sent
	 * on submit.
	 */
	private ArrayList<String> store_lists = new ArrayList<String>();
	private boolean ischeckedall = false;
	/**
	 * Cart-wide amount string from the last initial load, kept whether or not select-all is on.
	 */
	private String amount_all = "0.00";

	/**
	 * Created on the main thread without an explicit Looper, so it runs handleMessage there; the
	 * worker threads only post to it.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INIT_DATA:
				if (msg.obj != null) {
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					if (maps.get("carts") != null) {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> stores = (ArrayList<HashMap<String, Object>>) maps
								.get("carts");
						// The initial branch appends only while mList is still empty, so a
						// repeated LOAD_INIT_DATA leaves an already filled list as it is.
						if (!stores.isEmpty() && mList.isEmpty()) {
							mList.addAll(stores);
							storeadapter.notifyDataSetChanged();
						} else {
							Log.i("cart.log", "carts is empty");
						}
					} else {
						// The worker always sends a map, so a blank or unparsable reply arrives as
						// a map with no "carts" key and lands here.
						Toast.makeText(MallShoppingCartActivity.this,
								"您还没有选购任何商品", Toast.LENGTH_LONG).show();
					}

					// The label shows the server's amount only when select-all is on; otherwise it
					// keeps the sum of the individually ticked stores.
					if (StringUtils.isNotBlank((String) maps.get("amount"))) {
						if (ischeckedall) {
							total_price_text.setText((String) maps.get("amount"));
						}
						amount_all = (String) maps.get("amount");
					}

				}
				// Dismissed whether or not any data arrived, so a failed load still clears the
				// dialog.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// Only an error of "1" stops here; "0", any other code, or an empty map from a
					// blank reply falls through to a reload.
					if ("1".equals(map.get("error"))) {
						Toast.makeText(MallShoppingCartActivity.this,
								map.get("message"), Toast.LENGTH_LONG).show();
					} else {
						// LoadShoppingCartData shows the dialog again, so the new message appears
						// during the refresh.
						dialog.setMessage("正在更新店铺信息...");
						LoadShoppingCartData(LOAD_FRESH_DATA);
					}
				}
				break;
			case LOAD_FRESH_DATA:
				if (msg.obj != null) {
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					if (maps.get("carts") != null) {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> stores = (ArrayList<HashMap<String, Object>>) maps
								.get("carts");
						if (!stores.isEmpty()) {
							Log.i("cart.log", "carts is not empty");
							// Emptying the list in place keeps the adapter's reference valid
							// before the new stores are added.
							mList.removeAll(mList);
							mList.addAll(stores);
							storeadapter.notifyDataSetChanged();
							// The refreshed store amounts replace the old ones, so the running
							// total starts again from zero.
							total_price_all = 0;
						} else {
							Log.i("cart.log", "carts is empty");
						}
					} else {
						Toast.makeText(MallShoppingCartActivity.this,
								"您还没有选购任何商品", Toast.LENGTH_LONG).show();
					}

					// Unlike the initial branch, amount_all is left unchanged here.
					if (StringUtils.isNotBlank((String) maps.get("amount"))) {
						if (ischeckedall) {
							total_price_text.setText((String) maps.get("amount"));
						}

					}

				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_shopping_cart);
		bt = new BitmapManager();
		hashmap = new HashMap<String, Bitmap>();
		// initView must run before the load, since it creates the dialog and adapter that
		// LoadShoppingCartData and the handler use.
		initView();
		LoadShoppingCartData(LOAD_INIT_DATA);
	}

	private void initView() {
		store_in_list = (MymListView) findViewById(R.id.store_in_list);
		store_in_list.setDividerHeight(15);
		mList = new ArrayList<HashMap<String, Object>>();
		storeadapter = new StoreInAdapter(this, mList);
		store_in_list.setAdapter(storeadapter);
		this.findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载店铺信息...");
		total_price_text = (TextView) findViewById(R.id.total_price_text);
		cart_submit = (Button) findViewById(R.id.cart_submit);
		cart_submit.setOnClickListener(this);
		all_goods_checked = (CheckBox) findViewById(R.id.all_goods_checked);
		// Set before the listener below is attached, so this initial state does not trigger it.
		if (ischeckedall) {
			all_goods_checked.setChecked(true);
		} else {
			all_goods_checked.setChecked(false);
		}
		all_goods_checked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Every store checkbox is then set to match ischeckedall. Turning select-all
						// on keeps the total, so the rebind adds only the stores not yet checked.
						if (isChecked) {
							ischeckedall = true;
						} else {
							ischeckedall = false;
							total_price_all = 0;
						}
						storeadapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Shows the dialog on the calling thread, then POSTs an empty parameter to the URL GetRealURL
	 * gives for code 11. It builds a map with "user_id", "amount" and "carts", where each store
	 * holds store_name, amount, quantity, kinds and a "goods" list of string maps. JSON keys
	 * absent from the reply are simply absent from the maps.
	 */
	private void LoadShoppingCartData(final int code) {
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this worker thread a Looper of its own before any code that may need one
				// runs on it.
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrlForMall(appData, 11);
				String param = "";
				String allData = PostUtil.sendPost3(realUrl, param);
				HashMap<String, Object> maps = new HashMap<String, Object>();
				// A blank reply skips parsing, but the empty map is still sent so the handler
				// dismisses the dialog.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("user_id")) {
							maps.put("user_id", item.getString("user_id"));
						}
						if (item.has("carts")) {
							JSONArray cartArray = item.getJSONArray("carts");
							ArrayList<HashMap<String, Object>> cartarr = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < cartArray.length(); i++) {
								JSONObject cartObj = cartArray.getJSONObject(i);
								HashMap<String, Object> cartmap = new HashMap<String, Object>();
								if (cartObj.has("store_name")) {
									cartmap.put("store_name",
											cartObj.getString("store_name"));
								}
								if (cartObj.has("amount")) {
									cartmap.put("amount",
											cartObj.getString("amount"));
								}
								if (cartObj.has("quantity")) {
									cartmap.put("quantity",
											cartObj.getString("quantity"));
								}
								if (cartObj.has("goods")) {
									JSONArray goodsArray = cartObj
											.getJSONArray("goods");
									ArrayList<HashMap<String, String>> goodsarr = new ArrayList<HashMap<String, String>>();
									for (int j = 0; j < goodsArray.length(); j++) {
										JSONObject goodsObj = goodsArray
												.getJSONObject(j);
										HashMap<String, String> goodsmap = new HashMap<String, String>();
										if (goodsObj.has("rec_id")) {
											goodsmap.put("rec_id",
													goodsObj.getString("rec_id"));
										}
										if (goodsObj.has("user_id")) {
											goodsmap.put("user_id",
													goodsObj.getString("user_id"));
										}
										if (goodsObj.has("session_id")) {
											goodsmap.put("session_id", goodsObj.getString("session_id"));
										}
										if (goodsObj.has("store_id")) {
											goodsmap.put("store_id", goodsObj.getString("store_id"));
										}
										if (goodsObj.has("goods_id")) {
											goodsmap.put("goods_id", goodsObj.getString("goods_id"));
										}
										if (goodsObj.has("goods_name")) {
											goodsmap.put("goods_name", goodsObj.getString("goods_name"));
										}
										if (goodsObj.has("spec_id")) {
											goodsmap.put("spec_id", goodsObj.getString("spec_id"));
										}
										if (goodsObj.has("specification")) {
											goodsmap.put("specification", goodsObj.getString("specification"));
										}
										if (goodsObj.has("price")) {
											goodsmap.put("price", goodsObj.getString("price"));
										}
										if (goodsObj.has("quantity")) {
											goodsmap.put("quantity", goodsObj.getString("quantity"));
										}
										if (goodsObj.has("goods_image")) {
											goodsmap.put("goods_image", goodsObj.getString("goods_image"));
										}
										if (goodsObj.has("store_name")) {
											goodsmap.put("store_name", goodsObj.getString("store_name"));
										}
										if (goodsObj.has("stock")) {
											goodsmap.put("stock", goodsObj.getString("stock"));
										}
										if (goodsObj.has("subtotal")) {
											goodsmap.put("subtotal", goodsObj.getString("subtotal"));
										}
										goodsarr.add(goodsmap);
									}
									cartmap.put("goods", goodsarr);
								}
								if (cartObj.has("kinds")) {
									cartmap.put("kinds", cartObj.getString("kinds"));
								}
								cartarr.add(cartmap);
							}
							maps.put("carts", cartarr);
						}
						if (item.has("amount")) {
							maps.put("amount", item.getString("amount"));
						}
					} catch (JSONException e) {
						// Keys added before the failing field stay in maps and are still sent to
						// the handler.
						e.printStackTrace();
						Log.i("cart.log", "exception is " + realUrl + param);
					}

				}
				// obtainMessage(code) sets what to the caller's code, so one loader serves both
				// the initial and the refresh branch.
				Message msg = mUIHandler.obtainMessage(code);
				msg.obj = maps;
				msg.sendToTarget();
				// The looper is quit first, so Looper.loop() returns and this thread ends after the
				// message is sent.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Renders one row per store map in mList: name, goods list, total quantity, amount and a
	 * checkbox that adds to or takes from the running total.
	 */
	private class StoreInAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, Object>> list;

		public StoreInAdapter(Activity context,
				List<HashMap<String, Object>> list) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A view is inflated only when none is recycled; its child views are cached in a
			// ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = (View) context.getLayoutInflater().inflate(
						R.layout.item_shoppingcart_store, null);
				holder = new ViewHolder();
				holder.store_name = (TextView) convertView
						.findViewById(R.id.store_name);
				holder.goods_listView = (MymListView) convertView
						.findViewById(R.id.goods_listView);
				holder.total_num = (TextView) convertView
						.findViewById(R.id.total_num);
				holder.total_price = (TextView) convertView
						.findViewById(R.id.total_price);
				holder.store_checked = (CheckBox) convertView
						.findViewById(R.id.store_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = list.get(position);
			holder.store_name.setText((String) map.get("store_name"));
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) map
					.get("goods");
			// A new GoodsInAdapter is built on every bind. The store map must carry a "goods"
			// list, since a null list fails at goodsList.size().
			GoodsInAdapter goodsadapter = new GoodsInAdapter(context, goodsList);
			holder.goods_listView.setAdapter(goodsadapter);
			// the store id of the last goods entry identifies this store
			String store_idStr = "";
			for (int i = 0; i < goodsList.size(); i++) {
				HashMap<String, String> goods_info = goodsList.get(i);
				String s = goods_info.get("price");
				store_idStr = goods_info.get("store_id");
			}
			holder.total_price.setText("合计:￥" + (String) map.get("amount"));
			holder.total_num.setText("共 " + (String) map.get("quantity")
					+ " 件商品");
			// On a recycled view the listener from its earlier bind is still attached at this
			// point, so a state change here runs that listener; this is how select-all adds the
			// unticked stores to the total.
			if (ischeckedall) {
				holder.store_checked.setChecked(true);
			} else {
				holder.store_checked.setChecked(false);
			}
			// A final copy lets the listener below capture the store id.
			final String store_ids = store_idStr;
			holder.store_checked
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Ticking adds this store's amount to the total and records its id.
							// For example, ticking stores of 12.50 and 30.00 shows "42.50". A
							// missing or non-numeric amount makes Float.parseFloat throw.
							if (isChecked) {
								total_price_all = total_price_all
										+ Float.parseFloat((String) map
												.get("amount"));
								total_price_text.setText(String.format("%.2f",
										total_price_all));
								store_lists.add(store_ids);
								Log.i("cart.log", "合计:￥"
										+ String.format("%.2f", total_price_all));

							} else {
								Log.i("cart.log", "total_price_all"
										+ total_price_all);
								// Subtraction happens only while the total is positive; after
								// select-all is turned off and the total reset to 0, unticking
								// leaves "0.00".
								if (total_price_all > 0) {
									total_price_all = total_price_all
											- Float.parseFloat((String) map
													.get("amount"));
									total_price_text.setText(String.format(
											"%.2f", total_price_all));
								} else {
									total_price_text.setText(String.format(
											"%.2f", total_price_all));
								}
								// ArrayList.remove(Object) drops only the first matching id if the
								// same id was added twice.
								store_lists.remove(store_ids);
							}
						}
					});
			return convertView;
		}

		class ViewHolder {
			TextView store_name;
			MymListView goods_listView;
			ImageView mall_list_icon;
			TextView total_num;
			TextView total_price;
			CheckBox store_checked;

		}

	}

	// 适配器
	public class GoodsInAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

		public GoodsInAdapter(Activity context,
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

		/**
		 * Binds one goods row with its name, price, image and quantity; the minus and plus buttons
		 * change the shown quantity and send it to the server.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = (View) context.getLayoutInflater().inflate(
						R.layout.item_shoppingcart_goods, null);
				holder = new ViewHolder();
				holder.store_checked = (CheckBox) convertView
						.findViewById(R.id.store_checked);
				holder.goods_icon = (ImageView) convertView
						.findViewById(R.id.goods_icon);
				holder.goods_name = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.goods_property = (TextView) convertView
						.findViewById(R.id.goods_price);
				holder.goods_price = (TextView) convertView
						.findViewById(R.id.goods_price);
				holder.goods_price2 = (TextView) convertView
						.findViewById(R.id.goods_price2);
				holder.goods_num = (TextView) convertView
						.findViewById(R.id.goods_num);
				holder.goods_choose_num1 = (ImageButton) convertView
						.findViewById(R.id.goods_choose_num1);
				holder.goods_choose_num2 = (TextView) convertView
						.findViewById(R.id.goods_choose_num2);
				holder.goods_choose_num3 = (ImageButton) convertView
						.findViewById(R.id.goods_choose_num3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listeners read the quantity currently on screen, not the map's value, so
			// repeated taps build on each other before the refresh arrives.
			final TextView choose_num = holder.goods_choose_num2;
			final HashMap<String, String> map = list.get(position);
			final String stock = map.get("stock");
			final String spec_id = map.get("spec_id");
			holder.goods_name.setText((String) map.get("goods_name"));
			// The image URL is a fixed host followed by the goods_image path from the reply.
			String img_url = "http://mall.example/"
					+ (String) map.get("goods_image");
			getBitmapFromUrl(img_url, holder.goods_icon);
			holder.goods_price.setText("￥" + (String) map.get("price"));
			holder.goods_choose_num2.setText(map.get("quantity"));
			holder.goods_choose_num1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String number = choose_num.getText().toString();
					int num = Integer.parseInt(number);
					// Quantity never drops below 1 from here: 2 becomes 1 and is sent, while a tap
					// at 1 does nothing.
					if (num > 1) {
						num--;
						choose_num.setText(Integer.toString(num));
						// The label changes at once; the server reply then reloads the whole cart
						// through message 2.
						updateGoodsNum(spec_id, Integer.toString(num));
					}
				}
			});
			holder.goods_choose_num3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String number = choose_num.getText().toString();
					int num = Integer.parseInt(number);
					// Quantity stops at stock: with stock "5", 4 becomes 5, and a tap at 5 does
					// nothing. A missing stock makes Integer.parseInt throw.
					if (num < Integer.parseInt(stock)) {
						num++;
						choose_num.setText(Integer.toString(num));
						updateGoodsNum(spec_id, Integer.toString(num));
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			CheckBox store_checked;
			ImageView goods_icon;
			TextView goods_name;
			TextView goods_property;
			TextView goods_price;
			TextView goods_price2;
			TextView goods_num;
			ImageButton goods_choose_num1;
			TextView goods_choose_num2;
			ImageButton goods_choose_num3;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 reloads the cart; other results are ignored.
		if (requestCode == 3) {
			LoadShoppingCartData(LOAD_INIT_DATA);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.cart_submit:
			// Submit needs at least one ticked store; the ids go to MallOrderVerifyActivity as the
			// "store_id" string list extra.
			if (store_lists.isEmpty()) {
				Toast.makeText(MallShoppingCartActivity.this, "请勾选要结算的店铺",
						Toast.LENGTH_LONG).show();
			} else {
				Intent order_verify = new Intent(this,
						MallOrderVerifyActivity.class);
				order_verify.putStringArrayListExtra("store_id", store_lists);
				startActivity(order_verify);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Function:更新购物车商品数量
	 */
	private void updateGoodsNum(final String spec_id, final String quantity) {
		// POSTs spec_id and quantity, appended to the code 12 URL and also sent as the body. The
		// reply becomes error "0" when it has no "error" key, or the error and message it gives. A
		// blank reply sends an empty map, which the handler treats as success.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				int m = 12;
				String realUrl = GetRealURL.getRealUrlForMall(appData, m);
				String params = "&spec_id=" + spec_id + "&quantity=" + quantity;
				String allData = PostUtil.sendPost3(realUrl + params, params);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject jsonObj = new JSONObject(allData);
						if (!jsonObj.has("error")) {
							map.put("error", "0");
						} else {
							map.put("error", jsonObj.getString("error"));
							map.put("message", jsonObj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = map;
				msg.sendToTarget();
				// As in LoadShoppingCartData, quitting first lets loop() return at once so the
				// thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * A cached bitmap is shown right away; otherwise a default image is shown while a 300 by 300
	 * download runs, and the callback sets the result on the same ImageView once both bitmap and
	 * url are non-null.
	 */
	private void getBitmapFromUrl(String url, ImageView imageView) {
		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			hashmap.put(url, bitmap);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.default_image));
			bt.downloadImage(url, imageView, 300, 300,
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
