/*
 * Shows a details screen without a title bar, where two icons each answer with a long toast, the
 * back icon closes the screen and the second header icon is hidden. onCreate wires every listener
 * and then registers the instance with ManageActivity under the name "MyTuanXuehuoDong".
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zqc.zju.service.ManageActivity;
import zqc.zju.zuiyoung.R;

public class MyTuanXuehuoDong extends Activity implements OnClickListener {

	private ImageView viewcanjia;
	private ImageView viewguanzhu;
	private ImageView imageview;
	private ImageView ImageBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mytuanxuemesages_layout);
		((TextView) findViewById(R.id.layout_title_text)).setText("活动详情");
		viewcanjia = (ImageView) findViewById(R.id.mytuanxuecnajia_imge);
		viewcanjia.setOnClickListener(this);
		viewguanzhu = (ImageView) findViewById(R.id.mytuanxueguanzhu_imge);
		viewguanzhu.setOnClickListener(this);
		imageview = (ImageView) findViewById(R.id.imageView2);
		ImageBtn = (ImageView) findViewById(R.id.imageView1);
		imageview.setVisibility(View.GONE);
		ImageBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ManageActivity.addActiviy("MyTuanXuehuoDong",this);
	}

	/**
	 * Shared by both action icons; any other id falls through the switch and does nothing.
	 */
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.mytuanxuecnajia_imge:
			Toast.makeText(this, "参加活动", Toast.LENGTH_LONG).show();
			break;
		case R.id.mytuanxueguanzhu_imge:
			Toast.makeText(this, "关注活动", Toast.LENGTH_LONG).show();
			break;
		}
	}
}
