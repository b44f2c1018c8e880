/*
 * Shows one activity's detail page and its comment thread, selected by the "aid" extra of the
 * launching Intent. onCreate builds the views, then run fetches the detail into adb, signalling
 * the shared handler with what 2 or 3, and then fetches the first comment list, posted with what
 * 22. dataLoadSuccess fills the header and join button from adb, and dataLoadComments appends
 * comments to m_list. Sending a comment runs loadPushComment on a worker thread, whose reply (what
 * 11) is judged by dataLoadInitComments; on success loadFreshComment refetches the whole list
 * (what 23) so dataLoadFreshComments can replace m_list.
 */
package com.welrevan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.model.ActivityDetailBean;
import com.welrevan.app.model.Model;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.bean.Commentbean;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AdapterForLinearLayout;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;
import zqc.zju.zuiyoung.R;

public class MobileDetailActivity extends BaseActivity {
	private RelativeLayout mobiledetail_join;
	private WebView mobiledetail_html;
	/**
	 * Set by run from the detail response; dataLoadSuccess reads it, so it only holds valid data
	 * after run has stored a non-null bean.
	 */
	private ActivityDetailBean adb;
	private TextView mobiledetail_title, mobiledetail_start_content,
			mobiledetail_type_content, mobiledetail_fee_content,
			mobiledetail_address_content, mobiledetail_time_content,
			mobiledetail_audit_content, mobiledetail_num_content,
			mobiledetail_peoplenum_content,
			mobiledetail_phone_content,mobiledetail_endtime_content;
	private ImageView mobiledetail_img, mobiledetail_add_img;
	private ImageButton mobiledetail_back;
	/**
	 * Activity id taken from the launching Intent; sent with the detail request and every comment
	 * request, and passed on to SignUpActivity.
	 */
	private String aid;
	private TextView mobiledetail_join_text;
	private ClickListern clickListern;
	private BitmapManager bm;
	private String info;
	private EditText school_comment_txt; //huodong commont
	private MymListView huodong_comment_list;
	/**
	 * Backing list for the comment adapter; it is changed in place and never reassigned, so the
	 * instance handed to the adapter in initUI stays the one being updated.
	 */
	private ArrayList<Commentbean> m_list;
	private AdapterForLinearLayout adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobiledetail);
		// The launching Intent must carry extras with "aid"; getExtras returns null otherwise and
		// this line throws.
		aid = getIntent().getExtras().getString("aid");
		initUI();
		// initUI runs first so the views and the comment adapter exist before any loaded data is
		// written into them.
		startLoad();
	}

	public void initUI() {
		bm = new BitmapManager();
		clickListern = new ClickListern();
		mobiledetail_join = (RelativeLayout) findViewById(R.id.mobiledetail_join);
		mobiledetail_html = (WebView) findViewById(R.id.mobiledetail_html);
		mobiledetail_title = (TextView) findViewById(R.id.mobiledetail_title);
		mobiledetail_img = (ImageView) findViewById(R.id.mobiledetail_img);
		mobiledetail_add_img = (ImageView) findViewById(R.id.mobiledetail_add_img);
		mobiledetail_back = (ImageButton) findViewById(R.id.mobiledetail_back);
		mobiledetail_start_content = (TextView) findViewById(R.id.mobiledetail_start_content);
		mobiledetail_type_content = (TextView) findViewById(R.id.mobiledetail_type_content);
		mobiledetail_fee_content = (TextView) findViewById(R.id.mobiledetail_fee_content);
		mobiledetail_address_content = (TextView) findViewById(R.id.mobiledetail_address_content);
		mobiledetail_time_content = (TextView) findViewById(R.id.mobiledetail_time_content);
		mobiledetail_audit_content = (TextView) findViewById(R.id.mobiledetail_audit_content);
		mobiledetail_num_content = (TextView) findViewById(R.id.mobiledetail_num_content);
		mobiledetail_peoplenum_content=(TextView) findViewById(R.id.mobiledetail_peoplenum_content);
		mobiledetail_phone_content=(TextView) findViewById(R.id.mobiledetail_phone_content);
		mobiledetail_endtime_content=(TextView) findViewById(R.id.mobiledetail_endtime_content);
		mobiledetail_join_text = (TextView) findViewById(R.id.mobiledetail_join_text);
		school_comment_txt = (EditText) findViewById(R.id.school_comment_txt);
		// The join button gets no listener here; dataLoadSuccess attaches clickListern only when
		// the activity is neither expired nor already joined, so the mobiledetail_join case below
		// is reachable only then.
		mobiledetail_back.setOnClickListener(clickListern);
		findViewById(R.id.school_comment_bt).setOnClickListener(clickListern);
		huodong_comment_list = (MymListView) findViewById(R.id.huodong_comment_list);
		m_list = new ArrayList<Commentbean>();
		adapter = new AdapterForLinearLayout(this, m_list);
		huodong_comment_list.setAdapter(adapter);
	}

	// ----------------------------点击监听-------------------------------------
	class ClickListern implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mobiledetail_back:
				finish();
				break;
			case R.id.school_comment_bt:
				String push_comment = school_comment_txt.getText().toString();
				// Blank input, as StringUtils.isNotBlank judges it, is not sent; a toast asks the
				// user to write something.
				if (StringUtils.isNotBlank(push_comment)) {
					loadPushComment(push_comment);
				} else {
					Toast.makeText(MobileDetailActivity.this, "写点评论吧", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.mobiledetail_join:
				Intent intent = new Intent(MobileDetailActivity.this,
						SignUpActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", aid);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Sends the comment on a new thread so the network call stays off the UI thread; aid and
	 * content each pass through Myinfo.stringencode before being joined into the form string.
	 */
	private void loadPushComment(final String content) {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				AppData global = (AppData) getApplicationContext();
				String sendurl = GetRealURL.getRealUrl(global, 10);
				String params = "&app_name=activity&send_obj=" + Myinfo.stringencode(aid)
						+ "&content=" + Myinfo.stringencode(content);
				String allData = PostUtil.sendPost(sendurl, params);
				Log.d("app.debug", "===========" + sendurl + params);
				// A blank reply sends no message at all, so neither the success nor the failure
				// toast appears in that case.
				if (StringUtils.isNotBlank(allData)) {
					Message message = handler
							.obtainMessage(11);
					message.obj = allData;
					message.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Any non-blank reply other than the literal "0" counts as success; "0" or blank shows the
	 * failure toast. On success the input box is cleared and the whole list is refetched instead
	 * of adding the new comment locally.
	 */
	public void dataLoadInitComments(Object object) {
		String comment = (String) object;
		Log.d("app.debug", "========" + comment);
		if (StringUtils.isNotBlank(comment) && !comment.equals("0")) {
			school_comment_txt.setText("");
			Toast.makeText(MobileDetailActivity.this, "评论成功！", Toast.LENGTH_LONG).show();
			loadFreshComment();
		} else {
			Toast.makeText(MobileDetailActivity.this, "评论失败！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Refetches the full comment list for aid on a new thread and posts it with what 23, a code
	 * kept apart from the 22 used by the first load in run.
	 */
	private void loadFreshComment() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				AppData global = (AppData) getApplicationContext();
				String send_url = GetRealURL
						.getRealUrl(global, 214);
				String params = "&activity_id=" + aid;
				String alldata = com.welrevan.app.util.PostUtil.sendGetRequest(send_url, params);
				Log.d("app.debug", "======" + send_url + params);
				ArrayList<HashMap<String, String>> mmlist = new ArrayList<HashMap<String, String>>();
				ArrayList<Commentbean> lists = new ArrayList<Commentbean>();
				if (StringUtils.isNotBlank(alldata)) {
					try {
						Log.d("app.debug", "======" + alldata.toString());
						// The body must be a JSON array; a JSONException stops parsing, and the
						// items already added to lists are still posted below.
						JSONArray array = new JSONArray(alldata);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							Commentbean bean = new Commentbean();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("feed_id")) {
								map.put("feed_id", obj.getString("feed_id"));
								bean.setid(obj.getString("feed_id"));
							}
							if (obj.has("uid")) {
								map.put("uid", obj.getString("uid"));
								bean.setTouid(obj.getString("uid"));
							}
							if (obj.has("type")) {
								map.put("type", obj.getString("type"));
							}
							if (obj.has("app")) {
								map.put("app", obj.getString("app"));
							}
							if (obj.has("publish_time")) {
								map.put("publish_time", obj.getString("publish_time"));
								// publish_time is expected in epoch seconds; GetDatetTime turns it
								// into a relative label, and a non-numeric value makes
								// Long.parseLong throw NumberFormatException.
								bean.setTime(GetDatetTime(obj.getString("publish_time")));
							}

							if (obj.has("feed_content")) {
								map.put("feed_content", obj.getString("feed_content"));
								bean.setContmen(obj.getString("feed_content"));
							}

							if (obj.has("feed_content")) {
								map.put("feed_content", obj.getString("feed_content"));
								bean.setContmen(obj.getString("feed_content"));
							}
							// Checked after feed_content, so when both keys are present the
							// content value is the one left in the bean.
							if (obj.has("content")) {
								map.put("content", obj.getString("content"));
								bean.setContmen(obj.getString("content"));
							}

							if (obj.has("uname")) {
								map.put("uname", obj.getString("uname"));
								bean.setUname(obj.getString("uname"));
							}
							if (obj.has("avatar_middle")) {
								map.put("avatar_middle", obj.getString("avatar_middle"));
								bean.setUrl(obj.getString("avatar_middle"));
							}
							bean.Setifactivity(true);
							mmlist.add(map);
							lists.add(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Posted only for a non-blank body; an empty response leaves the shown list as
					// it was.
					Message message = handler.obtainMessage(23);
					message.obj = lists;
					message.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Swaps the shown comments for a freshly fetched list; an empty result is ignored, so the old
	 * comments stay visible rather than the list being cleared.
	 */
	public void dataLoadFreshComments(Object data) {
		ArrayList<Commentbean> s_list = (ArrayList<Commentbean>) data;
		if (!s_list.isEmpty()) {
			// Cleared and refilled in place so the list instance the adapter was built with is
			// kept.
			m_list.removeAll(m_list);
			m_list.addAll(s_list);
			adapter.notifyDataSetChanged();
			Log.d("app.debug", "============ m_list size is " + m_list.size());
		}
	}


	/**
	 * Fetches the detail first, sending what 2 when Model.getActivityDetail yields a bean and 3
	 * when it yields null, then fetches comments, parsed the same way as in loadFreshComment and
	 * posted with what 22. The comment request is made even when the detail failed.
	 */
	public void run() {
		String url = GetRealURL.getRealUrl(AppData.glob, 80);
		String json = com.welrevan.app.util.PostUtil.sendGetRequest(url, "aid=" + aid);
		// adb is stored before either message is sent, so whoever receives what 2 can read it.
		adb = Model.getActivityDetail(json);
		if (adb == null) {
			handler.sendEmptyMessage(3);
		} else {
			handler.sendEmptyMessage(2);
		}
		
		// -----------------------------请求评论列表-------------------------
				String send_url = GetRealURL
						.getRealUrl(AppData.glob, 214);
				String params = "&activity_id=" + aid;
				String alldata = com.welrevan.app.util.PostUtil.sendGetRequest(send_url, params);
				Log.d("app.debug", "======" + send_url + params);
				ArrayList<HashMap<String, String>> mmlist = new ArrayList<HashMap<String, String>>();
				ArrayList<Commentbean> lists = new ArrayList<Commentbean>();
				if (StringUtils.isNotBlank(alldata)) {
					try {
						Log.d("app.debug", "======" + alldata.toString());
						JSONArray array = new JSONArray(alldata);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							Commentbean bean = new Commentbean();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("feed_id")) {
								map.put("feed_id", obj.getString("feed_id"));
								bean.setid(obj.getString("feed_id"));
							}
							if (obj.has("uid")) {
								map.put("uid", obj.getString("uid"));
								bean.setTouid(obj.getString("uid"));
							}
							if (obj.has("type")) {
								map.put("type", obj.getString("type"));
							}
							if (obj.has("app")) {
								map.put("app", obj.getString("app"));
							}
							if (obj.has("publish_time")) {
								map.put("publish_time", obj.getString("publish_time"));
								bean.setTime(GetDatetTime(obj.getString("publish_time")));
							}

							if (obj.has("feed_content")) {
								map.put("feed_content", obj.getString("feed_content"));
								bean.setContmen(obj.getString("feed_content"));
							}

							if (obj.has("feed_content")) {
								map.put("feed_content", obj.getString("feed_content"));
								bean.setContmen(obj.getString("feed_content"));
							}
							if (obj.has("content")) {
								map.put("content", obj.getString("content"));
								bean.setContmen(obj.getString("content"));
							}

							if (obj.has("uname")) {
								map.put("uname", obj.getString("uname"));
								bean.setUname(obj.getString("uname"));
							}
							if (obj.has("avatar_middle")) {
								map.put("avatar_middle", obj.getString("avatar_middle"));
								bean.setUrl(obj.getString("avatar_middle"));
							}
							bean.Setifactivity(true);
							mmlist.add(map);
							lists.add(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Message message = handler.obtainMessage(22);
					message.obj = lists;
					message.sendToTarget();
				}
	}

	/**
	 * Fills the header from adb, which run must have set to a non-null bean; the people count goes
	 * through checkNum so a negative or non-numeric value shows "0".
	 */
	public void dataLoadSuccess(Object obj) {
		bm.loadBitmap(adb.getImg(), mobiledetail_img);
		mobiledetail_title.setText(adb.getTitle());
		mobiledetail_start_content.setText(adb.getName());
		mobiledetail_type_content.setText(adb.getType());
		    mobiledetail_fee_content.setText(adb.getFee());
		mobiledetail_address_content.setText(adb.getAddress());
		mobiledetail_time_content.setText(adb.getTime());
		mobiledetail_audit_content.setText(adb.getAudit());
		mobiledetail_num_content.setText(adb.getNum());
		mobiledetail_peoplenum_content.setText(checkNum(adb.getPeoplenum()));
		mobiledetail_phone_content.setText(adb.getPhone());
		mobiledetail_endtime_content.setText(adb.getEndtime());
		// Color 0 is fully transparent, so the layout behind the WebView shows through; the
		// description HTML is then loaded with JavaScript enabled and no base URL.
		mobiledetail_html.setBackgroundColor(0);
		mobiledetail_html.getSettings().setJavaScriptEnabled(true);
		mobiledetail_html.loadDataWithBaseURL(null, adb.getHtml(), "text/html",
				"utf-8", null);
		// Expiry wins over the joined state: the add icon is hidden, the label reads "activity
		// expired", tapping does nothing, and the method returns before the joined check.
		if (adb.isEnd()) {// 过期
			mobiledetail_add_img.setVisibility(View.GONE);
			mobiledetail_join_text.setText("活动已过期");
			mobiledetail_join.setOnClickListener(null);
			return;
		}
		// Already joined shows "joined" with no tap action; otherwise "tap to join" opens
		// SignUpActivity through clickListern.
		if (adb.isJoin()) {
			mobiledetail_join_text.setText("已参加");
			mobiledetail_join.setOnClickListener(null);
		} else {
			mobiledetail_join_text.setText("点击参与");
			mobiledetail_join.setOnClickListener(clickListern);
		}
		mobiledetail_add_img.setVisibility(View.VISIBLE);
	}

	// 获取评论列表
	public void dataLoadComments(Object a) {
		// Appends the first comment page to m_list; unlike dataLoadFreshComments it does not clear
		// first, and an empty page is skipped.
		ArrayList<Commentbean> s_list = (ArrayList<Commentbean>) a;
		if (!s_list.isEmpty()) {
			m_list.addAll(s_list);
			adapter.notifyDataSetChanged();
			Log.d("app.debug", "============ m_list size is " + m_list.size());
		}
		
	}

	/**
	 * Turns epoch seconds into a label relative to today's day of month; appending "000" makes
	 * milliseconds. Example: for a dateTime ending "-13 18:40:00", time is "18:40:00" and day
	 * "13"; today's day "13" gives "今天18:40:00" (today), "14" gives "昨天" (yesterday), "15" gives
	 * "前天" (day before), and "20" gives "MM-13 18:40:00".
	 */
	public String GetDatetTime(String s) {
		Date fdate = new Date(Long.parseLong(s + "000"));

		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = mDateFormat.format(fdate);
		// Only tim.substring(8, 10) is used, the two-digit day after "yyyy-MM-"; the spacing and
		// the 12-hour hh that follow do not affect it.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
		String tim = sDateFormat.format(new java.util.Date());
		String time = dateTime.substring(dateTime.lastIndexOf(' ') + 1,
				dateTime.length());
		// The two characters just before the space are the day of month.
		String day = dateTime.substring(dateTime.lastIndexOf(' ') - 2,
				dateTime.lastIndexOf(' '));
		String days = tim.substring(8, 10);
		if (day.equals(days)) {
			time = "今天" + time;
		} else {
			// Only days of month are compared, so a post from the 30th seen on the 1st has jit
			// greater than weibo and falls to the month-day form below.
			int jit = Integer.parseInt(day);
			int weibo = Integer.parseInt(days);
			if (jit < weibo) {
				int  jt  = weibo - jit;
				if(jt == 1){
				time = "昨天" + time;
				}else if(jt == 2){
					time = "前天" + time;
				}else {
					time = dateTime.substring(dateTime.lastIndexOf('-') - 2,
							dateTime.length());
				}

			} else {
				time = dateTime.substring(dateTime.lastIndexOf('-') - 2,
						dateTime.length());
			}
		}
		return time;
	}
	// 对人数的判断
	private String checkNum(String num) {
		// Returns num unchanged when it parses as a non-negative int and "0" otherwise: "12" gives
		// "12", "-3" gives "0", and null or "abc" gives "0" because the parse exception is
		// swallowed.
		String number = "0";
		try {
			int num_i=Integer.parseInt(num);
			if (num_i<0) {
				number = "0";
			}else {
				number = num;
			}
		} catch (Exception e) {
		}
		
		return number;
	}
}
