/*
 * Popup menu anchored bottom-right and inflated from shetuan_buttom_more. Each of its four buttons
 * opens an activity through the given context with one string extra, then cancels the dialog. The
 * genduo and daohang buttons open the same activity, and only their view extra tells the two
 * requests apart.
 */
package zqc.zju.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import zqc.zju.SetBanjiName;
import zqc.zju.Shetuan_daohanActivity;
import zqc.zju.StupActivity;
import zqc.zju.zuiyoung.R;

public class shetuan_Alert_more extends Dialog {
	boolean isBack = true;
	private Context conte;
	private Activity activity;

	public shetuan_Alert_more(Activity activity, Context context, int mWidth) {
		super(context, R.style.dialog);
		this.setCanceledOnTouchOutside(true);
		conte = context;
		this.activity = activity;
		this.setContentView(R.layout.shetuan_buttom_more);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		// mWidth is used as the vertical offset from the bottom edge, not as a width.
		lp.y = mWidth;
		getWindow().setAttributes(lp);

		this.findViewById(R.id.shetuan_alert_button_set).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
							Intent intent = new Intent(
									shetuan_Alert_more.this.conte,
									StupActivity.class);
							intent.putExtra("alert", "2");
							conte.startActivity(intent);
							// Cancelling after startActivity closes the menu so it does not stay
							// over the new screen.
							cancel();
						

					}
				});
		this.findViewById(R.id.shetuan_alert_button_mess).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent(
								shetuan_Alert_more.this.conte,
								SetBanjiName.class);
						intent.putExtra("name", "2");
						conte.startActivity(intent);
						cancel();

					}
				});
		this.findViewById(R.id.shetuan_alert_button_genduo).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								shetuan_Alert_more.this.conte,
								Shetuan_daohanActivity.class);
						intent.putExtra("view", "2");
						conte.startActivity(intent);
						cancel();
					}
				});
		this.findViewById(R.id.shetuan_alert_button_daohang)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								shetuan_Alert_more.this.conte,
								Shetuan_daohanActivity.class);
						// Same target as the genduo button; only the view extra differs, "1" here
						// against "2" there.
						intent.putExtra("view", "1");
						conte.startActivity(intent);
						cancel();
					}
				});
	}

	public void ShowToast(String str) {
		Toast toast = Toast.makeText(conte, str, 2000);
		toast.show();
	}

	// keyDown　backButton
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// isBack starts true, so Back cancels the dialog normally; when it is false, super is
		// skipped and Back is ignored.
		if (isBack)
			return super.onKeyDown(keyCode, event);
		return false;
	}
}
