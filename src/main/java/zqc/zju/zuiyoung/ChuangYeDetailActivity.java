/*
 * Shows the full text of one item whose four strings (title, HTML content, a timestamp in seconds,
 * and a visit count) arrive in the launching intent's "bundle" extra. The intent's "type" extra
 * chooses the heading. onCreate shows a progress dialog and then calls getChuangYeData on the same
 * thread. That method fills every view and dismisses the dialog, so the dialog only stays up while
 * the fields are being filled. The back view closes the activity.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChuangYeDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ProgressDialog dialog;
	private List<HashMap<String, String>> mylist;
	private TextView blogdeatil_title;
	private TextView blogdeatil_content;
	private TextView blogdeatil_time;
	private TextView blogdeatil_count;
	/**
	 * Defaults to 0 when the intent has no "type" extra; only 106, 107 and 108 change the heading,
	 * so any other value keeps the heading text from the layout.
	 */
	private int type = 0;
	private TextView title_text_s;
	private String title = "";
	private String content = "";
	private String ctime = "";
	private String visit = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shijian_blog__detail);
		type = this.getIntent().getIntExtra("type", 0);
		title_text_s = (TextView) this.findViewById(R.id.title_text_s);
		if (type == 106) {// 资讯信息
			title_text_s.setText("资讯详情");
		}
		if (type == 107) {// 新闻信息
			title_text_s.setText("新闻详情");
		}
		if (type == 108) {// 故事信息
			title_text_s.setText("故事详情");
		}
		this.findViewById(R.id.news_detialed_back).setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在读取个人信息...");
		// getChuangYeData runs synchronously right after this and dismisses the dialog at its end.
		dialog.show();
		getChuangYeData(type);
	}
	
	private void getChuangYeData(int code) {
		// Expects at least four entries in the order title, content, ctime, visit, matching the
		// list that ChuangYeItemActivity's adapter stores as the tag of the row's title view.
		ArrayList<String> array=this.getIntent().getExtras().getStringArrayList("bundle");
		title=array.get(0);
		content=array.get(1);
		ctime=array.get(2);
		visit=array.get(3);
		blogdeatil_title = (TextView) this.findViewById(R.id.blogdeatil_title);
		blogdeatil_content = (TextView) this.findViewById(R.id.blogdeatil_content);
		blogdeatil_time = (TextView) this.findViewById(R.id.blogdeatil_time);
		blogdeatil_count = (TextView) this.findViewById(R.id.blogdeatil_count);
		blogdeatil_title.setText(title);
		// Content is HTML, so it is rendered as styled text rather than shown as raw markup.
		blogdeatil_content.setText(Html.fromHtml(content));
		// ctime is in seconds; append "000" to get milliseconds
		Date d=new Date(Long.parseLong(ctime+"000"));
		// The pattern yields year, month and day with Chinese unit characters; the date is
		// computed in the device's default time zone, since only the locale is set here.
		SimpleDateFormat sf=new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
		String time=sf.format(d);
		blogdeatil_time.setText("发布时间："+time);
		blogdeatil_count.setText("浏览量："+visit);
		// Guarded so the dismiss only happens while the dialog is still on screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.news_detialed_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

}
