/*
 * Shows one club's page: a header with title, notice and logo, and below it a paged list of posts
 * with pull-down refresh and load-more. onCreate stores the club id from the "uis" extra, and
 * JiaZaixinxi fetches the header. hander parses the header, starts Down_asyatastk for the logo,
 * and only then calls loadData for the first page of posts. mUIHandler merges each page into list
 * and tells PullDownView that the matching load has finished. The header values are kept in static
 * fields that onResume re-applies; shenfen also decides whether the post button may open
 * IssueWeiboActivity.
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
import android.view.Window;
import android.widget.AdapterView;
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

import zqc.zju.newview.PullDownView;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.util.shetuan_Alert_more;
import zqc.zju.zuiyoung.R;

public class Shetuan_main_activity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,View.OnClickListener {
	
	/**
	 * These static fields outlive the activity instance, so a later instance, or a return to this
	 * one, shows the last club's values until a new header arrives.
	 */
	public static String uis = "";
	public static String name="";
	public static String shetuangonggao="";
	private RelativeLayout bantuan_friends, bantuan_picture;
	/**
	 * Message code handled by mUIHandler: it shows the no-more toast and ends the load-more state.
	 */
	private static final int NULL = 3;
	private WeiBoAdapater adapter = null;
	private PullDownView mPullDownView;
	private ListView listView = null;
	private List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
	private TextView text_gonggao, text_tile;
	/**
	 * These what codes tell mUIHandler which PullDownView completion call to make.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private ImageView iamges_view;
	public static Bitmap bitmao_icon;


	/**
	 * 1-based page sent with each posts request. onRefresh resets it to 1, and onMore increments
	 * it before the request. An empty load-more reply steps it back, so at page 3 with nothing
	 * left, onMore asks for 4, gets nothing and returns to 3.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bantuan_activity_main);
		uis = getIntent().getStringExtra("uis");  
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
				new View.OnClickListener() {

					public void onClick(View v) {
						Shetuan_main_activity.this.finish();

					}
				});
		
		findViewById(R.id.bantuan_weibosend).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// shenfen holds the header's is_role value; the literal string "null" marks a
				// non-member and blocks posting. Until the header arrives it keeps its previous
				// static value.
				if (!shenfen.equals("null")) {
					Intent intent = new Intent(Shetuan_main_activity.this,
							IssueWeiboActivity.class);
					intent.putExtra("KEY", "6");
					startActivityForResult(intent, 0);
					Shetuan_main_activity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else{
					Toast.makeText(Shetuan_main_activity.this, "您还不是社团成员,不能发布微博", 2000).show();
				}
			}
		});
		// 更多：社团设置、公告、我的社团、社团导航
		findViewById(R.id.button1).setVisibility(View.VISIBLE);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new shetuan_Alert_more(Shetuan_main_activity.this, Shetuan_main_activity.this, v.getHeight()).show();
			}
		});

		// With no network, neither the header nor any posts are requested.
		if (!NetConnected.HttpTest(Shetuan_main_activity.this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();

		} else {
			JiaZaixinxi();
		}
		ManageActivity.addActiviy("Shetuan_main_activity", this);
	}
	public static String shenfen = "";

	
	/**
	 * Re-applies the static header values; a null bitmao_icon clears the image.
	 */
	protected void onResume() {
		text_gonggao.setText(shetuangonggao);
		text_tile.setText(name);
		iamges_view.setImageBitmap(bitmao_icon);
		super.onResume();
	}

	/**
	 * Requests the header with endpoint code 51 and the club id. It passes the raw response string
	 * to hander as what 1.
	 */
	private void JiaZaixinxi() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrl(appState, 51);
				appState.getUid();
				String param = "&assn_id=" + uis;
				Message meag = Message.obtain();
				meag.what = 1;
				String allData = PostUtil.sendPost(realUrl, param);
				meag.obj = allData;
				hander.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * The first page of posts is requested only after the header parses. A JSONException here,
	 * such as a missing "logo", skips loadData and leaves the post list empty.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null && msg.toString().length() > 5) {
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						text_tile.setText(object.getString("title"));
						name=object.getString("title");
						shetuangonggao= object.getString("affiche");
						text_gonggao
								.setText(shetuangonggao);
						shenfen = object.getString("is_role");
						// The logo URL is the site base plus the logo path; the download runs in
						// an AsyncTask.
						new Down_asyatastk(iamges_view).execute("http://www.campusclub.example/" + object.getString("logo"));
						loadData(WHAT_DID_LOAD_DATA);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};
	

	/**
	 * what is passed through unchanged so that mUIHandler knows whether this was the first load, a
	 * refresh or a load-more. Each request asks for 20 posts of the current page.
	 */
	public void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrl(appState, 61);
				appState.getUid();
				String param = "&assn_id=" + uis + "&count=20&page=" + page;
				Message meag = Message.obtain();
				meag.what = what;
				String allData = PostUtil.sendPost(realUrl, param);
				meag.obj = setWeiboList(allData);
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	

	/**
	 * Blank input yields an empty list. Each object is converted by WeiBoInfo.setWeiBoInfoAll, and
	 * any exception stops the loop, keeping the posts already parsed. It never returns null, so
	 * the msg.obj null checks in mUIHandler pass for these messages.
	 */
	public List<WeiBoInfo> setWeiboList(String allData) {
		List<WeiBoInfo> list1 = new ArrayList<WeiBoInfo>();
		boolean notBlank = StringUtils.isNotBlank(allData);
		try {
			if (notBlank) {
				JSONArray json = new JSONArray(allData.toString());
				for (int i = 0; i <= json.length() - 1; i++) {
					WeiBoInfo infos = WeiBoInfo.setWeiBoInfoAll(
							json.getJSONObject(i), false, "2");
					list1.add(infos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list1;
	}

	

	/**
	 * Every branch ends with the matching notify call, so PullDownView leaves its loading state
	 * even when no posts arrived. A refresh replaces the posts only when the reply is non-empty;
	 * an empty refresh keeps the old ones.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {

			List<WeiBoInfo> strings;
			switch (msg.what) {

			/** 处理完成 */
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {

					strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {

						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidLoad();
				break;
			/** 下拉刷新处理完成 */
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {

						// Removing the list from itself empties it in place before the fresh page
						// is added.
						list.removeAll(list);
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			/** 加载更多处理完成 */
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					} else {
						page--;
						Toast.makeText(Shetuan_main_activity.this, "没有更多内容",
								Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}

				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(Shetuan_main_activity.this, "没有更多内容",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};

	/**
	 * Friends and photo tiles open their screens; the friends screen gets "aaa"="2".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bantuan_picture:
			Intent i = new Intent(Shetuan_main_activity.this,SheTuanPhoneActivity.class);
			startActivity(i);
			break;
		case R.id.bantuan_friends:
			Intent i2 = new Intent(Shetuan_main_activity.this,Shetuan_coutnActivity.class);
			i2.putExtra("aaa", "2");
			startActivity(i2);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag on the row's txt_uname view is forwarded as "uids" to the post detail screen.
		TextView txt = (TextView) view.findViewById(R.id.txt_uname);

		Intent intent = new Intent(Shetuan_main_activity.this,
				WeiboParticularActivity.class);
		intent.putExtra("uids", txt.getTag() + "");
		startActivity(intent);
	}

	public void onRefresh() {
		page = 1;
		loadData(WHAT_DID_REFRESH);
	}

	public void onMore() {
		page = page + 1;
		loadData(WHAT_DID_MORE);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	
	/**
	 * The constructor shows a loading placeholder at once. doInBackground downloads and decodes
	 * the image, and onPostExecute sets the result on the view. After a failure the result is
	 * null, which clears the placeholder.
	 */
	public class Down_asyatastk extends
	AsyncTask<String, ImageView, Bitmap> {
private ImageView img_view;
	public Down_asyatastk(ImageView img) {
		img_view=img;
		img_view.setImageResource(R.drawable.preview_pic_loading);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		URL url;
		Bitmap bitmap=null;
		try {
			url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream inputStream = conn.getInputStream();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory treats an inSampleSize below 1 as 1, so the image is decoded at full
			// size; RGB_565 uses 2 bytes per pixel.
			options.inSampleSize = 0;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(
					inputStream, null, options);
			// Stored in the static field so that onResume can restore the logo later.
			bitmao_icon=bitmap;
			inputStream.close();
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		img_view.setImageBitmap(result);
	}
	}
	
}
