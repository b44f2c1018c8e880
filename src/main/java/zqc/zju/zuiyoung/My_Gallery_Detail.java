/*
 * Shows the images of one album as rows grouped by day, and lets the user edit, upload to or
 * delete that album. onCreate reads the album extras and starts getaAlbumDetailTysk, which fetches
 * the image list, decodes thumbnails, groups them by day and fills mArrayList, the list that
 * ListViewAdapter shows. Each row of that list hosts a GridViewAdapter for its images. Uploading
 * is a chain: picker result, LodateFile on a worker thread, handler case 88, SendPostImages on
 * another thread, then handler case 66, which reloads the album. Edit results trigger
 * updateGalleryInfoTysk, and delete runs deleteGalleryInfoTysk, which finishes the activity with
 * result 7 on success.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.ImgFileListActivity;
import zqc.zju.util.ImgUtil;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.NotifyDialog;

/**
 * 我的相册 的 相册详细页活动类
 */
public class My_Gallery_Detail extends Activity {

	private static String FILE_NAME = "MY_GALLERY_DETAIL";
	private TextView nameTextView, dateTextView;
	private ListView mygallery_list;
	private ListViewAdapter mygallery_list_adapter;
	private NotifyDialog sentImageDialog;
	private ImgUtil imgutil;
	/**
	 * Rebuilt from the picker's paths on each picker result, then handed whole to LodateFile.
	 */
	private ArrayList<File> filesList;// 储存要上传的文件
	/**
	 * Attachment ids parsed from the upload responses in handler case 88; cleared before each
	 * parse, then joined by SendPostImages.
	 */
	private ArrayList<String> attach_list;
	private File files;
	private String path = null;// 存储图片在手机的位置

