/*
 * Shows the current user's album list and lets them open an album or start creating one. onCreate
 * runs getGalleryInfoTysk, which posts the uid to the URL resolved for code 181 and turns the JSON
 * array into one map per album: name, bracketed photo count, formatted creation date, privacy
 * label and icon, and cover drawable. onPostExecute binds those maps to the list and opens the
 * album detail screen on tap. A non-cancelled result reloads the list. getRecentlyGalleryTysk
 * builds a cover-only list the same way from a paged request that uses page and count.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class ShiJian_gallery extends Activity implements View.OnClickListener {

	private RelativeLayout photo_title_relayout;
	private ImageButton mygallery_more;
	private TextView photo_list_view, recently_list_view;
	private static final String Activity_TAG = "MY_Gallery";
	/**
	 * Sent as the page and count parameters by getRecentlyGalleryTysk; they start at 1 and 20.
	 */
	private int page = 1;
	private int count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shijian_gallery);

		photo_title_relayout = (RelativeLayout) findViewById(R.id.photo_title_relayout);

		mygallery_more = (ImageButton) findViewById(R.id.mygallery_more);
		mygallery_more.setOnClickListener(this);

		new getGalleryInfoTysk().execute();

		findViewById(R.id.mygallery_backbutton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ShiJian_gallery.this.finish();
					}
				});

	}

	/**
	 * Maps the server's privacy code to a row label: 1 everyone, 2 self and fans, 3 self only, 4
	 * password access. Any other value, including 0, falls back to the code-1 label.
	 */
	private String inttoString(int status) {
		String result = "";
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
	 * Uses the same privacy codes as inttoString, so a row's icon always matches its label.
	 * Unknown codes get the "all" icon.
	 */
	private Drawable inttoIcon(int status) {
		Drawable icon;
		switch (status) {
		case 1:
			icon = getResources().getDrawable(
					R.drawable.icon_albumpermissions_all);
			break;
		case 2:
			icon = getResources().getDrawable(
					R.drawable.icon_albumpermissions_friends);
			break;
		case 3:
			icon = getResources().getDrawable(
					R.drawable.icon_albumpermissions_me);
			break;
		case 4:
			icon = getResources().getDrawable(
					R.drawable.icon_albumpermissions_answerquestions);
			break;
		default:
			icon = getResources().getDrawable(
					R.drawable.icon_albumpermissions_all);
			break;
		}
		return icon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the creation screen with extras from=create and intent=shijian under request code
		// 1, slides left, then finishes this list.
		case R.id.mygallery_more:
			Intent mIntent = new Intent(this, Create_Newgallery.class);
			mIntent.putExtra("from", "create");
			mIntent.putExtra("intent", "shijian");
			startActivityForResult(mIntent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a result other than RESULT_CANCELED triggers a reload, and super is called only in
		// that branch.
		if (resultCode != RESULT_CANCELED) {
			// reload the album list
			new getGalleryInfoTysk().execute();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds the whole SimpleAdapter off the UI thread, including the cover downloads, so
	 * onPostExecute only has to attach it.
	 */
	private class getGalleryInfoTysk extends
			AsyncTask<Void, Void, SimpleAdapter> {

		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute, so it covers the full
		 * network and parse time.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ShiJian_gallery.this);
			dialog.setMessage("正在载入相册列表");
			dialog.show();
		}

		@Override
		protected SimpleAdapter doInBackground(Void... params) {
			AppData appData = (AppData) getApplicationContext();
			int code = 181;
			String url = GetRealURL.getRealUrl(appData, code);
			// The request body is just "&uid=" followed by the current user's id.
			String uid = "&uid=" + appData.getUid();
			String data = PostUtil.sendPost(url, uid);
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
			// A blank response skips parsing, so the adapter is built over an empty list and the
			// screen shows no rows.
			if (StringUtils.isNotBlank(data)) {

				try {
					// If a JSONException is thrown part-way, the loop stops. Albums already added
					// stay in datas and are still shown.
					JSONArray datajason = new JSONArray(data);
					int i = datajason.length();
					for (int j = 0; j < i; j++) {
						JSONObject json = datajason.getJSONObject(j);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", json.get("id"));
						map.put("name", json.get("name"));
						// The count is wrapped in brackets for display; for example 12 becomes
						// "(12)". The same bracketed string is later passed on as the pnum extra.
						map.put("photoCount", "(" + json.get("photoCount")
								+ ")");
						Log.i("lrz", "photocount=" + json.get("photoCount"));
						// cTime is in seconds, so it is multiplied by 1000 to get the milliseconds
						// Date expects. It is then formatted as yyyy-MM-dd in the device's default
						// time zone.
						Long time = Long.valueOf(json.getString("cTime"));
						String date = new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date(time.longValue() * 1000));
						map.put("cTime", date);
						map.put("status", inttoString(json.getInt("privacy")));
						// Each cover is fetched one after another inside the loop. A null result
						// falls back to the failure drawable, so every row always has an image
						// value.
						Drawable btmp = AsyncImageLoader
								.loadImageFromUrl(json
										.getString("coverImagePath"));
						if (btmp != null) {
							map.put("image", btmp);

						} else {
							map.put("image", getResources().getDrawable(
									R.drawable.url_image_failed));
						}
						map.put("status_icon",
								inttoIcon(json.getInt("privacy")));
						Log.i("MY_Gallery", json.getString("coverImagePath"));
						datas.add(map);
					}
				} catch (JSONException e) {
					Log.i("MY_Gallery", e.toString());
				}
			}
			// The keys bind in order to the view ids: name, photoCount, image, status and
			// status_icon. id and cTime are kept in the map only for the click handler.
			SimpleAdapter adapter = new SimpleAdapter(ShiJian_gallery.this,
					datas, R.layout.my_gallery_item, new String[] { "name",
							"photoCount", "image", "status", "status_icon" },
					new int[] { R.id.mygallery_name, R.id.mygallery_pnum,
							R.id.mygallery_cover, R.id.mygallery_status,
							R.id.mygallery_status_icon });
			Log.i(Activity_TAG, data);
			return adapter;
		}

		@Override
		protected void onPostExecute(SimpleAdapter result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			final ListView list = (ListView) findViewById(R.id.mygallery_list);
			list.setDividerHeight(20);
			list.setDivider(getResources().getDrawable(R.color.whiles));
			list.setAdapter(result);
			// SimpleAdapter's default binding does not accept Drawable values for an ImageView.
			// This binder sets them directly and returns false for everything else, so text fields
			// keep their default binding.
			result.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {

					if (view instanceof ImageView && data instanceof Drawable) {
						ImageView iv = (ImageView) view;
						iv.setImageDrawable((Drawable) data);
						return true;
					} else
						return false;
				}
			});
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// The clicked item is the HashMap built in doInBackground. The id goes through
					// toString before parsing, so a JSON number 7 becomes "7" and then 7. Request
					// code 15 means a non-cancelled return reloads this list.
					HashMap<String, Object> map = (HashMap<String, Object>) list
							.getItemAtPosition(arg2);
					int albumId = Integer.valueOf(map.get("id").toString());
					Intent intent = new Intent(ShiJian_gallery.this,
							My_Gallery_Detail.class);
					intent.putExtra("albumId", albumId);
					intent.putExtra("albumName", map.get("name").toString());
					intent.putExtra("cTime", map.get("cTime").toString());
					intent.putExtra("pnum", map.get("photoCount").toString());
					startActivityForResult(intent, 15);
				}
			});

		}
	}

	/**
	 * Shows the covers of recently viewed albums in the same ListView. It posts uid, page and
	 * count to the URL for code 139. Unlike the album task it has no blank-response check, so a
	 * parse failure simply leaves the list empty.
	 */
	private class getRecentlyGalleryTysk extends
			AsyncTask<Void, Void, SimpleAdapter> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ShiJian_gallery.this);
			dialog.setMessage("正在载入最近查看列表");
			dialog.show();
		}

		@Override
		protected SimpleAdapter doInBackground(Void... params) {
			AppData appData = (AppData) getApplicationContext();
			int code = 139;
			String url = GetRealURL.getRealUrl(appData, code);
			String uid = "&uid=" + appData.getUid() + "&page=" + page
					+ "&count=" + count;
			String data = PostUtil.sendPost(url, uid);
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

			try {
				JSONArray datajason = new JSONArray(data);
				int i = datajason.length();
				for (int j = 0; j < i; j++) {
					JSONObject json = datajason.getJSONObject(j);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", json.get("albumId"));
					// The cover is stored under "image" for display, while savepath2 is kept under
					// "url" and handed to MyImageGallery when the row is tapped.
					map.put("image", AsyncImageLoader.LoadImages(
							json.getString("savepath"), 200, 200));
					map.put("url", json.getString("savepath2"));
					datas.add(map);
				}
			} catch (JSONException e) {
				Log.i(Activity_TAG, e.toString());
			}
			SimpleAdapter adapter = new SimpleAdapter(ShiJian_gallery.this,
					datas, R.layout.recently_gallery_item,
					new String[] { "image" },
					new int[] { R.id.recent_gallery_cover });
			return adapter;
		}

		@Override
		protected void onPostExecute(SimpleAdapter result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			final ListView list = (ListView) findViewById(R.id.mygallery_list);
			list.setDividerHeight(20);
			list.setDivider(getResources().getDrawable(R.color.whiles));
			list.setAdapter(result);
			result.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {

					// This binder handles only Bitmap values, unlike the album task's Drawable
					// binder.
					if (view instanceof ImageView && data instanceof Bitmap) {
						ImageView iv = (ImageView) view;
						iv.setImageBitmap((Bitmap) data);
						return true;
					} else
						return false;
				}
			});
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					HashMap<String, Object> map = (HashMap<String, Object>) list
							.getItemAtPosition(arg2);
					String urlString = (String) map.get("url");
					Intent intent = new Intent(ShiJian_gallery.this,
							MyImageGallery.class);
					intent.putExtra("url", urlString);
					startActivity(intent);
				}
			});
		}

	}
}
