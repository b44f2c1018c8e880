/*
 * Shows the profile screen: onCreate hides the title bar, sets the layout and its title, and looks
 * up the follower, following, weibo count and profile text views. It then hides imageView2, makes
 * imageView1 close the screen and registers the activity with ManageActivity.
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import zqc.zju.service.ManageActivity;
import zqc.zju.zuiyoung.R;

/**
 * 我的资料
 */
public class MydataActivity extends Activity {
	private ImageView ImageBtn;
	// 粉丝
	private TextView txt1;
	// 关注
	private TextView txt2;
	// 微博
	private TextView txt3;
	// 登录名称
	private TextView txt_logoin;
	// 昵称
	private TextView txt_name;
	// 地址
	private TextView txt_addres;
	// 性别
	private TextView txt_xingbie;
	// 说明
	private TextView txt_shuoming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.my_data_layout);
		TextView title = (TextView) findViewById(R.id.layout_title_text);
		title.setText("我的资料");
		txt1 = (TextView) findViewById(R.id.text_data_fensi);
		txt2 = (TextView) findViewById(R.id.text_data_guanzhu);
		txt3 = (TextView) findViewById(R.id.text_data_weibo);
		txt_logoin = (TextView) findViewById(R.id.login_name);
		txt_name = (TextView) findViewById(R.id.my_data_txtnicheng);
		txt_addres = (TextView) findViewById(R.id.my_data_txtdizhi);
		txt_xingbie = (TextView) findViewById(R.id.my_data_txtxingbie);
		txt_shuoming = (TextView) findViewById(R.id.my_data_txtshuoming);
		// Only imageView1 stays in the header, and tapping it finishes this activity.
		findViewById(R.id.imageView2).setVisibility(View.GONE);
		ImageBtn = (ImageView) findViewById(R.id.imageView1);
		ImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MydataActivity.this.finish();
			}
		});
		// Registered under the key "MydataActivity", as My_weiboactivity registers under its own
		// name.
		ManageActivity.addActiviy("MydataActivity", MydataActivity.this);
	}
}
