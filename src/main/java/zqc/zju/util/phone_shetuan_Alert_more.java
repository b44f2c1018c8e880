/*
 * Popup dialog anchored bottom-right and inflated from back_buttom_more, using the constructor's
 * mWidth as its vertical offset; isBack decides whether the Back key reaches the default dialog
 * handling.
 */
package zqc.zju.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import zqc.zju.zuiyoung.R;

public class phone_shetuan_Alert_more extends Dialog {
	boolean isBack = true;
	private Context conte;

	public phone_shetuan_Alert_more(Context context, int mWidth) {
		super(context, R.style.dialog);
		this.setCanceledOnTouchOutside(true);
		conte = context;
		this.setContentView(R.layout.back_buttom_more);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		// With bottom gravity, y lifts the popup mWidth pixels above the bottom edge.
		lp.y = mWidth;
		getWindow().setAttributes(lp);

		this.findViewById(R.id.phones_button_mess).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						

					}
				});
		this.findViewById(R.id.phones_button_genduo).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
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
		// isBack starts true, so Back normally cancels the dialog; when it is false, super is
		// skipped and Back does nothing.
		if (isBack)
			return super.onKeyDown(keyCode, event);
		return false;
	}
}
