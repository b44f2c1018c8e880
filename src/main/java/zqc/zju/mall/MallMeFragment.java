/*
 * Shows the signed-in user's mall profile page inside a host activity: avatar, name, two account
 * figures and five order-status badges. Loading runs in two chained steps. onActivityCreated calls
 * LoadStoreClassData, whose worker thread posts the parsed profile as message 1 to mUIHandler on
 * the main thread. Handling that message fills the header, keeps the user fields and starts
 * LoadOrderCountData, whose thread posts message 2 with per-status counts. The user fields kept
 * from message 1 are what onClick passes to the profile editor, and the order rows open the order
 * list with a "from" extra naming the status.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MallMeFragment extends Fragment implements View.OnClickListener {

	private TextView title_text;
	private TextView my_info_modify;
	private ImageView mall_user_image;
	private TextView mall_user_name_text;
	private TextView mall_user_jifen;
	private TextView mall_user_quan;
	private TextView mall_myinfo_count1;
	private TextView mall_myinfo_count2;
	private TextView mall_myinfo_count3;
	private TextView mall_myinfo_count4;
	private TextView mall_myinfo_count5;
	private ProgressDialog dialog;
	/**
	 * Set only by getBitmapFromUrl, when a cached or downloaded avatar is shown.
	 */
	private Bitmap user_icon_btBitmap;
	/**
	 * These four are filled while message 1 is handled and sent as extras by onClick. They stay
	 * empty strings until then, and can become null if the response lacks the key.
	 */
	private String user_name = "";
	private String user_id = "";
	private String user_icon = "";
	private String zuiyoung_mid = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("app.debug", "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View paView = inflater.inflate(R.layout.activity_mall_me_fragment,
				container, false);
		title_text = (TextView) paView.findViewById(R.id.titile_text);
		title_text.setText("我的");
		// Created here, but shown by LoadStoreClassData and dismissed only when message 1 is
		// handled.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载商品信息");
		my_info_modify = (TextView) paView.findViewById(R.id.my_info_modify);
		mall_user_image = (ImageView) paView.findViewById(R.id.mall_user_image);
		mall_user_name_text = (TextView) paView
				.findViewById(R.id.mall_user_name_text);
		mall_user_jifen = (TextView) paView.findViewById(R.id.mall_user_jifen);
		mall_user_quan = (TextView) paView.findViewById(R.id.mall_user_quan);
		mall_myinfo_count1 = (TextView) paView
				.findViewById(R.id.mall_myinfo_count1);
		mall_myinfo_count2 = (TextView) paView
				.findViewById(R.id.mall_myinfo_count2);
		mall_myinfo_count3 = (TextView) paView
				.findViewById(R.id.mall_myinfo_count3);
		mall_myinfo_count4 = (TextView) paView
				.findViewById(R.id.mall_myinfo_count4);
		mall_myinfo_count5 = (TextView) paView
				.findViewById(R.id.mall_myinfo_count5);
		// All six order rows and the back arrow share this fragment's onClick, which dispatches by
		// view id.
		paView.findViewById(R.id.all_of_orders).setOnClickListener(this);
		paView.findViewById(R.id.mall_myinfo_layout1).setOnClickListener(this);
		paView.findViewById(R.id.mall_myinfo_layout2).setOnClickListener(this);
		paView.findViewById(R.id.mall_myinfo_layout3).setOnClickListener(this);
		paView.findViewById(R.id.mall_myinfo_layout4).setOnClickListener(this);
		paView.findViewById(R.id.mall_myinfo_layout5).setOnClickListener(this);
		paView.findViewById(R.id.titile_back_imageview).setOnClickListener(this);

		// bt must exist before any message 1 is handled, since that handler loads the avatar
		// through it; onActivityCreated, which starts the load, runs after this.
		bt = new BitmapManager();
		return paView;
	}

	private BitmapManager bt;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The edit-profile listener is set here rather than in onCreateView; a tap before message
		// 1 arrives passes empty strings.
		my_info_modify.setOnClickListener(this);

		LoadStoreClassData();
	}

	/**
	 * Created on the main thread, so messages posted from the worker threads are handled there and
	 * may update views. what 1 carries the profile map, what 2 the list of order counts.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					String img_url = "";
					// A portrait starting with http is used as is; any other value, e.g. a
					// relative path "upload/a.jpg", is appended to the mall base address.
					if (StringUtils.isNotBlank(map.get("portrait"))) {
						if (map.get("portrait").trim().startsWith("http")) {
							img_url = map.get("portrait");
						} else {
							img_url = "http://mall.demo-shop.example/" + map.get("portrait");
						}
						if (StringUtils.isNotBlank(img_url)) {
							bt.loadBitmap(img_url, mall_user_image, 30);
						}
					}
					if (StringUtils.isNotBlank(map.get("user_name"))) {
						mall_user_name_text.setText(map.get("user_name"));
					}
					if (StringUtils.isNotBlank(map.get("integralcount"))) {
						mall_user_jifen.setText(map.get("integralcount"));
					}
					if (StringUtils.isNotBlank(map.get("br_account"))) {
						mall_user_quan.setText(map.get("br_account"));
					}
					// These are copied even when absent, so a missing user_name stores null,
					// unlike the view update above that skips blank values. user_icon holds the
					// resolved URL, or "" when there was no portrait.
					user_name = map.get("user_name");
					user_id = map.get("user_id");
					user_icon = img_url;
					zuiyoung_mid = map.get("zuiyoung_mid");
				}
				// 获取订单数量
				LoadOrderCountData();
				// Closed whatever the profile result, after the order-count request has already
				// been started even for an empty map; that second request runs without a dialog.
				if (dialog.isShowing())
					dialog.dismiss();
				break;
			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					// Each entry is matched against five status labels by its trimmed explain
					// value. A matching badge shows num and becomes visible when
					// StringUtils.isNotNotify accepts it, and is hidden otherwise. Labels absent
					// from the response leave their badge unchanged, and a later entry with the
					// same label overwrites an earlier one.
					if (!list.isEmpty()) {
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, String> map = list.get(i);
							if (map != null) {
								if (map.get("explain").trim().equals("待付款")) {
									if (StringUtils.isNotNotify(map.get("num"))) {
										mall_myinfo_count1.setText(map
												.get("num"));
										mall_myinfo_count1
												.setVisibility(View.VISIBLE);
									} else {
										mall_myinfo_count1
												.setVisibility(View.GONE);
									}
								}
								if (map.get("explain").trim().equals("待发货")) {
									if (StringUtils.isNotNotify(map.get("num"))) {
										mall_myinfo_count2.setText(map
												.get("num"));
										mall_myinfo_count2
												.setVisibility(View.VISIBLE);
									} else {
										mall_myinfo_count2
												.setVisibility(View.GONE);
									}
								}
								if (map.get("explain").trim().equals("待收货")) {
									if (StringUtils.isNotNotify(map.get("num"))) {
										mall_myinfo_count3.setText(map
												.get("num"));
										mall_myinfo_count3
												.setVisibility(View.VISIBLE);
									} else {
										mall_myinfo_count3
												.setVisibility(View.GONE);
									}
								}
								if (map.get("explain").trim().equals("待评价")) {
									if (StringUtils.isNotNotify(map.get("num"))) {
										mall_myinfo_count4.setText(map
												.get("num"));
										mall_myinfo_count4
												.setVisibility(View.VISIBLE);
									} else {
										mall_myinfo_count4
												.setVisibility(View.GONE);
									}
								}
								if (map.get("explain").trim().equals("退款中")) {
									if (StringUtils.isNotNotify(map.get("num"))) {
										mall_myinfo_count5.setText(map
												.get("num"));
										mall_myinfo_count5
												.setVisibility(View.VISIBLE);
									} else {
										mall_myinfo_count5
												.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Shows the dialog on the main thread, then sends the request and parses the reply on a new
	 * thread to keep network work off the main thread. Endpoint number 21 is resolved by
	 * GetRealURL from the app's AppData, and the body posted is empty.
	 */
	private void LoadStoreClassData() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare must come before Looper.loop. The looper is quit before the loop,
				// so this thread ends after its single message is sent.
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrlForMall(
						(AppData) getActivity().getApplicationContext(), 21);
				String param = "";
				String allData = PostUtil.sendPost3(realUrl, param);
				Log.i("app.debug", "realUrl====== " + realUrl);
				// Only the listed keys are copied, each as a string. A JSON error keeps the keys
				// copied before it. The message is posted in every case, which is what lets the
				// handler dismiss the dialog.
				HashMap<String, Object> maps = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("user_id")) {
							maps.put("user_id", item.getString("user_id"));
						}
						if (item.has("user_name")) {
							maps.put("user_name", item.getString("user_name"));
						}
						if (item.has("email")) {
							maps.put("email", item.getString("email"));
						}
						if (item.has("password")) {
							maps.put("password", item.getString("password"));
						}
						if (item.has("phone_mob")) {
							maps.put("phone_mob", item.getString("phone_mob"));
						}
						if (item.has("portrait")) {
							maps.put("portrait", item.getString("portrait"));
						}
						if (item.has("zuiyoung_mid")) {
							maps.put("zuiyoung_mid",
									item.getString("zuiyoung_mid"));
						}
						if (item.has("real_name")) {
							maps.put("real_name", item.getString("real_name"));
						}
						if (item.has("integralcount")) {
							maps.put("integralcount",
									item.getString("integralcount"));
						}
						if (item.has("br_account")) {
							maps.put("br_account", item.getString("br_account"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Same threading pattern as LoadStoreClassData, but with endpoint 22 and a JSON array reply.
	 * Here a message is posted only when the reply is non-blank and parses completely, so on
	 * failure the badges keep their previous state.
	 */
	private void LoadOrderCountData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrlForMall(
						(AppData) getActivity().getApplicationContext(), 22);
				String param = "";
				String allData = PostUtil.sendPost3(realUrl, param);
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							// Each array element becomes one map holding whichever of status,
							// explain and num it has.
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject item = array.getJSONObject(i);
							if (item.has("status")) {
								map.put("status", item.getString("status"));
							}
							if (item.has("explain")) {
								map.put("explain", item.getString("explain"));
							}
							if (item.has("num")) {
								map.put("num", item.getString("num"));
							}
							lists.add(map);
						}
						Message msg = mUIHandler.obtainMessage(2);
						msg.obj = lists;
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The host activity must be a MallFragmentActivity, or this cast throws
		// ClassCastException.
		case R.id.titile_back_imageview:
			((MallFragmentActivity) getActivity()).showFirst();
			break;
		case R.id.my_info_modify:
			// Passes the profile values captured while handling message 1; before that they are
			// empty strings.
			Intent my_info = new Intent(getActivity(), MallMyInfoActivity.class);
			my_info.putExtra("user_id", user_id);
			my_info.putExtra("user_name", user_name);
			my_info.putExtra("user_icon", user_icon);
			my_info.putExtra("zuiyoung_mid", zuiyoung_mid);
			startActivity(my_info);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// The five status rows open the same order list, differing only in the from extra: fukuan,
		// fahuo, shouhuo, comment and tuikuan, in badge order. The all-orders row sends no from
		// extra.
		case R.id.mall_myinfo_layout1:
			Intent fukuan_of_orders = new Intent(getActivity(),
					MallOrdereAllOfMyActivity.class);
			fukuan_of_orders.putExtra("from", "fukuan");
			startActivity(fukuan_of_orders);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mall_myinfo_layout2:
			Intent fahuo_of_orders = new Intent(getActivity(),
					MallOrdereAllOfMyActivity.class);
			fahuo_of_orders.putExtra("from", "fahuo");
			startActivity(fahuo_of_orders);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mall_myinfo_layout3:
			Intent shouhuo_of_orders = new Intent(getActivity(),
					MallOrdereAllOfMyActivity.class);
			shouhuo_of_orders.putExtra("from", "shouhuo");
			startActivity(shouhuo_of_orders);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mall_myinfo_layout4:
			Intent comment_of_orders = new Intent(getActivity(),
					MallOrdereAllOfMyActivity.class);
			comment_of_orders.putExtra("from", "comment");
			startActivity(comment_of_orders);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mall_myinfo_layout5:
			Intent tuikuan_of_orders = new Intent(getActivity(),
					MallOrdereAllOfMyActivity.class);
			tuikuan_of_orders.putExtra("from", "tuikuan");
			startActivity(tuikuan_of_orders);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.all_of_orders:
			Intent all_orders = new Intent(getActivity(),
					MallOrdereAllOfMyActivity.class);
			startActivity(all_orders);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 3 reloads the whole profile, which then reloads the order
		// counts.
		if (requestCode == 3) {
			LoadStoreClassData();
		}
	}

	// 从网络上获取图片的方法
	@SuppressWarnings("deprecation")
	private void getBitmapFromUrl(String url, final ImageView imageView,
			int roundPx) {
		// A cached bitmap is shown at once. Otherwise a placeholder is shown and the download
		// callback replaces it, ignoring callbacks whose bitmap or url is null. Both paths record
		// the bitmap in user_icon_btBitmap.
		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			user_icon_btBitmap = bitmap;
		} else {
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.world_head_bg));
			bt.downloadImage(url, imageView, roundPx, new BitmapManager.onImageLoaderListener() {

				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if (url != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
						user_icon_btBitmap = bitmap;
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
