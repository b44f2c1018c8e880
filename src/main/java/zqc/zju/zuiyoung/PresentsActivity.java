/*
 * Shows a gift screen with two modes: a grid of catalog gifts split into three categories, and a
 * list of the user's own gift records. Background threads POST to URLs built by GetRealURL, parse
 * the JSON arrays into string maps and hand them to mUIHandler, which swaps them into the lists
 * the adapters hold and refreshes the views on the main thread. The two tab views and broadcasts
 * with action Tag switch modes; ISMYGIFT then decides what the radio buttons load, and isreceived
 * decides how list rows are worded. The receiver is registered on AppData.glob in onCreate and
 * unregistered in onDestroy.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrevan.popup.SousouPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class PresentsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private GridView presentsGridView;
	private RelativeLayout present_mian_title_relayout;
	private PresentsAdapter presentAdapter;
	private TextView present_list1_view;
	private TextView present_list2_view;
	/**
	 * list1, list2 and list3 hold the gifts of the response's categories at positions 0, 1 and 2;
	 * the radio buttons copy one of them into list.
	 */
	private List<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list3 = new ArrayList<HashMap<String, String>>();
	/**
	 * Backing list of presentAdapter: it is never reassigned, only cleared and refilled in place,
	 * so the adapter's reference stays valid.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Backing list of listAdapter, likewise refilled in place by handler message 2.
	 */
	private List<HashMap<String, String>> list_base = new ArrayList<HashMap<String, String>>();
	private ListView gift_listView;
	private SousouPopup popup;
	private LinearLayout gift_title_layout;
	private TextView gift_title;
	private static RadioButton gifts_remen;
	private static RadioButton gifts_zuixin;
	private static RadioButton gifts_mianfei;
	/**
	 * Labels handed to SousouPopup, shown by the title layout click.
	 */
	private String[] mcontent = new String[] { "礼物中心", "我的礼物" };
	/**
	 * Doubles as the broadcast action the receiver filters on, and is passed to SousouPopup.
	 */
	private String Tag = "PresentsActivity";
	/**
	 * False for catalog grid mode, true for my-gift list mode; gifts_remen and gifts_zuixin branch
	 * on it.
	 */
	private boolean ISMYGIFT = false;
	/**
	 * Read by ListBaser.getView when each row is bound, not when the data arrives.
	 */
	private boolean isreceived = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presents);
		View back = findViewById(R.id.button_img_back);
		back.setOnClickListener(this);
		presentsGridView = (GridView) findViewById(R.id.gifts_grid);
		gift_listView = (ListView) findViewById(R.id.gifts_list);
		gifts_remen = (RadioButton) findViewById(R.id.gifts_remen);
		gifts_remen.setOnClickListener(this);
		gifts_zuixin = (RadioButton) findViewById(R.id.gifts_zuixin);
		gifts_zuixin.setOnClickListener(this);
		gifts_mianfei = (RadioButton) findViewById(R.id.gifts_mianfei);
		gifts_mianfei.setOnClickListener(this);
		// setChecked does not fire the click listener, so no load starts here; it only matches the
		// button to the list1 data loaded below.
		gifts_remen.setChecked(true);
		// The grid starts empty; handler message 1 fills list later.
		presentAdapter = new PresentsAdapter(this, list);
		presentsGridView.setAdapter(presentAdapter);
		presentsGridView.setOnItemClickListener(this);

		popup = new SousouPopup(getLayoutInflater(), mcontent, Tag);
		gift_title_layout = (LinearLayout) findViewById(R.id.gift_title_layout);
		gift_title_layout.setOnClickListener(this);
		gift_title = (TextView) findViewById(R.id.gift_title);
		listAdapter = new ListBaser(this, list_base);
		gift_listView.setAdapter(listAdapter);
		present_list1_view = (TextView) findViewById(R.id.present_list1_view);
		present_list1_view.setOnClickListener(this);
		present_list2_view = (TextView) findViewById(R.id.present_list2_view);
		present_list2_view.setOnClickListener(this);
		present_mian_title_relayout = (RelativeLayout) findViewById(R.id.present_mian_title_relayout);

		// The receiver registered here lives on the application context, so onDestroy must release
		// it.
		registerBoradcast();
		LoadPresentsData();
	}

	/**
	 * 加载礼物中心列表信息
	 **/
	private void LoadPresentsData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppData appData = (AppData) getApplicationContext();
				// Catalog request with code 166 and an empty parameter string.
				String realUrl = GetRealURL.getRealUrl(appData, 166);
				String param = "";
				String allData = PostUtil.sendPost(realUrl, param);
				ArrayList<HashMap<String, Object>> list_id = new ArrayList<HashMap<String, Object>>();
				// On a blank response nothing is parsed and no message is sent, so the grid keeps
				// whatever it shows.
				boolean notBlank = StringUtils.isNotBlank(allData);

				try {
					if (notBlank) {
						// Expects a top-level array of categories, each with optional id and name
						// and a nested gifts array.
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {

							ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
							HashMap<String, Object> map_id = new HashMap<String, Object>();
							JSONObject item = array.getJSONObject(i);
							if (item.has("id")) {
								map_id.put("id", item.getString("id"));
							}
							if (item.has("name")) {
								map_id.put("name", item.getString("name"));
							}
							// getString on an array yields its JSON text, so an empty array "[]"
							// still passes and parses to zero gifts.
							if (item.has("gifts")
									&& StringUtils.isNotBlank(item
											.getString("gifts"))) {
								JSONArray content = item.getJSONArray("gifts");

								for (int j = 0; j < content.length(); j++) {
									// Absent keys are simply missing from the map; the adapter's
									// string concatenation then shows the text "null".
									HashMap<String, String> con_map = new HashMap<String, String>();
									JSONObject con_item = content
											.getJSONObject(j);
									if (con_item.has("imgurl")) {
										con_map.put("imgurl",
												con_item.getString("imgurl"));
									}
									if (con_item.has("name")) {
										con_map.put("name",
												con_item.getString("name"));
									}
									if (con_item.has("price")) {
										con_map.put("price",
												con_item.getString("price"));
									}
									if (con_item.has("num")) {
										con_map.put("num",
												con_item.getString("num"));
									}
									if (con_item.has("id")) {
										con_map.put("id",
												con_item.getString("id"));
									}
									mList.add(con_map);
								}
							}
							// Every category gets a gifts_list, possibly empty, so the handler's
							// cast always finds a list.
							map_id.put("gifts_list", mList);
							list_id.add(map_id);
						}

						// Sent only after the whole array parses; a JSONException anywhere means
						// no message and no update at all.
						Message msg = mUIHandler.obtainMessage(1);
						msg.obj = list_id;
						msg.sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private ListBaser listAdapter;

	/**
	 * 加载我的礼物信息
	 **/
	private void LoadMyGiftData(final int code) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appData, code);
				// Sends "&uid=" followed by the current user's id; code picks the URL (169 or 168
				// here).
				String param = "" + "&uid=" + appData.getUid();
				List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

				String allData = PostUtil.sendPost(realUrl, param);
				boolean notBlank = StringUtils.isNotBlank(allData);

				try {

					if (notBlank) {
						// Each record becomes one flat string map; ListBaser reads imgurl, cTime,
						// fromName, giftPrice and sendInfo.
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject item = array.getJSONObject(i);
							if (item.has("id")) {
								map.put("id", item.getString("id"));
							}

							if (item.has("toUserId")) {
								map.put("toUserId", item.getString("toUserId"));
							}
							if (item.has("giftPrice")) {
								map.put("giftPrice",
										item.getString("giftPrice"));
							}
							if (item.has("sendInfo")) {
								map.put("sendInfo", item.getString("sendInfo"));
							}
							if (item.has("sendWay")) {
								map.put("sendWay", item.getString("sendWay"));
							}
							if (item.has("cTime")) {
								map.put("cTime", item.getString("cTime"));
							}
							if (item.has("fromName")) {
								map.put("fromName", item.getString("fromName"));
							}
							if (item.has("imgurl")) {
								map.put("imgurl", item.getString("imgurl"));
							}
							lists.add(map);
						}
						// Message 2 replaces list_base wholesale; a blank response or parse error
						// leaves the previous records shown.
						Message msg = mUIHandler.obtainMessage(2);
						msg.obj = lists;
						msg.sendToTarget();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 查询切换
		case R.id.gift_title_layout:
			// Filled with the title layout's screen x and y, which popup.show uses to place
			// itself.
			int[] location = new int[2];
			gift_title_layout.getLocationOnScreen(location);
			popup.show(gift_title_layout, location);
			break;
		// Back to catalog mode: restores list1 from memory without a new request.
		case R.id.present_list1_view:
			present_mian_title_relayout
					.setBackgroundResource(R.drawable.ico_22_on);
			present_list1_view.setTextColor(Color.parseColor("#ffffff"));
			present_list2_view.setTextColor(Color.parseColor("#8f8f8f"));
			ISMYGIFT = false;
			gifts_remen.setText("热门礼物");
			gifts_zuixin.setText("最新礼物");
			gifts_mianfei.setVisibility(View.VISIBLE);
			presentsGridView.setVisibility(View.VISIBLE);
			gift_listView.setVisibility(View.GONE);
			gift_title.setText("礼物中心");
			gifts_remen.setChecked(true);
			list.clear();
			list.addAll(list1);
			presentAdapter.notifyDataSetChanged();
			break;
		// To my-gift mode: isreceived is set before the request so rows bound from its result use
		// the received wording.
		case R.id.present_list2_view:
			present_mian_title_relayout
					.setBackgroundResource(R.drawable.ico_23_off);
			present_list1_view.setTextColor(Color.parseColor("#8f8f8f"));
			present_list2_view.setTextColor(Color.parseColor("#ffffff"));
			ISMYGIFT = true;
			gifts_remen.setText("收取的礼物");
			gifts_zuixin.setText("赠送的礼物");
			gifts_mianfei.setVisibility(View.GONE);
			presentsGridView.setVisibility(View.GONE);
			gift_listView.setVisibility(View.VISIBLE);
			gift_title.setText("我的礼物");
			isreceived = true;
			LoadMyGiftData(169);
			gifts_remen.setChecked(true);
			break;
		case R.id.button_img_back:
			finish();
			break;
		// In catalog mode copies list1; in my-gift mode reloads records with code 169.
		case R.id.gifts_remen:
			if (!ISMYGIFT) {
				list.clear();
				list.addAll(list1);
				presentAdapter.notifyDataSetChanged();
			} else {
				isreceived = true;
				LoadMyGiftData(169);
			}

			break;
		case R.id.gifts_zuixin:
			if (!ISMYGIFT) {
				// removeAll(list) empties the list, same effect as clear().
				list.removeAll(list);
				list.addAll(list2);
				presentAdapter.notifyDataSetChanged();
			} else {
				isreceived = false;
				LoadMyGiftData(168);
			}
			break;
		// Not branched on ISMYGIFT because this button is hidden in my-gift mode.
		case R.id.gifts_mianfei:
			list.removeAll(list);
			list.addAll(list3);
			presentAdapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch adapters and views.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (msg.obj != null) {

					ArrayList<HashMap<String, Object>> mlist = (ArrayList<HashMap<String, Object>>) msg.obj;
					// Categories beyond the third are ignored; with fewer, the remaining lists
					// keep their prior contents.
					for (int i = 0; i < mlist.size(); i++) {

						if (i == 0)
							list1 = (ArrayList<HashMap<String, String>>) mlist
									.get(i).get("gifts_list");

						if (i == 1)
							list2 = (ArrayList<HashMap<String, String>>) mlist
									.get(i).get("gifts_list");

						if (i == 2)
							list3 = (ArrayList<HashMap<String, String>>) mlist
									.get(i).get("gifts_list");

					}
					// Appends without clearing; LoadPresentsData runs only from onCreate, so this
					// message arrives at most once per activity.
					list.addAll(list1);
					presentAdapter.notifyDataSetChanged();
				}

				break;
			case 2:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> mlists = (ArrayList<HashMap<String, String>>) msg.obj;
					// Replaces contents in place so ListBaser keeps the same list reference.
					list_base.removeAll(list_base);
					list_base.addAll(mlists);
					listAdapter.notifyDataSetChanged();

				}
				break;
			}
		};

	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Extra "message" 1 or 2 repeats the tab clicks without the background and colour
			// changes; other values do nothing.
			String action = arg1.getAction();
			if (action.toString().equals(Tag)) {
				int m = arg1.getExtras().getInt("message");
				switch (m) {
				case 1:
					ISMYGIFT = false;
					gifts_remen.setText("热门礼物");
					gifts_zuixin.setText("最新礼物");
					gifts_mianfei.setVisibility(View.VISIBLE);
					presentsGridView.setVisibility(View.VISIBLE);
					gift_listView.setVisibility(View.GONE);
					gift_title.setText("礼物中心");
					gifts_remen.setChecked(true);
					list.clear();
					list.addAll(list1);
					presentAdapter.notifyDataSetChanged();
					break;
				case 2:
					ISMYGIFT = true;
					gifts_remen.setText("收取的礼物");
					gifts_zuixin.setText("赠送的礼物");
					gifts_mianfei.setVisibility(View.GONE);
					presentsGridView.setVisibility(View.GONE);
					gift_listView.setVisibility(View.VISIBLE);
					gift_title.setText("我的礼物");
					isreceived = true;
					LoadMyGiftData(169);
					gifts_remen.setChecked(true);
					break;
				}
			}
		}

	};

	/**
	 * 我的礼物list显示适配器
	 **/
	private class ListBaser extends BaseAdapter {
		Context context;
		List<HashMap<String, String>> bean;
		int code;

		public ListBaser(Context conte, List<HashMap<String, String>> er) {
			context = conte;
			bean = er;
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
			// Reuses the recycled row when the ListView offers one.
			if (convertView == null) {
				convertView = LayoutInflater.from(PresentsActivity.this)
						.inflate(R.layout.mygift_item, null);
			}
			HashMap<String, String> userbean = bean.get(position);
			TextView mygift_name = (TextView) convertView
					.findViewById(R.id.mygift_name);
			TextView mygift_liuyan = (TextView) convertView
					.findViewById(R.id.mygift_liuyan);
			TextView mygift_liuyan_content = (TextView) convertView
					.findViewById(R.id.mygift_liuyan_content);
			ImageView mygift_icon = (ImageView) convertView
					.findViewById(R.id.mygift_icon);
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(userbean.get("imgurl"), mygift_icon);

			// cTime is in seconds
			long dateL = Long.parseLong(userbean.get("cTime") + "000");
			// Appending "000" turns seconds into milliseconds, e.g. "1500000000" becomes
			// 1500000000000; each record needs a numeric cTime, since "null000" makes parseLong
			// throw.
			Date d = new Date(dateL);
			// Formatted in the device's default time zone with a China locale.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
					Locale.CHINA);
			String time = sf.format(d);
			// isreceived is set before each load of my gifts: true goes
			// with code 169, false with 168. It picks which side of the exchange the text names.
			if (isreceived) {
				mygift_name.setText(userbean.get("fromName") + "在"
						+ time + "花费了" + userbean.get("giftPrice")
						+ "个小Y币 赠送给 我的礼物");
				mygift_liuyan.setText(userbean.get("fromName")
						+ " 还给您留言：");
			} else {
				mygift_name.setText("我 在 " + time + "花费了"
						+ userbean.get("giftPrice") + "个小Y币 赠送给 "
						+ userbean.get("fromName") + " 的礼物");
				mygift_liuyan.setText("我还给 " + userbean.get("fromName")
						+ "留言:");
			}

			// Message text is shown as received.
			mygift_liuyan_content.setText(userbean.get("sendInfo"));

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The gift map comes from the tag PresentsAdapter sets on gift_img, not from position, and
		// is forwarded as string extras to PresentsSentActivity.
		HashMap<String, String> gift_info = (HashMap<String, String>) ((ImageView) view
				.findViewById(R.id.gift_img)).getTag();
		Intent mIntent = new Intent(PresentsActivity.this,
				PresentsSentActivity.class);
		mIntent.putExtra("id", gift_info.get("id"));
		mIntent.putExtra("name", gift_info.get("name"));
		mIntent.putExtra("imgurl", gift_info.get("imgurl"));
		mIntent.putExtra("price", gift_info.get("price"));
		mIntent.putExtra("num", gift_info.get("num"));
		startActivity(mIntent);
		Bundle mBundle = new Bundle();
	}

	private class PresentsAdapter extends BaseAdapter {
		Context context;
		List<HashMap<String, String>> data;
		/**
		 * One inflated view per position, indexed by position; convertView is never used.
		 */
		List<View> holderlist;

		public PresentsAdapter(Context context,
				List<HashMap<String, String>> list) {
			this.context = context;
			this.data = list;
			Log.i("li.ming", "data *******************:" + data.toString());
			holderlist = new ArrayList<View>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Highest position inflated so far; -1 before any row.
		 */
		private int index = -1;

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Holder holder = null;
			// each position gets its own cached view, created the first time it is shown
			if (position != index && position > index) {
				// Example: positions 0 then 1 are inflated and cached, raising index to 1; a later
				// call for position 0 takes the else branch and reuses holderlist.get(0).
				index = position;
				view = LayoutInflater.from(context).inflate(
						R.layout.presentsitem, null);
				holder = new Holder();
				holder.gift_img = (ImageView) view.findViewById(R.id.gift_img);
				holder.gift_name = (TextView) view.findViewById(R.id.gift_name);
				holder.gift_num = (TextView) view.findViewById(R.id.gift_num);
				holder.gift_price = (TextView) view
						.findViewById(R.id.gift_price);
				view.setTag(holder);
				holderlist.add(view);
			} else {
				holder = (Holder) holderlist.get(position).getTag();
				view = holderlist.get(position);
			}
			// Rebinding on every call makes a cached view show the current data after list is
			// refilled with another category.
			HashMap<String, String> mmap = data.get(position);
			BitmapManager bt = new BitmapManager();
			bt.loadBitmap(mmap.get("imgurl"), holder.gift_img);
			// The row's map stored here is what onItemClick reads back.
			holder.gift_img.setTag(mmap);
			holder.gift_name.setText(mmap.get("name"));
			holder.gift_num.setText("限量:" + mmap.get("num"));
			holder.gift_price.setText(mmap.get("price") + "个小Y币");
			return view;
		}

		class Holder {
			ImageView gift_img;
			TextView gift_name;
			TextView gift_num;
			TextView gift_price;
		}

	}

	private void registerBoradcast() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Tag);
		// Registered on AppData.glob rather than the activity, so it outlives the activity unless
		// onDestroy unregisters it.
		AppData.glob.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void unregisterBoradcast() {
		AppData.glob.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		unregisterBoradcast();
		super.onDestroy();
	}
}
