/*
 * Shows one item, identified by the "hotid" extra, together with its comments, and lets the user
 * add a comment. getDetailTask loads the title, author line, picture and body on an AsyncTask,
 * while loadGetComment loads the comments on a plain thread at the same time. loadPushComment
 * submits a comment when the send button is clicked. Both threads pass their results to mUIHandler
 * as message code 1 (submit result) or 6 (comment list), so every view change happens on the main
 * thread. A submit with status "1" starts a fresh loadGetComment.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.Commentbean;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AdapterForLinearLayout;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;

public class MsgNews_Detail extends Activity implements View.OnClickListener {
	/**
	 * Backing list owned by madapter; the handler clears and refills this same instance instead of
	 * replacing it, so the adapter keeps seeing it.
	 */
	private ArrayList<Commentbean> m_list;
	private AdapterForLinearLayout madapter;
	private TextView posterTextView;
	private TextView contentTextView;
	private TextView titletTextView;
	private ImageView imageView;
	private String hotid;
	private EditText school_comment_txt;
	private ProgressBar bar_loading;
	private MymListView news_pull_forlistview;
	private ImageButton news_detialed_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_news__detail);
		Bundle bundle = getIntent().getExtras();
		// hotid is read once here and reused as the hotID parameter by every request in this
		// class.
		hotid = bundle.getString("hotid");
		initView();
		findViewById(R.id.school_comment_bt).setOnClickListener(this);
		news_pull_forlistview = (MymListView) findViewById(R.id.news_pull_forlistview);
		m_list = new ArrayList<Commentbean>();
		madapter = new AdapterForLinearLayout(this, m_list);
		news_pull_forlistview.setAdapter(madapter);
		// The detail task and the comment thread start together and may finish in either order;
		// they update separate views.
		new getDetailTask().execute();
		loadGetComment();
	}

	/**
	 * Created as an activity field, so it is bound to the main thread's looper and handleMessage
	 * runs there even though its messages come from worker threads.
	 */
	private final Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					if (maps.containsKey("message")) {
						Toast.makeText(MsgNews_Detail.this, maps.get("message"),
								Toast.LENGTH_LONG).show();
					}
					if (maps.containsKey("status")) {
						// Only a status of exactly "1" clears the input and reloads the comments;
						// any other status, or a map with no status, leaves the typed text in
						// place.
						if (maps.get("status").equals("1")) {
							school_comment_txt.setText("");
							loadGetComment();
						}
					}
				}
				break;
			case 6:
				if (msg.obj != null) {
					ArrayList<Commentbean> lists = (ArrayList<Commentbean>) msg.obj;
					// An empty result hides the list but leaves m_list untouched, so earlier
					// entries stay in the adapter behind the hidden view.
					if (!lists.isEmpty()) {
						if (!m_list.isEmpty()) {
							// Clearing before addAll makes each load a full replacement rather
							// than an append.
							m_list.removeAll(m_list);
						}
						news_pull_forlistview.setVisibility(View.VISIBLE);
						m_list.addAll(lists);
						madapter.notifyDataSetChanged();
					} else {
						news_pull_forlistview.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	void initView() {
		titletTextView = ((TextView) findViewById(R.id.msgdeatil_title));
		posterTextView = ((TextView) findViewById(R.id.msgdeatil_poster));
		contentTextView = ((TextView) findViewById(R.id.msgdeatil_content));
		imageView = ((ImageView) findViewById(R.id.msgdetail_pic));
		bar_loading = ((ProgressBar) findViewById(R.id.myProgress));
		school_comment_txt = ((EditText) findViewById(R.id.school_comment_txt));
		news_detialed_back = ((ImageButton) findViewById(R.id.news_detialed_back));
		news_detialed_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	class getDetailTask extends AsyncTask<String, Void, HashMap<String, Object>> {

		@Override
		protected void onPreExecute() {
			bar_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String realUrl = GetRealURL
					.getRealUrl((AppData) getApplicationContext(), 90);

			// The parameter string starts with "&", so it is appended to whatever query realUrl
			// already carries.
			String param = "&hotID=" + hotid;
			String result = PostUtil.sendPost(realUrl, param);
			JSONObject data;
			try {
				data = new JSONObject(result);
				map.put("title", data.get("title").toString());
				// The author line joins poster, time and visit count with three spaces each; for
				// example, poster "li", ftime "t" and visit 12 give "li   t   12浏览".
				map.put("author", data.getString("poster") + "   "
						+ data.getString("ftime") + "   "
						+ data.getInt("visit") + "浏览");
				String pic = data.getString("thumb_pic");
				map.put("pic", pic);
				// content is put last, so if an earlier field is missing and JSONException is
				// thrown, the map lacks "content" and onPostExecute treats the load as failed.
				map.put("content", data.getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			// Checking one key is enough, because content is only present when title, author and
			// pic were stored before it.
			if (!map.containsKey("content")) {
				bar_loading.setVisibility(View.GONE);
				return;
			}
			titletTextView.setText(map.get("title").toString());
			titletTextView.setTextSize(18);
			posterTextView.setText(map.get("author").toString());
			contentTextView.setText(map.get("content").toString());
			setAsyncIcon((String) map.get("pic"), imageView);
			bar_loading.setVisibility(View.GONE);
		}

		// 异步加载图片
		private void setAsyncIcon(String icon, ImageView ms_Icon) {
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(icon, ms_Icon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_comment_bt:
			// Blank text never reaches the network; the user gets a toast instead.
			String comment_text = school_comment_txt.getText().toString();
			if (StringUtils.isNotBlank(comment_text)) {
				loadPushComment(comment_text);
			} else {
				Toast.makeText(this, "您还没写评论呢", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void loadPushComment(final String content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL
						.getRealUrl((AppData) getApplicationContext(), 215);

				// Uri.encode percent-escapes the comment, so characters such as & or = in it
				// cannot split the parameter string.
				String param = "&hotID=" + hotid + "&content=" + Uri.encode(content);
				String result = PostUtil.sendPost(realUrl, param);
				HashMap<String, String> map = new HashMap<String, String>();
				// If the reply isn't parsed, map stays empty and the handler neither shows a toast
				// nor reloads.
				if (StringUtils.isNotBlank(realUrl)) {
					JSONObject item;
					try {
						item = new JSONObject(result);
						if (item.has("status")) {
							map.put("status", item.getString("status"));
						}
						if (item.has("message")) {
							map.put("message", item.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Message code 1 routes this map to the submit branch of mUIHandler.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private void loadGetComment() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL
						.getRealUrl((AppData) getApplicationContext(), 216);

				String param = "&hotID=" + hotid;
				String result = PostUtil.sendPost(realUrl, param);
				ArrayList<Commentbean> mlist = new ArrayList<Commentbean>();
				if (StringUtils.isNotBlank(realUrl)) {
					JSONArray array;
					try {
						array = new JSONArray(result);
						// A JSONException partway through the array stops the loop but keeps the
						// beans already added, so a partial list is still delivered.
						for (int i = 0; i < array.length(); i++) {
							Commentbean bean = new Commentbean();
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("comment_id")) {
								bean.setFid(obj.getString("comment_id"));
							}
							if (obj.has("ctime")) {
								bean.setTime(obj.getString("ctime"));
							}
							if (obj.has("content")) {
								bean.setContmen(obj.getString("content"));
							}
							if (obj.has("content")) {
								bean.setContmen(obj.getString("content"));
							}
							// Name and avatar come from the nested user_info object; a comment
							// without it leaves those bean fields unset.
							if (obj.has("user_info")) {
								JSONObject user_info = obj
										.getJSONObject("user_info");
								if (user_info.has("uname")) {
									bean.setUname(user_info.getString("uname"));
								}
								if (user_info.has("avatar_middle")) {
									bean.setUrl(user_info
											.getString("avatar_middle"));
								}
							}
							bean.SetifSchool(true);
							mlist.add(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Code 6 is sent even when parsing failed; an empty list then hides the comment
				// view.
				Message msg = mUIHandler.obtainMessage(6);
				msg.obj = mlist;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
