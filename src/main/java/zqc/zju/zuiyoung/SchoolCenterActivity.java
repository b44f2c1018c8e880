/*
 * Shows a static school-center page without a title bar; its only action is a back button that
 * closes it.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class SchoolCenterActivity extends Activity implements View.OnClickListener {
	private ImageButton school_center_image_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_center4);
		school_center_image_back = (ImageButton) findViewById(R.id.school_center_image_back);
		school_center_image_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_center_image_back:
			finish();
			break;
		default:
			break;
		}
	}

}
