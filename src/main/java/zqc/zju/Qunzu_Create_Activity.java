/*
 * Shows a form for asking to create a new group, showing the user's name from AppData.glob. Title,
 * tag and reason come from edit boxes, while the group type and visibility come from two radio
 * groups whose listeners map the chosen label text to codes kept in type and outward. On submit,
 * onClick checks each input in a fixed order and stops with a toast at the first one that is
 * missing. When all are present, submitCreateApply sends the encoded fields to the URL for code
 * 198 on a worker thread. The error and message keys of the JSON reply go into a map handed to
 * mUIHandler, which shows the message and closes the form when error is "0".
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class Qunzu_Create_Activity extends Activity implements OnClickListener {
	/**
	 * Holds "1", "2" or "3" after a type button is chosen; it stays null until then, and onClick
	 * refuses to submit while it is blank.
	 */
	private String type;
	/**
	 * Holds "1" or "2" after a visibility button is chosen; null until then.
	 */
	private String outward;
	private EditText qunzu_reason_edit;
	private String reason;
	private Button apply_submit_bt;
	private TextView qunzu_add_name;
	private EditText qunzu_add_title;
	private EditText qunzu_add_tag;
	private RadioGroup qunzu_add_pro_gp;
	private RadioGroup qunzu_add_private_gp;
	private String title;
	private String tag;
	private String org_id;

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					Toast.makeText(Qunzu_Create_Activity.this,
							map.get("message"), Toast.LENGTH_LONG).show();
					// Only error "0" closes the form; a missing key or any other value keeps the
					// input for another try, and no result code is set.
					if (map.get("error") != null && map.get("error").equals("0")) {
						Qunzu_Create_Activity.this.finish();
					}
				}
			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qunzu_create);
		qunzu_add_name = (TextView) findViewById(R.id.qunzu_add_name);
		qunzu_add_title = (EditText) findViewById(R.id.qunzu_add_title);
		qunzu_add_tag = (EditText) findViewById(R.id.qunzu_add_tag);
		qunzu_add_pro_gp = (RadioGroup) findViewById(R.id.qunzu_add_pro_gp);
		qunzu_add_private_gp = (RadioGroup) findViewById(R.id.qunzu_add_private_gp);
		qunzu_reason_edit = (EditText) findViewById(R.id.qunzu_reason_edit);
		apply_submit_bt = (Button) findViewById(R.id.apply_submit_bt);
		apply_submit_bt.setOnClickListener(this);
		findViewById(R.id.group_back).setOnClickListener(this);
		qunzu_add_name.setText(AppData.glob.getMyName());
		qunzu_add_pro_gp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The type code is chosen by exact match on the button's label text, so it depends
				// on the layout strings. For example, the school-department label gives "2". A
				// label matching none of the three leaves type unchanged.
				int radioButtonId = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if (rb.getText().equals("官方（政府/社会团体/公益组织等）")) {
					type = "1";
				} else if (rb.getText().equals("校方（学校各级管理部门）")) {
					type = "2";
				} else if (rb.getText().equals("其他（非政府/非校方）")) {
					type = "3";
				}
				Log.d("app.dev", "type is " + type);
			}
		});
		qunzu_add_private_gp
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						int radioButtonId = arg0.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						// The all-users label gives "1" and the group-members-only label gives
						// "2"; any other label leaves outward unchanged.
						if (rb.getText().equals("公开所有用户")) {
							outward = "1";
						} else if (rb.getText().equals("仅本群组用户")) {
							outward = "2";
						}
					}

				});
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.group_back:
			this.finish();
			break;
		case R.id.apply_submit_bt:
			// The checks run as title, tag, reason, type, outward. Each failure breaks out of the
			// switch, so submitCreateApply runs only when all five pass. Title, tag and reason are
			// stored as typed, without trimming.
			if (StringUtils.isNotBlank(qunzu_add_title.getText().toString())) {
				title = qunzu_add_title.getText().toString();
			} else {
				Toast.makeText(this, "请输入群组名", Toast.LENGTH_LONG).show();
				break;
			}
			if (StringUtils.isNotBlank(qunzu_add_tag.getText().toString())) {
				tag = qunzu_add_tag.getText().toString();
			} else {
				Toast.makeText(this, "请输入群组标签", Toast.LENGTH_LONG).show();
				break;
			}
			if (StringUtils.isNotBlank(qunzu_reason_edit.getText().toString())) {
				reason = qunzu_reason_edit.getText().toString();
			} else {
				Toast.makeText(this, "申请内容不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			// type and outward are filled only by the radio listeners, so these checks catch a
			// form where no button was picked.
			if (StringUtils.isBlank(type)) {
				Toast.makeText(this, "请选择群组性质", Toast.LENGTH_LONG).show();
				break;
			}
			if (StringUtils.isBlank(outward)) {
				Toast.makeText(this, "请选择群组浏览权限", Toast.LENGTH_LONG).show();
				break;
			}
			submitCreateApply();
			break;

		default:
			break;
		}
	}

	private void submitCreateApply() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// 198: request code for the group create apply
				String url = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(),
						198);
				// For title "A", tag "b", type 1 and outward 2, this gives
				// "&title=…&tag=…&type=1&outward=2&content=…", where the text fields go through
				// Myinfo.stringencode. The same string is appended to the URL and also built again
				// as the POST body.
				String url2 = "&title=" + Myinfo.stringencode(title) + "&tag=" + Myinfo.stringencode(tag) + "&type="
						+ type + "&outward=" + outward + "&content=" + Myinfo.stringencode(reason);
				url += url2;
				String beforSend = "&title=" + Myinfo.stringencode(title) + "&tag=" + Myinfo.stringencode(tag) + "&type="
						+ type + "&outward=" + outward + "&content=" + Myinfo.stringencode(reason);
				String allData = PostUtil.sendPost3(url, beforSend);
				HashMap<String, String> map = new HashMap<String, String>();
				// A blank reply leaves the map empty; the handler then gets no message and no
				// error key and keeps the form open.
				if (StringUtils.isNotBlank(allData)) {
					Log.d("app.dev", "allData is : " + allData);
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("error")) {
							String status = item.getString("error");
							map.put("error", status);
						}
						if (item.has("message")) {
							String message = item.getString("message");
							map.put("message", message);
						}
					} catch (JSONException e) {
						Log.e("app.dev", "submit apply error is ", e);
						// Parses the same reply text again with the same key reads; if that also
						// throws, the map keeps whatever keys were put before the failure.
						try {
							JSONObject item = new JSONObject(allData);
							if (item.has("error")) {
								String status = item.getString("error");
								map.put("error", status);
							}
							if (item.has("message")) {
								String message = item.getString("message");
								map.put("message", message);
							}
						} catch (JSONException er) {
							Log.e("app.dev", "submit apply error is ", er);
						}
					}
				}
				// Message 1 is sent on every path, whether the map is full, partly filled or
				// empty.
				Message mess = mUIHandler.obtainMessage(1);
				mess.obj = map;
				mess.sendToTarget();
				// Quitting first makes loop() return at once, so the worker thread ends right
				// after handing off the result.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
