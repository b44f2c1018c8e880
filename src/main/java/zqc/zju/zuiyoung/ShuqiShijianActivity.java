/*
 * A menu screen in which each of four buttons leads somewhere: back finishes it, search opens
 * ShijianMainActivity, and the two other buttons open ShiJian_gallery and ShiJian_My_blog, each
 * with a slide-in transition. onDestroy and onActivityResult only call super, and no request code
 * is used here.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class ShuqiShijianActivity extends Activity implements OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuqi_shijian);
		findViewById(R.id.shuqishijian_back).setOnClickListener(this);
		findViewById(R.id.shuqishijian_bt1).setOnClickListener(this);
		findViewById(R.id.shuqishijian_bt2).setOnClickListener(this);
		findViewById(R.id.shuqishijian_search).setOnClickListener(this);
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
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.shuqishijian_back:
				this.finish();
				break;
			case R.id.shuqishijian_search:
				// Started with plain startActivity, so no result comes back to this screen.
				Intent search = new Intent(this,ShijianMainActivity.class);
				startActivity(search);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.shuqishijian_bt1:
				Intent xiangce = new Intent(this,ShiJian_gallery.class);
				startActivity(xiangce);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.shuqishijian_bt2:
				Intent blog = new Intent(this,ShiJian_My_blog.class);
				startActivity(blog);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}
}
