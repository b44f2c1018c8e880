/*
 * Shows one vote's details and lets the user cast a ballot for a single option. On creation, a
 * background thread posts the vote id to the server, parses the JSON reply into a map and hands it
 * to mUIHandler on the main thread. The handler fills in the header views and the countdown, and
 * builds the option list adapter over mList. Tapping a row marks that option as the only checked
 * one and records its id in option_id. The vote button then needs that id: a second thread posts
 * it, and the handler shows a toast for the result.
 */
package zqc.zju.zuiyoung;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.adapter.VoteOptListAda;
import zqc.zju.bean.VoteOptBean;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;

public class VoteInfoDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MymListView listview_vote;
	private ImageButton vote_main_back;

	private TextView text_find_info_name;
	private TextView text_find_info_campus;
	private ImageView image_find_info_avatar;
	private TextView text_find_info_content;
	private TextView text_find_info_time;
	private Button btn_vote;

	private ArrayList<VoteOptBean> mList;
	private VoteOptListAda voteAdapter;
	/**
	 * Read from the launching intent's "vote_id" extra; it is sent with both the detail request
	 * and the ballot request.
	 */
	private String vote_id;
	/**
	 * Stays null until onItemClick selects a row, so the vote button refuses to submit before
	 * then.
	 */
	private String option_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_info_detail);

		vote_id = getIntent().getStringExtra("vote_id");

		listview_vote = (MymListView) findViewById(R.id.listview_vote);

		vote_main_back = (ImageButton) findViewById(R.id.vote_main_back);
		vote_main_back.setOnClickListener(this);

		text_find_info_name = (TextView) findViewById(R.id.text_find_info_name);
		text_find_info_campus = (TextView) findViewById(R.id.text_find_info_campus);
		image_find_info_avatar = (ImageView) findViewById(R.id.image_find_info_avatar);
		text_find_info_content = (TextView) findViewById(R.id.text_find_info_content);
		btn_vote = (Button) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);
		text_find_info_time = (TextView) findViewById(R.id.text_find_info_time);

		listview_vote.setOnItemClickListener(this);

		// LOAD_INIT_DATA is 1, which is the case the handler uses to populate the screen.
		loadVoteData(LOAD_INIT_DATA);
	}

	/**
	 * Runs the network call off the main thread. It always sends exactly one message with code
	 * what, even when the response is blank or unparsable; in that case the map is empty and the
	 * handler skips all view updates.
	 */
	private void loadVoteData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 202);
				// The request body carries only the vote id; endpoint code 202 selects the detail
				// URL.
				String content = "&id=" + vote_id;
				String allData = PostUtil.sendPost(url, content);
				HashMap<String, Object> maps = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData)) {
					Log.d("peng.xiong", "===== all data is " + url + content);
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("vote")) {
							JSONObject obj = item.getJSONObject("vote");
							// Each field is copied as a string only when present, so the handler
							// must allow for any key being absent.
							if (obj.has("id")) {
								maps.put("id", obj.getString("id"));
							}
							if (obj.has("uid")) {
								maps.put("uid", obj.getString("uid"));
							}
							if (obj.has("title")) {
								maps.put("title", obj.getString("title"));
							}
							if (obj.has("explain")) {
								maps.put("explain", obj.getString("explain"));
							}
							if (obj.has("type")) {
								maps.put("type", obj.getString("type"));
							}
							if (obj.has("glimit")) {
								maps.put("glimit", obj.getString("glimit"));
							}
							if (obj.has("deadline")) {
								maps.put("deadline", obj.getString("deadline"));
							}
							if (obj.has("onlyfriend")) {
								maps.put("onlyfriend", obj.getString("onlyfriend"));
							}
							if (obj.has("cTime")) {
								maps.put("cTime", obj.getString("cTime"));
							}
							if (obj.has("isHot")) {
								maps.put("isHot", obj.getString("isHot"));
							}
							if (obj.has("rTime")) {
								maps.put("rTime", obj.getString("rTime"));
							}
							if (obj.has("status")) {
								maps.put("status", obj.getString("status"));
							}
							if (obj.has("vote_num")) {
								maps.put("vote_num", obj.getString("vote_num"));
							}
							if (obj.has("commentCount")) {
								maps.put("commentCount", obj.getString("commentCount"));
							}
							if (obj.has("feed_it")) {
								maps.put("feed_it", obj.getString("feed_it"));
							}
							if (obj.has("uname")) {
								maps.put("uname", obj.getString("uname"));
							}
						}
						if (item.has("vote_opts")) {
							JSONArray opts = item.getJSONArray("vote_opts");
							ArrayList<VoteOptBean> optArrayList = new ArrayList<VoteOptBean>();
							for (int j = 0; j < opts.length(); j++) {
								VoteOptBean bean = new VoteOptBean();
								JSONObject opt_item = opts.getJSONObject(j);
								if (opt_item.has("id")) {
									bean.setId(opt_item.getString("id"));
								}
								if (opt_item.has("vote_id")) {
									bean.setVoteId(opt_item.getString("vote_id"));
								}
								if (opt_item.has("name")) {
									// The option's "name" becomes the bean's content, and "num"
									// becomes its vote count.
									bean.setContent(opt_item.getString("name"));
								}
								if (opt_item.has("num")) {
									bean.setVoteCount(opt_item.getString("num"));
								}
								optArrayList.add(bean);
							}
							maps.put("vote_opts", optArrayList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("peng.xiong", "exception in VoteMain ", e);
					}
				}
				// obtainMessage targets mUIHandler, so handleMessage runs on the thread that
				// created that handler rather than on this worker thread.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}

		}).start();
	}

	private final int LOAD_INIT_DATA = 1;
	private final int LOAD_MORE_DATA = 2;
	private final int LOAD_FRESH_DATA = 3;

	/**
	 * Created in a field initializer, so this handler is bound to the thread constructing the
	 * activity. It dispatches 1 for loaded details and 4 for the ballot result.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
					Log.d("peng.xiong", "=================" + result.toString());
					if (result != null && !result.isEmpty()) {

						String vote_info_name = (String) result.get("uname");
						if (StringUtils.isNotBlank(vote_info_name)) {
							text_find_info_name.setText(vote_info_name);
						}

						// The campus line is always hidden on this screen.
						text_find_info_campus.setVisibility(View.GONE);

						String vote_content = (String) result.get("title");
						if (StringUtils.isNotBlank(vote_content)) {
							text_find_info_content.setText(vote_content);
						}

						String deadline = (String) result.get("deadline");
						if (StringUtils.isNotBlank(deadline)) {
							// server sends seconds, convert to milliseconds
							deadline += "000";
						}

						Calendar calendar = Calendar.getInstance();

						if (StringUtils.isNotBlank(deadline)) {
							long remaining = Long.parseLong(deadline) - calendar.getTime().getTime();
							// A remaining time of zero still counts as open. The text then comes
							// from formatTime, which may be an empty string when less than a
							// minute is left.
							if (remaining >= 0) {
								text_find_info_time.setText("距离结束还有" + formatTime(remaining));
							} else {
								text_find_info_time.setText("投票已结束");
							}
						}

						mList = (ArrayList<VoteOptBean>) result.get("vote_opts");

						// A missing or blank vote_num leaves the total at 0. The total is passed
						// to the adapter together with the option list.
						int total = 0;
						if (StringUtils.isNotBlank((String) result.get("vote_num"))) {
							total = Integer.parseInt((String) result.get("vote_num"));
						}

						voteAdapter = new VoteOptListAda(VoteInfoDetailActivity.this, mList, 2, total);
						listview_vote.setAdapter(voteAdapter);
					}

				}
				break;
			// Result of LoadCheckedData. Status "1" after trimming means success; otherwise the
			// server's msg is shown if present, or a generic failure text. An empty map, from a
			// blank or unparsable response, shows nothing.
			case 4:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (!map.isEmpty()) {
						if (map.get("status") != null && map.get("status").trim().equals("1")) {
							Toast.makeText(VoteInfoDetailActivity.this, "投票成功", Toast.LENGTH_LONG).show();
						} else {
							if (StringUtils.isNotBlank(map.get("msg"))) {
								Toast.makeText(VoteInfoDetailActivity.this, map.get("msg"), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(VoteInfoDetailActivity.this, "投票失败", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_main_back:
			finish();
			break;
		case R.id.btn_vote:
			// A vote is submitted only after a row has been tapped and option_id set.
			if (StringUtils.isNotBlank(option_id)) {
				LoadCheckedData();
			} else {
				Toast.makeText(VoteInfoDetailActivity.this, "请选择支持的选项", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the vote id and the selected option id to endpoint code 203. It collects only "status"
	 * and "msg" from the reply and always sends message 4, even with an empty map.
	 */
	private void LoadCheckedData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 203);
				String content = "&vote_id=" + vote_id + "&opts=" + option_id;
				String allData = PostUtil.sendPost(url, content);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("status")) {
							hashMap.put("status", item.getString("status"));
						}
						if (item.has("msg")) {
							hashMap.put("msg", item.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(4);
				msg.obj = hashMap;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}

		}).start();
	}

	/**
	 * Splits milliseconds into whole days, hours and minutes and drops the leftover seconds. Each
	 * unit is appended only when it is nonzero. Example: 90,061,000 ms gives 1 day (86,400,000),
	 * then 1 hour from the 3,661,000 left, then 1 minute from the 61,000 left, producing
	 * "1天1小时1分".
	 */
	private String formatTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;

		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0) {
			sb.append(minute + "分");
		}
		return sb.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The row's tv_title view carries an Integer tag, which is used as the index into mList
		// instead of the position argument.
		int id1 = (Integer) view.findViewById(R.id.tv_title).getTag();
		Log.d("peng.xiong", "==========id is " + id1);
		// Enforces single selection: only the tagged index is checked and every other option is
		// cleared. option_id is set from the checked bean.
		for (int i = 0; i < mList.size(); i++) {
			if (i == id1) {
				mList.get(i).setChecked(true);
				option_id = mList.get(i).getId();
			} else {
				mList.get(i).setChecked(false);
			}
		}
		// Redraws the rows so the checked state shown matches the beans.
		voteAdapter.notifyDataSetChanged();
	}
}
