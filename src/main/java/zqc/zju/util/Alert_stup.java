/*
 * Dialog styled with theme_dialog that shows the alert_stup layout pinned to the bottom of the
 * screen and closes on a tap outside; keys get default handling while isBack is true.
 */
package zqc.zju.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import zqc.zju.zuiyoung.R;

public class Alert_stup extends Dialog {
	boolean isBack = true;

	public Alert_stup(Context context) {
		super(context, R.style.theme_dialog);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.alert_stup);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return isBack ? super.onKeyDown(keyCode, event) : false;
	}

}
