/*
 * Shows a group's name, member count, notice and icon, all taken from the Intent extras, and lets
 * the user send a request to join it with a written reason. The submit button triggers a
 * background thread that posts org_id and the reason to the URL resolved for code 197. The thread
 * reads the status and message keys from the JSON reply into a map and passes it to mUIHandler as
 * message 1. On the main thread the handler shows the message as a toast, and when status is "1"
 * it sets result code 7 and closes the screen.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class Qunzu_Add_Activity extends Activity implements OnClickListener {
	private String org_id;
	private String name;
	private String icon;
	private String gonggao;
	private String count;
	private String reason;
	private EditText qunzu_reason_edit;
	private Button apply_submit_bt;
	private ImageView shetuan_icon;
	private TextView shetuan_name;
	private TextView shetuan_gonggao;
	private TextView shetuan_count;
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper;
	 * the worker thread reaches the UI only through this handler.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// The map is empty when the reply was blank or not JSON; map.get then returns
				// null, the status test fails and the screen stays open for another try.
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					Toast.makeText(Qunzu_Add_Activity.this, map.get("message"),
							Toast.LENGTH_LONG).show();
					// The constant comes first so that a missing status key (null) simply fails
					// the test instead of throwing.
					if ("1".equals(map.get("status"))) {
						Qunzu_Add_Activity.this.setResult(7);
						Qunzu_Add_Activity.this.finish();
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
		setContentView(R.layout.activity_qunzu_add);
		org_id = getIntent().getStringExtra("org_id");
		name = getIntent().getStringExtra("name");
		count = getIntent().getStringExtra("count");
		gonggao = getIntent().getStringExtra("gonggao");
		icon = getIntent().getStringExtra("icon");
		shetuan_name = (TextView) findViewById(R.id.shetuan_name);
		shetuan_gonggao = (TextView) findViewById(R.id.shetuan_gonggao);
		shetuan_count = (TextView) findViewById(R.id.shetuan_count);
		qunzu_reason_edit = (EditText) findViewById(R.id.qunzu_reason_edit);
		apply_submit_bt = (Button) findViewById(R.id.apply_submit_bt);
		apply_submit_bt.setOnClickListener(this);
		shetuan_icon = (ImageView) findViewById(R.id.shetuan_icon);
		findViewById(R.id.group_back).setOnClickListener(this);
		shetuan_name.setText(name);
		shetuan_count.setText(count);
		shetuan_gonggao.setText(gonggao);
		// The icon is fetched only when the extra is non-blank; otherwise the ImageView keeps its
		// layout default.
		if (StringUtils.isNotBlank(icon)) {
			BitmapManager bt = new BitmapManager();
			bt.loadBitmap(icon, shetuan_icon);
		}
		// This only warns; the submit button still works when the test fails.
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
			// The trimmed text goes into the reason field, which the worker thread reads later;
			// blank input shows a prompt and sends nothing.
			String reason_text = qunzu_reason_edit.getText().toString();
			if (StringUtils.isNotBlank(reason_text)) {
				reason = reason_text.trim();
				submitAddApply();
			} else {
				Toast.makeText(this, "请输入申请说明", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	private void submitAddApply() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Prepares a Looper for this worker thread; it is quit before loop() is called, so
				// loop() returns at once and the thread ends after the message is sent.
				Looper.prepare();
				// 197: request code for the group join apply
				String url = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(),
						197);
				// Form body such as "&org_id=12&reason=" followed by the reason passed through
				// Myinfo.stringencode.
				String beforSend = "&org_id=" + org_id + "&reason=" + Myinfo.stringencode(reason);
				String allData = PostUtil.sendPost(url, beforSend);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("status")) {
							String status = item.getString("status");
							map.put("status", status);
						}
						if (item.has("message")) {
							String message = item.getString("message");
							map.put("message", message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("app.dev", "submit apply error is ", e);
					}
				}
				// Message 1 is sent on every path, with or without keys, so the handler always
				// gets a reply.
				Message mess = mUIHandler.obtainMessage(1);
				mess.obj = map;
				mess.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

}
