/*
 * Provides a single-field text editor reused for four inputs, chosen by the "type" extra: topic,
 * title, red side's view or blue side's view. Submit hands non-blank text back to the caller under
 * "content", using the type as the result code so the caller can tell which field it belongs to.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import zqc.zju.util.StringUtils;

public class EditHuatiCreate extends Activity implements View.OnClickListener {
	private EditText edit_huati_content;
	private TextView edit_huati_title;
	/**
	 * Read from the "type" extra with 0 as default; 0 or any value outside 1–4 leaves the layout's
	 * default label and hint.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_huati_create);
		type = getIntent().getIntExtra("type", 0);
		findViewById(R.id.huati_edit_return).setOnClickListener(this);
		findViewById(R.id.edit_huati_submit).setOnClickListener(this);
		edit_huati_content = (EditText) findViewById(R.id.edit_huati_content);
		edit_huati_title = (TextView) findViewById(R.id.edit_huati_title);
		intView();
	}

	private void intView() {
		switch (type) {
		case 1:
			edit_huati_title.setText("话题：");
			edit_huati_content.setHint("请输入话题");
			break;
		case 2:
			edit_huati_title.setText("标题：");
			edit_huati_content.setHint("请输入标题");
			break;
		case 3:
			edit_huati_title.setText("红方：");
			edit_huati_content.setHint("请输入红方观点");
			break;
		case 4:
			edit_huati_title.setText("蓝方：");
			edit_huati_content.setHint("请输入蓝方观点");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huati_edit_return:
			finish();
			break;
		case R.id.edit_huati_submit:
			submitContent();
			break;
		}
	}

	private void submitContent() {
		String content = edit_huati_content.getText().toString();
		// Blank or whitespace-only text does nothing, and the screen stays open.
		if (StringUtils.isNotBlank(content)) {
			Intent mIntent = getIntent();
			mIntent.putExtra("content", content);
			// For example, type 3 returns result code 3 with the red side's text; type 0 gives
			// code 0, the same value as RESULT_CANCELED.
			setResult(type, mIntent);
			finish();

		}
	}
}
