/*
 * Fetches goods that match a keyword from the mall search API on a background thread. Each entry
 * of the JSON "goods_list" object becomes a string map, and the list shows its image, name, price,
 * shipping, sales and region. The worker posts its results to mUIHandler, which fills the
 * adapter's list on the main thread and closes the progress dialog. Tapping the search bar reopens
 * MallSearchActivity with the current keyword and closes this screen. Tapping a row opens
 * MallGoodsDetailActivity with the goods_id stored as the name view's tag.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevan.popup.SousouPopup;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MallSearchListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private SousouPopup popup;
	private TextView search_list_edit;
	private ImageButton search_list_back;
	private ProgressDialog dialog;
	private ListView search_goods_list;
	private GoodsAdapter adapter;
	private List<HashMap<String, String>> mList;
	private TextView text_switch;
	/**
	 * Used as Message.what codes; the handler acts only on LOAD_INIT_DATA.
	 */
	private final int LOAD_INIT_DATA = 1;
	private final int LOAD_FRESH_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int LOAD_NULL_DATA = 4;
	private String keyword = "";
	/**
	 * Sent as query parameters, so the request asks for the first page of 20 goods.
	 */
	private int page = 1;
	private int count = 20;

	/**
	 * Created during activity construction, so handleMessage runs on the main thread and may touch
	 * views.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INIT_DATA:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> result_data = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!result_data.isEmpty()) {
						// Rows are added only into an empty list, so a repeated initial result
						// does not duplicate them.
						if (mList.isEmpty()) {
							mList.addAll(result_data);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// The dialog closes even when no data arrived, for example after a parse failure
				// posted an empty list.
				if (dialog.isShowing()) {
					dialog.dismiss();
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_search_list);
		keyword = getIntent().getStringExtra("keyword");
		search_list_edit = (TextView) findViewById(R.id.search_list_edit);
		if (StringUtils.isNotBlank(keyword))
			search_list_edit.setText(keyword);
		findViewById(R.id.searchbar).setOnClickListener(this);
		search_list_edit.setOnClickListener(this);
		search_list_back = (ImageButton) findViewById(R.id.search_list_back);
		search_list_back.setOnClickListener(this);
		search_goods_list = (ListView) findViewById(R.id.search_goods_list);
		mList = new ArrayList<HashMap<String, String>>();
		adapter = new GoodsAdapter(this, mList);
		search_goods_list.setAdapter(adapter);
		search_goods_list.setOnItemClickListener(this);
		// Must exist before LoadGoodsClassData, which shows it; the handler dismisses it later.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载商品列表...");
		LoadGoodsClassData(LOAD_INIT_DATA);
	}

	private void LoadGoodsClassData(final int code) {
		// Shown on the calling main thread before the worker starts.
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives the worker thread its own looper. The looper is quit before Looper.loop()
				// at the end, so the thread ends after posting its result.
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String posturl = "http://mall.example/api/index.php?app=searchApi&act=index";
				// The same parameter string is appended to the URL and also passed as the post
				// body; with keyword "tea" it is "&keyword=<encoded>&page=1&count=20".
				String postdata = "&keyword=" + Myinfo.stringencode(keyword)
						+ "&page=" + page + "&count=" + count;
				String data = PostUtil.sendPost(posturl + postdata, postdata);
				ArrayList<HashMap<String, String>> result_data = new ArrayList<HashMap<String, String>>();
				try {
					// A JSONException stops parsing at that point; maps already added stay in
					// result_data and are still posted.
					JSONObject jObj = new JSONObject(data);
					if (jObj.has("stats")) {
						JSONObject stats = jObj.getJSONObject("stats");
						if (stats.has("total_count")
								&& StringUtils.isNotBlank(stats
										.getString("total_count"))) {
							Integer.parseInt(stats
									.getString("total_count"));
						}
					}
					if (jObj.has("goods_list")) {
						// goods_list is read as a JSON object keyed per goods entry, not as an
						// array, and rows follow the iteration order of its keys.
						JSONObject result_list = jObj
								.getJSONObject("goods_list");
						Iterator<String> keys = result_list.keys();
						while (keys.hasNext()) {
							HashMap<String, String> map = new HashMap<String, String>();
							String key = keys.next();

							if (result_list.has(key)) {
								JSONObject info = result_list.getJSONObject(key);

								// Only fields present in the entry are copied, so map.get in the
								// adapter returns null for any absent key.
								if (info.has("goods_id"))
									map.put("goods_id",
											info.getString("goods_id"));
								if (info.has("store_id"))
									map.put("store_id",
											info.getString("store_id"));
								if (info.has("type"))
									map.put("type", info.getString("type"));
								if (info.has("goods_name"))
									map.put("goods_name",
											info.getString("goods_name"));
								if (info.has("cate_id"))
									map.put("cate_id",
											info.getString("cate_id"));
								if (info.has("cate_name"))
									map.put("cate_name",
											info.getString("cate_name"));
								if (info.has("brand"))
									map.put("brand", info.getString("brand"));
								if (info.has("spec_qty"))
									map.put("spec_qty",
											info.getString("spec_qty"));
								if (info.has("spec_name_1"))
									map.put("spec_name_1",
											info.getString("spec_name_1"));
								if (info.has("spec_name_2"))
									map.put("spec_name_2",
											info.getString("spec_name_2"));
								if (info.has("if_show"))
									map.put("if_show",
											info.getString("if_show"));
								if (info.has("audit"))
									map.put("audit", info.getString("audit"));
								if (info.has("closed"))
									map.put("closed", info.getString("closed"));
								if (info.has("add_time"))
									map.put("add_time",
											info.getString("add_time"));
								if (info.has("recommended"))
									map.put("recommended",
											info.getString("recommended"));
								if (info.has("default_image"))
									map.put("default_image",
											info.getString("default_image"));
								if (info.has("spec_id"))
									map.put("spec_id",
											info.getString("spec_id"));
								if (info.has("spec_1"))
									map.put("spec_1", info.getString("spec_1"));
								if (info.has("spec_2"))
									map.put("spec_2", info.getString("spec_2"));
								if (info.has("color_rgb"))
									map.put("color_rgb",
											info.getString("color_rgb"));
								if (info.has("price"))
									map.put("price", info.getString("price"));
								if (info.has("stock"))
									map.put("stock", info.getString("stock"));
								if (info.has("store_name"))
									map.put("store_name",
											info.getString("store_name"));
								if (info.has("region_id"))
									map.put("region_id",
											info.getString("region_id"));
								if (info.has("region_name"))
									map.put("region_name",
											info.getString("region_name"));
								if (info.has("credit_value"))
									map.put("credit_value",
											info.getString("credit_value"));
								if (info.has("sgrade"))
									map.put("sgrade", info.getString("sgrade"));
								if (info.has("views"))
									map.put("views", info.getString("views"));
								if (info.has("sales"))
									map.put("sales", info.getString("sales"));
								if (info.has("comments"))
									map.put("comments",
											info.getString("comments"));
								if (info.has("shipping_price"))
									map.put("shipping_price",
											info.getString("shipping_price"));
								if (info.has("credit_image"))
									map.put("credit_image",
											info.getString("credit_image"));
								if (info.has("grade_name"))
									map.put("grade_name",
											info.getString("grade_name"));
								// One map per goods entry, in key-iteration order.
								result_data.add(map);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The caller's code becomes what, so the handler's switch decides whether the list
				// is updated.
				Message msg = mUIHandler.obtainMessage(code);
				msg.obj = result_data;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_list_back:
			finish();
			break;
		// Both the bar and the keyword text go back to the search screen; "from" = "2" makes it
		// prefill the box with this keyword.
		case R.id.searchbar:
		case R.id.search_list_edit:
			Intent search = new Intent(this, MallSearchActivity.class);
			search.putExtra("from", "2");
			search.putExtra("keyword", keyword);
			startActivity(search);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Closes this list so the back stack does not hold a stale result screen.
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// goods_id is taken from the tag that getView set on the row's name view, not looked up in
		// mList by position.
		String goods_id = view.findViewById(R.id.mall_list_name).getTag()
				.toString();
		Intent mIntent = new Intent(this, MallGoodsDetailActivity.class);
		mIntent.putExtra("goods_id", goods_id);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private String stringencode(String string) {
		String result = URLEncoder.encode(string);
		return result;
	}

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
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_goods_list, null);
				holder = new ViewHolder();
				holder.mall_list_icon = (ImageView) convertView
						.findViewById(R.id.mall_list_icon);
				holder.mall_list_name = (TextView) convertView
						.findViewById(R.id.mall_list_name);
				holder.mall_list_price = (TextView) convertView
						.findViewById(R.id.mall_list_price);
				holder.mall_list_freight = (TextView) convertView
						.findViewById(R.id.mall_list_freight);
				holder.mall_list_num = (TextView) convertView
						.findViewById(R.id.mall_list_num);
				holder.mall_list_address = (TextView) convertView
						.findViewById(R.id.mall_list_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Log.i("demo.user", "job position " + position
					+ list.get(position).get("goods_name"));

			HashMap<String, String> map = list.get(position);
			// The image URL is the site root joined with the entry's default_image path.
			String imgUrl = "http://mall.example/";
			imgUrl += map.get("default_image");

			// A new BitmapManager is created for each bind and loads the image into this row's
			// icon.
			BitmapManager bt = new BitmapManager();
			bt.loadBitmap(imgUrl, holder.mall_list_icon);

			holder.mall_list_name.setText(map.get("goods_name"));
			// onItemClick reads this tag to get the goods_id.
			holder.mall_list_name.setTag(map.get("goods_id"));
			holder.mall_list_price.setText("¥" + map.get("price"));
			// Shipping price, sales count and region are shown as the raw strings taken from the
			// response.
			holder.mall_list_freight.setText("运费：￥"
					+ map.get("shipping_price"));
			holder.mall_list_num.setText("已售：" + map.get("sales")
					+ "件");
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

}
