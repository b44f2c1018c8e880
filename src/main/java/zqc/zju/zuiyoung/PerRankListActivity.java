/*
 * Shows six user leaderboards on one screen, each filled by its own background request, and opens
 * a user page or a detail screen on a tap. onCreate binds each list view to an adapter over an
 * empty list, shows a progress dialog and starts six worker threads numbered 1 to 6. Each thread
 * posts a ranking request, parses the JSON "data" array into maps and sends them to mUIHandler
 * under its number. The handler runs on the main thread and copies each result into the matching
 * list once, then refreshes that adapter. Row taps open a homepage for the row's uid, and each
 * "more" button opens a detail screen with the same 1-6 code as an extra.
 */
package zqc.zju.zuiyoung;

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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Homepage_activity;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;

/**
 * Serves as the click listener for the back button and all six "more" buttons, and as the item
 * listener for all six lists; sources are told apart by view id.
 */
public class PerRankListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton per_rank_image_back;

	private MymListView fans_rank_list;// 粉丝排行
	/**
	 * Backing list shared by reference with fansRankAdapter; like the other five lists it is
	 * changed only by mUIHandler on the main thread.
	 */
	private List<HashMap<String, Object>> list_fans;
	private RankAdapter fansRankAdapter;

	private MymListView jingyan_rank_list; // 经验值排行
	private List<HashMap<String, Object>> list_jingyan;
	private RankAdapter jingyanAdapter;

	private MymListView caifu_rank_list; // 财富排行
	private List<HashMap<String, Object>> list_caifu;
	private RankAdapter caifuAdapter;

	private MymListView xunzhang_rank_list; // 勋章排行
	private List<HashMap<String, Object>> list_xunzhang;
	private RankAdapter xunzhangAdapter;

	private MymListView lianxu_rank_list;// 连续巡帐排行
	private List<HashMap<String, Object>> list_lianxu;
	private RankAdapter lianxuAdapter;

	private MymListView leiji_rank_list;// 累积巡帐排行
	private List<HashMap<String, Object>> list_leiji;
	private RankAdapter leijiAdapter;

	/**
	 * Shown once in onCreate and dismissed by whichever result message arrives first, so it can
	 * close while other lists are still loading.
	 */
	private ProgressDialog dialog;

	private TextView fans_more_bt;
	private TextView jingyan_more_bt;
	private TextView xunzhang_more_bt;
	private TextView lianxu_more_bt;
	private TextView leiji_more_bt;
	
	
	/**
	 * type and np go unchanged into every request; kind is used only by request 1, while the other
	 * five hard-code their kind.
	 */
	private int type = 1;
	private int np = 1;
	private String kind = "follower";
	/**
	 * Set by onClick to the pressed button's code just before it is put in the Intent; not read
	 * anywhere else.
	 */
	private int tag = 0;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_per_rank_list);

		per_rank_image_back = (ImageButton) findViewById(R.id.per_rank_image_back);
		per_rank_image_back.setOnClickListener(this);

		// Each list gets its adapter before any load starts, so the handler only has to fill the
		// list and notify.
		fans_rank_list = (MymListView) findViewById(R.id.fans_rank_list);
		list_fans = new ArrayList<HashMap<String, Object>>();
		fansRankAdapter = new RankAdapter(this, list_fans);
		fans_rank_list.setAdapter(fansRankAdapter);
		fans_rank_list.setOnItemClickListener(this);

		jingyan_rank_list = (MymListView) findViewById(R.id.jingyan_rank_list);
		list_jingyan = new ArrayList<HashMap<String, Object>>();
		jingyanAdapter = new RankAdapter(this, list_jingyan);
		jingyan_rank_list.setAdapter(jingyanAdapter);
		jingyan_rank_list.setOnItemClickListener(this);

		caifu_rank_list = (MymListView) findViewById(R.id.caifu_rank_list);
		list_caifu = new ArrayList<HashMap<String, Object>>();
		caifuAdapter = new RankAdapter(this, list_caifu);
		caifu_rank_list.setAdapter(caifuAdapter);
		caifu_rank_list.setOnItemClickListener(this);

		xunzhang_rank_list = (MymListView) findViewById(R.id.xunzhang_rank_list);
		list_xunzhang = new ArrayList<HashMap<String, Object>>();
		xunzhangAdapter = new RankAdapter(this, list_xunzhang);
		xunzhang_rank_list.setAdapter(xunzhangAdapter);
		xunzhang_rank_list.setOnItemClickListener(this);

		lianxu_rank_list = (MymListView) findViewById(R.id.lianxu_rank_list);
		list_lianxu = new ArrayList<HashMap<String, Object>>();
		lianxuAdapter = new RankAdapter(this, list_lianxu);
		lianxu_rank_list.setAdapter(lianxuAdapter);
		lianxu_rank_list.setOnItemClickListener(this);

		leiji_rank_list = (MymListView) findViewById(R.id.leiji_rank_list);
		list_leiji = new ArrayList<HashMap<String, Object>>();
		leijiAdapter = new RankAdapter(this, list_leiji);
		leiji_rank_list.setAdapter(leijiAdapter);
		leiji_rank_list.setOnItemClickListener(this);
		
		fans_more_bt = (TextView)findViewById(R.id.fans_more_bt);
		fans_more_bt.setOnClickListener(this);
		jingyan_more_bt = (TextView)findViewById(R.id.jingyan_more_bt);
		jingyan_more_bt.setOnClickListener(this);
		// The wealth button is not kept in a field because it only needs a listener.
		findViewById(R.id.caifu_more_bt).setOnClickListener(this);
		xunzhang_more_bt = (TextView)findViewById(R.id.xunzhang_more_bt);
		xunzhang_more_bt.setOnClickListener(this);
		lianxu_more_bt = (TextView)findViewById(R.id.lianxu_more_bt);
		lianxu_more_bt.setOnClickListener(this);
		leiji_more_bt = (TextView)findViewById(R.id.leiji_more_bt);
		leiji_more_bt.setOnClickListener(this);

		// The dialog is shown before the threads start, so even a fast response finds it showing
		// and can dismiss it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据...");
		dialog.show();

		// Codes 1 to 6 stand for the fans, experience, wealth, medal, consecutive and cumulative
		// lists; they are also the message codes in mUIHandler and, in the same order, the tag
		// values sent by onClick. The six requests run in parallel and can finish in any order.
		loadFansRankData(1);
		loadFansRankData(2);
		loadFansRankData(3);
		loadFansRankData(4);
		loadFansRankData(5);
		loadFansRankData(6);
	}

	/**
	 * Runs one ranking request on a new thread and posts its parsed rows to mUIHandler with what
	 * as the message code; despite the name it serves all six kinds.
	 */
	private void loadFansRankData(final int what) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// prepare() has to run before loop(); the looper is quit before loop() so this
				// worker thread ends after the result is posted.
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				// The request address is the same for every kind; only the parameters differ.
				String realUrl = GetRealURL.getRealUrl(appData, 199);
				String param = "";
				// For example, what == 2 with the default fields gives
				// "&type=1&np=1&kind=experience"; a code outside 1-6 would leave param empty.
				if (what == 1) {
					param = param + "&type=" + type + "&np=" + np + "&kind="
							+ kind;
				} else if (what == 2) {
					param = param + "&type=" + type + "&np=" + np + "&kind="
							+ "experience";
				} else if (what == 3) {
					param = param + "&type=" + type + "&np=" + np + "&kind="
							+ "score";
				} else if (what == 4) {
					param = param + "&type=" + type + "&np=" + np + "&kind="
							+ "medal";
				} else if (what == 5) {
					param = param + "&type=" + type + "&np=" + np + "&kind="
							+ "checkcon";
				} else if (what == 6) {
					param = param + "&type=" + type + "&np=" + np + "&kind="
							+ "checktotal";
				}

				String allData = PostUtil.sendPost(realUrl, param);
				// Logs the combined address and parameters, not the response the label suggests.
				Log.d("dev.tester", "allData is === " + realUrl + param);
				// mlist is sent even if the response is blank or fails to parse, so the handler
				// still gets a message, with an empty or partial list.
				ArrayList<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("data")) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject info = array.getJSONObject(i);
								HashMap<String, Object> maps = new HashMap<String, Object>();
								// Each key is copied only if present, so a row map may lack keys
								// the adapter reads; rank is stored but the adapter numbers rows
								// by position instead.
								if (info.has("uid")) {
									maps.put("uid", info.getString("uid"));
								}
								if (info.has("uname")) {
									maps.put("uname", info.getString("uname"));
								}
								if (info.has("avatar_small")) {
									maps.put("avatar_small",
											info.getString("avatar_small"));
								}
								if (info.has("rank")) {
									maps.put("rank", info.getString("rank"));
								}
								if (info.has("val")) {
									maps.put("val", info.getString("val"));
								}
								mlist.add(maps);
							}
						}
					} catch (JSONException e) {
						// A JSONException stops the loop; rows already added stay in mlist and are
						// still sent.
						e.printStackTrace();
					}
				}
				// obtainMessage sets mUIHandler as the target, so sendToTarget delivers to the
				// main thread's queue, not this worker's looper.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = mlist;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created by the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper; all list and adapter changes therefore happen on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Case numbers match the what codes passed to loadFansRankData.
			switch (msg.what) {
			case 1: // 粉丝
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) msg.obj;
					// A list is filled only while still empty, so a second result for the same
					// code is ignored and an empty result leaves the list as it was.
					if (!lists.isEmpty() && list_fans.isEmpty()) {
						list_fans.addAll(lists);
						fansRankAdapter.notifyDataSetChanged();
					}
				}
				// Every case dismisses the shared dialog, so the first message to arrive, with
				// rows or without, closes it and later ones find it hidden.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2: // 经验
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!lists.isEmpty() && list_jingyan.isEmpty()) {
						list_jingyan.addAll(lists);
						jingyanAdapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 3: // 财富
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!lists.isEmpty() && list_caifu.isEmpty()) {
						list_caifu.addAll(lists);
						caifuAdapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 4: // 勋章
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!lists.isEmpty() && list_xunzhang.isEmpty()) {
						list_xunzhang.addAll(lists);
						xunzhangAdapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 5: // 连续巡帐
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!lists.isEmpty() && list_lianxu.isEmpty()) {
						list_lianxu.addAll(lists);
						lianxuAdapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 6: // 累计巡帐
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (!lists.isEmpty() && list_leiji.isEmpty()) {
						list_leiji.addAll(lists);
						leijiAdapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.per_rank_image_back:
			finish();
			break;
		case R.id.fans_more_bt:
			// Each "more" button sends its ranking code under the key "tag", using the same 1-6
			// numbering as the load requests.
			tag = 1;
			Intent mIntent_fans = new Intent(PerRankListActivity.this, PerRankDesActivity.class);
			mIntent_fans.putExtra("tag",tag);
			startActivity(mIntent_fans);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.jingyan_more_bt:
			tag = 2;
			Intent mIntent_jingyan = new Intent(PerRankListActivity.this, PerRankDesActivity.class);
			mIntent_jingyan.putExtra("tag",tag);
			startActivity(mIntent_jingyan);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.caifu_more_bt:
			tag = 3;
			Intent mIntent_caifu = new Intent(PerRankListActivity.this, PerRankDesActivity.class);
			mIntent_caifu.putExtra("tag",tag);
			startActivity(mIntent_caifu);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.xunzhang_more_bt:
			tag = 4;
			Intent mIntent_xunzhang = new Intent(PerRankListActivity.this, PerRankDesActivity.class);
			mIntent_xunzhang.putExtra("tag",tag);
			startActivity(mIntent_xunzhang);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.lianxu_more_bt:
			tag = 5;
			Intent mIntent_lianxu = new Intent(PerRankListActivity.this, PerRankDesActivity.class);
			mIntent_lianxu.putExtra("tag",tag);
			startActivity(mIntent_lianxu);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.leiji_more_bt:
			tag = 6;
			Intent mIntent_leiji = new Intent(PerRankListActivity.this, PerRankDesActivity.class);
			mIntent_leiji.putExtra("tag",tag);
			startActivity(mIntent_leiji);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Renders one ranking list; it holds the activity's list by reference, so rows added by
	 * mUIHandler appear once notifyDataSetChanged is called.
	 */
	private class RankAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		Activity context;

		public RankAdapter(Activity context,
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
			// The id is just the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so the holder's views must be rewritten for
			// each position.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.rank_list_item, null);
				holder = new ViewHolder();
				holder.rank_user_img = (ImageView) convertView
						.findViewById(R.id.rank_user_img);
				holder.rank_num_text = (TextView) convertView
						.findViewById(R.id.rank_num_text);
				holder.rank_user_name = (TextView) convertView
						.findViewById(R.id.rank_user_name);
				holder.rank_user_levle = (TextView) convertView
						.findViewById(R.id.rank_user_levle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			holder.rank_user_name.setText((String) map.get("uname"));
			// The uid is stored as the name view's tag so onItemClick can read it back from the
			// tapped row.
			holder.rank_user_name.setTag((String) map.get("uid"));
			// The ranking value ("val") goes into the level text view.
			holder.rank_user_levle.setText((String) map.get("val"));
			// The avatar is loaded only when a URL is present, with a new BitmapManager for each
			// call.
			if (StringUtils.isNotBlank((String) map.get("avatar_small"))) {
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap((String) map.get("avatar_small"), holder.rank_user_img);
			}
			// The shown rank comes from the position, not from the server's rank field: positions
			// 0-2 get a badge image and blank text, and later rows get a number, so position 4
			// shows "5".
			if(position == 0){
				holder.rank_num_text.setBackgroundResource(R.drawable.rank_num_1);
				holder.rank_num_text.setText("");
			}else if(position == 1){
				holder.rank_num_text.setBackgroundResource(R.drawable.rank_num_2);
				holder.rank_num_text.setText("");
			}else if(position == 2){
				holder.rank_num_text.setBackgroundResource(R.drawable.rank_num_3);
				holder.rank_num_text.setText("");
			}else{
				holder.rank_num_text.setBackgroundResource(R.drawable.edittext_bg);
				holder.rank_num_text.setText((position+1)+"");
			}

			return convertView;
		}

		/**
		 * Caches the four child views of a row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView rank_user_img;
			TextView rank_num_text;
			TextView rank_user_name;
			TextView rank_user_levle;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reading the uid from the tapped row's tag works for any of the six lists without
		// checking which one was tapped.
		String uid = (String) ((TextView) view.findViewById(R.id.rank_user_name)).getTag();
		Intent mIntent = new Intent(PerRankListActivity.this, Homepage_activity.class);
		mIntent.putExtra("uid", uid);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
