/*
 * Offers share or cancel for a post's text and hands the text to other apps through the system
 * chooser. The content extra is read once in onCreate, and an empty string stands in when it is
 * absent, so Html.fromHtml never gets null.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

/**
 * 分享微博：extra "content"为微博内容，由系统的分享选择框发给其他应用
 */
public class WeiboShareActivity extends Activity implements OnClickListener {

	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weibo_share);
		content = getIntent().getStringExtra("content");
		if (content == null) {
			content = "";
		}
		findViewById(R.id.share_firend).setOnClickListener(this);
		findViewById(R.id.weibo_share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_firend:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			// 内容可能带链接等HTML标记，只发文字
			send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content).toString());
			startActivity(Intent.createChooser(send, "分享到"));
			// Closes this screen right after starting the chooser, so the user does not come back
			// to it after sharing.
			finish();
			break;
		case R.id.weibo_share_cancel:
			finish();
			// Called after finish to replace the closing animation with a slide down.
			overridePendingTransition(0, R.anim.push_bottom_out);
			break;
		default:
			break;
		}
	}
}
