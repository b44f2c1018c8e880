/*
 * Shows a dialog anchored to the top of the screen, h pixels down, with three choices. Each choice
 * writes a type code into the static tpyes field of WeiRenWuActivity, sets the visibility of that
 * activity's three static radio buttons, then cancels the dialog. Code 0 shows all three buttons
 * and checks rb_zuigao, while codes 4 and 3 hide them. The static views must already exist, so the
 * dialog depends on that activity having been created.
 */
package zqc.zju.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import zqc.zju.WeiRenWuActivity;
import zqc.zju.zuiyoung.R;

public class Alert_act extends Dialog {
	boolean isBack = true;
	Context co;

	public Alert_act(Context context, int h) {
		super(context, R.style.dialog);
		co = context;
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.act_alert);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y = h;
		getWindow().setAttributes(lp);

		findViewById(R.id.more_layout1).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						WeiRenWuActivity.rb_remen.setVisibility(View.VISIBLE);
						WeiRenWuActivity.rb_zuigao.setVisibility(View.VISIBLE);
						WeiRenWuActivity.tpyes = "0";
						WeiRenWuActivity.rb_zuigao.setChecked(true);
						WeiRenWuActivity.rb_zuixin.setVisibility(View.VISIBLE);
						cancel();
					}
				});
		findViewById(R.id.more_layout2).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						WeiRenWuActivity.tpyes = "4";
						WeiRenWuActivity.rb_remen.setVisibility(View.GONE);
						WeiRenWuActivity.rb_zuigao.setVisibility(View.GONE);
						WeiRenWuActivity.rb_zuixin.setVisibility(View.GONE);
						cancel();
					}
				});
		findViewById(R.id.more_layout3).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						WeiRenWuActivity.tpyes = "3";
						WeiRenWuActivity.rb_remen.setVisibility(View.GONE);
						WeiRenWuActivity.rb_zuigao.setVisibility(View.GONE);
						WeiRenWuActivity.rb_zuixin.setVisibility(View.GONE);
						cancel();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With isBack left true, keys get default dialog handling such as Back closing it; false
		// would swallow every key.
		return isBack ? super.onKeyDown(keyCode, event) : false;
	}

}
