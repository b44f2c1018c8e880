/*
 * Shows one blog entry whose id comes from the "blog_id" intent extra. onCreate prepares a
 * progress dialog and runs a task that posts the id. The task fills the map field with title,
 * author, visit count and a yyyy-MM-dd creation date, and converts the HTML content into
 * contentText through imageGetter. onPostExecute binds those values to the text views and
 * dismisses the dialog; the return button ends the activity via onClick.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

/**
 * 个人日志详细内容
 */
public class MyBlog_Detail extends Activity implements View.OnClickListener{

	private TextView title;
	private TextView content;
	private TextView author;
	private TextView time;
	private TextView vistNum;
	private int id;
	private ImageButton editInfouname_return;
	private ProgressDialog dialog;
	private HashMap<String, String> map;
	private CharSequence contentText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_blog__detail);
		Bundle b = getIntent().getExtras();
		// Bundle.getInt returns 0 when "blog_id" is absent.
		id = b.getInt("blog_id");
		editInfouname_return = (ImageButton)findViewById(R.id.editInfouname_return);
		editInfouname_return.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据...");
		getBlogDetailTysk getBlogDetailTysk = new getBlogDetailTysk();
		getBlogDetailTysk.execute(id);
	}


	
	
	/**
	 * Html.fromHtml calls this for each img tag with its src, which is appended to a fixed site
	 * prefix and read over the network.
	 */
	final Html.ImageGetter  imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				URL url = new URL("http://www.campus-news.example/"+source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				// Returning null makes fromHtml draw its default placeholder image instead.
				return null;
			}
			// Intrinsic size is scaled by screen density; e.g. a 100×50 image at density 2.0 gets
			// bounds 200×100. Without setBounds the drawable would have zero size.
			int width = (int) (drawable.getIntrinsicWidth()*getResources().getDisplayMetrics().density);
			int height = (int) (drawable.getIntrinsicHeight()*getResources().getDisplayMetrics().density);

			drawable.setBounds(0,0,width,height);

			return drawable;
		}
	};	
	
	class getBlogDetailTysk extends AsyncTask<Integer,Void,HashMap<String, String>>{

		@Override
		protected void onPreExecute() {
			dialog.show();
		}
		
		@Override
		protected HashMap<String, String> doInBackground(Integer... params) {
			String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 106);
			String param = "&blog_id="+params[0];
			String res = PostUtil.sendPost(url, param);
			Log.i("BlogDetail",url);
			
			
			// contentText is kept on the activity, and onPostExecute reads it from there rather
			// than from the returned map.
			map = new HashMap<String, String>();
			try {
				JSONObject js = new JSONObject(res);
				map.put("title",js.getString("title"));
				map.put("content", js.getString("content"));
				// fromHtml runs here, off the UI thread, because imageGetter opens network streams
				// for every image.
				contentText = Html.fromHtml(map.get("content"), imageGetter, null);
				map.put("author",js.getString("name"));
				map.put("visitNum",js.getString("readCount"));
				// cTime is in seconds, hence the multiplication by 1000 below.
				Long mtime = Long.valueOf(js.getString("cTime"));
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String time = format.format(new Date(mtime*1000)).toString();
				map.put("cTime", time);
			} catch (JSONException e) {
				// On a JSON error, map keeps only the keys put before the failing one, and
				// onPostExecute gets null for the rest.
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			title = (TextView)findViewById(R.id.blogdetail_title);
			content = (TextView)findViewById(R.id.blogdetail_content);
			author = (TextView)findViewById(R.id.myblog_detail_author);
			time = (TextView)findViewById(R.id.myblog_detail_ctime);
			vistNum = (TextView)findViewById(R.id.myblog_detail_visit);
			title.setText(result.get("title"));
			author.setText(result.get("author"));
			time.setText(result.get("cTime"));
			vistNum.setText("浏览数("+result.get("visitNum")+")");
			content.setText(contentText);
			content.setMovementMethod(ScrollingMovementMethod.getInstance());
			// This call replaces the scrolling method set just above; LinkMovementMethod extends
			// ScrollingMovementMethod, so the text still scrolls and its links become clickable.
			content.setMovementMethod(LinkMovementMethod.getInstance());
			System.out.println(result.get("content"));
			// The dialog is dismissed only after every view is filled.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}

	}
	@Override
	public void onClick(View v) {
		// Only the return button is handled; clicks from any other view id fall through with no
		// effect.
		switch(v.getId()){
		case R.id.editInfouname_return:
			finish();
			break;
		}
	}
}
