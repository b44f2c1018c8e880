/*
 * Dialog that shows a single image from the dialog layout. The third constructor argument picks
 * the image when the dialog is created: 1 gives succeed and 2 gives successjihuo.
 */
package zqc.zju.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import zqc.zju.zuiyoung.R;

public class mydialog extends Dialog {

	int syte = 0;
	Context context;

	public mydialog(Context context) {
		super(context);
		this.context = context;
	}

	public mydialog(Context context, int theme, int sy) {
		super(context, theme);
		syte = sy;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		ImageView view = (ImageView) findViewById(R.id.imageView1_dialog);
		// Any other syte value, including the default 0 from the one-argument constructor, keeps
		// the layout's own image.
		if (syte == 1) {
			view.setImageResource(R.drawable.succeed);
		} else if (syte == 2) {
			view.setImageResource(R.drawable.successjihuo);
		}
	}

}
