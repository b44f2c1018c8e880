/*
 * Shows a product's description and a scrolling list of its pictures, both taken from the
 * launching intent's extras ("descript" and the URL list under "pictrue"). onCreate binds an empty
 * list to PictureAdapter, then LoadPictrueData hands the URL list to mUIHandler as message 1,
 * which appends it on the UI thread and refreshes the list. For each row, getView calls
 * getBitmapFromUrl, which fills the ImageView from BitmapManager's cache or through a download.
 * Every bitmap placed in a row is recorded in hashmap so that onDestroy can recycle it.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;
import zqc.zju.zuiyoung.R;

public class MallGoodsPictruesActivity extends Activity implements
		View.OnClickListener {

	/**
	 * goods_detail_text shows the HTML description; goods_detail_text1 is only made visible when
	 * the "from" extra equals "qianggou".
	 */
	private TextView goods_detail_text,goods_detail_text1;
	private MymListView listView;
	/**
	 * The adapter holds this same list object, so rows change only when this list is changed in
	 * place and notifyDataSetChanged is called; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<String> mList;
	/**
	 * The empty list created here is replaced in onCreate by the intent's list.
	 */
	private ArrayList<String> mlists =new ArrayList<String>();
	private PictureAdapter adapter;
	private BitmapManager bt;
	/**
	 * Keyed by image URL, so a URL shown twice keeps only its latest bitmap; it is read only by
	 * onDestroy, to recycle what was displayed.
	 */
	private HashMap<String, Bitmap> hashmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_goods_pictrue);
		goods_detail_text = (TextView) findViewById(R.id.goods_detail_text);
		goods_detail_text1 = (TextView) findViewById(R.id.goods_detail_text1);
		listView = (MymListView) findViewById(R.id.goods_pictrue_list);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		mList = new ArrayList<String>();
		adapter = new PictureAdapter(this, mList);
		listView.setAdapter(adapter);
		// The launching intent must carry extras, because bd is used without a check.
		Bundle bd =getIntent().getExtras();
		mlists = bd.getStringArrayList("pictrue");
		String descript = bd.getString("descript");
		String from = bd.getString("from");
		if(from!=null&&from.equals("qianggou")){
			goods_detail_text1.setVisibility(View.VISIBLE);
		}
		// A null or blank description hides the text view with GONE, so it takes no space;
		// otherwise the text is rendered as HTML.
		if (StringUtils.isNotBlank(descript)) {
			goods_detail_text.setText(Html.fromHtml(descript));
			goods_detail_text.setVisibility(View.VISIBLE);
		} else {
			goods_detail_text.setVisibility(View.GONE);
		}

		bt = new BitmapManager();
		hashmap = new HashMap<String, Bitmap>();

		// This runs last because the handler uses adapter and getView uses bt and hashmap, so all
		// of them must already exist.
		LoadPictrueData();
	}

	/**
	 * No network work happens here: the thread only passes mlists to the UI thread as message 1.
	 */
	private void LoadPictrueData() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = mlists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}

		}).start();

	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper, and
	 * handleMessage can touch views.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {
				if (msg.obj != null) {
					ArrayList<String> lists = (ArrayList<String>) msg.obj;
					// A null or empty list leaves the screen unchanged; addAll appends, so a
					// second message would show the URLs twice.
					if (!lists.isEmpty()) {
						mList.addAll(lists);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			
			}
		}
	};

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		}
	}

	private class PictureAdapter extends BaseAdapter {
		Activity context;
		private List<String> list;

		public PictureAdapter(Activity context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView goods_detail_pic;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, and each call sets the picture for the
		 * current position. A blank URL skips loading and leaves the ImageView as it was.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				convertView = context.getLayoutInflater().inflate(
						R.layout.item_goods_pictrue, null);
				holder = new ViewHolder();
				holder.goods_detail_pic = (ImageView) convertView
						.findViewById(R.id.goods_detail_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any failure while loading one row's picture is printed, and the row is still
			// returned.
			try {
				String url = list.get(position);
				Log.i("dev.user", "url is :" + url);
				if (StringUtils.isNotBlank(url)) {
					getBitmapFromUrl(url, holder.goods_detail_pic);				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * On a cache hit the bitmap is shown at once. On a miss the default_image placeholder is
	 * shown, and a download is started at the global view width and height. Its callback replaces
	 * the placeholder only when both url and bitmap are non-null.
	 */
	private void getBitmapFromUrl(String url, final ImageView imageView) {
		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			hashmap.put(url, bitmap);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.default_image));
			bt.downloadImage(url, imageView, AppData.glob.getViewWidth(),
					AppData.glob.getViewHeight(),
					new BitmapManager.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (url != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
								hashmap.put(url, bitmap);
							}
						}
					});
		}
	}

	/**
	 * The bitmaps are recycled before super.onDestroy, and a garbage collection is only requested
	 * when at least one bitmap was recorded.
	 */
	@Override
	public void onDestroy() {
		if (!hashmap.isEmpty()) {
			Iterator<String> iterator = hashmap.keySet().iterator();
			while (iterator.hasNext()) {
				Bitmap bitmap = hashmap.get(iterator.next());
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			System.gc();
		}
		super.onDestroy();
	}
}