	private ArrayList<Bitmap> images_bitmaps;
	/**
	 * Shared by reference with mygallery_list_adapter: the load task clears and refills this list,
	 * then notifies the adapter, so the list must not be replaced with a new instance.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> mArrayList;// List的初始化
	private int albumId;
	private String name;
	/**
	 * Collects every bitmap decoded by any album load, including the fallback image, so onDestroy
	 * can recycle them; loads only append to it.
	 */
	private ArrayList<Bitmap> bitAarry;
	My_Gallery_Detail detailactivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my__gallery__detail);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The album id read here is reused by every request in this activity: the image list,
		// attaching uploads, updating and deleting.
		albumId = bundle.getInt("albumId");
		name = bundle.getString("albumName");
		String date = bundle.getString("cTime");
		String pnum = bundle.getString("pnum");
		String mprivate = bundle.getString("private");
		nameTextView = (TextView) findViewById(R.id.mygallery_de_name);
		dateTextView = (TextView) findViewById(R.id.mygallery_de_ctime);
		TextView pnumteTextView = (TextView) findViewById(R.id.mygallery_de_pnum);
		nameTextView.setText(name);
		dateTextView.setText(date);
		pnumteTextView.setText("图片数量" + pnum);
		// When the "private" extra is exactly "0", the manage button is hidden, and with it every
		// edit, upload and delete action. A missing extra leaves the button shown.
		if (mprivate != null && mprivate.equals("0")) {
			View upload = this.findViewById(R.id.gallery_det_upload);
			upload.setVisibility(View.GONE);
		}
		this.mArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();
		mygallery_list = (ListView) findViewById(R.id.mygallery_list);
		mygallery_list_adapter = new ListViewAdapter(mArrayList, this);
		filesList = new ArrayList<File>();// 要上传的文件
		imgutil = new ImgUtil(this);
		images_bitmaps = new ArrayList<Bitmap>();
		attach_list = new ArrayList<String>();
		findViewById(R.id.gallery_det_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						My_Gallery_Detail.this.finish();

					}
				});
		findViewById(R.id.gallery_det_upload).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The index of the tapped item goes straight to editGalleryInfo, so this
						// order must match its cases 0 to 2; "取消" at index 3 matches no case and
						// does nothing.
						final String[] sexItems = { "编辑相册", "上传图片", "删除相册",
								"取消" };
						AlertDialog.Builder builder = new AlertDialog.Builder(
								My_Gallery_Detail.this);
						builder.setTitle("管理相册");
						builder.setItems(sexItems, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								editGalleryInfo(which);
							}
						});
						builder.create().show();
					}
				});
		bitAarry = new ArrayList<Bitmap>();
		// First load of the album's images; the same task is run again after a successful upload.
		new getaAlbumDetailTysk().execute(albumId);
	}

	// 处理信息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String allData;
			switch (msg.what) {
			// Case 66 carries the raw response of attaching uploads to the album. The dialog is
			// dismissed first, so it closes even if the response is blank or is not valid JSON.
			case 66:
				if (sentImageDialog != null) {
					sentImageDialog.dismiss();
				}
				if (msg.obj != null) {
					allData = (String) msg.obj;
					if (StringUtils.isNotBlank(allData)) {
						JSONObject item;
						try {
							item = new JSONObject(allData.toString());
							if (item.has("message")) {
								Toast.makeText(My_Gallery_Detail.this,
										item.getString("message"),
										Toast.LENGTH_LONG).show();
							}
							if (item.has("status")) {
								// Only a status of "1" (after trimming) reloads the album; any
								// other status just shows the server message, if there is one.
								if (item.getString("status").trim().equals("1")) {
									new getaAlbumDetailTysk()
											.execute(albumId);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
				break;
			// Case 88 carries one upload response per file, in file order. A blank response is
			// skipped. Otherwise the id is read from the first element of its "info" array. For
			// example, two good responses and one blank give two ids.
			case 88:
				ArrayList<String> data = (ArrayList<String>) msg.obj;
				if (msg.obj != null) {
					attach_list.clear();
					try {
						for (int i = 0; i < data.size(); i++) {
							if (StringUtils.isNotBlank(data.get(i))) {

								JSONObject tmp = new JSONObject(data.get(i));
								JSONArray attach_array = tmp
										.getJSONArray("info");
								JSONObject tmp_json = attach_array
										.getJSONObject(0);
								String attach = tmp_json.getString("attach_id");
								attach_list.add(attach);
							}

						}
						if (attach_list != null) {
							// attach_list is never null here, so the attach request is sent even
							// when every response was blank and the list is empty.
							SendPostImages(attach_list);
						}

						break;

					} catch (JSONException e) {
						e.printStackTrace();
						if (sentImageDialog != null) {
							sentImageDialog.dismiss();
						}
					}
				}

			}
		};
	};

	/**
	 * 打开选图页面
	 */

	private void uploadPhoto() {
		Intent intent = new Intent(this, ImgFileListActivity.class);
		// Request code 20 is matched in onActivityResult together with result code 22 to read the
		// chosen files.
		startActivityForResult(intent, 20);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 选图完成或编辑相册后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (RESULT_CANCELED) skips everything, including the super call.
		if (resultCode != 0) {
			if (requestCode == 20 && resultCode == 22) {
				Bundle b = data.getExtras();
				// The picker returns absolute paths under "files"; each one becomes a File in
				// filesList, replacing any earlier selection.
				ArrayList<String> imgdata = (ArrayList<String>) b.get("files");
				if (imgdata != null) {
					filesList.clear();
					for (int i = 0; i < imgdata.size(); i++) {
						path = imgdata.get(i);
						files = new File(path);
						filesList.add(files);
					}
					// An empty selection shows a prompt instead of starting an upload; the dialog
					// opened here stays up until handler case 66 or a parse failure in case 88
					// closes it.
					if (filesList != null && filesList.size() != 0) {
						sentImageDialog = new NotifyDialog(this);
						if (sentImageDialog != null) {
							sentImageDialog.show();
							sentImageDialog.setUpdateText("正在处理...");
						}
						LodateFile(filesList);
					} else {
						Toast.makeText(this, "请选择要上传的图片", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			// Request code 3 with result 9 comes back from the album editor; only the header is
			// refreshed, not the images.
			if (requestCode == 3 && resultCode == 9) {
				// 更新相册信息
				new updateGalleryInfoTysk().execute();

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 上传图片
	 */
	private void LodateFile(final ArrayList<File> files) {
		// Uploads the files one by one on a worker thread, so total time grows with the number of
		// files. All responses are collected and sent to the handler together as a single case 88
		// message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String result_post;
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 45);
				appState.getUid();
				Message mess = Message.obtain();
				ArrayList<String> allData = new ArrayList<String>();
				for (int i = 0; i < files.size(); i++) {
					// The response strings are kept in file order and may be blank; handler case
					// 88 skips blank entries.
					result_post = PostUtil.uploadFile(files.get(i), realUrl);
					allData.add(result_post);
				}
				mess.what = 88;
				mess.obj = allData;
				handler.sendMessage(mess);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 把已上传的图片附件提交到相册
	 */
	private void SendPostImages(final ArrayList<String> seend_ids) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 141);
				String attach_id_str = "";
				// Joins the ids with commas and no trailing comma: ["5","9","12"] gives "5,9,12",
				// one id gives "5", and an empty list gives "".
				for (int i = 0; i < seend_ids.size(); i++) {
					if (i < seend_ids.size() - 1) {
						attach_id_str += seend_ids.get(i).toString() + ",";
					} else if (i == seend_ids.size() - 1) {
						attach_id_str += seend_ids.get(i).toString();
					}
				}
				// The parameter string starts with "&", as do the other requests in this activity.
				String param = "&mid=" + appState.getUid() + "&album_id="
						+ Integer.toString(albumId) + "&a_ids="
						+ attach_id_str;
				// The raw response, which may be null, goes to handler case 66, which checks for
				// null and blank before parsing.
				String allData = PostUtil.sendPost(realUrl, param);
				Message mes = Message.obtain();
				mes.obj = allData;
				mes.what = 66;
				handler.sendMessage(mes);
				Looper.myLooper().quit();
				Looper.loop();

			}
		}).start();
	}

	/**
	 * 编辑相册信息
	 */
	private void editGalleryInfo(int tag) {
		// Each case matches an index in the management menu built in onCreate.
		switch (tag) {
		case 0:
			// 编辑相册
			Intent mIntent = new Intent(this,
					Create_Newgallery.class);
			mIntent.putExtra("albumId", albumId);
			mIntent.putExtra("from", "edit");
			mIntent.putExtra("name", name);
			// Request code 3 pairs with result code 9 in onActivityResult to refresh the header
			// after editing.
			startActivityForResult(mIntent, 3);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 1:
			// 上传照片
			uploadPhoto();
			break;
		case 2:
			// 删除相册
			new AlertDialog.Builder(this)
					.setTitle("消息")
					.setMessage("请确定是否要删除相册："+ nameTextView.getText() + "!")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}})
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									//调用线程删除
									new deleteGalleryInfoTysk().execute();
								}}).show();
			break;
		}
	}

	/*
	 * 读取相册里面的图片
	 */
	private class getaAlbumDetailTysk extends
			AsyncTask<Integer, Void, ArrayList<ArrayList<HashMap<String, Object>>>> {

		/**
		 * The dialog lives on each task instance, so every reload shows and dismisses its own
		 * dialog.
		 */
		private ProgressDialog dialog;
		/**
		 * Filled by groupImageByTime during doInBackground. A new task instance is created for
		 * each load, so groups start empty every time.
		 */
		private ArrayList<ArrayList<HashMap<String, Object>>> groups = new ArrayList<ArrayList<HashMap<String, Object>>>();

		@Override
		protected void onPreExecute() {
			// Clears the shared row list and notifies the adapter before loading, so old rows
			// disappear while the dialog is shown.
			mArrayList.clear();
			mygallery_list_adapter.notifyDataSetChanged();
			// 显示“正在加载”
			dialog = new ProgressDialog(My_Gallery_Detail.this);
			dialog.setMessage("正在载入图片");
			dialog.show();
		}

		@Override
		protected ArrayList<ArrayList<HashMap<String, Object>>> doInBackground(
				Integer... params) {
			AppData appData = (AppData) getApplicationContext();// 获取application对象
			// params[0] is the album id passed to execute.
			String para = "&album_id=" + params[0];
			String url = GetRealURL.getRealUrl(appData, 116);
			String data = PostUtil.sendPost(url, para);
			ArrayList<HashMap<String, Object>> imgs = new ArrayList<HashMap<String, Object>>();
			if (StringUtils.isNotBlank(data)) {
				try {
					JSONArray json = new JSONArray(data);
					int length = json.length();
					for (int i = 0; i < length; i++) {
						JSONObject object = json.getJSONObject(i);
						HashMap<String, Object> img = new HashMap<String, Object>();
						// Each entry's "savepath2" is decoded at 200 by 200 for the grid. If
						// decoding fails, the bundled url_image_failed drawable is used, so every
						// row still has an image. "savepath" is kept as the click url.
						Bitmap btmp = AsyncImageLoader.LoadImages(
								object.getString("savepath2"), 200, 200);
						if (btmp != null) {
							img.put("image", btmp);
							bitAarry.add(btmp);
						} else {
							Bitmap default_bitmap = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.url_image_failed);
							img.put("image", default_bitmap);
							bitAarry.add(default_bitmap);
						}
						img.put("url", object.getString("savepath"));
						// cTime holds seconds; multiplying by 1000L gives the milliseconds Date
						// expects. Using the long literal avoids int overflow, and formatting to
						// yyyy-MM-dd drops the time of day, which is what groupImageByTime
						// compares.
						Long time = Long.valueOf(object.getString("cTime"));
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String date = sdf.format(new Date(time * 1000L));
						img.put("cTime", date);
						imgs.add(img);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Groups are collected in a separate list. onPostExecute copies them into mArrayList,
			// the list the row adapter holds, and notifies the adapter.
			groupImageByTime(imgs);
			return groups;
		}

		@Override
		protected void onPostExecute(
				ArrayList<ArrayList<HashMap<String, Object>>> result) {
			if (dialog.isShowing())
				dialog.dismiss();
			// Appends the new groups to the list mArrayList that the adapter holds. Setting the
			// adapter again resets the ListView to the refreshed data.
			mArrayList.addAll(result);
			mygallery_list.setAdapter(mygallery_list_adapter);// 设置ListView的适配器
			mygallery_list_adapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}

		/**
		 * 给图片按时间分组
		 */
		private void groupImageByTime(ArrayList<HashMap<String, Object>> imgs) {

			// Collects the distinct day strings, then makes one pass over all images per day. For
			// three images on days A, B, A with two keys, this gives groups [img0, img2] and
			// [img1]. Cost is days times images.
			ArrayList<ArrayList<HashMap<String, Object>>> myList = new ArrayList<ArrayList<HashMap<String, Object>>>();
			HashSet<String> hashset = new HashSet<String>();
			for (int z = 0; z < imgs.size(); z++) {
				String time = imgs.get(z).get("cTime").toString();
				hashset.add(time);
			}
			Iterator it = hashset.iterator(); // 得到HashSet的Iterator
			while (it.hasNext()) {

				String key = (String) it.next();
				ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < imgs.size(); i++) {
					String time = imgs.get(i).get("cTime").toString();
					if (time.equals(key)) {
						arr.add(imgs.get(i));
					}
				}

				myList.add(arr);
			}

			if (!myList.isEmpty()) {
				// Groups are added in reverse of the HashSet's iteration order. HashSet does not
				// tie that order to date order, so rows are not sorted by day.
				for (int j = myList.size() - 1; j >= 0; j--) {
					groups.add(myList.get(j));
				}
			}

		}

	}

	/*
	 * 删除相册
	 */
	private class deleteGalleryInfoTysk extends
			AsyncTask<Void, Void, HashMap<String, String>> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(My_Gallery_Detail.this);
			dialog.setMessage("正在删除相册");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			AppData appDate = (AppData) getApplicationContext();
			String url = GetRealURL.getRealUrl(appDate, 144);// 获取字符串地址
			// Sends only the album id; the response's "status" and "message" are copied into the
			// map when present, and a blank or bad response gives an empty map.
			String uid = "&album_id=" + albumId;
			String data = PostUtil.sendPost(url, uid);
			HashMap<String, String> map = new HashMap<String, String>();
			if (StringUtils.isNotBlank(data)) {
				try {
					JSONObject item = new JSONObject(data.toString());
					if (item.has("status")) {
						map.put("status", item.getString("status"));
					}
					if (item.has("message")) {
						map.put("message", item.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(My_Gallery_Detail.this, result.get("message"),
					Toast.LENGTH_LONG).show();
			String status = result.get("status");
			// Only a trimmed status of "1" sets result code 7 on the launching intent and closes
			// the activity; otherwise the user stays here after the toast.
			if (status != null && status.trim().equals("1")) {
				Intent m_intent = getIntent();
				setResult(7, m_intent);
				My_Gallery_Detail.this.finish();
			}
		}

	}

	/*
	 * 更新本相册信息
	 */
	private class updateGalleryInfoTysk extends
			AsyncTask<Void, Void, HashMap<String, String>> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(My_Gallery_Detail.this);
			dialog.setMessage("正在更新信息");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			AppData appDate = (AppData) getApplicationContext();
			String url = GetRealURL.getRealUrl(appDate, 143);// 获取字符串地址
			// This request names the parameter "albumId", while the load and delete requests use
			// "album_id".
			String uid = "&albumId=" + albumId;
			String data = PostUtil.sendPost(url, uid);
			HashMap<String, String> map = new HashMap<String, String>();
			if (StringUtils.isNotBlank(data)) {
				try {
					JSONObject item = new JSONObject(data.toString());
					if (item.has("name")) {
						map.put("name", item.getString("name"));
					}
					if (item.has("cTime")) {
						map.put("cTime", item.getString("cTime"));
					}
					if (item.has("privacy")) {
						map.put("privacy", item.getString("privacy"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The map from doInBackground is never null, but its keys may be missing. The date is
			// updated only when cTime is present, read as seconds and shown as yyyy-MM-dd like the
			// image dates.
			if (result != null) {
				nameTextView.setText(result.get("name"));
				if (result.get("cTime") != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String date = sdf.format(new Date(Long.valueOf(
							result.get("cTime")).longValue() * 1000L));
					dateTextView.setText(date);
				}
			}

		}

	}

	/**
	 * 定义适配类 ListViewAdapter<br/>
	 * 每行显示一个日期及该日期的图片
	 */
	private class ListViewAdapter extends BaseAdapter {

		private ArrayList<ArrayList<HashMap<String, Object>>> mList;
		private Context mContext;

		public ListViewAdapter(
				ArrayList<ArrayList<HashMap<String, Object>>> mList,
				Context mContext) {
			// Keeps the caller's list rather than a copy, so changes to mArrayList show up after
			// notifyDataSetChanged.
			this.mList = mList;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mList == null) ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// 为每一行设置布局文件
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gallery_list_item, null, false);
				// 获得显示时间的textView
				holder.textView = (TextView) convertView
						.findViewById(R.id.listview_item_date);
				// 获得每行显示图片的GridView
				holder.gridView = (GridView) convertView
						.findViewById(R.id.mygallery_gird);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mList != null) {
				if (holder.textView != null) {
					// 获取首张图片的时间，为整行的时间
					String timeString = mList.get(position).get(0).get("cTime")
							.toString();
					holder.textView.setText(GetDatetTime(timeString));
				}
				if (holder.gridView != null) {
					// 获得每一行数据的arraylist
					ArrayList<HashMap<String, Object>> arrayListForEveryGridView = mList
							.get(position);
					// 每一行的gridView调用adapter显示图片
					GridViewAdapter gridViewAdapter = new GridViewAdapter(
							mContext, arrayListForEveryGridView);
					// 设置每一行的gridView的adapter
					holder.gridView.setAdapter(gridViewAdapter);

				}
			}

			return convertView;
		}

		private class ViewHolder {

			TextView textView;
			GridView gridView; // GridView里面添加一组图片

		}

	}

	/**
	 * 定义适配类 GridViewAdapter<br/>
	 * 显示同一日期的图片，点击打开大图浏览
	 */
	private class GridViewAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<HashMap<String, Object>> mList;

		public GridViewAdapter(Context mContext,
				ArrayList<HashMap<String, Object>> mList) {
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mList == null) ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				// 根据自定义的Item布局加载布局
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mygallery_item, null, false);

				holder.mygallery_image = (ImageView) convertView
						.findViewById(R.id.mygallery_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mList != null) {
				final HashMap<String, Object> hashMap = mList.get(position);
				final ArrayList<String> urls = new ArrayList<String>();
				// Collects the full-size urls of every image in this row, in row order, so the
				// viewer gets the clicked url plus its siblings; other rows' images are not
				// included.
				for (int i = 0; i < mList.size(); i++) {
					urls.add((String) mList.get(i).get("url"));
				}
				final ArrayList<String> send_url = urls;
				if (holder.mygallery_image != null) {

					Bitmap bitmap = (Bitmap) hashMap.get("image");
					holder.mygallery_image
							.setImageBitmap(bitmap);

					holder.mygallery_image
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The clicked entry is captured per bind, so a recycled cell
									// opens the image it currently shows.
									String urlString = (String) hashMap
											.get("url");
									Intent intent = new Intent(
											My_Gallery_Detail.this,
											MyImageGallery.class);
									intent.putExtra("url", urlString);
									intent.putStringArrayListExtra("allurl",
											send_url);
									startActivity(intent);
								}
							});

				}

			}

			return convertView;
		}

		private class ViewHolder {
			ImageView mygallery_image;
		}

	}

	/**
	 * Expects a yyyy-MM-dd string and turns it into 年/月/日 form, then swaps in a relative word when
	 * the year and month match today's. For example, day part "12" with today's day part "14"
	 * gives a gap of 2 and "前天". A gap of 1 gives "昨天", the same day gives "今天", and larger gaps
	 * keep the full form.
	 */
	private String GetDatetTime(String times) {
		String time = times.substring(0, 4) + "年" + times.substring(5, 7) + "月"
				+ times.substring(8, 10) + "日";
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tim = sDateFormat.format(new java.util.Date()); // 得到当前系统时间
		String day = times.substring(8, 10);
		String days = tim.substring(8, 10);
		// 只有同年同月才显示今天、昨天、前天
		if (times.substring(0, 7).equals(tim.substring(0, 7))) {
			if (day.equals(days)) {
				time = "今天";
			} else {
				int jit = Integer.parseInt(day);
				int weibo = Integer.parseInt(days);
				// Only earlier days in the same month count, so the day before the first of a
				// month falls back to the full form.
				if (jit < weibo) {
					int jt = weibo - jit;
					if (jt == 1) {
						time = "昨天";
					} else if (jt == 2) {
						time = "前天";
					}
				}

			}
		}
		return time;
	}

	public void onDestroy() {

		// Recycles every bitmap decoded during any load, including the repeated fallback bitmaps,
		// before the views that show them are gone.
		if (!bitAarry.isEmpty()) {

			for (int i = 0; i < bitAarry.size(); i++) {
				Bitmap bitmap = bitAarry.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

			}
		}
		// Requests a collection after recycling; the call is only a hint to the runtime.
		System.gc();
		super.onDestroy();
	}

}
