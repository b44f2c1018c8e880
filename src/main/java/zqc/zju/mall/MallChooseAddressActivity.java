/*
 * Gathers a new shipping address and submits it to the mall server on a worker thread; the region
 * comes back from MallLocaltionChoose and the other fields are typed in. submitAddAddress
 * validates region, detail address, name and phone in that order, stores them in fields, and calls
 * LoadAddAddressData. That method posts URL-encoded parameters and reduces the reply to a map.
 * mUIHandler reads the map on the main thread: a "message" entry is shown as a toast and the
 * screen stays open, while an empty map means success, so it sets result 23 and finishes.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MallChooseAddressActivity extends Activity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_choose_address);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		findViewById(R.id.address_area_layout).setOnClickListener(this);
		this.address_area_text = (TextView) this
				.findViewById(R.id.address_area_text);
		this.address_desc_text = (EditText) this
				.findViewById(R.id.address_desc_text);
		this.address_name_text = (EditText) this
				.findViewById(R.id.address_name_text);
		this.address_phone_text = (EditText) this
				.findViewById(R.id.address_phone_text);
		this.address_youbian_text = (EditText) this
				.findViewById(R.id.address_youbian_text);
		this.add_address_bt = (Button) this.findViewById(R.id.add_address_bt);
		this.add_address_bt.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交收货地址");
	}

	private ProgressDialog dialog;// 进度条
	private TextView address_area_text;
	private EditText address_desc_text;
	private EditText address_name_text;
	private EditText address_phone_text;
	private EditText address_youbian_text;
	private Button add_address_bt;
	private ListView my_address_list;
	/**
	 * Filled only by onActivityResult. While it is empty, submitAddAddress refuses to submit.
	 */
	private String area_id = ""; // 地区id
	private String area_name = "";
	private String address;
	private String consignee;
	private String phone;
	/**
	 * Optional and never validated. It is sent as whatever the field holds, possibly an empty
	 * string.
	 */
	private String zipcode = "";

	/**
	 * Reads on the worker thread the fields that submitAddAddress assigns, so it must run after
	 * they are set. The progress dialog is shown here before the thread starts.
	 */
	private void LoadAddAddressData() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppData gloableValue;
				String allData;
				Looper.prepare();
				gloableValue = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrlForMall(gloableValue, 20);// 获得最终的网址
				// Every value passes through encodeParam. The string starts with "&" and carries
				// six keys.
				String param = "&consignee=" + encodeParam(consignee) + "&region_id="
						+ encodeParam(area_id) + "&region_name=" + encodeParam(area_name) + "&address="
						+ encodeParam(address) + "&phone_tel=" + encodeParam(phone) + "&zipcode="
						+ encodeParam(zipcode);
				allData = PostUtil.sendPost3(realUrl, param);
				Log.i("mall.debug", "realUrl is " + realUrl + param);

				// The handler treats an empty map as success, and a "message" field as a failure.
				// A blank response or unparsable JSON is given the message "添加失败".
				HashMap<String, Object> maps = new HashMap<String, Object>();

				if (StringUtils.isNotBlank(allData)) {
					Log.i("mall.debug", "allData is " + allData);
					JSONObject obj;
					try {
						obj = new JSONObject(allData);
						if (obj.has("message")) {
							maps.put("message", obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						maps.put("message", "添加失败");
					}
				} else {
					maps.put("message", "添加失败");
				}
				// The message is obtained from mUIHandler, so sendToTarget delivers it to that
				// handler on the main thread.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();

			}
		}).start();
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding, so a null area_id would be
	 * sent as region_id=null. The catch branch returns the value unencoded.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					if (maps.containsKey("message")) {
						Toast.makeText(MallChooseAddressActivity.this,
								maps.get("message"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MallChooseAddressActivity.this, "添加成功", Toast.LENGTH_SHORT)
								.show();
						// 23 is the result code handed back to the activity that started this one.
						// No data intent is attached.
						MallChooseAddressActivity.this.setResult(23);
						MallChooseAddressActivity.this.finish();
					}
				}
				// This runs for every what-1 message, including one with a null obj, so the dialog
				// does not stay up after a reply.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.address_area_layout:
			Intent it = new Intent(MallChooseAddressActivity.this,
					MallLocaltionChoose.class);
			// Request code 10 is matched in onActivityResult together with result code 10.
			startActivityForResult(it, 10);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 弹入效果
			break;
		case R.id.add_address_bt:
			submitAddAddress();
			break;
		default:
			break;
		}
	}

	private void submitAddAddress() {
		if (StringUtils.isBlank(area_id)) {
			Toast.makeText(this, "请选择所在的地区", Toast.LENGTH_LONG).show();
			return;
		}
		// Each field is read and stored just before its own check. A failed check therefore leaves
		// the later fields holding their previous values.
		address = this.address_desc_text.getText().toString();
		if (StringUtils.isBlank(address)) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_LONG).show();
			return;
		}
		consignee = this.address_name_text.getText().toString();
		if (StringUtils.isBlank(consignee)) {
			Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_LONG).show();
			return;
		}
		phone = this.address_phone_text.getText().toString();
		if (StringUtils.isBlank(phone)) {
			Toast.makeText(this, "请输入收货人联系电话", Toast.LENGTH_LONG).show();
			return;
		}
		zipcode = this.address_youbian_text.getText().toString();
		LoadAddAddressData();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从地区选择返回
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 10; any other result leaves the chosen region unchanged. area_name
		// takes the text even when it is blank, but the label is updated only for non-blank text.
		if (requestCode == 10 && resultCode == 10) {
			String area_text = data.getStringExtra("area_text");
			area_id = data.getStringExtra("area_id");
			area_name = area_text;
			if (StringUtils.isNotBlank(area_text)) {
				this.address_area_text.setText(area_text);
			}
		}
	}
}
