/*
 * A ProgressDialog that adds nothing; it only passes the context to the superclass.
 */
package zqc.zju.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}
}
