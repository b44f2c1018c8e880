/*
 * Shows one blog post chosen by the blog_id extra. onCreate reads the id, initView finds the views
 * and prepares bar_loading, and getDetailTask then posts blog_id to the URL for code 179 and
 * copies selected JSON fields into a map. onPostExecute fills in the title, read count, publish
 * date and HTML content, each only if its key is present. initView must run before the task starts
 * because onPreExecute shows bar_loading.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class ShijianBlog_Detail extends Activity {

	private ImageView imageView;
	private TextView blogdeatil_title;
	private TextView blogdeatil_time;
	private TextView blogdeatil_count;
	private TextView blogdeatil_content;
	private String blog_id = "";
	private ProgressDialog bar_loading;
	private ImageButton news_detialed_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shijian_blog__detail);
		// getExtras() returns null when the intent has no extras, so any launcher must supply the
		// blog_id string.
		blog_id = getIntent().getExtras().getString("blog_id");
		initView();
		new getDetailTask().execute();

	}

	void initView() {
		blogdeatil_title = (TextView) findViewById(R.id.blogdeatil_title);
		blogdeatil_time = (TextView) findViewById(R.id.blogdeatil_time);
		blogdeatil_count = (TextView) findViewById(R.id.blogdeatil_count);
		blogdeatil_content = (TextView) findViewById(R.id.blogdeatil_content);
		imageView = (ImageView) findViewById(R.id.msgdetail_pic);
		bar_loading = new ProgressDialog(ShijianBlog_Detail.this);
		bar_loading.setMessage("正在加载...");
		news_detialed_back = (ImageButton) findViewById(R.id.news_detialed_back);
		news_detialed_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShijianBlog_Detail.this.finish();
			}
		});
	}

	class getDetailTask extends AsyncTask<String, Void, HashMap<String, Object>> {

		@Override
		protected void onPreExecute() {
			bar_loading.show();
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			AppData appData = (AppData) getApplicationContext();
			int code = 179;
			String url = GetRealURL.getRealUrl(appData, code);
			// The same "&blog_id=" fragment is appended to the URL and also sent as the POST body.
			String param = "&blog_id=" + blog_id;
			url += param;
			String result = PostUtil.sendPost(url, param);
			// If parsing fails part-way, fields stored before the failure stay in the map and the
			// rest stay absent. onPostExecute skips any absent field. category_title is stored but
			// never displayed.
			try {
				JSONObject data = new JSONObject(result);
				map.put("title", data.get("title").toString());
				map.put("category_title", data.getString("category_title"));
				map.put("content", data.getString("content"));
				map.put("cTime", data.getString("cTime"));
				map.put("readCount", data.getString("readCount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			if (map.get("title") != null) {
				blogdeatil_title.setText(map.get("title").toString());
				blogdeatil_title.setTextSize(18);
			}
			if (map.get("readCount") != null) {
				blogdeatil_count.setText("浏览次数:" + map.get("readCount"));
			}
			if (map.get("cTime") != null) {
				// cTime is in seconds. Appending "000" to the string multiplies it by 1000 to get
				// milliseconds; for example "1400000000" becomes 1400000000000.
				Date d = new Date(Long.parseLong(map.get("cTime") + "000"));
				SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日",
						Locale.CHINA);
				String time = sf.format(d);
				blogdeatil_time.setText("发布时间:" + time);
			}
			if (map.get("content") != null) {
				// Html.fromHtml turns the post's markup into styled text instead of showing raw
				// tags.
				blogdeatil_content.setText(Html
						.fromHtml(map.get("content").toString()));
			}
			if (bar_loading.isShowing()) {
				bar_loading.dismiss();
			}
		}
	}
}
