/*
 * Shows a popup anchored to the top with two buttons that report guanzhu or quanzhan to a
 * PriorityListener and then cancel. The constructors only position the window and store options;
 * the layout is set and wired in onCreate, so the views exist only once the dialog is shown. An
 * optional str array relabels the two text views.
 */
package zqc.zju.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zqc.zju.zuiyoung.R;

public class Alert_more extends Dialog {
	private Context conte;
	private PriorityListener listener;
	private ImageView dot1;
	private ImageView dot2;
	boolean isBack = true;
	boolean isDot = false;
	private String[] str = null;

	/**
	 * h is the vertical offset below the top edge; isDot chooses which of the two dot images stays
	 * visible.
	 */
	public Alert_more(Context context, int h, boolean isDot,
			PriorityListener listener) {
		super(context, R.style.dialog);
		setCanceledOnTouchOutside(true);
		this.conte = context;
		this.listener = listener;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y = h;
		getWindow().setAttributes(lp);
		this.isDot = isDot;
	}

	public Alert_more(Context context, int h, boolean isDot, String[] str,
			PriorityListener listener) {
		super(context, R.style.dialog);
		setCanceledOnTouchOutside(true);
		this.conte = context;
		this.listener = listener;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y = h;
		getWindow().setAttributes(lp);
		this.isDot = isDot;
		this.str = str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_buttom_more);
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		// isDot true shows dot2 and false shows dot1; the other one is removed from the layout.
		if (isDot) {
			dot1.setVisibility(View.GONE);
			dot2.setVisibility(View.VISIBLE);
		} else {
			dot2.setVisibility(View.GONE);
			dot1.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.alert_button_mess).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// listener must be non-null, since nothing checks it before these calls.
						listener.refreshPriorityUI("guanzhu");
						cancel();
					}
				});
		findViewById(R.id.alert_button_genduo).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						listener.refreshPriorityUI("quanzhan");
						cancel();
					}
				});
		// A non-null str needs at least two elements, or the indexing throws.
		if (str != null) {
			((TextView) findViewById(R.id.text1)).setText(str[0]);
			((TextView) findViewById(R.id.text2)).setText(str[1]);
		}

	}

	/**
	 * Implemented by the caller to react to the string key of the chosen button.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(String s);
	}

	public void ShowToast(String sr) {
		Toast.makeText(conte, sr, 2000).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return isBack ? super.onKeyDown(keyCode, event) : false;
	}
}
