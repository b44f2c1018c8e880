/*
 * Shows a read-only screen titled 班团信息 whose four text views are filled once, in onCreate, from
 * the static Myhome fields XX_name, XY_name, BT_year and BT_name. The top-bar image closes the
 * screen.
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import zqc.zju.service.ManageActivity;
import zqc.zju.zuiyoung.R;

public class Bantuan_mess extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bantuan_layout);
		findViewById(R.id.topbar_image_finash).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bantuan_mess.this.finish();
					}
			}
		);
		TextView topbar_=  (TextView) findViewById(R.id.topbar_); topbar_.setText("班团信息");
		TextView xuexiao =  (TextView) findViewById(R.id.bantuan_xuexiao);
		// Values are copied only at creation, so later changes to the Myhome statics appear only
		// when the screen is opened again.
		xuexiao.setText(Myhome.XX_name);
		TextView xueyuan =  (TextView) findViewById(R.id.bantuan_xueyuan);
		xueyuan.setText(Myhome.XY_name);
		TextView year =  (TextView) findViewById(R.id.bantuan_year);
		year.setText(Myhome.BT_year);
		TextView name = (TextView) findViewById(R.id.bantuan_time);
		name.setText(Myhome.BT_name);
		// Registers this instance with ManageActivity under the key "Bantuan_mess".
		ManageActivity.addActiviy("Bantuan_mess", this);
	}
	
}
