/*
 * Fetches a page of feed posts for the current user and shows them in a list, opening a post's
 * detail screen on tap. onCreate shows a non-cancelable progress dialog and calls loadData. Its
 * worker thread posts the parsed WeiBoInfo items to handerl, which dismisses the dialog and
 * appends them to the list that WeiBoAdapater reads. ShoucangWeibo sends a request about one post;
 * when the reply is "1" the handler removes that post's row.
 */
package zqc.zju;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.zuiyoung.R;

public class My_shoucang_activity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private WeiBoAdapater adapter = null;
	ListView listView;

	/**
	 * This list is shared with the adapter, so the handler's appends and removals show once the
	 * adapter is told or reattached.
	 */
	private List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
	ProgressDialog dialog;
	private int current_code = 0;
	/**
	 * Sent as the page number in each request; it starts at 1.
	 */
	private int page = 1;

	private static final int WHAT_DID_LOAD_DATA = 0x00;// 首次加载
	private static final int WHAT_DID_REFRESH = 0x01;
	private static final int WHAT_DID_MORE = 0x02;
	private static final int NULL = 0x03;

	Handler handerl = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:// 加载数据
				// The dialog is dismissed before the result is checked, so an empty or failed load
				// still closes it.
				dialog.dismiss();
				if (msg.obj != null) {
					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 15:
				// A reply of "1" removes the row whose position ShoucangWeibo passed in arg1, and
				// reattaching the adapter redraws the list.
				if (msg.obj.equals("1")) {
					adapter.notifyDataSetChanged();
					list.remove(msg.arg1);
					listView.setAdapter(adapter);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.myshoucang_layout);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在很拼命搜搜");
		dialog.setIndeterminate(true);
		// The user cannot dismiss the dialog; without a connection it is never shown.
		dialog.setCancelable(false);

		listView = (ListView) findViewById(R.id.myshoucang_lazylist);

		listView.setSelector(R.color.kong);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.color.kong));
		listView.setDividerHeight(15);

		adapter = new WeiBoAdapater(My_shoucang_activity.this, list);
		listView.setAdapter(adapter);
		findViewById(R.id.myshoucang_imgbutton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						My_shoucang_activity.this.finish();
					}
				});
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			dialog.show();
			loadData(WHAT_DID_LOAD_DATA);
		}
	}

	public void loadData(final int what) {

		new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 27);
				// Asks for 20 posts for the current uid, at the page held in the field.
				String param = "&mid=" + appState.getUid()
						+ "&since_id=0&max_id=0&count=20&page=" + page;
				Message msg = Message.obtain();

				String allData = PostUtil.sendPost(realUrl, param);
				msg.what = what;
				msg.obj = setWeiboList(allData);
				handerl.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// 解析为 List<WeiBoInfo>
	public List<WeiBoInfo> setWeiboList(String allData) {
		List<WeiBoInfo> list1 = new ArrayList<WeiBoInfo>();
		// Returns an empty list for blank input; on any exception it keeps the items parsed before
		// it, and each object is converted by WeiBoInfo.setWeiBoInfoAll.
		boolean notBlank = StringUtils.isNotBlank(allData);
		try {
			if (notBlank) {
				JSONArray json = new JSONArray(allData.toString());
				for (int i = 0; i <= json.length() - 1; i++) {
					JSONObject item = json.getJSONObject(i);
					WeiBoInfo infos = WeiBoInfo.setWeiBoInfoAll(item);
					list1.add(infos);
				}
				return list1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list1;
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tag of the user name view is passed on as the "uids" extra to the detail screen.
		TextView txt = (TextView) arg1.findViewById(R.id.txt_uname);
		Intent intent = new Intent(My_shoucang_activity.this,
				WeiboParticularActivity.class);
		intent.putExtra("uids", "" + txt.getTag());
		startActivity(intent);
	}

	// feed_id:source_id: feed
	public void ShoucangWeibo(String code, final int agr) {

		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {

			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String realUrl = GetRealURL.getRealUrl(
							((AppData) getApplicationContext()), 20);
					// code becomes source_id, and agr travels in arg1 so the handler knows which
					// row to remove.
					String param = "source_table_name=feed&source_app=public&source_id="
							+ code;
					String allData = PostUtil.sendPost(realUrl, param);
					Message ms = Message.obtain();
					ms.what = 15;
					ms.arg1 = agr;
					ms.obj = allData;
					handerl.sendMessage(ms);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}

	}

}
