/*
 * Shows one group's header (title, notice, logo) above a pull-down list of its posts, loading both
 * from the server on background threads that report back through mUIHandler. onCreate wires the
 * views and, when the network test passes, calls JiaZaixinxi, whose LOAD_INIT_INFO reply fills the
 * header, copies it into Shetuan_main_activity's static fields and then asks loadData for the
 * first page of posts. The post list is one shared ArrayList owned by the adapter; the handler
 * appends to it or replaces it on the UI thread. The page field is shared between onRefresh,
 * onMore and the handler, so the page sent depends on the order of these calls.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.zuiyoung.R;

public class Qunzu_Info_activity extends Activity implements
		PullDownView.OnPullDownListener, OnItemClickListener, OnClickListener {
	private String uis = "";
	private TextView text_tile;
	private TextView text_gonggao;
	private PullDownView mPullDownView = null;
	private String name = "";
	private String shetuangonggao = "";
	private String bitmao_icon;
	private ImageView iamges_view;
	private RelativeLayout bantuan_friends;
	private RelativeLayout bantuan_picture;
	/**
	 * Message codes handled by mUIHandler; loadData reuses the first three as its reply code, so
	 * each must stay distinct from LOAD_INIT_INFO.
	 */
	private static final int NULL = 3;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 2;
	private WeiBoAdapater adapter = null;
	private ListView listView = null;
	/**
	 * Backing list handed to the adapter in onCreate; it is changed in place and never reassigned,
	 * so the adapter keeps seeing it.
	 */
	private List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
	private final int LOAD_INIT_INFO = 4;
	/**
	 * Page requested by the next loadData, starting at 1; pages hold 20 posts each, as set in
	 * loadData.
	 */
	private int page = 1;
	/**
	 * Set from the server's is_role value; it starts empty and stays empty until the header info
	 * arrives.
	 */
	private String shenfen = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bantuan_activity_main);
		Intent intent = getIntent();
		uis = intent.getStringExtra("uis");

		text_tile = (TextView) findViewById(R.id.bantuanxueyuan_name);
		text_gonggao = (TextView) findViewById(R.id.bantuanbanji_name);

		iamges_view = (ImageView) findViewById(R.id.bantuanimage_icon);

		bantuan_friends = (RelativeLayout) findViewById(R.id.bantuan_friends);
		bantuan_friends.setOnClickListener(this);

		bantuan_picture = (RelativeLayout) findViewById(R.id.bantuan_picture);
		bantuan_picture.setOnClickListener(this);

		mPullDownView = (PullDownView) findViewById(R.id.bantuan_weibolistview);
		mPullDownView.setOnPullDownListener(this);

		listView = mPullDownView.getListView();
		listView.setSelector(R.color.kong);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.color.kong));
		listView.setDividerHeight(15);
		adapter = new WeiBoAdapater(this, list);
		listView.setAdapter(adapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		findViewById(R.id.imageButton_open).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.bantuan_weibosend).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Posting is refused only when is_role came back as the literal text
						// "null"; any other value, including the initial empty string, opens the
						// issue screen.
						if (!shenfen.equals("null")) {
							Intent intent = new Intent(Qunzu_Info_activity.this,
									IssueWeiboActivity.class);
							intent.putExtra("KEY", "6");
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {
							Toast.makeText(Qunzu_Info_activity.this, "您还不是社团成员,不能发布微博",
									2000).show();
						}

					}
				});

		if (!NetConnected.HttpTest(Qunzu_Info_activity.this)) {
			Toast.makeText(Qunzu_Info_activity.this, "网络连接有误。请检查网络",
					Toast.LENGTH_LONG).show();
		} else {
			JiaZaixinxi();
		}
		ManageActivity.addActiviy("Shetuan_main_activity", this);
	}

	@Override
	protected void onResume() {
		// Reapplies the cached header on each return to the screen; on the first resume these are
		// still empty, because the header fetch runs asynchronously and fills the views itself.
		text_gonggao.setText(shetuangonggao);
		text_tile.setText(name);
		if (StringUtils.isNotBlank(bitmao_icon)) {

			BitmapManager bit = new BitmapManager();
			bit.loadBitmap(bitmao_icon, iamges_view);
		}
		super.onResume();
	}

	/*
	 * 加载信息
	 */
	private void JiaZaixinxi() {
		// The network call runs off the UI thread, and the raw reply string is passed unparsed to
		// the handler, which parses it as JSON on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String url = GetRealURL.getRealUrl(appState, 194);
				appState.getUid();
				String param = "&org_id=" + uis;
				Message meag = Message.obtain();
				meag.what = LOAD_INIT_INFO;
				String allData = PostUtil.sendPost(url, param);
				meag.obj = allData;
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * te is the message code the reply carries back, so one loader serves first load, refresh and
	 * more; the page value is read when the thread runs, after onRefresh or onMore has changed it.
	 */
	public void loadData(final int te) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String url = GetRealURL.getRealUrl(appState, 195);
				appState.getUid();
				String param = "&org_id=" + uis + "&count=20" + "&page=" + page;
				Message meag = Message.obtain();
				meag.what = te;
				String allData = PostUtil.sendPost(url, param);
				// Parsing happens here on the worker thread, so the handler receives a ready list
				// rather than a string.
				meag.obj = setWeiboList(allData);
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Always returns a list, never null: a blank reply gives an empty list, and a parse error part
	 * way through keeps the items already added, e.g. a failure at index 3 returns items 0 to 2.
	 */
	public List<WeiBoInfo> setWeiboList(String allData) {
		List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
		WeiBoInfo wb;
		boolean isConnect = StringUtils.isNotBlank(allData);
		try {
			if (isConnect) {
				JSONArray infoList = new JSONArray(allData.toString());
				for (int i = 0; i <= infoList.length() - 1; i++) {
					wb = WeiBoInfo.setWeiBoInfoAll(infoList.getJSONObject(i),
							false, "2");
					list.add(wb);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				// The pull view is told the load finished even when nothing was added, so its
				// loading state always ends.
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:

				if (msg.obj != null) {
					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
					// An empty refresh result keeps the old posts on screen instead of clearing
					// them.
					if (!strings.isEmpty()) {
						// Removing the list from itself empties it before the fresh first page is
						// added.
						list.removeAll(list);
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					} else {
						// Undoes the increment from onMore so the same page is asked for again
						// next time: if page 3 comes back empty, page returns to 2 and the next
						// pull requests 3 again.
						page--;
						Toast.makeText(Qunzu_Info_activity.this, "没有更多内容",
								Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			// Ends a more request with the same no-more-content notice, without touching page.
			case NULL:
				Toast.makeText(Qunzu_Info_activity.this, "没有更多内容",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case LOAD_INIT_INFO:
				if (msg.obj != null && msg.toString().length() > 5) {

					try {
						JSONObject info = new JSONObject(msg.obj.toString());
						text_tile.setText(info.getString("title"));
						name = info.getString("title");
						shetuangonggao = info.getString("affiche");
						text_gonggao.setText(shetuangonggao);
						shenfen = info.getString("is_role");
						// The logo field is a path joined onto a fixed host to form the image URL.
						bitmao_icon = "http://www.campusclub.example/"
								+ info.getString("logo");
						// the post, album and photo screens read the club shown from
						// Shetuan_main_activity: here it is this group
						Shetuan_main_activity.uis = uis;
						Shetuan_main_activity.name = name;
						Shetuan_main_activity.shetuangonggao = shetuangonggao;
						Shetuan_main_activity.shenfen = shenfen;
						// The static icon is set to null rather than this group's logo URL.
						Shetuan_main_activity.bitmao_icon = null;
						if (StringUtils.isNotBlank(bitmao_icon)) {

							BitmapManager bit = new BitmapManager();
							bit.loadBitmap(bitmao_icon, iamges_view);
						}

						// Posts are only requested after the header parses; a JSONException here
						// skips the post load, leaving the list empty.
						loadData(WHAT_DID_LOAD_DATA);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons pass the group id, name and role as extras; before the header reply arrives
		// name and role are still empty strings.
		case R.id.bantuan_friends:
			Intent intent = new Intent(Qunzu_Info_activity.this,
					Qunzu_Member_Activity.class);
			intent.putExtra("aaa", "2");
			intent.putExtra("uis", uis);
			intent.putExtra("uname", name);
			intent.putExtra("shenfen", shenfen);
			startActivity(intent);
			break;
		case R.id.bantuan_picture:
			Intent intent1 = new Intent(Qunzu_Info_activity.this,
					QunZuPhotoActivity.class);
			intent1.putExtra("uis", uis);
			intent1.putExtra("uname", name);
			intent1.putExtra("shenfen", shenfen);
			intent1.putExtra("bitmao_icon", bitmao_icon);
			intent1.putExtra("shetuangonggao", shetuangonggao);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The post id travels in the tag of the user-name view; a missing tag is sent as the text
		// "null".
		TextView txt = (TextView) view.findViewById(R.id.txt_uname);
		Intent intent = new Intent(Qunzu_Info_activity.this,
				WeiboParticularActivity.class);
		intent.putExtra("uids", txt.getTag() + "");
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page, and its reply replaces the whole list.
		page = 1;
		loadData(WHAT_DID_REFRESH);
	}

	@Override
	public void onMore() {
		// Advances before loading; the handler steps back if this page is empty.
		page++;
		loadData(WHAT_DID_MORE);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Downloads one image from the URL given to execute and shows it in the view passed to the
	 * constructor, which shows a loading placeholder until the result arrives.
	 */
	public class Down_asyatastk extends AsyncTask<String, ImageView, Bitmap> {
		private ImageView img_view;

		public Down_asyatastk(ImageView img) {
			img_view = img;
			img_view.setImageResource(R.drawable.preview_pic_loading);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			try {

				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();

				InputStream inputStream = conn.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();

				// BitmapFactory treats a sample size of 1 or less as 1, so the image decodes at
				// full size; RGB_565 uses two bytes per pixel.
				options.inSampleSize = 0;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;

				bitmap = BitmapFactory
						.decodeStream(inputStream, null, options);

				inputStream.close();

			} catch (MalformedURLException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			}

			// Returns null on a bad URL or read failure, and onPostExecute then sets that null,
			// clearing the placeholder.
			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			img_view.setImageBitmap(result);

		}

	}

}
