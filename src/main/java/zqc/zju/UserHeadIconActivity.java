/*
 * Shows a user's large avatar from the "user_icon" extra and closes on a tap with a slide-out
 * transition. A blank or missing URL leaves the layout's default image.
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

/**
 * 查看用户的大头像（extra "user_icon"为大图地址），点击关闭
 */
public class UserHeadIconActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_head_icon);
		ImageView icon = (ImageView) findViewById(R.id.user_head_icon);
		String url = getIntent().getStringExtra("user_icon");
		if (StringUtils.isNotBlank(url)) {
			// Loading goes through BitmapManager, and this screen keeps no reference to the
			// bitmap.
			new BitmapManager().loadBitmap(url, icon);
		}
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish, so the slide animation applies to leaving this screen.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
}
