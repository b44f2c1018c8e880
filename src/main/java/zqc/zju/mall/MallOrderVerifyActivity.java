/*
 * Shows an order-confirmation screen for the stores whose ids arrive in the launching Intent. A
 * background thread fetches per-store checkout data as JSON, turns it into nested maps and hands
 * the list to the UI handler as message 1, which fills the consignee fields, the store rows and
 * the grand total. Each store row lets the user pick a shipping method and type a postscript,
 * stored by store position in lists that run alongside the store ids. Submit joins those lists
 * into request parameters and posts them on a second thread, whose reply returns as message 2.
 * Picking an address in the address screen replaces the consignee fields and addr_id.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;
import zqc.zju.zuiyoung.R;

/**
 * Runs its own click handling for the back, change-address and submit buttons; its per-store state
 * is spread across the parallel lists below and the two adapters.
 */
public class MallOrderVerifyActivity extends Activity implements OnClickListener {
	private TextView consignee_name, consignee_contacts, consignee_address;
	private ImageButton order_verify_modify_add;

	private MymListView order_verify_store_list;
	private StoreInAdapter storeAdapter;
	private ArrayList<HashMap<String, Object>> store_lists;

	private TextView total_price_text;// 合计需要支付的
	private Button order_verify_submit;// 提交订单

	/**
	 * Comma-joined store ids from the Intent, e.g. ids "3" and "7" become "3,7"; it stays "" when
	 * the extra is absent or empty.
	 */
	private String store_ids = "";
	/**
	 * Grand total shown at the bottom: the sum of every store amount, then changed by the
	 * shipping-cost difference each time a method is picked.
	 */
	private float total_price_all = 0.0f;

	/**
	 * Filled from the first address in the response or from the address screen, and sent with the
	 * order; stays "" if neither supplies one.
	 */
	private String addr_id = "";

