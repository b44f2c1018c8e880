/*
 * Loading-style dialog that ignores outside touches and shows a replaceable message.
 */
package zqc.zju.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import zqc.zju.zuiyoung.R;

public class NotifyDialog extends Dialog {

    TextView viewtext;

    public NotifyDialog(Context context) {
        super(context, R.style.loaddialog);
        // 点击外部不能取消对话框
        setCanceledOnTouchOutside(false);
    }

    /**
     * viewtext is looked up only in onCreate, so call this after the dialog has been created, for
     * example by show().
     */
    public void setUpdateText(String text) {
        viewtext.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_dialog);
        viewtext = (TextView) this.findViewById(R.id.msg);

    }

}
