/*
 * Shows one topic: its title, host, description, the two debate sides with their counts, and a
 * paged list of posts, with voting on either side. onCreate shows a progress dialog and starts two
 * worker threads. LoadHuatiData fetches the topic details and sends mUIHandler message 1 with a
 * flat map. LoadWeiboData fetches one page of posts and sends message 2, which appends them and
 * dismisses the dialog. Scrolling to the bottom raises page and fetches again. The vote buttons
 * run LoadTopicVote once message 1 has enabled voting, and its reply arrives as message 3.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.util.PostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.WeiboParticularActivity;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.widget.MymListView;

public class HuatiDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private MymListView huati_des_listview;
	/**
	 * Backing list of the adapter; it is only appended to in handleMessage on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<WeiBoInfo> mylist;
	private WeiBoAdapater adapter;
	/**
	 * Both come from the launching Intent: huati is sent as the detail query "k", and topic_id
	 * identifies the topic for the post list and for votes.
	 */
	private String huati = "";
	private String topic_id = "";
	/**
	 * page is 1-based and is raised before each load-more request; count is the page size sent
	 * with every post request.
	 */
	private int page = 1;
	private int count = 20;
	private TextView huati_des_title;
	private ImageButton huati_des_send;
	private ImageButton huati_des_zan;
	private TextView huati_des_user;
	private TextView huati_des_note;
	private TextView huati_des_des1;
	private TextView huati_des_des2;
	private ImageButton huati_des_bt1;
	private ImageButton huati_des_bt2;
	private ImageView huati_des_user_icon;
	
	/**
	 * Apply id copied from message 1 and sent as "aid" by LoadTopicVote.
	 */
	private String auid="";
	/**
	 * Voting gate. It is 0 until the detail response yields a non-blank "apply_id", then 1. onClick
	 * refuses to vote while it is 0.
	 */
	private int toupiao=0;
	
	/**
	 * One dialog is shared by the initial load and by voting; its message is changed before each
	 * show.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_huati_detail);
		
		Intent mIntent = getIntent();
		huati = mIntent.getStringExtra("huati");
		topic_id = mIntent.getStringExtra("topic_id");

		huati_des_listview = (MymListView) findViewById(R.id.huati_des_listview);

		findViewById(R.id.huati_back_bt1).setOnClickListener(this);

		huati_des_user_icon = (ImageView)findViewById(R.id.huati_des_user_icon);
		huati_des_title = (TextView) findViewById(R.id.huati_des_title);
		huati_des_send = (ImageButton) findViewById(R.id.huati_des_send);
		huati_des_zan = (ImageButton) findViewById(R.id.huati_des_zan);
		huati_des_user = (TextView) findViewById(R.id.huati_des_user);
		huati_des_note = (TextView) findViewById(R.id.huati_des_note);
		huati_des_des1 = (TextView) findViewById(R.id.huati_des_des1);
		huati_des_des2 = (TextView) findViewById(R.id.huati_des_des2);
		huati_des_bt1 = (ImageButton) findViewById(R.id.huati_des_bt1);
		huati_des_bt2 = (ImageButton) findViewById(R.id.huati_des_bt2);
		huati_des_bt1.setOnClickListener(this);
		huati_des_bt2.setOnClickListener(this);

		mylist = new ArrayList<WeiBoInfo>();
		adapter = new WeiBoAdapater(HuatiDetailActivity.this, mylist);
		huati_des_listview.setDividerHeight(10);
		huati_des_listview.setAdapter(adapter);
		huati_des_listview.setOnItemClickListener(this);
		
		dialog = new ProgressDialog(HuatiDetailActivity.this);
		dialog.setMessage("正在加载话题信息...");

		// 检测ListView是否滑至底部
		huati_des_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// The list counts as scrolled to the end when scrolling stops with the last
					// row visible. For example, with 20 rows and last visible position 19, page
					// goes from 1 to 2 and the next batch is requested.
					if (huati_des_listview.getLastVisiblePosition() == (huati_des_listview
							.getCount() - 1)) {
						// Without a connection only a Toast appears, and page is left unchanged.
						if (!NetConnected.HttpTest(HuatiDetailActivity.this)) {
							Toast.makeText(HuatiDetailActivity.this,
									"网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
						} else {
							page++;
							LoadWeiboData();
						}
					}
					if (huati_des_listview.getFirstVisiblePosition() == 0) {

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Shown before both loads start; only message 2 or 3 dismisses it, so it stays up until
		// the post list answers.
		dialog.show();
		LoadHuatiData();
		LoadWeiboData();
	}

	private void LoadHuatiData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepared for this worker thread; its looper is quit before loop() so the thread ends.
				Looper.prepare();
				String weiboApiUrl = GetRealURL.getRealUrl(
						(AppData) getApplication(), 185);
				StringBuilder paramsMyweibo = new StringBuilder();
				// The topic is looked up by its encoded name, not by topic_id.
				paramsMyweibo.append("&k=");
				paramsMyweibo.append(Myinfo.stringencode(huati));

				String str = PostUtil.sendPost(weiboApiUrl,
						paramsMyweibo.toString());
				// Keys from "topic_info", "pk_data" and "ah_info" are merged into one map; a key
				// missing from the reply is simply absent, so map.get returns null for it.
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(str)) {
					try {
						JSONObject object = new JSONObject(str);
						// 话题详情
						if (object.has("topic_info")) {
							JSONObject detail_data = object
									.getJSONObject("topic_info");
							if (detail_data.has("topic_id")) {
								map.put("topic_id", detail_data
										.getString("topic_id"));
							}
							if (detail_data.has("topic_name")) {
								map.put("topic_name", detail_data
										.getString("topic_name"));
							}
							if (detail_data.has("count")) {
								map.put("count", detail_data.getString("count"));
							}
							if (detail_data.has("ctime")) {
								map.put("ctime", detail_data.getString("ctime"));
							}
							if (detail_data.has("status")) {//话题状态
								map.put("info_status", detail_data.getString("status"));
							}
							if (detail_data.has("des")) {
								map.put("des", detail_data.getString("des"));
							}
							if (detail_data.has("note")) {
								map.put("note", detail_data.getString("note"));
							}
							if (detail_data.has("is_applied")) {
								map.put("is_applied", detail_data.getString("is_applied"));
							}
						}
						// 正反方数据
						if (object.has("pk_data")
								&& StringUtils.isNotBlank(object
										.getString("pk_data"))) {
							JSONObject pk_data = object.getJSONObject("pk_data");
							if (pk_data.has("data")) {
								JSONObject data = pk_data.getJSONObject("data");
								if (data.has("apply_id")) {
									map.put("apply_id", data.getString("apply_id"));
								}
								// This uid can be replaced: "ah_info" is read after "pk_data", so
								// its uid wins when both are present. The handler uses apply_id,
								// not this value, as auid to enable voting.
								if (data.has("uid")) {
									map.put("uid", data.getString("uid"));
								}
								if (data.has("title")) {
									map.put("title", data.getString("title"));
								}
								if (data.has("square")) {
									map.put("square", data.getString("square"));
								}
								if (data.has("opposition")) {
									map.put("opposition", data.getString("opposition"));
								}
								if (data.has("opposition")) {
									map.put("opposition", data.getString("opposition"));
								}
								if (data.has("square_count")) {
									map.put("square_count", data.getString("square_count"));
								}
								if (data.has("opposition_count")) {
									map.put("opposition_count", data.getString("opposition_count"));
								}
							}
							if (pk_data.has("vote_data")) {
								JSONObject vote_data = pk_data.getJSONObject("vote_data");
								if (vote_data.has("vote_id")) {
									map.put("vote_id", vote_data.getString("vote_id"));
								}
								if (vote_data.has("debate")) {
									map.put("debate", vote_data.getString("debate"));
								}
							}
						}
						// 主持人信息
						if (object.has("ah_info")) {
							JSONObject uinfo_data = object
									.getJSONObject("ah_info");
							if (uinfo_data.has("uid")) {
								map.put("uid", uinfo_data.getString("uid"));
							}
							if (uinfo_data.has("uname")) {
								map.put("uname", uinfo_data.getString("uname"));
							}
							if (uinfo_data.has("avatar_middle")) {
								map.put("avatar_middle", uinfo_data
										.getString("avatar_middle"));
							}
						}

					} catch (JSONException e) {
						// Keys put before the failure stay in the map, and message 1 is still sent
						// with that partial map.
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(1);
					msg.obj = map;
					Log.i("zhang.san","map is : " + map.toString());
					msg.sendToTarget();
				} else {
					// A blank reply sends no message 1, so toupiao stays 0 and both vote buttons
					// only show the refusal Toast.
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(HuatiDetailActivity.this, "数据获取失败",
									Toast.LENGTH_LONG).show();
						}
					});
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private void LoadWeiboData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String weiboApiUrl = GetRealURL.getRealUrl(
						(AppData) getApplication(), 186);
				StringBuilder paramsMyweibo = new StringBuilder();
				paramsMyweibo.append("&topic_id=");
				paramsMyweibo.append(topic_id);
				paramsMyweibo.append("&page=");
				paramsMyweibo.append(page);
				paramsMyweibo.append("&count=");
				paramsMyweibo.append(count);

				String str = PostUtil.sendPost(weiboApiUrl,
						paramsMyweibo.toString());
				List<WeiBoInfo> weiboInfos = new ArrayList<WeiBoInfo>();
				// Parsed only when the trimmed reply starts with "["; a reply such as a JSON
				// object instead leaves the batch empty, and nothing is appended.
				if (StringUtils.isNotBlank(str) && str.trim().substring(0, 1).equals("[")) {
					try {
						JSONArray jsonArray = new JSONArray(str.toString());
						// If one entry fails to parse, the entries before it are kept and the rest
						// are dropped.
						for (int i = 0; i <= jsonArray.length() - 1; i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							WeiBoInfo entity = WeiBoInfo
									.setWeiBoInfoAll(object);
							weiboInfos.add(entity);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent for empty batches as well, so the loading dialog is dismissed either way.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = weiboInfos;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Sends a vote for debate side 1 (bt1) or 2 (bt2), with the topic id and the apply id stored in
	 * auid. Message 3 is always sent, so the voting dialog is always dismissed. The map may be
	 * empty, in which case the Toast text is null.
	 */
	private void LoadTopicVote(final int debate) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String weiboApiUrl = GetRealURL.getRealUrl(
						(AppData) getApplication(), 187);
				StringBuilder paramsMyweibo = new StringBuilder();
				// debate is 1 or 2 as passed by onClick; the parameters go both onto the URL and
				// into the POST body.
				paramsMyweibo.append("&tid=");
				paramsMyweibo.append(topic_id);
				paramsMyweibo.append("&aid=");
				paramsMyweibo.append(auid);
				paramsMyweibo.append("&debate=");
				paramsMyweibo.append(debate);

				StringBuilder getURL = new StringBuilder();
				getURL.append(weiboApiUrl);
				getURL.append(paramsMyweibo.toString());
				String str = PostUtil.sendPost(getURL.toString(),
						paramsMyweibo.toString());
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(str)) {
					try {
						JSONObject object = new JSONObject(str);
						if(object.has("status")){
							map.put("status", object.getString("status"));
						}
						if(object.has("message")){
							map.put("message", object.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				Message msg = mUIHandler.obtainMessage(3);
				msg.obj = map;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Created during activity construction, so all three message kinds are handled on the main
	 * thread, where views and mylist may be touched.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (StringUtils.isNotBlank(map.get("avatar_middle"))) {
						BitmapManager bt = new BitmapManager();
						bt.loadBitmap(map.get("avatar_middle"), huati_des_user_icon);
					}
					
					// Appended without a blank check, so a reply without topic_name shows
					// "#null#".
					huati_des_title.setText("#" + map.get("topic_name") + "#");
					if (StringUtils.isNotBlank(map.get("uname"))) {
						huati_des_user.setText("主持人:" + map.get("uname"));
					}
					if (StringUtils.isNotBlank(map.get("des"))) {
						huati_des_note.setText(map.get("des"));
					}
					if (StringUtils.isNotBlank(map.get("square"))) {
						// The count is appended as is; a missing square_count shows as "(null)".
						huati_des_des1.setText("红方 :" + map.get("square") + " (" + map.get("square_count") + ")");
					}
					if (StringUtils.isNotBlank(map.get("opposition"))) {
						huati_des_des2.setText("蓝方 :" + map.get("opposition") + " (" + map.get("opposition_count") + ")");
					}
					// A blank apply_id disables voting. A non-blank one becomes the aid sent by
					// LoadTopicVote.
					if(StringUtils.isBlank(map.get("apply_id"))){
						toupiao=0;
					}else{
						auid = map.get("apply_id");
						toupiao=1;
					}
				}
				break;
			case 2:
				if (msg.obj != null) {
					List<WeiBoInfo> weiboList = (List<WeiBoInfo>) msg.obj;
					// Each non-empty batch is appended to the list.
					if (!weiboList.isEmpty()) {
						mylist.addAll(weiboList);
						adapter.notifyDataSetChanged();
					}
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 3:
				// Dismissed before the result is read, so the dialog closes even when the reply
				// was blank and the map is empty.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>)msg.obj;
					Toast.makeText(HuatiDetailActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's txt_uname view carries a tag that is passed on as "uids"; string concatenation
		// turns a null tag into "null".
		TextView txt = (TextView) view.findViewById(R.id.txt_uname);
		Intent intent = new Intent(HuatiDetailActivity.this,WeiboParticularActivity.class);
		intent.putExtra("uids", txt.getTag() + "");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huati_back_bt1:
			finish();
			break;

		case R.id.huati_des_bt1:
			// Votes are allowed only after an apply id arrived in message 1. The shared dialog is reused
			// and is dismissed by message 3.
			if(toupiao!=0){
				dialog.setMessage("正在投票...");
				dialog.show();
				LoadTopicVote(1);
			}else{
				Toast.makeText(HuatiDetailActivity.this, "没有话题观点，不能投票", Toast.LENGTH_LONG).show();
			}
			break;
		// Same gate and dialog as the first button, but it votes for side 2.
		case R.id.huati_des_bt2:
			if(toupiao!=0){
				dialog.setMessage("正在投票...");
				dialog.show();
				LoadTopicVote(2);
			}else{
				Toast.makeText(HuatiDetailActivity.this, "没有话题观点，不能投票", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

}
