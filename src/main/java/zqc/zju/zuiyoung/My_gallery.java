/*
 * Lists the user's photo albums. Two tabs switch what the single ListView shows: the albums from
 * endpoint 115, or recently viewed photos from endpoint 139. Each tab click starts a new
 * AsyncTask. The task shows a progress dialog and fetches JSON and images in the background.
 * Afterwards it installs a SimpleAdapter with a ViewBinder for image columns, and a click handler
 * that opens the matching detail screen. Bitmaps from the recent tab are kept in btarray1. They
 * are recycled when a later recent load replaces them, or when the activity is destroyed. Coming
 * back from a launched screen with a non-cancel result reloads the album list.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class My_gallery extends Activity implements View.OnClickListener {

	private static final String Activity_TAG = "MY_Gallery";

	private ImageButton mygallery_more; // + 更多相册
	private TextView photo_list_view; // 相册标签
	private TextView recently_list_view; // 最近查看标签
	private RelativeLayout photo_title_relayout; // 标签布局
	/**
	 * Bitmaps of the recent-tab load currently on screen. It is created in onCreate, before any
	 * tab click can lead to recycleBitmap reading it.
	 */
	private ArrayList<Bitmap> btarray1;
	/**
	 * Paging values for the recently viewed request. Nothing in this class changes them, so that
	 * tab always asks for page 1 with 20 items.
	 */
	private int page = 1;
	private int count = 20;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gallery);

		photo_list_view = (TextView) findViewById(R.id.photo_list_view);
		photo_list_view.setOnClickListener(this);
		recently_list_view = (TextView) findViewById(R.id.recently_list_view);
		recently_list_view.setOnClickListener(this);
		photo_title_relayout = (RelativeLayout) findViewById(R.id.photo_title_relayout); // 标签切换层

		mygallery_more = (ImageButton) findViewById(R.id.mygallery_more);
		mygallery_more.setOnClickListener(this);

		new getGalleryInfoTysk().execute();

		findViewById(R.id.mygallery_backbutton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();

					}
				});

		btarray1 = new ArrayList<Bitmap>();

	}

	/**
	 * Turns an album privacy code into its label: 1 is everyone, 2 is self and fans, 3 is self
	 * only, 4 is password. Any other code falls back to the label for 1.
	 */
	private String inttoString(int status) {
		String result;
		switch (status) {
		case 1:
			result = "所有人可见";
			break;
		case 2:
			result = "仅自己和粉丝可见";
			break;
		case 3:
			result = "仅自己可见";
			break;
		case 4:
			result = "凭密码访问";
			break;
		default:
			result = "所有人可见";
			break;
		}
		return result;
	}

	/**
	 * Same mapping as inttoString, but it gives the matching permission icon. Unknown codes also
	 * get the icon for code 1.
	 */
	private Drawable inttoIcon(int status) {
		Drawable icon;
		switch (status) {
		case 1:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_all);
			break;
		case 2:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_friends);
			break;
		case 3:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_me);
			break;
		case 4:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_answerquestions);
			break;
		default:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_all);
			break;
		}
		return icon;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_list_view:
			photo_title_relayout.setBackgroundResource(R.drawable.ico_22_on);
			recently_list_view.setTextColor(Color.parseColor("#8f8f8f"));
			photo_list_view.setTextColor(Color.parseColor("#ffffff"));
			new getGalleryInfoTysk().execute();
			break;
		case R.id.recently_list_view:
			photo_title_relayout.setBackgroundResource(R.drawable.ico_23_off);
			recently_list_view.setTextColor(Color.parseColor("#ffffff"));
			photo_list_view.setTextColor(Color.parseColor("#8f8f8f"));
			new getRecentlyGalleryTysk().execute();
			break;
		case R.id.mygallery_more:
			Intent mIntent = new Intent(this, Create_Newgallery.class); // 增加相册
			mIntent.putExtra("from", "create");
			startActivityForResult(mIntent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		}
	}

	private class getGalleryInfoTysk extends
			AsyncTask<Void, Void, SimpleAdapter> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(My_gallery.this);
			dialog.setMessage("正在载入相册列表");
			dialog.show();
		}

		@Override
		protected SimpleAdapter doInBackground(Void... params) {
			// Posts only the uid. A blank response skips parsing and produces an adapter with no
			// rows. A JSONException ends the loop but keeps the rows parsed before it.
			AppData appData = (AppData) getApplicationContext();
			String url = GetRealURL.getRealUrl(appData, 115);
			String uid = "&uid=" + appData.getUid();
			String data = PostUtil.sendPost(url, uid);
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

			if (StringUtils.isNotBlank(data)) {

				try {
					JSONArray datajason = new JSONArray(data);
					int i = datajason.length();
					for (int j = 0; j < i; j++) {
						JSONObject json = datajason.getJSONObject(j);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", json.get("id"));
						map.put("name", json.get("name"));
						// The count is wrapped for display, so 5 becomes "(5)". This wrapped text
						// is also what the detail screen later receives as "pnum".
						map.put("photoCount", "(" + json.get("photoCount")
								+ ")");
						Log.i("lrz", "photocount=" + json.get("photoCount"));
						Long time = Long.valueOf(json.getString("cTime"));
						String date = new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date(time * 1000));
						map.put("cTime", date);
						map.put("status",
								inttoString(json.getInt("privacy")));
						// The cover is downloaded on this worker thread, one album at a time,
						// before the adapter exists.
						Drawable drawable = AsyncImageLoader
								.loadImageFromUrl(json
										.getString("coverImagePath"));
						map.put("image", drawable);
						
						map.put("status_icon",
								inttoIcon(json.getInt("privacy")));
						Log.i(Activity_TAG, json.getString("coverImagePath"));
						datas.add(map);
					}
				} catch (JSONException e) {
					Log.i(Activity_TAG, e.toString());
				}
			}
			// The "from" keys and "to" view ids pair up by position. The Drawable values for
			// "image" and "status_icon" are drawn by the ViewBinder set in onPostExecute.
			SimpleAdapter adapter = new SimpleAdapter(My_gallery.this, datas,
					R.layout.my_gallery_item, new String[] { "name",
							"photoCount", "image", "status","status_icon" }, new int[] {
							R.id.mygallery_name, R.id.mygallery_pnum,
							R.id.mygallery_cover, R.id.mygallery_status,R.id.mygallery_status_icon });

			Log.i(Activity_TAG, "" + data);
			return adapter;
		}

		@Override
		protected void onPostExecute(SimpleAdapter result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			final ListView list = (ListView) findViewById(R.id.mygallery_list);
			list.setDividerHeight(20); // 设置间隔宽度
			list.setDivider(getResources().getDrawable(R.color.whiles));
			list.setAdapter(result);
			// SimpleAdapter's default binding only understands resource ids and URI strings for
			// ImageView targets, so this binder draws Drawable values itself. Returning false
			// leaves the text columns to the default binding.
			result.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if ((view instanceof ImageView) & (data instanceof Drawable)) {
						ImageView iv = (ImageView) view;
						Drawable bt = (Drawable) data;
						iv.setImageDrawable(bt);
						return true;
					}
					return false;
				}
			});

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 获取选择项的数据
					HashMap<String, Object> map = (HashMap<String, Object>) list
							.getItemAtPosition(position);
					// The id keeps whatever type the JSON held, number or string. Converting it
					// through toString lets Integer.valueOf accept either.
					int albumId = Integer.valueOf(map.get("id").toString());
					
					Intent intent = new Intent(My_gallery.this,
							My_Gallery_Detail.class);
					intent.putExtra("albumId", albumId);
					intent.putExtra("albumName", map.get("name").toString());
					intent.putExtra("cTime", map.get("cTime").toString());
					intent.putExtra("pnum", map.get("photoCount").toString());

					// Any result other than cancel, whatever its request code, makes
					// onActivityResult reload the album list.
					startActivityForResult(intent, 15);

				}

			});

		}

	}

	/**
	 * 最近查看相册
	 * 
	 */
	private class getRecentlyGalleryTysk extends
			AsyncTask<Void, Void, SimpleAdapter> {
		private ProgressDialog dialog;
		private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(My_gallery.this);
			dialog.setMessage("正在载入最近查看列表");
			dialog.show();
		}

		@Override
		protected SimpleAdapter doInBackground(Void... params) {
			AppData appData = (AppData) getApplicationContext();
			// Unlike the album task, there is no blank check here. A response that is not a JSON
			// array throws a JSONException, which is caught below and leaves the list empty.
			String url = GetRealURL.getRealUrl(appData, 139);
			String uid = "&uid=" + appData.getUid() + "&page=" + page + "&count="
					+ count;
			String data = PostUtil.sendPost(url, uid);
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

			try {
				JSONArray datajason = new JSONArray(data);
				int i = datajason.length();
				for (int j = 0; j < i; j++) {
					JSONObject json = datajason.getJSONObject(j);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", json.get("albumId"));
					// The thumbnail is decoded from savepath with the size arguments 200 and 200.
					// savepath2 is kept as the URL that opens on click.
					Bitmap bittop = AsyncImageLoader.LoadImages(
							json.getString("savepath"), 200, 200);
					// Every bitmap of this load is kept so it can be recycled once a later load
					// replaces it, or in onDestroy.
					bitmaps.add(bittop);
					map.put("image", bittop);
					map.put("url", json.getString("savepath2"));
					datas.add(map);
				}
			} catch (JSONException e) {
				Log.i(Activity_TAG, e.toString());
			}
			
			SimpleAdapter adapter = new SimpleAdapter(My_gallery.this, datas,
					R.layout.recently_gallery_item, new String[] { "image" },
					new int[] { R.id.recent_gallery_cover });

			return adapter;
		}

		@Override
		protected void onPostExecute(SimpleAdapter result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			final ListView list = (ListView) findViewById(R.id.mygallery_list);
			list.setDividerHeight(20); // 设置间隔宽度
			list.setDivider(getResources().getDrawable(R.color.whiles));
			list.setAdapter(result);
			// The previous load's bitmaps are recycled only after the new adapter replaces the one
			// that drew them. After that, this load's bitmaps become the set to free next time.
			recycleBitmap();
			btarray1 = bitmaps;
			result.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if ((view instanceof ImageView) & (data instanceof Bitmap)) {
						ImageView iv = (ImageView) view;
						Bitmap bt = (Bitmap) data;
						iv.setImageBitmap(bt);
						return true;
					}
					return false;
				}
			});

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 获取选择项的数据
					HashMap<String, Object> map = (HashMap<String, Object>) list
							.getItemAtPosition(position);
					// The URL stored from savepath2 is handed to MyImageGallery unchanged.
					String urlString = (String) map.get("url");
					Intent intent = new Intent(My_gallery.this,
							MyImageGallery.class);
					intent.putExtra("url", urlString);
					startActivity(intent);
				}

			});

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 0 is Activity.RESULT_CANCELED. Any other code from either launched screen
		// reloads the albums, and super is called only in that branch.
		if (resultCode != 0) {
			new getGalleryInfoTysk().execute();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Frees the recent-tab bitmaps still held when the activity goes away.
		recycleBitmap();
		super.onDestroy();
	}

	private void recycleBitmap() {
		// Null entries and bitmaps that are already recycled are skipped. The list itself is kept,
		// and System.gc afterwards is only a request to the runtime.
		if (!btarray1.isEmpty()) {
			for (int i = 0; i < btarray1.size(); i++) {
				Bitmap bitmap = btarray1.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		System.gc();
	}
}