	/**
	 * Bracket-free text forms of the three lists, rebuilt on each submit click and read by
	 * LoadSubmitVerifyData.
	 */
	private String store_id_text = "", shipping_id_text = "", postscript_text = "";
	/**
	 * One entry per store in response order, so index i in each list belongs to row i of
	 * store_lists.
	 */
	private ArrayList<String> store_id_array, shipping_id_array, postscript;// 用于在提交订单时的参数集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_verify);
		ArrayList<String> store_list = getIntent().getStringArrayListExtra("store_id");
		if (store_list != null && !store_list.isEmpty()) {
			for (int i = 0; i < store_list.size(); i++) {
				store_ids += store_list.get(i) + ",";
			}
			// Drops the trailing comma left by the loop, e.g. "3,7," becomes "3,7"; it runs only
			// after at least one id was appended.
			store_ids = store_ids.substring(0, store_ids.length() - 1);
		}
		// Views, the adapter's backing list and the three parameter lists must exist before any
		// handler message is processed.
		initView();
		LoadGoodsClassData();
	}

	private void initView() {
		consignee_name = (TextView) findViewById(R.id.consignee_name);
		consignee_contacts = (TextView) findViewById(R.id.consignee_contacts);
		consignee_address = (TextView) findViewById(R.id.consignee_address);
		findViewById(R.id.order_verify_back).setOnClickListener(this);
		order_verify_store_list = (MymListView) findViewById(R.id.order_verify_store_list);

		// The handler adds rows to this same list instance and then notifies the adapter, so it
		// must not be replaced.
		store_lists = new ArrayList<HashMap<String, Object>>();
		storeAdapter = new StoreInAdapter(MallOrderVerifyActivity.this, store_lists);
		order_verify_store_list.setAdapter(storeAdapter);

		total_price_text = (TextView) findViewById(R.id.total_price_text);
		order_verify_submit = (Button) findViewById(R.id.order_verify_submit);
		order_verify_submit.setOnClickListener(this);

		store_id_array = new ArrayList<String>();
		shipping_id_array = new ArrayList<String>();
		postscript = new ArrayList<String>();

		order_verify_modify_add = (ImageButton) findViewById(R.id.order_verify_modify_add);
		order_verify_modify_add.setOnClickListener(this);
	}

	/**
	 * Created on the activity's thread during construction, so handleMessage runs there and may
	 * touch views; what 1 carries the parsed store list, what 2 the submit result.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object obj = msg.obj;
				ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) msg.obj;
				// The consignee is taken only from the first store's "form" map, under the key the
				// parser renamed to "form_address".
				if (!lists.isEmpty()) {
					HashMap<String, ArrayList<HashMap<String, String>>> form = (HashMap<String, ArrayList<HashMap<String, String>>>) lists.get(0).get("form");
					ArrayList<HashMap<String, String>> address_list = form.get("form_address");
					// Without an address in the reply, the layout's consignee text and an empty
					// addr_id are left in place.
					if (address_list != null && !address_list.isEmpty()) {
						consignee_name.setText(address_list.get(0).get("consignee"));
						// A landline number is preferred; the mobile number is shown only when the
						// landline is blank.
						if (StringUtils.isNotBlank(address_list.get(0).get("phone_tel"))) {
							consignee_contacts.setText(address_list.get(0).get("phone_tel"));
						} else {
							consignee_contacts.setText(address_list.get(0).get("phone_mob"));
						}
						consignee_address.setText(address_list.get(0).get("region_name") + " " + address_list.get(0).get("address"));

						addr_id = address_list.get(0).get("addr_id");
					}
					// Rows are added only while the list is empty, so a repeated delivery neither
					// duplicates stores nor adds their amounts to the total a second time.
					if (store_lists.isEmpty()) {
						store_lists.addAll(lists);
						storeAdapter.notifyDataSetChanged();
						for (int i = 0; i < lists.size(); i++) {
							String totalitem = (String) lists.get(i).get("amount");
							float totalitemf = 0;
							try {
								// A missing or malformed amount throws, is caught and counts as 0;
								// e.g. amounts "12.50" and "30" give a total of 42.50.
								totalitemf = Float.parseFloat(totalitem);
							} catch (Exception e) {
								e.printStackTrace();
							}
							total_price_all += totalitemf;
							updateTotalPriceText();
							store_id_array.add((String) lists.get(i).get("store_id"));
							// Blank placeholders give each store a slot that the shipping dialog
							// and postscript watcher replace by position; a blank shipping id
							// later blocks submission.
							shipping_id_array.add("");
							postscript.add("");
						}
					}
				}
				break;

			case 2:
				// Re-enabled for every reply, because the submit click disabled it before posting.
				order_verify_submit.setEnabled(true);
				// A null obj means the server reply was blank; then only the button is re-enabled
				// and no toast is shown.
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// Only the success branch of LoadSubmitVerifyData stores status "1"; then the
					// user is sent to the order list and this screen closes.
					if (map.get("status").equals("1")) {
						Toast.makeText(MallOrderVerifyActivity.this, "提交订单成功", Toast.LENGTH_LONG).show();
						Intent order = new Intent(MallOrderVerifyActivity.this, MallOrdereAllOfMyActivity.class);
						startActivity(order);
						overridePendingTransition(R.anim.push_bottom_in, R.anim.push_left_out);
						finish();
					} else {
						Toast.makeText(MallOrderVerifyActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		};
	};

	/**
	 * Fetches checkout data for store_ids off the main thread and posts message 1 only if the
	 * whole reply parses.
	 */
	private void LoadGoodsClassData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread its own message queue; it is quit at the end so the
				// thread can finish.
				Looper.prepare();

				AppData appData = (AppData) getApplicationContext();
				String realUrl = "";
				realUrl = GetRealURL.getRealUrlForMall(appData, 13);
				// The same parameter string is appended to the URL and also passed to
				// PostUtil.sendPost3.
				String params = "&store_id=" + store_ids;
				realUrl = realUrl + params;

				String allData = "";
				allData = PostUtil.sendPost3(realUrl, params);

				ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				// A blank reply sends no message, so the screen stays without stores or address.
				if (StringUtils.isNotBlank(allData)) {
					try {
						// The reply is a top-level array with one object per store; each key below
						// is copied only when present, so absent keys read back as null later.
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> maps = new HashMap<String, Object>();
							JSONObject item = array.getJSONObject(i);

							if (item.has("user_id"))
								maps.put("user_id", item.getString("user_id"));

							if (item.has("form")) {
								JSONObject form = item.getJSONObject("form");
								HashMap<String, Object> form_map = new HashMap<String, Object>();
								// Address parsing has its own catch, so a bad address entry drops
								// only form_address and the rest of the store still parses.
								if (form.has("my_address")) {
									try {
										JSONArray address = form.getJSONArray("my_address");
										ArrayList<HashMap<String, String>> address_list = new ArrayList<HashMap<String, String>>();
										for (int j = 0; j < address.length(); j++) {
											HashMap<String, String> address_map = new HashMap<String, String>();
											JSONObject address_item = address.getJSONObject(j);
											if (address_item.has("addr_id"))
												address_map.put("addr_id", address_item.getString("addr_id"));
											if (address_item.has("user_id"))
												address_map.put("user_id", address_item.getString("user_id"));
											if (address_item.has("consignee"))
												address_map.put("consignee", address_item.getString("consignee"));
											if (address_item.has("region_name"))
												address_map.put("region_name", address_item.getString("region_name"));
											if (address_item.has("address"))
												address_map.put("address", address_item.getString("address"));
											if (address_item.has("zipcode"))
												address_map.put("zipcode", address_item.getString("zipcode"));
											if (address_item.has("phone_tel"))
												address_map.put("phone_tel", address_item.getString("phone_tel"));
											if (address_item.has("phone_mob"))
												address_map.put("phone_mob", address_item.getString("phone_mob"));

											address_list.add(address_map);
										}
										// Stored under "form_address", the key the UI handler
										// reads.
										form_map.put("form_address", address_list);
									} catch (JSONException e) {
										Log.i("app.debug", "Order getMyaddress has exception !", e);
									}
								}
								// Unlike the address block, a JSON error here is caught only by
								// the outer catch, so the whole reply is discarded.
								if (form.has("shipping_methods")) {
									JSONArray shipping_methods = form.getJSONArray("shipping_methods");
									ArrayList<HashMap<String, String>> methods_list = new ArrayList<HashMap<String, String>>();
									for (int z = 0; z < shipping_methods.length(); z++) {
										HashMap<String, String> methods_map = new HashMap<String, String>();
										JSONObject methods_item = shipping_methods.getJSONObject(z);
										if (methods_item.has("shipping_id"))
											methods_map.put("shipping_id", methods_item.getString("shipping_id"));
										if (methods_item.has("store_id"))
											methods_map.put("store_id", methods_item.getString("store_id"));
										if (methods_item.has("shipping_name"))
											methods_map.put("shipping_name", methods_item.getString("shipping_name"));
										if (methods_item.has("shipping_desc"))
											methods_map.put("shipping_desc", methods_item.getString("shipping_desc"));
										if (methods_item.has("first_price"))
											methods_map.put("first_price", methods_item.getString("first_price"));
										if (methods_item.has("step_price"))
											methods_map.put("step_price", methods_item.getString("step_price"));
										if (methods_item.has("cod_regions"))
											methods_map.put("cod_regions", methods_item.getString("cod_regions"));
										if (methods_item.has("enabled"))
											methods_map.put("enabled", methods_item.getString("enabled"));
										if (methods_item.has("sort_order"))
											methods_map.put("sort_order", methods_item.getString("sort_order"));

										methods_list.add(methods_map);
									}
									// Read by StoreInAdapter as the choices of the shipping
									// dialog.
									form_map.put("form_methods", methods_list);
								}

								// StoreInAdapter reads form_methods from this map for every row,
								// so each store is expected to carry a "form" object.
								maps.put("form", form_map);
							}
							// Store-level totals are flattened into the store map, while the goods
							// themselves become a list under "goods_info" for GoodsListAdapter.
							if (item.has("goods_info")) {
								JSONObject goods_info = item.getJSONObject("goods_info");

								if (goods_info.has("items")) {
									ArrayList<HashMap<String, String>> array_goods = new ArrayList<HashMap<String, String>>();
									JSONArray items_ar = goods_info.getJSONArray("items");
									for (int u = 0; u < items_ar.length(); u++) {
										JSONObject items_goods = items_ar.getJSONObject(u);

										HashMap<String, String> goods_map = new HashMap<String, String>();
										if (items_goods.has("rec_id"))
											goods_map.put("rec_id", items_goods.getString("rec_id"));
										if (items_goods.has("user_id"))
											goods_map.put("user_id", items_goods.getString("user_id"));
										if (items_goods.has("session_id"))
											goods_map.put("session_id", items_goods.getString("session_id"));
										if (items_goods.has("store_id"))
											goods_map.put("store_id", items_goods.getString("store_id"));

										if (items_goods.has("goods_id"))
											goods_map.put("goods_id", items_goods.getString("goods_id"));
										if (items_goods.has("goods_name"))
											goods_map.put("goods_name", items_goods.getString("goods_name"));
										if (items_goods.has("spec_id"))
											goods_map.put("spec_id", items_goods.getString("spec_id"));
										if (items_goods.has("specification"))
											goods_map.put("specification", items_goods.getString("specification"));
										if (items_goods.has("price"))
											goods_map.put("price", items_goods.getString("price"));
										if (items_goods.has("quantity"))
											goods_map.put("quantity", items_goods.getString("quantity"));
										if (items_goods.has("goods_image"))
											goods_map.put("goods_image", items_goods.getString("goods_image"));

										if (items_goods.has("spec_1"))
											goods_map.put("spec_1", items_goods.getString("spec_1"));
										if (items_goods.has("spec_2"))
											goods_map.put("spec_2", items_goods.getString("spec_2"));
										if (items_goods.has("color_rgb"))
											goods_map.put("color_rgb", items_goods.getString("color_rgb"));
										if (items_goods.has("before_price"))
											goods_map.put("before_price", items_goods.getString("before_price"));
										if (items_goods.has("stock"))
											goods_map.put("stock", items_goods.getString("stock"));
										if (items_goods.has("sku"))
											goods_map.put("sku", items_goods.getString("sku"));

										if (items_goods.has("listprice"))
											goods_map.put("listprice", items_goods.getString("listprice"));
										if (items_goods.has("drawnprice"))
											goods_map.put("drawnprice", items_goods.getString("drawnprice"));
										if (items_goods.has("backprice"))
											goods_map.put("backprice", items_goods.getString("backprice"));
										if (items_goods.has("subtotal"))
											goods_map.put("subtotal", items_goods.getString("subtotal"));

										array_goods.add(goods_map);
									}

									maps.put("goods_info", array_goods);
								}

								if (goods_info.has("quantity"))
									maps.put("quantity", goods_info.getString("quantity"));
								if (goods_info.has("amount"))
									maps.put("amount", goods_info.getString("amount"));
								if (goods_info.has("store_id"))
									maps.put("store_id", goods_info.getString("store_id"));
								if (goods_info.has("store_name"))
									maps.put("store_name", goods_info.getString("store_name"));
								if (goods_info.has("type"))
									maps.put("type", goods_info.getString("type"));
								if (goods_info.has("otype"))
									maps.put("otype", goods_info.getString("otype"));
								if (goods_info.has("allow_coupon"))
									maps.put("allow_coupon", goods_info.getString("allow_coupon"));
								if (goods_info.has("allbackprice"))
									maps.put("allbackprice", goods_info.getString("allbackprice"));

								// The backprice array becomes a list of strings that feeds the
								// row's spinner.
								if (goods_info.has("backprice")) {
									JSONArray backprice_array = goods_info.getJSONArray("backprice");
									ArrayList<String> backprice = new ArrayList<String>();
									for (int n = 0; n < backprice_array.length(); n++) {
										backprice.add(backprice_array.getString(n));
									}
									maps.put("backprice", backprice);
								}
							}
							lists.add(maps);
						}

						// Sent only after every store parsed; one JSONException drops the whole
						// list.
						Message msg = mUIHandler.obtainMessage(1);
						msg.obj = lists;
						msg.sendToTarget();
					} catch (JSONException e) {
						Log.d("app.debug", "Order verify has Exception here !", e);
					}
				}

				Looper.myLooper().quit();
			}
		}).start();
	}

	/**
	 * Formats to two decimals, e.g. 42.5 becomes "42.50".
	 */
	public void updateTotalPriceText() {
		total_price_text.setText(String.format("%.2f", total_price_all));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_verify_back:
			finish();
			break;
		case R.id.order_verify_modify_add:
			Intent addr = new Intent(this, MallMyAddressActivity.class);
			// Request code 11 is matched in onActivityResult together with result code 11.
			startActivityForResult(addr, 11);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.order_verify_submit:
			// With no stores loaded a submit click does nothing.
			if (!store_lists.isEmpty()) {
				// ArrayList.toString gives "[3, 7]"; stripping the first and last characters
				// leaves "3, 7", so the values are joined by ", ".
				store_id_text = store_id_array.toString().substring(1, store_id_array.toString().length() - 1);
				shipping_id_text = shipping_id_array.toString().substring(1, shipping_id_array.toString().length() - 1);
				postscript_text = postscript.toString().substring(1, postscript.toString().length() - 1);
				// Stops at the first blank shipping id with a toast; the request starts only when
				// the last index is reached, so all ids were non-blank. E.g. ["5", ""] passes i=0,
				// then shows the toast at i=1.
				for (int i = 0; i < shipping_id_array.size(); i++) {
					if (StringUtils.isBlank(shipping_id_array.get(i))) {
						Toast.makeText(this, "请选择运送方式", Toast.LENGTH_SHORT).show();
						break;
					} else {
						if (i + 1 == shipping_id_array.size()) {
							// Disabled so repeated taps cannot post the order again before message
							// 2 arrives.
							order_verify_submit.setEnabled(false);
							LoadSubmitVerifyData();
						}
					}
				}
			} else {
				break;
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once; the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the order with the current addr_id and the texts built in onClick, then reports to the
	 * UI handler as message 2.
	 */
	private void LoadSubmitVerifyData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				AppData appData = (AppData) getApplicationContext();
				String realUrl = "";
				realUrl = GetRealURL.getRealUrlForMall(appData, 23);
				// Store ids, shipping ids and postscripts are sent as lists in the same order, so
				// the n-th entries of each belong to the same store. The typed postscripts are
				// encoded, so an "&" or "=" in them does not break the parameters.
				String params = "&store_id=" + store_id_text + "&shipping_id=" + shipping_id_text + "&addr_id=" + addr_id + "&postscript=" + Myinfo.stringencode(postscript_text);
				realUrl = realUrl + params;

				String allData = "";
				allData = PostUtil.sendPost3(realUrl, params);

				HashMap<String, String> map = new HashMap<String, String>();
				// A blank reply sends an empty message 2, which only re-enables the submit button.
				if (StringUtils.isNotBlank(allData)) {
					Log.d("app.debug", "==realUrl is== " + realUrl + params);
					Log.d("app.debug", "==allData is== " + allData);
					try {
						JSONObject obj = new JSONObject(allData);
						// Any reply text containing "error" is treated as a failure and must carry
						// "error" and "message"; otherwise "order_id" is read and status "1" set.
						if (allData.contains("error")) {
							map.put("error", obj.getString("error"));
							map.put("message", obj.getString("message"));
							map.put("status", "0");
						} else {
							map.put("order_id", obj.getString("order_id"));
							map.put("status", "1");
						}
					} catch (JSONException e) {
						// After a parse error the map is still sent with whatever keys were stored
						// before the failure.
						e.printStackTrace();
					}

					Message msg = mUIHandler.obtainMessage(2);
					msg.obj = map;
					msg.sendToTarget();
				} else {
					mUIHandler.sendEmptyMessage(2);
				}

				Looper.myLooper().quit();
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply from the address screen that also returned result code 11 is applied; each
		// field is replaced only when the returned value is non-blank.
		if (requestCode == 11 && resultCode == 11) {
			String addr_name = data.getStringExtra("addr_name");
			String addr_id = data.getStringExtra("addr_id");
			String addr_phone = data.getStringExtra("addr_phone");
			String addr_desc = data.getStringExtra("addr_desc");
			if (StringUtils.isNotBlank(addr_name)) {
				consignee_name.setText(addr_name);
			}
			if (StringUtils.isNotBlank(addr_id)) {
				// The phone text is replaced only when an addr_id came back, not when the phone
				// itself is non-blank.
				consignee_contacts.setText(addr_phone);
			}
			if (StringUtils.isNotBlank(addr_desc)) {
				consignee_address.setText(addr_desc);
			}
			if (StringUtils.isNotBlank(addr_id)) {
				// this.addr_id is the field; the local of the same name holds the returned value.
				this.addr_id = addr_id;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Renders the goods of one store from the string maps built under "goods_info".
	 */
	private class GoodsListAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

		public GoodsListAdapter(Activity context, List<HashMap<String, String>> list) {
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
			ViewHolder holder = null;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_orderverify_goods, null);
				holder = new ViewHolder();
				holder.goods_icon = (ImageView) convertView.findViewById(R.id.goods_icon);
				holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
				holder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
				holder.goods_property = (TextView) convertView.findViewById(R.id.goods_property);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			if (StringUtils.isNotBlank(map.get("goods_image"))) {
				// The image path in the reply is relative and gets the shop host prefixed before
				// loading.
				String url = "http://shop.example/" + map.get("goods_image");
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap(url, holder.goods_icon);
			}
			if (StringUtils.isNotBlank(map.get("goods_name"))) {
				holder.goods_name.setText(map.get("goods_name"));
			}
			if (StringUtils.isNotBlank(map.get("price"))) {
				holder.goods_price.setText(map.get("price"));
			}
			if (StringUtils.isNotBlank(map.get("quantity"))) {
				holder.goods_num.setText("× " + map.get("quantity"));
			}
			if (StringUtils.isNotBlank(map.get("specification"))) {
				holder.goods_property.setText(map.get("specification"));
			} else {
				holder.goods_property.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			ImageView goods_icon;
			TextView goods_name, goods_price, goods_num, goods_property;
		}
	}

	/**
	 * Renders one row per store: name, totals, its goods list, a shipping-method picker, a
	 * backprice spinner and a postscript field.
	 */
	private class StoreInAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, Object>> list;

		public StoreInAdapter(Activity context, List<HashMap<String, Object>> list) {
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

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_orderverify_store, null);
				holder = new ViewHolder();
				holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
				holder.order_goods_listView = (MymListView) convertView.findViewById(R.id.order_goods_listView);
				holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
				holder.total_num = (TextView) convertView.findViewById(R.id.total_num);

				holder.shipping_methord_name = (TextView) convertView.findViewById(R.id.shipping_methord_name);
				holder.shipping_methord_price = (TextView) convertView.findViewById(R.id.shipping_methord_price);

				holder.back_price_spinner = (Spinner) convertView.findViewById(R.id.back_price_spinner);

				holder.mall_store_liuyan = (EditText) convertView.findViewById(R.id.mall_store_liuyan);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = list.get(position);
			if (StringUtils.isNotBlank((String) map.get("store_name"))) {
				holder.store_name.setText((String) map.get("store_name"));
			}
			if (StringUtils.isNotBlank((String) map.get("quantity"))) {
				holder.total_num.setText("共 " + (String) map.get("quantity") + " 件商品");
			}
			if (StringUtils.isNotBlank((String) map.get("amount"))) {
				holder.total_price.setText("合计:￥" + (String) map.get("amount"));
			}
			ArrayList<HashMap<String, String>> goods_array = (ArrayList<HashMap<String, String>>) map.get("goods_info");
			// A new goods adapter is set on each bind, so a recycled row always shows the current
			// store's goods.
			GoodsListAdapter goodsListAdapter = new GoodsListAdapter(context, goods_array);
			holder.order_goods_listView.setAdapter(goodsListAdapter);

			final ArrayList<HashMap<String, String>> methord_array = (ArrayList<HashMap<String, String>>) ((HashMap<String, Object>) map.get("form")).get("form_methods");
			// SimpleAdapter copies shipping_name, shipping_desc and first_price into the three
			// matching views of each dialog item.
			final String[] from = { "shipping_name", "shipping_desc", "first_price" };
			final int[] to = { R.id.shipping_name, R.id.shipping_des, R.id.shipping_price };
			// Final copies let the dialog and watcher reach this binding's views and this store's
			// position.
			final TextView shipping_name = holder.shipping_methord_name;
			final TextView shipping_price = holder.shipping_methord_price;
			final TextView total_price_text = holder.total_price;
			// The store's item count multiplies the per-item shipping price; a missing or
			// non-numeric quantity throws here while the row is bound.
			final int total_num_int = Integer.parseInt((String) map.get("quantity"));
			final int pos = position;
			convertView.findViewById(R.id.carrying_method).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("请选择");
					builder.setAdapter(new SimpleAdapter(context, methord_array, R.layout.item_shipping_methord, from, to), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String shipping_name_str = (String) methord_array.get(which).get("shipping_name") + " " + (String) methord_array.get(which).get("shipping_desc");
							shipping_name.setText(shipping_name_str);
							shipping_name.setTag(methord_array.get(which).get("shipping_id"));

							// Replaces the store's slot rather than appending, keeping the list
							// the same length as store_id_array.
							shipping_id_array.remove(pos);
							shipping_id_array.add(pos, (String) methord_array.get(which).get("shipping_id"));

							float total_shipping_price = 0;
							float total_goods_price = 0;

							try {
								// Shipping is first_price times the item count, e.g. "5" and 3
								// items give 15.00; a parse failure leaves 0.
								total_shipping_price = Float.parseFloat((String) methord_array.get(which).get("first_price")) * total_num_int;
							} catch (Exception e) {
								e.printStackTrace();
							}
							shipping_price.setText("￥" + String.format("%.2f", total_shipping_price));

							try {
								total_goods_price = Float.parseFloat((String) map.get("amount"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							// strip the 4-char "合计:￥" prefix to get the previous store total
							String current_total_text = total_price_text.getText().toString().substring(4, total_price_text.getText().toString().length());
							total_price_text.setText("合计:￥" + String.format("%.2f", total_shipping_price + total_goods_price));
							// Moves the grand total by the change in this store's total: amount 30
							// shown as "30" and shipping 15 add 15; picking 10 afterwards turns 45
							// into 40 and subtracts 5.
							float diff_total = total_shipping_price + total_goods_price - Float.parseFloat(current_total_text);

							total_price_all += diff_total;
							updateTotalPriceText();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			// Spinner options come from the store's backprice list.
			ArrayList<String> backprice = (ArrayList<String>) map.get("backprice");
			ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(context, R.layout.item_spinner_backprice, backprice);
			holder.back_price_spinner.setAdapter(_Adapter);

			// A recycled row drops the watcher it had for another store's postscript.
			if (holder.liuyan_watcher != null) {
				holder.mall_store_liuyan.removeTextChangedListener(holder.liuyan_watcher);
			}
			holder.liuyan_watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Keeps the store's postscript slot current on every edit, by position, so
					// submit reads the latest text.
					postscript.remove(pos);
					postscript.add(pos, s.toString());
				}
			};
			holder.mall_store_liuyan.addTextChangedListener(holder.liuyan_watcher);
			return convertView;
		}

		/**
		 * Keeps the watcher so the next bind of this recycled row can detach it.
		 */
		class ViewHolder {
			EditText mall_store_liuyan;
			TextWatcher liuyan_watcher;
			TextView store_name, total_price, total_num, shipping_methord_name, shipping_methord_price;
			MymListView order_goods_listView;
			Spinner back_price_spinner;
		}
	}
}
