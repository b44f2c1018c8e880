/*
 * Loads the signed-in user's summer practice blog list and opens a detail screen for the tapped
 * row. LoadMyBlogData posts endpoint 178 with the uid on a background thread and turns the JSON
 * array into maps of display-ready strings. It then sends mUIHandler either the list (what 1) or a
 * notice text (what 2). The handler fills mylist, which the SimpleAdapter reads directly, and
 * onItemClick reads the blog id from that same list.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

/**
 * 我的暑期实践日志：列出自己的日志，点一行打开 ShijianBlog_Detail
 */
public class ShiJian_My_blog extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private ProgressDialog mdialog;

	private Handler mUIHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mdialog.isShowing()) {
				mdialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// The contents are replaced in place so the adapter stays bound to the mylist
				// object.
				mylist.clear();
				mylist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			// An empty result only shows a toast, and the list keeps whatever it already held.
			case 2:
				Toast.makeText(ShiJian_My_blog.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shijian_blog);
		findViewById(R.id.shijian_add_back).setOnClickListener(this);
		ListView shijian_blog_list = (ListView) findViewById(R.id.shijian_blog_list);
		adapter = new SimpleAdapter(this, mylist, R.layout.shijian_blog_item,
				new String[] { "title", "readCount", "cTime" }, new int[] {
						R.id.blog_title, R.id.blog_read_num, R.id.blog_time });
		shijian_blog_list.setAdapter(adapter);
		shijian_blog_list.setOnItemClickListener(this);
		mdialog = new ProgressDialog(this);
		mdialog.setMessage("正在加载...");
		LoadMyBlogData();
	}

	private void LoadMyBlogData() {
		mdialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppData appState = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appState, 178);
				// The uid is appended as a form field, so the server returns only this user's
				// blogs.
				String blogData = PostUtil.sendPost(url, "&uid=" + appState.getUid());
				ArrayList<HashMap<String, String>> blogList = new ArrayList<HashMap<String, String>>();
				try {
					// A reply that is not a JSON array throws here, leaving blogList empty, so the
					// user sees the no-blogs notice.
					JSONArray blogArray = new JSONArray(blogData);
					SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
					for (int i = 0; i < blogArray.length(); i++) {
						JSONObject jsonObject = blogArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getString("id"));
						map.put("title", jsonObject.getString("title"));
						map.put("readCount", "浏览次数:" + jsonObject.getString("readCount"));
						// cTime is in seconds and Date expects milliseconds. For example, a cTime
						// of 2 becomes 2000 ms, which is then printed with the year, month and day
						// pattern above.
						map.put("cTime", "发布时间:"
								+ sf.format(new Date(jsonObject.getLong("cTime") * 1000)));
						blogList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg;
				// This branch is also taken when parsing failed at the first row. A failure at a
				// later row keeps the earlier rows, and those are shown.
				if (blogList.isEmpty()) {
					msg = mUIHandler.obtainMessage(2, "还没有暑期实践日志");
				} else {
					msg = mUIHandler.obtainMessage(1, blogList);
				}
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shijian_add_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent mIntent = new Intent(this, ShijianBlog_Detail.class);
		// The position maps straight into mylist because the SimpleAdapter shows mylist in order.
		mIntent.putExtra("blog_id", mylist.get(position).get("id"));
		startActivity(mIntent);
		// Must come right after startActivity so the slide animation applies to this transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
