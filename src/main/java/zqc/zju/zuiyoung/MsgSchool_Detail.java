/*
 * Shows one school post, identified by the "post_id" extra, with its replies, and lets the user
 * add a reply. getDetailTask loads the post on an AsyncTask. When the post arrives and its reply
 * count passes StringUtils.isNotNotify, getCommList(1) fetches the replies. commitComment posts a
 * reply on a worker thread; mUIHandler gets the result as code 4, shows a toast and calls
 * getCommList(2), whose code 2 result replaces the shown list. Both the on-screen back button and
 * the hardware back key open MySchool, passing the "type" extra on as "from".
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.MySchool;
import zqc.zju.Myinfo;
import zqc.zju.bean.Commentbean;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AdapterForLinearLayout;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;

public class MsgSchool_Detail extends Activity implements View.OnClickListener {
	private TextView titletTextView;
	private TextView posterTextView;
	private TextView contentTextView;
	private TextView Msg_detail_title_text;
	private ImageView imageView;
	private ProgressBar bar_loading;
	/**
	 * Holds the replies currently shown; each adapter built in the handler wraps this same list.
	 */
	private ArrayList<Commentbean> m_list;
	private MymListView news_pull_forlistview;
	private ImageButton news_detialed_back;
	private EditText school_comment_txt;
	private Button school_comment_bt;
	/**
	 * The handler replaces this with a new adapter each time it shows a list, instead of notifying
	 * the old one of changes.
	 */
	AdapterForLinearLayout Layoutadpater;
	private String post_id;
	/**
	 * type is not used for loading; it is only passed back to MySchool as the "from" extra when
	 * leaving.
	 */
	private String type;
	/**
	 * Text captured on the main thread in onClick and read later by the commitComment thread.
	 */
	private String comment;
	
	/**
	 * page and count are never changed in this class, so every reply request asks for page 1 with
	 * 20 items.
	 */
	private int page = 1;
	private int count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_news__detail);
		Bundle bundle = getIntent().getExtras();
		post_id = bundle.getString("post_id");
		type = bundle.getString("type");
		initView();
		// Replies are not requested here; getCommList(1) starts only from onPostExecute once the
		// post has loaded.
		new getDetailTask().execute();
	}

	void initView() {
		titletTextView = ((TextView) findViewById(R.id.msgdeatil_title));
		posterTextView = ((TextView) findViewById(R.id.msgdeatil_poster));
		contentTextView = ((TextView) findViewById(R.id.msgdeatil_content));
		imageView = ((ImageView) findViewById(R.id.msgdetail_pic));
		bar_loading = ((ProgressBar) findViewById(R.id.myProgress));
		Msg_detail_title_text = ((TextView) findViewById(R.id.Msg_detail_title_text));
		Msg_detail_title_text.setText("帖子详情");
		// Posts are shown without a picture: the picture area is hidden here, and imageView is
		// hidden again in onPostExecute.
		findViewById(R.id.msg_detail_pic_layout).setVisibility(View.GONE);
		news_pull_forlistview = (MymListView) findViewById(R.id.news_pull_forlistview);
		school_comment_bt = (Button) findViewById(R.id.school_comment_bt);
		school_comment_bt.setOnClickListener(this);
		school_comment_txt = (EditText) findViewById(R.id.school_comment_txt);
		news_detialed_back = (ImageButton) findViewById(R.id.news_detialed_back);
		news_detialed_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(MsgSchool_Detail.this, MySchool.class);
				mIntent.putExtra("from", type);
				startActivity(mIntent);
				finish();
			}
		});
		// m_list exists before any handler message can arrive, because onCreate starts the detail
		// task only after initView returns.
		m_list = new ArrayList<Commentbean>();
	}

	/**
	 * Turns a Unix time in seconds into a label relative to today. Appending "000" multiplies the
	 * seconds by 1000 to give the milliseconds Date expects; non-numeric input makes parseLong
	 * throw NumberFormatException.
	 */
	public String GetDatetTime(String times) {
		Date fdate = new Date(
				Long.parseLong(times + "000"));
		SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String s = mDateFormat.format(fdate);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		java.util.Date date = new java.util.Date();
		// Only the first ten characters of tim are used: substring(0, 7) gives year and month and
		// substring(8, 10) gives the day, so its 12-hour clock and extra spaces never matter.
		String tim = sDateFormat.format(date);
		// time is the text after the last space ("HH:mm:ss"). day is the two digits just before
		// that space.
		String time = s.substring(s.lastIndexOf(' ') + 1, s.length());
		String day = s
				.substring(s.lastIndexOf(' ') - 2, s.lastIndexOf(' '));

		String days = tim.substring(8, 10);
		int jit = 0;
		int weibo = 0;

		// The day-of-month digits are compared only when year and month match.
		if (s.substring(0, 7).equals(tim.substring(0, 7)) && day.equals(days)) {
			time = "今天" + time;
		} else {

			// Example: same year and month, post day "05" and today "07" give jit 5, weibo 7 and
			// jt 2, so the label is "前天" plus the HH:mm:ss part.
			jit = Integer.parseInt(day);
			weibo = Integer.parseInt(days);
			if (jit < weibo && s.substring(0, 7).equals(tim.substring(0, 7))) {
				int jt = weibo - jit;
				if (jt == 1) {
					time = "昨天" + time;
				} else if (jt == 2) {
					time = "前天" + time;
				} else {
					// substring(5) drops "yyyy-", which leaves "MM-dd HH:mm:ss".
					time = s.substring(5, s.length());
				}
			} else {
				// Reached for a different year or month, or for a day number not earlier than
				// today's; the label is then "MM-dd HH:mm:ss".
				time = s.substring(5, s.length());

			}

		}

		return time;
	}

	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to MySchool explicitly instead of popping the stack, and consumes the
		// event; other keys get the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent(MsgSchool_Detail.this, MySchool.class);
			mIntent.putExtra("from", type);
			startActivity(mIntent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Main-thread handler: code 1 is the first reply load, code 2 a refresh after posting, and
	 * code 4 the posting result.
	 */
	private final Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.obj != null) {
					ArrayList<Commentbean> array = (ArrayList<Commentbean>) msg.obj;
					if (array.size() > 0) {
						news_pull_forlistview.setVisibility(View.VISIBLE);
					}
					if (!array.isEmpty()) {
						// Code 2 replaces the list contents and builds a fresh adapter;
						// removeAllViewsInLayout first clears the rows the previous adapter added.
						m_list.removeAll(m_list);
						m_list.addAll(array);
						Layoutadpater = new AdapterForLinearLayout(
								MsgSchool_Detail.this, m_list);
						news_pull_forlistview.removeAllViewsInLayout();
						news_pull_forlistview.setAdapter(Layoutadpater);
					}
				}
				break;
			case 1:
				if(msg.obj!=null){
					ArrayList<Commentbean> array = (ArrayList<Commentbean>) msg.obj;
					if (array.size() > 0) {
						news_pull_forlistview.setVisibility(View.VISIBLE);
					}
					if (!array.isEmpty()) {
						// Code 1 only fills an empty list, so a late first load cannot overwrite
						// replies already shown by a code 2 refresh.
						if (m_list.isEmpty()){
							m_list.addAll(array);
							Layoutadpater = new AdapterForLinearLayout(MsgSchool_Detail.this, m_list);
							news_pull_forlistview.setAdapter(Layoutadpater);
						}
					}
				}
				break;
			case 4:
				if (msg.obj != null) {
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					if (maps.containsKey("message")) {
						Toast.makeText(MsgSchool_Detail.this,
								maps.get("message"), Toast.LENGTH_LONG).show();
					}
					// The list is refreshed after every posting result, whether or not the server
					// accepted the reply, and the input field is not cleared.
					getCommList(2);
				}
				break;
			default:
				break;
			}
		}
	};

	class getDetailTask extends AsyncTask<String, Void, HashMap<String, Object>> {

		@Override
		protected void onPreExecute() {
			bar_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String realUrl = GetRealURL
					.getRealUrl((AppData) getApplicationContext(), 210);

			String param = "&post_id=" + post_id;
			String result = PostUtil.sendPost(realUrl, param);
			JSONObject data;
			Log.d("app.debug", "realUrl ** " + realUrl + param);
			try {
				// Each field is copied only if present, so the map holds just what the server
				// sent; a parse failure leaves it empty or partly filled.
				data = new JSONObject(result);
				if (data.has("schoolcollege_id")) {
					map.put("schoolcollege_id", data.getString("schoolcollege_id"));
				}
				if (data.has("post_uid")) {
					map.put("post_uid", data.getString("post_uid"));
				}
				if (data.has("title")) {
					map.put("title", data.getString("title"));
				}
				if (data.has("content")) {
					map.put("content", data.getString("content"));
				}
				if (data.has("post_time")) {
					map.put("post_time", data.getString("post_time"));
				}
				if (data.has("reply_count")) {
					map.put("reply_count", data.getString("reply_count"));
				}
				if (data.has("read_count")) {
					map.put("read_count", data.getString("read_count"));
				}
				if (data.has("last_reply_uid")) {
					map.put("last_reply_uid", data.getString("last_reply_uid"));
				}
				if (data.has("last_reply_time")) {
					map.put("last_reply_time", data.getString("last_reply_time"));
				}
				if (data.has("digest")) {
					map.put("digest", data.getString("digest"));
				}
				if (data.has("top")) {
					map.put("top", data.getString("top"));
				}
				if (data.has("lock")) {
					map.put("lock", data.getString("lock"));
				}
				if (data.has("recommend")) {
					map.put("recommend", data.getString("recommend"));
				}
				if (data.has("recommend_time")) {
					map.put("recommend_time", data.getString("recommend_time"));
				}
				if (data.has("is_del")) {
					map.put("is_del", data.getString("is_del"));
				}
				if (data.has("feed_id")) {
					map.put("feed_id", data.getString("feed_id"));
				}
				if (data.has("reply_all_count")) {
					map.put("reply_all_count", data.getString("reply_all_count"));
				}
				if (data.has("post_uname")) {
					map.put("post_uname", data.getString("post_uname"));
				}
				if (data.has("url")) {
					map.put("url", data.getString("url"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			// All five keys must be present because each is dereferenced below; if any is missing,
			// only the spinner is hidden.
			if (!map.containsKey("title") || !map.containsKey("post_uname")
					|| !map.containsKey("post_time") || !map.containsKey("content")
					|| !map.containsKey("reply_count")) {
				bar_loading.setVisibility(View.GONE);
				return;
			}
			titletTextView.setText(map.get("title").toString());
			titletTextView.setTextSize(18);
			posterTextView.setText(map.get("post_uname").toString() + " "
					+ "发表于：" + GetDatetTime(map.get("post_time").toString()));
			contentTextView.setText(map.get("content").toString());
			imageView.setVisibility(View.GONE);
			// Replies are fetched only when isNotNotify accepts reply_count; otherwise the reply
			// list keeps its layout visibility.
			if (StringUtils.isNotNotify(map.get("reply_count").toString())) {
				getCommList(1);
			}
			bar_loading.setVisibility(View.GONE);
		}

		// 异步加载图片
		private void setAsyncIcon(String icon, ImageView ms_Icon) {
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(icon, ms_Icon);
		}
	}

	// 获取评论列表
	private void getCommList(final int what) {
		// what is the handler code the result is sent under: 1 for the first load and 2 for a
		// refresh after posting.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL
						.getRealUrl((AppData) getApplicationContext(), 211);

				// The parameters start with "&", so they are appended to realUrl's existing query.
				String params = "&post_id=" + post_id + "&page=" + page
						+ "&count=" + count;
				Log.d("app.debug", "==== realUrl " + realUrl + params);
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<Commentbean> lists = new ArrayList<Commentbean>();
				// When the response is blank, no message is sent and the shown list stays as it
				// was.
				if (StringUtils.isNotBlank(allData)) {
					JSONArray array;
					try {
						array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							Commentbean bean = new Commentbean();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("reply_id")) {
								bean.setTid(obj.getString("reply_id"));
							}
							if (obj.has("post_id")) {
								bean.setFid(obj.getString("post_id"));
							}
							if (obj.has("reply_uname")) {
								bean.setUname(obj.getString("reply_uname"));
							}
							if (obj.has("ctime")) {
								// ctime is turned into the relative label here on the worker
								// thread, so beans carry display text rather than raw seconds.
								bean.setTime(GetDatetTime(obj
										.getString("ctime")));
							}
							if (obj.has("content")) {
								bean.setContmen(obj.getString("content"));
							}
							bean.SetifSchool(true);
							lists.add(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A JSONException partway through the array still delivers the beans parsed so
					// far.
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = lists;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.school_comment_bt:
			String endreply = school_comment_txt.getText().toString();
			if (StringUtils.isNotBlank(endreply)) {
				// comment is set before the thread starts, so commitComment reads this text; blank
				// input only shows a toast.
				comment = school_comment_txt.getText().toString();
				commitComment();
			} else {
				Toast.makeText(this, "写点评论吧", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	// 提交评论
	private void commitComment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL
						.getRealUrl((AppData) getApplicationContext(), 212);

				// Myinfo.stringencode is applied to the text before it goes into the parameter
				// string.
				String params = "&post_id=" + post_id + "&content=" + Myinfo.stringencode(comment);
				String allData = PostUtil.sendPost(realUrl, params);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					JSONObject obj;
					try {
						obj = new JSONObject(allData);
						if (obj.has("message")) {
							map.put("message", obj.getString("message"));
						}
						if (obj.has("reply_id")) {
							map.put("reply_id", obj.getString("reply_id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Code 4 is sent even when the response was blank or not parsed; the handler then
				// gets an empty map and still refreshes the list.
				Message msg = mUIHandler.obtainMessage(4);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
