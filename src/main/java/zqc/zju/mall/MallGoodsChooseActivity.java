/*
 * Shows a product's spec choices as two groups of up to eight buttons, along with a quantity
 * stepper, the price and the stock, and posts the chosen spec id and quantity to the mall cart
 * service. onCreate reads parallel lists from the Intent extras, where index i of spec_list1,
 * spec_list2, spec_price, spec_id and stock_list describes one spec. Clicking a spec button sets
 * goods_size or goods_color and calls getSpecPrice, which resolves goods_id and refreshes the
 * price, the stock and the buy buttons. Background threads post to mUIHandler: what 1 carries the
 * image path and what 2 carries the parsed cart reply. The handler does all UI work on the main
 * thread.
 */
package zqc.zju.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

/**
 * 选择商品的颜色，尺寸，数量等参数
 */
public class MallGoodsChooseActivity extends Activity implements View.OnClickListener {
	private ImageView goods_choose_img;// 商品图片
	private ImageButton goods_choose_num1;// 选择数量，数字减一
	private TextView goods_choose_num2;// 选择数量中间的数字
	private ImageButton goods_choose_num3;// 选择数量，数字加一(库存必须大于数字)
	private TextView goods_price;// 商品的价格
	private TextView goods_stock;// 商品的库存量
	private TextView goods_notify;// 商品的信息提示
	private TextView spec_name1_text;
	private TextView spec_name2_text;
	/**
	 * The id at index i pairs with choose_size_text[i], and onClick matches the clicked view's id
	 * against these arrays to find which button was pressed.
	 */
	private int[] choose_size = { R.id.goods_choose_size1,
			R.id.goods_choose_size2, R.id.goods_choose_size3,
			R.id.goods_choose_size4, R.id.goods_choose_size5,
			R.id.goods_choose_size6, R.id.goods_choose_size7,
			R.id.goods_choose_size8 };
	private int[] choose_color = { R.id.goods_choose_color1,
			R.id.goods_choose_color2, R.id.goods_choose_color3,
			R.id.goods_choose_color4, R.id.goods_choose_color5,
			R.id.goods_choose_color6, R.id.goods_choose_color7,
			R.id.goods_choose_color8 };
	/**
	 * initView fills these arrays and shows one button per distinct non-blank spec value, in slots
	 * 0 upward.
	 */
	private TextView[] choose_size_text = new TextView[8];
	private TextView[] choose_color_text = new TextView[8];
	private String price = "";// 商品的默认价格
	private String goods_img = "";// 商品的图片
	private String spec_name1 = "";
	private String spec_name2 = "";
	/**
	 * These lists are parallel: the spec at index i has size spec_list1[i], color spec_list2[i],
	 * price spec_price[i], id spec_id[i] and stock stock_list[i].
	 */
	private ArrayList<String> spec_list1 = new ArrayList<String>();// 尺寸规格的列表
	private ArrayList<String> spec_list2 = new ArrayList<String>();// 颜色规格的列表
	private ArrayList<String> spec_price = new ArrayList<String>();// 每个规格的对应价格
	private ArrayList<String> spec_id = new ArrayList<String>();// 每个规格对应的id
	/**
	 * Stock values are kept as strings. Entry 0 is shown, and it decides whether the buy buttons
	 * appear, before any spec is chosen. initView reads get(0), so this list must not be empty.
	 */
	private ArrayList<String> stock_list = new ArrayList<String>();// 库存的规格列表
	private String goods_color = "";// 商品颜色
	private String goods_size = "";// 商品大小
	/**
	 * Blank until a full spec choice resolves, and both cart actions refuse to run while it is
	 * blank. It is sent as spec_id in the cart post.
	 */
	private String goods_id = "";// 商品的id
	/**
	 * Copied from the stepper text at the moment add or buy is clicked.
	 */
	private String quantity = "";// 商品的数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_goods_choose);
		findViewById(R.id.goods_choose_close).setOnClickListener(this);
		// These keys must match what the launching screen puts into the extras.
		Bundle bundle = getIntent().getExtras();
		price = bundle.getString("price");
		goods_img = bundle.getString("goods_img");
		spec_list1 = bundle.getStringArrayList("spec_list1");
		spec_list2 = bundle.getStringArrayList("spec_list2");
		spec_price = bundle.getStringArrayList("spec_price");
		spec_id = bundle.getStringArrayList("spec_id");
		spec_name1 = bundle.getString("spec_name1");
		spec_name2 = bundle.getString("spec_name2");
		stock_list = bundle.getStringArrayList("stock");
		// initView must run first, because the handler's image load writes into goods_choose_img,
		// which initView assigns.
		initView();
		loadChooseData();// 加载商品图片
	}

	private void initView() {
		// All 16 spec buttons start hidden, and only slots that receive a value are shown later.
		for (int i = 0; i < 8; ++i) {
			choose_size_text[i] = (TextView) findViewById(choose_size[i]);
			choose_size_text[i].setOnClickListener(this);
			choose_size_text[i].setVisibility(View.GONE);
			choose_color_text[i] = (TextView) findViewById(choose_color[i]);
			choose_color_text[i].setOnClickListener(this);
			choose_color_text[i].setVisibility(View.GONE);
		}
		goods_choose_img = (ImageView) findViewById(R.id.goods_choose_img);
		goods_choose_num1 = (ImageButton) findViewById(R.id.goods_choose_num1);
		goods_choose_num1.setOnClickListener(this);
		goods_choose_num2 = (TextView) findViewById(R.id.goods_choose_num2);
		goods_choose_num3 = (ImageButton) findViewById(R.id.goods_choose_num3);
		goods_choose_num3.setOnClickListener(this);
		spec_name2_text = (TextView) findViewById(R.id.spec_name2_text);
		spec_name1_text = (TextView) findViewById(R.id.spec_name1_text);
		spec_name1_text.setText(spec_name1);
		spec_name2_text.setText(spec_name2);
		// The sets remove repeated values, because many specs share a size or a color. For
		// example, specs (M, red) and (M, blue) give a single M button. The button order follows
		// HashSet iteration, not list order.
		HashSet<String> spec_set1 = new HashSet<String>();
		HashSet<String> spec_set2 = new HashSet<String>();
		for (String str : spec_list1) {
			spec_set1.add(str);
		}
		for (String st : spec_list2) {
			spec_set2.add(st);
		}
		Iterator<String> spec_it1 = spec_set1.iterator();
		Iterator<String> spec_it2 = spec_set2.iterator();
		int num_it1 = 0;
		int num_it2 = 0;
		while (spec_it1.hasNext()) {
			String spec_text = spec_it1.next();
			// Blank values are skipped, and no more than eight distinct values get a button. Any
			// beyond the eighth are not shown.
			if (StringUtils.isNotBlank(spec_text) && num_it1 < choose_size_text.length) {
				choose_size_text[num_it1].setText(spec_text);
				choose_size_text[num_it1].setVisibility(View.VISIBLE);
				num_it1++;
			}
		}
		while (spec_it2.hasNext()) {
			String spec_text = spec_it2.next();
			if (StringUtils.isNotBlank(spec_text) && num_it2 < choose_color_text.length) {
				choose_color_text[num_it2].setText(spec_text);
				choose_color_text[num_it2].setVisibility(View.VISIBLE);
				num_it2++;
			}
		}
		// Joins the non-blank spec names into the prompt. When both names are blank, it falls back
		// to a quantity prompt and hides both choice rows.
		String spec_name = "";
		if (StringUtils.isBlank(spec_name1)) {
			findViewById(R.id.choose_line1).setVisibility(View.GONE);
		} else {
			spec_name += spec_name1;
		}
		if (StringUtils.isBlank(spec_name2)) {
			findViewById(R.id.choose_line2).setVisibility(View.GONE);
		} else {
			spec_name += spec_name2;
		}
		if (StringUtils.isBlank(spec_name)) {
			spec_name = "数量";
		}
		// With no spec names there is nothing to pick, so the first spec id is preselected and the
		// cart actions work straight away.
		if (StringUtils.isBlank(spec_name1) && StringUtils.isBlank(spec_name2)
				&& (spec_id != null) && (!spec_id.isEmpty())) {
			goods_id = spec_id.get(0);
		}
		goods_price = (TextView) findViewById(R.id.goods_price);
		goods_stock = (TextView) findViewById(R.id.goods_stock);
		goods_notify = (TextView) findViewById(R.id.goods_notify);
		goods_price.setText("￥ " + price);
		goods_stock.setText("库存量 " + stock_list.get(0));
		goods_notify.setText("请选择 " + spec_name);
		findViewById(R.id.add_shoppingcart).setOnClickListener(this);
		findViewById(R.id.immediately_buy).setOnClickListener(this);
		// Stock is compared as trimmed text, so a value of " 0 " also hides both buy buttons and
		// shows the sold-out view.
		if (stock_list.get(0).trim().equals("0")) {
			findViewById(R.id.add_shoppingcart).setVisibility(View.GONE);
			findViewById(R.id.immediately_buy).setVisibility(View.GONE);
			findViewById(R.id.sales_completely).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.add_shoppingcart).setVisibility(View.VISIBLE);
			findViewById(R.id.immediately_buy).setVisibility(View.VISIBLE);
			findViewById(R.id.sales_completely).setVisibility(View.GONE);
		}
	}

	private void loadChooseData() {
		// No network work happens here. The thread only posts the image path as message 1, and the
		// handler builds the URL and loads the bitmap on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = goods_img;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		// One listener serves every registered view. The switch handles the fixed ids, then the
		// loop below handles the spec buttons.
		switch (arg0.getId()) {
		case R.id.add_shoppingcart:
			if (StringUtils.isBlank(goods_id)) {
				Toast.makeText(this, "请选择 " + spec_name1 + spec_name2,
						Toast.LENGTH_LONG).show();
				break;
			}
			quantity = goods_choose_num2.getText().toString();
			addToShoppingCart();// 添加到购物车
			break;
		// Buying now sends the same cart post as adding to the cart, and the handler then opens
		// the cart screen either way.
		case R.id.immediately_buy:
			if (StringUtils.isBlank(goods_id)) {
				Toast.makeText(this, "请选择 " + spec_name1 + spec_name2,
						Toast.LENGTH_LONG).show();
				break;
			}
			quantity = goods_choose_num2.getText().toString();
			addToShoppingCart();// 立即购买，先添加到购物车
			break;
		// The stepper text is parsed as an int, with a floor of 1: "3" becomes "2", while "1"
		// stays "1".
		case R.id.goods_choose_num1:
			String choose_num = goods_choose_num2.getText().toString();
			if (Integer.parseInt(choose_num) > 1) {// 大于最小值1的时候才相减
				goods_choose_num2.setText(Integer
						.toString(Integer.parseInt(choose_num) - 1));
			}
			break;
		case R.id.goods_choose_num3:
			String choose_num1 = goods_choose_num2.getText().toString();
			// The upper bound is the stock of the selected spec, or entry 0 before a choice.
			if (Integer.parseInt(choose_num1) < Integer.parseInt(stock_list
					.get(selectedStockIndex()))) {// 小于库存的时候才相加
				// For example, with a stock of "5" the text rises from "4" to "5" and then stops.
				goods_choose_num2.setText(Integer.toString(Integer.parseInt(choose_num1) + 1));
			}
			break;
		case R.id.goods_choose_close:
			this.finish();
			break;
		}
		// Runs after the switch for every click, but only an id found in the size or color arrays
		// does anything.
		for (int i = 0; i < 8; ++i) {
			if (arg0.getId() == choose_size[i]) {
				// The clicked button gets the selected background and the other seven in its group
				// are reset, so only one per group looks chosen.
				choose_size_text[i]
						.setBackgroundResource(R.drawable.mall_item_choose_bg);
				goods_size = choose_size_text[i].getText().toString();
				for (int j = 0; j < 8; ++j) {
					if (j != i) {
						findViewById(choose_size[j]).setBackgroundResource(
								R.drawable.mall_item_bg);
					}
				}
				// Runs after goods_size is updated, so the lookup sees the new size together with
				// the current color.
				getSpecPrice();// 根据不同的颜色和尺寸获得对应的价格和库存
			}
			if (arg0.getId() == choose_color[i]) {
				choose_color_text[i]
						.setBackgroundResource(R.drawable.mall_item_choose_bg);
				goods_color = choose_color_text[i].getText().toString();
				for (int j = 0; j < 8; ++j) {
					if (j != i) {
						findViewById(choose_color[j]).setBackgroundResource(
								R.drawable.mall_item_bg);
					}
				}
				getSpecPrice();
			}
		}
	}

	/**
	 * Finds the stock entry that bounds the stepper. If spec_id is [a, b] and goods_id is b, it
	 * returns 1. A blank or unknown goods_id makes indexOf return -1, and a blank stock entry also
	 * falls back, so either case returns 0.
	 */
	private int selectedStockIndex() {
		int index = spec_id.indexOf(goods_id);
		if (index < 0 || StringUtils.isBlank(stock_list.get(index))) {
			return 0;
		}
		return index;
	}

	/**
	 * 获得每个商品对应的价格，同时获得不同的商品id
	 */
	private void getSpecPrice() {
		// With two spec names, a spec matches only when both its size and its color equal the
		// choice at the same index. For example, size M with color red picks the index i where
		// spec_list1 is M and spec_list2 is red, and spec_id at i becomes goods_id. If nothing
		// matches, goods_id is cleared.
		if (StringUtils.isNotBlank(spec_name1)
				&& StringUtils.isNotBlank(spec_name2)) {// 两者都不空
			// Returns before clearing, so goods_id keeps its old value until both a size and a
			// color are picked.
			if (StringUtils.isBlank(goods_size)
					|| StringUtils.isBlank(goods_color)) {
				return;// 尚未都选择
			}
			goods_id = "";
			// The loop keeps scanning after a match, so if several indices match, the last one
			// sets goods_id, the price and the stock.
			for (int i = 0; i < this.spec_list1.size(); ++i) {
				if (goods_size.trim().equals(spec_list1.get(i).trim())
						&& goods_color.trim().equals(spec_list2.get(i).trim())) {
					goods_id = spec_id.get(i);
					// A blank price or stock entry leaves the previously displayed value in place.
					if (StringUtils.isNotBlank(spec_price.get(i))) {
						goods_price.setText("￥ " + spec_price.get(i));
					}
					if (StringUtils.isNotBlank(stock_list.get(i))) {
						goods_stock.setText("库存量 " + stock_list.get(i));
						// Uses the same sold-out rule as initView, applied to the matched spec's
						// stock.
						if (stock_list.get(i).trim().equals("0")) {
							findViewById(R.id.add_shoppingcart).setVisibility(
									View.GONE);
							findViewById(R.id.immediately_buy).setVisibility(
									View.GONE);
							findViewById(R.id.sales_completely).setVisibility(
									View.VISIBLE);
						} else {
							findViewById(R.id.add_shoppingcart).setVisibility(
									View.VISIBLE);
							findViewById(R.id.immediately_buy).setVisibility(
									View.VISIBLE);
							findViewById(R.id.sales_completely).setVisibility(
									View.GONE);
						}
					}
				}
			}
		}
		// With only one spec name, the size or the color alone selects the spec.
		if (StringUtils.isNotBlank(spec_name1)
				!= StringUtils.isNotBlank(spec_name2)) {// 只有一者不为空
			// goods_id is not cleared here, so a choice with no match keeps the previous id. When
			// both names are blank, neither branch runs and the id preselected in initView stands.
			for (int i = 0; i < this.spec_list1.size(); ++i) {
				// The ternary decides which list to compare: sizes when spec_name1 is the
				// non-blank name, otherwise colors.
				if (StringUtils.isNotBlank(spec_name1)
						? goods_size.trim().equals(spec_list1.get(i).trim())
						: goods_color.trim().equals(spec_list2.get(i).trim())) {
					goods_id = spec_id.get(i);
					if (StringUtils.isNotBlank(spec_price.get(i))) {
						goods_price.setText("￥ " + spec_price.get(i));
					}
					if (StringUtils.isNotBlank(stock_list.get(i))) {
						goods_stock.setText("库存量 " + stock_list.get(i));
						if (stock_list.get(i).trim().equals("0")) {
							findViewById(R.id.add_shoppingcart).setVisibility(
									View.GONE);
							findViewById(R.id.immediately_buy).setVisibility(
									View.GONE);
							findViewById(R.id.sales_completely).setVisibility(
									View.VISIBLE);
						} else {
							findViewById(R.id.add_shoppingcart).setVisibility(
									View.VISIBLE);
							findViewById(R.id.immediately_buy).setVisibility(
									View.VISIBLE);
							findViewById(R.id.sales_completely).setVisibility(
									View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * 添加到购物车
	 */
	private void addToShoppingCart() {
		// The post runs on a worker thread, and results reach the UI only through message 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// GetRealURL builds the cart URL from the AppData application object.
				String realUrl = GetRealURL
						.getRealUrlForMall(
								((AppData) MallGoodsChooseActivity.this.getApplicationContext()),
								10);
				// For goods_id "17" and quantity "2", the string is "&spec_id=17&quantity=2". The
				// same string is appended to the URL and also passed as the body.
				String body = "&spec_id=" + goods_id + "&quantity=" + quantity;
				String allData = PostUtil
						.sendPost3((realUrl + body), body);
				HashMap<String, String> map = new HashMap<>();
				// A blank reply or a JSONException sends no message, so the screen stays open with
				// no toast.
				if (StringUtils.isNotBlank(allData)) {
					JSONObject item;
					try {
						item = new JSONObject(allData);
						// Copies the reply fields into the map. The handler reads only error and
						// message from it.
						if (item.has("error")) {
							map.put("error", item.getString("error"));
						}
						if (item.has("cart")) {
							JSONObject shoppingCart = item.getJSONObject("cart");
							if (shoppingCart.has("quantity")) {
								map.put("quantity",
										shoppingCart.getString("quantity"));
							}
							if (shoppingCart.has("amount")) {
								map.put("amount",
										shoppingCart.getString("amount"));
							}
							if (shoppingCart.has("kinds")) {
								map.put("kinds", shoppingCart.getString("kinds"));
							}
						}
						if (item.has("message")) {
							map.put("message", item.getString("message"));
						}
						Message msg = mUIHandler.obtainMessage(2);
						msg.obj = map;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * The Handler is created when the activity object is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String imagString = (String) msg.obj;
					// The image path from message 1 is appended to a fixed host before loading.
					String url = "http://shop.example/" + imagString;
					BitmapManager bt = new BitmapManager();
					bt.loadBitmap(url, goods_choose_img);
				}
				break;
			case 2:
				if (msg.obj != null) {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap<String, String> map = (HashMap) msg.obj;
					// An error value of "0" counts as success. Any other value, or a missing one,
					// shows the server's message instead.
					if ("0".equals(map.get("error"))) {
						Toast.makeText(MallGoodsChooseActivity.this, "该商品已成功加入购物车",
								Toast.LENGTH_LONG).show();
						MallGoodsChooseActivity.this.finish();
					} else {
						Toast.makeText(MallGoodsChooseActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
					}
					// Whatever the outcome, the cart screen opens with a slide-left animation and
					// this screen closes.
					Intent shoppingcart = new Intent(
							MallGoodsChooseActivity.this,
							MallShoppingCartActivity.class);
					MallGoodsChooseActivity.this.startActivity(shoppingcart);
					MallGoodsChooseActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					MallGoodsChooseActivity.this.finish();
				}
				break;
			}
		}

	};
}
