/*
 * Lets the user type a phone number and send an invitation to it through the server. The button
 * handler copies the typed text into phoneNum, then searchFriendsByMms posts the request on a
 * worker thread. The {status, message} result goes back to mUIHandler with what 81, which shows
 * the message as a toast on the main thread.
 */
package zqc.zju.zuiyoung;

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
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class Search_ByMms extends Activity {
	private EditTextWithClearButton search_phone_number;
	private Button search_buttton2;
	private String phoneNum;

	private ImageButton search_mms_back2;
	/**
	 * Message code that ties the request thread to its case in handleMessage.
	 */
	private final int MMS_SER_PHONE_NUM = 81;
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MMS_SER_PHONE_NUM:
				if (msg.obj != null) {
					String[] result = (String[]) msg.obj;
					try {
						Toast.makeText(Search_ByMms.this, result[1],
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Log.e("Search_ByMms", e.toString());
						Toast.makeText(Search_ByMms.this, "发送失败",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search__by_mms);
		search_phone_number = (EditTextWithClearButton) this
				.findViewById(R.id.search_phone_number);
		search_buttton2 = (Button) this.findViewById(R.id.search_buttton2);
		search_mms_back2 = (ImageButton) this.findViewById(R.id.search_mms_back2);

		search_buttton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The worker thread reads this field directly rather than a local copy, so it is
				// set before the thread starts.
				phoneNum = search_phone_number.getText().toString();
				searchFriendsByMms(MMS_SER_PHONE_NUM);
			}
		});
		search_mms_back2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Search_ByMms.this.finish();
			}
		});
	}

	/**
	 * Uses URL code 124 with to_mobile appended. It sends the message even when parsing failed, in
	 * which case the array holds nulls.
	 */
	private void searchFriendsByMms(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 124);
				String param = "&to_mobile=" + phoneNum;
				realUrl += param;
				String[] strings = new String[2];
				String allData = PostUtil.sendPost(realUrl, param);
				JSONObject item;
				try {
					item = new JSONObject(allData.toString());
					strings[0] = item.getString("status");
					strings[1] = item.getString("message");
				} catch (JSONException e) {
					Log.e("Search_ByMms", e.toString());
				}
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = strings;
				msg.sendToTarget();
				// This new Handler binds to the looper created by Looper.prepare on this thread,
				// so the quit runs as the first task inside Looper.loop. That lets loop start and
				// then return, ending the thread after the message has been sent.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();

	}
}
